/*
 * Callback the game implements; the SDK hands it a status code and data.
 */
package cn.uc.gamesdk;

/**
 * 游戏实现的回调接口: SDK通过它把结果交给游戏
 */
public interface UCCallbackListener<T> {
    void callback(int statusCode, T data);
}
