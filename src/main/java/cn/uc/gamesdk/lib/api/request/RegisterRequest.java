/*
 * Mutable bean filled in field by field through setters. Account, password, externalId and captcha
 * can be read back, while captchaId, gameInfo, deviceInfo and registerType have setters only.
 * Nothing is checked: every string accepts null, and registerType is 0 until it is set.
 */
package cn.uc.gamesdk.lib.api.request;

/**
 * ngaccount.register 的请求参数, password为RSA加密后的密码
 */
public class RegisterRequest {

    private String account;
    private String password;
    private String externalId;
    private String captcha;
    private String captchaId;
    private String gameInfo;
    private String deviceInfo;
    private int registerType;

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

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
    }

    public void setGameInfo(String gameInfo) {
        this.gameInfo = gameInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setRegisterType(int registerType) {
        this.registerType = registerType;
    }
}
