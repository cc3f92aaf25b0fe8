package com.ru17.satview.base;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    private static Context context;
    /**
     * Set while a screen that nativeSDK opens is open or opening, so a second one is not started.
     * The screen clears it when it closes.
     */
    public static boolean isStartActivity = false;
    /** Set once the page reports that it has loaded. */
    public static boolean isLoadOver = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
