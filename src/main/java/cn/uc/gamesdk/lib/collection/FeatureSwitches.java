/*
 * Reads one server switch by name; "1", or "true" in any letter case, means on, and anything else,
 * including a missing value, means off, so "TRUE" turns a switch on and "yes" does not.
 */
package cn.uc.gamesdk.lib.collection;

import cn.uc.gamesdk.lib.config.ConfigStore;

/**
 * 功能开关, 由服务器配置的值决定 ("1" 或 "true" 为打开)
 */
public class FeatureSwitches {

    public static boolean isEnabled(String name) {
        String value = ConfigStore.getInstance().get(name);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
