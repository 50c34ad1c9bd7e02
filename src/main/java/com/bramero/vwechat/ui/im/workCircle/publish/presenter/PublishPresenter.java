/*
 * Presenter that forwards each call from the publish screen to a PublishModel it builds itself.
 * The constructor hands the same view to the model, so the view must exist before the presenter is
 * created. The presenter adds no logic of its own: every argument reaches the model unchanged.
 */
package com.bramero.vwechat.ui.im.workCircle.publish.presenter;

import com.bramero.vwechat.ui.im.workCircle.publish.model.IPublishModel;
import com.bramero.vwechat.ui.im.workCircle.publish.model.PublishModel;
import com.bramero.vwechat.ui.im.workCircle.publish.view.IPublishView;

import java.util.List;

public class PublishPresenter implements IPublishPresenter {

    private final IPublishView view;
    private final IPublishModel model;

    public PublishPresenter(IPublishView publishView) {
        view = publishView;
        model = new PublishModel(publishView);
    }

    @Override
    public void init() {
        model.publish();
    }

    @Override
    public void publish(String content, List images, List filePaths, List reminds, List seePeoples, String[] groups) {
        model.startPublish(content, images, filePaths, reminds, seePeoples, groups);
    }

    @Override
    public void cancel() {
        model.cancelTasks();
    }
}
