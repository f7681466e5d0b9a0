/*
 * Opens addresses in an external viewer through an implicit view intent, and reports whether
 * external storage is mounted.
 */
package cn.uc.gamesdk.lib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import cn.uc.gamesdk.lib.log.Logger;

/**
 * 外部浏览器与存储卡
 */
public class BrowserUtil {

    private static final String TAG = "BrowserUtil";

    /**
     * 用外部浏览器打开网址
     * 
     * @return 打开成功为true
     */
    public static boolean openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The new-task flag lets a non-Activity context, such as the application context,
            // start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "openUrl", "打开网址失败:" + url, e);
            return false;
        }
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
