/*
 * Shows one non-cancelable loading dialog, created and removed only on the main thread. show
 * clears the stopped flag and then builds the dialog on the main thread; stop only blocks a show
 * that has not run yet. A dialog already visible stays until dismiss, which closes it and forgets
 * it and its owner.
 */
package cn.uc.gamesdk.core.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.ActivityTracker;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;

/**
 * 加载中的提示框
 */
public class NoticeStats {

    private static final String TAG = "NoticeStats";

    /**
     * Touched only inside runnables run on the main thread, so they need no locking.
     */
    private static Dialog dialog;
    private static Activity owner;

    /** stop 之后还未显示的加载框不再显示 */
    private static volatile boolean stopped = false;

    public static void show(final Context c) {
        // Cleared before posting, so a stop that comes after show but before the posted runnable
        // runs still cancels the display.
        stopped = false;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // A context that is not an Activity falls back to ActivityTracker's current
                // activity.
                Activity activity = (c instanceof Activity) ? (Activity) c
                        : ActivityTracker.getInstance().getCurrentActivity();
                showOn(activity);
            }
        });
    }

    /**
     * Delegates with GameConfig.context, so the dialog goes on the tracked current activity unless
     * that context is itself an Activity.
     */
    public static void show(int style) {
        show(GameConfig.context);
    }

    /**
     * 结束加载, 可在任意线程调用
     */
    public static void stop() {
        stopped = true;
    }

    public static void dismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = null;
                    owner = null;
                }
            }
        });
    }

    private static void showOn(Activity activity) {
        if (stopped) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            Logger.warn(TAG, "show", "没有可显示加载框的界面");
            return;
        }
        // A dialog that is still showing on a live owner is kept as is. Otherwise a new one is
        // built, and the old references are replaced.
        if (dialog != null && dialog.isShowing() && !owner.isFinishing()) {
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(30, 20, 30, 20);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText("加载中...");
        text.setPadding(20, 0, 0, 0);
        layout.addView(text);

        owner = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back press and outside taps do not close it; only dismiss does.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        dialog.show();
    }

    private static void runOnMain(Runnable r) {
        // Runs inline on the main thread; from any other thread it is posted to
        // GameConfig.mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            GameConfig.mainHandler.post(r);
        }
    }
}
