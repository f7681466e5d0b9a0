/*
 * Through Application lifecycle callbacks, keeps an oldest-first list of weakly held host
 * activities and a weak reference to the last resumed one. It broadcasts ACTION_ACTIVITY_CHANGED
 * within the app's own package when the resumed activity changes. getInstance() runs init() on
 * every call, so registration happens as soon as GameConfig.application is available. The
 * list-changing callbacks and the public getters synchronize on the tracker, so the list and
 * current are read and changed under one lock. Start and stop events are forwarded to
 * ForegroundMonitor.
 */
package cn.uc.gamesdk.core.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;

/**
 * 跟踪宿主的Activity: 最上层的Activity和当前(最近resume的)Activity.
 * 当前Activity变化时发出广播"cn.uc.gamesdk.nofity.activity".
 */
public class ActivityTracker {

    public static final String ACTION_ACTIVITY_CHANGED = "cn.uc.gamesdk.nofity.activity";
    private static final String TAG = "ActivityTracker";
    private static final ActivityTracker instance = new ActivityTracker();

    /**
     * Weak references, so the list does not keep activities alive. Entries that have been cleared
     * are pruned by remove().
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();
    private WeakReference<Activity> current = null;
    /**
     * The Application the callbacks are registered on, used to detect a replaced application.
     */
    private Application registered = null;

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (ActivityTracker.this) {
                // Removing first keeps at most one entry per activity and drops cleared references
                // before the new entry is appended at the end.
                remove(activity);
                activities.add(new WeakReference<Activity>(activity));
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            ForegroundMonitor.getInstance().onActivityStarted();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            boolean changed;
            synchronized (ActivityTracker.this) {
                // A broadcast is due when there was no current activity, when the old one was
                // collected, or when it was a different activity. Resuming the same activity again
                // sends nothing.
                changed = current == null || current.get() != activity;
                current = new WeakReference<Activity>(activity);
                // Entries added here go to index 0, so they rank below any activity created while
                // tracking was active.
                if (!contains(activity)) {
                    // 开始跟踪前已创建的Activity
                    activities.add(0, new WeakReference<Activity>(activity));
                }
            }
            // The broadcast is sent after the lock is released.
            if (changed) {
                Logger.debug(TAG, "onActivityResumed", "当前activity: " + activity.getClass().getSimpleName());
                Intent intent = new Intent(ACTION_ACTIVITY_CHANGED);
                // setPackage limits delivery to receivers in the host's own package.
                intent.setPackage(activity.getPackageName());
                activity.getApplicationContext().sendBroadcast(intent);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            ForegroundMonitor.getInstance().onActivityStopped();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (ActivityTracker.this) {
                remove(activity);
                // Clears current only when it points at this activity. getCurrentActivity then
                // falls back to the top of the list.
                if (current != null && current.get() == activity) {
                    current = null;
                }
            }
        }
    };

    private ActivityTracker() {
    }

    /**
     * 取得实例; 游戏已设置Application时随即开始跟踪
     */
    public static ActivityTracker getInstance() {
        // After the first registration, init() returns early as long as the same Application is
        // still set.
        instance.init();
        return instance;
    }

    /**
     * 在GameConfig.application上注册Activity生命周期回调(只注册一次)
     */
    public synchronized void init() {
        Application app = GameConfig.application;
        // Returns while no application is set, so a later getInstance() call registers once one
        // is.
        if (app == null || app == registered) {
            return;
        }
        // If GameConfig.application was replaced, the callbacks are moved from the old application
        // to the new one.
        if (registered != null) {
            registered.unregisterActivityLifecycleCallbacks(callbacks);
        }
        app.registerActivityLifecycleCallbacks(callbacks);
        registered = app;
    }

    /**
     * 最后创建且未销毁的Activity
     */
    public synchronized Activity getTopActivity() {
        // Scans from newest to oldest and skips cleared or finishing entries. For example, with
        // [A, B] where B is finishing, A is returned. Returns null when none qualifies.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a != null && !a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    /**
     * 最近resume的Activity, 没有时取最上层的
     */
    public synchronized Activity getCurrentActivity() {
        Activity a = current == null ? null : current.get();
        // When current was collected or is finishing, the result comes from getTopActivity() and
        // may be null.
        if (a == null || a.isFinishing()) {
            return getTopActivity();
        }
        return a;
    }

    /**
     * Callers hold the tracker lock.
     */
    private boolean contains(Activity activity) {
        for (WeakReference<Activity> ref : activities) {
            if (ref.get() == activity) {
                return true;
            }
        }
        return false;
    }

    private void remove(Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            // Also prunes entries whose activity was garbage collected. Iterating backwards keeps
            // the remaining indices valid while removing.
            if (a == null || a == activity) {
                activities.remove(i);
            }
        }
    }
}
