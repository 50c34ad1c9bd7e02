/*
 * Worker-management view that adds one action on top of IManageWorkerView: submitting the worker.
 */
package com.bramero.vwechat.managecompany.view;

public interface IAddWorkerView extends IManageWorkerView
{
    void submitWorker();
}
