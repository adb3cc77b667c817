package org.mirizo.phone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The device side of the server link on port 34080, which RegisterService reports. No job starts
 * it; MainActivity stops it when the app closes.
 */
public class HttpServerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
