/*
 * Shows a strip at the top of the current activity during automatic login, holding a status text
 * and a switch-account button that counts down seconds. After login it swaps to a welcome text
 * that closes itself after two seconds. The public methods only choose the text. Each one reaches
 * showLoginingText, showWelcomeText or close through runOnMain. open() reuses or builds the one
 * static Dialog, and close() cancels both pending Runnables and clears the shared static fields.
 * Because the countdown and the auto-close are posted on GameConfig.mainHandler, each new text
 * first removes the pending ones.
 */
package cn.uc.gamesdk.core.prompt.auto;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.account.LoginController;
import cn.uc.gamesdk.core.prompt.config.AutoLoginConfig;
import cn.uc.gamesdk.core.view.ActivityTracker;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;

/**
 * 自动登录提示条: 登录中显示账号、倒计时与"切换账号", 登录成功后显示欢迎语
 */
public class AutoPromptManager {

    private static final String TAG = "AutoPromptManager";

    /** 欢迎语显示时长 */
    private static final int WELCOME_MILLIS = 2000;

    /**
     * The single strip dialog. prompt, owner, textView and switchButton are set together in open()
     * and cleared together in close(), so a non-null prompt means the other three are set as well.
     */
    private static Dialog prompt;
    private static Activity owner;
    private static TextView textView;
    private static Button switchButton;
    /**
     * Seconds left on the switch-account button. It is reset from AutoLoginConfig each time a
     * logging-in text is shown.
     */
    private static int countdown;

