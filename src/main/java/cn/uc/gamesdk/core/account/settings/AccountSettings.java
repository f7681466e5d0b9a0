package cn.uc.gamesdk.core.account.settings;

/**
 * 账号设置
 */
public class AccountSettings {

    /** 短信登录与账号数限制检查的总开关 */
    public static boolean checkEnabled = true;
}
