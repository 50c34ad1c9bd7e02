/*
 * Worker editing contract: save changes or delete, on top of loading workers and handling back
 * navigation.
 */
package com.bramero.vwechat.managecompany.presenter;

public interface IEditWokerPresenter extends IManageWorkerPresenter {
    void saveWorker();

    void delete();
}
