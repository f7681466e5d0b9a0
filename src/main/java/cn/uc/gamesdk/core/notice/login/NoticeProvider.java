package cn.uc.gamesdk.core.notice.login;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.uc.gamesdk.core.advert.AdvElement;
import cn.uc.gamesdk.core.advert.AdvElementFactory;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.log.Logger;

import org.json.JSONArray;

/**
 * 一个时机(登录前、登录后)的公告: 生成公告内容的界面, 公告关闭后通知登记它的流程
 */
public class NoticeProvider {

    private static final String TAG = "NoticeProvider";

    private final String showTime;
    private final int noticeType;
    private final Callback<Integer> closeCallback;

    NoticeProvider(String showTime, int noticeType, Callback<Integer> closeCallback) {
        this.showTime = showTime;
        this.noticeType = noticeType;
        this.closeCallback = closeCallback;
    }

    /**
     * 公告事件的统计项, 如 notice_beforeLogin_show
     */
    public String getStatKey(int action) {
        String name;
        switch (action) {
            case NoticeCtrl.NoticeAction.CLOSE_NOTICE_ACTION:
                name = "close";
                break;
            case NoticeCtrl.NoticeAction.NOTICE_SHOWN_ACTION:
                name = "show";
                break;
            default:
                name = Integer.toHexString(action);
                break;
        }
        return "notice_" + showTime + "_" + name;
    }

    /**
     * 按公告配置的元素生成界面, 没有可显示的元素时返回null
     */
    public View createView(JSONArray noticeContent, Activity activity, Callback<String> dialogCallback) {
        ViewGroup group = AdvElementFactory.createGroup(activity, null, noticeContent);
        if (group.getChildCount() == 0) {
            Logger.warn(TAG, "createView", "公告没有可显示的内容: " + showTime);
            return null;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AdvElement) {
                ((AdvElement) child).setCallback(dialogCallback);
            }
        }
        return group;
    }

    public String getShowTime() {
        return showTime;
    }

    public void onClosed() {
        Logger.debug(TAG, "onClosed", showTime);
        if (closeCallback != null) {
            closeCallback.callback(-2, noticeType);
        }
    }
}
