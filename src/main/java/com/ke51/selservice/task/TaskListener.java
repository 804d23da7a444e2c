/*
 * Callback pair that Task posts to the main thread after exec.
 */
package com.ke51.selservice.task;

public interface TaskListener {
    abstract void onSucceed();
    abstract void onFailed(String msg);
}
