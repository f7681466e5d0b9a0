/*
 * Clears the saved server parameter at both login and logout, so a new session does not carry over
 * the previous session's value.
 */
package cn.uc.gamesdk.core.session;

import cn.uc.gamesdk.lib.session.ParamUtils;

/**
 * 会话的开始与结束
 */
public class SessionManager {

    /**
     * 登录成功: 新会话不沿用上个会话的服务器参数
     */
    public static void onLogin() {
        ParamUtils.saveSvrParam("");
    }

    /**
     * 退出登录: SessionManager 变量置空
     */
    public static void onLogout() {
        ParamUtils.saveSvrParam("");
    }
}
