package cn.uc.gamesdk.core.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.info.OrderInfo;
import cn.uc.gamesdk.lib.log.Logger;

import billing.Billing;

/**
 * 支付: 调起支付渠道，渠道的结果(k={v};k={v})交给handler(what=1)；订单结果通知游戏
 */
public class PayController {

    private static final String TAG = "PayController";

    private static UCCallbackListener<OrderInfo> payListener;

    /** 游戏接收充值结果的回调 */
    public static void setPayListener(UCCallbackListener<OrderInfo> listener) {
        payListener = listener;
    }

    public static void startPay(Context context, String payInfo, Handler h) {
        String result = Billing.pay(payInfo);
        Logger.debug(TAG, "startPay", result);
        h.sendMessage(Message.obtain(h, 1, result));
    }

    /**
     * 把订单结果通知游戏(主线程)
     */
    public static void notifyPayResult(final OrderInfo order, final int code) {
        final UCCallbackListener<OrderInfo> listener = payListener;
        if (listener == null) {
            Logger.warn(TAG, "notifyPayResult", "游戏没有设置充值回调");
            return;
        }
        GameConfig.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.callback(code, order);
            }
        });
    }
}
