/*
 * Opens the system picker for images with ACTION_GET_CONTENT and turns the returned intent into
 * file paths. The caller starts it with startAlbum, then passes the intent from onActivityResult
 * to parseResult and originalResult. A file: URI is used as it is, a media store picture is found
 * by its DATA column, and anything else is copied into the app's cache folder. A URI that fails
 * all three is left out, so the list can be shorter than the pick.
 */
package com.rennodor.component.album;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the phone's gallery (up to a number) and reads the chosen files' paths back
 * from the result; "original" in the result asks to send the full pictures.
 */
public class Album {
    public static final int IOSTYPE = 1;
    public static final String KEY_ORIGINAL = "original";

    /**
     * Hands on only the request code, count, columns and type, with the camera flag false.
     */
    public static void startAlbum(Activity activity, int requestCode, int maxCount, int toolbarColor, int statusBarColor,
                                  int columnCount, int type) {
        startAlbum(activity, requestCode, maxCount, columnCount, type, false);
    }

    public static void startAlbum(Activity activity, int requestCode, int maxCount, int columnCount, int toolbarColor,
                                  int statusBarColor, int type, String confirmText, boolean camera, boolean crop) {
        // Hands on the request code, count, columns, type and camera flag.
        startAlbum(activity, requestCode, maxCount, columnCount, type, camera);
    }

    public static void startAlbum(Activity activity, int requestCode, int maxCount, int columnCount, int type, boolean camera) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Only requestCode and whether maxCount is above 1 reach the intent; more than one allowed
        // picture turns on multiple selection, and the count itself isn't passed to the picker.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The files chosen, as paths (pictures only offered as content are copied to the cache first). */
    public static List<String> parseResult(Intent data) {
        List<String> paths = new ArrayList<String>();
        // A cancelled pick gives null data and an empty list.
        if (data == null) {
            return paths;
        }
        // Several picks come as ClipData, while a single pick may come only through getData, so
        // both are read, ClipData first.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                addPath(paths, clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            addPath(paths, data.getData());
        }
        return paths;
    }

    public static boolean originalResult(Intent data) {
        // False when there is no data or the extra is missing.
        return data != null && data.getBooleanExtra(KEY_ORIGINAL, false);
    }

    private static void addPath(List<String> paths, Uri uri) {
        if (uri == null) {
            return;
        }
        if ("file".equals(uri.getScheme())) {
            paths.add(uri.getPath());
            return;
        }
        // Takes the application context from VWeChatApplication, so no activity context is needed
        // here.
        android.content.Context context = com.bramero.vwechat.VWeChatApplication.getApplication();
        Cursor cursor = null;
        try {
            // Asks only for the DATA column; a null path, or a provider that rejects the column
            // and throws, falls through to copying.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                paths.add(cursor.getString(0));
                return;
            }
        } catch (Exception e) {
            // not a media store picture: copied below
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            // The time plus the list size keeps names apart when several copies are made in the
            // same millisecond: album_<t>_0.jpg, album_<t>_1.jpg. Copies are named .jpg whatever
            // the content's type.
            File copy = new File(context.getCacheDir(), "album_" + System.currentTimeMillis() + "_" + paths.size() + ".jpg");
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            paths.add(copy.getAbsolutePath());
        } catch (Exception e) {
            // The error is logged and this picture is left out; the rest of the pick is still
            // added.
            e.printStackTrace();
        }
    }
}
