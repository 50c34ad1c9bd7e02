/*
 * Contract a person-detail screen implements so a presenter can drive it: showing contact info,
 * remarks, lists and members, progress and refresh state, loading results and toasts, and
 * switching buttons, delete, favorite state and the friend-added view.
 */
package com.bramero.vwechat.contact.personaldetail.view;

import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import java.util.List;

public interface IPersonalDetailView {
    void showProgress(boolean visible);

    void setRefreshing(boolean pullToRefresh);

    void showWeixinInfo(WeixinInfo weixin);

    void showEditedInfo(WeixinInfo weixin);

    void showList(List list);

    void showMembersList(List memberList, WeixinInfo weixinInfo);

    void setLoadingFinished(boolean isSuccess);

    void updateStatus(boolean fromCache, int status);

    void showContactDetail(WeixinInfo weixin);

    void showToast(String message);

    void showRemark(WeixinInfo weixin);

    void setButtonsEnabled(boolean isEnabled);

    void setDeleteEnabled(boolean isEnabled);

    void setFavoriteState(boolean isFavorite);

    void onFriendAdded(boolean visible);
}
