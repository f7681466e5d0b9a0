/*
 * Requests a captcha through ApiClient, turns the response data into a CaptchaInfo, and downloads
 * the image bytes into a shared cache keyed by image URL. loadImage later decodes cached bytes
 * into a Drawable without any network access, so parseCaptcha must run first, on a worker thread.
 * The cache is a ConcurrentHashMap so the parsing thread and the display thread can share it, and
 * nothing in this class removes entries.
 */
package cn.uc.gamesdk.core.captcha;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResult;
import cn.uc.gamesdk.lib.util.IoUtils;

/**
 * 验证码: 向服务器申请、解析返回结果、显示图片。
 * 图片在解析时(工作线程)下载并缓存, loadImage在主线程只取缓存。
 */
public class CaptchaHelper {

    private static final String TAG = "CaptchaHelper";
    private static final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

    /** 申请一个新的验证码, 需在工作线程调用 */
    public static ApiResult requestCaptcha() {
        return ApiClient.call("auth.captcha.get", null, "core_4.3.4");
    }

    /** 返回结果中的验证码, 没有时为null; 同时下载验证码图片 */
    public static CaptchaInfo parseCaptcha(ApiResult result) {
        JSONObject data = result == null ? null : result.getData();
        // A missing result, missing data or empty captchaId gives null; an empty image URL does
        // not, and is kept as an empty string.
        if (data == null || data.optString("captchaId").length() == 0) {
            return null;
        }
        CaptchaInfo info = new CaptchaInfo();
        info.captchaId = data.optString("captchaId");
        info.image = data.optString("image");
        // Downloads only when there is a URL that is not cached yet; a failed download stores
        // nothing, so a later parse with the same URL tries again.
        if (info.image.length() > 0 && !images.containsKey(info.image)) {
            byte[] bytes = download(info.image);
            if (bytes != null) {
                images.put(info.image, bytes);
            }
        }
        return info;
    }

    /** 已下载的验证码图片, 没有时为null */
    public static Drawable loadImage(String url) {
        // A null URL, or one whose download failed or never ran, gives null.
        byte[] bytes = url == null ? null : images.get(url);
        if (bytes == null) {
            return null;
        }
        // decodeByteArray returns null for bytes that are not a decodable image, which the next
        // line turns into a null Drawable.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap == null ? null : new BitmapDrawable(GameConfig.context.getResources(), bitmap);
    }

    private static byte[] download(String url) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 returns null without reading the body; the finally block
            // still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the body in 4 KB chunks until read signals end of stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Logger.warn(TAG, "download", "验证码图片下载失败: " + e.getMessage());
            return null;
        } finally {
            // Runs on every path, including the early non-200 return and the IOException path; in
            // is still null when the stream was never opened.
            IoUtils.closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
