/*
 * Forwards file opening to ApkUtils.openFile, which picks the MIME type and starts a view intent.
 */
package cn.uc.gamesdk.lib.util.file;

import cn.uc.gamesdk.lib.util.apk.ApkUtils;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 打开下载的文件, apk则安装
     */
    public static void openFile(String path) {
        ApkUtils.openFile(path);
    }
}
