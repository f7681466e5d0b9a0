/*
 * Maps text keys to display strings from a fixed table. The private constructor of the single
 * eagerly created instance fills the table, and nothing adds to it afterwards.
 */
package cn.uc.gamesdk.ui.res;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面文字的 key 到显示文字；未知的 key 原样返回。
 */
public class StringResolver {
    private static final StringResolver instance = new StringResolver();
    private final Map<String, String> texts = new HashMap<String, String>();

    private StringResolver() {
        texts.put("phone_title", "手机号登录");
        texts.put("phone_title_tips", "  未注册的手机号将自动注册");
        texts.put("tel_num", "请输入手机号");
        texts.put("sms_code", "请输入验证码");
        texts.put("get_dync_code", "获取验证码");
        texts.put("enter_game", "进入游戏");
        texts.put("quick_reg", "快速注册");
        texts.put("onekey_login", "一键登录");
        texts.put("phone_quick_login", "手机号快速登录");
        texts.put("phone_quick_login_hint", "免密码，验证码登录");
        texts.put("login_license", "用户协议");
        texts.put("old_account", "已有账号");
        texts.put("account_title", "账号登录");
        texts.put("account_label", "账号");
        texts.put("password_label", "密码");
        texts.put("account_hint", "请输入账号");
        texts.put("password_hint", "请输入密码");
        texts.put("third_party", "其他方式登录");
    }

    public static StringResolver getInstance() {
        return instance;
    }

    public String getString(String key) {
        String text = texts.get(key);
        // Falling back to the key lets literal text pass through, so "Hello" returns "Hello"; a
        // null key returns null, since the table has no null-key entry.
        return text != null ? text : key;
    }
}
