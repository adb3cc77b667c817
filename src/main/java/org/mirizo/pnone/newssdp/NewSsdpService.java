/*
 * Android service that ties the SSDP browser's lifetime to its own: the browser starts in onCreate
 * and stops in onDestroy.
 */
package org.mirizo.pnone.newssdp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class NewSsdpService extends Service {

    private SsdpBrowser browser;
    private LocalBinder binder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        browser = new SsdpBrowser(getApplicationContext());
        browser.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (browser != null) {
            browser.stop();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, which restarts
        // browsing through onCreate.
        return START_STICKY;
    }

    public class LocalBinder extends Binder {
    }

}
