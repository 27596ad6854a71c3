package com.ixriza.sdk.component.updater.internal;

import com.ixriza.sdk.component.updater.InternalUpdateCallback;

/**
 * Runs the updater's current task (patch or OBB workflow) until the task says it has finished;
 * retry and resume go to that task
 */
public class TaskProcessor {
    private Task current;

    public synchronized void execute(Task task, InternalUpdateCallback callback) {
        current = task;
        task.setProcessor(this);
        task.registerCallback(callback);
        task.startWorkflow();
    }

    public synchronized void finish() {
        current = null;
    }

    public void retryOrResume() {
        Task task;
        synchronized (this) {
            task = current;
        }
        if (task != null) {
            task.retryOrResume();
        }
    }
}
