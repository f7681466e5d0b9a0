/*
 * Lazily created singleton that wraps the DownloadEngine singleton and makes itself the engine's
 * listener. Task calls pass straight through, and engine events go to the listener registered for
 * the task id. A listener must be registered before startTask, or early events for that id are
 * dropped. onFinish ends the registration, so later events for that id go nowhere.
 */
package cn.uc.gamesdk.core.download;

import cn.uc.downloadlib.DownloadEngine;
import cn.uc.downloadlib.parameter.GetTaskId;
import cn.uc.downloadlib.parameter.ServerResourceParam;
import cn.uc.downloadlib.parameter.TaskParam;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载库的代理: 任务的创建与启动, 事件按任务id转给注册的监听
 */
public class DownloadProxy implements DownloadEngine.Listener {

    /**
     * Created once, inside the synchronized getInstance.
     */
    private static DownloadProxy instance;

    private final DownloadEngine engine;
    /**
     * Concurrent map, so registration and engine callbacks can run on different threads.
     */
    private final Map<Long, DownloadListener> listeners = new ConcurrentHashMap<Long, DownloadListener>();

    private DownloadProxy() {
        engine = DownloadEngine.getInstance();
        engine.setListener(this);
    }

    public static synchronized DownloadProxy getInstance() {
        if (instance == null) {
            instance = new DownloadProxy();
        }
        return instance;
    }

    public int createTask(TaskParam param, GetTaskId taskId) {
        return engine.createTask(param, taskId);
    }

    public void registerListener(long taskId, DownloadListener l) {
        // Holds one listener per task; registering again for the same id replaces the earlier one.
        listeners.put(taskId, l);
    }

    public int startTask(long taskId) {
        return engine.startTask(taskId);
    }

    /**
     * 任务id注册的监听, 没有则为null
     */
    public DownloadListener getTask(long taskId) {
        // Returns the listener, not a task object.
        return listeners.get(taskId);
    }

    public void setContentTypeBlacklist(long taskId, ArrayList<String> types) {
        engine.setContentTypeBlacklist(taskId, types);
    }

    public void setTaskStatus(long taskId, int status) {
        engine.setTaskStatus(taskId, status);
    }

    public void addServerResource(long taskId, ServerResourceParam param) {
        engine.addServerResource(taskId, param);
    }

    public void getStatLogs(long taskId, Map<String, String> out) {
        engine.getStatLogs(taskId, out);
    }

    @Override
    public void onProgress(long taskId, int percent) {
        // Events for ids with no listener are dropped without notice.
        DownloadListener l = listeners.get(taskId);
        if (l != null) {
            l.onProgress(taskId, percent);
        }
    }

    @Override
    public void onSuccess(long taskId, String filePath) {
        DownloadListener l = listeners.get(taskId);
        if (l != null) {
            l.onSuccess(taskId, filePath);
        }
    }

    @Override
    public void onFail(long taskId, int errcode) {
        DownloadListener l = listeners.get(taskId);
        if (l != null) {
            l.onFail(taskId, errcode);
        }
    }

    @Override
    public void onFinish(boolean success, long taskId, int errcode) {
        // remove rather than get: finishing ends the task's registration, so the map does not keep
        // listeners of finished tasks.
        DownloadListener l = listeners.remove(taskId);
        if (l != null) {
            l.onFinish(success, taskId, errcode);
        }
    }
}
