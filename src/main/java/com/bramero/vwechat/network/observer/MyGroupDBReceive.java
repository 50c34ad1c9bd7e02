/*
 * Keeps the local group table and the group chat list in line with group data published through
 * MyGroupObservable. The singleton subscribes itself when it is first created. update() sends a
 * single MyGroup, or the MyGroup parsed from a successful Response, to handleGroup, which deletes,
 * updates or inserts that one group. It sends a MyGroupList to syncGroupList, which reconciles all
 * stored groups against the server list in separate guarded steps. Both paths refresh group icons,
 * and handleGroup also hands the group to ChatManager.
 */
package com.bramero.vwechat.network.observer;

import android.content.ContentValues;

import com.google.protobuf.InvalidProtocolBufferException;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.common.model.GroupIconModel;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.netty.VWTProtocol.MyGroup;
import com.bramero.vwechat.netty.VWTProtocol.MyGroupList;
import com.bramero.vwechat.netty.VWTProtocol.Response;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.network.observable.MyGroupObservable;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 我的群通知接收 只处理群相关数据库的
 */

public class MyGroupDBReceive implements Observer {

	/**
	 * Subscription happens here, so group events published before the first getInstance() call are
	 * not seen by this receiver.
	 */
	private MyGroupDBReceive() {
		MyGroupObservable.getInstance().addObserver(this);
	}

	/**
	 * The JVM creates the instance lazily, and only once, on the first access to this holder
	 * class.
	 */
	private static class MyGroupDBReceiveHolder {
		public static MyGroupDBReceive instance = new MyGroupDBReceive();
	}

	public static MyGroupDBReceive getInstance() {
		return MyGroupDBReceiveHolder.instance;
	}

	/** 群信息被修改：1 发出群修改 */
	protected void handleGroup(MyGroup myGroup, long serverTiem, int notice) {
        // The group is deleted when the destroy flag is 1, when the type is 8, or when the type is
        // 5, the creator is not the current member and the sender is. Otherwise it is stored only
        // if the member list is non-empty. Icon refresh and ChatManager still run for every
        // non-null group.
        if (null != myGroup) {
            if ((myGroup.getType() == 5 && !myGroup.getCreateUserId().equals(LoginUtil.getMemberID()) && myGroup.getFrom().equals(LoginUtil
                    .getMemberID())) || myGroup.getType() == 8 || myGroup.getDestroy() == 1) {// 解散群聊
                GroupDataBase.deleteGroup(new GroupBean(myGroup));

            } else if (StringUtils.isNotEmpty(myGroup.getGroupMembers())) {// 插入数据
                // A stored group is found by role id plus group id as a string. It is rewritten
                // only for type 99 or a newer serverTiem: with stored time 100, an incoming 100
                // leaves it alone and 101 updates it.
                GroupBean localGroup = GroupDataBase.getGroup(myGroup.getToRoleId(), String.valueOf(myGroup.getGroupId()));
                if (null != localGroup) {// 本地有该群资料
                    if (myGroup.getType() == 99 || serverTiem > localGroup.getServerTime()) {// 服务器有更新
                        updateGroup(myGroup, localGroup);
                        updateGroupChat(myGroup);
                    }
                } else {// 本地没有该群资料
                    GroupDataBase.insertGroup(new GroupBean(myGroup));
                    updateGroupChat(myGroup);
                }
            }
            GroupIconModel.getInstance().refreshGroupIcons(String.valueOf(myGroup.getGroupId()), myGroup.getToRoleId());
            new ChatManager(VWeChatApplication.getApplication()).handleGroupMessage(myGroup, serverTiem, notice);
        }
	}

