/*
 * Supplies the auto-login countdown length in seconds, read from ConfigStore.
 */
package cn.uc.gamesdk.core.prompt.config;

import cn.uc.gamesdk.lib.config.ConfigStore;

/**
 * 自动登录的配置
 */
public class AutoLoginConfig {

    /** 服务器未配置时的自动登录倒计时, 秒 */
    private static final int DEFAULT_ELAPSE = 3;

    /**
     * 自动登录倒计时长(秒), 倒计时结束前可切换账号
     */
    public static int getAutoLoginElapse() {
        // DEFAULT_ELAPSE is passed as the fallback value. AutoPromptManager shows no countdown for
        // values of 0 or less.
        return ConfigStore.getInstance().getInt("autoLoginElapse", DEFAULT_ELAPSE);
    }
}
