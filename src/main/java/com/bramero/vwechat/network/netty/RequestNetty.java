/*
 * Builds group-management requests and sends them, mostly through MyGroupReceive with an
 * IRequestListener that receives the outcome. Most public methods first check things locally: that
 * the group exists in GroupDataBase for the logged-in member, that this member created it, and
 * that inputs are not empty. A failed check goes to listener.onFailed and nothing is sent. Each
 * MyGroup message gets a numeric type code for its operation and the shared sender fields from
 * fillCommonGroupFields. Member lists go out as one comma-joined string, and the List-taking
 * methods first remove the current member from the caller's list in place.
 */
package com.bramero.vwechat.network.netty;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.managecompany.utils.ValidateEmptyException;
import com.bramero.vwechat.managecompany.utils.ValidateUtils;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.observable.MyGroupObservable;
import com.bramero.vwechat.network.observer.MyGroupDBReceive;
import com.bramero.vwechat.network.observer.MyGroupReceive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class RequestNetty {

    /**
     * The group is named by department rather than by a group name or a member list, and the given
     * user is both creator and sender.
     */
    public static void createOrganizationGroup(String createUserId, String deptId, IRequestListener listener) {
        VWTProtocol.MyGroup.Builder builder = VWTProtocol.MyGroup.newBuilder();
        builder.setType(1);
        builder.setCreateUserId(createUserId);
        builder.setDeptId(deptId);
        fillCommonGroupFields(builder);
        // These two setters must come after fillCommonGroupFields, which sets the sender to the
        // logged-in member and the flag to false; the builder keeps the last value written, so
        // calling it afterwards would undo both.
        builder.setFrom(createUserId);
        builder.setIsLeastOrganization(true);
        MyGroupReceive.request(listener, builder.build());
    }

    /**
     * The creator sent is always the logged-in member; the list only supplies the other members.
     */
    public static void createGroup(String groupName, List<String> createUserId, IRequestListener listener) {
        try {
            ValidateUtils.checkNotEmpty(groupName, "群组名称空");
            ValidateUtils.checkNotNull(createUserId, "群组成员空");
        } catch (ValidateEmptyException e) {
            listener.onFailed(e.getMessage());
            return;
        }
        VWTProtocol.MyGroup.Builder builder = VWTProtocol.MyGroup.newBuilder();
        builder.setType(1);
        builder.setGroupName(groupName);
        String memberID = LoginUtil.getMemberID();
        builder.setCreateUserId(memberID);
        // List.remove(Object) drops only the first match and changes the caller's list; for
        // example, [me, a, b] with me logged in becomes "a,b".
        createUserId.remove(memberID);
        builder.setOperationMembers(joinMemberIds(createUserId));
        fillCommonGroupFields(builder);
        MyGroupReceive.request(listener, builder.build());
    }

    /**
     * Asks for a department's groups with a JSON content body keyed by deptId and roleId.
     * Observable.addObserver ignores an observer that is already registered, so repeated calls do
     * not add duplicates.
     */
    public static void requestDeptGroups(String deptID, IRequestListener listener) {
        MyGroupObservable.getInstance().addObserver(MyGroupDBReceive.getInstance());
        Map<String, Object> map = new HashMap<>();
        map.put("deptId", deptID);
        map.put("roleId", LoginUtil.getMemberID());
        VWTProtocol.RequestAction.Builder requestAction =
                VWTProtocol.RequestAction.newBuilder();
        requestAction.setRequestId(UUID.randomUUID().toString());
        requestAction.setType(11);
        requestAction.setContent(new JSONObject(map).toString());
        MyGroupReceive.requestAction(listener, requestAction.build());
    }

    /**
     * Takes no listener and writes the request straight to ChatConnection under the RequestAction
     * head, so the observer registered first is the only receiver this method sets up.
     */
    public static void requestGroupRoles() {
        MyGroupObservable.getInstance().addObserver(MyGroupDBReceive.getInstance());
        Map<String, Object> map = new HashMap<>();
        map.put("roleIds", LoginUtil.getAllMemberID());
        VWTProtocol.RequestAction.Builder requestAction =
                VWTProtocol.RequestAction.newBuilder();
        requestAction.setRequestId(UUID.randomUUID().toString());
        requestAction.setType(10);
        requestAction.setContent(new JSONObject(map).toString());
        ChatConnection.getInstance().sendRequestBody(VWTProtocol.Packet.Head.RequestAction,
                requestAction.build().toByteString());
    }

    /**
     * Sets the shared sender fields inline instead of calling fillCommonGroupFields, and sends an
     * empty creator id.
     */
    public static void requestGroupQrCode(long groupId, String QRCodeCreater, String corpId, String operationMembers,
                                          String token, IRequestListener listener) {
        VWTProtocol.MyGroup.Builder builder = VWTProtocol.MyGroup.newBuilder();
        builder.setType(14);
        builder.setCreateUserId("");
        builder.setGroupId(groupId);
        builder.setIsLeastOrganization(false);
        builder.setFrom(LoginUtil.getMemberID());
        builder.setDestinationType(1);
        builder.setRequestId(UUID.randomUUID().toString());
        // This overrides the false written earlier in this method, so the request is sent with the
        // flag true.
        builder.setIsLeastOrganization(true);
        builder.setQRCodeCreater(QRCodeCreater);
        builder.setCorpId(corpId);
        builder.setOperationMembers(operationMembers);
        builder.setToken(token);
        MyGroupReceive.request(listener, builder.build());
    }

    /**
     * Each call sets the logged-in member as sender and a fresh random UUID as request id; callers
     * that need other values must set them after this call.
     */
    private static void fillCommonGroupFields(VWTProtocol.MyGroup.Builder builder) {
        builder.setIsLeastOrganization(false);
        builder.setFrom(LoginUtil.getMemberID());
        builder.setDestinationType(1);
        builder.setRequestId(UUID.randomUUID().toString());
    }

    /**
     * Only requires the group to exist locally; unlike the add and remove paths, it does not
     * require the caller to be the creator.
     */
    public static void syncGroupMembers(long groupId, List<String> memberIds, IRequestListener listener) {
        try {
            GroupBean groupBean = GroupDataBase.getGroup(LoginUtil.getMemberID(), String.valueOf(groupId));
            if (groupBean == null) {
                throw new ValidateEmptyException("不存在的群组");
            }
            ValidateUtils.checkNotNull(memberIds, "无同步成员");
        } catch (ValidateEmptyException e) {
            listener.onFailed(e.getMessage());
            return;
        }
        VWTProtocol.MyGroup.Builder builder = VWTProtocol.MyGroup.newBuilder();
        builder.setType(12);
        builder.setGroupId(groupId);
        fillCommonGroupFields(builder);
        memberIds.remove(LoginUtil.getMemberID());
        // After the current member is removed, a list that held only that member is rejected; for
        // example, [me] fails with the same message as an empty list.
        if (memberIds.isEmpty()) {
            listener.onFailed("无同步成员");
        } else {
            builder.setOperationMembers(joinMemberIds(memberIds));
            MyGroupReceive.request(listener, builder.build());
        }
    }

    /**
     * Needs the caller to be the group creator, then sends the other listed members as one
     * comma-joined string.
     */
    public static void addGroupMembers(long groupId, List<String> memberIds, IRequestListener listener) {
        try {
            checkGroupOwner(String.valueOf(groupId));
            ValidateUtils.checkNotNull(memberIds, "无添加成员");
        } catch (ValidateEmptyException e) {
            listener.onFailed(e.getMessage());
            return;
        }
        VWTProtocol.MyGroup.Builder builder = VWTProtocol.MyGroup.newBuilder();
        builder.setType(4);
        builder.setGroupId(groupId);
        fillCommonGroupFields(builder);
        memberIds.remove(LoginUtil.getMemberID());
        if (memberIds.isEmpty()) {
            listener.onFailed("无添加成员");
        } else {
            builder.setOperationMembers(joinMemberIds(memberIds));
            MyGroupReceive.request(listener, builder.build());
        }
    }

    /**
     * Takes the members as a ready-joined string and passes it through as is, so the current
     * member is not filtered out as in the List-based methods.
     */
    public static void joinGroupByQrCode(String operationMembers, String qrCodeCreater, long groupId, IRequestListener listener) {
        try {
            checkGroupOwner(String.valueOf(groupId));
            ValidateUtils.checkNotNull(operationMembers, "无添加成员");
        } catch (ValidateEmptyException e) {
            listener.onFailed(e.getMessage());
            return;
        }
        VWTProtocol.MyGroup.Builder builder = VWTProtocol.MyGroup.newBuilder();
        builder.setType(4);
        builder.setGroupId(groupId);
        builder.setOperationMembers(operationMembers);
        builder.setQRCodeCreater(qrCodeCreater);
        fillCommonGroupFields(builder);
        // checkNotNull above does not reject an empty string, so this catches "" before sending.
        if (operationMembers.isEmpty()) {
            listener.onFailed("无添加成员");
        } else {
            MyGroupReceive.request(listener, builder.build());
        }
    }

    /**
     * Puts a comma between entries only once something has been written; for example,
     * ["a","b","c"] gives "a,b,c" and an empty list gives "".
     */
    private static String joinMemberIds(List<String> memberIds) {
        StringBuilder operationMembers = new StringBuilder();
        if (!memberIds.isEmpty()) {
            for (String memberId : memberIds) {
                if (operationMembers.length() > 0) {
                    operationMembers.append(",");
                }
                operationMembers.append(memberId);
            }
        }
        return operationMembers.toString();
    }

    /**
     * Because the current member is removed from the list first, the creator cannot remove itself
     * this way.
     */
    public static void removeGroupMembers(long groupId, List<String> memberIds, IRequestListener listener) {
        try {
            checkGroupOwner(String.valueOf(groupId));
            ValidateUtils.checkNotNull(memberIds, "无删除成员");
        } catch (ValidateEmptyException e) {
            listener.onFailed(e.getMessage());
            return;
        }
        VWTProtocol.MyGroup.Builder builder = VWTProtocol.MyGroup.newBuilder();
        builder.setType(5);
        builder.setGroupId(groupId);
        fillCommonGroupFields(builder);
        memberIds.remove(LoginUtil.getMemberID());
        if (memberIds.isEmpty()) {
            listener.onFailed("无添加成员");
        } else {
            builder.setOperationMembers(joinMemberIds(memberIds));
            MyGroupReceive.request(listener, builder.build());
        }

    }

    /**
     * No local check is done here; the current member is sent as the only operation member.
     */
    public static void applyJoinGroup(long groupId, IRequestListener listener) {
        VWTProtocol.MyGroup.Builder builder = VWTProtocol.MyGroup.newBuilder();
        builder.setType(9);
        builder.setGroupId(groupId);
        builder.setOperationMembers(LoginUtil.getMemberID());
        fillCommonGroupFields(builder);
        MyGroupReceive.request(listener, builder.build());
    }

    /**
     * Needs the caller to be the group creator, while leaveGroup only needs the group to exist;
     * the two send different type codes.
     */
    public static void quitGroup(long groupId, IRequestListener listener) {
        try {
            checkGroupOwner(String.valueOf(groupId));
        } catch (ValidateEmptyException e) {
            listener.onFailed(e.getMessage());
            return;
        }
        VWTProtocol.MyGroup.Builder builder = VWTProtocol.MyGroup.newBuilder();
        builder.setType(3);
        builder.setGroupId(groupId);
        builder.setOperationMembers(LoginUtil.getMemberID());
        fillCommonGroupFields(builder);
        MyGroupReceive.request(listener, builder.build());
    }

    /**
     * Only checks that the group exists locally before sending the current member as the operation
     * member.
     */
    public static void leaveGroup(long groupId, IRequestListener listener) {
        try {
            GroupBean groupBean = GroupDataBase.getGroup(LoginUtil.getMemberID(), String.valueOf(groupId));
            if (groupBean == null) {
                throw new ValidateEmptyException("不存在的群组");
            }
        } catch (ValidateEmptyException e) {
            listener.onFailed(e.getMessage());
            return;
        }
        VWTProtocol.MyGroup.Builder builder = VWTProtocol.MyGroup.newBuilder();
        builder.setType(5);
        builder.setGroupId(groupId);
        builder.setOperationMembers(LoginUtil.getMemberID());
        fillCommonGroupFields(builder);
        MyGroupReceive.request(listener, builder.build());
    }

    /**
     * Looks up the group under the logged-in member and compares its creator id with that member,
     * so a group missing from the local database is rejected before permission is checked. The
     * exception messages become the listener's failure text.
     */
    private static void checkGroupOwner(String groupId) throws ValidateEmptyException {
        GroupBean groupBean = GroupDataBase.getGroup(LoginUtil.getMemberID(), String.valueOf(groupId));
        if (groupBean == null) {
            throw new ValidateEmptyException("不存在的群组");
        }
        if (!LoginUtil.getMemberID().equals(groupBean.getCreateUserId())) {
            throw new ValidateEmptyException("无操作权限");
        }
    }

    public static void renameGroup(long groupId, String groupName, IRequestListener listener) {
        try {
            checkGroupOwner(String.valueOf(groupId));
            ValidateUtils.checkNotEmpty(groupName, "群组名称空");
        } catch (ValidateEmptyException e) {
            listener.onFailed(e.getMessage());
            return;
        }
        VWTProtocol.MyGroup.Builder builder = VWTProtocol.MyGroup.newBuilder();
        builder.setType(2);
        builder.setGroupName(groupName);
        builder.setGroupId(groupId);
        fillCommonGroupFields(builder);
        MyGroupReceive.request(listener, builder.build());
    }

    /**
     * Steps run in order: owner check, file existence, full read into memory, then send, and the
     * bytes go alongside the message through requestWithBytes.
     */
    public static void uploadGroupFile(File file, long groupId, IRequestListener listener) {
        try {
            checkGroupOwner(String.valueOf(groupId));
        } catch (ValidateEmptyException e) {
            listener.onFailed(e.getMessage());
            return;
        }
        if (file == null || !file.exists()) {
            listener.onFailed("不存在的文件！");
            return;
        }

        VWTProtocol.MyGroup.Builder builder = VWTProtocol.MyGroup.newBuilder();
        builder.setType(6);

        FileInputStream fl = null;
        byte[] buffer = null;
        // If opening or reading fails, the listener is told and no request is sent.
        try {
            fl = new FileInputStream(file);
            // The buffer is sized from file.length() cast to int, and a single read must fill it;
            // a shorter read is treated as a read failure, so a partial file is never sent.
            buffer = new byte[(int) file.length()];
            if (fl.read(buffer) != buffer.length) {
                throw new IOException("short read");
            }
            fl.close();
        } catch (IOException e) {
            e.printStackTrace();
            listener.onFailed("文件读取失败！");
            return;
        }
        builder.setGroupId(groupId);
        fillCommonGroupFields(builder);
        MyGroupReceive.requestWithBytes(listener, builder.build(), buffer);
    }

    /**
     * Needs the caller to be the group creator and a non-empty announcement text.
     */
    public static void publishGroupAnnouncement(String announcement, long groupId, IRequestListener listener) {
        try {
            checkGroupOwner(String.valueOf(groupId));
            ValidateUtils.checkNotEmpty(announcement, "群组公告空");
        } catch (ValidateEmptyException e) {
            listener.onFailed(e.getMessage());
            return;
        }
        VWTProtocol.MyGroup.Builder builder = VWTProtocol.MyGroup.newBuilder();
        builder.setType(7);
        builder.setAnnouncement(announcement);
        builder.setGroupId(groupId);
        fillCommonGroupFields(builder);
        MyGroupReceive.request(listener, builder.build());
    }
}
