/*
 * Keeps each MainActivity in MainActivityManager's list while it lives: it is added after
 * VideoViewActivity has built the tiles and removed before the selected channels are reset.
 */
package com.ru17.satview.activity;

import android.os.Bundle;

import com.ru17.satview.activity.ActivityManager.MainActivityManager;

/** The video view of IPCs and NVRs. */
public class MainActivity extends VideoViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivityManager.getInstance().getMainActivityList().add(this);
    }

    @Override
    protected void onDestroy() {
        MainActivityManager.getInstance().getMainActivityList().remove(this);
        super.onDestroy();
    }
}
