/*
 * Stores login history and flags in one private SharedPreferences file, which prefs fetches again
 * on each call. String reads return "" for missing keys, the manual and auto login flags default
 * to true, and the last login type defaults to -1. Writes use apply, so the in-memory value
 * changes at once while the disk write happens in the background. The device number is the only
 * value this class creates itself; it is made once and then kept.
 */
package cn.uc.gamesdk.lib.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import cn.uc.gamesdk.lib.common.GameConfig;

/**
 * 登录相关的本地记录: 上次登录方式与账号、是否需要手动登录、登录次数等, 存于SharedPreferences
 */
public class LogConfig {

    private static final String PREFS = "ucgamesdk_log_config";

    private static final String MANUAL_LOGIN = "manual_login";
    private static final String AUTO_LOGIN = "auto_login";
    private static final String LOGIN_TYPE = "login_type";
    private static final String LOGIN_COUNT = "login_count";
    private static final String LOGIN_FAILED = "login_failed";
    private static final String LAST_UCID = "last_ucid";
    private static final String LAST_MOBILE = "last_mobile_account";
    private static final String LAST_GAME_ACCOUNT = "last_game_account";
    private static final String LAST_THIRD_PARTY = "last_third_party_account";
    private static final String THIRD_PARTY_UID = "third_party_uid";
    private static final String REMEMBERED_PASSWORD = "remembered_password";
    private static final String ALI_TOKEN = "ali_token";
    private static final String ALI_TICKET = "ali_ticket";
    private static final String ALI_UID = "ali_uid";
    private static final String ALI_NAME = "ali_name";
    private static final String QQ_TOKEN = "qq_token";
    private static final String QQ_USERNAME = "qq_username";
    private static final String QQ_MID = "qq_mid";
    private static final String DN = "dn";
    private static final String SI = "si";

    private static SharedPreferences prefs() {
        // Prefers GameConfig.context and falls back to the application, so at least one of them
        // must be set before any call.
        Context context = GameConfig.context != null ? GameConfig.context : GameConfig.application;
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        // A missing key reads as "" rather than null, which is why callers test length instead of
        // null.
        return prefs().getString(key, "");
    }

    private static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** 是否需要手动登录: 首次使用与注销后为true, 登录成功后为false */
    public static boolean isManualLogin() {
        return prefs().getBoolean(MANUAL_LOGIN, true);
    }

    public static void setForceManualLogin(boolean manual) {
        prefs().edit().putBoolean(MANUAL_LOGIN, manual).apply();
    }

    public static boolean isAutoLoginEnabled() {
        return prefs().getBoolean(AUTO_LOGIN, true);
    }

    /** 上次登录方式, 没有登录过时为-1 */
    public static int getLastLoginType() {
        return prefs().getInt(LOGIN_TYPE, -1);
    }

    public static void setLastLoginType(int type) {
        prefs().edit().putInt(LOGIN_TYPE, type).apply();
    }

    public static boolean hasLastLogin() {
        return getLastLoginType() != -1;
    }

    /** 登录成功的次数 */
    public static int getLoginCount() {
        return prefs().getInt(LOGIN_COUNT, 0);
    }

    public static void onLoginSuccess() {
        // One edit raises the count, say from 3 to 4, and also clears the failed flag that
        // isNoPasswordLogin checks.
        prefs().edit().putInt(LOGIN_COUNT, getLoginCount() + 1).putBoolean(LOGIN_FAILED, false).apply();
    }

    public static void setLoginFailed(boolean failed) {
        prefs().edit().putBoolean(LOGIN_FAILED, failed).apply();
    }

    /** 上次免密登录没有失败时可以免密登录 */
    public static boolean isNoPasswordLogin() {
        // True until setLoginFailed(true) is stored, and true again after onLoginSuccess or
        // setLoginFailed(false).
        return !prefs().getBoolean(LOGIN_FAILED, false);
    }

    public static void setLastUcid(String account) {
        put(LAST_UCID, account);
    }

