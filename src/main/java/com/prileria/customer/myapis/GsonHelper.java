/*
 * Shares one Gson through an eagerly created singleton; fromJson turns a JSON string into the
 * given class and leaves unmatched fields at their defaults.
 */
package com.prileria.customer.myapis;

import com.google.gson.Gson;

public class GsonHelper {

    private static final GsonHelper instance = new GsonHelper();
    private final Gson gson = new Gson();

    public static GsonHelper getInstance() {
        return instance;
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
