/*
 * Worker thread that builds one member bitmap for a composite group icon and then signals a shared
 * CountDownLatch. It first tries to decode the member's icon file at 100x100 through CommonGlide.
 * If the path is empty or decoding fails, it falls back to a default head picked by phone number,
 * with the name's last two characters drawn on it. The result goes into the shared bitmap bean.
 */
package com.bramero.vwechat.chatgroup.common.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.bramero.vwechat.chatgroup.common.bean.GroupCircleIconBean;
import com.bramero.vwechat.chatgroup.common.bean.GroupIconBitmapBean;
import com.bramero.vwechat.common.glide.CommonGlide;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.rennodor.utils.StringUtils;

import java.util.concurrent.CountDownLatch;

class LoadIconThread extends Thread {
    private GroupIconBitmapBean bitmapBean;
    private GroupCircleIconBean iconBean;
    private CountDownLatch latch;
    private int position;


    @Override
    public void run() {
        Bitmap bitmap = null;
        if (iconBean != null && bitmapBean != null && position != -1) {
            String iconPath = iconBean.getIcon();
            if (StringUtils.isNotEmpty(iconPath)) {
                try {
                    bitmap = CommonGlide.getDefault().loadBitmapFromFile(iconPath, 100, 100);
                } catch (Exception e) {
                    Log.e("Glide error", String.valueOf(e.getMessage()));
                }
            }

            if (bitmap == null) {
                // The default head must be a BitmapDrawable, or this cast throws.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) DefaultHeadUtil.getInstance().pickDefaultHead(iconBean.getTelNum());
                bitmap = bitmapDrawable.getBitmap();

                bitmap = DefaultHeadUtil.getInstance().drawLastTwoChars(iconBean.getName(), bitmap);
            }

            bitmapBean.setBitmap(bitmap);
        }
        // Runs even when the inputs are missing or position is -1, so a waiter on the latch is not
        // left blocked; latch itself must be set.
        latch.countDown();
    }
}
