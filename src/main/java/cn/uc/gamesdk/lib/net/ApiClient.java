/*
 * Sends SDK service calls as a JSON POST and turns the reply into an ApiResult. Every entry point
 * ends in post: send and call build the address with UrlBuilder, request may take its own address,
 * and postData runs call on TaskRunner and hands the result to a callback. post wraps params,
 * converted by toData, in a body with service, ver and sid, writes it, and parses an HTTP 200
 * reply with ApiResult.fromMessage. JSON and IO errors become result codes, not exceptions. One
 * instance keeps the live connection and a cancel flag, so cancel can stop its own send from
 * another thread.
 */
package cn.uc.gamesdk.lib.net;

import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.request.DataPayload;
import cn.uc.gamesdk.lib.request.builder.JsonParamsBuilder;
import cn.uc.gamesdk.lib.task.TaskRunner;
import cn.uc.gamesdk.lib.util.security.RsaEncryptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK服务器接口的调用。请求: POST {"service", "ver", "sid", "data"}，响应见ApiResult。
 * 调用是同步的，需在工作线程中进行。
 */
public class ApiClient {

    private static final String TAG = "ApiClient";
    /**
     * Applied to both connect and read, so a slow server can hold a call for up to about 15 s per
     * phase.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Volatile so cancel on another thread sees the connection opened by send; post clears it when
     * done.
     */
    private volatile HttpURLConnection connection;
    /**
     * Never reset, so once cancelled, later sends on this instance also end as CANCELLED.
     */
    private volatile boolean cancelled;

    /**
     * 调用接口，可由cancel()中止
     */
    public ApiResult send(String service, Object params, String ver) {
        // If UrlBuilder returns null, post's first check turns it into a NETWORK_ERROR result.
        return post(UrlBuilder.build(service, ver), service, params, ver);
    }

