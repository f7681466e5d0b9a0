package cn.uc.gamesdk.lib.consts;

/**
 * 公共常量
 */
public class CommonConst {
    /** 模块版本 */
    public static final String MVE = "core_4.3.4";
    /** 客户端参数ve的值: SDK版本 */
    public static String CLIENT_PARAM_KEY_VE = "4.3.4";
    /** 客户端参数fr的值: 客户端平台 */
    public static final String CLIENT_PARAM_KEY_FR = "android";
}
