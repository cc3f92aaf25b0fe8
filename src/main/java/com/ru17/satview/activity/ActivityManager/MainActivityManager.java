package com.ru17.satview.activity.ActivityManager;

import com.ru17.satview.activity.MainActivity;

import java.util.ArrayList;

/** The open MainActivity screens: each adds itself in onCreate and leaves in onDestroy. */
public class MainActivityManager {
    private static final MainActivityManager instance = new MainActivityManager();
    private final ArrayList<MainActivity> list = new ArrayList<>();

    public static MainActivityManager getInstance() {
        return instance;
    }

    public ArrayList<MainActivity> getMainActivityList() {
        return list;
    }
}
