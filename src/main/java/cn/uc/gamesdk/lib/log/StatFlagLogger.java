/*
 * Records numbered flags and values as backtick-joined lines under StatCache's FLAG type, and logs
 * each one at debug level first. getStatEvent only builds an event; nothing is stored until it is
 * passed to StatReporter.report.
 */
package cn.uc.gamesdk.lib.log;

import cn.uc.gamesdk.lib.net.ApiResult;

/**
 * 按编号记录的统计标记与数值
 */
public class StatFlagLogger {

    private static final String TAG = "StatFlagLogger";

    public static void recordValue(int id, int value) {
        save(id + "`" + value);
    }

    public static void recordFlag(int id, boolean flag) {
        // True saves 1 and false saves 0, e.g. id 4 gives "4`1" or "4`0".
        save(id + "`" + (flag ? 1 : 0));
    }

    public static void log(int id) {
        save(String.valueOf(id));
    }

    /**
     * 取一个该编号的事件, 调用方补充参数后用StatReporter.report上报
     */
    public static StatEvent getStatEvent(int id) {
        return new StatEvent(id, 1);
    }

    /**
     * 记录一次接口调用的结果: 成功为1, 否则为错误码
     */
    public static void recordResult(int id, ApiResult r) {
        if (r == null) {
            save(id + "`-1");
        } else {
            save(id + "`" + (r.isSuccess() ? 1 : r.getCode()));
        }
    }

    private static void save(String line) {
        Logger.debug(TAG, "save", line);
        StatCache.save(line, StatConst.FLAG);
    }
}
