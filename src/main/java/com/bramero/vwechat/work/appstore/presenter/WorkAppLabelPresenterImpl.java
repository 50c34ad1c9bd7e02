/*
 * Connects the label screen to WorkAppLabelModelImpl. loadLabels starts the model's thread, and
 * the callbacks then show the loading dialog, hand the labels to the view and dismiss the dialog.
 * These callbacks run on the model's worker thread and call the view directly.
 */
package com.bramero.vwechat.work.appstore.presenter;

import com.bramero.vwechat.ui.im.workplatform.model.BannerModel;
import com.bramero.vwechat.work.appstore.model.WorkAppLabelModel;
import com.bramero.vwechat.work.appstore.model.WorkAppLabelModelImpl;
import com.bramero.vwechat.work.appstore.view.WorkAppLabelView;
import com.bramero.vwechat.work.appstore.view.WorkAppStoreActivity;

import java.util.List;

public class WorkAppLabelPresenterImpl implements WorkAppLabelPresenter {
    private final WorkAppLabelModel model;
    private final WorkAppLabelView view;

    /**
     * The activity is stored as WorkAppLabelView, so it must implement that interface for this
     * assignment to compile.
     */
    public WorkAppLabelPresenterImpl(WorkAppStoreActivity view) {
        this.view = view;
        model = new WorkAppLabelModelImpl(new WorkAppLabelModelImpl.IBusinessListener() {
            @Override
            public void onLoadStart() {
                WorkAppLabelPresenterImpl.this.view.showLoadingDialog();
            }

            @Override
            public void onLabelsLoaded(List labels) {
                WorkAppLabelPresenterImpl.this.view.showLabels(labels);
                // The labels are shown before the dialog is dismissed, so the dialog stays up
                // until the view has them.
                WorkAppLabelPresenterImpl.this.view.dismissLoadingDialog();
            }

            @Override
            public void onLoadFailed(String message) {
                // On failure only the dialog is dismissed; the message is not shown to the user.
                WorkAppLabelPresenterImpl.this.view.dismissLoadingDialog();
            }
        });
    }

    @Override
    public void showBanners() {
        // Banners are read synchronously from BannerModel with the long id 4 and shown at once,
        // without a loading dialog.
        view.showBanner(BannerModel.getInstance().getBannerBeens(4l));
    }

    @Override
    public void loadLabels() {
        model.loadLabels();
    }
}
