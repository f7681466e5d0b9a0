/*
 * Stand-in for the download library's engine (cn.uc.downloadlib), which can't be had here.
 * Creates tasks (one running task a URL), downloads each over HTTP(S) on a background thread to
 * folder + file name, refuses a reply whose Content-Type is on the task's blacklist, falls back to the
 * task's added sources when a source fails, and keeps per-task stats. Events go to the listener on
 * the main thread; a task counts as running until its last event has been delivered.
 */
package cn.uc.downloadlib;

import android.os.Handler;
import android.os.Looper;

import cn.uc.downloadlib.parameter.GetTaskId;
import cn.uc.downloadlib.parameter.ServerResourceParam;
import cn.uc.downloadlib.parameter.TaskParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadEngine {

    public static final int OK = 10000;
    public static final int ERR_PARAM = 10001;
    public static final int ERR_NO_TASK = 10002;
    public static final int ERR_TASK_EXISTS = 10003;
    public static final int ERR_NETWORK = 40000;
    public static final int ERR_HTTP = 40001;
    public static final int ERR_CONTENT_TYPE = 40002;
    public static final int ERR_WRITE = 40003;
    public static final int ERR_SIZE = 40004;

    /** Events of the tasks, delivered on the main thread. */
    public interface Listener {
        void onProgress(long taskId, int percent);

        void onSuccess(long taskId, String filePath);

        void onFail(long taskId, int errcode);

        void onFinish(boolean success, long taskId, int errcode);
    }

    private static class Task {
        final long id;
        final TaskParam param;
        final List<String> sources = new ArrayList<String>();
        final List<String> blacklist = new ArrayList<String>();
        int status;
        boolean started;

        Task(long id, TaskParam param) {
            this.id = id;
            this.param = param;
            sources.add(param.mUrl);
        }
    }

    private static DownloadEngine instance;

    private final Map<Long, Task> tasks = new ConcurrentHashMap<Long, Task>();
    private final Map<Long, Map<String, String>> stats = new ConcurrentHashMap<Long, Map<String, String>>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private long nextId = 1;
    private Listener listener;

    public static synchronized DownloadEngine getInstance() {
        if (instance == null) {
            instance = new DownloadEngine();
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** OK with the new id, ERR_TASK_EXISTS with the running task's id when the URL is running. */
    public synchronized int createTask(TaskParam param, GetTaskId out) {
        if (param == null || param.mUrl == null || param.mFilePath == null || param.mFileName == null) {
            return ERR_PARAM;
        }
        for (Task t : tasks.values()) {
            if (t.param.mUrl.equals(param.mUrl)) {
                out.setTaskId(t.id);
                return ERR_TASK_EXISTS;
            }
        }
        Task task = new Task(nextId++, param);
        tasks.put(task.id, task);
        out.setTaskId(task.id);
        return OK;
    }

    public synchronized int startTask(long taskId) {
        final Task task = tasks.get(taskId);
        if (task == null) {
            return ERR_NO_TASK;
        }
        if (!task.started) {
            task.started = true;
            new Thread("download-" + taskId) {
                public void run() {
                    download(task);
                }
            }.start();
        }
        return OK;
    }

    public void setContentTypeBlacklist(long taskId, List<String> types) {
        Task task = tasks.get(taskId);
        if (task != null) {
            synchronized (task) {
                task.blacklist.clear();
                for (String type : types) {
                    task.blacklist.add(type.trim().toLowerCase(Locale.US));
                }
            }
        }
    }

    public void setTaskStatus(long taskId, int status) {
        Task task = tasks.get(taskId);
        if (task != null) {
            task.status = status;
        }
    }

    public void addServerResource(long taskId, ServerResourceParam res) {
        Task task = tasks.get(taskId);
        if (task != null && res != null && res.mUrl != null) {
            synchronized (task) {
                task.sources.add(res.mUrl);
            }
        }
    }

    /** Fills out with the stats of a finished task; nothing while it runs. */
    public void getStatLogs(long taskId, Map<String, String> out) {
        Map<String, String> s = stats.get(taskId);
        if (s != null) {
            out.putAll(s);
        }
    }

    private void download(final Task task) {
        long begin = System.currentTimeMillis();
        final Map<String, String> s = new HashMap<String, String>();
        final File target = new File(task.param.mFilePath + task.param.mFileName);
        int code = ERR_NETWORK;
        int tries = 0;
        while (true) {
            String source;
            synchronized (task) {
                if (tries >= task.sources.size()) {
                    break;
                }
                source = task.sources.get(tries);
            }
            tries++;
            code = fetch(task, source, target, s);
            s.put("res_url", source);
            if (code == OK) {
                break;
            }
            target.delete();
        }
        s.put("task_id", String.valueOf(task.id));
        s.put("url", task.param.mUrl);
        s.put("tries", String.valueOf(tries));
        s.put("result", String.valueOf(code));
        s.put("cost", String.valueOf(System.currentTimeMillis() - begin));
        final int result = code;
        main.post(new Runnable() {
            public void run() {
                tasks.remove(task.id);
                s.put("task_status", String.valueOf(task.status));
                stats.put(task.id, s);
                Listener l = listener;
                if (l == null) {
                    return;
                }
                if (result == OK) {
                    l.onSuccess(task.id, target.getAbsolutePath());
                    l.onFinish(true, task.id, 0);
                } else {
                    l.onFail(task.id, result);
                    l.onFinish(false, task.id, result);
                }
            }
        });
    }

    private int fetch(final Task task, String source, File target, Map<String, String> s) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(source).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int httpCode = conn.getResponseCode();
            s.put("http_code", String.valueOf(httpCode));
            if (httpCode != HttpURLConnection.HTTP_OK) {
                return ERR_HTTP;
            }
            String type = conn.getContentType();
            type = type == null ? "" : type.split(";")[0].trim().toLowerCase(Locale.US);
            s.put("content_type", type);
            synchronized (task) {
                if (task.blacklist.contains(type)) {
                    return ERR_CONTENT_TYPE;
                }
            }
            long length = conn.getContentLengthLong();
            if (task.param.mParamExtra != null && task.param.mParamExtra.fileSize > 0
                    && length != task.param.mParamExtra.fileSize) {
                return ERR_SIZE;
            }
            InputStream in = conn.getInputStream();
            OutputStream out;
            try {
                out = new FileOutputStream(target);
            } catch (IOException e) {
                in.close();
                return ERR_WRITE;
            }
            long done = 0;
            int percent = -1;
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    if (length > 0 && done * 100 / length != percent) {
                        percent = (int) (done * 100 / length);
                        postProgress(task.id, percent);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            s.put("file_size", String.valueOf(done));
            return OK;
        } catch (IOException e) {
            s.put("error", e.getClass().getSimpleName());
            return ERR_NETWORK;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void postProgress(final long taskId, final int percent) {
        main.post(new Runnable() {
            public void run() {
                Listener l = listener;
                if (l != null) {
                    l.onProgress(taskId, percent);
                }
            }
        });
    }
}
