/*
 * Lazily created singleton that forwards TrackEvent values to StatReporter under their constant
 * names.
 */
package cn.uc.gamesdk.core.tracking.event;

import cn.uc.gamesdk.lib.log.StatReporter;

/**
 * 埋点事件的上报入口
 */
public class TrackerManager {

    private static TrackerManager instance;

    public static synchronized TrackerManager getInstance() {
        if (instance == null) {
            instance = new TrackerManager();
        }
        return instance;
    }

    public void track(TrackEvent e) {
        if (e != null) {
            // A null event is ignored. Otherwise, for example, c_login_fail is reported as the
            // string "c_login_fail".
            StatReporter.report(e.name());
        }
    }
}
