/*
 * Writes behaviour records into StatCache under ACTION, STEP or EVENT. Each record is first logged
 * at debug level, with its type standing in as the method name.
 */
package cn.uc.gamesdk.lib.log;

/**
 * 行为统计: 各条记录写入StatCache
 */
public class StatReporter {

    private static final String TAG = "StatReporter";

    /** 用户操作计数 */
    public static void reportAction(String key) {
        save(key, StatConst.ACTION);
    }

    /** 流程步骤 */
    public static void reportStep(String key) {
        save(key, StatConst.STEP);
    }

    public static void report(String key) {
        report(key, false);
    }

    public static void report(String key, boolean now) {
        save(key, StatConst.EVENT);
        // The now flag only adds a debug line; the record is cached the same way either way.
        if (now) {
            Logger.debug(TAG, "report", "立即上报: " + key);
        }
    }

    public static void report(StatEvent e) {
        // A null event is ignored; otherwise its toString line is stored.
        if (e != null) {
            save(e.toString(), StatConst.EVENT);
        }
    }

    public static void record(String key) {
        // Stored under STEP, the same as reportStep.
        save(key, StatConst.STEP);
    }

    private static void save(String line, String type) {
        Logger.debug(TAG, type, line);
        StatCache.save(line, type);
    }
}
