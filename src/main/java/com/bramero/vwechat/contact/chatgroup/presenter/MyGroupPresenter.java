/*
 * Drives the my-groups screen. The constructor registers a broadcast receiver and a group-change
 * receiver, starts a server update of minimum groups, and loads the combined list into the view.
 * `displayMode` records which list is shown. Broadcasts, group changes and refresh reload only in
 * the combined TYPE_GROUPS mode, and back returns from a sub-list to that mode before finishing.
 * Search runs on a background thread and posts its results to the UI thread. destroy unregisters
 * both receivers.
 */
package com.bramero.vwechat.contact.chatgroup.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.common.model.GroupMinModel;
import com.bramero.vwechat.chatgroup.create.view.CreateGroupActivity;
import com.bramero.vwechat.chatgroup.info.view.GroupDetailActivity;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.chatgroup.model.GroupsModel;
import com.bramero.vwechat.contact.chatgroup.model.IGroupsModel;
import com.bramero.vwechat.contact.chatgroup.view.IMyGroupView;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.observer.MyGroupChangedReceive;
import com.bramero.vwechat.ui.common.CommonReq;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyGroupPresenter implements IMyGroupPresenter, MyGroupChangedReceive.OnGroupChanged {
	private final IMyGroupView view;
	private final IGroupsModel model;
	private int displayMode = GroupBean.TYPE_GROUPS;
	private final MyGroupChangedReceive groupChangedReceiver;
	private final IRequestListener updateListener;
	/**
	 * The list last loaded; an empty search key shows it again.
	 */
	private List groups;
	private String keyword;
	/**
	 * True while a SearchThread runs. A new key then only replaces `keyword`, and the running
	 * thread picks it up when it finishes.
	 */
	private boolean searching;
	private final BroadcastReceiver broadcastReceiver;


	public MyGroupPresenter(IMyGroupView view) {
		String memberID = LoginUtil.getMemberID();
		List<Integer> filter = Arrays.asList(new Integer[]{8, 3, 4, 1, 9});
		groupChangedReceiver = new MyGroupChangedReceive(0, memberID, filter, this);
		updateListener = new IRequestListener() {
			@Override
			public void onSuccess(Object obj) {
				// Acts only in the combined mode. It deletes the minimum groups returned by
				// GroupMinModel.queryMyGroups from the local database, then posts loadGroups to
				// the UI thread because that touches the view.
				if (displayMode == GroupBean.TYPE_GROUPS) {
					List<GroupBean> groupMins = GroupMinModel.queryMyGroups();
					if(groupMins!=null&&!groupMins.isEmpty()){
						for (GroupBean groupA:groupMins){
							GroupDataBase.deleteGroup(groupA);
						}
					}
					view.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadGroups();
						}
					});
				}
			}

			@Override
			public void onFailed(Object obj) {

			}
		};
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				switch (action) {
					case "com.bramero.vwechat.V3":
						// Only a type extra of 3 triggers a refresh; other values and a missing
						// extra (read as 0) are ignored.
						int type = intent.getIntExtra("type", 0);
						if (type == 3) {
							refresh();
						}

						break;
				}
			}
		};
		this.view = view;
		IntentFilter action = new IntentFilter("com.bramero.vwechat.V3");
		// From Android 13 a runtime receiver for non-system broadcasts must declare an export
		// flag, and RECEIVER_EXPORTED lets broadcasts from other apps reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			view.getActivity().registerReceiver(broadcastReceiver, action, Context.RECEIVER_EXPORTED);
		} else {
			view.getActivity().registerReceiver(broadcastReceiver, action);
		}

		// Local data is shown at once by loadGroups below. The update listener reloads again when
		// the server call succeeds.
		GroupMinModel.updateGroup(updateListener);
		model = new GroupsModel();
		loadGroups();
		groupChangedReceiver.register();
	}

	private void loadGroups() {
		// Builds the combined list in this order: the organization group, then created groups
		// newest first, then joined groups newest first. getOrgGroupList returns a new ArrayList,
		// so the addAll calls can extend it.
		groups = model.getOrgGroupList();
		groups = sortByServerTime(groups);
		displayMode = GroupBean.TYPE_GROUPS;

		//创建的群
		List<GroupBean> createdGroups = model.getCreatedGroups();
		createdGroups = sortByServerTime(createdGroups);
		//对创建群的群做一个区分
		for(GroupBean group:createdGroups){
			group.setmCreateOrJoin(GroupBean.CREATE);
		}
		groups.addAll(createdGroups);
		//加入的群
		List<GroupBean> joinedGroups = model.getJoinedGroups();
		joinedGroups = sortByServerTime(joinedGroups);
		//对加入群的群做一个区别
		for(GroupBean group:joinedGroups){
			group.setmCreateOrJoin(GroupBean.JOIN);
		}
		groups.addAll(joinedGroups);

		view.setToolbarTitle(view.getActivity().getString(R.string.my_groups_title));
		view.showRightButton();
		view.showGroups(groups);
	}

	/**
	 * Sorts in place by serverTime, highest first, and returns the same list; 300 comes before
	 * 100.
	 */
	private List sortByServerTime(List list){
		Collections.sort(list, new Comparator<GroupBean>() {
			@Override
			public int compare(GroupBean model1, GroupBean model2) {
				return Long.compare(model2.getServerTime(), model1.getServerTime());
			}
		});

		return list;
	}

	@Override
	public void search(String key) {
		keyword = key;
		if (StringUtils.isNotEmpty(key)) {
			// When a search is already running, only the keyword was updated above. The running
			// thread searches again for it.
			if (!searching) {
				new SearchThread().start();
			}
		} else {
			view.showGroups(groups);
		}
	}

	@Override
	public void onBackPressed() {
		// From a sub-list, back rebuilds the combined list instead of closing the screen.
		if (displayMode != GroupBean.TYPE_GROUPS) {
			loadGroups();
		} else {
			groupChangedReceiver.unregister();
			view.getActivity().finish();
		}
	}

	@Override
	public void onGroupClick(GroupBean model) {
		switch (model.getType()) {
			case GroupBean.TYPE_IN_GROUP:
				displayMode = GroupBean.TYPE_IN_GROUP;
				groups = this.model.getJoinedGroups();
				this.view.showGroups(groups);
				view.setToolbarTitle(view.getActivity().getString(R.string.my_joined_groups_title));

				break;
			case GroupBean.TYPE_CREATED_GROUP:
				displayMode = GroupBean.TYPE_CREATED_GROUP;
				groups = this.model.getCreatedGroups();
				this.view.showGroups(groups);
				this.view.showRightButton();
				view.setToolbarTitle(view.getActivity().getString(R.string.my_created_groups_title));
				break;
			case GroupBean.TYPE_MIN_GROUP:
				GroupBean group = this.model.getOrganizationGroup();
				try {
					// Opens the group only if the member id is among the comma-separated members
					// and the count reaches the minimum limit. Otherwise, or if the members string
					// is null and split throws, it opens group creation.
					if (group != null && Arrays.asList(group.getGroupMembers().split(",")).contains(LoginUtil.getMemberID()) && group.getGroupMembers().split(",").length >= GroupMinModel.getMinLimit()) {
						GroupDetailActivity.start(view.getActivity(), group.getGroupId());
					} else {
						onCreateGroup();
					}
				} catch (Exception e) {
					onCreateGroup();
				}
				CommonReq.getInstance(view.getActivity()).reqLogIntf("20");
				break;
			default:
				//点击进入创建的群或加入的群，埋点叠加
				if(model.getmCreateOrJoin() == GroupBean.CREATE){
					CommonReq.getInstance(view.getActivity()).reqLogIntf("21");
				} else if (model.getmCreateOrJoin() == GroupBean.JOIN){
					CommonReq.getInstance(view.getActivity()).reqLogIntf("22");
				}
				GroupDetailActivity.start(view.getActivity(), model.getGroupId());
				break;

		}
	}

	@Override
	public void onCreateGroup() {
		CreateGroupActivity.start(view.getActivity());
	}

	@Override
	public void destroy() {
		// The broadcast receiver is removed only while an activity exists; the change receiver is
		// always unregistered.
		if (view.getActivity() != null)
			view.getActivity().unregisterReceiver(broadcastReceiver);
		groupChangedReceiver.unregister();
	}


	@Override
	public void onGroupChanged(int type, VWTProtocol.MyGroup group) {
		// Changes arriving while a sub-list is shown are ignored until the view returns to the
		// combined list.
		if (displayMode != GroupBean.TYPE_GROUPS) return;
		view.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					loadGroups();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void refresh() {
		if (displayMode == GroupBean.TYPE_GROUPS)
			loadGroups();
	}


	private class SearchThread extends Thread {
		private String keyword;
		private List results;

		@Override
		public void run() {
			searching = true;
			doSearch();
			searching = false;
		}

		private void doSearch() {
			// Snapshots the key so the thread can tell afterwards whether it changed during the
			// query.
			keyword = MyGroupPresenter.this.keyword;
			List<GroupBean> results = model.searchGroups(keyword);
			this.results = new ArrayList();

			// Rows for the same group and role are merged, and their matched member names join in
			// the announcement. "Ann" and "Bob" become "Ann,Bob". When only the later row has a
			// name, that name is taken.
			for (GroupBean group : results) {
				int index = this.results.indexOf(group);
				if (index != -1) {
					String str = null;
					if (StringUtils.isNotEmpty(((GroupBean) this.results.get(index)).getAnnouncement()) && StringUtils.isNotEmpty(group.getAnnouncement()))
						str = String.format("%s,%s", ((GroupBean) this.results.get(index)).getAnnouncement(), group.getAnnouncement());
					else if (StringUtils.isNotEmpty(group.getAnnouncement()))
						str = group.getAnnouncement();
					((GroupBean) this.results.get(index)).setAnnouncement(str);
				} else {
					this.results.add(group);
					// Only the first row for each group is kept and tagged as a search result.
					group.setType(GroupBean.TYPE_SEARCH_RESULT);
				}
			}

			view.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Skips showing results if the box was cleared meanwhile, so late results do
					// not hide the restored full list.
					if (StringUtils.isNotEmpty(MyGroupPresenter.this.keyword))
						view.showGroups(SearchThread.this.results);
				}
			});

			// Stops when the key is unchanged. Otherwise it searches again with the newer
			// non-empty key.
			if (keyword.equals(MyGroupPresenter.this.keyword))
				keyword = null;
			else if (StringUtils.isNotEmpty(MyGroupPresenter.this.keyword))
				doSearch();
		}
	}

}
