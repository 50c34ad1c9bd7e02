/*
 * Extends ContactCallback.ContactCallbackImpl so that waitAndCountDown first sleeps three seconds
 * and then hands the list and latch to the superclass. If the sleep is interrupted, the stack
 * trace is printed and the call still goes on.
 */
package com.bramero.vwechat.ui.contact;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class ContactDemo$4 extends ContactCallback.ContactCallbackImpl {
    @Override
    public boolean waitAndCountDown(List weixinInfos, CountDownLatch latch)
    {
        try
        {
            TimeUnit.SECONDS.sleep(3L);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        return super.waitAndCountDown(weixinInfos, latch);
    }
}
