/*
 * Shows a group's QR code with the group avatar and name, and can save the rendered code to the
 * device gallery. initViews reads the group ID, name and member list from the launching intent,
 * drops the current user from the members, and requests the group avatar. When the avatar arrives,
 * a GroupQRCodeTask is created on the UI thread for the QR image view, with this activity passed
 * as its RequestView. showLoading, hideLoading and showToast2 implement that interface: they
 * toggle a loading dialog and an avatar overlay on the code. The "more" button opens a bottom
 * dialog whose save action draws the QR view into a bitmap and writes it as a JPEG under
 * DCIM/Camera.
 */
package com.bramero.vwechat.ui.im;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.qrcode.task.GroupQRCodeTask;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.util.Toast;
import com.bramero.vwechat.view.customeravatar.GroupAvatarOp;
import com.bramero.vwechat.view.customeravatar.GroupAvatarOpT;
import com.rennodor.utils.DensityUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class TwoDimensionalBarCodeActivity extends BaseActivity implements View.OnClickListener, RequestView {
    private ImageView avatarImageView;
    private ImageView qrCodeImageView;
    /**
     * Overlay on the QR code. It is hidden at start, given the avatar bitmap and shown in
     * hideLoading when the code is visible, and hidden again in showToast2.
     */
    private ImageView aboveQrImageView;
    private String groupName;
    /**
     * Set only inside the avatar callback and cleared in onDestroy.
     */
    private GroupQRCodeTask groupQRCodeTask;
    private LinearLayout moreLayout;
    private Context context;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.two_dimensional_bar_code);
        this.context = this;
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.a_topbar_title_text)).setText(R.string.group_qrcode);
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        findViewById(R.id.ll_upadte_tv).setVisibility(View.GONE);
        this.moreLayout = (LinearLayout) findViewById(R.id.ll_qr_code_more);
        this.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TwoDimensionalBarCodeActivity.this.showSaveDialog();
            }
        });
        this.avatarImageView = (ImageView) findViewById(R.id.touxiangImageView);
        this.aboveQrImageView = (ImageView) findViewById(R.id.iv_above_grp_qr);
        this.aboveQrImageView.setVisibility(View.GONE);
        // The extra named taskId carries the group ID here.
        final String groupId = getIntent().getStringExtra("taskId");
        this.groupName = getIntent().getStringExtra("groupName");
        List<String> memberList = getIntent().getStringArrayListExtra("members");
        // Finds the position of the current user's member ID. The extra must contain that ID,
        // since index otherwise stays -1 and remove(-1) throws. remove gets an int, so it removes
        // by position, not by value.
        int index = -1;
        int i = 0;
        while (true) {
            if (i >= memberList.size()) {
                break;
            } else if (memberList.get(i).equals(LoginUtil.getMemberID())) {
                index = i;
                break;
            } else {
                i++;
            }
        }
        memberList.remove(index);
        String[] bt_group_members = new String[memberList.size()];
        memberList.toArray(bt_group_members);
        // With no group name supplied, one is built from the remaining members' names through
        // WeixinService.
        if (StringUtils.isEmpty(this.groupName)) {
            this.groupName = new WeixinService().getMemberNameStrs(bt_group_members);
        }
        String memberlist = "";
        for (String member : memberList) {
            memberlist = memberlist + member + ",";
        }
        // Joins the IDs with commas and drops the trailing one, so [a, b] gives "a,b," and then
        // "a,b"; an empty list gives an empty string.
        String members = memberlist.isEmpty() ? "" : memberlist.substring(0, memberlist.length() - 1);
        GroupAvatarOpT.getInstance(this.context).loadAvatar(this.avatarImageView, groupId, members, new GroupAvatarOpT.ResultCallback() {
            @Override
            public void onResult(final ImageView icon, final Bitmap bitmap) {
                // The image and the task are set up on the UI thread whatever thread delivers the
                // callback. qrCodeImageView is read when this runnable runs, not when the callback
                // is registered.
                TwoDimensionalBarCodeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        icon.setImageBitmap(bitmap);
                        TwoDimensionalBarCodeActivity.this.groupQRCodeTask = new GroupQRCodeTask(groupId, TwoDimensionalBarCodeActivity.this.qrCodeImageView, TwoDimensionalBarCodeActivity.this, TwoDimensionalBarCodeActivity.this);
                    }
                });
            }
        });
        // A second avatar helper draws into the overlay view, which stays hidden until hideLoading
        // shows it.
        GroupAvatarOp.getInstance(this.context).displayAvatar(1, 1, members, this.aboveQrImageView, groupId);
        ((TextView) findViewById(R.id.groupNameTextView)).setText(this.groupName);
        this.qrCodeImageView = (ImageView) findViewById(R.id.twoDimImageView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key (code 4), first press only, finishes with a cancelled result; other keys
        // return false.
        if (keyCode != 4 || event.getRepeatCount() != 0) {
            return false;
        }
        setResult(RESULT_CANCELED, new Intent());
        finish();
        overridePendingTransition(R.anim.push_in, R.anim.push_out);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.groupQRCodeTask != null) {
            this.groupQRCodeTask = null;
        }
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
        // 0 is View.VISIBLE. The cast works because setImageBitmap wraps the bitmap in a
        // BitmapDrawable; the avatar callback must already have set an image.
        if (this.qrCodeImageView.getVisibility() == 0) {
            this.aboveQrImageView.setImageBitmap(((BitmapDrawable) this.avatarImageView.getDrawable()).getBitmap());
            this.aboveQrImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showToast2(final CharSequence message) {
        // Runs on the UI thread whatever thread calls it. A message also hides the avatar overlay.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TwoDimensionalBarCodeActivity.this.showToast(message);
                TwoDimensionalBarCodeActivity.this.aboveQrImageView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the top bar's left button is registered with this listener, so any click here means
        // go back.
        onBackPressed();
    }

    private void showSaveDialog() {
        // A fresh content view is inflated and its listeners rebound on every call, while the
        // AlertDialog itself is built once and reused. The content view is set after show(),
        // replacing the dialog's default layout.
        View childView = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.dialog_personal_qrcode, null);
        if (this.dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            this.dialog = builder.create();
        }
        this.dialog.show();
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.getWindow().setContentView(childView);
        childView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TwoDimensionalBarCodeActivity.this.dialog.dismiss();
            }
        });
        childView.findViewById(R.id.tv_persona_code_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TwoDimensionalBarCodeActivity.this.saveQrCodeToGallery();
                TwoDimensionalBarCodeActivity.this.dialog.dismiss();
            }
        });
        // Zero padding, bottom gravity and a full-width, wrap-content size make the dialog sit as
        // a sheet along the bottom edge.
        Window dialogWindow = this.dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    private Bitmap createBitmapFromView(View v) {
        try {
            // Returns null when the view has not been laid out (zero width or height) or when
            // drawing throws.
            int w = v.getWidth();
            int h = v.getHeight();
            if (w == 0 || h == 0) {
                return null;
            }
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            v.layout(0, 0, w, h);
            v.draw(c);
            c.save();
            // After drawing, the view's layout params are reset to a 240dp square with one
            // RelativeLayout rule.
            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(this.context, 240.0f), DensityUtils.dp2px(this.context, 240.0f));
            layoutparams.addRule(13);
            v.setLayoutParams(layoutparams);
            return bmp;
        } catch (Exception e2) {
            e2.getStackTrace();
            return null;
        }
    }

    private void saveQrCodeToGallery() {
        Bitmap bitmap = createBitmapFromView(this.qrCodeImageView);
        // mkdir creates only the last directory, so DCIM must already exist.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Camera/");
        if (!file.exists()) {
            file.mkdir();
        }
        // The file is named after the group, so saving the same group again replaces the earlier
        // image.
        String fileName = this.groupName + ".jpg";
        File file2 = new File(file, fileName);
        try {
            // JPEG at quality 100. On an I/O error the method returns before the media scan and
            // the toast.
            FileOutputStream fileOutputStream = new FileOutputStream(file2);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
            return;
        } catch (IOException e3) {
            e3.printStackTrace();
            return;
        }
        // The media scan makes the new file appear in gallery apps.
        MediaScannerConnection.scanFile(this.context, new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Camera/" + fileName}, null, null);
        Toast.makeText(this.context, "已保存", Toast.LENGTH_LONG).show();
    }
}
