/*
 * Handles payment-related requests from the page. execute matches the action string against the
 * METHOD_ constants and calls one handler. getPaymentInfo, payNotifyCp, exitSdk, aesEncrypt and
 * getSupports build their ServiceResult at once through ServiceResultConverter. alixPay and
 * simpleAlipay instead start PayController.startPay on the UI thread and return NO_RESULT with
 * keepCallback set; the payment outcome later reaches the page through ctx.sendJavascript with the
 * saved callback id. getSupports reports which payment flows and apps are usable, so the page can
 * choose one before calling it.
 */
package cn.uc.gamesdk.core.bridge.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.uc.gamesdk.core.bridge.api.Service;
import cn.uc.gamesdk.core.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.control.RoleInfoCtrl;
import cn.uc.gamesdk.core.pay.PayController;
import cn.uc.gamesdk.core.pay.alipay.BaseHelper;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiResult;
import cn.uc.gamesdk.lib.info.OrderInfo;
import cn.uc.gamesdk.lib.info.PaymentInfo;
import cn.uc.gamesdk.lib.util.app.AppUtils;
import cn.uc.gamesdk.lib.util.app.IntentUtils;
import cn.uc.gamesdk.lib.util.security.Base64Encoder;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 处理支付相关的Service
 * 
 */
public class PayService extends Service {

    private static final String LOG_TAG = "PayService";
    private static final String METHOD_GET_PAYMENT_INFO = "getPaymentInfo";
    private static final String METHOD_PAY_NOTIFY_CP = "payNotifyCp";
    private static final String METHOD_CMCC_PAY = "cmccPay";
    private static final String METHOD_EXIT_SDK = "exitSdk";
    private static final String METHOD_ALIX_PAY = "alixPay";
    private static final String METHOD_CMCC_GAME_PAY = "cmccGamePay";
    private static final String METHOD_AES_ENCRYPT = "aesEncrypt";
    private static final String METHOD_SIMPLE_ALIPAY = "simpleAlipay";
    private static final String METHOD_GET_SUPPORTS = "getSupports";

    /**
     * Package names and view schemes of the two apps probed by getSupports. Only the wechat scheme
     * is used here, as an ACTION_VIEW target restricted to its package.
     */
    public static final String QQ_ACTION_VIEW_SCHEME = "mqqapi://";
    public static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    public static final String WECHAT_ACTION_VIEW_SCHEME = "weixin://";
    public static final String WECHAT_PACKAGE_NAME = "com.tencent.mm";

