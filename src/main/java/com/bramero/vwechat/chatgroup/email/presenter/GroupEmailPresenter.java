/*
 * Connects the email picker screen to GroupEmailInfoModel. The constructor loads the group's
 * members once and hands the list to the view. Later calls change selection flags on that same
 * list and push it back to the view.
 */
package com.bramero.vwechat.chatgroup.email.presenter;

import android.content.Context;

import com.bramero.vwechat.chatgroup.email.bean.EmailMemBean;
import com.bramero.vwechat.chatgroup.email.model.GroupEmailInfoModel;
import com.bramero.vwechat.chatgroup.email.view.IGroupEmailView;

import java.util.ArrayList;
import java.util.List;

public class GroupEmailPresenter implements IGroupEmailPresenter{

    private final GroupEmailInfoModel model;
    private final IGroupEmailView view;
    private final List members;
    private final Context context;
    private List groupMembers;
    private final ArrayList checkedMembers = new ArrayList<EmailMemBean>();
    private final ArrayList deletedMembers = new ArrayList<EmailMemBean>();

    public GroupEmailPresenter(IGroupEmailView groupEmailView, Context context, String groupId){
        this.view = groupEmailView;
        this.context = context;
        model = new GroupEmailInfoModel();
        members = model.loadEmailMembers(groupId);
        view.setSelectedMembers(members);
    }

    /**
     * Only members with a non-empty email address change state; members without one keep whatever
     * state they had.
     */
    public void selectAll(boolean select) {
        for (int i = 0; i < members.size(); i++) {
            if(((EmailMemBean) members.get(i)).getEmailAddress() != null && !((EmailMemBean) members.get(i)).getEmailAddress().equals("")) {
                ((EmailMemBean) members.get(i)).setState(select);
            }
        }

        view.showMembers(members);
    }

    public void showRemovedNotice() {
        view.showToast("邮箱功能已移除");
    }

    public void loadMembers() {
        // Reads the view's current selection and passes that same list straight back for the view
        // to add.
        groupMembers = view.getSelectedMembers();
        view.addSelectedMembers(groupMembers);
    }
}
