/*
 * Keeps display templates keyed by template name, built from the "templ_data" array of a locally
 * stored config and refreshed from the server. The singleton loads the stored file on first use.
 * getDisplayMode either looks up a template and, on a miss, updates synchronously and looks again,
 * or looks up, starts a background update on a miss and returns what it found. An update with
 * non-empty data rebuilds the map and writes the new config back to the file. An empty response
 * counts as already up to date.
 */
package cn.uc.gamesdk.core.q.display;

import cn.uc.gamesdk.core.server.ConfigStore;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResult;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示模板管理
 */
public class DisplayModeMgr {
	private static final String TAG = "DisplayModeMgr";
	private static volatile DisplayModeMgr instance;
	/**
	 * The map is replaced whole, never cleared. volatile lets other threads see the new map.
	 */
	private volatile ConcurrentHashMap<String, DisplayMode> displayModes = new ConcurrentHashMap<String, DisplayMode>();
	private static final String CONFIG_FILE = "display_mode.config";
	private JSONObject config = null;

	/**
	 * Double-checked locking on the volatile field creates a single instance.
	 */
	public static DisplayModeMgr getInstance() {
		if (instance == null) {
			synchronized (DisplayModeMgr.class) {
				if (instance == null) {
					instance = new DisplayModeMgr();
				}
			}
		}
		return instance;
	}
	private DisplayModeMgr() {
		loadConfig(null);
	}
	/**
	 * 加载配置
	 */
	private void loadConfig(JSONObject newConfig){
		// null means read the stored file. A missing file logs and leaves both config and map
		// unchanged. Unparsable text leaves the old config, which is then rebuilt.
		if (newConfig == null) {
			String configText = ConfigStore.getInstance().readConfig(CONFIG_FILE);
			if (configText == null) {
				Logger.error(TAG,"initDmMap", "找不到指定配置");
				return;
			}
			try {
				config = new JSONObject(configText);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			config = newConfig;
		}
		if(config != null){
			JSONArray arr = config.optJSONArray("templ_data");
			// Without a "templ_data" array the old map is kept. Entries without "templ_name" are
			// skipped, and for duplicate names the later entry wins.
			if(arr != null){
				// 新模板装入新表后再替换，查询不会看到清空一半的表
				ConcurrentHashMap<String, DisplayMode> modes = new ConcurrentHashMap<String, DisplayMode>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject item = arr.optJSONObject(i);
					if(item != null){						
						String templateName = item.optString("templ_name",null);
						if(templateName != null){
							modes.put(templateName, new DisplayMode(item));
						}
					}
				}
				displayModes = modes;
			}
		}
	}
	/**
	 * synchronized makes a second caller that misses wait for the first caller's update before its
	 * own lookup. The caller blocks on the network request and gets null if the name is still
	 * missing.
	 */
	private synchronized DisplayMode getImDisplayMode(String displayMode) {
		Logger.debug(TAG, "getIMMsgDisplayMode", "displayMode:" + displayMode);
		DisplayMode dm = displayModes.get(displayMode);
		if (dm == null) {
			Logger.debug(TAG, "getIMMsgDisplayMode", "未找到模板,发起同步更新" + displayMode);
			syncUpdate();
			dm = displayModes.get(displayMode);
		}
		if (dm == null) {
			Logger.error(TAG, "getIMMsgDisplayMode", "不存在此模板 displayMode:" + displayMode);
		}
		return dm;
	}

	/**
	 * Never waits. On a miss it returns null, and the template becomes available to later calls
	 * once the background update has loaded it.
	 */
	private DisplayMode getDelayDisplayMode(String displayMode) {
		Logger.debug(TAG, "getDelayMsgDisplayMode", "displayMode:" + displayMode);
		DisplayMode dm = displayModes.get(displayMode);
		if (dm == null) {
			Logger.debug(TAG, "getDelayMsgDisplayMode", "未找到模板,发起异步更新" + displayMode);
			asyncUpdate();
		}
		return dm;
	}

	/**
	 * Returns true when the request succeeds and the data is empty or the file write succeeds.
	 * Returns false when the request or the write fails. The etag is "" when no config is loaded.
	 */
	private boolean syncUpdate(){
		Logger.debug(TAG, "syncUpdate", "");
		boolean result = true;
		JSONObject data = new JSONObject();
		String etag = config == null ? "" : config.optString("etag");
		try {
			data.put("etag", "" + etag);
		} catch (JSONException e) {
			Logger.error(TAG, "syncUpdate", "请求参数组织失败");
		}
		// A blocking network call on the calling thread.
		ApiResult ar = ApiClient.request(null, "res.msgtempl.get", data.toString(),"core_4.3.4");
		if(ar != null && ar.isSuccess()){
			JSONObject templateData = ar.getData();
			if(templateData == null || templateData.length() == 0){
				Logger.debug(TAG, "syncUpdate", "模板数据已经是最新版本:"+(templateData == null ? "":templateData.toString()));
			}else{
				loadConfig(templateData);
				boolean suc = ConfigStore.getInstance().writeConfig(CONFIG_FILE, templateData.toString());
				Logger.debug(TAG, "syncUpdate", "模板数据写入文件"+(suc?"成功":"失败"));
				result = suc;
			}
		}else{
			result = false;
			Logger.error(TAG, "syncUpdate", "更新模板失败");
		}
		return result;
	}
	public DisplayMode getDisplayMode(boolean immediately,String dm){
		// Goes through the static instance, which is the same object that getInstance returned.
		return immediately ? instance.getImDisplayMode(dm):instance.getDelayDisplayMode(dm);
	}

	/**
	 * For example, "0" returns the names of every template whose type is "0", the case MessageCtrl
	 * uses. An empty type gives an immutable empty list. The order follows map iteration, not the
	 * config.
	 */
	public List<String> getTemplateNames(String type){
		List<String> result;
		if (StringUtils.isEmpty(type)) {
			result = Collections.emptyList();
		} else {
			result = new ArrayList<String>();
			for (Map.Entry<String, DisplayMode> entry : displayModes.entrySet()) {
				DisplayMode value  = entry.getValue();
				if(!StringUtils.isEmpty(value.type) && value.type.equals(type) && !StringUtils.isEmpty(value.templateName)){
					result.add(value.templateName);
				}
			}
		}
		return result;
	}
	/**
	 * 另起线程异步更新
	 */
	public void asyncUpdate(){
		Logger.debug(TAG, "asyncUpdate", "");
		// Each call starts its own thread.
		new Thread() {
			public void run() {
				syncUpdate();
			}
		}.start();
	}
}
