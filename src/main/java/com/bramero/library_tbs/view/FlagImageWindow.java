/*
 * Shows a full-screen popup with a preview image and a button that opens the camera, which saves
 * its photo to a given file path. initFlagImageWindow stores the activity, image source, output
 * path and listener in fields, builds the popup from the layout, and then calls initView to wire
 * the clicks and fill the preview. The caller shows the returned popup. The camera result is
 * delivered to the host activity's onActivityResult under CHOOSE_IMAGE_WITH_FLAG.
 */
package com.bramero.library_tbs.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bramero.library_tbs.R;
import com.bramero.library_tbs.WebListener;
import com.bramero.library_tbs.webutil.WebStringUtils;

import java.io.File;

public class FlagImageWindow {
    /**
     * Request code passed to startActivityForResult; the host activity uses it to recognise the
     * camera result.
     */
    private final int CHOOSE_IMAGE_WITH_FLAG = 10005;

    private Activity activity;
    private String IMAGE_SOURCE; // 水印底图
    private String IMAGE_PATH;   // 加水印后的图片
    private PopupWindow popupWindow;
    private ImageView photo_source;

    private WebListener webListener;

    private void initView(View parent) {
        parent.findViewById(R.id.take_photo).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Closes the popup first so it is not left over the screen when the user
                        // returns from the camera.
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra("orientation", 0);
                        // IMAGE_PATH is turned into a Uri by the listener and sent as
                        // EXTRA_OUTPUT, so the camera writes its full image to that file instead
                        // of returning only a thumbnail.
                        File file = new File(IMAGE_PATH);
                        Uri photoGraphURI = webListener.getFileUri(activity, file);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoGraphURI);
                        // Gives the camera app read access to the passed Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivityForResult(intent, CHOOSE_IMAGE_WITH_FLAG);
                    }
                }
        );

        photo_source = parent.findViewById(R.id.photo_source);

        if (WebStringUtils.isNotEmpty(IMAGE_SOURCE)) {
            // Any source containing "http" anywhere is loaded from the network through the
            // listener; every other non-empty source is decoded as Base64 image bytes.
            if (IMAGE_SOURCE.startsWith("http") || IMAGE_SOURCE.contains("http")) {
                webListener.commonForGlide(1, IMAGE_SOURCE).into(photo_source);
            } else {
                // Base64.decode throws IllegalArgumentException on malformed input.
                // decodeByteArray returns null for bytes that are not an image, which leaves the
                // preview empty.
                byte[] bitmapArray = Base64.decode(IMAGE_SOURCE, Base64.DEFAULT);
                if (bitmapArray != null && bitmapArray.length != 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                    photo_source.setImageBitmap(bitmap);
                }
            }
        }

        // Tapping anywhere on the container closes the popup.
        parent.findViewById(R.id.flag_image_container).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                }
        );
    }

    /**
     * Must run before the popup is shown, because initView reads the fields set here. The popup is
     * returned unshown.
     */
    public PopupWindow initFlagImageWindow(Activity context, String imgSource, String imgPath, WebListener webListener) {
        this.activity = context;
        this.IMAGE_SOURCE = imgSource;
        this.IMAGE_PATH = imgPath;
        this.webListener = webListener;

        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.flag_image_window, null);
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        initView(view);
        return popupWindow;
    }
}
