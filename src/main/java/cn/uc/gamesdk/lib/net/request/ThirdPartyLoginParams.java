/*
 * Holds the values for a third-party sign-in: token, ticket, the user id on that platform and an
 * integer op type. All fields are set-only and stored as given.
 */
package cn.uc.gamesdk.lib.net.request;

/**
 * 第三方账号(QQ/支付宝/淘宝/4399/YunOS)登录的请求参数
 */
public class ThirdPartyLoginParams {

    private String token;
    private String ticket;
    private String thirdPartyUid;
    private int opType;

    public void setToken(String token) {
        this.token = token;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setThirdPartyUid(String thirdPartyUid) {
        this.thirdPartyUid = thirdPartyUid;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }
}
