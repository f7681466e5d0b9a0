/*
 * Lazily created singleton that turns numeric download error codes into user-facing messages from
 * a fixed table.
 */
package cn.uc.gamesdk.core.download;

import android.util.SparseArray;

/**
 * 下载错误码的说明
 */
public class ErrorCodes {

    /**
     * Created once, inside the synchronized getInstance.
     */
    private static ErrorCodes instance;

    /**
     * SparseArray keys on primitive ints, so lookups avoid boxing the code.
     */
    private final SparseArray<String> messages = new SparseArray<String>();

    private ErrorCodes() {
        messages.put(10000, "成功");
        messages.put(10001, "下载参数错误");
        messages.put(10002, "下载任务不存在");
        messages.put(10003, "下载任务已存在");
        messages.put(20000, "未发现SD卡");
        messages.put(30000, "文件创建失败");
        messages.put(30001, "增量包合并失败");
        messages.put(30003, "原文件不存在");
        messages.put(40000, "网络连接失败");
        messages.put(40001, "下载地址无效");
        messages.put(40002, "下载内容被拦截");
        messages.put(40003, "文件写入失败");
        messages.put(40004, "文件大小不符");
    }

    public static synchronized ErrorCodes getInstance() {
        if (instance == null) {
            instance = new ErrorCodes();
        }
        return instance;
    }

    public String getMessage(int code) {
        // Example: 40001 gives its stored message, while an unlisted code such as 12345 gives
        // 下载失败(12345).
        return messages.get(code, "下载失败(" + code + ")");
    }
}
