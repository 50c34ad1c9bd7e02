/*
 * Contract with one method, loadLabels, taking nothing and returning nothing.
 */
package com.bramero.vwechat.work.appstore.model;

public interface WorkAppLabelModel {
    void loadLabels();
}
