/*
 * Plain bean for one phone-number login entry, holding an account, a ticket, an int status and a
 * long login time, all set without checks and starting as null or 0.
 */
package cn.uc.gamesdk.lib.data.model;

/**
 * 手机号登录历史的一条记录
 */
public class AccountHistory {

    private String account;
    private String ticket;
    private int status;
    private long loginTime;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
}
