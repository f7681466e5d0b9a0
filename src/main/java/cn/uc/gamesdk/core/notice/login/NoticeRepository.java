package cn.uc.gamesdk.core.notice.login;

import java.util.HashMap;
import java.util.Map;

import cn.uc.gamesdk.lib.common.Callback;

/**
 * 按显示时机提供公告
 */
public class NoticeRepository {

    /** 登录前公告 */
    static final int TYPE_BEFORE_LOGIN = 501;
    /** 登录后公告 */
    static final int TYPE_AFTER_LOGIN = 502;

    /** 各时机公告关闭后的回调, 只用一次 */
    private static final Map<String, Callback<Integer>> callbacks = new HashMap<String, Callback<Integer>>();

    static synchronized void setCallback(String showTime, Callback<Integer> cb) {
        callbacks.put(showTime, cb);
    }

    /**
     * 该时机的公告, 未知的时机返回null
     */
    public static synchronized NoticeProvider getNotice(String showTime) {
        if (NoticeCtrl.ShowTime.BEFORE_LOGIN.equals(showTime)) {
            return new NoticeProvider(showTime, TYPE_BEFORE_LOGIN, callbacks.remove(showTime));
        } else if (NoticeCtrl.ShowTime.AFTER_LOGIN.equals(showTime)) {
            return new NoticeProvider(showTime, TYPE_AFTER_LOGIN, callbacks.remove(showTime));
        }
        return null;
    }
}
