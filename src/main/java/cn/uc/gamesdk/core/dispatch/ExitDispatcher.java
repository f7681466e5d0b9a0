/*
 * Passes results to the game. Login results queue through put and leave in order on dispatch, each
 * as a separate EVENT_LOGIN_RESULT callback to CoreDispatcher's SDK listener; exit sends
 * EVENT_EXIT straight away. Business results go through notifyResult to the one listener
 * registered for that business. The queue and the listener map each have their own lock.
 */
package cn.uc.gamesdk.core.dispatch;

import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把结果交给游戏: 登录结果先排队(put), 再一起发出(dispatch), 经CoreDispatcher的宿主监听送达;
 * 业务结果送给该业务登记的监听.
 */
public class ExitDispatcher {

    private static final String TAG = "ExitDispatcher";

    /** 宿主事件: 登录结果, data {"code": int, "msg": String} */
    public static final int EVENT_LOGIN_RESULT = 2;
    /** 宿主事件: 退出登录, data {"code": int, "msg": String} */
    public static final int EVENT_EXIT = 3;

    /**
     * Guarded by its own monitor, so put and dispatch may run on different threads.
     */
    private static final List<Bundle> results = new ArrayList<Bundle>();
    private static final Map<String, UCCallbackListener<String>> listeners = new HashMap<String, UCCallbackListener<String>>();

    private static Bundle toBundle(int code, String msg) {
        Bundle b = new Bundle();
        b.putInt("code", code);
        b.putString("msg", msg);
        return b;
    }

    public static void put(int code, String msg) {
        synchronized (results) {
            results.add(toBundle(code, msg));
        }
    }

    public static void dispatch() {
        // 结果交给游戏后, 登录流程结束
        GameConfig.isLogining = false;
        // The queue is copied and cleared under the lock, and callbacks run outside it, so a
        // listener that calls put neither deadlocks nor changes this batch; its result waits for
        // the next dispatch. Example: put(0,"a"), put(1,"b"), dispatch sends two callbacks in that
        // order and leaves the queue empty.
        List<Bundle> list;
        synchronized (results) {
            list = new ArrayList<Bundle>(results);
            results.clear();
        }
        for (Bundle b : list) {
            Logger.debug(TAG, "dispatch", "code:" + b.getInt("code") + ", msg:" + b.getString("msg"));
            CoreDispatcher.getInstance().getSdkCallbackListener().callback(EVENT_LOGIN_RESULT, b);
        }
    }

    /**
     * Sends this result together with any results queued earlier, which go first.
     */
    public static void dispatchResult(int code, String msg) {
        put(code, msg);
        dispatch();
    }

    public static void exit(int code, String msg) {
        Logger.debug(TAG, "exit", "code:" + code + ", msg:" + msg);
        CoreDispatcher.getInstance().getSdkCallbackListener().callback(EVENT_EXIT, toBundle(code, msg));
    }

    public static void register(String business, UCCallbackListener<String> listener) {
        synchronized (listeners) {
            // A second registration for the same business replaces the first listener.
            listeners.put(business, listener);
        }
    }

    public static void notifyResult(String business, int code, String msg) {
        UCCallbackListener<String> listener;
        synchronized (listeners) {
            listener = listeners.get(business);
        }
        // Without a listener, the result is logged and dropped.
        if (listener == null) {
            Logger.warn(TAG, "notifyResult", "业务(" + business + ")没有监听");
            return;
        }
        // Called outside the lock, so the listener may call register without blocking.
        listener.callback(code, msg);
    }
}
