/*
 * Decides from a login result whether a user name still needs setting up, and holds a pending
 * result and listener in static fields for that flow.
 */
package cn.uc.gamesdk.core.account.widget.controller;

import org.json.JSONObject;

import cn.uc.gamesdk.lib.net.ApiResult;

/**
 * "简版"登录: QQ账号登录后还没有SDK用户名时, 初始化用户名及密码(登录界面类型8)
 */
public class SimpleLoginCtrl {

    private static ApiResult result;
    private static LoginResultListener listener;

    /**
     * 登录成功但返回的用户名为空时需要初始化
     */
    public static boolean needsInit(ApiResult r) {
        if (r == null || !r.isSuccess()) {
            return false;
        }
        JSONObject data = r.getData();
        // optString gives an empty string for a missing key, so an absent loginName also counts as
        // needing init.
        return data != null && data.optString("loginName").length() == 0;
    }

    public static void setResult(ApiResult r) {
        result = r;
    }

    public static void setLoginResultListener(LoginResultListener l) {
        listener = l;
    }
}
