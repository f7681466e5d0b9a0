/*
 * Builds the ServiceResult that bridge services return, always with Status.OK. Each result carries
 * either a JSON envelope with data, success and msg keys, or a caller's own object passed through
 * unchanged. Error results carry success false plus the message. A wrapped success with no data
 * and no message reuses one shared envelope that also carries code 1.
 */
package cn.uc.gamesdk.core.bridge.service;

import cn.uc.gamesdk.core.bridge.api.ServiceResult;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service返回值转换
 **/
public class ServiceResultConverter {
    
    public static final String CLASS_NAME = "ServiceResultConverter";
    private static final String KEY_DATA = "data";
    private static final String KEY_SUCCESS = "success";
    private static final String KEY_MSG = "msg";
    private static final String KEY_CODE = "code";

    /**
     * This single instance is returned for every empty success, so it must not be changed after
     * the static block.
     */
    private static final JSONObject SUCCESS_RESULT_JSON = new JSONObject();
    
    static{
        try {
            // In org.json, put with a null value removes the key, so this envelope actually holds
            // only success and code.
            SUCCESS_RESULT_JSON.put(KEY_DATA, null);
            SUCCESS_RESULT_JSON.put(KEY_SUCCESS, true);
            SUCCESS_RESULT_JSON.put(KEY_MSG, null);
            SUCCESS_RESULT_JSON.put(KEY_CODE, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static ServiceResult toActionNotFoundResult(String serviceName,
            String actionName) {
        return toErrorResult("Service=" + serviceName + ",Action="
                + actionName + " not found");
    }

    public static ServiceResult toErrorResult(String message) {
        return toServiceResult(false, null, message);
    }

    public static ServiceResult toErrorResult(String methodName,
            Exception e) {
        // A null exception message yields the text "Error=null".
        String message = "Method=" + methodName + ",Error=" + e.getMessage();
        return toErrorResult(message);
    }

    public static String toErrorResultStr(String methodName,
            Exception e){
        String message = "Method=" + methodName + ",Error=" + e.getMessage();
        return toErrorResult(message).toString();
    }

    private static ServiceResult toServiceResult(boolean success,
            Object data, String message) {
        JSONObject json;

        // Only a success with null data and an empty message reuses the shared envelope;
        // toWrapSuccessResult(null) is that case. Otherwise a new object gets data, success and
        // msg but no code, and a null value leaves its key out. Example: toErrorResult("x") gives
        // {"success":false,"msg":"x"}.
        if (success && data == null && StringUtils.isEmpty(message)) {
            // data为null且msg为空时，复用默认的SUCCESS_RESULT_JSON
            json = SUCCESS_RESULT_JSON;
        } else {
            json = new JSONObject();
            try {
                json.put(KEY_DATA, data);
                json.put(KEY_SUCCESS, success);
                json.put(KEY_MSG, message);
            } catch (JSONException e) {
                Logger.report(CLASS_NAME, "toServiceResult", "json", "",
                    e, 2, "core_4.3.4");
            }
        }
        
        return new ServiceResult(ServiceResult.Status.OK, json);
    }

    /**
     * Passes jsonObject through as the whole payload without the envelope, as callSdkServer does
     * with the server's reply.
     */
    public static ServiceResult toSuccessResult(JSONObject jsonObject) {
        return new ServiceResult(ServiceResult.Status.OK, jsonObject);
    }

    public static ServiceResult toWrapSuccessResult(Object obj) {
        return toServiceResult(true, obj, "");
    }
}
