/*
 * Reads a bundled asset file, opened through ToastUtil.openAsset, into a string.
 */
package cn.uc.gamesdk.core.resource;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.IoUtils;
import cn.uc.gamesdk.lib.util.StreamUtils;
import cn.uc.gamesdk.lib.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * SDK自带的默认配置文件(assets)
 */
public class DefaultResources {

    private static final String TAG = "DefaultResources";

    /**
     * @return 文件内容, 没有文件为null
     */
    public static String readDefaultFile(String name) {
        InputStream in = null;
        try {
            in = ToastUtil.openAsset(name);
            return StreamUtils.readToString(in);
        } catch (IOException e) {
            // An IOException from opening or reading is logged with the file name and turned into
            // null, the same result as for an absent file.
            Logger.error(TAG, "readDefaultFile", "读取失败:" + name, e);
            return null;
        } finally {
            // Runs whether or not the stream was opened.
            IoUtils.closeQuietly(in);
        }
    }
}
