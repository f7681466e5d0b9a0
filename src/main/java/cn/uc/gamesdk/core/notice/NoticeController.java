package cn.uc.gamesdk.core.notice;

import cn.uc.gamesdk.core.notice.login.NoticeCtrl;
import cn.uc.gamesdk.lib.common.GameConfig;

/**
 * 公告的开关: 登录开始时打开, 关闭时收起正在显示的公告且不回调
 */
public class NoticeController {

    public static void setActive(boolean active) {
        if (active) {
            // getInstance 会恢复公告关闭时的回调
            NoticeCtrl.getInstance(GameConfig.context);
        } else {
            NoticeCtrl.dismissNotice(false);
        }
    }
}
