/*
 * Registers a new account and, for ordinary accounts, completes the login from the server reply.
 * register checks the network and builds a request with an RSA-encrypted password. It then sends
 * the request to a platform-specific method for account types above 500, or to
 * "ngaccount.register" for the rest. A successful ordinary registration stores the session fields
 * statically and then runs saveLoginRecord and onLoginSuccess. The captcha flag parsed from each
 * reply stays set across calls for isCaptchaRequired.
 */
package cn.uc.gamesdk.core.account;

import android.os.Bundle;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyManager;
import cn.uc.gamesdk.core.dispatch.ExitDispatcher;
import cn.uc.gamesdk.core.config.ConfigFetcher;
import cn.uc.gamesdk.core.session.SessionManager;
import cn.uc.gamesdk.core.message.MsgCtrlBase;
import cn.uc.gamesdk.lib.account.RegisterParams;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.db.AccountFlowManager;
import cn.uc.gamesdk.lib.db.dao.RecordHistory;
import cn.uc.gamesdk.lib.data.model.AccountRecord;
import cn.uc.gamesdk.lib.data.model.UcidRecord;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResult;
import cn.uc.gamesdk.lib.api.request.RegisterRequest;
import cn.uc.gamesdk.lib.config.LogConfig;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.text.StringUtils;
import cn.uc.gamesdk.lib.util.security.RsaEncryptor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册控制类
 */
public class RegisterCtrl {

	public static final String TAG = "RegisteCtrl";
	/**
	 * Last captcha flag parsed from a server reply; only parseCaptchaFlag changes it.
	 */
	private static boolean captchaRequired = false;

	/**
	 * 构建请求
	 * 
	 * @param param
	 */
	private static RegisterRequest buildRequest(RegisterParams param) throws Exception {
		RegisterRequest request = new RegisterRequest();
		request.setAccount(param.getAccount());
		request.setExternalId(param.getExternalId());
		request.setCaptcha(param.getCaptcha());
		request.setCaptchaId(param.getCaptchaId());
		request.setGameInfo(param.getGameInfo());
		request.setDeviceInfo(param.getDeviceInfo());
		request.setRegisterType(1);
		// The save-password choice reaches GameConfig before the password is checked, so it is set
		// even when the build then fails.
		GameConfig.savePassword = param.isSavePassword();
		String pwd = param.getPassword();

		// RSA加密
		if (StringUtils.isEmpty(pwd)) {
			throw new Exception("密码为空，请重新输入");
		}
		try {
			request.setPassword(RsaEncryptor.encrypt(1, pwd));
		} catch (Exception e) {
			throw new Exception("密码进行RSA加密时失败");
		}

		return request;
	}

	/**
	 * Session data from the last successful ordinary registration, held here until onLoginSuccess
	 * copies it into GameConfig.
	 */
	private static String sessionId;
	private static int timeout;
	private static int ucid;
	private static String gameName;
	private static int isAlpha;
	private static String userName;

	/**
	 * retryCount bounds the recursion: each code-133 reply that gets a refreshed key calls
	 * register again with one less, so retryCount 2 allows three attempts. When the key update
	 * fails or no retries remain, 133 becomes -5 with a network message.
	 */
	public static ApiResult register(int retryCount, RegisterParams param) {
		Logger.debug(TAG, "registerInternal", "开始注册");
		ApiResult result;
		if (!ConfigFetcher.isNetworkAvailable()) {
			return ApiResult.failure("网络错误，请稍后再试");
		}
		RegisterRequest request = null;
		try {
			request = buildRequest(param);
		} catch (Exception e) {// 参数校验失败
			return ApiResult.failure(e.getMessage());
		}

		
		// For example, type 501 takes the third-party path, while 500 and below use the ordinary
		// register call.
		if (param.getAccountType() > 500) { //第三方平台账号注册
			result = registerThirdParty(param, request);
		}else{
			result = registerAccount(param, request);
		}
		
		if (result.getCode() == 133) //无响应可以重试
		{
			if (retryCount > 0) {
				if (RsaEncryptor.updateKey()) {
					//RSA秘钥更新成功，重新注册
					result = register(retryCount - 1, param);
				} else {
					//RSA秘钥更新失败，直接返回错误信息：网络无响应
					result = ApiResult.create(-5, "网络没有响应，请稍后再试");
				}
			} else {
				//无法再重试，直接返回错误信息：网络无响应
				result = ApiResult.create(-5, "网络没有响应，请稍后再试");
			}
		} else {
			// Code 134 only shows a toast and still returns the original result; code 99 returns
			// -5 at once and skips the end log.
			if (result.getCode() == 134) {
				// 安全登录验证失败
				ToastUtil.show("安全验证失败，请联系客服。");
			} else if (result.getCode() == 99) {
				return ApiResult.create(-5, "网络没有响应，请稍后再试");
			}
			Logger.debug(TAG, "registerInternal", "结束注册");
		}
		return result;
	}
	
	private static ApiResult registerThirdParty(RegisterParams param, RegisterRequest request) {
		// The method name comes from ThirdPartyManager for the current platform, and the captcha
		// flag is parsed from every reply, whether it succeeded or not.
		ApiResult result = ApiClient.call(ThirdPartyManager.getRegisterMethod(GameConfig.platform), request, "core_4.3.4");
		parseCaptchaFlag(result.getData());
		if(result.isSuccess()){ //注册成功，保存ucid记录
			UcidRecord record = new UcidRecord();
			record.setExternalId(request.getExternalId());
			record.setAccount(request.getAccount());
			record.setGameId(GameConfig.gameParams.getGameId());
			record.setGameName(GameConfig.gameName);
			record.setLoginTime(System.currentTimeMillis());
			record.setAppKey(GameConfig.platform);
			record.setLoginType(param.getAccountType());
			// This path only stores a history record; it sets no session fields and never calls
			// onLoginSuccess.
			saveUcidRecord(record);
		}
		return result;
	}

