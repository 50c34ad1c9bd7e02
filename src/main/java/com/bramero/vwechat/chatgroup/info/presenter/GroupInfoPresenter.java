/*
 * Loads a group by the group_id extra of the launching Activity's Intent and pushes its name,
 * icon, notice and edit permissions into IGroupInfoView. It also routes to the rename screen, an
 * avatar fragment and the member directory. The constructor runs the first load synchronously.
 * onActivityResult and the avatar callback later replace group with a fresh copy from GroupsModel.
 * refreshGroupInfo and exitGroupChat do nothing while group is null.
 */
package com.bramero.vwechat.chatgroup.info.presenter;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.chatgroup.icon.GroupHeadsetFragment;
import com.bramero.vwechat.chatgroup.info.view.IGroupInfoView;
import com.bramero.vwechat.chatgroup.rename.view.GroupRenameActivity;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.chatgroup.model.GroupsModel;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.setting.qrcode.AboutActivity;
import com.rennodor.utils.StringUtils;

public class GroupInfoPresenter implements IGroupInfoPresenter {
    private GroupBean group;
    private Activity activity;
    private IGroupInfoView view;
    private String groupId;

    public GroupInfoPresenter(Activity activity, IGroupInfoView view) {
        this.activity = activity;
        this.view = view;
        groupId = activity.getIntent().getStringExtra("group_id");
        // The view must already accept calls when this presenter is constructed, because
        // registerGroupReceiver (which loads the group and shows it) runs here.
        registerGroupReceiver() ;
    }

    @Override
    public void registerGroupReceiver() {
        //稍作等待后再查询群信息
        try {
            // Blocks the calling thread for 100 ms before reading the group; when called from the
            // constructor, this is the thread building the presenter.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        group = new GroupsModel().getGroupById(groupId);
        // A group missing from GroupsModel leaves the view untouched and group null.
        if (group != null) {
            // Non-creators lose name editing, and lose icon editing too when the group has no
            // avatar.
            if (!LoginUtil.getMemberID().equals(group.getCreateUserId())) {
                view.disableGroupName();
                view.onNoOp();
                if (StringUtils.isEmpty(group.getAvatar())) {
                    view.disableGroupIcon();
                }
            }

            // The icon is loaded even when editing is disabled above or below.
            view.loadGroupIcon(group);

            view.setGroupName(group.getGroupName());

            if (StringUtils.isEmpty(group.getAnnouncement())) {
                view.hideNotice();
                view.showNoticeEmpty();
            } else {
                view.showNotice();
                view.hideNoticeEmpty();
                view.setNotice(group.getAnnouncement());
            }

            // Type 0 disables icon and name editing for everyone, the creator included, after the
            // icon has already been loaded.
            if (group.getType() == 0) {
                view.disableGroupIcon();
                view.disableGroupName();
                view.onNoOp();
            }

            view.onNoOp();
        }
    }

    @Override
    public boolean isGroupOwner() {
        boolean pass = false ;
        // Any exception, such as one from a null group or member ID, yields false.
        try {
            pass =  LoginUtil.getMemberID().equals(group.getCreateUserId()) ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pass ;
    }

    @Override
    public void refreshGroupInfo() {
        if (group != null) {
            // Uses request code 32; any RESULT_OK return reloads the group in onActivityResult.
            GroupRenameActivity.start(activity, group.getGroupId(), 32);
        }
    }

    @Override
    public void exitGroupChat() {
        if (group != null) {
            GroupHeadsetFragment groupHeadsetFragment = new GroupHeadsetFragment();
            groupHeadsetFragment.setListener(new IRequestListener() {
                @Override
                public void onSuccess(final Object result) {
                    // The refresh is posted to the UI thread before it touches the view.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            group = new GroupsModel().getGroupById(group.getGroupId());
                            // The stored group is re-read, then its avatar is overridden with the
                            // one in result, which must be a VWTProtocol.MyGroup.
                            group.setAvatar(((VWTProtocol.MyGroup) result).getAvatar());
                            view.loadGroupIcon(group);
                        }
                    });
                }

                @Override
                public void onFailed(Object error) {

                }
            });
            // activity must be a FragmentActivity; the group ID serves as the fragment tag.
            groupHeadsetFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), group.getGroupId());
        }
    }

    @Override
    public GroupBean getGroup() {
        return group;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK and any request code qualifies. With a null group the re-read
        // throws, and the exception is caught and printed.
        if (resultCode == -1) {
            try {
                group = new GroupsModel().getGroupById(group.getGroupId());
                registerGroupReceiver();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showGroupMembers() {
        // 群通讯录埋点
        CommonReq.getInstance(activity).reqLogIntf("36");
        Intent intent = new Intent();
        intent.setClass(activity, AboutActivity.class);
        intent.putExtra("is_from_group", true);
        // The key group_id_ differs from the group_id extra read in the constructor. The Intent's
        // own ID is sent, so this works even when group is null.
        intent.putExtra("group_id_", groupId);
        activity.startActivity(intent);
    }
}
