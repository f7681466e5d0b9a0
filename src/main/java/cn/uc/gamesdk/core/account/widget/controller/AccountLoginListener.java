/*
 * Callback that receives the ApiResult of an account login request.
 */
package cn.uc.gamesdk.core.account.widget.controller;

import cn.uc.gamesdk.lib.net.ApiResult;

public interface AccountLoginListener {
    void onLoginResult(ApiResult result);
}
