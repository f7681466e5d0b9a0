/*
 * Posts a Runnable to the main thread through GameConfig.mainHandler, or through a new main-looper
 * handler when that is unset; the Runnable is queued, never run inline.
 */
package cn.uc.gamesdk.common.thread;

import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.lib.common.GameConfig;

/**
 * 主线程执行
 */
public class MainThread {

    public static void post(Runnable r) {
        Handler h = GameConfig.mainHandler;
        if (h == null) {
            h = new Handler(Looper.getMainLooper());
        }
        h.post(r);
    }
}
