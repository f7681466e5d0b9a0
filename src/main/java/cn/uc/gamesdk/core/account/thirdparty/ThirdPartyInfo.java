/*
 * Holds one third-party login provider's settings, filled by ThirdPartyConfig's parser or rebuilt
 * from a Bundle, and derives a login URL, an icon name and a web-login decision from them.
 * toBundle and fromBundle use the same key names as the JSON config, so an instance can travel
 * through a Bundle and be restored. The source string selects the behaviour in buildLoginUrl,
 * getIconName and shouldUseWebLogin. shouldUseWebLogin is true for qq on API level 7 (ECLAIR_MR1)
 * or lower, or whenever switchValue is non-zero, because && binds before ||; for example qq on API
 * 8 with switch 0 gives false, taobao with switch 1 gives true.
 */
package cn.uc.gamesdk.core.account.thirdparty;

import android.os.Build;
import android.os.Bundle;

import cn.uc.gamesdk.lib.util.text.StringUtils;

public class ThirdPartyInfo {

    public static final String PROVIDER_QQ = "qq";
    public static final String PROVIDER_TAOBAO = "taobao";
    public static final String PROVIDER_ALIPAY = "alipay";
    public static final String PROVIDER_4399 = "4399";
    public static final String PROVIDER_ALIYUN = "aliyun";

    private String appId;
    private String loginUrl;
    private String callbackUrl;
    private String scope;
    private String interceptRegex;
    private String source;
    private String interceptKey;
    private int disableUrlRegexSwitch = 0; // alipay,taobao需要关闭这个字段
    private int switchValue = 0; // 非0时使用网页登录
    /**
     * Defaults to 1 here and in parseConfig, but fromBundle sets 0 when the key is absent.
     */
    private int allowedLogin = 1;
    private String appealRoleUrl = "http://api.accounts.example/cas/thirdparty/thirdPartyForgotAccount?client_id=17&display=mobile"; // 申诉账号链接
    private String loginNameVerifyTips = "4-16位字母、数字"; // 用户名校验提示
    private String passwordVerifyTips = "6-20位字符"; // 密码校验提示
    private int hideInitLoginName = 0; // 是否隐藏初始登录名

    public static final String TAG = "ThirdPartyInfo";

    /**
     * Each format appends its query right after loginUrl, so loginUrl must already end with '?' or
     * '&'; values are inserted without URL encoding.
     */
    private final String qqUrlFormat = "%sclient_id=%s&redirect_uri=%s&scope=%s&response_type=token";
    private final String taobaoUrlFormat = "%sresponse_type=token&client_id=%s&redirect_uri=%s";
    private final String alipayUrlFormat = "%sclient_id=%s";

    /**
     * Reads the keys toBundle writes, assigning fields directly instead of through setters, so
     * empty tips or an empty appeal URL replace the defaults. Absent string keys give null and
     * absent int keys give 0, which makes isAllowedLogin 0 rather than the usual 1. The bundle
     * must be non-null.
     */
    public static ThirdPartyInfo fromBundle(Bundle bundle) {
        ThirdPartyInfo info = new ThirdPartyInfo();
        info.appId = bundle.getString("appId");
        info.callbackUrl = bundle.getString("callbackURL");
        info.scope = bundle.getString("scope");
        info.interceptRegex = bundle.getString("interceptRegex");
        info.source = bundle.getString("src");
        info.loginUrl = bundle.getString("loginURL");
        info.interceptKey = bundle.getString("interceptKey");
        info.disableUrlRegexSwitch = bundle.getInt("disableURLRegexSwitch");
        info.switchValue = bundle.getInt("switch");
        info.allowedLogin = bundle.getInt("isAllowedLogin");
        info.appealRoleUrl = bundle.getString("appealRoleUrl");
        info.loginNameVerifyTips = bundle.getString("loginNameVerifyTips");
        info.passwordVerifyTips = bundle.getString("passwordVerifyTips");
        info.hideInitLoginName = bundle.getInt("isHideInitLoginName");
        return info;
    }

