/*
 * Holds the mobile number, SMS code and captcha for a code-based login; all three are set-only and
 * stored without validation.
 */
package cn.uc.gamesdk.lib.net.request;

/**
 * ucid.user.smsCodeLogin 的请求参数
 */
public class SmsLoginParams {

    private String mobile;
    private String smsCode;
    private String captcha;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
