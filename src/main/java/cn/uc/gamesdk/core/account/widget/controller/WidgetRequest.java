/*
 * Runs login, registration and password-change requests, each on a newly started thread. Every
 * request checks the network first and reports statistics on each outcome. Results reach the given
 * LoginResultListener on that worker thread, not on the caller's. Without a network no request is
 * sent; a local ApiResult with code -3 goes to onFailure.
 */
package cn.uc.gamesdk.core.account.widget.controller;

import cn.uc.gamesdk.core.account.LoginController;
import cn.uc.gamesdk.core.account.RegisterCtrl;
import cn.uc.gamesdk.lib.login.LoginParams;
import cn.uc.gamesdk.lib.account.RegisterParams;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.StatReporter;
import cn.uc.gamesdk.lib.net.ApiResult;
import cn.uc.gamesdk.lib.util.net.NetworkUtils;

public class WidgetRequest {

	public static final String TAG = "WidgetRequestCtrl";

	/**
	 * isLogining is set on the calling thread before the worker starts. On success the server's
	 * flags are written to GameConfig before onSuccess, so the listener already sees them. A null
	 * result from LoginController goes to onFailure unchanged.
	 */
	public static void login(final LoginParams loginParams, final LoginResultListener listener) {
		GameConfig.isLogining = true;
		StatReporter.reportStep("st_login_click");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ApiResult result;

				if ( NetworkUtils.isNetworkAvailable( GameConfig.context )) {
						result = LoginController.login(loginParams);
						if (result != null && result.isSuccess()) {
							StatReporter.reportAction("LW_LOGIN_SUCC");
							StatReporter.reportStep("st_login_succ");
							GameConfig.hasServiceTicket = result.isAlphaTest();// 内测开关
							GameConfig.displayLogin = result.isServerOpen();// 网游开关
							listener.onSuccess(result, loginParams);
						} else {
							listener.onFailure(result, loginParams);
							StatReporter.reportAction("LW_LOGIN_FAIL");
							StatReporter.reportStep("st_login_fail");
						}
					
				} else {
					StatReporter.reportAction("LW_LOGIN_FAIL_NONETWORK");
					result = ApiResult.create(-3,
							"没有网络！");
					listener.onFailure(result, loginParams);
				}
				// onResult runs after onSuccess or onFailure on every path, including the
				// no-network path.
				listener.onResult(result);
			}
		});
		thread.start();
	}

	/**
	 * On success the registered account and password are stored as GameConfig.lastLoginParams,
	 * which changePassword later reads as the old password. On server failure the listener gets
	 * params holding only the email; with no network it gets null params.
	 */
	public static void register(final RegisterParams registerParams, final LoginResultListener listener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ApiResult result;
				if (NetworkUtils.isNetworkAvailable(GameConfig.context)) {
					result = RegisterCtrl.register(1, registerParams);
					LoginParams loginParams = new LoginParams();	
					if (result != null && result.isSuccess()) {
						loginParams.setAccount(registerParams.getAccount());
						loginParams.setPassword(registerParams.getPassword());	
						GameConfig.lastLoginParams = loginParams;
						GameConfig.lastAccount = loginParams.getAccount();
						StatReporter.reportAction("LW_REGISTER_SUCC");
						listener.onSuccess(result, loginParams);
					} else {
						StatReporter.reportAction("LW_REGISTER_FAIL");
						loginParams.setEmail(registerParams.getEmail());							
						listener.onFailure(result, loginParams);
					}
				} else {
					result = ApiResult.create(-3, "没有网络！");
					listener.onFailure(result, null);
					StatReporter.reportAction("LW_REGISTER_FAIL");
				}
				listener.onResult(result);
			}
		});
		thread.start();
	}

	/**
	 * The old password is taken from GameConfig.lastLoginParams at run time, for example as set by
	 * a successful register. If that is null, null is sent as the old password.
	 */
	public static void changePassword(final String userName,
			final String newPassword, final LoginResultListener listener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ApiResult result;
				if (NetworkUtils.isNetworkAvailable(GameConfig.context)) {
					// 旧密码为当前登录所用的密码
					String oldPassword = GameConfig.lastLoginParams != null ? GameConfig.lastLoginParams.getPassword() : null;
					result = LoginController.changePassword(1, oldPassword,
							newPassword);
					if (result != null && result.isSuccess()) {
						// Password change always passes null loginParams and, unlike login and
						// register, never calls onResult.
						listener.onSuccess(result, null);
						StatReporter.reportAction("LW_CHANGEPASSWORD_SUCC");
					} else {
						listener.onFailure(result, null);
						StatReporter.reportAction("LW_CHANGEPASSWORD_FAIL");
					}
				} else {
					result = ApiResult.create(-3, "没有网络！");
					listener.onFailure(result, null);
					StatReporter.reportAction("LW_CHANGEPASSWORD_FAIL");
				}
			}
		});
		thread.start();
	}
}
