/*
 * Gives member heads and group actions. Coloured or grey default heads are built by
 * DefaultHeadUtil from a phone number. A chat's member phone numbers are read from the local chat
 * list and looked up through WeixinService. An SMS intent addresses those numbers together.
 */
package com.bramero.vwechat.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.widget.ImageView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.ArrayList;

/**
 * Default head pictures (drawn from the phone number) and their grey form for inactive members.
 */
public class Util {

    public static void SetDefaultPic(Context context, String phone, ImageView imageView) {
        DefaultHeadUtil.getInstance().showHead(phone, imageView);
    }

    public static void SetDefaultGrayPic(Context context, String phone, ImageView imageView) {
        // The context is not needed here; the default head's bitmap is drawn through bitmap2Gray
        // into a new bitmap.
        imageView.setImageBitmap(bitmap2Gray(DefaultHeadUtil.getInstance().getHeadBitmap(phone)));
    }

    public static Bitmap bitmap2Gray(Bitmap bitmap) {
        // ARGB_8888 keeps the source's alpha, so transparent corners of a round head stay
        // transparent after greying.
        Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps each pixel to its luminance, so colour becomes shades of grey.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
        return gray;
    }

    /** The phone numbers of a chat's other members (its list row's reserve1 holds their ids). */
    public static ArrayList<String> getMemberList(Context context, String listId) {
        ArrayList<String> phones = new ArrayList<String>();
        ChatListInfo info = MessageManager.getInstance(context).getListInfoByListId(listId, LoginUtil.getMemberID());
        if (info == null || info.getReserve1() == null) {
            return phones;
        }
        WeixinService service = new WeixinService();
        // reserve1 holds comma-separated ids. An id is skipped when it is empty, when it is the
        // current member's own, or when it has no known number.
        for (String id : info.getReserve1().split(",")) {
            String phone = service.getWeixinMenberTelByID(id);
            if (!id.isEmpty() && !id.equals(LoginUtil.getMemberID()) && phone != null && !phone.isEmpty()) {
                phones.add(phone);
            }
        }
        return phones;
    }

    /** Opens the SMS app with the text addressed to all the numbers. */
    public static void sendSmsToMembers(Context context, ArrayList<String> phones, String text) {
        // The numbers are joined with ';' into one smsto address, e.g. [a, b] gives smsto:a;b. The
        // new-task flag lets a non-Activity context start it.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + android.text.TextUtils.join(";", phones)));
        intent.putExtra("sms_body", text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
