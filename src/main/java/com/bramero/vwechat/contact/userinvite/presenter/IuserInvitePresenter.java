/*
 * Declares presenter operations for sharing, paging through invitees, and sending selected
 * invites.
 */
package com.bramero.vwechat.contact.userinvite.presenter;

public interface IuserInvitePresenter {
    /* 打开分享活动页面 */
    void openShareActivity();

    /* 翻页显示被邀请人 */
    void refreshPage();

    /* 发送邀请 */
    void inviteSelected();
}
