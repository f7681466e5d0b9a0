/*
 * Dialog that keeps every started, not yet stopped instance in a static list. canFinish blocks
 * closing the SDK screen while any listed dialog is owned by SdkViewCtrl's activity. After
 * markStopped, the next canFinish clears the flag, dismisses every listed dialog and allows
 * closing.
 */
package cn.uc.gamesdk.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.uc.gamesdk.core.view.SdkViewCtrl;

/**
 * 显示在Activity上的对话框: 它显示期间, SDK界面不会被SdkViewCtrl结束(除非界面已被停止).
 * finish()关闭所有显示中的此类对话框, 用于打开SDK页面之后.
 */
public class ActivityGuard extends Dialog {

    /**
     * Copy-on-write, so finish can loop over a snapshot while dismiss leads to onStop removing
     * entries from the live list.
     */
    private static final List<ActivityGuard> showing = new CopyOnWriteArrayList<ActivityGuard>();
    private static volatile boolean stopped = false;

    public ActivityGuard(Activity activity) {
        super(activity);
        setOwnerActivity(activity);
    }

    @Override
    protected void onStart() {
        super.onStart();
        showing.add(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        showing.remove(this);
    }

    /**
     * 对话框中的网页, 返回键先在其中后退; 没有时为null
     */
    protected WebView getWebView() {
        return null;
    }

    /**
     * 关闭所有显示中的对话框
     */
    public static void finish() {
        for (ActivityGuard g : showing) {
            g.dismiss();
        }
        // Also drops any entries whose onStop did not remove them during the loop.
        showing.clear();
    }

    /**
     * SDK界面已停止, 下次结束界面时不再保留
     */
    public static void markStopped() {
        stopped = true;
    }

    /**
     * SDK界面上没有显示中的对话框(或界面已停止)时可以结束它
     */
    public static boolean canFinish() {
        // The flag is one-shot: only the first canFinish after markStopped skips the owner check.
        if (stopped) {
            stopped = false;
            finish();
            return true;
        }
        Activity container = SdkViewCtrl.getInstance().getActivity();
        for (ActivityGuard g : showing) {
            if (g.getOwnerActivity() == container) {
                return false;
            }
        }
        return true;
    }
}
