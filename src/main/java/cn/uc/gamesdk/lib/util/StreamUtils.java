/*
 * Copies an input stream into memory in 4096-byte chunks until the end of the stream, then decodes
 * all bytes at once as UTF-8. A multi-byte character split across chunks therefore still decodes
 * correctly.
 */
package cn.uc.gamesdk.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具
 */
public class StreamUtils {

    /**
     * 按UTF-8读出整个流(由调用方关闭)
     */
    public static String readToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
