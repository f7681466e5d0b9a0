/*
 * Lifecycle and key callbacks an SDK web page receives from the screen hosting it, plus calls to
 * show, reopen and finish it.
 */
package cn.uc.gamesdk.core.bridge;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * SDK界面中的网页: 接收承载界面的生命周期与按键
 */
public interface WebBridge {
    void onResume();

    void onPause();

    void onStop();

    void onLowMemory();

    boolean isShowing();

    boolean onKeyDown(int code, KeyEvent e);

    /**
     * 新的打开请求, 参数在intent的"data"中
     */
    void onNewIntent(Intent i);

    /**
     * 把页面放到界面上并加载当前地址
     */
    void addView();

    void finish();
}
