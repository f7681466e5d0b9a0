/*
 * Reads the sdkServer_service_config entry from RemoteConfig and parses it into a JSONArray; the
 * text is read and parsed again on every call, since nothing is cached here.
 */
package cn.uc.gamesdk.core.bridge.service.ctrl;

import cn.uc.gamesdk.lib.config.RemoteConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 网页调用SDK服务器时需加密的字段，由服务器配置项sdkServer_service_config下发:
 * [{"service":"接口名","fields":[{"name":"password","securityFmt":1}]}]
 */
public class SdkServiceServiceConfigCtrl {

    public static final String CONFIG_KEY = "sdkServer_service_config";

    /**
     * 配置，没有或无法解析时为空数组
     */
    public static JSONArray getSdkServiceConfig() {
        String text = RemoteConfig.getInstance().getString(CONFIG_KEY);
        if (StringUtils.isNotEmpty(text)) {
            try {
                return new JSONArray(text);
            } catch (JSONException e) {
                Logger.warn("SdkServiceServiceConfigCtrl", "getSdkServiceConfig", "配置无法解析:" + text);
            }
        }
        // Missing, empty or unparsable config all end here with an empty array, so callers can
        // loop over the result without null checks.
        return new JSONArray();
    }
}
