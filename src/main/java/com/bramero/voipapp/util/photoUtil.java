package com.bramero.voipapp.util;

import android.app.Activity;
import android.widget.Toast;

import com.bramero.voipapp.R;

public class photoUtil {
    private static final int[] PHOTOS = {
            R.drawable.photo1, R.drawable.photo2, R.drawable.photo3, R.drawable.photo4, R.drawable.photo5, R.drawable.photo6,
            R.drawable.photo7, R.drawable.photo8, R.drawable.photo9, R.drawable.photo10, R.drawable.photo11, R.drawable.photo12,
            R.drawable.photo13, R.drawable.photo14, R.drawable.photo15, R.drawable.photo16, R.drawable.photo17, R.drawable.photo18,
            R.drawable.photo19, R.drawable.photo20, R.drawable.photo21, R.drawable.photo22, R.drawable.photo23, R.drawable.photo24,
            R.drawable.photo25, R.drawable.photo26, R.drawable.photo27, R.drawable.photo28, R.drawable.photo29, R.drawable.photo30,
            R.drawable.photo31, R.drawable.photo32};

    /**
     * A call screen needs the IMS login: without it the user is told so and the screen closes.
     */
    public static void loginStatueJudge(Activity activity) {
        if (!URLConstant.isLoginIms) {
            Toast.makeText(activity, "尚未连接IMS网络", Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    /**
     * The default head of a number: one of the photo drawables, the same one for the same number.
     */
    public static int getPhotoImg(String phone) {
        long sum = 0;
        if (phone != null) {
            for (int i = 0; i < phone.length(); i++) {
                sum += phone.charAt(i);
            }
        }
        return PHOTOS[(int) (sum % PHOTOS.length)];
    }
}
