/*
 * Holds the game's reply to a legacy game-account login: a result code, 0 for success, and the
 * game's session id.
 */
package cn.uc.gamesdk.core;

/**
 * 游戏老账号登录时, 游戏返回的结果: code 0 成功, sid 游戏的会话
 */
public class GameLoginResult {

    private int code;
    private String sid;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
