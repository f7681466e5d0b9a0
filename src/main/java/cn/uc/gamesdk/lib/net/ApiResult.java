/*
 * Outcome of an SDK call: code, message, optional data object and the full response JSON, none of
 * which change after construction. Results come either from fromMessage, which parses server text,
 * or from create and failure, which build a local result with a matching {"code","msg"} object and
 * no data. Code 1 means success; the other named codes mark local failure, expired sid, network
 * error and cancellation, and a server may send any other int.
 */
package cn.uc.gamesdk.lib.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK服务器的响应: {"code": int, "msg": String, "data": {...}}，code为1表示成功
 */
public class ApiResult {

    public static final int SUCCESS = 1;
    /** 本地失败(未请求或请求前出错) */
    public static final int FAILURE = 0;
    /** sid失效 */
    public static final int SID_INVALID = 11;
    /** 网络错误 */
    public static final int NETWORK_ERROR = 99;
    /** 请求被取消 */
    public static final int CANCELLED = -11;

    private final int code;
    private final String message;
    private final JSONObject data;
    /**
     * For local results this is the small object built in create, never the server's reply.
     */
    private final JSONObject json;

    private ApiResult(int code, String message, JSONObject data, JSONObject json) {
        this.code = code;
        this.message = message;
        this.data = data;
        this.json = json;
    }

    public static ApiResult create(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
        } catch (JSONException e) {
            // 不会发生
        }
        return new ApiResult(code, msg, null, json);
    }

    public static ApiResult failure(String msg) {
        return create(FAILURE, msg);
    }

    /**
     * 解析服务器返回的文本；不是协议响应时，返回以该文本为消息的失败结果
     */
    public static ApiResult fromMessage(String text) {
        try {
            JSONObject json = new JSONObject(text);
            if (json.has("code")) {
                // getInt throws for a non-numeric code, which drops through to failure; data is
                // null when the reply has none.
                return new ApiResult(json.getInt("code"), json.optString("msg"), json.optJSONObject("data"), json);
            }
        } catch (JSONException e) {
            // 非协议响应
        }
        // Non-JSON text or JSON without a code gives code 0 with the raw text as the message, e.g.
        // "<html>" gives FAILURE "<html>".
        return failure(text);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }

    /** 完整的响应 */
    public JSONObject getJson() {
        return json;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public boolean isSidInvalid() {
        return code == SID_INVALID;
    }

    /** 游戏是否已开服 */
    public boolean isServerOpen() {
        // With no data, or no serverOpen key, the server counts as open.
        return data == null || data.optBoolean("serverOpen", true);
    }

    /** 游戏是否处于内测 */
    public boolean isAlphaTest() {
        // With no data, or no alphaTest key, this is false.
        return data != null && data.optBoolean("alphaTest", false);
    }

    public String toLogString() {
        return "code=" + code + ",msg=" + message + ",data=" + data;
    }
}
