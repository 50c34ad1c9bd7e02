/*
 * Declares hooks for enabling, processing, skipping and accepting WeixinInfo contacts into lists
 * and groups. Its default implementation reports itself disabled, skips nothing and accepts every
 * contact. For processing, it only waits one second and then releases the latch.
 */
package com.bramero.vwechat.ui.contact;

import android.content.Context;

import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public interface ContactCallback {
    boolean isEnabled();

    boolean processWithLatch(List<WeixinInfo> weixinInfos, CountDownLatch latch, Context context);

    boolean shouldSkip(WeixinInfo weixinInfo);

    boolean acceptInList(WeixinInfo weixinInfo, List<WeixinInfo> weixinInfos);

    boolean acceptInGroup(WeixinInfo weixinInfo, List<WeixinInfo> weixinInfos);

    /**
     * Defaults: isEnabled and shouldSkip always return false, and both accept methods always
     * return true.
     */
    class ContactCallbackImpl implements ContactCallback {

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public boolean processWithLatch(List<WeixinInfo> weixinInfos, CountDownLatch latch, Context context) {
            return waitAndCountDown(weixinInfos, latch);
        }

        @Override
        public boolean shouldSkip(WeixinInfo weixinInfo) {
            return false;
        }

        @Override
        public boolean acceptInList(WeixinInfo weixinInfo, List<WeixinInfo> weixinInfos) {
            return true;
        }

        @Override
        public boolean acceptInGroup(WeixinInfo weixinInfo, List<WeixinInfo> weixinInfos) {
            return true;
        }

        /**
         * With a null latch it returns true at once. Otherwise it sleeps one second and counts the
         * latch down in finally, so a waiting thread is released even if the sleep is interrupted.
         * The list argument is not read.
         */
        public boolean waitAndCountDown(List<WeixinInfo> weixinInfos, CountDownLatch countDown) {
            if (countDown != null) {
                try {
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    countDown.countDown();

                }
            }
            return true;
        }
    }
}
