/*
 * Holds the mobile number and captcha for an SMS code request; the captcha can be read back, while
 * the mobile is set-only.
 */
package cn.uc.gamesdk.lib.net.request;

/**
 * auth.captcha.sendSmsCode 的请求参数
 */
public class SmsCodeParams {

    private String mobile;
    private String captcha;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
