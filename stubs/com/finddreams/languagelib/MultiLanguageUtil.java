/*
 * Stand-in for the language library (com.finddreams.languagelib), which no package registry serves.
 * It keeps the chosen language type and sets the app's locale for it. Its table of types is its own.
 */
package com.finddreams.languagelib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class MultiLanguageUtil {
    /** The app's default language type. */
    public static final int DEFAULT_TYPE = 3;
    private static final Locale[] LOCALES = {
            null, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.ENGLISH
    };
    private static MultiLanguageUtil instance;
    private final Context context;

    private MultiLanguageUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MultiLanguageUtil(context);
        }
    }

    public static MultiLanguageUtil getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("MultiLanguage", Context.MODE_PRIVATE);
    }

    /** Stores the type and sets the app's locale for it. */
    public void updateLanguage(int type) {
        preferences().edit().putInt("languageType", type).commit();
        Locale locale = getLanguageLocale();
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public int getLanguageType() {
        return preferences().getInt("languageType", DEFAULT_TYPE);
    }

    /** The locale of the stored type; an unknown type has the default one's. */
    public Locale getLanguageLocale() {
        int type = getLanguageType();
        return type > 0 && type < LOCALES.length ? LOCALES[type] : LOCALES[DEFAULT_TYPE];
    }
}
