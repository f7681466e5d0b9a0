/*
 * Looks up packages through the PackageManager of GameConfig.context, and compares dotted version
 * strings numerically, part by part.
 */
package cn.uc.gamesdk.lib.util.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.uc.gamesdk.lib.common.GameConfig;

/**
 * 已安装应用的检查
 */
public class AppUtils {

    public static boolean isInstalled(String pkg) {
        return getPackageInfo(pkg) != null;
    }

    /**
     * 应用已安装且版本不低于minVersion(按点分隔的数字比较)
     */
    public static boolean isInstalledAtLeast(String pkg, String minVersion) {
        PackageInfo info = getPackageInfo(pkg);
        return info != null && isVersionAtLeast(info.versionName, minVersion);
    }

    /**
     * 版本号不低于minVersion(按点分隔的数字比较)
     */
    public static boolean isVersionAtLeast(String version, String minVersion) {
        if (version == null) {
            return false;
        }
        String[] a = version.split("\\.");
        String[] b = minVersion.split("\\.");
        // Missing parts count as zero, so "1.2" equals "1.2.0". The first differing part decides,
        // so "1.10" is at least "1.9" because 10 > 9.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return true;
    }

    private static int toInt(String s) {
        try {
            // Keeps the leading digits of a part: "3beta" becomes 3. A part with no leading digit,
            // such as "rc1", becomes empty and parses to 0.
            return Integer.parseInt(s.replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static PackageInfo getPackageInfo(String pkg) {
        try {
            return GameConfig.context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
