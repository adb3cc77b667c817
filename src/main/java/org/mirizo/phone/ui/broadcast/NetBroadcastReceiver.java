/*
 * Turns connectivity-change broadcasts into app events. Each CONNECTIVITY_ACTION intent is checked
 * against the currently active network, and MiriZoApp.postEvent receives either
 * "refresh.network.connect" or "refresh.network.disconnect". Only a connected Wi-Fi network counts
 * as connected. Any other network type, or no network at all, is reported as a disconnect.
 */
package org.mirizo.phone.ui.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.mirizo.phone.MiriZoApp;
import org.mirizo.phone.util.Event;
import org.mirizo.phone.util.Logger;

public class NetBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("NetBroadcastReceiver onReceive action" + action);
        // Intents with any other action are logged and otherwise ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // This is null when no network is active, and the check below then routes to the
            // disconnect event.
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                boolean isConnected = false;
                // The state is tested again explicitly, and isConnected stays false unless it
                // reads CONNECTED.
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    isConnected = true;
                }
                int type = networkInfo.getType();
                Logger.info("NetBroadcastReceiver onReceive type" + type + "isConnected " + isConnected);
                // For example, a connected mobile network (TYPE_MOBILE) fails the type test and
                // falls into the else branch, so it posts a disconnect just as no network would.
                if (ConnectivityManager.TYPE_WIFI == type && isConnected) {
                    //wifi 已连接
                    MiriZoApp.getInstance().postEvent(new Event("refresh.network.connect", null));
                } else {
                    //网络已断开
                    MiriZoApp.getInstance().postEvent(new Event("refresh.network.disconnect", null));
                }
            } else {
                //网络已断开
                MiriZoApp.getInstance().postEvent(new Event("refresh.network.disconnect", null));
            }
        }
    }
}
