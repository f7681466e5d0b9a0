/*
 * Carries the QQ login record kept for each game. fromResult builds one from a login API response
 * and stamps it with the current game id from AccountDb.gameId. QqHistoryDao.saveAccount then
 * writes it to qq_history keyed by that game id, so a later save for the same game replaces the
 * earlier row. QqHistoryDao.findByGameId reads it back through the setters, and the access token
 * comes back through setToken.
 */
package cn.uc.gamesdk.lib.data.model;

import org.json.JSONObject;

import cn.uc.gamesdk.lib.db.AccountDb;
import cn.uc.gamesdk.lib.net.ApiResult;

/**
 * QQ登录历史, 每个游戏一条
 */
public class QqAccount {

    private int gameId;
    private int ucid;
    private String openId;
    private String password;
    private String accessToken;
    private String username;
    private String mid;
    private String nickname;
    private String boundAccount;
    /**
     * Neither QqHistoryDao.saveAccount nor findByGameId touches this field, so it lives only on
     * the object in memory.
     */
    private String action;

    /** 从QQ登录的返回结果生成 */
    public static QqAccount fromResult(ApiResult result) {
        // The result must carry a data object, because it is dereferenced without a null check.
        JSONObject data = result.getData();
        QqAccount account = new QqAccount();
        account.gameId = AccountDb.gameId();
        // optInt yields 0 when the key is missing or not numeric, and optString yields an empty
        // string, so a partial response gives blank fields rather than an exception.
        account.ucid = data.optInt("ucid");
        account.openId = data.optString("openId");
        // The response's ticket value is what lands in password, and from there in the qq_history
        // password column.
        account.password = data.optString("ticket");
        account.username = data.optString("loginName");
        account.nickname = data.optString("nickName");
        account.mid = data.optString("mid");
        account.boundAccount = data.optString("boundAccount");
        // fromResult leaves accessToken and action unset; QqHistoryDao fills accessToken through
        // setToken only when it reads a row back.
        return account;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getUcid() {
        return ucid;
    }

    public void setUcid(int ucid) {
        this.ucid = ucid;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** QQ登录的token, 即自动登录用的accessToken */
    public void setToken(String token) {
        this.accessToken = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBoundAccount() {
        return boundAccount;
    }

    public void setBoundAccount(String boundAccount) {
        this.boundAccount = boundAccount;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
