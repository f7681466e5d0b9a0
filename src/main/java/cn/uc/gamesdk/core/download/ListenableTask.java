/*
 * Download task that lets other parties attach and detach listeners, with a separate slot for a
 * parent listener.
 */
package cn.uc.gamesdk.core.download;

/**
 * 可被其它任务加入监听的下载任务
 */
public interface ListenableTask {

    void addListener(DownloadListener l);

    void setParentListener(DownloadListener parent);

    void removeListener(DownloadListener l);
}
