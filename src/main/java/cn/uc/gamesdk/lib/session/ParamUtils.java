/*
 * Stores one process-wide string under a lock. Saving null resets it to the empty string, so
 * getSvrParam never returns null.
 */
package cn.uc.gamesdk.lib.session;

/**
 * 服务器下发、下次请求时带回的参数
 */
public class ParamUtils {

    private static String svrParam = "";

    public static synchronized String getSvrParam() {
        return svrParam;
    }

    public static synchronized void saveSvrParam(String p) {
        svrParam = p == null ? "" : p;
    }
}
