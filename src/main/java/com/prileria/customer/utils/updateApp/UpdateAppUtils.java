/*
 * Builder-style update check: from(activity) starts a chain, each setter returns the same object,
 * and update() ends the chain. update compares the server version code with the installed one and
 * shows a ConfirmDialog carrying the version name and notes. Confirming either starts an
 * ACTION_VIEW intent on apkPath or hands apkPath to DownloadAppUtils.
 */
package com.prileria.customer.utils.updateApp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.prileria.customer.R;

/**
 * App升级：服务端版本号高于本机时提示更新，确认后按 downloadBy 在浏览器打开链接或在应用内下载。
 */
public class UpdateAppUtils {

    //应用内下载
    public static final int DOWNLOAD_BY_APP = 1003;
    //浏览器打开链接
    public static final int DOWNLOAD_BY_BROWSER = 1004;

    //下载时显示通知栏进度
    public static boolean showNotification = true;
    //Android N 起用 FileProvider 安装
    public static boolean needFitAndroidN = true;

    private final Activity activity;
    private int serverVersionCode;
    private String serverVersionName = "";
    private String updateInfo = "";
    private String apkPath = "";
    /**
     * In-app download is used when downloadBy is never called.
     */
    private int downloadBy = DOWNLOAD_BY_APP;

    private UpdateAppUtils(Activity activity) {
        this.activity = activity;
    }

    public static UpdateAppUtils from(Activity activity) {
        return new UpdateAppUtils(activity);
    }

    /**
     * Must be set before update(); left at 0, it cannot exceed a positive installed code, so no
     * dialog appears.
     */
    public UpdateAppUtils serverVersionCode(int serverVersionCode) {
        this.serverVersionCode = serverVersionCode;
        return this;
    }

    public UpdateAppUtils serverVersionName(String serverVersionName) {
        this.serverVersionName = serverVersionName;
        return this;
    }

    public UpdateAppUtils updateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
        return this;
    }

    public UpdateAppUtils apkPath(String apkPath) {
        this.apkPath = apkPath;
        return this;
    }

    public UpdateAppUtils downloadBy(int downloadBy) {
        this.downloadBy = downloadBy;
        return this;
    }

    public void update() {
        int localVersionCode;
        try {
            localVersionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be read, no dialog is shown.
            return;
        }
        //已是最新版本
        if (serverVersionCode <= localVersionCode) {
            return;
        }
        new ConfirmDialog(activity, new Callback() {
            @Override
            public void callback(int position) {
                // Cancel reports 0, so only the confirm button acts.
                if (position != 1) {
                    return;
                }
                // Any other downloadBy value, unknown ones included, falls through to the in-app
                // download.
                if (downloadBy == DOWNLOAD_BY_BROWSER) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkPath)));
                } else {
                    // The title carried by the progress broadcasts is the app name followed by the
                    // server version name.
                    DownloadAppUtils.download(activity, apkPath, activity.getString(R.string.app_name) + " " + serverVersionName);
                }
            }
        }).setContent("发现新版本: " + serverVersionName + "\n" + updateInfo).show();
    }
}
