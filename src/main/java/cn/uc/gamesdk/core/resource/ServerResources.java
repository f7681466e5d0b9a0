/*
 * Reads a file that the server delivered into the app's files directory, returning its text, or
 * null when it is absent or unreadable.
 */
package cn.uc.gamesdk.core.resource;

import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.IoUtils;
import cn.uc.gamesdk.lib.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 服务端下发的配置文件, 保存在应用的files目录
 */
public class ServerResources {

    private static final String TAG = "ServerResources";

    /**
     * @return 文件内容, 没有文件为null
     */
    public static String readServerFile(String name) {
        // Needs GameConfig.context to be set. name is resolved against getFilesDir(), so a name
        // containing slashes reaches subdirectories.
        File f = new File(GameConfig.context.getFilesDir(), name);
        // A missing file is the ordinary null case and is not logged, unlike a read failure below.
        if (!f.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(f);
            return StreamUtils.readToString(in);
        } catch (IOException e) {
            Logger.error(TAG, "readServerFile", "读取失败:" + name, e);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
