/*
 * Forwards a generic JSON request to the SDK server. callSdkServer takes url, service and data
 * from the caller's object, forces the current sid into data, and returns the ApiResult from
 * ApiClient.request.
 */
package cn.uc.gamesdk.core.server;

import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonCtrl {
    private static final String TAG = "CommonCtrl";

    /**
     * 调用SDK服务器接口的统一入口，主要处理sid。
     *
     * @param paramObj 从接口传入的json解析
     * @return ApiResult 返回SDK服务器的处理结果
     */
    public static ApiResult callSdkServer(JSONObject paramObj) {
        ApiResult result;
        try {
            // A missing url yields null, leaving the choice to ApiClient.request.
            String url = paramObj.optString("url", null);
            // A missing service gives an empty string, not null; a data value that is absent or
            // not an object is replaced by an empty one.
            String service = paramObj.optString("service");
            JSONObject dataObj = paramObj.optJSONObject("data");
            if (dataObj == null) {
                dataObj = new JSONObject();
                Logger.warn(TAG, "callSdkServer", "paramObj 没有data传递");
            }
            //重要说明，限制赋值通用sid。
            dataObj.put("sid", GameConfig.sid);
            // Any sid the caller put in data is overwritten, so the request always carries
            // GameConfig.sid.
            result = ApiClient.request(url, service, dataObj.toString(), "core_4.3.4");
        } catch (JSONException e) {
            Logger.report(TAG, "callSdkServer", "json", e.getMessage(), e, 2, "core_4.3.4");
            // A JSON error yields a failure result with an empty message instead of an exception.
            result = ApiResult.failure("");
        }
        return result;
    }

}
