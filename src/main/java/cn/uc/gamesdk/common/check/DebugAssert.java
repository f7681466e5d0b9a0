/*
 * Logs a failed condition through Logger.error and returns normally, so execution continues either
 * way.
 */
package cn.uc.gamesdk.common.check;

import cn.uc.gamesdk.lib.log.Logger;

/**
 * 调试断言: 条件不成立时记录错误, 不中断流程
 */
public class DebugAssert {

    public static void check(boolean cond, Object msg) {
        if (!cond) {
            Logger.error("DebugAssert", "check", "断言失败: " + msg);
        }
    }
}
