/*
 * Gathers helpers that depend on the context stored in GameConfig: showing a toast, opening assets
 * and checking connectivity. It also holds yes/no queries that forward to ForegroundMonitor,
 * BaseWidgetCtrl and SdkViewCtrl. The toast and network helpers do nothing or return false when
 * that context is null, while openAsset throws an IOException instead.
 */
package cn.uc.gamesdk.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import cn.uc.gamesdk.core.account.widget.BaseWidgetCtrl;
import cn.uc.gamesdk.core.view.ForegroundMonitor;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.lib.common.GameConfig;

/**
 * 提示与应用状态工具
 */
public class ToastUtil {

    public static void show(final String msg) {
        final Context context = GameConfig.context;
        if (context == null || msg == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        };
        // On the main thread the toast is shown at once; from any other thread it is posted to the
        // main looper, which Toast needs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public static Context getContext() {
        return GameConfig.context;
    }

    /**
     * 打开apk中assets下的文件
     */
    public static InputStream openAsset(String path) throws IOException {
        Context context = GameConfig.context;
        if (context == null) {
            throw new IOException("context is null");
        }
        return context.getAssets().open(path);
    }

    public static boolean isNetworkAvailable() {
        Context context = GameConfig.context;
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppForeground() {
        return ForegroundMonitor.getInstance().isForeground();
    }

    /**
     * 登录窗口显示中时, SDK界面不随onStop关闭(如用户切出去取验证码)
     */
    public static boolean shouldKeepActivity() {
        return BaseWidgetCtrl.isShowing();
    }

    /**
     * 应用已退到后台时, SDK界面在onStop时关闭
     */
    public static boolean shouldFinishOnStop() {
        // Derived from foreground state only: it returns true whenever ForegroundMonitor reports
        // background.
        return !isAppForeground();
    }

    /**
     * SDK界面已可使用(承载界面的Activity存在且未结束)
     */
    public static boolean isUiReady() {
        return SdkViewCtrl.getInstance().isActivityAlive();
    }
}
