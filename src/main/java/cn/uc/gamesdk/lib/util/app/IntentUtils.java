/*
 * Asks the PackageManager of GameConfig.context whether any activity resolves the given intent.
 */
package cn.uc.gamesdk.lib.util.app;

import android.content.Intent;

import cn.uc.gamesdk.lib.common.GameConfig;

public class IntentUtils {

    /** 是否有应用能处理该Intent */
    public static boolean canResolve(Intent intent) {
        return GameConfig.context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
