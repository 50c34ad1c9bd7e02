package com.bramero.vwechat.ui.contact;

// Scrolls the member list back to its first item.
class ContactsActivity$13 implements Runnable {
    ContactsActivity activity;

    @Override
    public void run() {
        // Does nothing while the member list has not been set up.
        if (activity.memberList != null) {
            activity.memberList.scrollToPosition(0);
        }
    }
}
