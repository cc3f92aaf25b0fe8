package com.ru17.satview.utils;

import com.ru17.satview.base.MyApplication;

public class UIUtils {
    /** A string in the app's current language. */
    public static String getString(int resId) {
        return MyApplication.getContext().getResources().getString(resId);
    }
}
