/*
 * Builder-style holder for a real-name submission: the service name constant plus name, identity
 * number, mobile, and a captcha id and code. Every setter stores its argument without checks and
 * returns this, so a request can be filled in one chained expression.
 */
package cn.uc.gamesdk.lib.net.request;

/**
 * 提交实名信息
 */
public class RealNameSubmitRequest {

    public static final String SERVICE = "ucid.realName.submit";

    private String name;
    private String idNumber;
    private String mobile;
    private String captchaId;
    private String captchaCode;

    public RealNameSubmitRequest setName(String name) {
        this.name = name;
        return this;
    }

    public RealNameSubmitRequest setIdNumber(String idNumber) {
        this.idNumber = idNumber;
        return this;
    }

    public RealNameSubmitRequest setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public RealNameSubmitRequest setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
        return this;
    }

    public RealNameSubmitRequest setCaptchaCode(String captchaCode) {
        this.captchaCode = captchaCode;
        return this;
    }
}
