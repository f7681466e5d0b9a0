/*
 * Fetches and caches notice content per show time. loadNoticeConfig answers from configCache when
 * it can. Otherwise it shows NoticeStats on the main handler and asks ConfigFetcher for the whole
 * config. It then rebuilds both caches from the returned array and answers from the cache, passing
 * null when that time has no entry. NoticeStats is stopped on success and always dismissed once
 * the fetch reports back.
 */
package cn.uc.gamesdk.core.notice.login;

import cn.uc.gamesdk.core.config.ConfigFetcher;
import cn.uc.gamesdk.core.loading.NoticeStats;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告的辅助类，如获取公告配置等
 */
public class NoticeHelper {

	private static final String TAG = "NoticeHelper";

	/** 缓存公告内容的本地静态变量 */
	private static HashMap<String, JSONArray> configCache = new HashMap<String, JSONArray>();

	private static HashMap<String, String> titleCache = new HashMap<String, String>();

	private static HashMap<String, Boolean> flags=new HashMap<String, Boolean>();
	
	public static String getNoticeTitle(String showTime) {
		return titleCache.get(showTime);
	}

	/**
	 * 获取指定时机的公告内容
	 * 
	 * @param showTime 显示时机
	 * @param callback 结果回调 callback(-2,object) object是JSONArray
	 */
	public static void loadNoticeConfig(final String showTime, final Callback<JSONArray> callback) {
		// The callback always receives -2 as its first argument, whether the answer comes from the
		// cache or from a fetch.
		JSONArray jConfig = configCache.get(showTime);
		if (jConfig != null) {
			callback.callback(-2, jConfig);
		} else {
			final Callback<String> listener = new Callback<String>() {
				@Override
				public void callback(final Integer status, String noticeArray) {
					GameConfig.mainHandler.post(new Runnable() {
						public void run() {
							// 1: 配置获取成功
							if (status == 1) {
								NoticeStats.stop();
							} else {
								Logger.warn(TAG, "loadNoticeConfig", "获取公告配置失败");
							}
							NoticeStats.dismiss();
						}

					});
					// Runs on the fetch listener's own thread rather than in the posted block, so
					// the caches and the caller's callback are handled outside the main handler.
					cacheNoticeConfig(noticeArray);
					// A failed fetch, or a config without this show time, passes null, which
					// NoticeCtrl treats as no notice.
					callback.callback(-2, configCache.get(showTime));
				}
			};

			GameConfig.mainHandler.post(new Runnable() {
				public void run() {
					NoticeStats.show(GameConfig.context);
				}
			});
			ConfigFetcher.fetch(listener);
		}
	}

	/**
	 * 缓存下载的公告数据<br>
	 * 1.清除老的缓存 <br>
	 * 2.拆分array 到 map
	 * @param data 公告配置，json数组，如[{showTime:'',title:'',noticeContent:[]},{},{}]
	 */
	private static void cacheNoticeConfig(String data) {
		// Empty data leaves the old caches alone. Non-empty data replaces them entirely, so show
		// times missing from the new config disappear. A JSON error partway through keeps the
		// entries parsed so far.
		if (StringUtils.isNotEmpty(data)) {
			configCache.clear();
			titleCache.clear();
			try {
				JSONArray notices = new JSONArray(data);
				JSONObject item;
				for (int i = 0; i < notices.length(); i++) {
					item = notices.getJSONObject(i);
					// Only entries with both showTime and noticeContent are cached; the title
					// defaults to an empty string.
					if(item !=null && item.has("showTime") && item.has("noticeContent")){
						String showTime = item.getString("showTime");
						//showTime不为空时才去解析
						if(StringUtils.isNotEmpty(showTime)){
							configCache.put(showTime, item.getJSONArray("noticeContent"));
							String title = "";
							if (item.has("title")) {
								title = item.getString("title");
							}
							titleCache.put(showTime, title);
						}
					}
				}
			} catch (JSONException e) {
				Logger.error(TAG, "cacheNoticeConfig", "拆分notice array失败");
			}
		}
	}
 
}
