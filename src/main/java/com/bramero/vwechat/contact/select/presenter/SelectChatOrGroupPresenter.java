/*
 * Drives a screen for choosing where to forward a ChatEntity. It loads group chats from
 * MessageManager and organisation, created and joined groups from GroupsModel. It searches groups
 * on a background SearchThread, then opens MsgDetailActivity with the forwarded content. An empty
 * search shows the groups stored by loadAllGroups, so that call should come first. The view must
 * be a SelectChatOrGroupActivity, because the constructor casts it.
 */
package com.bramero.vwechat.contact.select.presenter;

import android.content.Intent;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.chatgroup.model.GroupsModel;
import com.bramero.vwechat.contact.chatgroup.model.IGroupsModel;
import com.bramero.vwechat.contact.select.view.ISelectChatOrGroupActivity;
import com.bramero.vwechat.contact.select.view.SelectChatOrGroupActivity;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectChatOrGroupPresenter implements ISelectCahtOrGroupPresenter {
    private final ISelectChatOrGroupActivity view;
    /**
     * The same object as view, cast so it can start activities and run work on the UI thread; any
     * other ISelectChatOrGroupActivity fails the cast.
     */
    private final SelectChatOrGroupActivity activity;
    private final MessageManager messageManager;
    private final IGroupsModel groupsModel;
    private List groups;
    /**
     * The latest query. SearchThread compares it with its own copy to decide whether to search
     * again.
     */
    private String key;
    /**
     * True while a SearchThread runs. A new non-empty query during that time only updates key, and
     * the running thread picks it up.
     */
    private boolean searching;
    /**
     * Filled only by loadChatGroups, which appends without clearing.
     */
    private final List<ChatListInfo> chats= new ArrayList();

    public SelectChatOrGroupPresenter(ISelectChatOrGroupActivity view){
        this.view = view;
        this.activity = (SelectChatOrGroupActivity) view;
        messageManager = MessageManager.getInstance(activity);
        groupsModel = new GroupsModel();
    }

    /**
     * Sorts in place, newest server time first, and returns the same list. For example, times 100,
     * 300, 200 become 300, 200, 100.
     */
    private List sortByServerTime(List groups) {
        Collections.sort(groups, new Comparator<GroupBean>() {
            @Override
            public int compare(GroupBean lhs, GroupBean rhs) {
                return Long.compare(rhs.getServerTime(), lhs.getServerTime());
            }
        });
        return groups;
    }
    @Override
    public void search(String key) {
        this.key = key;
        if (StringUtils.isNotEmpty(key)) {
            if(!searching){
                new SearchThread().start();
            }
        } else {
            // An empty key shows the full group list from loadAllGroups.
            view.showGroups(groups);
    }
    }

    @Override
    public void loadChatGroups() {
        List<ChatListInfo> sgroup= messageManager.getListInfosISgroup(LoginUtil.getMemberID(activity));
        if (sgroup.size()==0)
        {
            return;
        }
        else
        {

                for (ChatListInfo c :sgroup){
                    // Only chat-list entries of type "2" are kept for display.
                    if(c.getType().equals("2")){
                        chats.add(c);
                    }
                }
                view.showChats(chats);
        }
    }

    @Override
    public void forwardToGroup(GroupBean group, ChatEntity forwardContent) {
        // If there is no chat-list entry for this group and member, one is inserted before the
        // message screen opens.
        ChatListInfo chatListInfo = MessageManager.getInstance().getListInfoByListId(group.getGroupId(), LoginUtil.getMemberID());
        if (null == chatListInfo) {
            MessageManager.getInstance().insertGroupChatList(group);
        }
        Intent intent = new Intent(activity, MsgDetailActivity.class);
        // Groups pass an encoded group id and the fixed type "3", while forwardToChat passes the
        // chat's own list id and type.
        intent.putExtra("taskId", IMGroupUtil.encodeGroupId(group.getGroupId()));
        intent.putExtra("taskName", group.getGroupName());
        intent.putExtra("type", String.valueOf(3));
        intent.putExtra("forwardContent", forwardContent);
        activity.startActivity(intent);
    }

    @Override
    public void forwardToChat(ChatListInfo chat, ChatEntity forwardContent) {
        Intent intent=new Intent(activity, MsgDetailActivity.class);
        // Unread count for this chat is reset before its message screen opens.
        IMService.getAndResetUnread(chat.getListID(), activity);

        intent.putExtra("taskId", chat.getListID());
        intent.putExtra("taskName", chat.getSenderName());
        // reserve1 is sent as the phone and reserve2 as the sender id.
        intent.putExtra("taskPhone", chat.getReserve1());
        intent.putExtra("senderId", chat.getReserve2());
        intent.putExtra("type", chat.getType());
        intent.putExtra("forwardContent", forwardContent);
        activity.startActivity(intent);
    }

    @Override
    public void loadAllGroups() {
        groups = new ArrayList();
        // Replaces the empty list created on the line above.
        groups = groupsModel.getOrgGroupList();
        groups = sortByServerTime(groups);
        List<GroupBean> myGroup = groupsModel.getCreatedGroups();
        // Final order: organisation groups, then created groups marked 1, then joined groups
        // marked 2. Each block is sorted newest first on its own.
        for (GroupBean myGroupBean : myGroup) {
            myGroupBean.setmCreateOrJoin(1);
        }
        myGroup = sortByServerTime(myGroup);
        groups.addAll(myGroup);

        List<GroupBean> jGroup = groupsModel.getJoinedGroups();
        for (GroupBean jGroupBean : jGroup) {
            jGroupBean.setmCreateOrJoin(2);
        }
        jGroup = sortByServerTime(jGroup);
        groups.addAll(jGroup);
        view.showGroups(groups);

    }
    private class SearchThread extends Thread {
        private String key;
        private List<GroupBean> searchGroup;
        @Override
        public void run() {
            // The flag stays true across every re-run inside filterGroups and is cleared only when
            // the last pass returns.
            searching = true;
            filterGroups();
            searching = false;
        }

        private void filterGroups() {
            // Copies the current query, so later edits to the presenter's key are detected after
            // this pass.
            key = SelectChatOrGroupPresenter.this.key;
            List<GroupBean> groupsSearch = groupsModel.searchGroups(key);
            searchGroup = new ArrayList<GroupBean>();
            // 列表的filter
            for (GroupBean group : groupsSearch) {
                // indexOf depends on GroupBean's equals to spot a group returned more than once.
                // When both copies have an announcement they are joined as "A,B"; when only the
                // new copy has one, that one is kept.
                int index = searchGroup.indexOf(group); //判断该群是否已在结果中
                if (index == -1) {
                    searchGroup.add(group);
                } else {
                    String announcement;
                    if (StringUtils.isNotEmpty(searchGroup.get(index).getAnnouncement())
                            && StringUtils.isNotEmpty(group.getAnnouncement())) {
                        String format = "%s,%s"; //同一群合并公告
                        announcement = String.format(format,
                                searchGroup.get(index).getAnnouncement(), group.getAnnouncement());
                    } else if (StringUtils.isNotEmpty(group.getAnnouncement())) {
                        announcement = group.getAnnouncement();
                    } else {
                        announcement = null;
                    }
                    searchGroup.get(index).setAnnouncement(announcement);
                }
            }

            /*
             * 关键字高亮
             */
            for (GroupBean groupBean : searchGroup) {
                String groupNameHight = groupBean.getAnnouncement();
                if (StringUtils.isNotEmpty(groupNameHight)) {
                    try {
                        // Literal replace that wraps each match in a font tag for HTML display.
                        // For example, "Team Alpha" with key "Alpha" becomes "Team <font
                        // color='#39adff'>Alpha</font>".
                        String replaceAll = groupNameHight.replace(key,
                                String.format("<font color='#39adff'>%s</font>", key));
                        groupBean.setAnnouncement(replaceAll);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String groupName = groupBean.getGroupName();
                if (StringUtils.isNotEmpty(groupName)) {
                    try {
                        String replaceAll = groupName.replace(key,
                                String.format("<font color='#39adff'>%s</font>", key));
                        groupBean.setGroupName(replaceAll);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Every search result gets type 6.
                groupBean.setType(6);
            }

            final List<GroupBean> result = searchGroup;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Results are dropped if the query was cleared meanwhile, so they do not
                    // replace the full list that search("") restored.
                    if (StringUtils.isNotEmpty(SelectChatOrGroupPresenter.this.key)) {
                        view.showGroups(result);
                    }
                }
            });

            // If the query is unchanged the search is done. Otherwise filterGroups calls itself
            // with the newer non-empty query and repeats until the two keys match.
            if (this.key.equals(SelectChatOrGroupPresenter.this.key)) {
                this.key = null;
                return;
            } else if (StringUtils.isNotEmpty(SelectChatOrGroupPresenter.this.key)) {
                filterGroups();
            }
        }
    }
}
