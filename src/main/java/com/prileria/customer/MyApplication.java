/*
 * Keeps the running Application in a static field for code that has no Context, and starts ARouter
 * routing when the process starts.
 */
package com.prileria.customer;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;

public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        //路由初始化
        ARouter.init(this);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
