/*
 * The common task contract: start a workflow, report integer events, accept a callback and
 * processor, and retry or resume.
 */
package com.ixriza.sdk.component.updater.internal;

import com.ixriza.sdk.component.updater.InternalUpdateCallback;

public interface Task {
    void startWorkflow();

    void report(int event);

    void registerCallback(InternalUpdateCallback callback);

    void setProcessor(TaskProcessor processor);

    void retryOrResume();

}
