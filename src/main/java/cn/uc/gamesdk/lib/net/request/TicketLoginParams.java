/*
 * Holds account, ticket and captcha for a ticket login; each is set-only and stored without
 * checks.
 */
package cn.uc.gamesdk.lib.net.request;

/**
 * ucid.user.ticketLogin 的请求参数
 */
public class TicketLoginParams {

    private String account;
    private String ticket;
    private String captcha;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
