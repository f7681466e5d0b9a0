/*
 * Closes a resource while ignoring null and swallowing any exception from close, so it fits in
 * finally blocks.
 */
package cn.uc.gamesdk.lib.util;

import java.io.Closeable;

/**
 * IO工具
 */
public class IoUtils {

    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            // 忽略
        }
    }
}
