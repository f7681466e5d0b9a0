/*
 * Type names that StatCache groups records under. Logger uses STAT and ERROR, StatFlagLogger uses
 * FLAG, and StatReporter uses ACTION, STEP and EVENT.
 */
package cn.uc.gamesdk.lib.log;

/**
 * StatCache中各类记录的类型名
 */
public class StatConst {
    public static final String STAT = "stat";
    public static final String ERROR = "error";
    public static final String ACTION = "action";
    public static final String STEP = "step";
    public static final String EVENT = "event";
    public static final String FLAG = "flag";
    public static final String DOWNLOAD = "download";
}
