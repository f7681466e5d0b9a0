/*
 * Maps login type codes to short names used in stat event names.
 */
package cn.uc.gamesdk.lib.login;

/**
 * 登录类型的名称, 用于统计事件名
 */
public class LoginTypeNames {

    public static String getName(int type) {
        switch (type) {
            case 0:
                return "uc";
            case 1:
                return "game";
            case 3:
                return "mobile";
            case 301:
                return "qq";
            case 302:
                return "alipay";
            case 303:
                return "taobao";
            case 701:
                return "4399";
            case 702:
                return "aliyun";
            default:
                // Codes above 500 not listed, e.g. 550, give "thirdparty", while 701 and 702 match
                // their own cases first; anything else, e.g. 2 or -1, becomes its decimal text.
                return type > 500 ? "thirdparty" : String.valueOf(type);
        }
    }
}
