/*
 * Builds a vertical layout in code, with a title from the adTitle extra placed above a WebView
 * that loads the URL given in the key extra; the title is added first, so it sits at child 0 and
 * the WebView at child 1.
 */
package com.prileria.customer.biz.h5;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * 网页：标题 adTitle，内容为 key 所指的页面。
 */
@Route(path = "/app/activity/h5")
public class H5Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout llLayout = new LinearLayout(this);
        llLayout.setOrientation(LinearLayout.VERTICAL);
        TextView tvTitle = new TextView(this);
        // A missing extra gives null, which setText shows as empty text.
        tvTitle.setText(getIntent().getStringExtra("adTitle"));
        WebView webView = new WebView(this);
        // Without a WebViewClient, links tapped in the page would leave for an external browser
        // instead of loading here.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("key"));
        llLayout.addView(tvTitle);
        llLayout.addView(webView);
        setContentView(llLayout);
    }
}