    /**
     * Encrypts plaintext with AES/CBC/PKCS5Padding and returns it Base64 encoded under the key
     * "ciphertext". The key bytes serve as both the AES key and the IV. A missing key defaults to
     * "" and fails the length check. A missing plaintext defaults to "" and still encrypts, to one
     * padding block.
     */
    private ServiceResult aesEncrypt(JSONObject obj) {
        ServiceResult result;
        String key = obj.optString("key", "");
        String plaintext = obj.optString("plaintext", "");

        // The check counts chars, but the cipher sees key.getBytes() in the default charset. A
        // 16-char key with non-ASCII chars yields more than 16 bytes, the IV then differs from the
        // 16-byte block size, and init throws into the catch below.
        if (key == null || key.length() != 16) {
            result = ServiceResultConverter.toErrorResult("key格式不对");
        } else {
            try {
                byte[] keyData = key.getBytes();
                SecretKey secretKey = new SecretKeySpec(keyData, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                IvParameterSpec ivSpec = new IvParameterSpec(keyData);
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
                // PKCS5 padding always adds at least one byte. Example: 5 UTF-8 bytes become one
                // 16-byte block (24 Base64 chars), while exactly 16 bytes become 32.
                byte[] encrypted = cipher.doFinal(plaintext.getBytes("UTF-8"));
                String ciphertext = new String(Base64Encoder.encode(encrypted));

                JSONObject ret = new JSONObject();
                ret.put("ciphertext", ciphertext);
                result = ServiceResultConverter.toWrapSuccessResult(ret);
            } catch (Exception ex) {
                // Failures in cipher setup, encryption or the JSON put all become an error result
                // whose msg includes the exception message.
                result = ServiceResultConverter.toErrorResult("AES加密失败", ex);
            }
        }
        return result;
    }

    /**
     * 支付宝安全支付服务(插件)
     */
    private ServiceResult alixPay(JSONObject paramObj, final String callbackStr) {

        // A missing payInfo field yields null, which is handed to PayController.startPay as is.
        final String payInfo = paramObj.optString("payInfo", null);

        // The Handler is created inside runOnUiThread, so it binds to the UI thread's Looper and
        // handleMessage runs there.
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                Handler handler = new Handler() {
                    public void handleMessage(Message msg) {
                        try {
                            String strRet = (String) msg.obj;
                            Logger.debug(LOG_TAG, "alixPay",
                                    "in callbackHandler 支付宝插件回调结果=" + strRet);

                            // what -1 still produces a success callback; its data is an ApiResult
                            // with code -9, which is how the page tells the missing-plugin case
                            // apart. what 1 carries the result string. Any other value sends
                            // nothing to the page.
                            switch (msg.what) {
                            case -1:
                                ApiResult apiResult = ApiResult.create(
                                        -9, "支付宝插件需要安装");
                                ctx.sendJavascript(ServiceResultConverter
                                        .toSuccessResult(apiResult.getJson())
                                        .toSuccessCallbackString(callbackStr));
                                break;
                            case 1:
                                if (strRet != null) {
                                    // 处理返回的字符串
                                    try {
                                        JSONObject retObj = null;
                                        // string2JSON splits the result on ';'. The unparsed text
                                        // is added as rawResult unless parsing already produced
                                        // that key. If parsing returns null, the page gets a
                                        // success with no data.
                                        retObj = BaseHelper.string2JSON(
                                                strRet, ";");

                                        if (retObj != null
                                                && !retObj.has("rawResult")) {
                                            retObj.put("rawResult", strRet);
                                        }
                                        ctx.sendJavascript(ServiceResultConverter
                                                .toWrapSuccessResult(retObj)
                                                .toSuccessCallbackString(
                                                        callbackStr));

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                break;
                            }

                            super.handleMessage(msg);
                        } catch (Exception ex) {
                            // Any exception, including a ClassCastException when msg.obj is not a
                            // String, is reported here instead of propagating on the UI thread.
                            Logger.report(LOG_TAG, "alixPay", "INNER",
                                    "", ex, 2,
                                    "core_4.3.4");
                        }
                    }
                };

                // 调用支付宝SDK 支付产品相关信息
                PayController.startPay(ctx.getContext(), payInfo, handler);
            }
        });

        // The immediate answer is NO_RESULT with keepCallback set. The real outcome arrives later
        // through the Handler's sendJavascript calls with callbackStr.
        ServiceResult result = new ServiceResult(ServiceResult.Status.NO_RESULT);
        result.setKeepCallback(true);
        return result;
    }

