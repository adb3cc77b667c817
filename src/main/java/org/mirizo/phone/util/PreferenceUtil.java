/*
 * Stores and reads strings, ints and booleans by key in one private SharedPreferences file. It is
 * reached through the application context, so every caller, whatever context it passes, uses the
 * same file.
 */
package org.mirizo.phone.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: saved server, account and switches, all in one preferences file.
 */
public class PreferenceUtil {

    private static final String NAME = "mirizo";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        // commit blocks the calling thread until the value is written and is used by every writer
        // here. Unlike apply, the write is finished when the method returns.
        prefs(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        // The default comes back when the key is absent. A key stored with a different type makes
        // the typed getters throw ClassCastException.
        return prefs(context).getString(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }
}
