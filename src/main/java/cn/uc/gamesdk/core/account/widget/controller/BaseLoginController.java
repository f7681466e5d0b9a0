/*
 * Base for login screen controllers: a subclass builds a BaseWidget for a view type, and this
 * class attaches it centred over the Activity's content, replacing the widget shown before.
 * showView first obtains an Activity from SdkViewCtrl when none was given, then calls createWidget
 * with the type set by setViewType. Adding and removing widgets run on the main thread, re-posting
 * through the main-looper handler otherwise; that handler also turns messages 1 and 2 into showing
 * and dismissing the loading notice. A back key not consumed by onKeyEvent closes the screen when
 * BaseWidgetCtrl allows cancelling.
 */
package cn.uc.gamesdk.core.account.widget.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONObject;

import cn.uc.gamesdk.core.account.widget.BaseWidgetCtrl;
import cn.uc.gamesdk.core.loading.NoticeStats;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.core.widget.view.BaseWidget;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StreamUtils;
import cn.uc.gamesdk.lib.util.ToastUtil;

/**
 * 登录界面控制器的基类: 创建控件并把它显示在SDK界面(Activity)上.
 * handler的消息1显示加载框, 2关闭加载框.
 */
public abstract class BaseLoginController {

    private static final String TAG = "BaseLoginController";

    protected Activity activity;
    protected BaseWidget currentWidget;
    protected Handler handler;
    /**
     * Called with code -1 and the Activity when the back key cancels the login screen; may be
     * null.
     */
    private final Callback<Activity> callback;
    /**
     * Passed to createWidget by showView; stays 0 unless setViewType was called first.
     */
    private int viewType;

    public BaseLoginController(Activity activity, Callback<Activity> callback) {
        this.activity = activity;
        this.callback = callback;
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Falls back to the toast context because activity can still be null before
                    // showView obtains one.
                    NoticeStats.show(BaseLoginController.this.activity != null
                            ? BaseLoginController.this.activity : ToastUtil.getContext());
                } else if (msg.what == 2) {
                    NoticeStats.dismiss();
                }
            }
        };
    }

    /**
     * 按界面类型创建控件
     */
    protected abstract BaseWidget createWidget(int type);

    /**
     * 控件的配置(宽高)
     */
    protected abstract BaseConfig getConfig();

    /**
     * 控件处理按键, 返回true表示已处理
     */
    protected boolean onKeyEvent(int code, KeyEvent e) {
        return false;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setViewType(int type) {
        this.viewType = type;
    }

    /**
     * 显示登录界面; 没有Activity时先取得SDK界面
     */
    public boolean showView() {
        // Returns true at once, although the widget appears only when the asynchronous callback
        // delivers a non-null Activity; a null result leaves nothing shown.
        if (activity == null) {
            SdkViewCtrl.getInstance().runWithActivity(new Callback<Activity>() {
                @Override
                public void callback(Integer code, Activity data) {
                    if (data != null) {
                        activity = data;
                        showWidget(createWidget(viewType));
                    }
                }
            });
            return true;
        }
        showWidget(createWidget(viewType));
        return true;
    }

    /**
     * 用新控件替换当前显示的控件
     */
    protected void showWidget(final BaseWidget w) {
        if (w == null || activity == null) {
            Logger.warn(TAG, "showWidget", "控件或activity为空");
            return;
        }
        // Called off the main thread, the same widget is re-posted to the main looper so view
        // changes happen there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showWidget(w);
                }
            });
            return;
        }
        // Only one widget is kept: the previous one is detached before the new one is added.
        removeCurrent();
        BaseConfig config = getConfig();
        // A zero width or height in the config means not set: width then fills the parent and
        // height wraps content, e.g. width 340 with height 0 gives 340 x WRAP_CONTENT.
        int width = config != null && config.width != 0 ? config.width : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = config != null && config.height != 0 ? config.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, android.view.Gravity.CENTER);
        activity.addContentView(w, lp);
        currentWidget = w;
        Logger.debug(TAG, "showWidget", "显示控件: " + w.getClass().getSimpleName());
    }

    /**
     * 关闭当前控件
     */
    public void closeWindow() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    closeWindow();
                }
            });
            return;
        }
        removeCurrent();
    }

    public boolean isWidgetShown() {
        // True only while the current widget is still attached to a parent, so a widget removed
        // elsewhere counts as not shown.
        return currentWidget != null && currentWidget.getParent() != null;
    }

    /**
     * 按键先交给控件; 未处理的返回键在可取消时关闭登录界面和SDK界面, 并通知创建者(-1)
     */
    public boolean onKeyDown(int code, KeyEvent e) {
        if (onKeyEvent(code, e)) {
            return true;
        }
        // Keys other than back that the widget did not handle are passed on to the caller.
        if (code != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (BaseWidgetCtrl.isCancelable()) {
            // Captured before teardown so the callback receives the Activity this screen used.
            Activity a = activity;
            closeWindow();
            BaseWidgetCtrl.dismiss();
            if (callback != null) {
                callback.callback(-1, a);
            }
            SdkViewCtrl.getInstance().finishActivity();
        }
        // The back key counts as consumed even when the screen is not cancelable, so in that case
        // it does nothing.
        return true;
    }

    /**
     * 读取assets中的控件配置
     */
    protected JSONObject loadConfigJson(String file) {
        try {
            String text = StreamUtils.readToString(ToastUtil.openAsset(file));
            // Returns null when the asset text is null or when reading or parsing fails; callers
            // must handle null.
            return text == null ? null : new JSONObject(text);
        } catch (Exception e) {
            Logger.warn(TAG, "loadConfigJson", "读取配置失败: " + file + " " + e.getMessage());
            return null;
        }
    }

    private void removeCurrent() {
        // Detaches only when the parent is a ViewGroup, but clears the reference either way.
        if (currentWidget != null && currentWidget.getParent() instanceof ViewGroup) {
            ((ViewGroup) currentWidget.getParent()).removeView(currentWidget);
        }
        currentWidget = null;
    }
}
