/*
 * Downloads an APK on a new background thread into update.apk in the app-specific external files
 * directory, and reports progress by broadcast. The file path is stored in
 * downloadUpdateApkFilePath before the thread starts, so it is set even if the download fails. A
 * failed request or a failed write is only logged, and after the 0 broadcast no further progress
 * is sent.
 */
package com.prileria.customer.utils.updateApp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 应用内下载安装包，进度（0 到 100）以广播发给 UpdateAppReceiver。
 */
public class DownloadAppUtils {

    //下载的安装包路径
    public static String downloadUpdateApkFilePath;

    public static void download(Context context, final String apkPath, final String title) {
        // Uses the application context, so the thread does not keep the calling activity alive.
        final Context appContext = context.getApplicationContext();
        // Every download reuses the same file name and overwrites the previous file.
        final File file = new File(appContext.getExternalFilesDir(null), "update.apk");
        downloadUpdateApkFilePath = file.getAbsolutePath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder().url(apkPath).build();
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = body.contentLength();
                    long done = 0;
                    int progress = 0;
                    sendProgress(appContext, 0, title);
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            //100 留到文件写完再发
                            int now = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
                            // Broadcasts only when the whole percent rises, so many small reads do
                            // not flood the receiver.
                            if (now > progress) {
                                progress = now;
                                sendProgress(appContext, progress, title);
                            }
                        }
                    }
                    sendProgress(appContext, 100, title);
                } catch (IOException e) {
                    Log.i("cl", "下载失败: " + e.getMessage());
                }
            }
        }).start();
    }

    private static void sendProgress(Context context, int progress, String title) {
        // An explicit intent, delivered only to UpdateAppReceiver.
        Intent intent = new Intent(context, UpdateAppReceiver.class);
        intent.putExtra("progress", progress);
        intent.putExtra("title", title);
        context.sendBroadcast(intent);
    }
}
