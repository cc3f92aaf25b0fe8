package com.ru17.satview.activity.ActivityManager;

import com.ru17.satview.activity.PandaDeviceActivity;

import java.util.ArrayList;

/** The open PandaDeviceActivity screens: each adds itself in onCreate and leaves in onDestroy. */
public class PandaDeviceActivityManager {
    private static final PandaDeviceActivityManager instance = new PandaDeviceActivityManager();
    private final ArrayList<PandaDeviceActivity> list = new ArrayList<>();

    public static PandaDeviceActivityManager getInstance() {
        return instance;
    }

    public ArrayList<PandaDeviceActivity> getPandaDeviceActivityList() {
        return list;
    }
}
