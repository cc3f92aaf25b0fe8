package com.ru17.satview.activity.ActivityManager;

import com.ru17.satview.activity.DeviceManagerActivity;

import java.util.ArrayList;

/** The open DeviceManagerActivity screens: each adds itself in onCreate and leaves in onDestroy. */
public class DeviceActivityManager {
    private static final DeviceActivityManager instance = new DeviceActivityManager();
    private final ArrayList<DeviceManagerActivity> list = new ArrayList<>();

    public static DeviceActivityManager getInstance() {
        return instance;
    }

    public ArrayList<DeviceManagerActivity> getDeviceManagerActivityList() {
        return list;
    }
}
