/*
 * Holds one row of the game_history table: GameHistoryDao.save writes all four fields, keyed by
 * account, and GameHistoryDao's read fills them back in newest-login-first order.
 */
package cn.uc.gamesdk.lib.data.model;

/**
 * 游戏老账号的登录历史
 */
public class GameAccount {

    private String account;
    private String password;
    private String ucid;
    /**
     * Sort key for GameHistoryDao reads, which order rows by login_time descending; it is stored
     * exactly as the caller set it, and no clock is read here.
     */
    private long loginTime;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUcid() {
        return ucid;
    }

    public void setUcid(String ucid) {
        this.ucid = ucid;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
}
