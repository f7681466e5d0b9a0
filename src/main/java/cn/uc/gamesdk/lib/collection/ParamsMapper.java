/*
 * Finds the parameter map for one URL by choosing the longest key in the server's url_params JSON
 * that the URL starts with, then copying that key's entries into a new map.
 */
package cn.uc.gamesdk.lib.collection;

import cn.uc.gamesdk.lib.config.RemoteConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页地址要附加的参数，由服务器配置项url_params下发:
 * {"地址前缀": {"参数名": "预设值，空串表示由SDK填写", ...}, ...}
 */
public class ParamsMapper {

    public static final String CONFIG_KEY = "url_params";

    /**
     * 地址要求的参数(取匹配的最长前缀)，没有时返回null
     */
    public static Map<String, String> parseParams(String url) {
        String text = RemoteConfig.getInstance().getString(CONFIG_KEY);
        // A null URL, or a config value that is missing or empty, returns null without any
        // parsing.
        if (url == null || StringUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject config = new JSONObject(text);
            String best = null;
            for (Iterator<String> it = config.keys(); it.hasNext(); ) {
                String prefix = it.next();
                // Only a strictly longer prefix replaces the current best, so for "/pay/order/1"
                // the key "/pay/order/" beats "/pay/". Of two equal-length matches, the one
                // iterated first is kept.
                if (url.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            if (best == null) {
                return null;
            }
            // Throws when the matched entry is not a JSON object; like malformed config text, that
            // is caught below and ends in null.
            JSONObject params = config.getJSONObject(best);
            Map<String, String> map = new HashMap<String, String>();
            for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, params.getString(key));
            }
            return map;
        } catch (JSONException e) {
            Logger.warn("ParamsMapper", "parseParams", "url_params配置无法解析:" + text);
            return null;
        }
    }
}
