/*
 * Handles third-party platform login. Platform names map to API method names and, for the two
 * platforms with their own screens, to login screen controllers. login(params) runs
 * login(platform, params) on a new thread; on success it updates GameConfig flags, notifies the
 * game and closes the login screens on the main thread. login(platform, params) fills in a default
 * login type and, when no credential is present, gets a token from the platform's authorization
 * redirect before calling LoginController.login.
 */
package cn.uc.gamesdk.core.account.thirdparty;

import android.app.Activity;
import android.net.Uri;

import cn.uc.gamesdk.common.thread.MainThread;
import cn.uc.gamesdk.core.account.LoginController;
import cn.uc.gamesdk.core.account.thirdparty.aliyun.AliyunLoginCtrl;
import cn.uc.gamesdk.core.account.thirdparty.ssjj.I4399LoginLayoutCtrl;
import cn.uc.gamesdk.core.account.widget.BaseWidgetCtrl;
import cn.uc.gamesdk.core.account.widget.controller.BaseLoginController;
import cn.uc.gamesdk.core.dispatch.ExitDispatcher;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.login.LoginParams;
import cn.uc.gamesdk.lib.net.ApiResult;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 第三方登录平台: 按平台取登录/注册接口、登录界面控制器, 并执行平台账号登录
 */
public class ThirdPartyManager {

    private static final String TAG = "ThirdPartyManager";

    /**
     * 平台账号(501-700)的登录接口
     */
    public static String getLoginMethod(String platform) {
        // E.g. platform "x" gives "x.login".
        return platform + ".login";
    }

    /**
     * 平台账号(501-700)的注册接口
     */
    public static String getRegisterMethod(String platform) {
        return platform + ".register";
    }

    /**
     * 平台是否有自己的登录界面(YunOS、4399), 且配置允许登录
     */
    public static boolean isSupported(String platform) {
        ThirdPartyInfo info = ThirdPartyConfig.getProvider(platform);
        // Needs a configured provider with allowed-login set to 1, and only the two platforms that
        // have their own screen qualify.
        return info != null && info.getAllowedLogin() == 1
                && (ThirdPartyInfo.PROVIDER_ALIYUN.equals(platform) || ThirdPartyInfo.PROVIDER_4399.equals(platform));
    }

    /**
     * 平台的登录界面控制器, 不支持的平台返回null
     */
    public static BaseLoginController createLoginCtrl(Activity activity, String platform, Callback<Activity> callback) {
        // Returns null for other platforms; BaseWidgetCtrl then caches nothing for type 300.
        if (ThirdPartyInfo.PROVIDER_ALIYUN.equals(platform)) {
            return new AliyunLoginCtrl(activity, callback);
        } else if (ThirdPartyInfo.PROVIDER_4399.equals(platform)) {
            return new I4399LoginLayoutCtrl(activity, callback);
        }
        return null;
    }

    /**
     * 用当前平台登录(历史账号界面): 在后台线程登录, 成功时通知游戏并关闭登录界面, 失败时提示
     */
    public static void login(final LoginParams params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult result = login(GameConfig.platform, params);
                // Cleared before the result check, so it is reset on failure too.
                GameConfig.isLogining = false;
                if (!result.isSuccess()) {
                    ToastUtil.show(result.getMessage());
                    // On failure the login screens stay open so the player can retry.
                    return;
                }
                GameConfig.displayLogin = result.isServerOpen();// 网游开关
                GameConfig.hasServiceTicket = result.isAlphaTest();// 内测开关
                // Exactly one branch runs: the alpha-test case wins over the server-closed notice,
                // and only an open, non-alpha server dispatches exit events 0 and -600.
                if (GameConfig.hasServiceTicket) {
                    LoginController.enableAlphaTest();
                } else if (!GameConfig.displayLogin) {
                    LoginController.notifyServerClose();
                } else {
                    ExitDispatcher.put(0, result.getMessage());
                    ExitDispatcher.put(-600, "登录退出");
                    ExitDispatcher.dispatch();
                }
                // Window work has to run on the main thread, and this code runs on the background
                // thread.
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseWidgetCtrl.closeAll();
                        SdkViewCtrl.getInstance().finishActivity();
                    }
                });
            }
        }).start();
    }

    /**
     * 平台账号登录. 没有凭证时先到平台的授权页登录, 从回调地址取得凭证
     */
    public static ApiResult login(String platform, LoginParams params) {
        // Type 0 means unset: 4399 becomes 701, YunOS becomes 702, and other platforms keep 0.
        if (params.getLoginType() == 0) {
            if (ThirdPartyInfo.PROVIDER_4399.equals(platform)) {
                params.setLoginType(701);
            } else if (ThirdPartyInfo.PROVIDER_ALIYUN.equals(platform)) {
                params.setLoginType(702);
            }
        }
        // Authorization runs only when token, ticket and password are all empty; any one of them
        // being present skips it.
        if (StringUtils.isEmpty(params.getToken()) && StringUtils.isEmpty(params.getTicket())
                && StringUtils.isEmpty(params.getPassword())) {
            ThirdPartyInfo info = ThirdPartyConfig.getProvider(platform);
            if (info == null || !authorize(info, params)) {
                // A missing provider or a failed authorization returns code -11 without calling
                // LoginController.
                return ApiResult.create(-11, "第三方账号授权失败");
            }
        }
        Logger.debug(TAG, "login", "platform:" + platform + " type:" + params.getLoginType());
        return LoginController.login(params);
    }

    /**
     * 打开平台授权地址, 平台跳转到回调地址时按interceptKey取出凭证(state:uid:username或access_token/code)
     */
    private static boolean authorize(ThirdPartyInfo info, LoginParams params) {
        String url = info.buildLoginUrl();
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // The credential is in the redirect target, so the redirect is read rather than
            // followed.
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Reading the header performs the request; a timeout or I/O error ends in the catch
            // and returns false.
            String location = conn.getHeaderField("Location");
            conn.disconnect();
            // The redirect must point to the configured callback address, and when a regex is
            // configured the whole Location must match it.
            if (location == null || StringUtils.isEmpty(info.getCallbackUrl()) || !location.startsWith(info.getCallbackUrl())) {
                return false;
            }
            if (StringUtils.isNotEmpty(info.getInterceptRegex()) && !location.matches(info.getInterceptRegex())) {
                return false;
            }
            // 凭证也可能在#后面(response_type=token)
            Uri uri = Uri.parse(location.replace("#", location.contains("?") ? "&" : "?"));
            // interceptKey lists query names separated by colons: the first gives the token, an
            // optional second the platform uid and an optional third the account name, e.g.
            // "state:uid:username".
            String[] keys = info.getInterceptKey().split(":");
            String token = uri.getQueryParameter(keys[0]);
            if (StringUtils.isEmpty(token)) {
                return false;
            }
            params.setToken(token);
            if (keys.length > 1) {
                params.setThirdPartyUid(uri.getQueryParameter(keys[1]));
            }
            if (keys.length > 2) {
                params.setAccount(uri.getQueryParameter(keys[2]));
            }
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "authorize", "第三方授权失败:" + e.getMessage());
            return false;
        }
    }
}
