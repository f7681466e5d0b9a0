/*
 * Decides whether native third-party login can run by checking that the device API level is above
 * 7.
 */
package cn.uc.gamesdk.core.account.thirdparty;

import android.os.Build;

/**
 * 第三方登录的运行环境
 */
public class ThirdPartyEnv {

    /**
     * 系统版本大于7时可使用原生第三方登录, 否则只能用网页登录
     */
    public static boolean isThirdPartyEnabled() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1;
    }
}
