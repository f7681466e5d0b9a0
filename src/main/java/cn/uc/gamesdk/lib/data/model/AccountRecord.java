/*
 * Plain bean for one account login entry, holding a password together with a remember flag, the
 * time of login, an action code and the game's id and name.
 */
package cn.uc.gamesdk.lib.data.model;

/**
 * ucid登录历史的一条记录
 */
public class AccountRecord {

    private String uid;
    private String password;
    private boolean remember;
    private long loginTime;
    /** "A" 新增, "U" 更新 */
    private String action;
    private int gameId;
    private String gameName;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** 记住密码时保存的密码, 没有记住时为空 */
    public String getRememberedPassword() {
        // Reads the remember flag at call time: when it is false the result is "" even though
        // password still holds a value, and when it is true the result is null if no password was
        // ever set.
        return remember ? password : "";
    }

    public boolean isRemember() {
        return remember;
    }

    public void setRemember(boolean remember) {
        this.remember = remember;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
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
}