    public void cancel() {
        cancelled = true;
        // Local copy, so the field being cleared by post in between can't cause a null
        // dereference.
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    /**
     * 发送请求对象，接口名取自请求类的常量SERVICE
     */
    public static ApiResult send(Object request, String ver) {
        String service;
        try {
            // getField finds only a public field; it must be static, since it is read with a null
            // target.
            service = (String) request.getClass().getField("SERVICE").get(null);
        } catch (Exception e) {
            // A missing or unreadable SERVICE gives a FAILURE (code 0) result without any network
            // call.
            return ApiResult.failure("请求没有指定接口: " + request.getClass().getSimpleName());
        }
        return call(service, request, ver);
    }

    public static ApiResult call(String service, Object params, String ver) {
        // Each call gets a fresh instance that the caller never sees, so these static calls can't
        // be cancelled.
        return new ApiClient().send(service, params, ver);
    }

    /**
     * 调用指定地址的接口，url为空时使用SDK服务器
     */
    public static ApiResult request(String url, String service, Object data, String ver) {
        // Both null and "" fall back to the SDK server address.
        if (url == null || url.length() == 0) {
            url = UrlBuilder.build(service, ver);
        }
        return new ApiClient().post(url, service, data, ver);
    }

    /**
     * 在工作线程中发送数据，结果交给回调
     */
    public static void postData(final String service, final DataPayload payload,
                                final Callback<ApiResult> cb, final String ver) {
        // The callback runs on the TaskRunner thread, not the caller's thread.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result = call(service, payload, ver);
                if (cb != null) {
                    // The code is passed along with the result it came from, e.g. 99 for a network
                    // failure.
                    cb.callback(result.getCode(), result);
                }
            }
        });
    }

    private ApiResult post(String url, String service, Object params, String ver) {
        // A null address is reported as a network error, the same as an unreachable server.
        if (url == null) {
            Logger.warn(TAG, "post", "未设置服务器地址, service=" + service);
            return ApiResult.create(ApiResult.NETWORK_ERROR, "网络没有响应，请稍后再试");
        }
        HttpURLConnection conn = null;
        try {
            // Conversion runs first, so bad params fail with "请求数据错误" before any connection opens.
            JSONObject data = toData(params);
            // A sid inside the data wins over GameConfig.sid, e.g. data {"sid":"abc"} sends "abc"
            // and also keeps it inside data.
            String sid = data.has("sid") ? data.optString("sid") : GameConfig.sid;
            JSONObject body = new JSONObject();
            body.put("service", service);
            body.put("ver", ver);
            // A null sid is sent as "" so the key is always present.
            body.put("sid", sid == null ? "" : sid);
            body.put("data", data);
            // Encoded once up front so the byte length can be declared for fixed-length streaming.
            byte[] out = body.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(url).openConnection();
            // The connection is published before the flag is checked: a cancel that came earlier
            // is caught here, and a later one disconnects this connection.
            connection = conn;
            // openConnection does not connect, so returning here sends nothing; finally still
            // disconnects.
            if (cancelled) {
                return ApiResult.create(ApiResult.CANCELLED, "请求已取消");
            }
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Sets Content-Length from the encoded bytes, so the body is not buffered or chunked.
            conn.setFixedLengthStreamingMode(out.length);
            OutputStream os = conn.getOutputStream();
            os.write(out);
            os.close();
            // Any other status, e.g. 404 or 500, gives NETWORK_ERROR without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return ApiResult.create(ApiResult.NETWORK_ERROR, "网络没有响应，请稍后再试");
            }
            // A reply that isn't protocol JSON becomes a FAILURE whose message is the raw text.
            ApiResult result = ApiResult.fromMessage(read(conn.getInputStream()));
            if (result.getCode() == 133) {
                // 服务器无法用当前公钥解密，下次加密前重新获取公钥
                RsaEncryptor.clearKey();
            }
            return result;
        } catch (JSONException e) {
            Logger.error(TAG, "post", "请求数据转换JSON错误, service=" + service, e);
            return ApiResult.failure("请求数据错误");
        } catch (IOException e) {
            // cancel's disconnect makes the blocked read or write throw, and the flag turns that
            // into CANCELLED instead of a network error.
            if (cancelled) {
                return ApiResult.create(ApiResult.CANCELLED, "请求已取消");
            }
            Logger.warn(TAG, "post", "请求失败, service=" + service + ", " + e.getMessage());
            return ApiResult.create(ApiResult.NETWORK_ERROR, "网络没有响应，请稍后再试");
        } finally {
            // Runs on every path, including the early returns, so the connection is always
            // released and the field cleared.
            if (conn != null) {
                conn.disconnect();
            }
            connection = null;
        }
    }

    /**
     * 请求数据: JSONObject原样发送，字符串按JSON解析，请求对象取其非静态字段(空值不发送)
     */
    private static JSONObject toData(Object params) throws JSONException {
        // Order matters: JSONObject, then JsonParamsBuilder, then String, then reflection over
        // fields for any other object.
        if (params == null) {
            return new JSONObject();
        }
        if (params instanceof JSONObject) {
            // Sent as the same object, so a sid key in it also becomes the body's sid.
            return (JSONObject) params;
        }
        if (params instanceof JsonParamsBuilder) {
            JSONObject json = ((JsonParamsBuilder) params).build();
            // A builder that returns null sends an empty object.
            return json == null ? new JSONObject() : json;
        }
        if (params instanceof String) {
            String s = ((String) params).trim();
            // A blank string sends {}; text that isn't valid JSON throws, and post reports it as a
            // data error.
            return s.length() == 0 ? new JSONObject() : new JSONObject(s);
        }
        JSONObject json = new JSONObject();
        // Walks from the concrete class up to Object, so inherited fields are sent too.
        for (Class<?> c = params.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Static and synthetic fields are skipped, and a subclass field hides a parent
                // field with the same name because the subclass is visited first.
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || json.has(f.getName())) {
                    continue;
                }
                // Lets private fields be read.
                f.setAccessible(true);
                Object value;
                try {
                    value = f.get(params);
                } catch (IllegalAccessException e) {
                    continue;
                }
                // Null fields are left out instead of being sent as JSON null.
                if (value != null) {
                    // wrap turns collections, maps and arrays into JSON forms.
                    json.put(f.getName(), JSONObject.wrap(value));
                }
            }
        }
        return json;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        try {
            // Reads until read returns -1 at end of stream; the stream is closed even if a read
            // fails.
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        } finally {
            in.close();
        }
        // The whole reply is decoded as UTF-8.
        return buf.toString("UTF-8");
    }
}
