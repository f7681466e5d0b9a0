/*
 * Sends game-defined data to the server. submitExternalData wraps a category and content into a
 * one-element JSON array through buildExternalData and hands it to postGameData, which posts it
 * with the current sid to the gather.game.gameData service. Nothing is returned to the caller, and
 * failures are only logged.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResult;
import cn.uc.gamesdk.lib.net.request.DataPayload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扩展数据处理
 */
public class ExternalDataCtrl {

    protected static final String TAG = "ExternalDataCtrl";

    public static void submitExternalData(String category, JSONObject content) {
        JSONArray dataJson = null;
        try {
            // If building fails, dataJson stays null and nothing is sent.
            dataJson = buildExternalData(category, content);
        } catch (JSONException e1) {
            Logger.error(TAG, "submitExternalData", "扩展数据转换JSON错误", e1);
        }

        if (dataJson != null && dataJson.length() > 0) {
            postGameData(dataJson);
        }
    }

    public static void postGameData(JSONArray jsonData) {
        DataPayload dataPayload = new DataPayload();
        // The sid is read from GameConfig when the data is posted.
        dataPayload.setSid(GameConfig.sid);
        dataPayload.setData(jsonData);
        ApiClient.postData("gather.game.gameData", dataPayload, new Callback<ApiResult>() {
            public void onResult(Integer statusCode, ApiResult result) {
                // instanceof is false for a null result, so a missing result is ignored instead of
                // logged.
                if (result instanceof ApiResult
                        && !result.isSuccess()) {
                    Logger.warn(TAG, "submitExternalData", "游戏数据收集接口出错,出错代码:"
                            + result.getCode() + ",出错信息:"+result.getMessage());
                }
            }

            @Override
            public void callback(Integer statusCode, ApiResult result) {
                // Forwards to onResult so that both entry points behave the same.
                onResult(statusCode, result);
            }
        }, "core_4.3.4");
    }

    /**
     * 游戏自定义数据入库
     *
     * @param category 自定义扩展数据类别标示，根据CP自己指定，发送给服务端入库使用，便于统计使用。
     * @param gameData 自定义的游戏数据
     * @return 返回游戏数据JSONarray
     * @throws JSONException
     */
    private static JSONArray buildExternalData(String category,
                                               JSONObject gameData) throws JSONException {
        // Produces, for example, [{"content":{...},"category":"level"}]; a null gameData leaves
        // the content key out, because org.json removes a key that is put with null.
        JSONArray jsonArray = new JSONArray();

        JSONObject gameDataJo = new JSONObject();
        gameDataJo.put("content", gameData);
        gameDataJo.put("category", category);
        jsonArray.put(gameDataJo);

        return jsonArray;
    }


}
