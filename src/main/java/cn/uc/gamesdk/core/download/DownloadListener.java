/*
 * Receives a download task's events, each tagged with its task id; DownloadProxy forwards engine
 * events to the listener registered for that id.
 */
package cn.uc.gamesdk.core.download;

/**
 * 下载任务的事件监听
 */
public interface DownloadListener {

    void onFail(long taskId, int errcode);

    void onFinish(boolean success, long taskId, int errcode);

    void onProgress(long taskId, int progress);

    void onStart(long taskId);

    void onStop(long taskId);

    void onSuccess(long taskId, String filePath);
}
