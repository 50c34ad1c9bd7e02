package com.bramero.vwechat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * Default head pictures (drawn from the phone number) and their grey form for inactive members.
 */
public class Util {

    public static void SetDefaultPic(Context context, String phone, ImageView imageView) {
        DefaultHeadUtil.getInstance().showHead(phone, imageView);
    }

    public static void SetDefaultGrayPic(Context context, String phone, ImageView imageView) {
        imageView.setImageBitmap(bitmap2Gray(DefaultHeadUtil.getInstance().getHeadBitmap(phone)));
    }

    public static Bitmap bitmap2Gray(Bitmap bitmap) {
        Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
        return gray;
    }
}
