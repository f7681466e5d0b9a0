/*
 * Holds only the session id for a login refresh, set through its one setter.
 */
package cn.uc.gamesdk.lib.net.request;

/**
 * ucid.user.refreshLogin 的请求参数
 */
public class RefreshLoginParams {

    private String sid;

    public void setSid(String sid) {
        this.sid = sid;
    }
}
