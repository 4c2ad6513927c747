package com.prileria.customer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alibaba.android.arouter.facade.Postcard;
import com.bumptech.glide.Glide;
import com.prileria.customer.myapis.MyAPIHelper;

import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import server.StubServer;

/** Starts the stub server and waits for the app's requests, timers and routes. */
public class TestHelper {

    public static StubServer stub() throws Exception {
        return StubServer.start();
    }

    /** Starts the stub server; ARouter and Glide, set up once a run, are pointed at this test's Application. */
    private static void startScreen() throws Exception {
        stub();
        Glide.tearDown();
        ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "mContext", RuntimeEnvironment.getApplication());
    }

    /** Starts the manifest's launcher activity and waits for its version check. */
    public static Activity launch() throws Exception {
        startScreen();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(app, launcher.activityInfo.name);
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        settle();
        return splash;
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    /** Waits until the app's API calls are answered and their callbacks have run. */
    public static void settle() throws Exception {
        OkHttpClient client = ReflectionHelpers.getField(MyAPIHelper.getInstance(), "client");
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen started, passing over the system's permission dialogs; null when none. */
    public static Intent nextStarted() {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    /** Navigates by the route and returns the started intent. */

    public static Intent open(Postcard postcard) throws Exception {
        startScreen();
        postcard.navigation();
        return nextStarted();
    }
}
