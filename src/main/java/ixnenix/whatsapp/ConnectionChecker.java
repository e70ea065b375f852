/*
 * Reports whether the device has a connected mobile or Wi-Fi network, which several screens check
 * before loading a banner ad, and holds the app name used in the accessibility prompts.
 */
package ixnenix.whatsapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChecker
{
    public static String APP_NAME = "Chat Locker For Whatsapp";
    public static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Either network type may be missing on a device, e.g. no mobile radio
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only these two network types are checked, so a device on any other kind of network
        // counts as not connected.
        return (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);
    }
}
