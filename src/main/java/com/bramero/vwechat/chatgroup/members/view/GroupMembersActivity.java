/*
 * Shows a group's members as a vertical list and passes taps to a presenter. onCreate inflates the
 * layout, then initViews builds the adapter, attaches it to the RecyclerView and creates the
 * GroupMembersPresenter last. A tapped row reaches onItemClick2 through the adapter and is handed
 * to presenter.onMemberClick. The toolbar's left button closes the screen.
 */
package com.bramero.vwechat.chatgroup.members.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.chatgroup.members.presenter.GroupMembersPresenter;
import com.bramero.vwechat.chatgroup.members.presenter.IGroupMembersPresenter;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.groupmanage.view.RecycleViewDivider;
import com.bramero.vwechat.ui.BaseActivity;

import java.util.List;

/**
 * 群聊--群成员列表
 */
public class GroupMembersActivity extends BaseActivity implements IGroupMembersView, View.OnClickListener, OnItemClick{

	/**
	 * A single adapter instance; showMembers replaces its whole list and redraws every row.
	 */
	private GroupMembersAdpter adapter;

	private IGroupMembersPresenter presenter;

	private void initViews() {
		TextView tv = (TextView)findViewById(R.id.toolbar_title);
		tv.setText(getString(R.string.group_members_title));

		RecyclerView recyclerView = findViewById(R.id.groups);
		adapter = new GroupMembersAdpter();
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		// Adds a divider between rows, using padding_1 for its thickness and grayd for its colour.
		recyclerView.addItemDecoration(new RecycleViewDivider(this,
				RecyclerView.HORIZONTAL, (int) getResources().getDimension(R.dimen.padding_1),
				getResources().getColor(R.color.grayd)));
		findViewById(R.id.toolbar_left).setOnClickListener(this);

		adapter.setOnItemClickListener(this);
		// Created last, after the adapter and its click listener exist, so a showMembers call made
		// by the presenter finds a non-null adapter.
		presenter = new GroupMembersPresenter(this);
	}

	/**
	 * Starts this screen and stores the group id under the extra key "group_id".
	 */
	public static void launch(Context context, String groupId) {
		Intent i = new Intent(context, GroupMembersActivity.class);
		i.putExtra("group_id", groupId);
		context.startActivity(i);
	}

	@Override
	public void onItemClick2(Object obj) {
		// Clicks come from the adapter, which passes the row's bound GroupMemberInfoBean, so the
		// cast holds for them.
		presenter.onMemberClick((GroupMemberInfoBean)obj);
	}

	@Override
	public void showMembers(List members) {
		adapter.setMembers(members);
		// Notifies a full data change because the list is swapped as a whole rather than edited
		// item by item.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int id_ = v.getId();
		if (id_ == R.id.toolbar_left) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_group_members);
		initViews();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

}
