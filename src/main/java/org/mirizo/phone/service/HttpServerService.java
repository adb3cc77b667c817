package org.mirizo.phone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A declared service with no behaviour of its own: no job starts it, and MainActivity stops it
 * when the app closes.
 */
public class HttpServerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
