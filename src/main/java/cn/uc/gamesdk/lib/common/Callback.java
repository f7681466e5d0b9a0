package cn.uc.gamesdk.lib.common;

/**
 * 异步结果回调: code为结果码, data为结果数据
 */
public interface Callback<T> {
    /**
     * code is an Integer, so it can be null.
     */
    void callback(Integer code, T data);
}