	/**
	 * Equal member lists update only the descriptive columns in place, keyed by the stored group
	 * and role ids. Different member lists delete the row and insert a fresh one built from the
	 * server group, so every column then comes from the server.
	 */
	private void updateGroup(MyGroup myGroup, GroupBean localGroup) {
		if (myGroup.getGroupMembers().equals(localGroup.getGroupMembers())) {// 群成员没有变更
			ContentValues values = new ContentValues();
			values.put("groupName", myGroup.getGroupName());
			values.put("announcement", myGroup.getAnnouncement());
			values.put("avatar", myGroup.getAvatar());
			values.put("serverTime", Long.valueOf(myGroup.getServerTime()));
			values.put("announcementTime", Long.valueOf(myGroup.getAnnouncementTime()));
			values.put("deptId", myGroup.getDeptId());
			GroupDataBase.updateGroup(localGroup.getGroupId(), localGroup.getRoleId(), values);// 更新数据
		} else {// 群成员变更
			localGroup.setGroupMembers(myGroup.getGroupMembers());
			GroupDataBase.deleteGroup(localGroup);// 删除旧的
			if (StringUtils.isNotEmpty(myGroup.getGroupMembers())) {// 再插入
				GroupDataBase.insertGroup(new GroupBean(myGroup));
			}
		}
	}

	/** 全量同步我的群聊 */
	private void syncGroupList(MyGroupList myGroupList) {
        // Each step has its own try, so an exception in one step still lets the later steps run.
        // The steps in order: sort out unchanged groups, delete stored groups the server no longer
        // matches, insert the remaining server groups, then refresh chat boxes for those same
        // groups.
        if (null != myGroupList) {
            List<GroupBean> localGroups = GroupDataBase.getGroups();

            List<MyGroup> serverMyGroupList = new ArrayList<>(myGroupList.getMyGroupsList());

            List<MyGroup> successMyGroups = new ArrayList<>();// 直接更新的我的群聊

            List<GroupBean> serverInLocalGroups = new ArrayList<>();// 服务器存在，本地也有的群聊组织

            try {
                classifyGroups(localGroups, serverMyGroupList, successMyGroups, serverInLocalGroups);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // What remains are stored groups with no server entry of equal server time. This
                // includes groups whose server time changed, which are deleted here and reinserted
                // from the server copy in the next step.
                localGroups.removeAll(serverInLocalGroups);

                removeGroups(localGroups);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The list left over holds new, changed or destroyed server groups. Groups flagged
                // as least organization and unchanged groups were put in successMyGroups, so they
                // drop out here.
                serverMyGroupList.removeAll(successMyGroups);

                insertNewGroups(serverMyGroupList);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                List<GroupBean> myGroups = new ArrayList<>();
                List<GroupBean> chatGroups = new ArrayList<>();

                // This runs on the reduced server list, so only groups inserted or changed in this
                // sync can reach the chat list update. Only chatGroups is passed on.
                classifyChatGroups(serverMyGroupList, chatGroups, myGroups);

                MessageManager.getInstance().updateGroupsChatList(chatGroups);// 更新群聊框

            } catch (Exception e) {
                e.printStackTrace();
            }

            GroupIconModel.getInstance().cacheAllGroupIcons();
        }
	}

	private void insertNewGroups(List<MyGroup> serverMyGroupList) {
		// Groups flagged as least organization or destroyed are skipped, and an empty input writes
		// nothing.
		if (serverMyGroupList != null && !serverMyGroupList.isEmpty()) {
			List<GroupBean> insertBeans = new ArrayList<>();

			for (MyGroup myGroup : serverMyGroupList) {
				if (!myGroup.getIsLeastOrganization() && myGroup.getDestroy() != 1) {
					GroupBean groupBean = new GroupBean(myGroup);

					insertBeans.add(groupBean);
				}
			}

			GroupDataBase.insertGroups(insertBeans);// 插入新增的群资料
		}
	}

