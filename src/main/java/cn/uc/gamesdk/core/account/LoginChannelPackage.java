/*
 * Parses the server-sent order of login channels for new users into a list of LoginChannel values.
 */
package cn.uc.gamesdk.core.account;

import java.util.ArrayList;
import java.util.List;

import cn.uc.gamesdk.lib.log.Logger;

/**
 * 登录策略: 服务器下发的新用户登录方式顺序
 */
public class LoginChannelPackage {

    private static final String TAG = "LoginChannelPackage";

    /**
     * 登录方式
     */
    public enum LoginChannel {
        /** 手机号下行短信登录 */
        SMS_DOWN,
        /** 上行短信一键登录 */
        SMS_UP,
        /** 注册 */
        REGISTER,
        /** SDK账号登录 */
        UC
    }

    /**
     * 登录顺序, 配置为以逗号分隔的登录方式, 如 "SMS_UP,SMS_DOWN,UC"
     */
    public static class LoginOrder {
        public List<LoginChannel> channels = new ArrayList<LoginChannel>();

        /**
         * "sms_up, ,foo,UC" gives [SMS_UP, UC]: names are trimmed and upper-cased, blanks are
         * skipped, unknown names are logged and skipped, and duplicates are kept in order; null
         * gives an empty order.
         */
        public static LoginOrder parse(String orderInfo) {
            LoginOrder order = new LoginOrder();
            if (orderInfo == null) {
                return order;
            }
            for (String name : orderInfo.split(",")) {
                name = name.trim();
                if (name.length() == 0) {
                    continue;
                }
                try {
                    order.channels.add(LoginChannel.valueOf(name.toUpperCase()));
                } catch (IllegalArgumentException e) {
                    Logger.warn(TAG, "parse", "未知的登录方式: " + name);
                }
            }
            return order;
        }

        /**
         * True when nothing valid was parsed, including for null or all-unknown input.
         */
        public boolean isEmpty() {
            return channels.isEmpty();
        }
    }
}
