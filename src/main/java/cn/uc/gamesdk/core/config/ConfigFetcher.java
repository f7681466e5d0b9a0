/*
 * Reloads the server configuration on a worker thread and reports the notice entry, and checks
 * whether the network is up using the app context.
 */
package cn.uc.gamesdk.core.config;

import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.config.RemoteConfig;
import cn.uc.gamesdk.lib.task.TaskRunner;
import cn.uc.gamesdk.lib.util.net.NetworkUtils;

/**
 * 服务器配置的获取与网络检查
 */
public class ConfigFetcher {

    /** 公告配置的配置项 */
    public static final String KEY_NOTICE = "notice";

    /**
     * 在工作线程中刷新服务器配置，回调公告配置(JSON数组文本，没有时为null)
     */
    public static void fetch(final Callback<String> cb) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = RemoteConfig.getInstance().reload();
                // The code is 1 when reload reports success and 0 otherwise. The notice text is
                // read either way, so a failed reload still delivers whatever RemoteConfig already
                // holds. The callback runs on the worker thread.
                cb.callback(ok ? 1 : 0, RemoteConfig.getInstance().getString(KEY_NOTICE));
            }
        });
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(GameConfig.context);
    }
}
