/*
 * Holds process-wide account-count settings in static fields: an on/off switch that starts off,
 * and two limits that start at 6 and 12.
 */
package cn.uc.gamesdk.core.account;

/**
 * 账号数量限制逻辑控制
 */
public class LimitConfig {
    private static boolean enabled = false;
    private static int smallLimit = 6;
    private static int largeLimit = 12;

    /**
     *  设置开关
     * @param enabled
     */
    public static boolean setEnabled(boolean enabled) {
        // Each setter returns the value it stored, so a call can also be used as an expression.
        return LimitConfig.enabled = enabled;
    }

    /**
     *  获取开关
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * 设置small账号规格限制。
     * @param count
     */
    public static int setSmallLimit(int count) {
        return smallLimit = count;
    }


    /**
     * 获取small账号规格限制。
     */
    public static int getSmallLimit() {
        return smallLimit;
    }

    /**
     * 设置large账号规格限制。
     * @param count
     */
    public static int setLargeLimit(int count) {
        return largeLimit = count;
    }

    /**
     * 获取large账号规格限制。
     */
    public static int getLargeLimit() {
        return largeLimit;
    }
}
