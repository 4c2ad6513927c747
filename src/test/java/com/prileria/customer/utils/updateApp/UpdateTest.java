/*
 * Robolectric tests of the app-update flow, checked from outside through its intents,
 * notifications and the downloaded file. The first test drives the update dialog from
 * UpdateAppUtils, confirms it, fakes the signature of the file that lands at
 * DownloadAppUtils.downloadUpdateApkFilePath, and expects an install intent through the
 * FileProvider with bytes equal to the server's APK. The second feeds progress broadcasts to
 * UpdateAppReceiver directly and expects a progress notification, then an install only when both
 * package name and key match the installed app.
 */
package com.prileria.customer.utils.updateApp;

import static com.prileria.customer.TestHelper.launch;
import static com.prileria.customer.TestHelper.nextStarted;
import static com.prileria.customer.TestHelper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v4.content.FileProvider;

import com.prileria.customer.R;
import com.prileria.customer.myapis.APIs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system NotificationManager, read after each step to count and inspect posted
     * notifications.
     */
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));

    /** FileProvider keeps its roots statically, while Robolectric gives each test new folders. */
    @Before
    public void forgetFileProviderRoots() {
        // An empty map makes FileProvider build its roots again from this test's directories on
        // the next lookup.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Signs the installed app with one key and says what the phone reads from the archive at path. */
    private void sign(String path, String packageName, String archiveKey) {
        // The installed app always carries the single key "0a0b", so callers pass "0a0b" as
        // archiveKey for a match and "0c0d" for a mismatch.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("0a0b")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = packageName;
        archive.signatures = new Signature[]{new Signature(archiveKey)};
        // getPackageArchiveInfo for this exact path now returns the fake PackageInfo, so the
        // file's bytes are never parsed as an APK.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(path, archive);
    }

    private void progress(int progress) {
        app.sendBroadcast(new Intent(app, UpdateAppReceiver.class).putExtra("progress", progress).putExtra("title", "新版"));
        // Idling the main looper runs the receiver before the caller asserts.
        shadowOf(app.getMainLooper()).idle();
    }

    @Test
    public void inAppDownloadInstallsTheUpdate() throws Exception {
        UpdateAppUtils.from(launch()).serverVersionCode(2).serverVersionName("1.1").apkPath(APIs.BASE_URL + "files/update.apk").update();
        // Clicking confirm starts the download; the download path is read only after this click.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        String path = DownloadAppUtils.downloadUpdateApkFilePath;
        sign(path, app.getPackageName(), "0a0b");
        Intent[] install = new Intent[1];
        // Polls until an activity start is recorded; the one-slot array keeps the intent, since a
        // lambda cannot assign a local variable.
        waitFor(() -> (install[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.prileria.customer.fileprovider", install[0].getData().getAuthority());
        // The relative path resolves against the working directory, so the test must run from the
        // project root.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/update.apk")), Files.readAllBytes(Paths.get(path)));
        // After an in-app download no notification is left behind.
        assertEquals(0, notifications.size());
    }

    @Test
    public void receiverShowsProgressAndInstallsOnlyThisAppSignedLikeIt() throws Exception {
        File apk = new File(app.getExternalFilesDir(null), "update.apk");
        // A one-byte file is enough, because the signature check reads only the faked archive
        // info.
        Files.write(apk.toPath(), new byte[]{1});
        DownloadAppUtils.downloadUpdateApkFilePath = apk.getPath();
        progress(50);
        Notification shown = notifications.getNotification(1);
        assertEquals("正在下载 新版", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(50, shown.extras.getInt(Notification.EXTRA_PROGRESS));

        // Right package but key "0c0d": the notification is cleared and no install starts.
        sign(apk.getPath(), app.getPackageName(), "0c0d");
        progress(100);
        assertEquals(0, notifications.size());
        assertNull(nextStarted());
        // Key matches but package is "com.other.app": still no install.
        sign(apk.getPath(), "com.other.app", "0a0b");
        progress(100);
        assertNull(nextStarted());
        sign(apk.getPath(), app.getPackageName(), "0a0b");
        progress(100);
        assertTrue(nextStarted().getData().toString().startsWith("content://com.prileria.customer.fileprovider/"));
    }
}
