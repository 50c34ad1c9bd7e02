/*
 * Connects the announcement screen to GroupInfoModel. The constructor immediately pushes the
 * stored announcement and time to the view, so the view's widgets must exist before it is built.
 * submit reads the edited text and sends it. On success the view is refreshed, and the Activity
 * returns RESULT_OK and finishes.
 */
package com.bramero.vwechat.chatgroup.notice.presenter;

import android.app.Activity;
import android.content.Intent;

import com.bramero.vwechat.chatgroup.notice.model.GroupInfoModel;
import com.bramero.vwechat.chatgroup.notice.view.IGroupNoticeView;
import com.bramero.vwechat.network.listener.IRequestListener;

public class GroupNoticePresenter implements IGroupNoticePresenter{

    private final Activity activity;
    private final IGroupNoticeView view;
    private final String groupId;
    private final GroupInfoModel model;
    /**
     * Holds the text most recently sent by submit.
     */
    private String announcement;

    public GroupNoticePresenter(IGroupNoticeView view, Activity activity, String groupId) {
        this.view = view;
        this.activity = activity;
        this.groupId = groupId;
        this.model = new GroupInfoModel(activity);
        // View methods are called during construction, which is why GroupNoticeActivity creates
        // this object only after initViews.
        view.showAnnouncement(model.getAnnouncement2(groupId));
        view.showTime(model.getAnnouncementTime2(groupId));
    }

    private final IRequestListener requestListener = new IRequestListener() {
        @Override
        public void onSuccess(Object o) {
            onUpdateSuccess();
        }

        @Override
        public void onFailed(Object o) {

        }
    };

    private void onUpdateSuccess() {
        view.showAnnouncement(model.getAnnouncement2(groupId));
        view.showTime(model.getAnnouncementTime2(groupId));
        // Resets the label that GroupNoticeActivity.onClick compares against string resources to
        // choose between edit and submit.
        view.setButtonText("编辑");

        Intent intent = new Intent();
        // The result Intent carries the refreshed announcement text under the key "groupName".
        intent.putExtra("groupName", model.getAnnouncement2(groupId));
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    public void onBackPressed() {
        view.showDiscardDialog();
    }

    public void submit() {
        announcement = view.getInputText();
        model.updateAnnouncement(groupId, announcement, requestListener);
    }
}
