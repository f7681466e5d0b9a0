/*
 * Sends a text message on the page's request. execute routes only smsSendMessage. That method
 * checks the two fields, SIM availability and the SEND_SMS permission in that order, returns an
 * error result at the first failed check, and otherwise hands the text to SmsManager.
 */
package cn.uc.gamesdk.core.bridge.service;

import android.telephony.SmsManager;

import cn.uc.gamesdk.core.bridge.api.Service;
import cn.uc.gamesdk.core.bridge.api.ServiceResult;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.PermissionChecker;
import cn.uc.gamesdk.lib.util.PhoneUtil;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import org.json.JSONObject;

/**
 * 短信相关的Service
 */
public class PhoneService extends Service {
    public static final String CLASS_NAME = "PhoneService";
    public static final String METHOD_SMS_SEND_MESSAGE = "smsSendMessage";

    @Override
    public ServiceResult execute(String funcName, JSONObject jsonObject, String callbackId) {
        // A null funcName throws here; any other unknown name returns null.
        if( funcName.equals(METHOD_SMS_SEND_MESSAGE) ) {
            return smsSendMessage( jsonObject );
        }
        return null;
    }

    @Override
    public boolean isSynch(String action) {
        // Every action is reported synchronous, since the result is returned directly from
        // execute.
        return true;
    }

    /**
     * 发送短信
     * @param paramObj {"dstAddr":"","text":""}
     */
    public ServiceResult smsSendMessage(JSONObject paramObj) {
        ServiceResult result = null;
        String dstAddr = paramObj.optString("dstAddr");
        String text = paramObj.optString("text");
        if (StringUtils.isEmpty(dstAddr) || StringUtils.isEmpty(text)) {
            return ServiceResultConverter.toErrorResult("短信号码或内容为空");
        }
        if (!PhoneUtil.isSimAvailable(GameConfig.context)) {
            Logger.debug(CLASS_NAME, "smsSendMessage", "SIM卡不可用");
            result = ServiceResultConverter.toErrorResult("SIM卡不可用");
            return result;
        }

        if (!PermissionChecker.hasPermission(ctx.getContext(), "android.permission.SEND_SMS")) {  //需要检查并通知页面
            Logger.debug(CLASS_NAME, "smsSendMessage", "应用程序没有发送短信的权限");
            result = ServiceResultConverter.toErrorResult("应用程序没有发送短信的权限");
            return result;
        }
        try {
            SmsManager sms = SmsManager.getDefault();
            // Sends a single message with no sent or delivery intents. Success therefore means
            // only that the call did not throw.
            sms.sendTextMessage(dstAddr, null, text, null, null);
        } catch (Exception e) {
            // Any exception from sending is reported and becomes a generic error result.
            Logger.report(CLASS_NAME, "smsSendMessage", "unknown", "",
                    e, 2, "core_4.3.4");
            result =  ServiceResultConverter.toErrorResult("发送短信失败");
            return result;
        }
        result = ServiceResultConverter.toWrapSuccessResult(null);
        return result;
    }

}
