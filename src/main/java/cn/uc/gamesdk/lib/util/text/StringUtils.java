/*
 * Null-tolerant string checks, plus a one-line dump of a Bundle for logs.
 */
package cn.uc.gamesdk.lib.util.text;

import android.os.Bundle;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Unlike isEmpty, whitespace-only text such as "  " counts as blank.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isUrl(String s) {
        if (isBlank(s)) {
            return false;
        }
        String lower = s.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean contains(String s, String part) {
        return s != null && part != null && s.contains(part);
    }

    /**
     * 文件名为空或不像本地文件名(无扩展名)时为无效
     */
    public static boolean isInvalidFileName(String name) {
        if (isBlank(name)) {
            return true;
        }
        // "a.png" is valid, while "readme" (no dot), ".png" (dot first) and "a." (dot last) are
        // invalid; lastIndexOf keeps "a.tar.gz" valid.
        int dot = name.lastIndexOf('.');
        return dot <= 0 || dot == name.length() - 1;
    }

    public static String bundleToString(Bundle b) {
        if (b == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : b.keySet()) {
            // The builder holds only "{" before the first entry, so a comma goes before each later
            // one, giving e.g. "{a=1, b=2}" in keySet order.
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(b.get(key));
        }
        return sb.append('}').toString();
    }
}
