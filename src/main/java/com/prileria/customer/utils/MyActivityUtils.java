/*
 * Singleton of small screen helpers: showing a short toast and reading the installed version name.
 */
package com.prileria.customer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class MyActivityUtils {

    private static final MyActivityUtils instance = new MyActivityUtils();

    public static MyActivityUtils getIntance() {
        return instance;
    }

    //短提示
    public void showTip(Activity activity, String tip) {
        Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
    }

    //当前App的版本名
    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup gives an empty string instead of throwing an exception.
            return "";
        }
    }
}
