/*
 * Runnable that, when run, calls performPendingAction on the MailDraftboxFragment it was built
 * with.
 */
package com.bramero.vwechat.mail.fragment;

class MailDraftboxFragment$2 implements Runnable {
    final MailDraftboxFragment fragment;

    MailDraftboxFragment$2(MailDraftboxFragment topFragment) {
        this.fragment = topFragment;
    }

    public void run() {
        this.fragment.performPendingAction();
    }
}
