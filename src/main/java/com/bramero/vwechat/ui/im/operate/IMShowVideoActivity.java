/*
 * Shows a chat video entry with its thumbnail, and downloads the video first when no local copy
 * exists. onCreate loads the message row through MessageManager using the "#"-separated
 * choice_info extra, then loadData decides between showing the local file and starting
 * downloadVideo. A background thread reports through the activity's Handler, which updates the pie
 * progress view, stores the downloaded path back into the message and swaps the progress view for
 * the play icon. Every exit path returns result code 19999.
 */
package com.bramero.vwechat.ui.im.operate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.filippudak.ProgressPieView.ProgressPieView;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.util.Toast;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.android.updownload.Download;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;

/**
 * 发送的video的页面动作
 * 
 */
public class IMShowVideoActivity extends BaseActivity {
    private ImageView videoImage;
    private ProgressPieView progressView;
    ChatEntity chatEntity;
    ImageView videoPicView;
    private LinearLayout editButton;
    ACache cache;
    /**
     * Typed as Object and set in onCreate only when activityName is empty or names
     * MsgDetailActivity. Each later cast to MessageManager sits behind that same test.
     */
    Object messageManager;
    /**
     * Stays empty unless the message has a non-empty reserve2 and reserve1 equal to "200". An
     * empty URL still reaches downloadVideo, with an empty file name.
     */
    String fileUrl = "";
    String activityName = "";

