/*
 * Produces placeholder avatars. One of six preloaded drawables is chosen from a phone number's
 * digits, and the last two characters of a name, or the last three of a phone, are painted in
 * white, centered, onto a mutable copy of it. Missing names are looked up through HeadNameModel.
 * The icon list is built once in the singleton constructor and its drawables are shared, so every
 * paint goes onto a copy. Entry points either return a Drawable or Bitmap or set an ImageView
 * directly; the aliases at the end forward to showHeadWithName or the two-argument showHead.
 */
package com.bramero.vwechat.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.managecompany.bean.HeadNameInfo;
import com.bramero.vwechat.managecompany.model.impl.HeadNameModel;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DefaultHeadUtil {
    private final static DefaultHeadUtil instance = new DefaultHeadUtil();
    /**
     * The order matters: pickDefaultHead maps a digit to a position in this list.
     */
    private final List defaultIcons = new ArrayList();

    private DefaultHeadUtil() {
        Resources resources = VWeChatApplication.getApplication().getResources();
        defaultIcons.add(resources.getDrawable(R.drawable.default_pic_1));
        defaultIcons.add(resources.getDrawable(R.drawable.default_pic_2));
        defaultIcons.add(resources.getDrawable(R.drawable.default_pic_3));
        defaultIcons.add(resources.getDrawable(R.drawable.default_pic_4));
        defaultIcons.add(resources.getDrawable(R.drawable.default_pic_5));
        defaultIcons.add(resources.getDrawable(R.drawable.default_pic_6));
    }

    public static DefaultHeadUtil getInstance() {
        return instance;
    }

    /**
     * Paints on an ARGB_8888 copy so the shared source bitmap is left unchanged. Text size is two
     * fifths of the shorter side, e.g. 40 for a 100x120 image. The x position centers the measured
     * text width, and the y position subtracts half of top plus bottom to center the glyph box
     * vertically. A null name makes the substring call throw, and a fixed fallback label is drawn
     * instead; a null bitmap is returned as null.
     */
    public Bitmap drawLastTwoChars(String name, Bitmap ava){
        if (ava != null) {
            ava = ava.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(ava);
            String drawName;
            try {
                drawName = name.length() > 2 ? name.substring(name.length() - 2) : name;
            } catch (Exception e) {
                drawName = "未知";
            }

            int textSize = 2 * Math.min(ava.getWidth(), ava.getHeight()) / 5;

            Paint pen = new Paint();
            pen.setColor(Color.WHITE);
            pen.setTextSize(textSize);
            Paint.FontMetricsInt fontMetrics = pen.getFontMetricsInt();
            float v = pen.measureText(drawName) / 2;
            canvas.drawText(drawName, ava.getWidth() / 2 - v, ava.getHeight() / 2 - (fontMetrics.top + fontMetrics.bottom)/ 2, pen);
        }
        return ava;
    }

    /**
     * Same drawing as drawLastTwoChars, but with the last three characters of the phone, e.g.
     * "13812345678" gives "678".
     */
    public Bitmap drawLastThreeChars(String phone, Bitmap ava) {
        if (ava != null) {
            ava = ava.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(ava);
            String drawName;
            try {
                drawName = phone.length() > 3 ? phone.substring(phone.length() - 3) : phone;
            } catch (Exception e) {
                drawName = "未知";
            }

            int textSize = 2 * Math.min(ava.getWidth(), ava.getHeight()) / 5;

            Paint pen = new Paint();
            pen.setColor(Color.WHITE);
            pen.setTextSize(textSize);
            Paint.FontMetricsInt fontMetrics = pen.getFontMetricsInt();
            float v = pen.measureText(drawName) / 2;
            canvas.drawText(drawName, ava.getWidth() / 2 - v, ava.getHeight() / 2 - (fontMetrics.top + fontMetrics.bottom)/ 2, pen);
        }
        return ava;
    }

    /**
     * Looks up info keyed by the phone string; when none exists, a blank record carrying the phone
     * is used. An empty name is replaced with a single space, which is drawn as blank text.
     */
    public Drawable getHeadDrawable(String phone) {
        HeadNameInfo info = HeadNameModel.getInstance().getInfoByMemberId(phone);
        if (info == null) {
            info = new HeadNameInfo();
            info.setPhoneNum(phone);
        }
        if (StringUtils.isEmpty(info.getName())) {
            info.setName(" ");
        }
        return buildHeadDrawable(info.getPhoneNum(), info.getName());
    }

    public Drawable buildHeadDrawable(String phone, String name) {
        Bitmap finalBitmap = null;
        Drawable drawable = pickDefaultHead(phone);
        if (drawable != null) {
            if (StringUtils.isEmpty(name) && StringUtils.isNotEmpty(phone)) {
                name = HeadNameModel.getInstance().getNameByPhone(phone);
            }
            // The cast requires the chosen icon to be a BitmapDrawable.
            finalBitmap = drawLastTwoChars(name, ((BitmapDrawable) drawable).getBitmap());
            if (finalBitmap != null) {
                return new BitmapDrawable(finalBitmap);
            }
        }
        return null;
    }

    public void showHead(String phone, ImageView iv) {
        HeadNameInfo info = HeadNameModel.getInstance().getInfoByMemberId(phone);
        if (info == null) {
            info = new HeadNameInfo();
            info.setPhoneNum(phone);
        }
        if (StringUtils.isEmpty(info.getName())) {
            info.setName(" ");
        }
        showHeadWithName(info.getPhoneNum(), info.getName(), iv);
    }

    public void showHeadWithName(String phone, String name, ImageView iv) {
        Drawable drawable = pickDefaultHead(phone);
        if (iv == null || drawable == null) {
            return;
        }
        // Set first because drawNameOnView reads the image back from the view and paints on a copy
        // of it.
        iv.setImageDrawable(drawable);
        if ((name == null || "".equals(name)) && StringUtils.isNotEmpty(phone)) {
            name = HeadNameModel.getInstance().getNameByPhone(phone);
        }
        drawNameOnView(name, iv);
    }

    public void drawNameOnView(String name, ImageView iv) {
        Bitmap finalBitmap;
        // The cast requires the view's current drawable to be a BitmapDrawable.
        finalBitmap = drawLastTwoChars(name, ((BitmapDrawable) iv.getDrawable()).getBitmap());
        if (finalBitmap != null) {
            iv.setImageBitmap(finalBitmap);
        }
    }

    public void showHeadWithLastThree(String phone, ImageView iv) {
        Bitmap finalBitmap;
        Drawable drawable = pickDefaultHead(phone);
        if (iv == null || drawable == null) {
            return;
        }
        iv.setImageDrawable(drawable);
        finalBitmap = drawLastThreeChars(phone, ((BitmapDrawable) iv.getDrawable()).getBitmap());
        if (finalBitmap != null) {
            iv.setImageBitmap(finalBitmap);
        }
    }

    /**
     * Same steps as getHeadDrawable, but returns the painted bitmap directly.
     */
    public Bitmap getHeadBitmap(String phone) {
        Bitmap finalBitmap = null;
        HeadNameInfo info = HeadNameModel.getInstance().getInfoByMemberId(phone);
        if (info == null) {
            info = new HeadNameInfo();
            info.setPhoneNum(phone);
        }
        if (StringUtils.isEmpty(info.getName())) {
            info.setName(" ");
        }

        Drawable drawable = pickDefaultHead(info.getPhoneNum());
        Bitmap ava = ((BitmapDrawable) drawable).getBitmap();
        finalBitmap = drawLastTwoChars(info.getName(), ava);
        return finalBitmap;
    }

    /**
     * Phones longer than seven characters use only the last character; shorter strings are parsed
     * whole. "13812345678" gives 8 % 6 = 2, the third icon; "12345" gives 3. Null or non-numeric
     * input leaves index 0, and Math.abs turns "-7" (remainder -1) into 1.
     */
    public Drawable pickDefaultHead(String phone) {
        int index = 0;
        try {
            String substringPhone = phone.length() > 7 ? phone.substring(phone.length() - 1) : phone;
            index = Integer.parseInt(substringPhone) % defaultIcons.size();
        } catch (Exception e) {
        }
        return (Drawable) defaultIcons.get(Math.abs(index));
    }

    // ---- the same under the names their callers use ----

    public Drawable createHeadDrawable(String phone, String name) {
        return buildHeadDrawable(phone, name);
    }

    public void showHead(String phone, String name, ImageView iv) {
        showHeadWithName(phone, name, iv);
    }

    public void setHead(String phone, String name, ImageView iv) {
        showHeadWithName(phone, name, iv);
    }

    public void setHeadImage(String phone, String name, ImageView iv) {
        showHeadWithName(phone, name, iv);
    }

    public void drawHead(String phone, String name, ImageView iv) {
        showHeadWithName(phone, name, iv);
    }

    public void showHeadByPhone(String phone, ImageView iv) {
        showHead(phone, iv);
    }

    public void setHeadByPhone(String phone, ImageView iv) {
        showHead(phone, iv);
    }
}
