/*
 * Mirrors one third_party_history row. ThirdPartyHistoryDao.saveRecord writes every field, and its
 * read rebuilds records newest first. The pair of loginType and account is the table's primary
 * key, so saving the same pair again replaces the row.
 */
package cn.uc.gamesdk.lib.data.model;

/**
 * 第三方账号登录历史的一条记录
 */
public class UcidRecord {

    private String account;
    /**
     * Together with account, this identifies the row; ThirdPartyHistoryDao.findRecord looks
     * records up by both.
     */
    private int loginType;
    private String password;
    private String appKey;
    private String externalId;
    private int gameId;
    private String gameName;
    /**
     * Stored as the caller gives it and used to order reads by login_time descending.
     */
    private long loginTime;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
}
