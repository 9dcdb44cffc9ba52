package com.galreto.servicesplugin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The plug-in's values kept in the app's shared preferences, so that they outlive the process.
 */
public class ServicesPreferences {
    private static final String PREFERENCES_NAME = "com.galreto.servicesplugin";

    private final SharedPreferences preferences;

    public ServicesPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
