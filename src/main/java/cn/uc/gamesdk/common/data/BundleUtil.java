/*
 * Reads a string from a Bundle; a null bundle, null key or missing value gives def, while an empty
 * string is returned as is.
 */
package cn.uc.gamesdk.common.data;

import android.os.Bundle;

/**
 * Bundle取值工具
 */
public class BundleUtil {

    public static String getString(Bundle b, String key, String def) {
        if (b == null || key == null) {
            return def;
        }
        String v = b.getString(key);
        return v == null ? def : v;
    }
}
