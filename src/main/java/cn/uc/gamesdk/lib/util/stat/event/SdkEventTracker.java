/*
 * Sends a "session_start" report through StatReporter on every start call.
 */
package cn.uc.gamesdk.lib.util.stat.event;

import cn.uc.gamesdk.lib.log.StatReporter;

/**
 * 登录后的事件跟踪: 记录一次会话开始
 */
public class SdkEventTracker {

    public void start() {
        StatReporter.report("session_start", true);
    }
}
