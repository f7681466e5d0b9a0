/*
 * Opens the user center or a business page, choosing the route by whether the business id is in a
 * login-required list parsed from a JSON settings file. When login is required and the activation
 * page is enabled, it builds a title and URL-encoded redirect address and opens the activation
 * page. Otherwise it opens the business directly, or shows a toast and starts login. initBusiness
 * registers an exit listener and reports whether the business id is known. The parsed list is
 * cached in a static field and shared by all callers.
 */
package cn.uc.gamesdk.core.platform;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.account.LoginFacade;
import cn.uc.gamesdk.core.business.BusinessMap;
import cn.uc.gamesdk.core.dispatch.ExitDispatcher;
import cn.uc.gamesdk.core.menu2.BaseParser;
import cn.uc.gamesdk.lib.business.BusinessRequest;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StreamUtils;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformCtrl {
	private static final String TAG = "PlatformCtrl";
	private static BusinessSettingsParser settingsParser = new BusinessSettingsParser();
	/**
	 * Set only by openBusinessPage on the activation-page path; nothing here reads or clears it.
	 */
	public static BusinessRequest loginRequest = null;

	public static void openUserCenter(String title) {
		if(isLoginRequired("user_center")){
			if(GameConfig.useActivationPage){
				String params = "";
				if(StringUtils.isNotEmpty(title)){
					params = "title=" + URLEncoder.encode(title);
				}
				
				// 业务页面地址
				String businessUrl = BusinessMap.getUrl("user_center");
				if (StringUtils.isNotEmpty(businessUrl)) {
					// With an empty title, params begins with the separator, e.g. "&redirectUrl="
					// followed by the encoded address.
					params = params + "&redirectUrl=" + URLEncoder.encode(businessUrl);
				}
				
				PageNavigator.openPage("user", "user/regActivatePlf", params, "userCenter");
			} else {
				
				PageNavigator.openPage("user_center", "", "", "userCenter");
			}
		} else {
			PageNavigator.openPage("user_center", "", "", "userCenter");
		}
	}
	
	public static void openBusinessPage(String businessId, String page, String param, String title){
		if(isLoginRequired(businessId)){
			if (GameConfig.useActivationPage) {
				String params = "";
				if (StringUtils.isNotEmpty(title)) {
					params = "title=" + URLEncoder.encode(title);
				}

				// 业务页面地址
				String businessUrl = BusinessMap.getUrl(businessId);
				if (StringUtils.isNotEmpty(businessUrl)) {
					if (StringUtils.isNotEmpty(param)) {
						// Query goes before the fragment, so url "u", param "a=1" and page "p"
						// become "u?a=1#!p", which is then encoded whole into redirectUrl.
						businessUrl += "?" + param;
					}
					if (StringUtils.isNotEmpty(page)) {
						businessUrl = businessUrl + "#!" + page;
					}
					params = params + "&redirectUrl=" + URLEncoder.encode(businessUrl);
				}
				// 记下请求，登录后再打开该业务页面
				loginRequest = new BusinessRequest(businessId, page, param);
				PageNavigator.openPage("user", "user/regActivatePlf", params, "");
				
			} else if(GameConfig.directBusinessAccess){
				PageNavigator.openBusiness(businessId, page, param);
			} else {
				// 提示重新登录
				ToastUtil.show("请重新登录");
				LoginFacade.login();
			}
		} else {
			PageNavigator.openBusiness(businessId, page, param);
		}
	}

	public static boolean initBusiness(String businessId, UCCallbackListener<String> listener) {
		boolean result = false;
		Logger.debug(businessId, "enter", "");
		String logTag = "业务(" + businessId + ")";
		if (listener == null) {
			Logger.error(TAG, "initPlatform", logTag + "回调侦听器（listener）为空！");
		} else {
			// Registered before the existence check so the failure notice below reaches this
			// listener.
			ExitDispatcher.register(businessId, listener);
			boolean businessExists = BusinessMap.exists(businessId);

			if (businessExists) {
				// 业务存在，返回true
				result = true;
			} else {
				// 业务不存在，直接返回错误
				Logger.error(TAG, "initPlatform", "业务功能不存在!" + logTag);
				// Reports code -2 through the just-registered listener, and the method still
				// returns false.
				ExitDispatcher.notifyResult(businessId, -2, "业务功能不存在!");
			}
		}
		return result;
	}
	
	private static boolean isLoginRequired(String businessId){
		// Exact string match; the first call triggers parsing of the settings file.
		return settingsParser.getLoginRequiredList().contains(businessId);
	}

	
	private static class BusinessSettingsParser extends BaseParser {
		private static final String TAG = "BusinessSettingsParser";
		private static final String LOCAL_PATH = "conf/business_setting.json";
		private static final String ASSET_PATH = "ucgamesdk/config/business_setting.json";
		/**
		 * Static, so one parsed list serves every parser instance and call.
		 */
		private static ArrayList<String> loginRequiredList = null;
		
		public synchronized ArrayList<String> getLoginRequiredList(){
			// Returned as-is after the first call, even when that parse failed and left the list
			// empty, so the file is read only once.
			if(loginRequiredList != null) return loginRequiredList;
			
			// Created before reading so any failure still yields a list, meaning no business
			// requires login.
			loginRequiredList = new ArrayList<String>();
			
			InputStream is = null;
			try {
				is = getInputStream(LOCAL_PATH, ASSET_PATH);
				String json = "";
				if (is != null) {
					json = StreamUtils.readToString(is);
				}
				
				// If no stream was found, json stays empty and this throws JSONException, leaving
				// the list empty.
				JSONObject jObj = new JSONObject(json);
				// A missing key throws JSONException; items added before a failure stay in the
				// list.
				JSONArray jArray = jObj.getJSONArray("login_requried");
				for(int i=0; i<jArray.length(); i++){
					String item = jArray.getString(i);
					loginRequiredList.add(item);
				}
				
			} catch (IOException e) {
				Logger.error(TAG, TAG, "business_settings.json文件IO异常");
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.error(TAG, TAG, "JSONException异常");
			} finally {
				try {
					is.close();
				} catch (Exception e) {
					Logger.error(TAG, TAG, "inputStream 无法关闭");
				}
			}
			
			return loginRequiredList;
		}
		
	}
}
