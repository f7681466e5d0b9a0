/*
 * Plain holder that CaptchaHelper.parseCaptcha fills from the server response.
 */
package cn.uc.gamesdk.core.captcha;

/**
 * 服务器下发的一个验证码
 */
public class CaptchaInfo {

    public String captchaId;
    /** 验证码图片的地址 */
    public String image;
}
