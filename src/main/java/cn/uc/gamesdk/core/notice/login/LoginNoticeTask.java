package cn.uc.gamesdk.core.notice.login;

import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;

/**
 * 登录流程中的公告: 显示该类型(501 登录前, 502 登录后)的公告, 公告结束后回调, 登录继续
 */
public class LoginNoticeTask {

    private static final String TAG = "LoginNoticeTask";

    private Callback<Integer> callback;

    public void setCallback(Callback<Integer> cb) {
        callback = cb;
    }

    public void start(int type) {
        String showTime = type == NoticeRepository.TYPE_AFTER_LOGIN
                ? NoticeCtrl.ShowTime.AFTER_LOGIN : NoticeCtrl.ShowTime.BEFORE_LOGIN;
        Logger.debug(TAG, "start", "type=" + type + ", showTime=" + showTime);
        NoticeRepository.setCallback(showTime, callback);
        NoticeCtrl.getInstance(GameConfig.context).showNotice(showTime);
    }
}