	private void updateGroupChat(MyGroup myGroup) {
        if (myGroup.getType() == 8 || myGroup.getDestroy() == 1) {// 退群或群解散时不更新群聊框
            return;
        }

		// Exceptions from the chat list update are printed and dropped, so the database work done
		// by the caller stays in place.
		try {
			MessageManager.getInstance().updateGroupChatList(new GroupBean(myGroup));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void removeGroups(List<GroupBean> localGroups) {
		if (localGroups != null && !localGroups.isEmpty()) {// 本地多余的服务端没有的视为已删除
			List<GroupBean> removeBeans = new ArrayList<>();
			
			for (GroupBean groupBean : localGroups) {
				if (groupBean.getType() == 0) {// type 为 0 的保留
					removeBeans.add(groupBean);
				}
			}
			
			// The type-0 beans come out of the list, so deleteGroups receives only stored groups
			// whose type is not 0.
			localGroups.removeAll(removeBeans);
			
			GroupDataBase.deleteGroups(localGroups);// 删除本地有服务器没有的群聊组织
		}
	}

	private void classifyGroups(List<GroupBean> localGroups, List<MyGroup> serverMyGroupList, List<MyGroup> successMyGroups, List<GroupBean> serverInLocalGroups) {
		// A match needs both the group id (as a string) and the role id. A match with equal server
		// time is marked unchanged in both output lists. A match with a different time goes into
		// neither list, so it gets replaced. If either input list is empty, nothing is classified.
		if (serverMyGroupList != null && !serverMyGroupList.isEmpty() && localGroups != null && !localGroups.isEmpty()) {
			for (MyGroup myGroup : serverMyGroupList) {
				if (myGroup.getDestroy() == 1) {
					continue;// 群已经解散了，不需要分拣
				}
				
				if (myGroup.getIsLeastOrganization()) {
					successMyGroups.add(myGroup);
					continue;
				}
				
				for (GroupBean groupBean : localGroups) {
					if (String.valueOf(myGroup.getGroupId()).equals(groupBean.getGroupId()) && myGroup.getToRoleId().equals(groupBean.getRoleId())) {
						if (myGroup.getServerTime() == groupBean.getServerTime()) {// 版本号一致
							serverInLocalGroups.add(groupBean);
							successMyGroups.add(myGroup);
						}
						
						break;
					}
				}
			}
		}
	}

	private void classifyChatGroups(List<MyGroup> serverMyGroupList, List<GroupBean> chatGroups, List<GroupBean> myGroups) {
		if (serverMyGroupList != null && !serverMyGroupList.isEmpty()) {
			// Chat boxes are matched by encoded group id and role id, and inactive groups are
			// skipped. Matches go to chatGroups and the rest to myGroups. If no local chat boxes
			// exist, the loop stops after the first active group.
			List<GroupBean> allGroupsChat = MessageManager.getInstance().getAllGroupsChat();
			
			for (MyGroup group : serverMyGroupList) {
				if (group.getActive() == 0) {// 不活跃的群不需要显示群聊框
					continue;
				}
				
				if (allGroupsChat == null || allGroupsChat.isEmpty()) {// 本地还没有群聊框
					myGroups.add(new GroupBean(group));
					break;
				}
				
				String groupId = IMGroupUtil.encodeGroupId(group.getGroupId());
				
				boolean isExist = false;// 是否存在
				
				for (GroupBean groupBean : allGroupsChat) {
					if (groupId.equals(groupBean.getGroupId()) && group.getToRoleId().equals(groupBean.getRoleId())) {
						chatGroups.add(new GroupBean(group));
						isExist = true;
						break;
					}
				}
				
				if (!isExist) {
					myGroups.add(new GroupBean(group));
				}
			}
		}
	}

    /**
     * A pushed MyGroup is handled with its own server time and notice 1. A Response counts only
     * with code 0: it is parsed as a MyGroup and handled with the response's server time and
     * notice 0, type 14 is skipped, and a parse failure is swallowed.
     */
    @Override
    public void update(Observable observable, Object obj) {
        if (null != obj) {
            if (obj instanceof MyGroup) {
				MyGroup myGroup = (MyGroup) obj;// 服务器推的群组信息

				handleGroup(myGroup, myGroup.getServerTime(), 1);

            } else if (obj instanceof MyGroupList) {// 全量群列表

				syncGroupList((MyGroupList) obj);

            } else if (obj instanceof Response) {
				Response response = (Response) obj;

				if (response.getResponseCode() == 0) {// 服务器直接回复的群组信息
					try {
						MyGroup myGroup = MyGroup.parseFrom(response.getResponseContent());
                        if (myGroup.getType() != 14) {
							handleGroup(myGroup, response.getServerTime(), 0);
						}
					} catch (InvalidProtocolBufferException e) {

					}
				}
			}
        }
    }
}
