/*
 * Keeps process-wide state in static fields that onCreate fills in: the app instance, a reset
 * stokistType, and the "notification" and "language" preference files, each with one shared
 * editor. getRequestQueue builds a single Volley queue on that instance the first time it is asked
 * for, so it depends on onCreate having run first.
 */
package com.drametia.boozapp.utility;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MyApplication extends Application {
    public static MyApplication instance;
    public static SharedPreferences.Editor editor_notification;

    public static SharedPreferences share_notification;
    public static SharedPreferences.Editor editor_lang;
    public static SharedPreferences sharedPreferences_lang;
    public static String stokistType="";
    public static String BASE_URL = "https://www.shop-backend.example/staging/api/v1/stokist/";
    private RequestQueue requestQueue;
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        stokistType="";
        share_notification = getSharedPreferences("notification", MODE_PRIVATE);
        // Every caller shares this one editor, so its pending edits are written only when someone
        // calls commit or apply.
        editor_notification = share_notification.edit();
        sharedPreferences_lang = getSharedPreferences("language", MODE_PRIVATE);
        editor_lang = sharedPreferences_lang.edit();

    }
    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    // One request queue for the whole app: each queue starts dispatcher threads that run until
    // it is stopped.
    public static synchronized RequestQueue getRequestQueue() {
        // If instance is still null because onCreate has not run, this line throws a
        // NullPointerException.
        if (instance.requestQueue == null) {
            instance.requestQueue = Volley.newRequestQueue(instance);
        }
        return instance.requestQueue;
    }
}
