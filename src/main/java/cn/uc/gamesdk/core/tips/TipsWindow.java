/*
 * Shows one tip view in a top-centred, full-width, non-focusable window, choosing at construction
 * which window manager and window type to use. With an Activity context or overlay permission it
 * uses that context's window manager; otherwise it attaches to the activity reported by
 * ActivityTracker and registers a receiver. When that activity changes while a tip is shown, the
 * receiver removes the tip from the old window manager and re-adds it through the new one. The
 * shown flag records whether tipView is currently added, and destroy hides the tip and unregisters
 * the receiver.
 */
package cn.uc.gamesdk.core.tips;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import cn.uc.gamesdk.core.view.ActivityTracker;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.PermissionChecker;

public class TipsWindow {
    private static final String TAG = "UCTips";
    private final int type;
    private LayoutParams layoutParams;
    private WindowManager windowManager;
    private View tipView;
    protected Handler handler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver receiver = null;
    private Context receiverContext = null;
    /**
     * True only between a successful addView and the next removal; show adds nothing while it is
     * set.
     */
    private boolean shown = false;
    /**
     * Set only in the activity fallback; the receiver compares it with the tracked activity by
     * hashCode to detect a change.
     */
    private Activity activity = null;

    public TipsWindow() {
        this(GameConfig.context);
        // Set after the delegated constructor, so the receiver's posts run on the looper of the
        // constructing thread; the Context-only constructor posts to the main looper.
        this.handler = new Handler(Looper.myLooper());
    }

    public TipsWindow(Context context) {
        type = 3;
        int paramType = LayoutParams.TYPE_APPLICATION;
        // An Activity gets an application window; overlay permission allows an overlay window;
        // otherwise the window must belong to an activity's window manager.
        if (context instanceof Activity || PermissionChecker.hasOverlayPermission(context)) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (!(context instanceof Activity)) {
                // A non-Activity context with overlay permission gets TYPE_APPLICATION_OVERLAY
                // from API 26 and TYPE_SYSTEM_ALERT below it.
                paramType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_SYSTEM_ALERT;
            }
        } else {
            Logger.debug(TAG, "<init>", "悬浮窗权限限制,使用activity方案");

            activity = ActivityTracker.getInstance().getCurrentActivity();
            if (activity == null) {
                Logger.report(TAG, "<init>", "unknown", "获取到的activity为空", null, 2, "core_4.3.4");
                // Returning here leaves windowManager and layoutParams null and registers no
                // receiver, so show returns false for this instance and hide does nothing.
                return;
            }
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            this.receiver = new BroadcastReceiver() {
                @Override
                public synchronized void onReceive(Context context, Intent intent) {
                    Logger.debug(TAG, "receiver", "activity发生改变");
                    // 先隐藏掉当前显示的window
                    final WindowManager manager = windowManager;
                    Activity activity = ActivityTracker.getInstance().getCurrentActivity();
                    if (activity != null && (TipsWindow.this.activity == null || TipsWindow.this.activity.hashCode() != activity.hashCode())) {
                        // When no tip is shown, the stored activity and manager stay as they were,
                        // so a later show still goes through them.
                        if (TipsWindow.this.shown) {
                            // 先保存新的activity,windowManager等对象
                            TipsWindow.this.activity = activity;
                            TipsWindow.this.windowManager = (WindowManager) activity
                                    .getSystemService(Context.WINDOW_SERVICE);
                            if (TipsWindow.this.shown) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 再显示加载新的activity
                                        removeView(manager);
                                        if (tipView != null) {
                                            show(tipView);
                                        }
                                    }
                                });

                            }
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter("cn.uc.gamesdk.nofity.activity");
            receiverContext = context.getApplicationContext();
            // From API 33 the receiver is registered as not exported, so broadcasts from other
            // apps do not reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                receiverContext.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                receiverContext.registerReceiver(this.receiver, filter);
            }
        }

        this.layoutParams = new LayoutParams();
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                | Gravity.TOP;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.type = paramType;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
    }

    private void removeView(WindowManager manager) {
        // A no-op unless a view is shown and a manager is given. An IllegalArgumentException from
        // removeView is logged and shown is still cleared, so a view whose window already went
        // away counts as hidden.
        if (tipView != null && shown && tipView != null && manager != null) {
            try {
                layoutParams.token = null;
                manager.removeView(tipView);
            } catch (IllegalArgumentException e) {
                Logger.warn(TAG, "hide", "隐藏view失败，可能activity被销毁 " + e.getMessage());
            }
            shown = false;
        }
    }

    /**
     * Recursive retry: starting at times 0, it tries with 0, 1 and 2, so at most three addView
     * attempts. Any exception counts as a failure, and the call with times 3 returns false without
     * trying.
     */
    private boolean tryAddView(View vTips, LayoutParams layoutParams, int times) {
        // 最多重试3次
        boolean success = false;
        if (times < 3) {
            try {
                windowManager.addView(vTips, layoutParams);
                success = true;
            } catch (Exception e) {
                Logger.warn(TAG, "show", "添加tips失败，activity有可能销毁了: " + e.getMessage());
                success = tryAddView(vTips, layoutParams, times + 1);
            }
        }
        return success;
    }

    public LayoutParams getLayoutParams() {
        return layoutParams;
    }

    /**
     * While a view is shown it stays the stored one, so hide and a re-add after an activity change
     * use the view on screen.
     */
    public synchronized boolean show(View vTips) {
        // A call while shown changes nothing and returns false, even for a different view.
        if (!shown) {
            this.tipView = vTips;
        }
        boolean success = false;
        if (!shown && tipView != null && windowManager != null) {
            Logger.debug(TAG, "show", "Tips will show");
            // shown follows the add result, so a failed add leaves the instance ready for another
            // show.
            success = tryAddView(tipView, layoutParams, 0);
            shown = success;
        }
        return success;
    }

    public synchronized boolean isShowing() {
        return shown;
    }

    public synchronized void hide() {
        removeView(windowManager);
    }

    public synchronized void destroy() {
        hide();
        // Clearing tipView after hiding means a re-show already posted by the receiver finds
        // nothing to add.
        this.tipView = null;
        if (this.receiver != null) {
            // Unregistered through the context it was registered with.
            receiverContext.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }

}
