/*
 * Reads device facts: telephony and SIM state, the /proc/meminfo table, available memory from
 * ActivityManager, and device ids from the telephony and Wi-Fi services. The id getters catch
 * runtime exceptions, such as a missing permission, and return an empty string. getMemInfo returns
 * null when the file cannot be read.
 */
package cn.uc.gamesdk.lib.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 需要权限的设备信息；没有权限或读取失败时返回空值
 */
public class PermissionUtil {

    /** 设备能否发短信 */
    public static boolean isSmsAvailable(Context c) {
        // True only when the device reports a telephony feature and PhoneUtil sees the SIM ready.
        return c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                && PhoneUtil.isSimAvailable(c);
    }

    /**
     * /proc/meminfo的内容，如 MemTotal -> "2048000 kB"
     */
    public static Map<String, String> getMemInfo(Context c) {
        Map<String, String> map = new HashMap<String, String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            for (String line; (line = reader.readLine()) != null; ) {
                int i = line.indexOf(':');
                // Lines with no colon, or with one at position 0, are skipped. A line "MemTotal:
                // 2048000 kB" maps "MemTotal" to "2048000 kB", and a repeated key keeps the last
                // value.
                if (i > 0) {
                    map.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
                }
            }
        } catch (IOException e) {
            // A read error returns null rather than a partial map; the finally block still closes
            // the reader.
            return null;
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return map;
    }

    /** 可用内存，字节 */
    public static long getAvailMemory(Context c) {
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context c) {
        try {
            return telephony(c).getDeviceId();
        } catch (RuntimeException e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context c) {
        try {
            return telephony(c).getSubscriberId();
        } catch (RuntimeException e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context c) {
        try {
            WifiManager wm = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            // Null connection info yields an empty string; otherwise the MAC value is returned as
            // the system gives it.
            return info == null ? "" : info.getMacAddress();
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static TelephonyManager telephony(Context c) {
        return (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
