/*
 * Lazily created singleton that holds the last fetched server config and the service URL it was
 * fetched from. getString compares the current URL with loadedFrom and fetches again when they
 * differ, when nothing is loaded yet, or when no URL can be built. Both methods are synchronized,
 * so a network fetch blocks every other reader until it finishes.
 */
package cn.uc.gamesdk.lib.config;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResult;
import cn.uc.gamesdk.lib.net.UrlBuilder;

import org.json.JSONObject;

/**
 * 服务器下发的配置(sys.config.get)，按服务器地址缓存，换了服务器或reload()时重新获取
 */
public class RemoteConfig {

    private static final String TAG = "RemoteConfig";
    public static final String SERVICE = "sys.config.get";

    private static RemoteConfig instance;

    private JSONObject config;
    private String loadedFrom;

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    /**
     * 配置项的值，没有时返回null
     */
    public synchronized String getString(String key) {
        String url = UrlBuilder.build(SERVICE, "core_4.3.4");
        if (config == null || url == null || !url.equals(loadedFrom)) {
            // A failed reload leaves both config and loadedFrom unchanged, so while they stay out
            // of step each call tries the fetch again.
            reload();
        }
        // isNull is true both for a missing key and for a JSON null; optString returns numbers and
        // booleans as their text.
        if (config == null || config.isNull(key)) {
            return null;
        }
        return config.optString(key, null);
    }

    /**
     * 从服务器重新获取配置；失败时保留已有的配置
     */
    public synchronized boolean reload() {
        ApiResult result = ApiClient.call(SERVICE, null, "core_4.3.4");
        if (result.isSuccess() && result.getData() != null) {
            JSONObject c = result.getData().optJSONObject("config");
            // A reply without a config object still counts as success and stores an empty object,
            // so later lookups return null without fetching again.
            config = c == null ? new JSONObject() : c;
            loadedFrom = UrlBuilder.build(SERVICE, "core_4.3.4");
            return true;
        }
        Logger.warn(TAG, "reload", "获取服务器配置失败:" + result.getMessage());
        return false;
    }
}
