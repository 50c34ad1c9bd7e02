/*
 * Subclasses ContactCallback.ContactCallbackImpl and overrides waitAndCountDown to pass the list
 * and latch straight to the superclass.
 */
package com.bramero.vwechat.ui.contact;

import java.util.List;
import java.util.concurrent.CountDownLatch;

class ContactDemo$1 extends ContactCallback.ContactCallbackImpl {
    @Override
    public boolean waitAndCountDown(List weixinInfos, CountDownLatch latch)
    {
        return super.waitAndCountDown(weixinInfos, latch);
    }
}