    /**
     * Closes the SDK activity through SdkViewCtrl and answers with the shared empty success
     * result.
     */
    private ServiceResult exitSdk() {
        // 退出SDK
        SdkViewCtrl.getInstance().finishActivity();
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    /**
     * Returns a JSON array of feature names. alixPay, cmccPay and aesEncrypt are always included;
     * the rest depend on the checks below. Example: payment app 9.6.9 or newer adds uriScheme and
     * quickPay, an older installed version adds only uriScheme, and no install adds neither.
     */
    private ServiceResult getSupports() {
        JSONArray arr = new JSONArray();
        if (hasSimpleAlipay()) {
            arr.put("simpleAlipay");
        }
        arr.put("alixPay");
        arr.put("cmccPay");
        arr.put("aesEncrypt");

        if (hasWechatPay()) {
            arr.put("wechat");
        }
        
        // 支付宝版本9.6.9以上支持原生快捷支付和URI SCHEME
        if (AppUtils.isInstalledAtLeast(
                "com.eg.android.AlipayGphone", "9.6.9")) {
            arr.put("uriScheme");
            arr.put("quickPay");
        } else if (AppUtils.isInstalled("com.eg.android.AlipayGphone")) {
            // URI SCHEME可不用考虑版本
            arr.put("uriScheme");
        }

        if (hasQQPay()) {
            arr.put("qq");
        }

        return ServiceResultConverter.toWrapSuccessResult(arr);
    }

    /**
     * Only package presence is checked here; unlike hasWechatPay, no scheme is resolved.
     */
    private boolean hasQQPay() {
        return AppUtils.isInstalled(QQ_PACKAGE_NAME);
    }

    /**
     * Detects the smart SDK by loading its PayTask class by name. When the class is absent,
     * forName throws and false is returned. Both getSupports and simpleAlipay call this.
     */
    private boolean hasSimpleAlipay() {
        boolean simpleAlipay = false;

        try {
            // 检查是否存在智能SDK
            Class.forName("com.alipay.sdk.app.PayTask");
            simpleAlipay = true;
        } catch (ClassNotFoundException e) {
            Logger.debug(LOG_TAG, "getSupports", "不存在智能SDK");
        }
        return simpleAlipay;
    }

    /**
     * True only when the package is installed and IntentUtils.canResolve accepts an ACTION_VIEW
     * intent for its scheme, restricted to that package.
     */
    private boolean hasWechatPay() {
        boolean hasWechat = false;
        if (AppUtils.isInstalled(WECHAT_PACKAGE_NAME)) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(WECHAT_ACTION_VIEW_SCHEME));
            intent.setPackage(WECHAT_PACKAGE_NAME);
            hasWechat = IntentUtils.canResolve(intent);
        }
        return hasWechat;
    }

    /**
     * 支付宝安全支付服务(智能SDK)
     */
    private ServiceResult simpleAlipay(JSONObject paramObj,
            final String callbackStr) {
        ServiceResult result;

        // Without the smart SDK class, the call fails at once with an error result and no payment
        // is scheduled.
        if (hasSimpleAlipay()) {
            final String payInfo = paramObj.optString("payInfo", null);

            ctx.runOnUiThread(new Runnable() {
                public void run() {
                    Handler handler = new Handler() {
                        public void handleMessage(Message msg) {
                            try {
                                String strRet = (String) msg.obj;
                                Logger.debug(LOG_TAG, "simpleAlipay",
                                        "in callbackHandler 支付宝智能SDK回调结果="
                                                + strRet);
                                // Unlike alixPay, only what 1 is handled and super.handleMessage
                                // is not called. No missing-plugin reply is produced.
                                switch (msg.what) {
                                case 1: {
                                    // 处理返回的字符串
                                    if (strRet != null) {
                                        try {
                                            JSONObject retObj = null;
                                            retObj = BaseHelper.string2JSON(
                                                    strRet, ";");

                                            if (retObj != null
                                                    && !retObj
                                                            .has("rawResult")) {
                                                retObj.put("rawResult", strRet);
                                            }
                                            ctx.sendJavascript(ServiceResultConverter
                                                    .toWrapSuccessResult(retObj)
                                                    .toSuccessCallbackString(
                                                            callbackStr));

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                                }
                                }
                            } catch (Exception ex) {
                                Logger.report(LOG_TAG, "simpleAlipay",
                                        "INNER", "", ex,
                                        2,
                                        "core_4.3.4");
                            }

                        }
                    };

                    // startPay receives the Activity passed to the runWithActivity callback as its
                    // context, whereas alixPay passes ctx.getContext().
                    SdkViewCtrl.getInstance().runWithActivity(
                            new Callback<Activity>() {
                                @Override
                                public void callback(Integer requestCode,
                                        Activity instance) {
                                    // 调用支付宝SDK 支付产品相关信息
                                    PayController.startPay(instance, payInfo,
                                            handler);
                                }
                            });

                }
            });

            // As in alixPay, the page's callback stays open for the Handler's later reply.
            result = new ServiceResult(ServiceResult.Status.NO_RESULT);
            result.setKeepCallback(true);
        } else {
            result = ServiceResultConverter.toErrorResult("不存在支付宝智能SDK");
        }
        return result;
    }

    /**
     * Dispatch uses exact, case-sensitive matches on distinct names, so the order of checks does
     * not matter. Unmatched actions return null; this includes cmccPay and cmccGamePay, which
     * appear only in isSynch.
     */
    @Override
    public ServiceResult execute(String action, JSONObject paramObj,
            String callbackId) {
        // 获取支付信息
        if (METHOD_GET_PAYMENT_INFO.equals(action)) {
            return getPaymentInfo();
        }
        // 应用服务器通知支付服务器
        if (METHOD_PAY_NOTIFY_CP.equals(action)) {
            return payNotifyCp(paramObj);
        }

        // 退出SDK
        if (METHOD_EXIT_SDK.equals(action)) {
            return exitSdk();
        }

        // 支付宝安全支付（插件）
        if (METHOD_ALIX_PAY.equals(action)) {
            return alixPay(paramObj, callbackId);
        }

        // AES加密，参数为key, plaintext    明文-->Base64密文
        if (METHOD_AES_ENCRYPT.equals(action)) {
            return aesEncrypt(paramObj);
        }

        if (METHOD_GET_SUPPORTS.equals(action)) {
            return getSupports();
        }

        // 支付宝智能SDK
        if (METHOD_SIMPLE_ALIPAY.equals(action)) {
            return simpleAlipay(paramObj, callbackId);
        }

        return null;
    }

    /**
     * 获取支付信息
     */
    public ServiceResult getPaymentInfo() {
        // Reads the shared GameConfig.paymentInfo. When it is null, a fresh PaymentInfo is used,
        // so the response still carries every key with that object's defaults.
        PaymentInfo paymentInfo = GameConfig.paymentInfo;
        if (paymentInfo == null) {
            // 容错处理
            paymentInfo = new PaymentInfo();
        }
        // 游戏没有传入的角色信息使用已提交的角色
        RoleInfoCtrl.fillDefaultRole(paymentInfo);

        JSONObject resultObj = new JSONObject();
        try {
            resultObj.put("roleId", paymentInfo.getRoleId());
            resultObj.put("roleName", paymentInfo.getRoleName());
            resultObj.put("grade", paymentInfo.getGrade());
            resultObj.put("callbackInfo", paymentInfo.getCustomInfo());
            resultObj.put("callbackUrl", "");
            resultObj.put("allowContinuousPay",
                    paymentInfo.isAllowContinuousPay());
            resultObj.put("notifyUrl", paymentInfo.getNotifyUrl());
            resultObj.put("transactionNumCP",
                    paymentInfo.getTransactionNumCP());

            // Rounds the amount to two decimals by formatting and then parsing. Pattern #.00 has
            // no grouping, and the CHINESE locale uses '.' as decimal separator, so parseDouble
            // can read the text. Example: 0.999 formats as "1.00" and gives 1.0; 0.5 formats as
            // ".50" and gives 0.5.
            DecimalFormat df = (DecimalFormat) NumberFormat
                    .getInstance(Locale.CHINESE);
            df.applyPattern("#.00");
            resultObj.put("amount",
                    Double.parseDouble(df.format(paymentInfo.getAmount())));
        } catch (JSONException e) {
            // A JSON failure is reported along with the payment info's text and returned as an
            // error result.
            Logger.report(LOG_TAG, "getPaymentInfo", "json",
                    paymentInfo.toString(), null, 2,
                    "core_4.3.4");
            return ServiceResultConverter.toErrorResult(
                    "getPaymentInfo", e);
        } catch (NumberFormatException e) {
            Logger.error(LOG_TAG, "getPaymentInfo", "转换double类型报错", e);
            return ServiceResultConverter.toErrorResult(
                    "getPaymentInfo", e);
        }

        return ServiceResultConverter.toWrapSuccessResult(resultObj);
    }

    /**
     * Returns false for the two CMCC actions and alixPay. Every other name returns true, including
     * simpleAlipay and names execute does not know.
     */
    @Override
    public boolean isSynch(String action) {
        // 移动MM支付 回调为SDK主动调用，其他接口异步执行，JS不用处理回调
        if (METHOD_CMCC_PAY.equals(action)
                || METHOD_CMCC_GAME_PAY.equals(action)
                || METHOD_ALIX_PAY.equals(action)) {
            return false;
        }

        return true;
    }

    /**
     * 应用服务器通知支付服务器
     */
    public ServiceResult payNotifyCp(JSONObject paramObj) {
        // 组装数据，
        OrderInfo orderInfo = new OrderInfo();
        // Missing fields take the opt defaults: "" for orderId, NaN from optDouble for the amount,
        // and 0 for payWay. code defaults to 1 when absent.
        orderInfo.setOrderId(paramObj.optString("orderId"));
        orderInfo.setOrderAmount((float) paramObj.optDouble("orderAmount"));
        orderInfo.setPayWay(paramObj.optInt("payWay"));
        orderInfo.setPayWayName(paramObj.optString("payWayName"));

        // The page's reply is an empty success once notifyPayResult returns; it does not reflect
        // that call's outcome.
        PayController.notifyPayResult(orderInfo,
                paramObj.optInt("code", 1));
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

}
