/*
 * Tells whether the active network is connected and whether it is Wi-Fi, throws NetworkException
 * when Wi-Fi is missing, finds the device's own IPv4 address and opens the system Wi-Fi settings.
 * All three connection checks read the same active-network info from ConnectivityManager.
 * getIpAddress scans the network interfaces first and falls back to the address WifiManager
 * reports.
 */
package org.mirizo.phone.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.mirizo.phone.exception.NetworkException;

/**
 * Network state and the device's own address. Media servers live on the local network, so only a
 * connected Wi-Fi counts as connected for them.
 */
public class LocalIpProvider {

    /**
     * Null when the connectivity service is absent or no network is active, and both checks below
     * count that as disconnected.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Lets callers stop a server operation with an exception instead of testing the boolean
     * themselves.
     */
    public static void checkWifiConnected(Context context) throws NetworkException {
        if (!isWifiConnected(context)) {
            throw new NetworkException("Wi-Fi is not connected");
        }
    }

    /**
     * The Wi-Fi address in dotted form; 0.0.0.0 without Wi-Fi.
     */
    public static String getLocalIp(Context context) {
        // The manager is taken from the application context, so it is not tied to the calling
        // activity.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null || wifi.getConnectionInfo() == null) {
            return null;
        }
        int ip = wifi.getConnectionInfo().getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, else the Wi-Fi address.
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces are tried in the order the system lists them. The first one that is up,
            // not loopback and has an IPv4 address wins, even if it is not the Wi-Fi interface.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing interfaces, such as a SocketException, is only logged, and
            // the Wi-Fi address is used instead.
            Logger.info("LocalIpProvider getIpAddress", e);
        }
        return getLocalIp(context);
    }

    public static void openWifiSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
