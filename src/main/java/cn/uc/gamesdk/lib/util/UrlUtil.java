/*
 * Extracts the last path segment of an address through Uri.parse; for example "h/a/b.apk" gives
 * "b.apk".
 */
package cn.uc.gamesdk.lib.util;

import android.net.Uri;

/**
 * 网址工具
 */
public class UrlUtil {

    /**
     * 网址路径的最后一段, 没有则为null
     */
    public static String getFileName(String url) {
        return url == null ? null : Uri.parse(url).getLastPathSegment();
    }
}
