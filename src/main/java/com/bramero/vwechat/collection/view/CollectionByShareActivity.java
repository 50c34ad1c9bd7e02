/*
 * Receives content shared from other apps, files it into the collection and closes without any
 * screen of its own. onCreate applies the saved language and font size. If the user is not logged
 * in, it stores the incoming intent in the application object and opens the guide screen. Once
 * logged in, a stored intent takes precedence over the current one and is cleared after use.
 * dispatchShareIntent routes by action and MIME type to text, single-image, multi-image or file
 * handlers, each saving through CollectionUtils and reporting with a toast. Images are decoded and
 * re-encoded as JPEG into the app's document directory, and file paths are accepted only outside
 * the app's private data directory.
 */
package com.bramero.vwechat.collection.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.collection.util.CollectionUtils;
import com.bramero.vwechat.font.observable.FontSizeObservable;
import com.bramero.vwechat.ui.im.GuideActivity;
import com.bramero.vwechat.util.URIUtils;
import com.bramero.vwechat.util.fontsize.FontSizeCacheUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 处理分享内容到收藏的Activity
 */
public class CollectionByShareActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the saved language is in place before the activity is set
        // up.
        VWeChatApplication.applySavedLanguage(CollectionByShareActivity.this);
        super.onCreate(savedInstanceState);
        
        applyFontSize();
        
        Intent intent = getIntent();
        
        // 检查用户是否已登录
        if (!LoginUtil.isWorkedUser(getApplicationContext())) {
            // 保存分享Intent，登录后再处理
            VWeChatApplication.getInstance().setShareIntent(intent);
            Intent guideIntent = new Intent(this, GuideActivity.class);
            startActivity(guideIntent);
            finish();
            return;
        }
        
        // 已登录，优先处理之前保存的分享Intent
        Intent pendingIntent = VWeChatApplication.getInstance().getShareIntent();
        // When a stored intent exists, the intent that started this launch is not dispatched at
        // all; the stored one is cleared only after its dispatch returns.
        if (pendingIntent != null) {
            dispatchShareIntent(pendingIntent);
            VWeChatApplication.getInstance().setShareIntent(null);
        } else {
            dispatchShareIntent(intent);
        }
        // All handlers, including image decoding and file writes, run synchronously on the main
        // thread before this finish.
        finish();
    }
    
    /**
     * 根据Intent分发分享类型
     */
    private void dispatchShareIntent(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();
        
        if (Intent.ACTION_SEND.equals(action)) {
            // ACTION_SEND without a MIME type is dropped with no toast, and ACTION_SEND_MULTIPLE
            // with a non-image type is likewise ignored.
            if (type != null) {
                // Any type that is neither text nor image, for example application/pdf, goes to
                // the file handler.
                if (type.startsWith("text/")) {
                    // 处理文本分享
                    handleTextIntent(intent);
                } else if (type.startsWith("image/")) {
                    // 处理图片分享
                    handleImageIntent(intent);
                } else {
                    // 处理文件分享
                    handleFileIntent(intent);
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null && type.startsWith("image/")) {
            // 处理多图分享
            handleMultipleImagesIntent(intent);
        }
    }
    
    /**
     * 处理文本分享
     */
    private void handleTextIntent(Intent intent) {
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        
        if (!TextUtils.isEmpty(text)) {
            // The share subject becomes the title when present; otherwise a fixed default title is
            // used.
            String title = !TextUtils.isEmpty(subject) ? subject : "分享的文本";
            // 判断是否是网页链接
            if (text.startsWith("http://") || text.startsWith("https://")) {
                // 作为链接收藏
                CollectionUtils.collectLink(this, title, text, null);
                showSuccessToast("网页链接已添加到收藏");
            } else {
                // 作为笔记收藏
                CollectionUtils.collectNote(this, title, text, null);
                showSuccessToast("文本内容已添加到收藏");
            }
        } else {
            showErrorToast("没有找到可收藏的文本内容");
        }
    }
    
    /**
     * 处理图片分享
     */
    private void handleImageIntent(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            try {
                // 将图片保存到本地目录
                String localPath = saveImageToCache(imageUri);
                if (!TextUtils.isEmpty(localPath)) {
                    long current = System.currentTimeMillis();
                    CollectionUtils.collectImage(this, localPath, null);
                    showSuccessToast("图片已添加到收藏");
                } else {
                    showErrorToast("图片保存失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                showErrorToast("处理图片时出错");
            }
        } else {
            showErrorToast("没有找到可收藏的图片");
        }
    }
    
    /**
     * 处理多图分享
     */
    private void handleMultipleImagesIntent(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null && !imageUris.isEmpty()) {
            int successCount = 0;
            // Each image is handled on its own; failures are logged and skipped. Example: three
            // URIs with one undecodable image produce a toast reporting 2 images.
            for (Uri imageUri : imageUris) {
                try {
                    String localPath = saveImageToCache(imageUri);
                    if (!TextUtils.isEmpty(localPath)) {
                        long current = System.currentTimeMillis();
                        CollectionUtils.collectImage(this, localPath, null);
                        successCount++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (successCount > 0) {
                showSuccessToast("已添加 " + successCount + " 张图片到收藏");
            } else {
                showErrorToast("图片保存失败");
            }
        } else {
            showErrorToast("没有找到可收藏的图片");
        }
    }
    
    /**
     * 处理文件分享
     */
    private void handleFileIntent(Intent intent) {
        Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        
        if (fileUri != null) {
            try {
                // 获取文件路径
                String filePath = resolveFilePath(fileUri);
                // Both conditions must hold: a path was resolved and it lies outside the private
                // data directory. The share subject is passed as the title and may be null.
                if (!TextUtils.isEmpty(filePath) && isOutsideAppDataDir(filePath)) {
                    // 作为文件收藏
                    CollectionUtils.collectFile(this, filePath, subject);
                    showSuccessToast("文件已添加到收藏");
                } else {
                    showErrorToast("无法处理该文件");
                }
            } catch (Exception e) {
                e.printStackTrace();
                showErrorToast("处理文件时出错");
            }
        } else if (!TextUtils.isEmpty(text)) {
            // 如果有文本内容，按文本处理
            handleTextIntent(intent);
        } else {
            showErrorToast("不支持的分享类型");
        }
    }
    
    /**
     * 保存图片到本地目录
     */
    private String saveImageToCache(Uri imageUri) throws IOException {
        // Only file: URIs are checked against the private data directory here; content: URIs are
        // opened directly.
        if ("file".equals(imageUri.getScheme())) {
            String sourcePath = imageUri.getPath();
            if (TextUtils.isEmpty(sourcePath) || !isOutsideAppDataDir(sourcePath)) {
                return null;
            }
        }
        InputStream inputStream = getContentResolver().openInputStream(imageUri);
        if (inputStream == null) {
            return null;
        }
        
        // 创建目标目录
        String documentPath = VWeChatApplication.getInstance().commonDocumentDirPath();
        File cacheDir = new File(documentPath, "collection_images");
        if (!cacheDir.exists()) {
            // The boolean result of mkdirs is not checked; a failed creation surfaces later when
            // the output stream is opened.
            cacheDir.mkdirs();
        }
        
        // 生成文件名
        Calendar calendar = Calendar.getInstance();
        // The name is built from the current time in milliseconds and always ends in .jpg, because
        // the image is re-encoded as JPEG below whatever its source format.
        String fileName = "collection_img_" + calendar.getTimeInMillis() + ".jpg";
        File targetFile = new File(cacheDir, fileName);
        
        try {
            // A null bitmap means the data is not a decodable image; the finally block still
            // closes the input stream on that early return.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap == null) {
                return null;
            }

            FileOutputStream fos = new FileOutputStream(targetFile);
            // Quality 80 on the 0–100 JPEG scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            
            fos.close();
            // Frees the bitmap's pixel memory once the file is written.
            bitmap.recycle();
            return targetFile.getAbsolutePath();
            
        } finally {
            inputStream.close();
        }
    }
    
    /**
     * 解析文件路径
     */
    private String resolveFilePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        
        String scheme = uri.getScheme();
        
        if ("file".equals(scheme)) {
            // The path is returned as given, with no existence check.
            return uri.getPath();
        } else if ("content".equals(scheme)) {
            try {
                // 尝试从ContentResolver获取文件路径
                String[] proj = {MediaStore.Files.FileColumns.DATA};
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            // If the provider lacks the DATA column this throws
                            // IllegalArgumentException; the outer catch handles it, so the
                            // URIUtils fallback is skipped and the method returns null.
                            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                            String path = cursor.getString(columnIndex);
                            if (!TextUtils.isEmpty(path)) {
                                return path;
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
                
                // 如果直接获取失败，尝试使用URIUtils解析文档路径
                String documentPath = URIUtils.resolveDocumentPath(uri);
                if (!TextUtils.isEmpty(documentPath)) {
                    return documentPath;
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // Also reached for schemes other than file and content, which are not resolved.
        return null;
    }
    
    /**
     * 判断路径是否位于本应用私有数据目录之外
     */
    private boolean isOutsideAppDataDir(String path) {
        try {
            // Both paths are canonicalised, so a path such as <dataDir>/files/../x is compared as
            // <dataDir>/x.
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Adding the separator keeps a sibling such as /d/app2 from matching when dataDir is
            // /d/app, and the equals check rejects the directory itself.
            return !target.equals(dataDir) && !target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be canonicalised is treated as inside, so callers reject it.
            return false;
        }
    }
    
    /**
     * 应用字体大小
     */
    private void applyFontSize() {
        int fontSizeType = FontSizeCacheUtil.getFontSizeType();
        FontSizeCacheUtil.applyFontScale(this, fontSizeType);
        // Notifies observers with a null argument after the scale is applied, so screens listening
        // for font changes can refresh.
        FontSizeObservable.getInstance().notifyObservers(null);
    }
    
    /**
     * 显示错误提示
     */
    private void showErrorToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 显示成功提示
     */
    private void showSuccessToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
