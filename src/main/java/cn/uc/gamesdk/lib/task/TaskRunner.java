/*
 * Runs background work on one shared cached thread pool, which creates threads as needed and
 * reuses idle ones.
 */
package cn.uc.gamesdk.lib.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public class TaskRunner {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable r) {
        executor.execute(r);
    }
}
