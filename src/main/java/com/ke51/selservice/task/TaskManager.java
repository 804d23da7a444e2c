/*
 * Holds one lazily created instance with two executors: a bounded pool for ordinary tasks, and a
 * single thread that runs tasks passed to addSyncTask one at a time in submission order.
 */
package com.ke51.selservice.task;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskManager {

    private static final int POOL_CORE_SIZE = 3;
    private static final int POOL_MAX_SIZE = POOL_CORE_SIZE * 2;

    private ThreadPoolExecutor mExecutorAsync = null;
    private ExecutorService mExecutorSync = null;

    private TaskManager() {
        // With 3 core threads, a 3-slot queue and up to 6 threads, at most 6 tasks run and 3 wait;
        // DiscardPolicy drops any further submission without an exception.
        mExecutorAsync = new ThreadPoolExecutor(
                POOL_CORE_SIZE,
                POOL_MAX_SIZE,
                30,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue(POOL_CORE_SIZE),
                new ThreadPoolExecutor.DiscardPolicy());
        mExecutorSync = Executors.newSingleThreadExecutor();
    }

    private static TaskManager mTaskManager = null;

    public static TaskManager get() {
        if (mTaskManager == null) {
            mTaskManager = new TaskManager();
        }
        return mTaskManager;
    }

    public void addTask(ThreadPoolExecutor threadPool, Task task) {
        threadPool.execute(task);
    }

    public void addTask(Task task) {
        addTask(mExecutorAsync, task);
    }

    public void addSyncTask(Task task) {
        mExecutorSync.execute(task);
    }

    /**
     * Only a task still waiting in the queue can be removed; one already running is unaffected.
     */
    public void removeTask(Task task) {
        mExecutorAsync.remove(task);
    }

    public ExecutorService getExecutorSync() {
        return mExecutorSync;
    }

    public ThreadPoolExecutor getExecutorAsync() {
        return mExecutorAsync;
    }

}
