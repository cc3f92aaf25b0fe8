package com.ru17.satview.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ru17.satview.base.MyApplication;

import java.util.UUID;

public class GetDeviceId {
    /** This phone's ID for the devices: made once and kept in the preferences. */
    public static synchronized String getDeviceId() {
        SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("PhoneUUID", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }
}
