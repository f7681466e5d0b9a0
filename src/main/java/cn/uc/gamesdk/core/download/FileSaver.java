/*
 * Writes a string to a file as UTF-8, either appending or overwriting; I/O failures are logged,
 * not thrown.
 */
package cn.uc.gamesdk.core.download;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把文本写入文件
 */
public class FileSaver {

    private static final String TAG = "FileSaver";

    /**
     * @param append true时写在文件末尾, 否则覆盖
     */
    public void save(File f, String content, boolean append) {
        FileOutputStream fos = null;
        try {
            // Creates the file if it is missing, but a missing parent directory fails with an
            // IOException that is caught below. A null content throws NullPointerException, which
            // is not caught.
            fos = new FileOutputStream(f, append);
            fos.write(content.getBytes("UTF-8"));
            fos.flush();
        } catch (IOException e) {
            Logger.error(TAG, "save", "写入文件失败:" + f, e);
        } finally {
            // Closes the stream on both the success path and the failure path.
            IoUtils.closeQuietly(fos);
        }
    }
}
