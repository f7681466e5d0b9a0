/*
 * Forwards page requests to the SDK server; execute calls callSdkServer with one retry allowed.
 * processPassword first finds the request's service in the config from
 * SdkServiceServiceConfigCtrl, RSA-encrypts each listed field in place, and records the plaintext
 * in a map. GameConfig.sid is then added and ApiClient.request sends the data. A success passes
 * the server JSON through and restarts session refresh when the reply has a sid. Code 133 restores
 * the plain fields and recurses with one fewer retry, while other failures become error results.
 */
package cn.uc.gamesdk.core.bridge.service;

import cn.uc.gamesdk.core.account.LoginController;
import cn.uc.gamesdk.core.bridge.api.Service;
import cn.uc.gamesdk.core.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.bridge.service.ctrl.SdkServiceServiceConfigCtrl;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResult;
import cn.uc.gamesdk.lib.util.text.StringUtils;
import cn.uc.gamesdk.lib.util.security.RsaEncryptor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用服务器请求相关Service
 */
public class SdkServerService extends Service {
    
    public static final String CLASS_NAME = "SdkServerService";
    public static final String METHOD_CALL_SDK_SERVER = "callSdkServer";

    @Override
    public ServiceResult execute(String funcName, JSONObject paramObj,
            String callbackId) {
        if( funcName.equals(METHOD_CALL_SDK_SERVER) ) {
            // retryCount 1 allows exactly one resend after a code 133 reply.
            return callSdkServer( 1, paramObj , callbackId);
        }
        return null;
    }

    @Override
    public boolean isSynch(String action) {
        // Every action is reported asynchronous, yet callSdkServer still returns its result
        // directly once ApiClient.request returns.
        return false;
    }

    /**
     * SdkServer 请求
     * {"service":"login","data":{"uid":"","sc":"","ph":""}}
     * 
     * @param retryCount
     *            重试次数 0为不重试
     */
    public ServiceResult callSdkServer(int retryCount,
            JSONObject paramObj, String callbackId) {
        ServiceResult result = null;

        try {
            // url defaults to null. service defaults to "", which fails processPassword's empty
            // check, so a request without a service never reaches the server.
            String url = paramObj.optString("url", null);
            String service = paramObj.optString("service");
            // data 自动附加 sid
            JSONObject dataJSON = paramObj.optJSONObject("data");
            // A missing data object is replaced by an empty one so sid can still be attached.
            if (dataJSON == null) {
                dataJSON = new JSONObject();
                Logger.warn(CLASS_NAME, "callSdkServer", "paramObj 没有data传递");
            }

            // 保存原密码
            Map<String, String> originalPassword = new HashMap<String, String>();

            // processPassword mutates dataJSON, replacing configured fields with ciphertext, and
            // fills originalPassword with the plaintext. On false, the page gets an error result
            // with an empty message.
            if (!processPassword(service, dataJSON, originalPassword)) {
                result = ServiceResultConverter.toErrorResult("");
                return result;
            }

            // sid is written after encryption and overwrites any sid the page sent.
            dataJSON.put("sid", GameConfig.sid);

            ApiResult apiResult = ApiClient.request(url, service,
                    dataJSON.toString(), "core_4.3.4");
            if (apiResult.isSuccess()) {
                // 如果方法执行成功，并且data对象中包含sid timeout 同步
                if (apiResult.getData() instanceof JSONObject) {
                    // A non-empty sid in the reply restarts session refresh; timeout is 0 when the
                    // reply has none. The page receives the server JSON unwrapped, via
                    // toSuccessResult.
                    JSONObject apiDataJson = apiResult.getData();
                    String sid = apiDataJson.optString("sid");
                    int timeout = apiDataJson.optInt("timeout");
                    // 同步sid
                    if(!StringUtils.isEmpty(sid)){
                        LoginController.startSessionRefresh(sid, timeout);
                    }
                }
                result = ServiceResultConverter.toSuccessResult(apiResult
                        .getJson());
            } else if (apiResult.getCode() == 133) { // 密码校验失败，进行重试

                // A retry happens only while RsaEncryptor is loaded; otherwise code 133 gives the
                // no-response error.
                if (RsaEncryptor.isLoaded()) {
                    // 是否需要重试
                    if (retryCount > 0) {
                        // 先将原文pwd给进去
                        for (String key : originalPassword.keySet()) {
                            if (originalPassword.containsKey(key)) {
                                // Restoring is needed because optJSONObject returns the data
                                // object stored in paramObj. Without it, the recursive call would
                                // encrypt the ciphertext a second time.
                                dataJSON.remove(key);
                                dataJSON.put(key, originalPassword.get(key));
                            } else {
                                Logger.report(CLASS_NAME, "callSdkServer",
                                        "INNER", "对" + service
                                                + "重新发送请求时出现异常，重新发送请求中，无"
                                                + key + "属性", null,
                                        2,
                                        "core_4.3.4");
                                result = ServiceResultConverter
                                        .toErrorResult("网络错误。");
                                return result;
                            }
                        }
                        // 重试
                        return callSdkServer(retryCount - 1, paramObj,
                                callbackId);
                    } else {
                        // Reached when retries are used up. Coming from execute, a first 133 reply
                        // recurses with 0, and a second 133 reply lands here.
                        result = ServiceResultConverter.toErrorResult("网络错误。");
                    }
                } else {
                    result = ServiceResultConverter.toErrorResult("网络没有响应，请稍后再试");
                }

            } else if (apiResult.getCode() == 134) {
                // 密码验证失败，通知页面

                result = ServiceResultConverter.toErrorResult("验证失败，请重新输入密码！");
            } else {

                // Other failure codes pass the server's own message to the page.
                result = ServiceResultConverter.toErrorResult(apiResult
                        .getMessage());
            }
        } catch (JSONException e) {
            // A JSONException here comes from putting sid or restoring fields. It is reported and
            // turned into an error result.
            Logger.report(CLASS_NAME, "callSdkServer", "json",
                    "为请求添加sid异常，将影响请求的进行。请求的service为"
                            + paramObj.optString("service"),
                    null, 2, "core_4.3.4");
            result = ServiceResultConverter.toErrorResult(
                    "callSdkServer", e);
        }
        return result;
    }

