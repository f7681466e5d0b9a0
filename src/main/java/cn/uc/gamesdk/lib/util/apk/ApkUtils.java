/*
 * Checks installed packages through AppUtils, and opens a downloaded file with a view intent whose
 * MIME type comes from the file extension.
 */
package cn.uc.gamesdk.lib.util.apk;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.app.AppUtils;

import java.io.File;

/**
 * 安装包与下载文件
 */
public class ApkUtils {

    private static final String TAG = "ApkUtils";

    public static boolean isInstalled(String pkg) {
        return AppUtils.isInstalled(pkg);
    }

    /**
     * 打开下载的文件, apk则安装
     */
    public static void openFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            Logger.error(TAG, "openFile", "文件不存在:" + path);
            return;
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = "apk".equalsIgnoreCase(ext) ? "application/vnd.android.package-archive"
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        // The new-task flag lets GameConfig.context start the activity even when it is not an
        // Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            GameConfig.context.startActivity(intent);
        } catch (Exception e) {
            Logger.error(TAG, "openFile", "无法打开文件:" + path, e);
        }
    }
}
