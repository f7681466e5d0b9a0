/*
 * Two static checks that read GameConfig: the platform must equal "aliyun" exactly, case included,
 * and SMS support needs a non-null context before PermissionUtil is asked.
 */
package cn.uc.gamesdk.lib.common;

import cn.uc.gamesdk.lib.util.PermissionUtil;

/**
 * 登录方式的状态
 */
public class LoginState {

    /** YunOS平台的账号登录 */
    public static boolean isAliyunLogin() {
        return "aliyun".equals(GameConfig.platform);
    }

    /** 设备能否用短信登录 */
    public static boolean isSmsSupported() {
        return GameConfig.context != null && PermissionUtil.isSmsAvailable(GameConfig.context);
    }
}
