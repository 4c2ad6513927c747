/*
 * Drives the launcher screen against the stub server with Robolectric. Each test arranges the
 * installed package record, the granted permissions and the stored preferences, launches through
 * TestHelper.launch, and then checks the update dialog, the permission requests, the toasts and
 * the next started screen. With the default installed version an update dialog is expected; tests
 * that set versionName to 1.1 instead reach the location request and then the login or home
 * screen.
 */
package com.prileria.customer.biz;

import static com.prileria.customer.TestHelper.launch;
import static com.prileria.customer.TestHelper.nextStarted;
import static com.prileria.customer.TestHelper.settle;
import static com.prileria.customer.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import com.prileria.customer.MyApplication;
import com.prileria.customer.R;
import com.prileria.customer.biz.home.HomeActivity;
import com.prileria.customer.biz.login.LoginActivity;
import com.prileria.customer.utils.updateApp.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric's mutable package record for this app; changing versionCode or versionName here
     * changes what the launched screen reads as installed.
     */
    private PackageInfo installed() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    /**
     * A click by view id runs ConfirmDialog.onClick, which dismisses the dialog and reports 1 for
     * confirm or 0 otherwise.
     */
    private static void click(ConfirmDialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void startChecksVersionAndOffersUpdate() throws Exception {
        // Granted up front so that launch does not stop at the storage request exercised in
        // storageDeniedOffersTheAppSettings.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();
        assertTrue(app instanceof MyApplication);
        // Expects the version reply to have been logged under tag cl together with the stub's
        // success message.
        assertTrue(ShadowLog.getLogsForTag("cl").stream().anyMatch(log -> log.msg.startsWith("app更新返回数据: ") && log.msg.contains("获取成功")));
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        // The stub's server version name is 1.1, so the dialog text must contain it.
        assertTrue(((TextView) dialog.findViewById(R.id.tv_content)).getText().toString().contains("1.1"));
        click(dialog, R.id.tv_cancel);
        // Cancel reports 0, so no screen is started.
        assertNull(nextStarted());
    }

    @Test
    public void updateOpensTheStoreOfThePhonesBrand() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each pair holds a brand string and the host suffix its update link is expected to use.
        String[][] links = {{"XiaoMi", "app.mi.com"}, {"vivo", "vivo.com.cn"}, {"HONOR", "app.hicloud.com"}, {"OPPO", "sj.qq.com"}};
        for (String[] link : links) {
            // The brand is set before each fresh launch, so every version check reads the new
            // brand.
            ShadowBuild.setBrand(link[0]);
            launch();
            // An ACTION_VIEW start is the browser branch of UpdateAppUtils.update; the in-app
            // download branch starts no activity.
            click((ConfirmDialog) ShadowDialog.getLatestDialog(), R.id.tv_confirm);
            Intent store = nextStarted();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // Only the host suffix is compared, so subdomains of the expected host also pass.
            assertTrue(store.getData().getHost().endsWith(link[1]));
        }
    }

    @Test
    public void currentAppIsOfferedNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With versionCode 2 no dialog is expected, which update() gives when the server code is 2
        // or lower.
        installed().versionCode = 2;
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void storageDeniedOffersTheAppSettings() throws Exception {
        // No storage permission is granted here, so launch leaves a storage request with code 1.
        Activity splash = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // Simulates the user denying that request.
        splash.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        // The expected text says there is no SD-card read/write permission and asks whether to go
        // to settings.
        assertEquals("暂无读写SD卡权限\n是否前往设置?", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        click(dialog, R.id.tv_confirm);
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package URI opens this app's own details page in system settings.
        assertEquals("package:com.prileria.customer", settings.getDataString());
    }

    @Test
    public void noUpdateAsksLocationThenOpensLogin() throws Exception {
        // With installed version name 1.1, no update dialog is expected and the flow moves on to
        // the location request.
        installed().versionName = "1.1";
        Activity splash = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Code 100 with two permissions, unlike the single storage request with code 1.
        assertEquals(100, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);
        // Also granted in the shadow, because calling the result callback alone does not change
        // what checkSelfPermission reports.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        splash.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("权限申请成功", ShadowToast.getTextOfLatestToast());
        // Navigation may come later, so the looper is idled until the splash finishes.
        waitFor(splash::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void storedLoginOpensHomeUnlessTypeIsEmpty() throws Exception {
        installed().versionName = "1.1";
        // Coarse location is granted beforehand, so no request holds up the choice of route.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // A stored operate_uid is expected to send the splash to home instead of login.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("operate_uid", "u1").commit();
        Activity splash = launch();
        waitFor(splash::isFinishing);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Adding an empty USR_TYPE next to the same uid is expected to stop navigation altogether.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("USR_TYPE", "").commit();
        splash = launch();
        // Sleeps past any delayed navigation and then settles, so a null intent really means
        // nothing was started.
        Thread.sleep(2500);
        settle();
        assertNull(nextStarted());
        assertTrue(!splash.isFinishing());
    }

    @Test
    public void deniedLocationShowsTipAndOpensNothing() throws Exception {
        installed().versionName = "1.1";
        Activity splash = launch();
        // Denies coarse location under code 100; the expected toast reports that the user refused
        // the permission.
        splash.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("权限申请失败，用户拒绝权限", ShadowToast.getTextOfLatestToast());
        // Waits as in the stored-login case before asserting that nothing opened.
        Thread.sleep(2500);
        settle();
        assertNull(nextStarted());
    }
}
