package com.ru17.satview.activity;

import android.app.Activity;

public class RegionConfActivity extends Activity {
    public void changePrivacyMaskingResult(int areaid, int enable) {
    }
}
