/*
 * Hosts the Cordova page and stays in DeviceActivityManager's list for as long as it lives, so
 * other code can find the open screen. It also writes a seen-flag for the guide video to the
 * GuideVideo preferences, and passes permission answers on to PermissionUtils after
 * CordovaActivity has handled them.
 */
package com.ru17.satview.activity;

import android.content.Context;
import android.os.Bundle;

import com.ru17.satview.activity.ActivityManager.DeviceActivityManager;
import com.ru17.satview.utils.PermissionUtils;

import org.apache.cordova.CordovaActivity;

/**
 * The launcher: hosts the app's page, whose plugin (nativeSDK) config.xml registers.
 */
public class DeviceManagerActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only after super.onCreate has finished setting up the Cordova screen.
        DeviceActivityManager.getInstance().getDeviceManagerActivityList().add(this);
        // launchUrl is CordovaActivity's start page, which super.onCreate reads from config.xml,
        // so this call has to come after it.
        loadUrl(launchUrl);
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy, so the list never holds a screen that is already being
        // torn down.
        DeviceActivityManager.getInstance().getDeviceManagerActivityList().remove(this);
        super.onDestroy();
    }

    /** Remembers that the guide video has been seen. */
    public void saveGuideVideoFlag() {
        // commit writes at once on the calling thread, so the flag is stored by the time this
        // returns.
        getSharedPreferences("GuideVideo", Context.MODE_PRIVATE).edit().putBoolean("isShowGuideVideo", false).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils gets the same three arguments once Cordova has answered its own plugins.
        PermissionUtils.requestPermissionsResult(requestCode, permissions, grantResults);
    }
}
