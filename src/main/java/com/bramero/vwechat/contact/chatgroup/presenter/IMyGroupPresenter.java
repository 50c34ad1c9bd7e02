package com.bramero.vwechat.contact.chatgroup.presenter;

import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;

/**
 * Actions the group screen passes to its presenter: reload, back, click, create, search, teardown.
 */
public interface IMyGroupPresenter {
	void refresh();

	void onBackPressed();

	void onGroupClick(GroupBean model);

	void onCreateGroup();

	void destroy();

	void search(String key);
}
