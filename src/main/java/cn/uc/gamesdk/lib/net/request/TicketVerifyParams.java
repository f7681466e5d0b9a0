/*
 * Holds the single session id field, filled through its setter.
 */
package cn.uc.gamesdk.lib.net.request;

/**
 * ucid.bind.verify 的请求参数: 游戏返回的sid
 */
public class TicketVerifyParams {

    private String sid;

    public void setSid(String sid) {
        this.sid = sid;
    }
}
