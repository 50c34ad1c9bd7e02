/*
 * Adds saving and a byte-coded gender setting to the shared worker presenter contract.
 */
package com.bramero.vwechat.managecompany.presenter;

public interface IAddWorkerPresenter extends IManageWorkerPresenter {
    void saveWorker();

    void setGender(byte gender);
}
