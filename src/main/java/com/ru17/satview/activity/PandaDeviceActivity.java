/*
 * Does the same lifetime bookkeeping in PandaDeviceActivityManager's list. Each screen is added
 * once VideoViewActivity has built its tiles, and removed before VideoViewActivity clears the
 * selected channel indexes.
 */
package com.ru17.satview.activity;

import android.os.Bundle;

import com.ru17.satview.activity.ActivityManager.PandaDeviceActivityManager;

/** The video view of type-14 devices (IPC_OR_NVR: 1 an IPC, 2 an NVR). */
public class PandaDeviceActivity extends VideoViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PandaDeviceActivityManager.getInstance().getPandaDeviceActivityList().add(this);
    }

    @Override
    protected void onDestroy() {
        PandaDeviceActivityManager.getInstance().getPandaDeviceActivityList().remove(this);
        super.onDestroy();
    }
}