    /**
     * Ticks once a second. With an elapse of 3 the button reads (3), then (2), then (1), and at 0
     * it shows plain text and posts no further tick.
     */
    private static final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            // Once close() has cleared switchButton, a tick that still runs changes nothing and
            // does not reschedule itself.
            if (switchButton != null) {
                switchButton.setText(countdown > 0 ? "切换账号(" + countdown + ")" : "切换账号");
                if (countdown > 0) {
                    GameConfig.mainHandler.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Posted WELCOME_MILLIS after a welcome text to close the strip.
     */
    private static final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    public static void showLogining(String account) {
        showLoginingText("正在登录：" + account);
    }

    public static void showUcLogining() {
        showLoginingText("正在登录游戏账号");
    }

    public static void showQqLogining(String mid) {
        showLoginingText("正在使用QQ账号登录");
    }

    public static void showAlipayLogining(String mid) {
        showLoginingText("正在使用支付宝账号登录");
    }

    public static void showTaobaoLogining(String mid) {
        showLoginingText("正在使用淘宝账号登录");
    }

    public static void showThirdPartyLogining(String nick) {
        showLoginingText("正在登录：" + nick);
    }

    /**
     * 一键登录提示
     */
    public static void show(String icon) {
        Logger.debug(TAG, "show", "icon=" + icon);
        showLoginingText("正在一键登录");
    }

    /**
     * Changes only the text of a strip that is already shown. It neither opens a strip nor
     * restarts the countdown.
     */
    public static void updateQqNickname(final String nick) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (textView != null) {
                    textView.setText("正在登录：" + nick);
                }
            }
        });
    }

    public static void showUcWelcome() {
        showWelcomeText("欢迎回来");
    }

    public static void showWelcome(String name) {
        showWelcomeText("欢迎回来，" + name);
    }

    public static void showEmptyWelcome() {
        showWelcomeText("欢迎回来");
    }

    public static void showQqWelcome(String nick) {
        showWelcomeText("欢迎回来，QQ用户 " + nick);
    }

    public static void showAlipayWelcome(String nick) {
        showWelcomeText("欢迎回来，支付宝用户 " + nick);
    }

    public static void showTaobaoWelcome(String nick) {
        showWelcomeText("欢迎回来，淘宝用户 " + nick);
    }

    public static void showPartnerWelcome(String nick) {
        showWelcomeText("欢迎回来，合作账号 " + nick);
    }

    /**
     * 一键登录成功
     */
    public static void dismissOnSuccess(String icon) {
        showWelcomeText("登录成功");
    }

    /**
     * close() runs through runOnMain like every other entry point, which also cancels pending
     * ticks and the auto-close.
     */
    public static void dismiss() {
        runOnMain(dismissTask);
    }

    private static void showLoginingText(final String text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // When no usable activity exists, nothing is shown and no countdown starts.
                if (!open(text)) {
                    return;
                }
                // Cancels any earlier countdown so that two tickers never decrement the same
                // counter.
                GameConfig.mainHandler.removeCallbacks(countdownTask);
                countdown = AutoLoginConfig.getAutoLoginElapse();
                // Made visible again because a welcome text may have hidden the button on the
                // reused dialog.
                switchButton.setVisibility(View.VISIBLE);
                // A zero or negative elapse shows plain text and posts no tick.
                switchButton.setText(countdown > 0 ? "切换账号(" + countdown + ")" : "切换账号");
                if (countdown > 0) {
                    GameConfig.mainHandler.postDelayed(countdownTask, 1000);
                }
            }
        });
    }

    private static void showWelcomeText(final String text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!open(text)) {
                    return;
                }
                // Stops the countdown so the hidden button is not updated. A later logging-in text
                // restarts it.
                GameConfig.mainHandler.removeCallbacks(countdownTask);
                switchButton.setVisibility(View.GONE);
                // open() has already removed any earlier dismissTask, so the strip closes 2000 ms
                // after the latest welcome text.
                GameConfig.mainHandler.postDelayed(dismissTask, WELCOME_MILLIS);
            }
        });
    }

    /**
     * 显示提示条(已显示时只换文字), 没有可用的界面时返回false
     */
    private static boolean open(String text) {
        Logger.debug(TAG, "open", text);
        // Cancelled up front so that a pending close from an earlier welcome text cannot dismiss
        // the new text.
        GameConfig.mainHandler.removeCallbacks(dismissTask);
        // Reuses the dialog only while it is showing and its activity is not finishing. Otherwise
        // the dialog is torn down and rebuilt on the current activity.
        if (prompt != null && prompt.isShowing() && !owner.isFinishing()) {
            textView.setText(text);
            return true;
        }
        // close() also cancels the countdown, so the callers restart it after open returns true.
        close();
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            Logger.warn(TAG, "open", "没有可显示提示的界面");
            return false;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(24, 12, 24, 12);
        layout.setBackgroundColor(Color.argb(220, 40, 40, 40));
        textView = new TextView(activity);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        // A zero width with weight 1 lets the text take the space left beside the button.
        layout.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        switchButton = new Button(activity);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(TAG, "onClick", "切换账号");
                // The strip is closed before cancelLogin(false) is called.
                close();
                LoginController.cancelLogin(false);
            }
        });
        layout.addView(switchButton);

        // Kept so that a later open() can check whether this activity is finishing before it
        // reuses the dialog.
        owner = activity;
        prompt = new Dialog(activity);
        prompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key does not dismiss the strip. Here close() is what
        // dismisses it.
        prompt.setCancelable(false);
        prompt.setContentView(layout);
        Window window = prompt.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.TOP);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // 不挡住游戏界面的操作
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        prompt.show();
        return true;
    }

    private static void close() {
        // Both callbacks are removed even when no dialog exists, so a stray tick or auto-close
        // cannot fire later.
        GameConfig.mainHandler.removeCallbacks(countdownTask);
        GameConfig.mainHandler.removeCallbacks(dismissTask);
        if (prompt != null) {
            // A dialog that is no longer showing is still dropped, so the next open() builds a new
            // one.
            if (prompt.isShowing()) {
                prompt.dismiss();
            }
            prompt = null;
            owner = null;
            textView = null;
            switchButton = null;
        }
    }

    private static void runOnMain(Runnable r) {
        // Runs inline when already on the main looper, so UI changes made there take effect before
        // the method returns. Otherwise it posts to GameConfig.mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            GameConfig.mainHandler.post(r);
        }
    }
}
