package com.bramero.vwechat.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bramero.vwechat.VWeChatApplication;

import java.io.File;

public class URIUtils {
    public static String getRealPathFromUri(Activity activity, Uri contentUri) {
        // An empty string, not null, is returned when the query gives no cursor or no rows.
        String returnPath = "";
        String[] proj = {MediaStore.Images.Media.DATA};
        // managedQuery hands the cursor to the activity to manage, which is why it is not closed
        // here.
        Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
        if (cursor != null) {
            // Throws IllegalArgumentException if the provider's result has no DATA column.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                String path = cursor.getString(column_index);
                returnPath = path;
            }
        }
        return returnPath;
    }

    @SuppressLint("SdCardPath")
    public static String resolveDocumentPath(Uri uri) {
        // 因为获取的uri在部分手机中出现差异，故特做处理
        String imagePath = Uri.decode(uri.toString());
        String lastSymbol = File.separator;
        String sdcardPath1 = "file://" + File.separator + "mnt" + File.separator + "sdcard" + File.separator;
        String sdcardPath2 = "file://" + File.separator + "sdcard" + File.separator;
        String sdcardPath3 = "file://" + VWeChatApplication.getInstance().commonDocumentDirPath();
        String sdcardPath4 = "file:///storage/sdcard0/";
        if (imagePath.startsWith(sdcardPath1)) {
            imagePath = VWeChatApplication.getInstance().commonDocumentDirPath() + lastSymbol + imagePath.substring(sdcardPath1.length());
        } else if (imagePath.startsWith(sdcardPath2)) {
            imagePath = VWeChatApplication.getInstance().commonDocumentDirPath() + lastSymbol + imagePath.substring(sdcardPath2.length());
        } else if (imagePath.startsWith(sdcardPath4)) {
            imagePath = VWeChatApplication.getInstance().commonDocumentDirPath() + lastSymbol + imagePath.substring(sdcardPath4.length());
        } else if (imagePath.startsWith(sdcardPath3)) {
            imagePath = VWeChatApplication.getInstance().commonDocumentDirPath() + lastSymbol + imagePath.substring(sdcardPath3.length());
        } else {
            return null;
        }
        return imagePath;
    }

    // ---- the same under the names their callers use ----

    public static String getFilePath(Uri uri) {
        return resolveDocumentPath(uri);
    }

    public static String queryFilePath(Activity activity, Uri contentUri) {
        return getRealPathFromUri(activity, contentUri);
    }
}
