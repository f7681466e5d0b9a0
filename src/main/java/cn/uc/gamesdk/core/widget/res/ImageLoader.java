package cn.uc.gamesdk.core.widget.res;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.IoUtils;
import cn.uc.gamesdk.lib.util.text.StringUtils;

/**
 * 读取 SDK 的图片：只有文件名时取 assets 下的 widget/images/，带目录的按 assets 路径读，
 * http 开头的从网络读。
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";
    private static final String IMAGE_DIR = "widget/images/";

    /**
     * Uses the global GameConfig.context, so it returns null until that context has been set.
     */
    public static Drawable load(String path) {
        return loadDrawable(GameConfig.context, path);
    }

    public static Drawable loadDrawable(Context context, String path) {
        if (context == null || StringUtils.isEmpty(path)) {
            return null;
        }
        InputStream in = null;
        try {
            // This branch does blocking network I/O on the calling thread, allowing up to 10
            // seconds for connecting and up to 10 seconds for reading.
            if (path.startsWith("http://") || path.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                in = conn.getInputStream();
            } else {
                in = context.getAssets().open(path.indexOf('/') < 0 ? IMAGE_DIR + path : path);
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream gives null when the bytes are not an image it can decode, and that is
            // passed on as null.
            if (bitmap == null) {
                return null;
            }
            // A non-null chunk means the image was compiled as a nine-patch, so it has to be drawn
            // as one to stretch only its marked areas; the empty Rect gives it no padding.
            byte[] chunk = bitmap.getNinePatchChunk();
            if (chunk != null) {
                return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
            }
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            Logger.warn(TAG, "loadDrawable", "图片读取失败:" + path);
            return null;
        } finally {
            // Runs on success and on failure alike, so the opened stream is closed on every path.
            IoUtils.closeQuietly(in);
        }
    }

    public static void setBackground(View view, String path) {
        // The view must not be null; when loading fails, the view keeps its current background.
        Drawable d = loadDrawable(view.getContext(), path);
        if (d != null) {
            view.setBackground(d);
        }
    }

    /**
     * 普通状态用 normalPath，按下或获得焦点时用 focusPath。
     */
    public static void setStateBackground(View view, String normalPath, String focusPath) {
        Drawable normal = loadDrawable(view.getContext(), normalPath);
        Drawable focus = loadDrawable(view.getContext(), focusPath);
        // Without a focus image no state list is built: the normal image is set on its own, or
        // nothing changes if that is missing too.
        if (focus == null) {
            if (normal != null) {
                view.setBackground(normal);
            }
            return;
        }
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, so the pressed and focused
        // entries must come before the empty state set, which matches every state and acts as the
        // fallback.
        states.addState(new int[] { android.R.attr.state_pressed }, focus);
        states.addState(new int[] { android.R.attr.state_focused }, focus);
        // If the normal image is missing, the view shows no background except while it is pressed
        // or focused.
        if (normal != null) {
            states.addState(new int[] {}, normal);
        }
        view.setBackground(states);
    }
}
