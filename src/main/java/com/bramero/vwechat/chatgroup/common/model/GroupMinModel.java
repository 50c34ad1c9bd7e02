/*
 * Keeps each member's organization group and its welcome message in step with the server.
 * syncGroupsInBackground and updateGroup run on new threads. They find or build a GroupBean and
 * hand it to syncGroup, which either asks for the existing department group or requests that one
 * be created. Creation results come back through createGroupJoinListener, and joinGroupChat adds
 * the group to the chat list with a welcome text. A per-login SharedPreferences file records which
 * member ids and department ids are already handled, so repeated runs skip them. The same file
 * holds the minimum member limit.
 */
package com.bramero.vwechat.chatgroup.common.model;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.chatgroup.model.GroupsModel;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.netty.RequestNetty;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 团队（小）业务类
 */
public class GroupMinModel {

    /**
     * 查询当前成员所在机构以外的本地团队信息。
     *
     * @return 列表对象
     */
    public static List queryMyGroups() {
        // Binds the logged-in member id twice, once for the subquery's id and once for roleId,
        // then binds type 0. It returns that member's type 0 groups whose department differs from
        // the member's own orgNum.
        Cursor cursor = GroupDataBase.query(
                String.format("select %s from %s a,(select orgNum from VIEW_MEMBER_ENTERPRISE where id = ?)b " +
                                "where a.deptId != b.orgNum and %s = ? and %s = ?",
                        "groupId,roleId,type,createUserId,groupName,announcement,groupMembers,avatar,serverTime,taskId,deptId",
                        "my_group", "roleId", "type"),
                new String[]{LoginUtil.getMemberID(), LoginUtil.getMemberID(), String.valueOf
                        (0)});

        return GroupDataBase.parseListFrom(cursor);
    }

