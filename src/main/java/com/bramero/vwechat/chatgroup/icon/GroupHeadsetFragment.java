/*
 * Bottom-sheet dialog for a group's avatar that offers camera, album, a large-image view and
 * cancel. The fragment's tag must hold the group id as a decimal number. Camera and album results
 * both go through a system crop request. The cropped bitmap is written to avatarPath, uploaded
 * with the numeric group id, and the dialog is removed; the upload outcome is passed through
 * forwardingListener to the listener given by setListener. Buttons are shown from the stored
 * group: large image only when an avatar exists, and camera and album only for the group's
 * creator.
 */
package com.bramero.vwechat.chatgroup.icon;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.icon.view.GroupBigheadImgActivity;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.chatgroup.model.GroupsModel;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.netty.RequestNetty;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.Toast;
import com.bramero.vwechat.util.URIUtils;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GroupHeadsetFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Set to this in onCreateView and used to remove the dialog through the host activity's
     * fragment manager.
     */
    GroupHeadsetFragment ownFragment;
    private final int requestCamera = 9991;
    private final int requestAlbum = 9992;
    private final int requestCrop = 9993;
    private String groupId;
    private long numericGroupId;
    private LinearLayout cameraButton;
    private LinearLayout albumButton;
    private LinearLayout bigImageButton;
    private LinearLayout cancelButton;
    /**
     * Must be set through setListener before an upload finishes, because forwardingListener calls
     * it without a null check.
     */
    IRequestListener listener;
    private Bitmap bitmap;
    /**
     * One file serves as both the camera's output target and the destination of the cropped image
     * that gets uploaded.
     */
    private String avatarPath;
    private File avatarDir;

    /**
     * 从 URI 加载 Bitmap
     */
    private Bitmap loadBitmap(Uri uri) {
        try {
            return MediaStore.Images.Media.getBitmap(this.requireActivity().getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 创建裁剪图片的 Intent
     */
    private Intent createCropIntent(Uri uri) {
        // Asks for a square (1:1) crop scaled to 250x250 with return-data true, so the bitmap
        // comes back in the "data" extra that onActivityResult reads; the read grant lets the crop
        // app open content URIs.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/**");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("return-data", true);
        return intent;
    }

    // Passes upload results on to the listener given through setListener
    IRequestListener forwardingListener = new IRequestListener() {
        @Override
        public void onFailed(Object result) {
            GroupHeadsetFragment.this.listener.onFailed(result);
        }

        @Override
        public void onSuccess(Object result) {
            GroupHeadsetFragment.this.listener.onSuccess(result);
        }
    };

    private void openAlbum() {
        // The chooser wraps a pick from external images, and the result arrives under the album
        // request code 9992.
        this.startActivityForResult(Intent.createChooser(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "选择图片"), 9992);
    }

    private void takePhoto() {
        // A null document directory is taken to mean there is no storage, so a toast replaces the
        // camera launch.
        if (VWeChatApplication.getInstance().commonDocumentDirPath() == null) {
            Toast.makeText(this.requireActivity(), "SDCard不存在，无法拍照", Toast.durationShort).show();
        } else {
            File file = new File(this.avatarPath);
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this.requireActivity(), "com.bramero.vwechat.fileProvider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }

            // "output" is MediaStore.EXTRA_OUTPUT: the camera writes the full image to avatarPath,
            // so the camera result branch rebuilds the URI from that path instead of reading the
            // result intent.
            intent.putExtra("output", uri);
            this.startActivityForResult(intent, 9991);
        }
    }

    /**
     * An unknown group hides all three action buttons and leaves only cancel; otherwise an empty
     * or null avatar hides the large-image button, and anyone but the creator loses camera and
     * album.
     */
    private void updateButtonVisibility(String id) {
        GroupBean bean = (new GroupsModel()).getGroupById(id);
        if (bean != null) {
            String avatar = bean.getAvatar();
            if (avatar != null && !avatar.equals("")) {
                this.bigImageButton.setVisibility(View.VISIBLE);
            } else {
                this.bigImageButton.setVisibility(View.GONE);
            }

            String createUserId = bean.getCreateUserId();
            if (LoginUtil.getMemberID(this.requireActivity()).equals(createUserId)) {
                this.cameraButton.setVisibility(View.VISIBLE);
                this.albumButton.setVisibility(View.VISIBLE);
            } else {
                this.cameraButton.setVisibility(View.GONE);
                this.albumButton.setVisibility(View.GONE);
            }
        } else {
            this.bigImageButton.setVisibility(View.GONE);
            this.cameraButton.setVisibility(View.GONE);
            this.albumButton.setVisibility(View.GONE);
        }

    }

    private void showBigAvatar(String id) {
        Intent intent = new Intent(this.requireActivity(), GroupBigheadImgActivity.class);
        int[] location = new int[2];
        this.bigImageButton.getLocationOnScreen(location);
        DisplayMetrics metrics = new DisplayMetrics();
        this.requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The large-image button is visible only when the group and its avatar exist, so this
        // lookup runs only for a known group; the receiving activity must read the same "avater"
        // key.
        String avatar = (new GroupsModel()).getGroupById(id).getAvatar();
        intent.putExtra("avater", avatar);
        this.startActivity(intent);
        // Zero resource ids turn off the activity transition animation.
        this.requireActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        File file;
        Uri data;
        switch(requestCode) {
            case 9991:
                // The result intent is not checked here because with an output extra the camera
                // may return no intent.
                if (9991 == requestCode && resultCode == -1) {
                    file = new File(this.avatarPath);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(this.requireActivity(), "com.bramero.vwechat.fileProvider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }

                    this.startActivityForResult(this.createCropIntent(uri), 9993);
                }
                break;
            case 9992:
                if (9992 == requestCode && resultCode == -1 && intent != null) {
                    data = intent.getData();
                    try {
                        // Tries the document-style path first and falls back to the real-path
                        // lookup; a path that is not an image returns without starting the crop.
                        String path = URIUtils.resolveDocumentPath(data);
                        if (StringUtils.isEmpty(path)) {
                            path = URIUtils.getRealPathFromUri(this.requireActivity(), data);
                        }

                        if (!FileUtils.isImage(path)) {
                            return;
                        }

                        file = new File(path);
                        // On N and later the picked content URI goes to the crop app unchanged;
                        // older versions get a file URI built from the resolved path.
                        this.startActivityForResult(this.createCropIntent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? data : Uri.fromFile(file)), 9993);
                    } catch (Exception e) {
                    }
                }
                break;
            case 9993:
                if (9993 == requestCode && resultCode == -1 && intent != null) {
                    // From API 33 the typed getParcelableExtra is used; older versions use the
                    // untyped form with a cast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        this.bitmap = intent.getParcelableExtra("data", Bitmap.class);
                    } else {
                        this.bitmap = (Bitmap)intent.getParcelableExtra("data");
                    }

                    data = intent.getData();
                    // With no inline bitmap the image is loaded from the URI returned by the crop
                    // app.
                    if (this.bitmap == null) {
                        this.bitmap = this.loadBitmap(data);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        this.bitmap = intent.getParcelableExtra("data", Bitmap.class);
                    } else {
                        this.bitmap = (Bitmap)intent.getParcelableExtra("data");
                    }

                    if (this.bitmap != null) {
                        try {
                            // Writes the PNG over avatarPath, replacing any camera photo there, so
                            // the file sent to uploadGroupFile is exactly the cropped image.
                            BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(new File(this.avatarPath)));
                            this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            stream.flush();
                            stream.close();
                            RequestNetty.uploadGroupFile(new File(this.avatarPath), this.numericGroupId, this.forwardingListener);
                            if (this.getActivity() instanceof FragmentActivity) {
                                this.getActivity().getSupportFragmentManager().beginTransaction().remove(this.ownFragment).commit();
                            }
                        } catch (IOException e) {
                        }
                    }
                }
        }

        // Reached for every request code except an album pick that is not an image.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel removes the dialog; camera and album run only when their permission helpers
        // return true, and otherwise the tap does nothing further here.
        if (id != R.id.personD_btmpop_cancel_LL) {
            switch(id) {
                case R.id.group_headimg_album_LL:
                    if (PhoneRightsUtils.checkStoragePermissionWithDialog(this.requireActivity())) {
                        this.openAlbum();
                    }
                    break;
                case R.id.group_headimg_bigimg_LL:
                    // Opens the viewer first and then dismisses the sheet, so the viewer appears
                    // over the host activity.
                    this.showBigAvatar(this.groupId);
                    if (this.getActivity() instanceof FragmentActivity) {
                        this.getActivity().getSupportFragmentManager().beginTransaction().remove(this.ownFragment).commit();
                    }
                    break;
                case R.id.group_headimg_camrea_LL:
                    if (PhoneRightsUtils.ensureCameraPermission(this.requireActivity())) {
                        this.takePhoto();
                    }
            }
        } else if (this.getActivity() instanceof FragmentActivity) {
            this.getActivity().getSupportFragmentManager().beginTransaction().remove(this.ownFragment).commit();
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Feature 1 is FEATURE_NO_TITLE, gravity 80 is Gravity.BOTTOM and width -1 is
        // MATCH_PARENT, giving a full-width sheet anchored at the bottom that a tap outside
        // dismisses.
        Dialog dialog = new Dialog(this.requireActivity(), R.style.GroupHeadimgBottomDialog);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.fragment_groupheadset);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = 80;
        attributes.width = -1;
        window.setAttributes(attributes);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        this.groupId = this.getTag();
        // Long.parseLong throws if the tag is null or not a decimal number, so callers must show
        // the fragment with the group id as its tag.
        this.numericGroupId = Long.parseLong(this.groupId);
        this.avatarDir = new File(Constant.filePath() + ".Avatar/");
        if (!this.avatarDir.exists()) {
            this.avatarDir.mkdirs();
        }

        // For a member id of 42 this becomes "<filePath>.Avatar/42.jpg", so each member has one
        // reusable avatar file.
        this.avatarPath = this.avatarDir.getAbsolutePath() + File.separator + LoginUtil.getMemberID(this.requireActivity().getApplicationContext()) + ".jpg";
        this.ownFragment = this;
        View view = inflater.inflate(R.layout.fragment_groupheadset, group, false);
        this.cameraButton = (LinearLayout)view.findViewById(R.id.group_headimg_camrea_LL);
        this.albumButton = (LinearLayout)view.findViewById(R.id.group_headimg_album_LL);
        this.bigImageButton = (LinearLayout)view.findViewById(R.id.group_headimg_bigimg_LL);
        this.cancelButton = (LinearLayout)view.findViewById(R.id.personD_btmpop_cancel_LL);
        this.cameraButton.setOnClickListener(this);
        this.albumButton.setOnClickListener(this);
        this.bigImageButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        // Visibility is decided once, when the view is created, from the stored group; later
        // changes to the group do not refresh it.
        this.updateButtonVisibility(this.groupId);
        return view;
    }

    public void setListener(IRequestListener listener) {
        this.listener = listener;
    }
}
