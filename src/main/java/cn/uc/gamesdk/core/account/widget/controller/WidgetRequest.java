package cn.uc.gamesdk.core.account.widget.controller;

import cn.uc.gamesdk.core.account.LoginController;
import cn.uc.gamesdk.core.account.RegisterCtrl;
import cn.uc.gamesdk.lib.account.LoginParams;
import cn.uc.gamesdk.lib.account.RegisterParams;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.StatReporter;
import cn.uc.gamesdk.lib.api.ApiResult;
import cn.uc.gamesdk.lib.util.net.NetworkUtils;

/**
 * Each request runs on its own new thread, and the listener is called on that thread, not on the
 * UI thread.
 */
public class WidgetRequest {

	public static final String TAG = "WidgetRequestCtrl";

	public static void login(final LoginParams loginParams, final LoginResultListener listener) {
		// This flag is set here and never cleared in this class.
		GameConfig.loginInProgress = true;
		StatReporter.recordStat("st_login_click");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ApiResult result;

				// If there is no network, the server is never called. A synthetic result with code
				// -3 is passed to onFailure.
				if ( NetworkUtils.isNetworkAvailable( GameConfig.context )) {
						result = LoginController.login(loginParams);
						if (result != null && result.isSuccess()) {
							StatReporter.recordEvent("LW_LOGIN_SUCC");
							StatReporter.recordStat("st_login_succ");
							listener.onSuccess(result, loginParams);
						} else {
							// result may be null here. Listeners must accept a null ApiResult in
							// onFailure.
							listener.onFailure(result, loginParams);
							StatReporter.recordEvent("LW_LOGIN_FAIL");
							StatReporter.recordStat("st_login_fail");
						}
					
				} else {
					StatReporter.recordEvent("LW_LOGIN_FAIL_NONETWORK");
					result = ApiResult.create(-3,
							"没有网络！");
					listener.onFailure(result, loginParams);
				}
				// onComplete runs after onSuccess or onFailure on every path, including the
				// no-network path.
				listener.onComplete(result);
			}
		});
		thread.start();
	}

	public static void register(final RegisterParams registerParams, final LoginResultListener listener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ApiResult result;
				if (NetworkUtils.isNetworkAvailable(GameConfig.context)) {
					result = RegisterCtrl.register(1, registerParams);
					// On failure, loginParams carries only the email. On success, it carries the
					// registered username and password.
					LoginParams loginParams = new LoginParams();	
					if (result != null && result.isSuccess()) {
						loginParams.setUserName(registerParams.getUserName());
						loginParams.setPassword(registerParams.getPassword());	
						StatReporter.recordEvent("LW_REGISTER_SUCC");
						listener.onSuccess(result, loginParams);
					} else {
						StatReporter.recordEvent("LW_REGISTER_FAIL");
						loginParams.setEmail(registerParams.getEmail());							
						listener.onFailure(result, loginParams);
					}
				} else {
					result = ApiResult.create(-3, "没有网络！");
					// With no network, loginParams is null rather than an empty object.
					listener.onFailure(result, null);
					StatReporter.recordEvent("LW_REGISTER_FAIL");
				}
				listener.onComplete(result);
			}
		});
		thread.start();
	}

	public static void changePassword(final String userName,
			final String newPassword, final LoginResultListener listener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ApiResult result;
				if (NetworkUtils.isNetworkAvailable(GameConfig.context)) {
					result = LoginController.changePassword(1, userName,
							newPassword);
					if (result != null && result.isSuccess()) {
						// Password change always passes null loginParams and, unlike login and
						// register, never calls onComplete.
						listener.onSuccess(result, null);
						StatReporter.recordEvent("LW_CHANGEPASSWORD_SUCC");
					} else {
						listener.onFailure(result, null);
						StatReporter.recordEvent("LW_CHANGEPASSWORD_FAIL");
					}
				} else {
					result = ApiResult.create(-3, "没有网络！");
					listener.onFailure(result, null);
					StatReporter.recordEvent("LW_CHANGEPASSWORD_FAIL");
				}
			}
		});
		thread.start();
	}
}
