/*
 * Shows a dialog where a user who logged in with a random password sets a new one. createWidget
 * builds the layout from a config and attaches the confirm and close listeners. The config comes
 * from a JSON file cached in a static field, or from built-in defaults when that yields nothing.
 * Confirm checks the password locally, then sends it through WidgetRequest.changePassword off the
 * UI thread. A successful change, or a permitted close, reports success to the static listener and
 * dismisses the dialog; the listener and the exhausted flag are static and shared by every
 * instance.
 */
package cn.uc.gamesdk.core.account.widget.controller;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import cn.uc.gamesdk.core.account.LimitConfig;
import cn.uc.gamesdk.core.account.widget.BaseWidgetCtrl;
import cn.uc.gamesdk.core.account.widget.config.UpdatePasswordLayoutConfig;
import cn.uc.gamesdk.core.account.widget.updatepassword.UpdatePasswordLayout;
import cn.uc.gamesdk.core.widget.view.BaseWidget;
import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.lib.login.LoginParams;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatReporter;
import cn.uc.gamesdk.lib.net.ApiResult;
import cn.uc.gamesdk.lib.config.LogConfig;
import cn.uc.gamesdk.lib.util.text.StringUtils;
import cn.uc.gamesdk.lib.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UpdatePasswordCtrl extends BaseLoginController {
	private static final String TAG = "UpdatePasswordLayoutCtrl";
	private static final String CONFIG_PATH = "conf/widgetconf/updatePassword.json";
	/**
	 * Static, so a value set through setRandomPasswordExhausted applies to every instance; while
	 * true, onCloseClicked refuses to close the dialog.
	 */
	private static boolean randomPasswordExhausted = false;
	/**
	 * Parsed JSON shared by all instances: it is loaded on the first buildConfig call and reused,
	 * and while loading returns null it stays null and is retried on the next call.
	 */
	private static JSONObject configJson = null;
	
	public UpdatePasswordCtrl(Activity activity,
			Callback<Activity> quitGameCallback) {
		super(activity, quitGameCallback);
	}

	/**
	 * Static listener shared by all instances; submitNewPassword and onCloseClicked call it
	 * without a null check, so it must be set before the dialog's buttons can be pressed.
	 */
	private static LoginResultListener callback;
	public static void setLoginResultListener(LoginResultListener listener){
		UpdatePasswordCtrl.callback = listener;
	}
	
	/**
	 * Runs on the UI thread. An invalid password only shows a toast and sends nothing; the user
	 * name is read from GameConfig at click time, not from the widget.
	 */
	private View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			StatReporter.reportAction("LW_CHANGERPASSWORD_B");
			if (currentWidget instanceof UpdatePasswordLayout) {
				UpdatePasswordLayout updatePasswordLayout = (UpdatePasswordLayout) currentWidget;
				final String newPassword = updatePasswordLayout.getPassword();
				final String userName = GameConfig.userName;
				if (!isValidPassword(newPassword)) {
					ToastUtil.show("密码要求6~20位字母和数字");
				} else {
					// Keeps the request off the UI thread; WidgetRequest.changePassword then
					// starts a second thread of its own for the network call.
					Thread thread = new Thread(
							new Runnable() {
								@Override
								public void run() {
									submitNewPassword(userName, newPassword);
								}
							});
					thread.start();
				}
			}
		}
	};
	
	/**
	 * Sends handler message 1 before the request and message 2 on both outcomes, so each start is
	 * paired with an end. The listener methods run on WidgetRequest's worker thread. On success
	 * the server message is shown, or a fixed text when the result is null, and the static
	 * listener gets onSuccess with nulls before the window closes.
	 */
	private void submitNewPassword(String userName, String newPassword) {
		handler.sendEmptyMessage(1);
		WidgetRequest.changePassword(userName, newPassword, new LoginResultListener(){
			@Override
			public void onSuccess(ApiResult result, LoginParams loginParams) {
				handler.sendEmptyMessage(2);
				ToastUtil.show(result != null ? result.getMessage() : "修改密码成功");
				callback.onSuccess(null, null);
				closeWindow();
				BaseWidgetCtrl.dismiss();
			}
			@Override
			public void onFailure(ApiResult result, LoginParams loginParams) {
				handler.sendEmptyMessage(2);
				ToastUtil.show("密码修改失败");
				// The dialog stays open so the user can retry or close it.
				callback.onFailure(result, null);
			}

			@Override
			public void onResult(ApiResult result) {
			}
		});
	}
	
	public static void setRandomPasswordExhausted(boolean randomPasswordExhausted) {
		UpdatePasswordCtrl.randomPasswordExhausted = randomPasswordExhausted;
	}
	
	/**
	 * An empty string fails first. The anchored pattern then needs the whole string to be 6 to 20
	 * letters, digits or underscores, so "abc12" (5 characters) fails and "abc_123" passes; with ^
	 * and $, find behaves as a full match.
	 */
	private boolean isValidPassword(String password) {
		if (StringUtils.isEmpty(password)){
			return false;
		}
		Pattern p = Pattern.compile("^[a-zA-Z0-9_]{6,20}$");
		Matcher m = p.matcher(password);
		return m.find();
	}
	
	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onCloseClicked();
		}
	};
	
	/**
	 * While the exhausted flag is set, only a toast appears and the dialog stays open. Otherwise
	 * closing counts as success for the static listener, the same as a completed password change.
	 */
	private void onCloseClicked() {
		if(randomPasswordExhausted){
			ToastUtil.show("随机密码登录次数已用完，为了您账号的安全，请设置密码。");
		}else{
			closeWindow();
			callback.onSuccess(null, null);
			BaseWidgetCtrl.dismiss();
		}
	}
	
	/**
	 * Each widget gets a freshly built config, so the tips count matches the login count at
	 * creation time. These two listeners are the widget's only route to submit or close.
	 */
	@Override
	protected BaseWidget createWidget(int type) {
		UpdatePasswordLayoutConfig config = buildConfig();
		UpdatePasswordLayout updatePasswordLayout = new UpdatePasswordLayout(
				activity, type, config);
		updatePasswordLayout.setConfirmClickListener(confirmClickListener);
		updatePasswordLayout.setCloseClickListener(closeClickListener);
		return updatePasswordLayout;
	}

	/**
	 * Called by both createWidget and getConfig, so the tips count is recomputed every time from the
	 * current usage.
	 */
	protected UpdatePasswordLayoutConfig buildConfig() {
		UpdatePasswordLayoutConfig config = null;
		UpdatePasswordLayoutConfig parsedConfig = null;
		if(configJson == null){
			configJson = this.loadConfigJson(CONFIG_PATH);
		}
		if (configJson != null) {
			config = new UpdatePasswordLayoutConfig();
			// parseJson fills the new config; a null return falls through to the built-in defaults
			// below.
			parsedConfig = (UpdatePasswordLayoutConfig) config.parseJson(configJson, config);
		}
		if (parsedConfig == null) {
			config = new UpdatePasswordLayoutConfig(-1, -1, 460, 365, "", "bg.9.png");
			
			config.logoImageViewConfig.bgNormalPath = "logo.png";
			config.logoImageViewConfig.height = 45;
			config.logoImageViewConfig.width = 80;
			config.logoImageViewConfig.leftMargin = 24;
			config.logoImageViewConfig.topMargin = 24;
			config.logoImageViewConfig.src = "logo.png";
			
			config.titleConfig.height = 45;
			config.titleConfig.width = 100;
			config.titleConfig.leftMargin = 115;
			config.titleConfig.topMargin = 33;
			config.titleConfig.textColor = "#ffffff";
			config.titleConfig.textSize = 24;
			config.titleConfig.text = "<font color='#a0a0a0'>|</font> 修改密码";
			
			config.editTextConfig.labelTextViewConfig.visibile=false;
			
			//输入框大小设置
			config.editTextConfig.height = 55;
			config.editTextConfig.width = 410;
			config.editTextConfig.topMargin = 15 + 24 + 55;
			
			config.editTextConfig.bgColor = "#ffffff";
			config.editTextConfig.bgNormalPath = "input_bg.9.png";
			config.editTextConfig.bgFocusPath = "input_bg.9.png";
			
			config.editTextConfig.inputEditTextConfig.height = 51;
			config.editTextConfig.inputEditTextConfig.width = 371;
			config.editTextConfig.inputEditTextConfig.textColor = "#000000";
			config.editTextConfig.inputEditTextConfig.textSize = 24;
			config.editTextConfig.inputEditTextConfig.leftMargin = 5;
			config.editTextConfig.inputEditTextConfig.bgColor = "#66ffffff";
			config.editTextConfig.inputEditTextConfig.inputType = 144L;
			config.editTextConfig.inputEditTextConfig.hint = "请输入 6~20 位新密码";
			
			config.editTextConfig.rightButtonConfig.textColor = "#000000";
			
			// Remaining random-password logins, clamped at 0 for display: with a large limit of 10
			// and a login count of 12, 10 - 12 = -2 shows as 0, and with a count of 7 it shows 3.
			int remainLoginTimes = LimitConfig.getLargeLimit() - LogConfig.getLoginCount();
			config.tipsConfig.text = String.format("您使用的是随机密码<font color='#FF0000'>（还可以使用 %s 次）</font>，为了您账号的安全，请及时修改。", remainLoginTimes <= 0 ? 0 : remainLoginTimes);
			config.tipsConfig.height = 60;
			config.tipsConfig.width = 386;
			config.tipsConfig.leftMargin = 24;
			config.tipsConfig.topMargin = 158;
			config.tipsConfig.textColor = "#a0a0a0";
			config.tipsConfig.textSize = 18;
			
			//确定按钮
			config.buttonConfig.width =  410;
			config.buttonConfig.height = 55;
			config.buttonConfig.bgNormalPath = "btn_orange.9.png";
			config.buttonConfig.bgFocusPath = "btn_orange_press.9.png";
			config.buttonConfig.topMargin = 200;
			config.buttonConfig.textColor = "#ffffffff";
			config.buttonConfig.textSize = 24;
			config.buttonConfig.text = "确定";
			config.buttonConfig.topMargin = 215;
			
			//关闭按钮设置			
			config.closedConfig.bottomMargin = 5;
			config.closedConfig.text = "关闭";
			config.closedConfig.height = 40;
			config.closedConfig.width = 100;
			config.closedConfig.rightMargin = 12;
			config.closedConfig.textColor = "#a0a0a0";
			config.closedConfig.textPressColor = "#ffffff";
			config.closedConfig.textSize = 18;
			config.closedConfig.bgNormalPath = "roundShape";
			config.closedConfig.bgFocusPath = "roundShape";
			config.closedConfig.icon = "loginup_icon_arrow.png";
			config.closedConfig.iconDirection = 4;
			
			Logger.debug(TAG, "initConfig", "使用默认配置");
		} else{
			int remainLoginTimes = LimitConfig.getLargeLimit() - LogConfig.getLoginCount();
			// The tips text from JSON is used as a format string with a single argument, the
			// clamped count. A literal percent sign in it must therefore be written as %%.
			config.tipsConfig.text = String.format(config.tipsConfig.text, remainLoginTimes <= 0 ? 0 : remainLoginTimes);
			Logger.debug(TAG, "initConfig", "使用配置文件数据:" + CONFIG_PATH);
		}

		// 分辨率适配
		config.resolutionAdapt();

		return config;
	}
	/**
	 * Builds a new config on each call rather than returning the one the current widget was made
	 * with.
	 */
	@Override
	protected BaseConfig getConfig() {
		return buildConfig();
	}
	
	/**
	 * Reports every key as not handled by this controller.
	 */
	@Override
	protected boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Clears the field only when the current widget is an UpdatePasswordLayout of widget type 7;
	 * in any other case it does nothing.
	 */
	public void refreshInput() {
		if (currentWidget instanceof UpdatePasswordLayout
				&& currentWidget.getWidgetType() == 7) {
			UpdatePasswordLayout updatePasswordLayout = (UpdatePasswordLayout) currentWidget;
			updatePasswordLayout.clearPassword();
		}
	}
}
