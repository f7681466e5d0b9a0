/*
 * Treats the SDK as ready once GameConfig.context is non-null; reset clears ViewHistory's stack of
 * opened pages and logs a debug line.
 */
package cn.uc.gamesdk.lib.log;

import cn.uc.gamesdk.core.page.ViewHistory;
import cn.uc.gamesdk.lib.common.GameConfig;

/**
 * SDK的运行状态: 游戏设置好上下文后即就绪; 新会话开始时清理上个会话留下的页面记录
 */
public class SdkCleanup {

    public static boolean isReady() {
        return GameConfig.context != null;
    }

    /**
     * 清理上个会话打开过的页面记录(不动当前的登录信息)
     */
    public static void reset() {
        ViewHistory.clearHistoryStack();
        Logger.debug("SdkCleanup", "reset", "已清理上个会话的页面记录");
    }
}
