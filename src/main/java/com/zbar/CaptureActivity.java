package com.zbar;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
