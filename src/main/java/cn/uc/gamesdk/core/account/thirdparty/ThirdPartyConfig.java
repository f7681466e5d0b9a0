/*
 * Builds the shared third-party provider table. A static initializer assembles a JSON array of
 * provider entries and parses it into the providers map, keyed by each entry's src, which
 * getProvider then reads. parseConfig is public and writes into the same static map, so a later
 * call adds or replaces entries rather than starting over, and it ends with the Taobao override
 * when SdkSwitches enables it.
 */
package cn.uc.gamesdk.core.account.thirdparty;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.switches.SdkSwitches;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyConfig {
    public static String tag = ThirdPartyConfig.class.getSimpleName();
    public static final String configJson;
    /**
     * Insertion order follows the JSON array order; putting an existing src again replaces its
     * value but keeps its original position.
     */
    public static final LinkedHashMap<String, ThirdPartyInfo> providers;

    static {
        providers = new LinkedHashMap<String, ThirdPartyInfo>();
        // org.json accepts the single-quoted keys and strings used here. The qq switch is 0 when
        // ThirdPartyEnv reports third-party enabled and 1 otherwise; ThirdPartyInfo treats any
        // non-zero switch as forcing web login. Keys an entry omits, such as all but src and appId
        // for aliyun, take parseConfig's defaults.
        configJson = "[" +
                "{'src': 'qq'," +
                "'appId': 'QQ_APP_ID'," +
                "'loginURL': 'https://graph.qq.com/oauth2.0/authorize?'," +
                "'callbackURL': 'http://sdk.gameportal.example/qqcallback'," +
                "'interceptRegex': '^http://.*(?=.*appid=QQ_APP_ID).*(?=.*access_token=).*$'," +
                "'scope': 'get_user_info'," +
                "'interceptKey': 'access_token'," +
                "'disableURLRegexSwitch': 0," +
                "'switch': " + (ThirdPartyEnv.isThirdPartyEnabled() ? 0 : 1) + "," +
                "'isAllowedLogin': 0" +
                "}," +
                "{'src': 'alipay'," +
                "'appId': 'ALIPAY_APP_ID'," +
                "'loginURL': 'https://openauth.alipay.com/oauth2/authorize.htm?&view=wap&'," +
                "'callbackURL': 'http://api.accounts.example/cas/bindAlipay/authorize'," +
                "'interceptRegex': ''," +
                "'scope': ''," +
                "'interceptKey': 'code'," +
                "'disableURLRegexSwitch': 1" +
                "}," +
                "{'src': 'taobao'," +
                "'appId': 'TAOBAO_APP_KEY'," +
                "'loginURL': 'https://oauth.taobao.com/authorize?response_type=token&view=wap&'," +
                "'callbackURL': 'http://api.accounts.example/cas/thirdparty/authorize'," +
                "'interceptRegex': ''," +
                "'interceptKey': 'access_token'," +
                "'disableURLRegexSwitch': 1" +
                "}," +
                "{'src': '4399'," +
                "'appId': ''," +
                "'loginURL': ''," +
                "'callbackURL': 'http://sdk.gameportal.example/4399callback'," +
                "'interceptRegex': ''," +
                "'scope': ''," +
                "'interceptKey': 'state:uid:username'," +
                "'switch': 0," +
                "'disableURLRegexSwitch': 1" +
                "}," +
                "{ 'src': 'aliyun'," +
                "'appId': 'ALIYUN_APP_ID'" +
                "}" +
                "]";
        // If the string is not a valid array the constructor throws before parseConfig runs, so
        // the map stays empty and the Taobao override is skipped as well.
        try {
            parseConfig(new JSONArray(configJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Exact-match lookup on src; returns null for a source with no entry.
     */
    public static ThirdPartyInfo getProvider(String source) {
        return providers.get(source);
    }

    /**
     * A null array skips parsing but still reaches the Taobao override. Each element has its own
     * try, so a non-object element is logged and skipped while the rest still load.
     */
    public static void parseConfig(JSONArray array) {
        if (array != null) {
            final int length = array.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject obj = array.getJSONObject(i);
                    ThirdPartyInfo p = new ThirdPartyInfo();
                    p.setSource(obj.optString("src", ""));
                    p.setAppId(obj.optString("appId", ""));
                    p.setLoginUrl(obj.optString("loginURL", ""));
                    p.setCallbackUrl(obj.optString("callbackURL", ""));
                    p.setInterceptRegex(obj.optString("interceptRegex", ""));
                    p.setScope(obj.optString("scope", ""));
                    p.setInterceptKey(obj.optString("interceptKey", ""));
                    p.setDisableUrlRegexSwitch(obj.optInt("disableURLRegexSwitch", 0));
                    p.setSwitchValue(obj.optInt("switch", 0));
                    // A missing isAllowedLogin defaults to 1, so only entries that set it
                    // explicitly, like qq with 0, end up with another value.
                    p.setAllowedLogin(obj.optInt("isAllowedLogin", 1));
                    // An empty value leaves ThirdPartyInfo's built-in default, because this setter
                    // and the two tip setters below ignore empty input.
                    p.setAppealRoleUrl(obj.optString("appealRoleUrl", "http://api.accounts.example/cas/thirdparty/thirdPartyForgotAccount?client_id=17&display=mobile"));
                    p.setLoginNameVerifyTips(obj.optString("loginNameVerifyTips", ""));
                    p.setPasswordVerifyTips(obj.optString("passwordVerifyTips", ""));
                    p.setHideInitLoginName(obj.optInt("isHideInitLoginName", 0));
                    // An entry without src is stored under the empty-string key.
                    providers.put(p.getSource(), p);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.error(tag, "parserThirdPartyConfig", "解析第三方账号信息失败:" + e.getMessage());
                }
            }
        }
        // Runs after parsing, so these values win over whatever the array set for taobao. An entry
        // created here has no source or URLs, only these two flags and the field defaults.
        if (SdkSwitches.isTaobaoEnabled()) {
            ThirdPartyInfo p = providers.get(ThirdPartyInfo.PROVIDER_TAOBAO);
            if (p == null) {
                p = new ThirdPartyInfo();
                providers.put(ThirdPartyInfo.PROVIDER_TAOBAO, p);
            }
            // 确保淘宝配置存在且允许登录
            p.setSwitchValue(0);
            p.setAllowedLogin(1);
        }
    }
}
