/*
 * Drives the group rename screen: the constructor fills the view with the stored group name, and
 * submitRename validates the typed name and sends it with requestListener. Failures are posted to
 * uiHandler, which updates the view's loading state and shows a toast, while success calls
 * view.onRenamed directly. The view must already be able to show text when the presenter is built,
 * because the constructor writes to it.
 */
package com.bramero.vwechat.chatgroup.rename.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.common.model.GroupInfoModel;
import com.bramero.vwechat.chatgroup.rename.view.IGroupRenameView;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.ui.im.db.MessageManager;

public class GroupRenamePresenter implements IGroupRenamePresenter {

    private final IGroupRenameView view;
    private final Context context;
    private final MessageManager messageManager;
    private final GroupInfoModel groupInfoModel;
    private final String groupId;
    /**
     * Built without a Looper argument, so it binds to the thread that creates the presenter, which
     * is the activity's onCreate on the main thread. Message what 1 calls view.showLoading, and
     * what 2 shows msg.obj as a short toast.
     */
    private final Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    view.showLoading();
                    break;
                case 2:
                    String string = msg.obj+"";
                    Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private final IRequestListener requestListener = new IRequestListener() {
        @Override
        public void onFailed(Object object) {
            // The failure object must be an Integer code: 1 and 2 each pick their own message, and
            // any other code picks the generic rename-failure text. Message 1 is queued first, so
            // the view's loading state changes before the toast appears.
            int result = (int) object;
            uiHandler.sendEmptyMessage(1);
            Message msg = new Message();
            msg.what = 2;
            if (result == 1) {
                msg.obj = "网络连接错误！";
            } else if (result == 2) {
                msg.obj = "请求超时！";
            } else {
                msg.obj = "修改群聊名称失败";
            }
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onSuccess(Object object) {
            onRenameSuccess();
        }
    };

    public GroupRenamePresenter(IGroupRenameView view, Context context, String groupId) {
        this.view = view;
        this.context = context;
        this.groupId = groupId;
        messageManager = MessageManager.getInstance(context);
        groupInfoModel = new GroupInfoModel();
        loadGroupName();
    }

    /**
     * Both checks always run and each failing rule shows its own toast; e.g. three spaces fail
     * only the blank check, and a 33-character name fails only the length check.
     */
    private boolean isValidName(String groupName) {
        boolean isValidate = true;
        if (groupName == null || "".equals(groupName.trim())) {
            isValidate = false;
            Toast.makeText(context, R.string.group_name_empty, Toast.LENGTH_SHORT).show();
        }
        if (groupName.length() > 32) {
            isValidate = false;
            Toast.makeText(context, R.string.group_name_too_long, Toast.LENGTH_SHORT).show();
        }
        return isValidate;
    }

    private void loadGroupName() {
        String groupName = groupInfoModel.getGroupName2(groupId);
        view.setGroupName(groupName);
    }

    @Override
    public void onRenameSuccess() {
        view.onRenamed();
    }

    @Override
    public void submitRename() {
        String groupName = view.getGroupName();
        if (isValidName(groupName)) {
            // In the activity this shows the loading dialog, which stays up until the failure path
            // posts message 1 or onRenamed runs.
            view.hideLoading();
            // 向服务端发起群信息修改请求
            groupInfoModel.requestGroupInfo(groupId, groupName, requestListener);
        }
    }
}
