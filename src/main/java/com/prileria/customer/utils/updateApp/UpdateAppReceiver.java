/*
 * Handles download progress broadcasts. Each broadcast updates a progress notification when
 * UpdateAppUtils.showNotification is set. At 100 percent it removes the notification and launches
 * the system installer for the file at DownloadAppUtils.downloadUpdateApkFilePath.
 * isSignedLikeThisApp must accept that file before any install intent is sent.
 */
package com.prileria.customer.utils.updateApp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * - 广播，用于更新下载进度
 */

public class UpdateAppReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    NotificationManager manager = null;
    // A missing extra reads as 0, which only refreshes the notification.
    int progress = intent.getIntExtra("progress", 0);

    String title = intent.getStringExtra("title");
    //定义通知栏展现的内容信息
    if (UpdateAppUtils.showNotification ) {
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
      builder.setContentTitle("正在下载 " + title);
      builder.setSmallIcon(android.R.mipmap.sym_def_app_icon);
      builder.setProgress(100, progress, false);
      Notification notification = builder.build();
      manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE) ;
      // The fixed id 1 means each broadcast replaces the same notification instead of adding a new
      // one, and cancel below uses the same id.
      manager.notify(1, notification);        //发送通知
    }

    if (progress == 100) {
      // manager is non-null only when the notification was posted in this call, so with
      // notifications off there is nothing to cancel.
      if (manager != null) {
        manager.cancel(1);          //关闭通知
      }
      if (DownloadAppUtils.downloadUpdateApkFilePath != null) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        File file = new File(DownloadAppUtils.downloadUpdateApkFilePath);
        // Installation is skipped when the path is not a regular file or when the archive fails
        // the package name and signature check.
        if (!file.isFile() || !isSignedLikeThisApp(context, file)) {
          return;
        }

        // From Android 7.0, passing a file URI to another app throws, so the file is shared
        // through FileProvider with a read grant. The authority must match a provider declared in
        // the manifest.
        if (UpdateAppUtils.needFitAndroidN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
          install.setDataAndType(fileUri, "application/vnd.android.package-archive");
        } else {
          install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        // NEW_TASK is required because a receiver's context is not an activity.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(install);
      }
    }
  }

  /**
   * Returns true only when the archive parses, has at least one signature, carries this app's
   * package name, and has a signature set equal to the installed app's; comparing sets ignores
   * order. A failed lookup returns false.
   */
  private static boolean isSignedLikeThisApp(Context context, File file) {
    PackageManager pm = context.getPackageManager();
    PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
    if (archive == null || archive.signatures == null || archive.signatures.length == 0
        || !context.getPackageName().equals(archive.packageName)) {
      return false;
    }
    try {
      PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
      return installed.signatures != null
          && new HashSet<Signature>(Arrays.asList(archive.signatures))
              .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

}
