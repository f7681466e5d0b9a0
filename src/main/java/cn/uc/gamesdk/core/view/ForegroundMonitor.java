/*
 * Counts started activities, fed by ActivityTracker's start and stop callbacks, and reports the
 * app as in the foreground while the count is above zero.
 */
package cn.uc.gamesdk.core.view;

/**
 * 记录应用是否在前台: 由ActivityTracker在Activity start/stop时更新
 */
public class ForegroundMonitor {

    private static final ForegroundMonitor instance = new ForegroundMonitor();

    private int startedCount = 0;

    private ForegroundMonitor() {
    }

    public static ForegroundMonitor getInstance() {
        return instance;
    }

    /**
     * Package-private, so only classes in this package can change the count.
     */
    synchronized void onActivityStarted() {
        startedCount++;
    }

    synchronized void onActivityStopped() {
        // Clamped at zero, so a stop without a counted start cannot drive the count negative.
        if (startedCount > 0) {
            startedCount--;
        }
    }

    public synchronized boolean isForeground() {
        return startedCount > 0;
    }
}
