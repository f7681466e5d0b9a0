/*
 * Fills in values for the parameters parsed from a URL and adds the ones the URL does not already
 * carry, as a post-body suffix or inside the URL itself. ParamsMapper.parseParams supplies the
 * keys. addAppendParamsValue keeps any non-empty value and fills empty ones from SDK globals
 * through getAppendParamValue, or from configClientInfo for client_info. The two public methods
 * then check each key against the URL and emit it only if it is absent. Most filled values are
 * URL-encoded on the way.
 */
package cn.uc.gamesdk.core.bridge.assist;

import android.os.Build;

import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.collection.ParamsMapper;
import cn.uc.gamesdk.lib.consts.CommonConst;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.config.LogConfig;
import cn.uc.gamesdk.lib.info.VersionUtils;
import cn.uc.gamesdk.lib.util.app.AppUtils;
import cn.uc.gamesdk.lib.util.text.StringUtils;
import cn.uc.gamesdk.lib.util.PermissionUtil;
import cn.uc.gamesdk.lib.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类，主要是给url拼接参数
 */
public class UrlWithParams {
	/**
	 * Lazily created by getInstance; the class has no instance fields, so every instance behaves
	 * the same.
	 */
	private static UrlWithParams instance;
	private static final String TAG = "UrlWithParams";

	private UrlWithParams() {

	}

	public static UrlWithParams getInstance() {
		if (null == instance) {
			instance = new UrlWithParams();
		}
		return instance;
	}

