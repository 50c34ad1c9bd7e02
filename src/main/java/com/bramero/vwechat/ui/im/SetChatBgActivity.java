/*
 * Lets the user choose a background for one chat from three sources: a preset screen, the gallery,
 * or a new camera photo. Each source is started with startActivityForResult under its own request
 * code, and onActivityResult sorts the reply by that code. A preset choice is passed back to the
 * caller unchanged. A gallery or camera image is first test-decoded at reduced size. Only when
 * that decode yields a bitmap is the image path saved in the chatBackground preferences and
 * returned with type 2. selectedImagePath carries the chosen path from the camera launch or the
 * gallery reply through to the saving step.
 */
package com.bramero.vwechat.ui.im;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.util.MediaUtils;
import com.bramero.vwechat.util.MethodsCompat;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URIUtils;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SetChatBgActivity extends BaseActivity {
    /**
     * Chat ID from the launching intent. It is forwarded to the preset screen and appended to the
     * member ID to form both preference keys.
     */
    private String taskId;
    private ACache aCache;
    /**
     * Request code for the preset screen; it differs from 0 (gallery) and 1 (camera), which is how
     * onActivityResult tells the three replies apart.
     */
    private final int selectBackgroundRequestCode = 100;
    /**
     * Path of the image being chosen. It is set before the camera starts or from the gallery
     * reply, and it becomes the stored background path.
     */
    private String selectedImagePath = "";

    @Override
    public void onCreate(Bundle onCreate) {
        super.onCreate(onCreate);
        setContentView(R.layout.set_chat_bg);
        aCache = ACache.get(this);
        this.taskId = getIntent().getStringExtra("taskId");
        initViews();
    }

    private void initViews() {
        ((RelativeLayout) findViewById(R.id.selectChatBackground)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent setChatBg = new Intent(SetChatBgActivity.this, SelectChatBackground.class);
                setChatBg.putExtra("taskId", SetChatBgActivity.this.taskId);
                startActivityForResult(setChatBg, SetChatBgActivity.this.selectBackgroundRequestCode);
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
            }
        });
        ((RelativeLayout) findViewById(R.id.selectFromGallery)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The gallery reply arrives under request code 0; the chooser offers every app
                // that answers the image PICK action on external images.
                startActivityForResult(Intent.createChooser(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "选择图片"), 0);
            }
        });
        ((RelativeLayout) findViewById(R.id.selectFromPhoto)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String filePath = "";
                // A photo is only saved when external storage is mounted; otherwise filePath stays
                // empty and the check below shows a message and aborts.
                if (Environment.getExternalStorageState().equals("mounted")) {
                    filePath = Constant.filePath() + ".Camera/ORIG/";
                    File vDirPath = new File(filePath);
                    if (!vDirPath.exists()) {
                        vDirPath.mkdirs();
                    }
                }
                if (StringUtils.isEmpty(filePath)) {
                    UIHelper.showMessage(SetChatBgActivity.this, "无法保存照片，请检查SD卡是否挂载");
                    return;
                }
                // The file is named with a second-resolution timestamp (fourteen digits between
                // wwc_ and .jpg), so captures in different seconds get different names.
                String fileName = "wwc_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
                Uri imageUri = Uri.fromFile(new File(filePath, fileName));
                // Recorded before launch because the camera reply is not read for a path; the
                // request code 1 branch decodes this file.
                SetChatBgActivity.this.selectedImagePath = filePath + fileName;
                Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                // The "output" extra tells the camera app to write the full-size photo to this
                // file URI.
                getImageByCamera.putExtra("output", imageUri);
                SetChatBgActivity.this.startActivityForResult(getImageByCamera, 1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;
        if (requestCode == selectBackgroundRequestCode) {
            // -1 equals RESULT_OK; the preset screen's reply intent is returned to this activity's
            // caller as is. On any other result this screen stays open.
            if (resultCode == -1) {
                setResult(RESULT_OK, data);
                finish();
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
            }
        } else if (requestCode == 0) {
            // A cancelled gallery pick delivers null data, so the screen stays open with nothing
            // changed.
            if (data == null) {
                return;
            }
            Uri selectedImage = data.getData();
            // Direct conversion of the URI to a path is tried first; when it gives an empty
            // string, a content-resolver query resolves the path instead.
            String imagePath = URIUtils.getFilePath(selectedImage);
            if (StringUtils.isEmpty(imagePath)) {
                this.selectedImagePath = URIUtils.queryFilePath(this, selectedImage);
            } else {
                this.selectedImagePath = imagePath;
            }
            // The extension with dots removed (".jpg" becomes "jpg") must map to the "photo" media
            // type; anything else shows a toast and stores nothing.
            if (!"photo".equals(MediaUtils.getMediaType(FileUtils.getFileFormat(this.selectedImagePath).replace(".", "")))) {
                Toast.makeText(this, getString(R.string.choose_image), Toast.LENGTH_SHORT).show();
                return;
            }
            String fileName = getFileName(this.selectedImagePath);
            // When the compatibility check passes, a MediaStore thumbnail matched by display name
            // is tried first; a null result falls through to decoding the file itself with 480x800
            // as the sampling target.
            if (VWeChatApplication.isMethodsCompat(7)) {
                bitmap = loadBitmapFromMediaStore(fileName, 3);
            }
            if (bitmap == null && !StringUtils.isEmpty(this.selectedImagePath)) {
                bitmap = decodeSampledBitmap(this.selectedImagePath, 480, 800);
            }
        } else if (requestCode == 1 && !StringUtils.isEmpty(this.selectedImagePath)) {
            // Camera reply: decodes the file whose path was recorded before launch; a file that
            // cannot be decoded gives a null bitmap, and nothing is stored.
            bitmap = decodeSampledBitmap(this.selectedImagePath, 480, 800);
        }
        // The bitmap only confirms that the image decodes; it is not written anywhere, and the
        // value stored is the path. With no bitmap the activity stays open.
        if (bitmap != null) {
            // The .ChatBg directory under Constant.filePath() is created if absent, because the
            // thumbnail lookup below resolves file names against it.
            String path = Constant.filePath() + ".ChatBg/";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String fileName2 = getFileName(this.selectedImagePath);
            String thumbnailPath = path + fileName2;
            // Prefer an already stored thumbnail copy of the chosen background
            if (fileName2.startsWith("thumb_")) {
                File thumbnailFile = new File(thumbnailPath);
                if (thumbnailFile.exists()) {
                    this.selectedImagePath = thumbnailPath;
                }
            }
            // Mode 0 is private mode. Each member and chat pair gets two keys: memberID+taskId
            // holds the path, and "chatBackgroundType"+memberID+taskId holds type 2. commit writes
            // synchronously before the result is sent.
            SharedPreferences.Editor chatBackgroundPref = getSharedPreferences("chatBackground", 0).edit();
            chatBackgroundPref.putString(LoginUtil.getMemberID(this) + this.taskId, this.selectedImagePath);
            chatBackgroundPref.putInt("chatBackgroundType" + LoginUtil.getMemberID() + this.taskId, 2);
            chatBackgroundPref.commit();
            Intent result = new Intent();
            // The caller receives the same path and type 2 that were just stored.
            result.putExtra("background", this.selectedImagePath);
            result.putExtra("type", 2);
            setResult(RESULT_OK, result);
            finish();
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
        }
    }

    /**
     * Two-pass decode. The first pass, with inJustDecodeBounds, fills only outWidth and outHeight
     * without allocating pixels. The second pass decodes at the computed power-of-two sample size.
     * RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, and dithering softens the
     * reduced colour depth.
     */
    public static Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactoryInstrumentation.decodeFile(pathName, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        return BitmapFactoryInstrumentation.decodeFile(pathName, options);
    }

    // Largest power of two that keeps both halved dimensions at or above the requested size
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Example with 480x800 requested and a 1920x2560 image: height halves to 1280 (not below
        // 800) and width to 960 (not below 480), so the size becomes 2. The next height, 640, is
        // below 800, so 2 is returned and the decode comes out about 960x1280. A zero requested
        // dimension turns sampling off.
        int inSampleSize = 1;
        if (reqWidth == 0 || reqHeight == 0) {
            return 1;
        }
        int height = options.outHeight;
        int width = options.outWidth;
        while (true) {
            height >>= 1;
            if (height < reqHeight) {
                break;
            }
            width >>= 1;
            if (width < reqWidth) {
                break;
            }
            inSampleSize <<= 1;
        }
        return inSampleSize;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key. Only its first, non-repeated press is handled, finishing
        // with a cancelled result and an empty intent. Every other key returns false without
        // calling the superclass.
        if (keyCode != 4 || event.getRepeatCount() != 0) {
            return false;
        }
        setResult(RESULT_CANCELED, new Intent());
        finish();
        overridePendingTransition(R.anim.push_in, R.anim.push_out);
        return true;
    }

    /**
     * Returns the text after the last separator. A path without a separator comes back whole,
     * because lastIndexOf gives -1 and substring then starts at 0.
     */
    private String getFileName(String selectedPicturePath) {
        if (StringUtils.isEmpty(selectedPicturePath)) {
            return "";
        }
        return selectedPicturePath.substring(selectedPicturePath.lastIndexOf(File.separator) + 1);
    }

    private Bitmap loadBitmapFromMediaStore(String file, int kind) {
        Bitmap bitmap = null;
        String[] projection = new String[]{"_id", "_display_name"};
        // Finds images whose display name equals the file name. With several matches, only the
        // first row's _id (column 0) is used, and kind is passed unchanged to
        // MethodsCompat.getThumbnail. managedQuery ties the cursor's lifetime to this activity.
        Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_display_name=?", new String[]{file}, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            ContentResolver cr = getContentResolver();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            bitmap = MethodsCompat.getThumbnail(cr, cursor.getInt(0), kind, options);
        }
        return bitmap;
    }
}
