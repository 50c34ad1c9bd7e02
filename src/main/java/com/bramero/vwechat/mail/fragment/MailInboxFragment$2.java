/*
 * Runnable that, when run, calls performPendingAction on the MailInboxFragment it was built with.
 */
package com.bramero.vwechat.mail.fragment;

class MailInboxFragment$2 implements Runnable {
    final MailInboxFragment fragment;

    MailInboxFragment$2(MailInboxFragment topFragment) {
        this.fragment = topFragment;
    }

    public void run() {
        this.fragment.performPendingAction();
    }
}
