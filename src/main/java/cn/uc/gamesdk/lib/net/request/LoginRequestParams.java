/*
 * Mutable holder for an account login. Account and password can be set and read back, while the
 * integer op and client types and the captcha are set-only. Nothing is validated, so null or empty
 * values are stored as given.
 */
package cn.uc.gamesdk.lib.net.request;

/**
 * ucid.user.login 的请求参数
 */
public class LoginRequestParams {

    private String account;
    private String password;
    private int opType;
    private int clientType;
    private String captcha;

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

    public void setOpType(int opType) {
        this.opType = opType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
