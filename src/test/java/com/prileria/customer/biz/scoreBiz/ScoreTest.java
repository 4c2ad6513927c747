/*
 * Exercises the score screen against the stub server. Each test opens it through its ARouter route
 * with code and orderId extras and builds the started intent with Robolectric; most tests also
 * wait for its requests before checking anything. In the stub data, order 1001 resolves to a named
 * place and order 9999 is refused. The checks cover the first panel and its ad, the satisfied and
 * unsatisfied word tags, committing a grade, taps made before any reply, and the exit buttons.
 */
package com.prileria.customer.biz.scoreBiz;

import static com.prileria.customer.TestHelper.nextStarted;
import static com.prileria.customer.TestHelper.settle;
import static com.prileria.customer.TestHelper.stub;
import static com.prileria.customer.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.prileria.customer.R;
import com.prileria.customer.TestHelper;
import com.prileria.customer.biz.faultRecordBiz.FaultReportActivity;
import com.prileria.customer.biz.h5.H5Activity;
import com.prileria.customer.biz.home.HomeActivity;
import com.prileria.customer.myapis.APIs;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest {

    private ScoreActivity score;

    @Before
    public void login() {
        // Runs before each test, so every screen sees the logged-in uid u1, which the commit is
        // expected to send.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("operate_uid", "u1").commit();
    }

    /** Opens the score screen through its route and waits for its requests. */
    private void open(String code, String orderId) throws Exception {
        // Navigates the route and takes the intent it started, so the extras reach the activity
        // the same way they do in the app.
        Intent intent = TestHelper.open(ARouter.getInstance().build("/app/activity/score").withString("code", code).withString("orderId", orderId));
        score = Robolectric.buildActivity(ScoreActivity.class, intent).setup().get();
        // Waits for the screen's API calls and their main-thread callbacks, so assertions see
        // filled views.
        settle();
    }

    private <T extends View> T view(int id) {
        return score.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Clicks in the given order, so one call can script a whole tap sequence.
     */
    private void click(int... ids) {
        for (int id : ids) {
            view(id).performClick();
        }
    }

    /** Taps the ad and returns the title of the h5 page it opens. */
    private String tapAd() {
        click(R.id.iv_img);
        return nextStarted().getStringExtra("adTitle");
    }

    private int drawable(int id) {
        // Robolectric records which drawable resource built the background, so tests can compare
        // resource ids instead of images.
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsOrderAdAndTitle() throws Exception {
        open("DEV001", "1001");
        assertEquals("评价", text(R.id.title_middle));
        // The same place name fills all three name views.
        for (int id : new int[]{R.id.tv_name1, R.id.tv_name2, R.id.tv_name3}) {
            assertEquals("人民公园公厕", text(id));
        }
        // The ad image loads asynchronously, so the tap waits until a drawable is set.
        waitFor(() -> ((ImageView) view(R.id.iv_img)).getDrawable() != null);
        click(R.id.iv_img);
        Intent h5 = nextStarted();
        assertEquals("remark", h5.getStringExtra("adTitle"));
        // Digs the WebView out of the layout H5Activity builds in code: the content root, then the
        // LinearLayout, then child 1 after the title.
        ViewGroup page = Robolectric.buildActivity(H5Activity.class, h5).setup().get().findViewById(android.R.id.content);
        WebView web = (WebView) ((LinearLayout) page.getChildAt(0)).getChildAt(1);
        // The stub's ad target is ad.html under the base URL.
        assertEquals(APIs.BASE_URL + "files/ad.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void emptyExtrasSkipTheirRequestsAndRefusalsShowTheMessage() throws Exception {
        // Empty code and orderId are expected to send no requests, which shows as no toast and an
        // empty name.
        open("", "");
        assertNull(ShadowToast.getLatestToast());
        assertEquals("", text(R.id.tv_name1));
        // The stub refuses order 9999, and its message is expected as a toast.
        open("DEV001", "9999");
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choiceFillsTagsShowsLayoutTwoAndTagsToggle() throws Exception {
        open("DEV001", "1001");
        click(R.id.ll_satisfied);
        // Choosing satisfied colors its label #FF8A32 and switches its icon to the selected
        // drawable.
        assertEquals(Color.parseColor("#FF8A32"), ((TextView) view(R.id.tv_satisfied)).getCurrentTextColor());
        assertEquals(R.drawable.sel_satisfied_bg, drawable(R.id.iv_satisfied));
        // The first panel stays visible at first; after 300 ms of looper time it is gone and panel
        // two shows.
        assertEquals(View.VISIBLE, view(R.id.ll_layout1).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, view(R.id.ll_layout1).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ll_layout2).getVisibility());
        assertEquals("remark_one", tapAd());
        // The six tags are filled from the satisfied words in reply order, and each click toggles
        // a tag between selected (bg_tv_yellow, white text) and unselected (selector_psd_update,
        // #666666).
        int[] tags = {R.id.tv_satisfied1, R.id.tv_satisfied2, R.id.tv_satisfied3, R.id.tv_satisfied4, R.id.tv_satisfied5, R.id.tv_satisfied6};
        String[] words = {"干净整洁", "无异味", "设施完好", "纸巾充足", "服务热情", "环境舒适"};
        for (int i = 0; i < tags.length; i++) {
            assertEquals(words[i], text(tags[i]));
            click(tags[i]);
            assertEquals(R.drawable.bg_tv_yellow, drawable(tags[i]));
            assertEquals(Color.WHITE, ((TextView) view(tags[i])).getCurrentTextColor());
            click(tags[i]);
            assertEquals(R.drawable.selector_psd_update, drawable(tags[i]));
            assertEquals(Color.parseColor("#666666"), ((TextView) view(tags[i])).getCurrentTextColor());
        }

        // A reopened screen starts fresh; choosing unsatisfied fills the same six tag views from
        // the other list.
        open("DEV001", "1001");
        click(R.id.ll_unsatisfied);
        assertEquals(R.drawable.sel_unsatisfied_bg, drawable(R.id.iv_unsatisfied));
        assertEquals("卫生较差", text(R.id.tv_satisfied1));
        assertEquals("排队太久", text(R.id.tv_satisfied6));
    }

    @Test
    public void commitSendsTagsTextAndGrade() throws Exception {
        open("DEV001", "1001");
        // Chooses satisfied, then tags 2 and 5.
        click(R.id.ll_satisfied, R.id.tv_satisfied2, R.id.tv_satisfied5);
        ((EditText) view(R.id.et_content)).setText("  很好 ");
        click(R.id.tv_commit);
        settle();
        // Expected values: grade 5 for satisfied, the chosen words and the trimmed text joined by
        // commas, and the stored uid.
        assertEquals(Arrays.asList("5", "无异味,服务热情,很好", "u1"), stub().grades.get("1001"));
        // A successful commit shows the third panel, which has its own ad.
        assertEquals(View.VISIBLE, view(R.id.ll_layout3).getVisibility());
        assertEquals("remark_two", tapAd());

        open("DEV001", "1002");
        // A commit with no choice only shows the prompt toast and records nothing.
        click(R.id.tv_commit);
        settle();
        assertEquals("请评价~", ShadowToast.getTextOfLatestToast());
        assertNull(stub().grades.get("1002"));
        click(R.id.ll_unsatisfied, R.id.tv_satisfied1, R.id.tv_commit);
        settle();
        // Unsatisfied gives grade 2; with one tag and no text, the expected content is that word
        // followed by a comma.
        assertEquals(Arrays.asList("2", "卫生较差,", "u1"), stub().grades.get("1002"));

        open("DEV001", "9999");
        // For the refused order 9999, the commit is expected to fail with the stub's message and
        // leave panel three hidden.
        click(R.id.ll_satisfied, R.id.tv_satisfied1, R.id.tv_commit);
        settle();
        assertEquals("订单不存在，无法评价", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.ll_layout3).getVisibility());
    }

    @Test
    public void tapsBeforeTheAnswersAndCommitWithoutOrderDoNotCrash() throws Exception {
        Intent intent = TestHelper.open(ARouter.getInstance().build("/app/activity/score").withString("code", "DEV001"));
        // Uses create() alone with no settle, so the taps land before any reply has arrived.
        score = Robolectric.buildActivity(ScoreActivity.class, intent).create().get();
        // Early taps on the choice, the ad and commit must not crash and must not start any
        // screen.
        click(R.id.ll_satisfied, R.id.iv_img, R.id.tv_commit);
        assertNull(nextStarted());
        settle();
        // Once the replies are in, with no orderId extra, the commit is expected to report that
        // the order does not exist.
        click(R.id.ll_satisfied, R.id.tv_satisfied1, R.id.tv_commit);
        settle();
        assertEquals("订单不存在，无法评价", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigation() throws Exception {
        // With code DEV002, tapping the loaded ad is expected to open nothing.
        open("DEV002", "1001");
        waitFor(() -> ((ImageView) view(R.id.iv_img)).getDrawable() != null);
        click(R.id.iv_img);
        assertNull(nextStarted());
        // Each exit is checked on a fresh screen, because the previous one has already finished.
        click(R.id.img_left);
        assertTrue(score.isFinishing());

        open("DEV002", "1001");
        click(R.id.tv_ok);
        assertTrue(score.isFinishing());

        open("DEV002", "1001");
        // Feedback is expected to open the fault report with key "1" and the device code, and to
        // finish the score screen.
        click(R.id.iv_feedback);
        Intent report = nextStarted();
        assertEquals(FaultReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("1", report.getStringExtra("key"));
        assertEquals("DEV002", report.getStringExtra("code"));
        assertTrue(score.isFinishing());

        open("DEV002", "1001");
        // The second commit button is expected to go to home and finish the score screen.
        click(R.id.tv_commit2);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(score.isFinishing());
    }
}
