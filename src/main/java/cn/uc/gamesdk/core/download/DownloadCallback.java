/*
 * Adapter with empty onProgress, onStop and onFinish, so a subclass has only onStart, onSuccess
 * and onFail left to implement.
 */
package cn.uc.gamesdk.core.download;

/**
 * 只关心开始、成功、失败的下载监听
 */
public abstract class DownloadCallback implements DownloadListener {

    @Override
    public void onProgress(long taskId, int progress) {
    }

    @Override
    public void onStop(long taskId) {
    }

    @Override
    public void onFinish(boolean success, long taskId, int errcode) {
    }
}
