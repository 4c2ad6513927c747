/*
 * Shows a dialog-style screen that lists the rules passed in the "string" intent extra, one
 * numbered line each, and closes when its outer layout or its close icon is tapped.
 */
package com.prileria.customer.biz;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prileria.customer.R;

@Route(path = "/app/activity/dialog")
public class DialogActivity extends Activity implements View.OnClickListener{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad);
        initData();
    }

    private void initData() {
        RelativeLayout rlLayout=findViewById(R.id.rl_layout);
        LinearLayout llLayout=findViewById(R.id.ll_layout);
        ImageView closeRule=findViewById(R.id.close_rule);

        rlLayout.setOnClickListener(this);
        closeRule.setOnClickListener(this);

        String rules = getIntent().getStringExtra("string");
        if (!TextUtils.isEmpty(rules)){
            // The extra is split on commas, so "a,b" gives two rows, "1、a" and "2、b". A null or
            // empty extra leaves the list empty. Each row gets 12sp text and a padding of 10 px on
            // the left, top and right, with none at the bottom.
            String[] split = rules.split(",");
            for (int i = 0; i < split.length; i++) {
                TextView tvText=new TextView(this);
                tvText.setText((i+1)+"、"+split[i]);
                tvText.setTextSize(12);
                tvText.setTextColor(Color.parseColor("#4A4A4A"));
                tvText.setPadding(10, 10, 10, 0);
                llLayout.addView(tvText);

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both tappable views finish the activity, and any other id falls through.
        switch (v.getId()){
            case R.id.rl_layout:
                finish();
                break;
            case R.id.close_rule:
                finish();
                break;
        }
    }
}
