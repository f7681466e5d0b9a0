/*
 * Holds a session id and a code; each setter just overwrites its field, and nothing here reads
 * them back.
 */
package cn.uc.gamesdk.lib.net.request;

/**
 * ucid.user.verifyAlpha 的请求参数
 */
public class AlphaVerifyParams {

    private String sid;
    private String alphaCode;

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setAlphaCode(String alphaCode) {
        this.alphaCode = alphaCode;
    }
}
