/*
 * Holds the input for one registration. Only account, password and savePassword are set, all three
 * through the constructor. Every other field has a getter but no setter here, so the strings stay
 * null and accountType stays 0.
 */
package cn.uc.gamesdk.lib.account;

/**
 * 注册参数, accountType大于500为第三方平台账号
 */
public class RegisterParams {

    private String account;
    private String password;
    private String email;
    private String externalId;
    private String captcha;
    private String captchaId;
    private String gameInfo;
    private String deviceInfo;
    private boolean savePassword;
    private int accountType;

    public RegisterParams(String account, String password, boolean savePassword) {
        this.account = account;
        this.password = password;
        this.savePassword = savePassword;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public boolean isSavePassword() {
        return savePassword;
    }

    public String getEmail() {
        return email;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getCaptcha() {
        return captcha;
    }

    public String getCaptchaId() {
        return captchaId;
    }

    public String getGameInfo() {
        return gameInfo;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Defaults to 0, which is below the third-party threshold.
     */
    public int getAccountType() {
        return accountType;
    }
}
