package org.mirizo.phone.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdProvider {

    /**
     * The device's ANDROID_ID; null or empty where the system gives none, and callers then fall
     * back to the push token.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
