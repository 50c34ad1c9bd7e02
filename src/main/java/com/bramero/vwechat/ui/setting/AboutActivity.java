/*
 * Shows the about screen: the app version, a QR code for the share URL, and a version-check
 * button. The QR bitmap is encoded on a worker thread and handed back to the UI thread for
 * display. getUpdate shows a loading dialog and runs the version check in an AsyncTask. deleteAll
 * clears the current member's message records, the IM cache and everything under
 * Constant.filePath() on a worker thread, then sends message 1 to mHandler for a success toast.
 * The dlg field is shared by getUpdate and deleteAll, and each call replaces it with a new dialog.
 */
package com.bramero.vwechat.ui.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.Toast;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.AppUtils;
import com.bramero.vwechat.util.newVersion.VersionCheck;
import com.rennodor.libzxing.zxing.encoding.EncodingUtils;

import java.io.File;

/**
 * 关于的界面
 */
public class AboutActivity extends BaseActivity {

    private Button downLayoutBtn;
    private TextView versionNameTextView;
    MessageManager imDao;
    ImageView qr_image;
    VersionCheck versionCheck;
    /**
     * Empty until onCreate reads the share URL; the QR thread appends the literal suffix "6"
     * before encoding.
     */
    String url = "";
    LoadingDialog dlg;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about);
        // Must be set before the QR thread starts, because that thread reads url.
        url = URLConnect.getShareUrl(this);
        imDao = MessageManager.getInstance(this);
        init();
        initEvent();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int drawableIcon = R.drawable.icon_share;
                // When oleFilter returns true for ctx, the icon_v image is drawn into the QR code
                // instead of icon_share.
                if (VWeChatApplication.getInstance().oleFilter(ctx))
                    drawableIcon = R.drawable.icon_v;
                // Encodes a 500 by 500 pixel QR bitmap with the chosen icon; a null result means
                // encoding failed.
                final Bitmap bitmap = EncodingUtils.createQRCode(url + "6", 500, 500,
                        BitmapFactory.decodeResource(getResources(), drawableIcon));
                // ImageView updates must happen on the UI thread, so the finished bitmap is posted
                // through runOnUiThread.
                if (bitmap != null)
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            qr_image.setImageBitmap(bitmap);
                        }
                    });
                else
                    showToast("二维码生成失败！");
            }
        }).start();
        // getUpdate uses this instance, so it must exist before the download button can call it.
        versionCheck = new VersionCheck(this);
    }

    private void initEvent() {
        findViewById(R.id.more_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        downLayoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUpdate();
            }
        });
    }

    private void getUpdate() {
        // Each call creates a new dialog and overwrites dlg, so onPostExecute dismisses whichever
        // dialog the field holds at that moment.
        dlg = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
        dlg.show();

        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The check runs off the main thread. The dialog is dismissed in onPostExecute
                // only after checkVersion returns. The result is always null.
                versionCheck.checkVersion(true);
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                dlg.dismiss();
            }
        }.execute();
    }

    private void init() {
        downLayoutBtn = (Button) findViewById(R.id.downLayout_btn);
        // The update button starts hidden; initEvent still attaches getUpdate to it.
        downLayoutBtn.setVisibility(View.GONE);
        qr_image = (ImageView) findViewById(R.id.qr_image);
        versionNameTextView = (TextView) findViewById(R.id.versionNameTextView);
        // For example, a version name of 2.3.1 shows as "版本号： V2.3.1".
        versionNameTextView.setText("版本号： V" + AppUtils.getVersionName(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press finishes the activity; key repeats and all other keys return
        // false, which reports them as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return false;
    }

    void deleteAll() {
        dlg = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
        dlg.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Removes only the stored records that belong to the logged-in member ID.
                imDao.deleteAllInfos(LoginUtil.getMemberID(ctx),
                        ctx);
                IMService.clearAllCache(AboutActivity.this);
                // Deletes recursively from the root file directory, so all cached files under it
                // are removed.
                DeleteFile(new File(Constant.filePath()));
                dlg.dismiss();
                dlg.cancel();
                // Message 1 makes the handler show the "删除成功！" toast on the main thread.
                mHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * 递归删除文件和文件夹
     *
     * @param file 要删除的根目录
     */
    public void DeleteFile(File file) {
        // A path that does not exist is skipped without any report.
        if (file.exists() == false) {
            return;
        } else {

            if (file.isFile()) {
                file.delete();
                return;
            }
            if (file.isDirectory()) {
                File[] childFile = file.listFiles();
                // listFiles returns null when the directory cannot be read, so null is treated
                // like an empty directory and the directory is deleted directly.
                if (childFile == null || childFile.length == 0) {
                    file.delete();
                    return;
                }
                // Children are deleted first because File.delete does not remove a directory that
                // still has entries.
                for (File f : childFile) {
                    DeleteFile(f);
                }
                file.delete();
            }
        }
    }

    /**
     * The handler binds to the thread that creates the activity, so these toasts run there.
     * Message 0 shows "文件或文件夹不存在", message 1 shows "删除成功！", and all other codes are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    Toast.makeText(getApplicationContext(), "文件或文件夹不存在",
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                case 1: {
                    Toast.makeText(getApplicationContext(), "删除成功！",
                            Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };
}