    /**
     * 在子线程批量同步本地已有的和本地不存在的团队
     */
    public static void syncGroupsInBackground() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The text from getAllMemberID is split on "#". For example, "m1#m2#m3" gives [m1,
                // m2, m3].
                List<String> ids = new ArrayList<>(Arrays.asList(LoginUtil.getAllMemberID().split("#")));
                GroupMinModel model = new GroupMinModel();
                // Type 0 groups whose role id and department match a row of VIEW_MEMBER_ENTERPRISE
                // are the ones that already exist locally.
                Cursor cursor = GroupDataBase.query(String.format(
                        "select a.* from %s a,VIEW_MEMBER_ENTERPRISE b where a.roleId = b.id and a.deptId = b.orgNum and %s = ?",
                        "my_group", "type"), new String[]{String.valueOf(0)});
                List<GroupBean> beans = GroupDataBase.parseListFrom(cursor);
                // The cursor is closed here, after parsing and before any network work starts.
                GroupDataBase.closeCursor(cursor);
                SharedPreferences preferences = model.getPreferences();
                if (beans != null) {
                    for (GroupBean bean : beans) {
                        // 已有本地组织团队的成员不再处理
                        ids.remove(bean.getRoleId());
                        model.syncGroup(bean, null);
                    }
                }
                // Stops when every id already had a local group.
                if (ids.isEmpty()) return;
                List<WeixinInfo> infos = new WeixinService().getMemberByIds(ids);
                if (infos != null && !infos.isEmpty()) {
                    // One bean is reused for every member; each pass overwrites only the role id
                    // and department. Its group id is never set, so syncGroup goes to the create
                    // branch.
                    GroupBean bean = new GroupBean();
                    // 同步新的成员
                    for (WeixinInfo info : infos) {
                        // A true flag under the member id means an earlier create request for that
                        // member succeeded or failed with code -1.
                        if (preferences.getBoolean(info.getId(), false)) {
                            continue;
                        }
                        bean.setRoleId(info.getId());
                        bean.setDeptId(info.getOrgNum());
                        model.syncGroup(bean, null);
                    }
                }
            }
        }).start();
    }

    /**
     * 同步组织团队
     */
    private void syncGroup(GroupBean bean, IRequestListener listener) {
        if (bean == null) return;
        // A group id marks a group that already exists.
        if (StringUtils.isNotEmpty(bean.getGroupId())) {
            // 已有团队：请求组织架构团队，未发送过欢迎消息时发送
            RequestNetty.requestDeptGroups(bean.getDeptId(), listener);
            // joinGroupChat also returns early when the department flag is set, so the welcome
            // text is added at most once per department.
            if (!getPreferences().getBoolean(bean.getRoleId() + bean.getGroupId(), false)) joinGroupChat(bean);
        } else {
            // 尚无团队：清除同步标识后请求创建组织团队
            getPreferences().edit().remove(bean.getDeptId()).apply();
            RequestNetty.createOrganizationGroup(bean.getRoleId(), bean.getDeptId(), createGroupJoinListener(bean.getRoleId(), listener));
        }

    }

    /**
     * The member id is marked as handled after any success, even if casting or joining throws.
     * Only a failure with the Integer -1 marks it. A non-Integer failure object throws a
     * ClassCastException, which is caught. The outer listener is told only when the member is the
     * logged-in user.
     */
    private IRequestListener createGroupJoinListener(final String memberId, final IRequestListener listener) {
        return new IRequestListener() {

            @Override
            public void onSuccess(Object object) {
                try {
                    VWTProtocol.MyGroup myGroup = (VWTProtocol.MyGroup) object;
                    joinGroupChat(new GroupBean(myGroup));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getPreferences().edit().putBoolean(memberId, true).apply();
                if (listener != null && LoginUtil.getMemberID().equals(memberId)) listener.onSuccess(object);
            }

            @Override
            public void onFailed(Object object) {
                try {
                    if ((Integer) object == -1) getPreferences().edit()
                            .putBoolean(memberId, true).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null && LoginUtil.getMemberID().equals(memberId)) listener.onFailed(object);
            }

        };
    }

    /**
     * 发送群消息到团队
     */
    private void joinGroupChat(GroupBean bean) {
        // The department id is the flag key.
        SharedPreferences preferences = getPreferences();
        String tag = bean.getDeptId();
        if (preferences.getBoolean(tag, false)) return;
        try {
            // 组织架构群
            MessageManager.getInstance().insertGroupChatList(bean);
            ChatManager chatManager = new ChatManager(VWeChatApplication.getApplication());
            String content = String.format("欢迎加入%s群，该群里都是你的同事，和大家问个好吧。", bean.getGroupName());
            chatManager.addGroupText(bean, content, bean.getServerTime());
            // The flag is set only after both the insert and the message succeed. If either
            // throws, the next sync tries again.
            getPreferences().edit().putBoolean(tag, true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新创建组织架构团队
     */
    public static void updateGroup(final IRequestListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                GroupsModel groupsModel = new GroupsModel();
                // With no local organization group, a bean is built from the member's server
                // detail. If that detail is null, bean stays null, syncGroup returns at once and
                // the listener is never called.
                GroupBean bean = groupsModel.getOrganizationGroup();
                if (bean == null) {
                    WeixinService service = new WeixinService();
                    WeixinInfo info = service.getMemberInfoDetail(LoginUtil.getMemberID(), null);
                    if (info != null) {
                        bean = new GroupBean();
                        bean.setRoleId(LoginUtil.getMemberID());
                        bean.setDeptId(info.getOrgNum());
                    }
                }
                new GroupMinModel().syncGroup(bean, listener);
            }

        }).start();
    }

    /**
     * Same naming scheme as the icon cache: class name plus LoginUtil.getLN(), passed through
     * checkToOle, giving one file per getLN value.
     */
    private SharedPreferences getPreferences() {
        SharedPreferences sp = VWeChatApplication.getApplication()
                .getSharedPreferences(VWeChatApplication.getInstance()
                        .checkToOle(getClass().getName() + LoginUtil.getLN()), Activity.MODE_PRIVATE);
        return sp;
    }

    /**
     * 类型为8的团队清除同步标识
     *
     * @param bean 团队对象
     */
    public void clearSyncFlag(VWTProtocol.MyGroup bean) {
        try {
            // Only groups of type 8 clear their department flag, which allows a welcome text
            // again. Exceptions, including a null bean, are printed and swallowed.
            if (bean.getType() == 8) getPreferences().edit().remove(bean.getDeptId()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存最小人数限制
     *
     * @param limit 人数限制
     */
    public static void setMinLimit(int limit) {
        new GroupMinModel().getPreferences().edit().putInt("min_limit", limit).apply();
    }

    public static int getMinLimit() {
        // Returns 3 until setMinLimit has stored a value.
        int rightNum = new GroupMinModel().getPreferences().getInt("min_limit", 3);
        return rightNum;
    }

}
