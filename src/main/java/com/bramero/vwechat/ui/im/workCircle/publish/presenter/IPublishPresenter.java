/*
 * Declares the actions the publish screen asks of its presenter: init, publish and cancel.
 */
package com.bramero.vwechat.ui.im.workCircle.publish.presenter;

import java.util.List;

public interface IPublishPresenter {
    void init();

    void publish(String content, List images, List filePaths, List reminds,
                 List seePeoples, String[] groups);

    void cancel();
}
