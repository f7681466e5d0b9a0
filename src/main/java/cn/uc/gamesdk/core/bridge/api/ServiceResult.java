/*
 * Result a bridge service hands back to the page: a status, an optional JSON message, and a
 * keep-callback flag that together form the script which calls the page's sdkBridge.onResult.
 */
package cn.uc.gamesdk.core.bridge.api;

import org.json.JSONObject;

/**
 * Service的执行结果，交给网页
 */
public class ServiceResult {

    public enum Status {
        OK,
        /** 结果稍后由Service自己回调给网页 */
        NO_RESULT
    }

    private final Status status;
    private final JSONObject message;
    private boolean keepCallback;

    public ServiceResult(Status s) {
        this(s, null);
    }

    public ServiceResult(Status s, JSONObject msg) {
        this.status = s;
        this.message = msg;
    }

    public Status getStatus() {
        return status;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    /**
     * 调用网页回调的脚本: sdkBridge.onResult(callbackId, 结果, 是否保留回调)
     */
    public String toSuccessCallbackString(String callbackId) {
        // Example: with callbackId cb1, message {"a":1} and keepCallback false, this gives
        // window.sdkBridge && sdkBridge.onResult("cb1",{"a":1},false); quote turns the id into a
        // JS string literal, and the leading check skips the call when the page has no sdkBridge.
        return "window.sdkBridge && sdkBridge.onResult(" + JSONObject.quote(callbackId) + ","
                + this + "," + keepCallback + ");";
    }

    @Override
    public String toString() {
        // Gives the bare word null when there is no message, so the callback script still passes a
        // valid JavaScript value.
        return message == null ? "null" : message.toString();
    }
}
