package com.ru17.satview.activity;

import android.app.Activity;

public class PandaDeviceActivity extends Activity {
    public void showPAopuwindow(String title, String body, String pushData) {
    }
}
