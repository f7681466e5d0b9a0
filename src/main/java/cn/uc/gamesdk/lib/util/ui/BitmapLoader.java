/*
 * Fetches an image over HTTP into a Bitmap through one lazily created shared loader. Each call
 * opens its own connection with 15-second connect and read timeouts. It closes the stream and
 * disconnects whatever happens, and turns any exception into a logged null.
 */
package cn.uc.gamesdk.lib.util.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.uc.gamesdk.lib.log.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从网络加载图片(在后台线程调用)
 */
public class BitmapLoader {

    private static final String TAG = "BitmapLoader";
    private static BitmapLoader instance;

    public static synchronized BitmapLoader getInstance() {
        if (instance == null) {
            instance = new BitmapLoader();
        }
        return instance;
    }

    /**
     * @return 加载失败为null
     */
    public Bitmap loadBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            // A URL that is not HTTP or HTTPS fails this cast, and a 4xx or 5xx reply makes
            // getInputStream throw; both end in null.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.error(TAG, "loadBitmap", "加载图片失败:" + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
