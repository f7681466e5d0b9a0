/*
 * Answers permission questions for a context, returning false for a null context or permission
 * instead of throwing.
 */
package cn.uc.gamesdk.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * 权限检查
 */
public class PermissionChecker {

    /**
     * 是否可以显示悬浮窗
     */
    public static boolean hasOverlayPermission(Context context) {
        if (context == null) {
            return false;
        }
        // There is no runtime overlay check before Build.VERSION_CODES.M, so older devices always
        // report true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    public static boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        // Checks the calling process or, when not handling an IPC call, this app itself.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
