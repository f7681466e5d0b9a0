/*
 * Singleton relay between SDK code and the game host: SDK code gets the fixed dispatcher from
 * getSdkCallbackListener, and each call on it goes to whichever listener the host set last.
 */
package cn.uc.gamesdk.core;

import android.os.Bundle;

import cn.uc.gamesdk.core.view.ActivityTracker;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.log.Logger;

/**
 * 把SDK的事件转给游戏宿主设置的监听.
 * 事件: 0 启动SDK界面(data中的"intent"), 1 游戏账号登录(返回Bundle), 4 ucid变化
 */
public class CoreDispatcher {

    private static final String TAG = "CoreDispatcher";
    private static final CoreDispatcher instance = new CoreDispatcher();

    /**
     * Volatile because the host may set it on one thread while SDK events arrive on another.
     */
    private volatile SdkCallbackListener<Object, Bundle> hostListener;

    private final SdkCallbackListener<Object, Bundle> dispatcher = new SdkCallbackListener<Object, Bundle>() {
        @Override
        public Object callback(int event, Bundle data) {
            // Read once into a local, so a concurrent replacement cannot change it between the
            // null check and the call.
            SdkCallbackListener<Object, Bundle> l = hostListener;
            if (l == null) {
                Logger.warn(TAG, "callback", "宿主未设置监听, 丢弃事件: " + event);
                // Events sent before the host sets a listener are dropped and answered with null.
                return null;
            }
            return l.callback(event, data);
        }
    };

    private CoreDispatcher() {
    }

    public static CoreDispatcher getInstance() {
        return instance;
    }

    /**
     * 游戏宿主设置的监听
     */
    public void setSdkCallbackListener(SdkCallbackListener<Object, Bundle> l) {
        hostListener = l;
        // 宿主接入后开始跟踪它的Activity
        ActivityTracker.getInstance();
    }

    public SdkCallbackListener<Object, Bundle> getSdkCallbackListener() {
        return dispatcher;
    }
}
