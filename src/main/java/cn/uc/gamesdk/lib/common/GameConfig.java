/*
 * Process-wide state kept in public static fields with no locking, read and written directly by
 * the rest of the SDK. The fields cover game parameters, the session after login, password
 * options, alpha access, API call limits and business-page flags. restoreState is the only method,
 * and it puts back a saved session from a Bundle. Values live only as long as the process, unless
 * they are saved and then restored.
 */
package cn.uc.gamesdk.lib.common;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.uc.gamesdk.lib.info.PaymentInfo;
import cn.uc.gamesdk.lib.login.LoginParams;

/**
 * SDK的全局状态: 游戏设置的参数与登录后的会话信息
 */
public class GameConfig {

    /** 加载框的样式 */
    public static final int LOADING_STYLE = 1;

    public static Application application;
    public static Context context;
    public static Handler mainHandler;

    /** 游戏参数 */
    public static GameParams gameParams;
    public static RoleInfo roleInfo;
    public static PaymentInfo paymentInfo;
    public static int gameId;
    public static int appId;
    public static String pGameId;
    public static String channelId;
    public static String platform;

    /** 登录状态 */
    public static int ucid;
    /**
     * Starts as an empty string rather than null, so it can be read safely as a string before any
     * login.
     */
    public static String sid = "";
    public static String serviceTicket;
    public static String gameName;
    public static String nickName;
    public static String userName;
    public static String lastAccount;
    public static String defaultAccount;
    public static LoginParams lastLoginParams;
    public static boolean loggedIn;
    public static boolean guest;
    public static boolean isLogining;
    public static boolean isPrompting;
    public static boolean isWidgetShown;
    public static boolean isLoginInterrupted;
    public static boolean isAutoPromptShowing;
    public static boolean isSourcePageRestored;
    public static boolean syncLoginState;
    public static boolean hasServiceTicket;
    public static boolean displayLogin;
    public static boolean autoLogin;
    public static boolean qqAutoLogin;
    public static boolean useSdkQqInfo;
    public static boolean accountStoreEnabled;

    /** 密码 */
    public static boolean rememberPassword;
    public static String rememberedPassword;
    public static boolean savePassword;
    public static boolean isRandomPassword;
    public static boolean isPasswordUpdateEnabled;

    /** 内测 */
    public static boolean alphaEnabled;
    public static String alphaAccount;

    /** 接口调用频率限制 */
    public static int apiMaxCallCount;
    public static int apiCallPeriodSeconds;

    /** 业务页面 */
    public static boolean useActivationPage;
    public static boolean directBusinessAccess;

    /**
     * 恢复进程被回收前保存的会话状态
     */
    public static void restoreState(Bundle b) {
        if (b == null) {
            return;
        }
        // Each key missing from the Bundle leaves its field at the current value instead of
        // resetting it.
        sid = b.getString("sid", sid);
        ucid = b.getInt("ucid", ucid);
        gameId = b.getInt("gameId", gameId);
        nickName = b.getString("nickName", nickName);
        // Only these five fields are restored; every other session field keeps whatever it already
        // holds.
        loggedIn = b.getBoolean("loggedIn", loggedIn);
    }
}