    /**
     * 更新消息内容
     */
    void updateMessage() {
        // This test matches the one in onCreate, so the cast meets the manager created there. When
        // another activity opened this screen, the new content path is not written to the
        // database.
        if (StringUtils.isEmpty(activityName)
                || activityName.equals(MsgDetailActivity.class.getName())) {
            MessageManager msgManager = (MessageManager) messageManager;
            msgManager.updateMsg(chatEntity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cache = ACache.get(this);
        setContentView(R.layout.im_show_video);
        // Lifts all StrictMode checks on this thread, so the StrictMode thread policy no longer
        // flags disk or network work on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        activityName = getIntent().getStringExtra("activityName");
        if (StringUtils.isEmpty(activityName) || activityName
                .equals(MsgDetailActivity.class.getName())) {
            // Only this caller path gets a database manager. For any other activityName,
            // chatEntity stays null and loadData closes the screen.
            messageManager = MessageManager.getInstance(this);
        }
        initViews();
        // 加载需要显示的数据 从数据库或上一个页面传递过来的数据里
        loadData();
    }

    /**
     * 加载需要显示的数据 从数据库或上一个页面传递过来的数据里
     */
    private void loadData() {
        // 从上一个页面传递过来的数据
        String choiceInfo = getIntent().getStringExtra("choice_info");
        // Without choice_info there is no row to look up. The explicit return is needed because
        // finish() does not stop the rest of the method.
        if (choiceInfo == null || "".equals(choiceInfo)) {
            setResult(19999, new Intent());
            finish();
            return;
        }
        // For "a#b#3" this queries getOneDetailInfo("a", "b", 3). The extra must have at least
        // three parts and a numeric third part, or the indexing or Integer.valueOf throws.
        String[] choiceInfo_ = choiceInfo.split("#");
        // 查询数据
        MessageManager msgManager;
        if (StringUtils.isEmpty(activityName) || activityName
                .equals(MsgDetailActivity.class.getName())) {
            msgManager = (MessageManager) messageManager;
            chatEntity = msgManager.getOneDetailInfo(choiceInfo_[0],
                    choiceInfo_[1], Integer.valueOf(choiceInfo_[2]));

        }
        // Null either because no row matched or because the lookup branch was skipped for a
        // foreign activityName.
        if (chatEntity == null) {
            setResult(19999, new Intent());
            finish();
            return;
        }
        if (StringUtils.isNotEmpty(chatEntity.getReserve2())) {
            // The download URL is derived from reserve2 only for this status; otherwise fileUrl
            // keeps its empty default.
            if (chatEntity.getReserve1().equals("200")) {
                fileUrl = URLConnect
                        .createNewFileUrl(chatEntity.getReserve2());
            }
        }
        String base64_ = chatEntity.getAudioInfo();
        byte decodeString[] = null;
        // The thumbnail is stored as Base64 in the audioInfo field. Decode errors are swallowed
        // and an empty byte array is skipped, so a bad value just leaves the preview blank.
        try {
            decodeString = Base64.decode(base64_, Base64.NO_WRAP);
            if (decodeString != null) {
                if (decodeString.length != 0) {
                    videoPicView
                            .setImageBitmap(ImageUtils.getBitmap(decodeString, 0,
                                    Constant.ImageValue.createRgbOptions()));
                }
            }
        } catch (Exception e) {
        }
        // Only the file name of the stored content is kept. For content "/x/y/clip.mp4" the check
        // looks for Constant.filePath() + ".Video/clip.mp4".
        String filePath = Constant.filePath() + ".Video/"
                + new File(chatEntity.getContent()).getName();
        // "temp" marks content with no local file yet. Either that marker or a missing file starts
        // a download; otherwise the play icon keeps its layout visibility.
        if (chatEntity.getContent().equals("temp")
                || !new File(filePath).exists()) {
            progressView.setVisibility(View.VISIBLE);
            videoImage.setVisibility(View.GONE);
            downloadVideo(fileUrl);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * 下载文件
     *
     * @param url
     */
    private void downloadVideo(final String url) {
        new Thread(new Runnable() {
            // Holds the last progress value that was posted, per download, so it throttles the UI
            // updates.
            private float lastProgress = 0;

            @Override
            public void run() {
                String apkName = "";
                if (url != null && url.length() != 0) {
                    // For "a/b/clip.mp4" the saved name is "clip.mp4"; the file lands in the same
                    // ".Video/" folder that loadData checks.
                    apkName = url.substring(url.lastIndexOf("/") + 1);
                }
                // The callbacks run off the main thread, so each one posts to handler instead of
                // touching views.
                Download.getInstance().download(url, Constant.filePath() + ".Video/", apkName,
                        new Download.DownloadCallback() {

                            @Override
                            public void onComplete(final String file) {
                                Message message = new Message();
                                message.what = 2;
                                message.obj = file;
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onProgress(long getSize, long fileSize) {
                                // Posts only after a gain of more than 5 points. With reads at 4%,
                                // 5.5% and 9%, only 5.5 is posted (5.5 > 5), and 9 is not (3.5
                                // above it).
                                float progress = (float) getSize / fileSize * 100f;
                                if ((progress - lastProgress) > 5) {
                                    lastProgress = progress;
                                    int pro = (int) progress;
                                    // The shared field is written before posting, because case 1
                                    // of the handler reads this field rather than msg.obj.
                                    IMShowVideoActivity.this.progress = pro;
                                    handler.sendMessage(handler
                                            .obtainMessage(1, pro));
                                }
                            }

                            @Override
                            public void onError(int what, String error) {
                                Log.e("IMShowVideoActivity", error + getString(R.string.file_download_save_error));
                                handler.sendEmptyMessage(4);

                            }
                        });
            }
        }).start();
    }

    // 视频下载进度
    private int progress = 0;

    /**
     * Built during instance setup on the main thread, so handleMessage runs on the UI thread. It
     * handles code 1 for progress, 2 for a finished download with the path in obj, and 4 for a
     * failed download.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressView.setProgress(progress);
                    break;
                case 2:
                    if (chatEntity != null) {
                        // Replaces content with the downloaded path, so a later tap plays the
                        // local file. updateMessage saves it when a MessageManager exists.
                        chatEntity.setContent(msg.obj.toString());
                        updateMessage();
                    }
                    String base64_ = chatEntity.getAudioInfo();
                    byte decodeString[];
                    try {
                        decodeString = Base64.decode(base64_, Base64.NO_WRAP);
                        if (decodeString != null) {
                            if (decodeString.length != 0) {
                                videoPicView.setImageBitmap(ImageUtils.getBitmap(decodeString, 0,
                                        Constant.ImageValue.createRgbOptions()));
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Swaps the progress pie for the play icon that loadData hid before the
                    // download.
                    progressView.setVisibility(View.GONE);
                    videoImage.setVisibility(View.VISIBLE);
                    break;
                // 文件下载失败异常
                case 4:
                    Toast.makeText(IMShowVideoActivity.this, getString(R.string.video_download_failed), Toast.durationShort)
                            .show();
                    break;
                default:
                    break;
            }
        }
    };

    private void initViews() {
        videoImage = (ImageView) findViewById(R.id.iv_video);
        progressView = (ProgressPieView) findViewById(R.id.progressPieView);
        // While progress runs the pie shows its text; on completion it shows its image instead.
        progressView.setOnProgressListener(new ProgressPieView.OnProgressListener() {

            @Override
            public void onProgressChanged(int progress, int max) {
                if (!progressView.isTextShowing()) {
                    progressView.setShowText(true);
                    progressView.setShowImage(false);
                }
            }

            @Override
            public void onProgressCompleted() {
                if (!progressView.isImageShowing()) {
                    progressView.setShowImage(true);
                }
                progressView.setShowText(false);
            }
        });
        videoPicView = (ImageView) findViewById(R.id.ll_vedio_pic);
        videoPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String type = "video/*";
                // The content string is used directly as the URI, which after a download is the
                // local path set by the handler.
                Uri uri = Uri.parse(chatEntity.getContent());
                intent.setDataAndType(uri, type);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    showToast(getString(R.string.play_failed));
                    e.printStackTrace();
                }
            }
        });
        editButton = (LinearLayout) findViewById(R.id.btn_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same result code and animation as the back key, so the caller cannot
                // tell the two exits apart.
                setResult(19999, new Intent());
                finish();
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is consumed. Other keys return false without calling super,
        // leaving their default handling to the framework.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(19999, new Intent());
            finish();
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
            return true;
        } else {
            return false;
        }
    }
}
