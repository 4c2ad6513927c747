/*
 * Title-less dialog built from the dialog_confirm layout, with one content text and two buttons;
 * setContent returns the dialog, so it can be chained straight into show().
 */
package com.prileria.customer.utils.updateApp;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prileria.customer.R;

/**
 * 确认对话框：取消回调 position 0，确定回调 position 1。
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private final Callback callback;
    private final TextView tvContent;

    public ConfirmDialog(Context context, Callback callback) {
        super(context);
        this.callback = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        tvContent = findViewById(R.id.tv_content);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    public ConfirmDialog setContent(String content) {
        tvContent.setText(content);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dismisses before calling back, so the callback can open another screen or dialog while
        // this one is already gone.
        dismiss();
        // Only tv_cancel and tv_confirm carry this listener; any click that is not on tv_confirm
        // reports 0.
        callback.callback(v.getId() == R.id.tv_confirm ? 1 : 0);
    }
}
