/*
 * Builds its whole screen in code from one TextView, with no layout resource; the routed
 * placeholder screens subclass it unchanged.
 */
package com.prileria.customer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 大程序中的页面在此只显示其标题（清单中的 label），表明用户到达的位置。
 */
public class PlainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvTitle = new TextView(this);
        tvTitle.setText(getTitle());
        setContentView(tvTitle);
    }
}
