/*
 * Mutable holder for login inputs, filled through setters before a login. Some setters write
 * shared fields: setSavePassword maps an int onto rememberPassword, setAuthCode writes
 * thirdPartyUid, and setServiceTicket writes password and sets encryptType to 1.
 * AccountInfo.toLoginParams fills account, token, ticket and thirdPartyUid from a stored account.
 */
package cn.uc.gamesdk.lib.login;

/**
 * 登录参数
 * loginType: 0 SDK账号, 1 游戏老账号, 3 手机号, 301 QQ, 302 支付宝, 303 淘宝, 501-700 第三方平台, 701 4399, 702 YunOS
 * encryptType: 0 密码在客户端做RSA加密, 1 密码已加密(直接使用)
 */
public class LoginParams {

    /**
     * One of the codes in the class comment; LoginTypeNames turns them into stat names.
     */
    private int loginType;
    private String account;
    private String password;
    /**
     * Written by both setRememberPassword and setSavePassword; the last call wins.
     */
    private boolean rememberPassword;
    /**
     * Defaults to 0, which under the class comment means the client still encrypts the password.
     */
    private int encryptType;
    private int opType;
    private String captcha;
    private String ticket;
    private String token;
    private String smsCode;
    private String thirdPartyUid;
    private String email;
    /**
     * These fields and autoLogin have setters but no getters in this class.
     */
    private int loginWay;
    private int loginForm;
    private boolean useToken;
    private boolean authLogin;
    private int autoLogin;

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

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

    public boolean isRememberPassword() {
        return rememberPassword;
    }

    public void setRememberPassword(boolean rememberPassword) {
        this.rememberPassword = rememberPassword;
    }

    /** 1 记住密码 */
    public void setSavePassword(int savePassword) {
        // Only exactly 1 sets it; any other value, e.g. 0 or 2, clears it.
        this.rememberPassword = savePassword == 1;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    public int getOpType() {
        return opType;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }

    public String getCaptcha() {
        return captcha;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getThirdPartyUid() {
        return thirdPartyUid;
    }

    public void setThirdPartyUid(String thirdPartyUid) {
        this.thirdPartyUid = thirdPartyUid;
    }

    /** 授权码: 支付宝/淘宝登录返回的thirdPartyUid, 自动登录时原样带回 */
    public void setAuthCode(String authCode) {
        // Writes the same field as setThirdPartyUid, so whichever is called last wins.
        this.thirdPartyUid = authCode;
    }

    /** 本地保存的登录凭证(已加密的密码), 作为密码直接使用 */
    public void setServiceTicket(String serviceTicket) {
        // Also sets encryptType to 1 so the stored value is used as an already-encrypted password;
        // a later setPassword or setEncryptType call overrides either part.
        this.password = serviceTicket;
        this.encryptType = 1;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLoginWay(int loginWay) {
        this.loginWay = loginWay;
    }

    public void setLoginForm(int loginForm) {
        this.loginForm = loginForm;
    }

    public void setUseToken(boolean useToken) {
        this.useToken = useToken;
    }

    public void setAuthLogin(boolean authLogin) {
        this.authLogin = authLogin;
    }

    public void setAutoLogin(int autoLogin) {
        this.autoLogin = autoLogin;
    }
}
