/*
 * Actions the remove-members screen forwards to its presenter: search, removal, deselection and
 * selection refresh.
 */
package com.bramero.vwechat.groupmanage.presenter;

import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

public interface IGroupDeletePresenter {
    void search(String keyword);

    void delete();

    void deselectMember(WeixinInfo info);

    void loadSelectedMembers();
}
