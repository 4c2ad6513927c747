/*
 * Opens the dialog screen through its ARouter route with a comma-separated string extra, then
 * builds the started intent into a real activity with Robolectric. The test checks that each item
 * becomes its own numbered line, and that tapping the outer layout or the close view finishes the
 * screen.
 */
package com.prileria.customer.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.prileria.customer.R;
import com.prileria.customer.TestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    private DialogActivity open(String string) throws Exception {
        return Robolectric.buildActivity(DialogActivity.class,
                TestHelper.open(ARouter.getInstance().build("/app/activity/dialog").withString("string", string))).setup().get();
    }

    @Test
    public void numbersEachItemAndCloses() throws Exception {
        // Three items give three lines, for example "a" becomes "1、a" and "c" becomes "3、c".
        DialogActivity dialog = open("a,b,c");
        LinearLayout lines = dialog.findViewById(R.id.ll_layout);
        assertEquals(3, lines.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals((i + 1) + "、" + "abc".charAt(i), ((TextView) lines.getChildAt(i)).getText().toString());
        }
        dialog.findViewById(R.id.rl_layout).performClick();
        assertTrue(dialog.isFinishing());

        // An empty string is expected to yield no lines at all, not one empty line.
        dialog = open("");
        assertEquals(0, ((LinearLayout) dialog.findViewById(R.id.ll_layout)).getChildCount());
        dialog.findViewById(R.id.close_rule).performClick();
        assertTrue(dialog.isFinishing());
    }
}
