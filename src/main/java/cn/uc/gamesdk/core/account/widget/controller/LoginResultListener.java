/*
 * Callbacks for a login, register or password request: onSuccess or onFailure with the request
 * parameters, plus onResult when it ends.
 */
package cn.uc.gamesdk.core.account.widget.controller;

import cn.uc.gamesdk.lib.login.LoginParams;
import cn.uc.gamesdk.lib.net.ApiResult;

/**
 * 登录/注册/修改密码请求的结果回调
 */
public interface LoginResultListener {

    void onSuccess(ApiResult result, LoginParams params);

    /** result可能为null */
    void onFailure(ApiResult result, LoginParams params);

    /** 请求结束后调用 */
    void onResult(ApiResult result);
}
