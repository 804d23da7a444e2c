/*
 * Runnable that, when run, hands its exec() to TaskManager as a Task instead of running it in
 * place. Any Throwable from exec() is printed and committed to ErrorRecorder.
 */
package com.ke51.selservice.hardware.osd;

import com.ke51.selservice.task.Task;
import com.ke51.selservice.task.TaskManager;
import com.ke51.selservice.utlis.ErrorRecorder;

public abstract class OsdPostMan implements Runnable {

    /**
     * Public so OsdManager can report CANCEL to it when this task is replaced before running.
     */
    public Callback callback;

    public OsdPostMan() {

    }

    public OsdPostMan(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        TaskManager.get().addTask(new Task() {
            @Override
            public void exec() {
                try {
                    OsdPostMan.this.exec();
                } catch (Throwable e) {
                    e.printStackTrace();
                    ErrorRecorder.get().commit("OSD post error", e);
                }
            }
        });
    }

    abstract void exec();

    public void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