	/**
	 * 对字符串进行urlEncode，编码失败时返回原字符串
	 * @param str
	 * @return String
	 */
	private String urlEncode(String str) {
		if (null != str) {
			String encodeStr = null;
			try {
				encodeStr = URLEncoder.encode(str, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Logger.error(TAG, "urlEncode", "编码失败 str:" + str);
			}
			if (null != encodeStr) {
				return encodeStr;
			}
		}
		return str;
	}

	/**
	 * Maps a known key name to the matching SDK value, then encodes it; an empty key returns ""
	 * unencoded.
	 */
	private String getAppendParamValue(String key) {
		String value = "";
		if (!StringUtils.isEmpty(key)) {
			if ("channelid".equals(key)) {
				value = LogConfig.getChannelId();
			} else if ("cpid".equals(key)) {
				// Concatenating with "" turns numbers and booleans into text, and a null reference
				// into "null".
				value = "" + GameConfig.gameParams.getCpId();
			} else if ("gameid".equals(key)) {
				value = "" + GameConfig.gameParams.getGameId();
			} else if ("gid".equals(key)) {
				value = "" + GameConfig.gameParams.getGameId();
			} else if ("serverid".equals(key)) {
				value = "" + GameConfig.gameParams.getServerId();
			} else if ("sid".equals(key)) {
				value = GameConfig.sid;
			} else if ("uid".equals(key)) {
				value = "" + GameConfig.ucid;
			} else if ("st".equals(key)) {
				value = "" + GameConfig.serviceTicket;
			} else if ("si".equals(key)) {
				value = LogConfig.getSi();
			} else if ("pGameId".equals(key)) {
				value = "" + GameConfig.pGameId;
			} else if ("9gIns".equals(key)) {
				// Gives "true" or "false" depending on whether that package is installed.
				value = "" + AppUtils.isInstalled("cn.ninegame.gamemanager");
			} else if ("machine".equals(key)) {
				value = "" + Build.MODEL;
			} else if ("gameve".equals(key)) {
				value = "" + VersionUtils.getVersionName(GameConfig.context);
			} else if ("ve".equals(key)) {
				value = "" + CommonConst.CLIENT_PARAM_KEY_VE;
			} else if ("rolename".equals(key)) {
				value = "" + (null == GameConfig.roleInfo ? "" : GameConfig.roleInfo.getRoleName());
			} else if ("zonename".equals(key)) {
				value = "" + (null == GameConfig.roleInfo ? "" : GameConfig.roleInfo.getZoneName());
			} else if ("osve".equals(key)) {
				value = "" + CommonConst.CLIENT_PARAM_KEY_FR;
			} else if ("totalmem".equals(key)) {
				Map<String, String> map = PermissionUtil.getMemInfo(GameConfig.context);
				// Uses the MemTotal entry of the memory info, or "" when the map is null or lacks
				// that entry.
				value = "" + (null == map ? "" : map.containsKey("MemTotal") ? map.get("MemTotal") : "");
			} else if ("availmem".equals(key)) {
				value = "" + PermissionUtil.getAvailMemory(ToastUtil.getContext());
			} else {
				// An unrecognised key is reported and keeps the value "", which still goes through
				// urlEncode below.
				Logger.report(TAG, "getAppendParamValue", "json", "server sent error info append is "+key, null, 62, "core_4.3.4");
			}
			value = urlEncode(value);
		}
		return value;
	}

	/**
	 * Builds "name:value`" pairs for each of imei, imsi, machine, app_name, os and mac present in
	 * the JSON, in that fixed order; mac gets no trailing backtick.
	 */
	private String configClientInfo(String client_info_json) {
		StringBuilder sb = new StringBuilder();
		String client_info_params;
		try {
			JSONObject json = new JSONObject(client_info_json);
			if (json.has("imei")) {
				sb.append("imei:").append(urlEncode(PermissionUtil.getImei(ToastUtil.getContext()))).append("`");
			}
			if (json.has("imsi")) {
				String imsi = PermissionUtil.getImsi(ToastUtil.getContext());
				sb.append("imsi:")
						.append(urlEncode(StringUtils.isEmpty(imsi) ? "" : imsi))
						.append("`");
			}
			if (json.has("machine")) {
				sb.append("machine:").append(urlEncode(Build.MODEL)).append("`");
			}
			if (json.has("app_name")) {
				sb.append("app_name:").append(urlEncode(CommonConst.CLIENT_PARAM_KEY_VE)).append("`");
			}
			if (json.has("os")) {
				sb.append("os:").append(urlEncode("android")).append("`");
			}
			if (json.has("mac")) {
				sb.append("mac:").append(urlEncode(PermissionUtil.getMacAddress(ToastUtil.getContext())));
			}
			// The whole string is encoded again, so inner values end up double-encoded:
			// "os:android`" becomes "os%3Aandroid%60".
			client_info_params = urlEncode(sb.toString());
		} catch (JSONException jsonException) {
			Logger.error(TAG, "configClientInfo", jsonException.getMessage());
			// Malformed JSON, including an empty string, yields an empty client_info value.
			client_info_params = "";
		}
		return client_info_params;
	}

	/**
	 * Returns a new map of the same keys: non-empty values are kept as given (not re-encoded),
	 * empty ones are looked up; null or empty input gives null.
	 */
	private Map<String, String> addAppendParamsValue(Map<String, String> appendParams) {
		if (null != appendParams && appendParams.size() != 0) {
			Map<String, String> appendParamsValue = new HashMap<String, String>();
			for (String key : appendParams.keySet()) {
				String value = appendParams.get(key);
				if (StringUtils.isEmpty(value)) {
					value = getAppendParamValue(key);
				}
				// client_info is always rebuilt from its value, which must be JSON naming the
				// fields wanted.
				if (key.equals("client_info")) {
					value = configClientInfo(value);
				}
				appendParamsValue.put(key, value);
			}
			return appendParamsValue;
		} else {
			return null;
		}
	}

	/**
	 * 给post请求的url动态拼接额外的参数，如果url中已经存在该参数，则不进行拼接
	 * @param oldUrl
	 * @return String
	 */
	public String appendParamsForPostUrl(String oldUrl) {
		StringBuilder urlBuilder = new StringBuilder();
		Map<String, String> oldUrlParams = ParamsMapper.parseParams(oldUrl);
		if (null == oldUrlParams || oldUrlParams.isEmpty()) {
			return urlBuilder.toString();
		}
		Map<String, String> appendParamsValue = addAppendParamsValue(oldUrlParams);
		// The first added pair starts with "?" only when the URL has no "?" at all; every later
		// pair uses "&".
		String split = oldUrl.lastIndexOf("?") == -1 ? "?" : "&";

		for (String key : appendParamsValue.keySet()) {
			// Pattern.quote makes the key literal, so for "uid" only "?uid=" or "&uid=" count as
			// present, not "?xuid=".
			String reg = String.format("[&?]%s%s", Pattern.quote(key), "=");
			Matcher m = Pattern.compile(reg).matcher(oldUrl);
			boolean find = m.find();
			if (!find) {
				urlBuilder.append(split).append(key).append("=").append(appendParamsValue.get(key));
				split = "&";
			}
		}
		return urlBuilder.toString();
	}

	/**
	 * 给url动态拼接额外的参数
	 * @param oldUrl
	 * @return String
	 */
	public String appendParamsForUrl(String oldUrl) {
		StringBuilder urlBuilder = new StringBuilder(oldUrl);
		Map<String, String> oldUrlParams = ParamsMapper.parseParams(oldUrl);
		// 如果oldUrl解析不出参数,则直接返回原url
		if (null == oldUrlParams || oldUrlParams.isEmpty()) {
			return urlBuilder.toString();
		}
		Map<String, String> appendParamsValue = addAppendParamsValue(oldUrlParams);
		String split = oldUrl.lastIndexOf("?") == -1 ? "?" : "&";
		int indexOf = oldUrl.indexOf("#!");

		StringBuilder paramBuilder = new StringBuilder();
		for (String key : appendParamsValue.keySet()) {
			String reg = String.format("[&?]%s%s", Pattern.quote(key), "=");
			Matcher m = Pattern.compile(reg).matcher(oldUrl);
			boolean find = m.find();
			if (!find) {
				paramBuilder.append(split).append(key).append("=").append(appendParamsValue.get(key));
				split = "&";
			}
		}

		// Pairs go at the end, or just before the first "#!" so that fragment stays last.
		if (indexOf == -1) {
			urlBuilder.append(paramBuilder);
		} else {
			urlBuilder.insert(indexOf, paramBuilder);
		}

		return urlBuilder.toString();
	}

}
