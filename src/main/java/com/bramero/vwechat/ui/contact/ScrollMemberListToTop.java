/*
 * Runnable that scrolls the given activity's member list back to position zero whenever it runs.
 */
package com.bramero.vwechat.ui.contact;

/**
 * 将成员列表滚动到顶部
 */
class ScrollMemberListToTop implements java.lang.Runnable {
    com.bramero.vwechat.ui.contact.ContactsActivity activity;

    ScrollMemberListToTop(com.bramero.vwechat.ui.contact.ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A null list makes run do nothing rather than throw.
        if (this.activity.memberList != null) {
            this.activity.memberList.scrollToPosition(0);
        }
    }
}
