package cn.uc.gamesdk.app.context;

import android.content.Context;

import cn.uc.gamesdk.lib.common.GameConfig;

/**
 * 应用上下文
 */
public class AppContextHolder {

    /**
     * Returns the application context shared through GameConfig.context.
     */
    public static Context getContext() {
        return GameConfig.context;
    }
}
