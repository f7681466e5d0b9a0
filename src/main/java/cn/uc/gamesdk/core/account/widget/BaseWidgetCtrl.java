/*
 * Registry of login screens keyed by view type. Factories are registered once, getController
 * creates or reuses one controller per type, and the cached controllers receive key presses and
 * are closed or dropped together. Two volatile flags, showing and cancelable, are shared with the
 * screens, and dismiss resets them to false and true.
 */
package cn.uc.gamesdk.core.account.widget;

import android.app.Activity;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyManager;
import cn.uc.gamesdk.core.account.widget.controller.BaseLoginController;
import cn.uc.gamesdk.core.account.widget.controller.LoginViewCtrl;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;

/**
 * 登录控件的注册表: 各类登录界面按登录界面类型(login_view_type)注册其控制器的创建方法,
 * 同一类型在界面关闭前只创建一个控制器.
 */
public class BaseWidgetCtrl {

    private static final String TAG = "BaseWidgetCtrl";

    /**
     * 按界面类型创建控制器
     */
    public interface ControllerFactory {
        BaseLoginController create(Activity activity);
    }

    /**
     * Maps type to factory; registering a type again replaces its earlier factory.
     */
    private static final Map<Integer, ControllerFactory> factories = new HashMap<Integer, ControllerFactory>();
    /**
     * Keeps the order in which each type was first stored since the last clear; replacing a type's
     * controller keeps its place. onKeyDown depends on this order.
     */
    private static final Map<Integer, BaseLoginController> controllers = new LinkedHashMap<Integer, BaseLoginController>();
    private static volatile boolean showing = false;
    private static volatile boolean cancelable = true;

    // 各登录界面的控制器: 账号/手机登录界面与修改密码(LoginViewCtrl), 第三方登录界面(300, 按当前平台)
    static {
        LoginViewCtrl.register();
        register(300, new ControllerFactory() {
            @Override
            public BaseLoginController create(Activity activity) {
                // Passes a null callback; for an unsupported platform the factory returns null, so
                // type 300 yields null.
                return ThirdPartyManager.createLoginCtrl(activity, GameConfig.platform, null);
            }
        });
    }

    /**
     * 注册一种登录界面类型的控制器
     */
    public static synchronized void register(int type, ControllerFactory factory) {
        factories.put(type, factory);
    }

    /**
     * 取该类型的控制器: 已创建(且属于同一Activity)时复用, 否则新建; 未注册的类型返回null
     */
    public static synchronized BaseLoginController getController(int type, Activity a) {
        BaseLoginController controller = controllers.get(type);
        // A null activity reuses any cached controller; a different activity gets a new controller
        // that replaces the cached entry.
        if (controller != null && (a == null || controller.getActivity() == a)) {
            return controller;
        }
        ControllerFactory factory = factories.get(type);
        if (factory == null) {
            Logger.warn(TAG, "getController", "未注册的登录界面类型: " + type);
            return null;
        }
        controller = factory.create(a);
        if (controller != null) {
            // The type is stamped on the controller before it is cached.
            controller.setViewType(type);
            controllers.put(type, controller);
        }
        return controller;
    }

    /**
     * 下一个显示的登录界面是否可用返回键关闭
     */
    public static void setCancelable(boolean value) {
        cancelable = value;
    }

    public static boolean isCancelable() {
        return cancelable;
    }

    public static boolean isShowing() {
        return showing;
    }

    public static void setShowing(boolean value) {
        showing = value;
    }

    /**
     * 按键交给最后创建且显示中的登录界面
     */
    public static boolean onKeyDown(Activity a, int code, KeyEvent e) {
        List<BaseLoginController> list;
        synchronized (BaseWidgetCtrl.class) {
            // Copied under the lock so controller code runs without holding it.
            list = new ArrayList<BaseLoginController>(controllers.values());
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            BaseLoginController c = list.get(i);
            if (!c.isWidgetShown()) {
                continue;
            }
            // The newest shown controller decides, and its false is returned without trying older
            // controllers.
            return c.onKeyDown(code, e);
        }
        return false;
    }

    /**
     * 登录界面已关闭
     */
    public static void dismiss() {
        showing = false;
        cancelable = true;
    }

    /**
     * 关闭所有登录界面
     */
    public static void closeAll() {
        List<BaseLoginController> list;
        synchronized (BaseWidgetCtrl.class) {
            list = new ArrayList<BaseLoginController>(controllers.values());
            // Cleared under the lock and closed outside it, so closeWindow runs without holding
            // the class lock.
            controllers.clear();
        }
        for (BaseLoginController c : list) {
            c.closeWindow();
        }
        dismiss();
    }

    /**
     * SDK界面结束时清空: 已创建的控制器随Activity一同丢弃
     */
    public static void reset() {
        synchronized (BaseWidgetCtrl.class) {
            // Unlike closeAll, this drops the controllers without calling closeWindow.
            controllers.clear();
        }
        dismiss();
    }
}