    /**
     * 根据sdkServer_service_config.json配置文件，获取指定密码(password)进行处理，处理结果再赋值给密码 <br>
     * [{service:”*”||service,fields:[{name:’password’, securityFmt:1}...]}, 。。。
     * ]
     */
    private boolean processPassword(String service, JSONObject paramDataObj,
            Map<String, String> originalPassword) {
        // Any false return stops callSdkServer before the request is sent. These three checks
        // reject an empty service, null data or a null map.
        if (StringUtils.isEmpty(service)) {
            // 非法输入
            Logger.report(CLASS_NAME, "processPassword", "INNER",
                    "传递过来的service为空！", null, 2,
                    "core_4.3.4");
            return false;
        }

        if (paramDataObj == null) {
            Logger.report(CLASS_NAME, "processPassword", "INNER",
                    "传递过来的paramDataObj为空!", null, 2,
                    "core_4.3.4");
            return false;
        }

        if (originalPassword == null) {
            Logger.report(CLASS_NAME, "processPassword", "INNER",
                    "传递过来的originalPassword为空!", null, 2,
                    "core_4.3.4");
            return false;
        }

        // 加密
        JSONArray configArr = SdkServiceServiceConfigCtrl.getSdkServiceConfig();

        try {

            // Only the first entry whose service exactly equals the request's service is applied,
            // and true is returned right after its fields. No match leaves data untouched and also
            // returns true. Example: entry {service:"login",fields:[{name:"pwd",securityFmt:1}]}
            // with service "login" replaces data.pwd with RsaEncryptor.encrypt(1, pwd) and records
            // the plain pwd.
            for (int i = 0; i < configArr.length(); i++) {
                JSONObject appServerConfigJson = configArr.getJSONObject(i);
                String appServerService = appServerConfigJson
                        .optString("service");
                // 必须配置同service
                if (StringUtils.isNotEmpty(appServerService)
                        && service.equals(appServerService)) {
                    // 对约定密码字段进行处理
                    JSONArray fieldsArr = appServerConfigJson
                            .getJSONArray("fields");
                    // 遍历约定密码
                    for (int j = 0; j < fieldsArr.length(); j++) {
                        JSONObject fieldsObject = fieldsArr.getJSONObject(j);
                        String name = fieldsObject.optString("name");
                        int securityFmt = fieldsObject.optInt("securityFmt");
                        if (StringUtils.isEmpty(name)) {
                            String cfgContent = configArr.toString();
                            Logger.report(CLASS_NAME, "processPassword",
                                    "resource",
                                    "本地保存的sdkServer_service_config.json"
                                            + "异常，本地存储的文件内容为" + cfgContent,
                                    null, 2,
                                    "core_4.3.4");
                            return false;
                        } else {
                            // 开始加密
                            String password = paramDataObj.getString(name);
                            // 将原密码保存
                            originalPassword.put(name, password);
                            // securityFmt selects the mode passed to RsaEncryptor.encrypt. Only 1
                            // and 2 are accepted; a missing securityFmt reads as 0, falls to
                            // default and fails.
                            switch (securityFmt) {
                            case 1:
                                paramDataObj.put(name,
                                        RsaEncryptor.encrypt(1, password));
                                break;
                            case 2:
                                paramDataObj.put(name,
                                        RsaEncryptor.encrypt(2, password));
                                break;
                            default:
                                String cfgContent = configArr.toString();
                                Logger.report(CLASS_NAME, "processPassword",
                                        "resource",
                                        "本地保存的sdkServer_service_config.json"
                                                + "配置信息异常，本地存储的文件内容为"
                                                + cfgContent, null,
                                        2, "core_4.3.4");
                                return false;
                            }
                        }
                    }
                    return true;
                }
            }
            return true;
        } catch (JSONException e) {
            String cfgContent = configArr.toString();
            Logger.report(CLASS_NAME, "processPassword", "resource",
                    "sdkServer_service_config.json"
                            + "解析异常，本地存储的文件内容为" + cfgContent, null,
                    2, "core_4.3.4");

            return false;
        } catch (Exception e) {
            Logger.report(CLASS_NAME, "processPassword", "resource", "对密码进行RSA加密异常", null,
                    2, "core_4.3.4");
            return false;
        }
    }

}
