/*
 * Reads the installed app's version name from the package manager, and returns an empty string
 * when the package lookup fails.
 */
package cn.uc.gamesdk.lib.info;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtils {

    /** 游戏的版本名 */
    public static String getVersionName(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
