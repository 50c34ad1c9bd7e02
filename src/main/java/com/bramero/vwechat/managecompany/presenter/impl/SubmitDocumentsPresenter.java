/*
 * Lets the user pick or photograph a document image, upload it through SubmitDocumentsModel, and
 * hand the stored path back to the launching activity. chooseFile builds a chooser that offers the
 * gallery plus a camera capture whose target path is kept in imagePath. onActivityResult turns the
 * returned URI, or that camera path, into the file field. uploadDocuments then sends that file;
 * when none was picked but the intent carried an existing path, it finishes without uploading.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.bramero.library_tbs.view.BaseBrowserActivity;
import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.R;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.managecompany.model.ISubmitDocumentsModel;
import com.bramero.vwechat.managecompany.model.impl.SubmitDocumentsModel;
import com.bramero.vwechat.managecompany.presenter.ISubmitDocumentsPresenter;
import com.bramero.vwechat.managecompany.view.ISubmitDocumentsView;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.utils.ToastUtils;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SubmitDocumentsPresenter implements ISubmitDocumentsPresenter {

    private final ISubmitDocumentsModel model;
    private final ISubmitDocumentsView view;
    private final Activity activity;
    /**
     * Path passed in as the "documents" extra. When it is non-empty, finishing without a new image
     * is allowed.
     */
    private final String documentsPath;
    /**
     * Target of the last camera intent built, used in onActivityResult when the result carries no
     * data.
     */
    private String imagePath;
    /**
     * Set only by onActivityResult; uploadDocuments sends it if it exists on disk.
     */
    private File file;

    public SubmitDocumentsPresenter(Activity activity, ISubmitDocumentsView view) {
        this.activity = activity;
        this.view = view;
        SubmitDocumentsModel model = new SubmitDocumentsModel();
        model.setSubmitListener(submitListener);
        this.model = model;
        documentsPath = activity.getIntent().getStringExtra("documents");
        if (StringUtils.isNotEmpty(documentsPath)) {
            view.setDocumentName(URLConnect.createNewFileUrl(documentsPath));
        }
    }

    private final IRequestListener submitListener = new IRequestListener() {
        @Override
        public void onFailed(Object o) {
            view.showLoading();
            ToastUtils.showResponseToast(view, (HttpResponse) o, "提交失败");
        }

        @Override
        public void onSuccess(Object o) {
            // The server's "officialPath" becomes the "info" result extra, and a null JSON body
            // still finishes, just without that extra.
            JSONObject json = (JSONObject) o;
            view.showLoading();
            String imagePath = null;
            if (json != null) {
                imagePath = json.getString("officialPath");
            }
            returnResult(imagePath);
        }
    };

    // 相机照片的拍摄意图
    private Intent createCameraIntent() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDir = new File(storageDir.getAbsolutePath() + File.separator + "Camera");
        if (!cameraDir.exists()) {
            cameraDir.mkdirs();
        }
        // A millisecond timestamp names each photo, as in DCIM/Camera/<millis>.jpg, so separate
        // captures get separate files.
        imagePath = cameraDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        final File photoFile = new File(imagePath);
        final Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(activity, "com.bramero.vwechat.fileProvider", photoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(photoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        return intent;
    }

    private Intent createChooserIntent() {
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        List<Intent> intentList = new ArrayList<>();
        intentList.add(createCameraIntent());
        // The camera intent is offered as an extra entry beside the apps that handle the pick
        // intent set in createPickImageIntent.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList
                .toArray(new Intent[intentList.size()]));
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择");
        return chooserIntent;
    }

    private Intent createPickImageIntent() {
        // Cleared first, then set again when createChooserIntent builds the camera intent, so
        // after this call imagePath names this chooser's capture target.
        imagePath = "";
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Intent chooserIntent = createChooserIntent();
        chooserIntent.putExtra(Intent.EXTRA_INTENT, pickIntent);
        return chooserIntent;
    }

    // 从URI中获得本地路径
    private String getPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = null;
        String pathScheme = uri.getScheme();
        // A URI with no scheme or with the file scheme is read as a plain path. Content URIs are
        // resolved through the MediaStore DATA column of the first row, and any other scheme
        // yields null.
        if (pathScheme == null) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(pathScheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(pathScheme)) {
            Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                // Closed whether or not a row was found.
                cursor.close();
            }
        }
        return path;
    }

    // 结束并返回结果
    private void returnResult(String documentsPath) {
        view.showToast2("提交成功");
        Intent intent = new Intent();
        // A null or empty path leaves out the "info" extra, which is what the no-new-image branch
        // of uploadDocuments returns.
        if (StringUtils.isNotEmpty(documentsPath)) {
            intent.putExtra("info", documentsPath);
        }
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void chooseFile() {
        // 弹出照片系统选择器
        activity.startActivityForResult(createPickImageIntent(), 17);
    }

    @Override
    public void uploadDocuments() {
        boolean documentUploaded = view.isDocumentUploaded();
        // The consent check comes first; without it nothing is uploaded or returned.
        if (!documentUploaded) {
            view.showToast2("请同意" + activity.getResources().getString(R.string.vwt_services_protocols));
            return;
        }
        // Order matters: a newly chosen image that exists wins over the passed-in path, and an
        // empty documentsPath with no image asks the user to pick one.
        if (file != null && file.exists()) {
            // 提交图片
            view.hideLoading();
            model.submitDocuments(file);
        } else if (StringUtils.isEmpty(documentsPath)) {
            view.showToast2("请选择照片！");
        } else {
            returnResult(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result is handled here whatever its request code. With no data intent and a
        // recorded camera path, the photo file is turned into a content URI.
        if (resultCode == Activity.RESULT_OK) {
            Uri result = data == null ? null : data.getData();
            if (data == null && StringUtils.isNotEmpty(imagePath)) {
                // 从相机拍照进来
                result = BaseBrowserActivity.getImageContentUri(activity, new File(imagePath));
            }
            view.setDocumentUri(result);
            // If the path comes back null, new File(null) throws NullPointerException, which is
            // logged, and file keeps its previous value.
            try {
                String path = getPathFromUri(result);
                file = new File(path);
            } catch (Exception ex) {
                LogFileUtil.getInstance().logException(ex);
            }
        }
    }

    @Override
    public void previewDocument() {
        Intent intent = new Intent(activity, UnifiedBrowserActivity.class);
        intent.putExtra("url", URLConnect.createHtmlUrl("/h5/html/agreeMent/index.html"));
        activity.startActivity(intent);
    }
}
