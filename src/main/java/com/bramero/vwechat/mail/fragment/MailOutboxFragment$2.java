/*
 * Runnable that, when run, calls performPendingAction on the MailOutboxFragment it was built with.
 */
package com.bramero.vwechat.mail.fragment;

class MailOutboxFragment$2 implements Runnable {
    final MailOutboxFragment fragment;

    MailOutboxFragment$2(MailOutboxFragment topFragment) {
        this.fragment = topFragment;
    }

    public void run() {
        this.fragment.performPendingAction();
    }
}