    public static String getLastUcAccount() {
        return get(LAST_UCID);
    }

    public static void setLastMobileAccount(String account) {
        put(LAST_MOBILE, account);
    }

    public static void setLastGameAccount(String account) {
        put(LAST_GAME_ACCOUNT, account);
    }

    public static void setLastThirdPartyAccount(String account) {
        put(LAST_THIRD_PARTY, account);
    }

    public static String getThirdPartyAccount() {
        return get(LAST_THIRD_PARTY);
    }

    /** 某登录方式上次登录的账号: 0 SDK账号, 1 游戏账号, 3 手机号, 其他为第三方账号 */
    public static String getAccount(int type) {
        // Type 2, and any type other than 0, 1 and 3, reads the third-party account, so an unknown
        // type still returns a string.
        switch (type) {
            case 0:
                return getLastUcAccount();
            case 1:
                return get(LAST_GAME_ACCOUNT);
            case 3:
                return get(LAST_MOBILE);
            default:
                return getThirdPartyAccount();
        }
    }

    public static void setThirdPartyUid(String uid) {
        put(THIRD_PARTY_UID, uid);
    }

    /** 是否绑定了第三方账号 (登录过的第三方uid) */
    public static boolean isThirdPartyBound() {
        // Any non-empty stored uid counts as bound; an empty string written through
        // setThirdPartyUid reads as unbound.
        return get(THIRD_PARTY_UID).length() > 0;
    }

    /** 保存记住的密码 */
    public static void applyRememberedPassword() {
        // Copies GameConfig.rememberedPassword into storage; if that is null, putString removes
        // the entry, which then reads back as "".
        setRememberedPassword(GameConfig.rememberedPassword);
    }

    public static void setRememberedPassword(String password) {
        put(REMEMBERED_PASSWORD, password);
    }

    /** 支付宝/淘宝登录的信息, 自动登录时按同样的参数再登录 */
    public static void saveAliAccount(String token, String ticket, String thirdPartyUid, String displayName) {
        // All four values go into one edit, so they are saved together.
        prefs().edit().putString(ALI_TOKEN, token).putString(ALI_TICKET, ticket)
                .putString(ALI_UID, thirdPartyUid).putString(ALI_NAME, displayName).apply();
    }

    /** 登录时的token */
    public static String getCachedUsername() {
        return get(ALI_TOKEN);
    }

    /** 登录返回的ticket */
    public static String getCachedAccessToken() {
        return get(ALI_TICKET);
    }

    /** 登录返回的第三方uid */
    public static String getCachedAuthCode() {
        return get(ALI_UID);
    }

    /** 显示的昵称 */
    public static String getCachedMid() {
        return get(ALI_NAME);
    }

    public static void setQqToken(String token) {
        put(QQ_TOKEN, token);
    }

    public static String getQqAccessToken() {
        return get(QQ_TOKEN);
    }

    public static String getQqUsername() {
        return get(QQ_USERNAME);
    }

    public static String getQqMid() {
        return get(QQ_MID);
    }

    /** QQ自动登录失败后清除保存的QQ登录信息 */
    public static void clearQqAutoLogin() {
        // Removes all three QQ values in one edit, after which each of their getters returns "".
        prefs().edit().remove(QQ_TOKEN).remove(QQ_USERNAME).remove(QQ_MID).apply();
    }

    /**
     * Reads the in-memory GameConfig value, not the preferences file.
     */
    public static String getChannelId() {
        return GameConfig.channelId;
    }

    /** 设备编号, 第一次使用时生成 */
    public static String getDn() {
        String dn = get(DN);
        if (dn.length() == 0) {
            // A random UUID with its hyphens removed gives 32 hex characters. It is stored at
            // once, so every later call returns the same value while the preferences file keeps
            // it.
            dn = UUID.randomUUID().toString().replace("-", "");
            put(DN, dn);
        }
        return dn;
    }

    public static String getSi() {
        return get(SI);
    }
}
