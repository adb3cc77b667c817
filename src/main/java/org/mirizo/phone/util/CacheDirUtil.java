package org.mirizo.phone.util;

import android.content.Context;

import java.io.File;

public class CacheDirUtil {

    /**
     * A folder under the app's external cache, made if needed; null when there is no external
     * storage or the folder cannot be made.
     */
    public static File getExternalCacheDir(Context context, String name) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            return null;
        }
        File dir = new File(base, name);
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }
}
