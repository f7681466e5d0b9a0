/*
 * Locates the updated resources under the app data directory and opens files from there.
 */
package cn.uc.gamesdk.core.resource;

import cn.uc.gamesdk.lib.common.GameConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 更新下来的资源，存放在应用数据目录的ucgamesdk下
 */
public class UpdateResources {

    public static File getRoot() {
        // The parent of getFilesDir() is the app data directory, so the root sits beside files as
        // <data dir>/ucgamesdk.
        return new File(GameConfig.context.getFilesDir().getParentFile(), "ucgamesdk");
    }

    /**
     * 打开更新资源中的文件，不存在时抛出IOException
     */
    public static InputStream openStream(String relPath) throws IOException {
        // relPath is resolved under getRoot(). The caller must close the returned stream.
        return new FileInputStream(new File(getRoot(), relPath));
    }
}