	private static void saveUcidRecord(UcidRecord record){
		// 保存第三方账号登录记录
		Logger.debug(TAG, "saveUcidRecord", "更新第三方账号登录历史");
		AccountFlowManager.getThirdPartyHistoryDao().saveRecord(record);
	}

	/**
	 * 解析后台返回的是否需要验证码的标示
	 */
	private static void parseCaptchaFlag(Object value) {
		// Starting from the current value means a null or non-JSON reply changes nothing. A JSON
		// reply without isCheckCaptcha reads as 0 and clears the flag, and any value other than 0
		// or 1 is reported and ignored.
		boolean flag = captchaRequired; // 避免在解析出错的情况下，改变原有的值
		if (value != null) {
			if (value instanceof JSONObject) {
				int isCheckCaptcha = ((JSONObject) value).optInt("isCheckCaptcha", 0);
				if (isCheckCaptcha == 0) {
					flag = false;
				} else if (isCheckCaptcha == 1) {
					flag = true;
				} else {
					Logger.report(TAG, "register", "json", "server return isCheckCaptcha error", null,
							63, "core_4.3.4");
				}
			}
		}
		captchaRequired = flag;
	}

	/**
	 * Copies the fields stored by registerAccount, so calling it before a successful registration
	 * copies their defaults, null and 0; always returns true.
	 */
	public static boolean onLoginSuccess() {
		GameConfig.ucid = ucid;
		GameConfig.gameName = gameName;

		LoginController.startSessionRefresh(sessionId, timeout);
		SessionManager.onLogin();
		MsgCtrlBase.start();
		GameConfig.loggedIn = true;
		GameConfig.isLogining = false;

		// 账号的登录记录和 ucid 通知(事件 4)已在注册时保存和发出
		ExitDispatcher.dispatchResult(0, "登录成功");
		return true;
	}

	/**
	 * Sets the last login type to 0, persists the remembered password and adds the record to the
	 * ucid history; always returns true.
	 */
	public static boolean saveLoginRecord(AccountRecord record){
		LogConfig.setLastLoginType(0);
		// 保存UCID登录记录
		Logger.debug(TAG, "saveUcidRecord", "更新ucid登录历史");
		RecordHistory accountCache = AccountFlowManager.getUcidHistoryDao();
		AccountFlowManager.getPreferences().setRememberedPassword(GameConfig.rememberedPassword);
		accountCache.addRecord(record);

		return true;
	}

	/**
	 * 注册请求
	 * 
	 * @param param
	 * @param request
	 */
	private static ApiResult registerAccount(RegisterParams param, RegisterRequest request) {
		ApiResult result = ApiClient.call("ngaccount.register", request,
				"core_4.3.4");
		parseCaptchaFlag(result.getData());

		if (result.isSuccess()) {
			if (StringUtils.isNotEmpty(request.getCaptcha())) {
				// 输入验证码注册成功时记录log
				Logger.stat("captcha_reg_success", "", "");
			}
			
			// All five fields are read into locals first, so a missing one throws before any
			// static field changes. The error is then only reported, and the success result is
			// still returned.
			JSONObject json = result.getData();
			try {
				String tempSid = json.getString("sid");
				int tempTimeOut = json.getInt("timeout");
				int tempUcid = json.getInt("ucid");
				String tempName = json.getString("gameName");
				int tempIsAlpha = json.getInt("isAlpha");
				sessionId = tempSid;
				timeout = tempTimeOut;
				ucid = tempUcid;
				gameName = tempName;
				isAlpha = tempIsAlpha;

				userName = request.getAccount();
				AccountRecord record = new AccountRecord();
				// When no account name was given, the uid falls back to the ucid as text, e.g.
				// ucid 123 becomes "123".
				record.setUid(StringUtils.isNotEmpty(param.getAccount())?param.getAccount():String.valueOf(ucid));
				if (param.isSavePassword()) {
					record.setPassword(request.getPassword());
				}
				record.setRemember(GameConfig.savePassword);
				record.setLoginTime(System.currentTimeMillis());
				
				GameConfig.sid = tempSid;
				GameConfig.ucid = tempUcid;
				GameConfig.serviceTicket =  json.optString("serviceTicket");
				
				Bundle b = new Bundle();
				b.putInt("ucid", GameConfig.ucid);
				CoreDispatcher.getInstance().getSdkCallbackListener().callback(4, b);
				GameConfig.rememberedPassword = "";
				saveLoginRecord(record);
				onLoginSuccess();
			} catch (JSONException e) {
				Logger.report(TAG, "register", "json", json.toString(), null,
						62, "core_4.3.4");
			}
		}

		return result;
	}

	public static boolean isCaptchaRequired() {
		return captchaRequired;
	}
	
	/**
	 * Sends the call with no request object and returns the reply as is.
	 */
	public static ApiResult suggestRegister() {
		return ApiClient.call("ngaccount.sogouRegisterSuggest", null, "core_4.3.4");
	}
}
