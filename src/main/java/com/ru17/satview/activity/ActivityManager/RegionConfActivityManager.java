package com.ru17.satview.activity.ActivityManager;

import com.ru17.satview.activity.RegionConfActivity;

import java.util.ArrayList;

/** The open RegionConfActivity screens: each adds itself in onCreate and leaves in onDestroy. */
public class RegionConfActivityManager {
    private static final RegionConfActivityManager instance = new RegionConfActivityManager();
    private final ArrayList<RegionConfActivity> list = new ArrayList<>();

    public static RegionConfActivityManager getInstance() {
        return instance;
    }

    public ArrayList<RegionConfActivity> getRegionConfActivityList() {
        return list;
    }
}
