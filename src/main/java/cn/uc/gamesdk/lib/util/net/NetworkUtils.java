/*
 * Reports connectivity for a given context through the active network of its ConnectivityManager,
 * treating a null context or service as no network.
 */
package cn.uc.gamesdk.lib.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context c) {
        NetworkInfo info = activeNetwork(c);
        return info != null && info.isConnected();
    }

    /**
     * 当前网络类型，如wifi、mobile；无网络时为none
     */
    public static String getNetworkType(Context c) {
        NetworkInfo info = activeNetwork(c);
        // A network that exists but is not connected also reports "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        String type = info.getTypeName();
        // The type name is lower-cased, so "WIFI" becomes "wifi"; a missing name gives "unknown".
        return type == null ? "unknown" : type.toLowerCase();
    }

    private static NetworkInfo activeNetwork(Context c) {
        if (c == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
