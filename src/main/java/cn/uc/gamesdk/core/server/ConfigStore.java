/*
 * Singleton that reads and writes whole text files in a private app directory named
 * ucgamesdk_config. Reads return null when the file is absent or an error occurs, and writes
 * return false on error.
 */
package cn.uc.gamesdk.core.server;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.util.IoUtils;
import cn.uc.gamesdk.lib.util.StreamUtils;

/**
 * 本地配置文件, 存于应用数据目录下
 */
public class ConfigStore {

    private static final String DIR = "ucgamesdk_config";
    private static final ConfigStore instance = new ConfigStore();

    public static ConfigStore getInstance() {
        return instance;
    }

    private File file(String name) {
        // Prefers GameConfig.context and falls back to GameConfig.application, so the store works
        // before a context is set, provided the application is set.
        Context context = GameConfig.context != null ? GameConfig.context : GameConfig.application;
        // getDir with MODE_PRIVATE creates the directory when it does not exist yet.
        return new File(context.getDir(DIR, Context.MODE_PRIVATE), name);
    }

    /** 配置文件的内容, 没有时为null */
    public String readConfig(String name) {
        File f = file(name);
        if (!f.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(f);
            return StreamUtils.readToString(in);
        } catch (IOException e) {
            // Read failures are silent here, unlike in the resource readers, and look the same to
            // the caller as a missing file.
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public boolean writeConfig(String name, String content) {
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so the content replaces the old text
            // instead of being appended.
            out = new FileOutputStream(file(name));
            // Always written as UTF-8. A null content throws NullPointerException, which this
            // catch does not handle.
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Closes the stream after success and after failure alike.
            IoUtils.closeQuietly(out);
        }
    }
}
