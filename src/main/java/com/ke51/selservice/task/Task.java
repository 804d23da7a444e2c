/*
 * Base class for background jobs: a subclass puts its work in exec, execu submits the task to the
 * shared pool in TaskManager, and run, executed on a pool thread, reports the outcome on the main
 * thread. A normal return from exec leads to the listener's onSucceed. Any exception is first
 * logged through ErrorRecorder and then goes to the listener's onFailed or, with no listener, to
 * onError. The error helpers throw so that a subclass can end exec through that same failure path.
 */
package com.ke51.selservice.task;

import android.os.Handler;
import android.os.Looper;

import com.ke51.selservice.net.http.result.BaseResult;
import com.ke51.selservice.utlis.ErrorRecorder;
import com.ke51.selservice.utlis.ParamsMaker;
import com.ke51.selservice.utlis.ParamsMap;

public abstract class Task implements Runnable {
    protected TaskListener listener = null;
    private Handler mHandler;

    public int id;
    public int type = -1;

    public Task() {

    }

    public Task(TaskListener l) {
        this.listener = l;
    }

    public Task(TaskListener l, int id) {
        this.listener = l;
        this.id = id;
    }

    public Task setListener(TaskListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The async pool discards a task it has no room for, in which case run never executes and no
     * callback fires.
     */
    public void execu() {
        TaskManager.get().addTask(this);
    }

    @Override
    public void run() {
        try {
            exec();
            if (listener != null) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSucceed();
                    }
                });
            }
        } catch (final Exception exception) {
            // Read before posting, since the callbacks run later on another thread; it is null
            // when the exception carries no message.
            final String message = exception.getMessage();
            exception.printStackTrace();
            ErrorRecorder.get().commit("Task Exception", message, exception, getClass().toString());
            if (listener != null) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed(message);
                    }
                });
            } else {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onError(message);
                    }
                });
            }
        }
    }

    public void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public abstract void exec() throws Exception;

    public void onError(String message) {

    }

    public void cancel() {

    }

    protected void error(String message) throws Exception {
        throw new Exception(message);
    }

    protected void error(BaseResult data) throws Exception {
        throw new Exception(data.errmsg);
    }

    /**
     * The handler is created lazily on the main looper, so posts made from any pool thread reach
     * the main thread.
     */
    public void runOnMainThread(Runnable runnable) {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.post(runnable);
    }

    public ParamsMap map() {
        return ParamsMaker.get().make();
    }

    public ParamsMap map(String k, String v) {
        return ParamsMaker.get().make(k, v);
    }

}
