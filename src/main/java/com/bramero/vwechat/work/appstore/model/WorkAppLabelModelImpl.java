/*
 * Builds a fixed list of three app-store labels (personal apps, team apps and subscribed) on a new
 * thread and reports the list through IBusinessListener. Callbacks run on that worker thread, not
 * on the caller's thread.
 */
package com.bramero.vwechat.work.appstore.model;

import com.bramero.vwechat.ui.im.workplatform.model.LabelInfoDTO;

import java.util.ArrayList;
import java.util.List;

public class WorkAppLabelModelImpl implements WorkAppLabelModel {
    private final IBusinessListener listener;

    public WorkAppLabelModelImpl(IBusinessListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadLabels() {
        // Each call starts a separate thread, so onLoadStart and onLabelsLoaded are invoked off
        // the calling thread.
        new GetLabelTask().start();
    }

    public interface IBusinessListener {
        void onLoadStart();

        void onLabelsLoaded(List labels);

        void onLoadFailed(String message);
    }

    class GetLabelTask extends Thread {
        boolean success = false;
        List labels = null;

        @Override
        public void run() {
            listener.onLoadStart();
            super.run();
            success = true;

            // The labels are hard-coded with ids 1 to 3, and each name is used for both text
            // fields.
            labels = new ArrayList<>();
            labels.add(new LabelInfoDTO(1, "个人应用", "个人应用"));
            labels.add(new LabelInfoDTO(2, "团队应用", "团队应用"));
            labels.add(new LabelInfoDTO(3, "已订购", "已订购"));

            if (!success) {
                listener.onLoadFailed("数据加载失败！");
            } else {
                listener.onLabelsLoaded(labels);
            }
        }
    }
}
