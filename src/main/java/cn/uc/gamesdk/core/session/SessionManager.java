package cn.uc.gamesdk.core.session;

import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.session.ParamUtils;
import cn.uc.gamesdk.lib.task.TaskRunner;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话的开始与结束
 */
public class SessionManager {

    public static final String SERVICE_CLOSE = "sys.session.close";

    /**
     * 登录成功: 新会话不沿用上个会话的服务器参数
     */
    public static void onLogin() {
        ParamUtils.saveSvrParam("");
    }

    /**
     * 退出登录: 通知服务器结束当前会话
     */
    public static void onLogout() {
        ParamUtils.saveSvrParam("");
        final String sid = GameConfig.sid;
        if (StringUtils.isEmpty(sid)) {
            return;
        }
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiClient.call(SERVICE_CLOSE, new JSONObject().put("sid", sid), "core_4.3.4");
                } catch (JSONException e) {
                    // 不会发生
                }
            }
        });
    }
}
