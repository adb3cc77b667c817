package org.mirizo.phone;

import okhttp3.MediaType;

/**
 * Fixed values the app sends to the vendor cloud.
 */
public class AppInfo {

    /**
     * Names this app as the caller in every cloud request.
     */
    public static final String CALLER = "mirizo_android";

    public static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
}
