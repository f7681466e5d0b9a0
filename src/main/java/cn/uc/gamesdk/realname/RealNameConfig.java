/*
 * Answers the real-name form's questions from one shared instance: whether the form is switched
 * on, and how strictly each of name, ID and mobile is checked. It also supplies fixed titles and
 * messages, choosing the bonus variants by a flag.
 */
package cn.uc.gamesdk.realname;

import cn.uc.gamesdk.lib.collection.FeatureSwitches;
import cn.uc.gamesdk.lib.config.ConfigStore;

/**
 * 实名认证的开关与文字, 开关与校验方式取自服务器配置
 */
public class RealNameConfig {

    private static final RealNameConfig instance = new RealNameConfig();

    public static RealNameConfig getInstance() {
        return instance;
    }

    public boolean isSwitchOn() {
        return FeatureSwitches.isEnabled("realNameSwitch");
    }

    /** 严格校验, 配置为"0"时只要求不为空 */
    private boolean isStrict(String key) {
        // Only the exact value "0" relaxes a check; a missing value (null), "" or "1" all keep it
        // strict.
        return !"0".equals(ConfigStore.getInstance().get(key));
    }

    public boolean isStrictName() {
        return isStrict("realNameStrictName");
    }

    public boolean isStrictId() {
        return isStrict("realNameStrictId");
    }

    public boolean isStrictMobile() {
        return isStrict("realNameStrictMobile");
    }

    public CharSequence getTitle(boolean hasBonus) {
        return hasBonus ? "实名注册领百元礼包" : "实名注册";
    }

    public CharSequence getSubmitText(boolean hasBonus) {
        return hasBonus ? "提交领百元礼包" : "提交";
    }

    public CharSequence getActivityLinkText() {
        return "百元红包活动详情";
    }

    public String getBonusToast() {
        return "实名认证成功，百元礼包已发放到您的账号";
    }

    public String getIdHint() {
        return "身份证号";
    }
}
