/*
 * Builds fallback avatar images. A seed string picks one of six bundled pictures, and the last two
 * characters of a name are drawn in white at its centre. The list is filled once, in the
 * constructor of an eagerly created singleton, so Constant.application must be set before this
 * class is first used. drawHead(seed, name) returns the result as a Drawable, and HeadIconLoader
 * uses it as a placeholder. The static drawHead(ImageView) hands the current user's details to
 * HeadIconLoader.
 */
package com.bramero.migushanpao.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bramero.migushanpao.R;
import com.bramero.migushanpao.bean.Constant;

import java.util.ArrayList;
import java.util.List;

public class DefaultHeadUtils {

    /**
     * Built when the class loads, so the resources are read at that moment.
     */
    private static DefaultHeadUtils instance=new DefaultHeadUtils();

    private final List<Drawable> drawables = new ArrayList<>();

    private DefaultHeadUtils(){
        Resources resources = Constant.application.getResources();
        drawables.add(resources.getDrawable(R.mipmap.default_pic_1));
        drawables.add(resources.getDrawable(R.mipmap.default_pic_2));
        drawables.add(resources.getDrawable(R.mipmap.default_pic_3));
        drawables.add(resources.getDrawable(R.mipmap.default_pic_4));
        drawables.add(resources.getDrawable(R.mipmap.default_pic_5));
        drawables.add(resources.getDrawable(R.mipmap.default_pic_6));
    }

    public static DefaultHeadUtils getInstance() {
        return instance;

    }

    public void drawHead(String seed, String headName, ImageView iv_header) {
        Drawable drawable = getDefaultPic(seed);
        if (iv_header != null && drawable != null) {
            iv_header.setImageDrawable(drawable);
            drawHeaderByName(headName, iv_header);
        }
    }


    /**
     *
     * @param seed 随机因子，用来表明是哪儿个默认图标
     * @param name 如果没有头像url情况下，的用什么去表明与显示
     * @return 生成默认头像的drawable
     */
    public Drawable drawHead(String seed, String name) {
        Drawable drawable = getDefaultPic(seed);
        if (drawable != null) {
            // With no name but a seed, the logged-in user's name is drawn instead.
            if (StringUtil.isEmpty(name) && StringUtil.isNotEmpty(seed)) {
                name = Constant.loginName;
            }
            // The cast requires the chosen picture to be a BitmapDrawable.
            Bitmap bitmap = createIcon(name, ((BitmapDrawable) drawable).getBitmap());
            if (bitmap != null) {
                return new BitmapDrawable(bitmap);
            }
        }
        return null;
    }

    public void drawHeaderByName(String headName, ImageView iv_header) {
        Bitmap bitmap = createIcon(headName, ((BitmapDrawable) iv_header.getDrawable()).getBitmap());
        if (bitmap != null) {
            iv_header.setImageBitmap(bitmap);
        }
    }

    public Bitmap createIcon(String name, Bitmap source) {
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        if (source != null) {
            // Draws on a mutable ARGB_8888 copy, so the shared picture's bitmap stays unchanged.
            Bitmap bitmap = source.copy(config, true);
            Canvas canvas = new Canvas(bitmap);

            // Keeps only the last two characters. A null name throws here, and the fixed fallback
            // text is drawn instead.
            try {
                if (name.length()>2){
                    name = name.substring(name.length() - 2);
                }
            } catch (Exception e) {
                name = "未知";
            }
            // Text size is two fifths of the shorter side. For example, a 100x120 bitmap gives 240
            // / 5 = 48 px.
            int paintTextSize = (Math.min(source.getWidth(), source.getHeight()) * 2) / 5;
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextSize(paintTextSize);
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();//获取文字属性
            float textLength = paint.measureText(name) / 2;
            // Subtracts half the measured text width from the centre, so the text sits centred
            // horizontally.
            float x = source.getWidth() / 2 - textLength;
            // top is negative and bottom positive, so subtracting their mean moves the glyphs'
            // middle onto the centre. For example, with height 120, top -38 and bottom 10: 60 -
            // (-28 / 2) = 74.
            int y = (source.getHeight() / 2) - (fontMetricsInt.top + fontMetricsInt.bottom) / 2;
            canvas.drawText(name, x, y, paint);
            return bitmap;
        } else {
            return source;
        }
    }

    /**
     * The seed becomes text, and a null seed becomes "null", which fails to parse. Text longer
     * than 7 characters is cut to its last character, then parsed and reduced modulo 6. For
     * example, "12345678" becomes "8", and 8 % 6 = 2; "123" gives 123 % 6 = 3. Any parse failure
     * leaves index 0. Math.abs handles negative seeds: "-7" gives -7 % 6 = -1, which becomes 1.
     */
    public Drawable getDefaultPic(String seed) {
        int intValue = 0;
        try {
            String tmp = seed+"";
            if (tmp.length()>7){
                tmp = tmp.substring(tmp.length() - 1);

            }
            intValue = Integer.parseInt(tmp) % drawables.size();
        } catch (Exception e) {
        }

        return drawables.get(Math.abs(intValue));
    }

    /**
     * Shows the current user's avatar. The login name seeds the default picture, and
     * Constant.avatar names the file to load.
     */
    public static void drawHead(ImageView imgHead) {
        String userName = null;
        try {
            userName = Constant.userName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        userName = StringUtil.isEmpty(userName) ? " " : userName;
        String avatar = Constant.avatar;
        HeadIconLoader.getInstance().displayCircleIconByName(Constant.loginName, userName, avatar, imgHead);
    }
}
