/*
 * Maps a business id to a page URL using the business_map remote config; every lookup reads and
 * parses the config text again, so nothing is cached. exists is simply getUrl returning non-null.
 */
package cn.uc.gamesdk.core.business;

import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.lib.config.RemoteConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.text.StringUtils;

/**
 * 业务 -> 页面地址表, 来自服务器下发的配置"business_map"(JSON对象: {业务id: 地址})
 */
public class BusinessMap {

    public static final String CONFIG_KEY = "business_map";
    private static final String TAG = "BusinessMap";

    /**
     * An empty or invalid config gives an empty object, so lookups return null instead of
     * throwing.
     */
    private static JSONObject table() {
        String text = RemoteConfig.getInstance().getString(CONFIG_KEY);
        if (StringUtils.isEmpty(text)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            Logger.warn(TAG, "table", "业务地址配置无效: " + e.getMessage());
            return new JSONObject();
        }
    }

    /**
     * 业务的页面地址, 没有时返回null
     */
    public static String getUrl(String business) {
        if (business == null) {
            return null;
        }
        // optString falls back to null for a missing key, and the next line also turns an empty
        // string value into null.
        String url = table().optString(business, null);
        return StringUtils.isEmpty(url) ? null : url;
    }

    public static boolean exists(String business) {
        return getUrl(business) != null;
    }
}
