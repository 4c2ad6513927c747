/*
 * Reads strings from the app's default shared preferences through the Application context, so it
 * must only be called after MyApplication.onCreate has stored that context.
 */
package com.prileria.customer.mydata;

import android.preference.PreferenceManager;

import com.prileria.customer.MyApplication;

public class SharePrefsHelper {

    private static final SharePrefsHelper instance = new SharePrefsHelper();

    public static SharePrefsHelper getInstance() {
        return instance;
    }

    //读取应用的默认偏好设置（登录时写入 operate_uid、USR_TYPE）
    public String getString(String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getString(key, defValue);
    }
}
