/*
 * Callbacks the publish screen exposes for showing progress, errors, content, photos and success.
 */
package com.bramero.vwechat.ui.im.workCircle.publish.view;

import java.io.File;

public interface IPublishView {
    void showError(String failed);

    void onPublishSuccess();

    void showProgress(String str);

    void showContent(String content);

    void hideProgress();

    void clearContent();

    void showPhoto(File file);
}
