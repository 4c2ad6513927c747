/*
 * Sends form POSTs through one shared OkHttpClient and hands each outcome to a MyCallback on the
 * main thread. OkHttp calls back on its worker thread; the body is read there, and only the
 * resulting string is posted to the main looper through a Handler. Replies that are not 2xx go
 * through the same failure path as network errors.
 */
package com.prileria.customer.myapis;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyAPIHelper {

    private static final MyAPIHelper instance = new MyAPIHelper();
    private final OkHttpClient client = new OkHttpClient();

    public static MyAPIHelper getInstance() {
        return instance;
    }

    //表单post请求，结果回调在主线程
    public void request(FormBody formBody, String url, final MyCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(url).post(formBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // For example, a 404 reaches callback.onFailure with the reason "HTTP 404".
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // Reads the body on the worker thread, since string() does blocking I/O and a body
                // can be consumed only once.
                final String body = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(body);
                    }
                });
            }
        });
    }
}
