/*
 * Wraps FeatureSwitches lookups behind named methods; isTaobaoEnabled queries the "taobaoSwitch"
 * key.
 */
package cn.uc.gamesdk.lib.switches;

import cn.uc.gamesdk.lib.collection.FeatureSwitches;

/**
 * SDK功能开关
 */
public class SdkSwitches {

    /** 淘宝登录开关 */
    public static boolean isTaobaoEnabled() {
        return FeatureSwitches.isEnabled("taobaoSwitch");
    }
}
