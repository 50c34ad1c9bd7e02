/*
 * Declares no members of its own; it only inherits IManageWorkerView's contract.
 */
package com.bramero.vwechat.managecompany.view;

public interface IEditWorkerView extends IManageWorkerView {
}