    /**
     * Writes all fourteen fields under the config's key names, so fromBundle(toBundle()) restores
     * the same values.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("appId", appId);
        bundle.putString("callbackURL", callbackUrl);
        bundle.putString("interceptRegex", interceptRegex);
        bundle.putString("scope", scope);
        bundle.putString("src", source);
        bundle.putString("loginURL", loginUrl);
        bundle.putString("interceptKey", interceptKey);
        bundle.putInt("disableURLRegexSwitch", disableUrlRegexSwitch);
        bundle.putInt("switch", switchValue);
        bundle.putInt("isAllowedLogin", allowedLogin);
        bundle.putString("appealRoleUrl", appealRoleUrl);
        bundle.putString("loginNameVerifyTips", loginNameVerifyTips);
        bundle.putString("passwordVerifyTips", passwordVerifyTips);
        bundle.putInt("isHideInitLoginName", hideInitLoginName);
        return bundle;
    }

    /**
     * 按来源拼接登录URL
     *
     * @return 登录URL，未知来源返回空串
     */
    public String buildLoginUrl() {
        // The local variable shadows the field, hence this.loginUrl below. Sources other than the
        // four handled, including aliyun, return the empty string.
        String loginUrl = "";
        if (PROVIDER_QQ.equals(source)) {
            loginUrl = String.format(qqUrlFormat, this.loginUrl, this.appId,
                    this.callbackUrl, this.scope);
        } else if (PROVIDER_TAOBAO.equals(source)) {
            loginUrl = String.format(taobaoUrlFormat, this.loginUrl, this.appId,
                    this.callbackUrl);
        } else if (PROVIDER_ALIPAY.equals(source)) {
            loginUrl = String.format(alipayUrlFormat, this.loginUrl, this.appId);
        } else if (PROVIDER_4399.equals(source)) {
            // 4399 uses loginUrl unchanged, with no query appended.
            loginUrl = this.loginUrl;
        }
        return loginUrl;
    }

    /**
     * 4399, aliyun and unknown sources get the empty string.
     */
    public String getIconName() {
        String iconName = "";
        if (PROVIDER_QQ.equals(source)) {
            iconName = "qq.png";
        } else if (PROVIDER_TAOBAO.equals(source)) {
            iconName = "taobao.png";
        } else if (PROVIDER_ALIPAY.equals(source)) {
            iconName = "alipay.png";
        }
        return iconName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getScope() {
        return scope;
    }

    public void setInterceptRegex(String interceptRegex) {
        this.interceptRegex = interceptRegex;
    }

    public String getInterceptRegex() {
        return interceptRegex;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public void setInterceptKey(String interceptKey) {
        this.interceptKey = interceptKey;
    }

    public String getInterceptKey() {
        return interceptKey;
    }

    public void setDisableUrlRegexSwitch(int disableUrlRegexSwitch) {
        this.disableUrlRegexSwitch = disableUrlRegexSwitch;
    }

    public int getDisableUrlRegexSwitch() {
        return disableUrlRegexSwitch;
    }

    /**
     * Any non-zero value makes shouldUseWebLogin return true regardless of source or API level;
     * ThirdPartyConfig forces 0 for taobao when its switch is on.
     */
    public void setSwitchValue(int switchValue) {
        this.switchValue = switchValue;
    }

    public void setAllowedLogin(int allowedLogin) {
        this.allowedLogin = allowedLogin;
    }

    /**
     * Replaces the current value only when StringUtils.isNotEmpty accepts the argument, so an
     * empty config value keeps the initializer text.
     */
    public void setAppealRoleUrl(String appealRoleUrl) {
        if (StringUtils.isNotEmpty(appealRoleUrl)) {
            this.appealRoleUrl = appealRoleUrl;
        }
    }

    public void setLoginNameVerifyTips(String loginNameVerifyTips) {
        if (StringUtils.isNotEmpty(loginNameVerifyTips)) {
            this.loginNameVerifyTips = loginNameVerifyTips;
        }
    }

    public void setPasswordVerifyTips(String passwordVerifyTips) {
        if (StringUtils.isNotEmpty(passwordVerifyTips)) {
            this.passwordVerifyTips = passwordVerifyTips;
        }
    }

    public void setHideInitLoginName(int hideInitLoginName) {
        this.hideInitLoginName = hideInitLoginName;
    }

    /**
     * 是否使用网页登陆
     *
     * @return true表示使用网页登录
     */
    public boolean shouldUseWebLogin() {
        // sdk库大于7使用原生调用
        return PROVIDER_QQ.equals(source) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1 || switchValue != 0;
    }

    /**
     * 1 comes from the field default and parseConfig's default; the qq config entry sets 0.
     */
    public int getAllowedLogin() {
        return allowedLogin;
    }

    public String getAppealRoleUrl() {
        return appealRoleUrl;
    }

    public String getLoginNameVerifyTips() {
        return loginNameVerifyTips;
    }

    public String getPasswordVerifyTips() {
        return passwordVerifyTips;
    }

    public int getSwitchValue() {
        return switchValue;
    }

    public int getHideInitLoginName() {
        return hideInitLoginName;
    }
}
