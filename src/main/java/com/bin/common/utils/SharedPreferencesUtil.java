/*
 * Keeps every key in one private preferences file.
 */
package com.bin.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores Boolean and String values; getParam reads the key as the type of its default.
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A Boolean is stored as a boolean; any other object is cast to String, so values must be
     * Boolean or String. apply writes to disk in the background.
     */
    public static void setParam(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            editor.putString(key, (String) object);
        }
        editor.apply();
    }

    /**
     * The default's type picks the getter. Reading a key stored as a boolean with a String default
     * throws ClassCastException.
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        if (defaultObject instanceof Boolean) {
            return getPrefs(context).getBoolean(key, (Boolean) defaultObject);
        }
        return getPrefs(context).getString(key, (String) defaultObject);
    }
}
