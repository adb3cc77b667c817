/*
 * Puts all logcat output behind one static switch that starts on; both info methods check it on
 * every call.
 */
package org.mirizo.phone.util;

import android.util.Log;

/**
 * App-wide log switch; messages go to logcat under one tag while enabled.
 */
public class Logger {

    private static final String TAG = "MiriZo";

    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void info(String message) {
        if (enabled) {
            Log.i(TAG, message);
        }
    }

    public static void info(String message, Object detail) {
        if (enabled) {
            // A Throwable is logged with its stack trace. Any other detail is added after a space
            // through its toString, so a null detail prints as "null".
            if (detail instanceof Throwable) {
                Log.i(TAG, message, (Throwable) detail);
            } else {
                Log.i(TAG, message + " " + detail);
            }
        }
    }
}
