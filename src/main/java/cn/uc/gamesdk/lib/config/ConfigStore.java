/*
 * Eagerly created singleton that reads through RemoteConfig and treats an empty string as null, so
 * callers need only a null check.
 */
package cn.uc.gamesdk.lib.config;

/**
 * 服务器下发的策略配置 (键值), 取自服务器配置
 */
public class ConfigStore {

    private static final ConfigStore instance = new ConfigStore();

    public static ConfigStore getInstance() {
        return instance;
    }

    /** 配置的值, 没有时为null */
    public String get(String key) {
        String value = RemoteConfig.getInstance().getString(key);
        return value == null || value.length() == 0 ? null : value;
    }

    public int getInt(String key, int defValue) {
        String value = get(key);
        if (value == null) {
            return defValue;
        }
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42, while "4x" or a number outside
            // int range gives defValue.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
