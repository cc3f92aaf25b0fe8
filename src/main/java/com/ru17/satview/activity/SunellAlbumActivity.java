package com.ru17.satview.activity;

import android.app.Activity;

public class SunellAlbumActivity extends Activity {
}
