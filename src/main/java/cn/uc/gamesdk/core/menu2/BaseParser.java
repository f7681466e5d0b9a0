package cn.uc.gamesdk.core.menu2;

import android.content.Context;

import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 配置文件的读取: 优先读下载到本地的文件, 没有时读assets里自带的
 */
public abstract class BaseParser {

    private static final String TAG = "BaseParser";

    /**
     * @param localPath 相对应用files目录的本地文件
     * @param assetPath assets中的文件
     * @return 文件流, 都没有时返回null
     */
    protected InputStream getInputStream(String localPath, String assetPath) {
        Context context = GameConfig.context;
        if (context == null) {
            return null;
        }
        try {
            File local = new File(context.getFilesDir(), localPath);
            if (local.isFile()) {
                return new FileInputStream(local);
            }
            return context.getAssets().open(assetPath);
        } catch (IOException e) {
            Logger.debug(TAG, "getInputStream", "配置文件不存在:" + assetPath);
            return null;
        }
    }
}
