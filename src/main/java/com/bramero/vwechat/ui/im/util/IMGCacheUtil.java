/*
 * Returns a bitmap for a file path, first from ACache under the MD5 of the path, otherwise decoded
 * from the SD card and then cached; it returns null if neither has it.
 */
package com.bramero.vwechat.ui.im.util;

import android.graphics.Bitmap;

import com.bramero.vwechat.netty.util.ACache;
import com.rennodor.utils.ImageUtils;
import com.bramero.vwechat.util.image.MD5;

/**
 * 先从缓存读取图片，没有时从SD卡读取并放入缓存
 */
public class IMGCacheUtil {
    public static Bitmap getBitmap(ACache mcache, String path) {
        String md5Path = MD5.Md5(path);

        Bitmap btNee = mcache.getAsBitmap(md5Path);
        if (btNee == null) {
            btNee = ImageUtils.getSDCardImg(path);
            if (btNee != null) {
                // 缓存3天（单位：秒）
                mcache.put(md5Path, btNee,
                        259200);
                return btNee;
            }
            return null;
        }
        return btNee;
    }
}
