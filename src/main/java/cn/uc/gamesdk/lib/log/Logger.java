/*
 * Thin wrapper over Android's Log that prefixes each tag with "gamesdk." and each message with the
 * method name. stat and report also keep a backtick-joined copy of the record in StatCache, under
 * the STAT or ERROR type, so those records can be read back from memory later.
 */
package cn.uc.gamesdk.lib.log;

import android.util.Log;

/**
 * SDK日志: 调试信息写到系统日志, 统计与异常另存到StatCache
 */
public class Logger {

    private static final String PREFIX = "gamesdk.";

    public static void debug(String tag, String method, String msg) {
        Log.d(PREFIX + tag, method + ": " + msg);
    }

    public static void info(String tag, String method, String msg) {
        Log.i(PREFIX + tag, method + ": " + msg);
    }

    public static void warn(String tag, String method, String msg) {
        Log.w(PREFIX + tag, method + ": " + msg);
    }

    public static void error(String tag, String method, String msg) {
        Log.e(PREFIX + tag, method + ": " + msg);
    }

    public static void error(String tag, String method, String msg, Throwable t) {
        Log.e(PREFIX + tag, method + ": " + msg, t);
    }

    /**
     * 记录一个统计点
     */
    public static void stat(String key, String step, String extra) {
        // A null extra becomes an empty tail, e.g. ("login", "start", null) gives "login`start`".
        String line = key + "`" + step + "`" + (extra == null ? "" : extra);
        Log.i(PREFIX + "stat", line);
        StatCache.save(line, StatConst.STAT);
    }

    /**
     * 上报一个异常(或错误信息), level越小越严重
     */
    public static void report(String tag, String method, String kind, String msg, Throwable t, int level, String ver) {
        // Fields in order: version, tag, method, kind, message and level, then the throwable's
        // text only when one is passed.
        String line = ver + "`" + tag + "`" + method + "`" + kind + "`" + msg + "`" + level
                + (t == null ? "" : "`" + t);
        Log.e(PREFIX + tag, method + ": " + kind + " " + msg, t);
        StatCache.save(line, StatConst.ERROR);
    }
}
