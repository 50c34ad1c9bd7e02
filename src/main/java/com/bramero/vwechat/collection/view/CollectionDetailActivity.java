/*
 * Shows one saved collection entry passed in through the launching intent, picking a text, link,
 * media or file layout from its numeric type, and offers open, share, edit and delete actions.
 * onCreate runs view lookup, data loading, listener binding and binding in that order, so every
 * field is set before bindData reads it. Deleting, and reloading after an edit, run the database
 * call on a new thread and come back to the UI thread through runOnUiThread. A successful delete
 * ends the screen with RESULT_OK, and a successful edit re-reads the entry and binds it again.
 */
package com.bramero.vwechat.collection.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.gyf.immersionbar.ImmersionBar;
import com.bramero.vwechat.R;
import com.bramero.vwechat.collection.db.CollectionDBHelper;
import com.bramero.vwechat.collection.model.CollectionItem;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.util.UIHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 收藏详情页面
 * 显示收藏内容详情，支持编辑和删除操作
 */
public class CollectionDetailActivity extends BaseActivity {

    /**
     * Intent extra key under which the caller must put a Serializable CollectionItem; initData
     * reads it back with getSerializableExtra.
     */
    public static final String EXTRA_COLLECTION = "collection_item";
    /**
     * Request code for the note editor; onActivityResult reloads only when this code comes back
     * with RESULT_OK.
     */
    private static final int REQUEST_EDIT = 1001;

    // UI组件
    private TextView tvTitle;
    private TextView tvType;
    private TextView tvTime;
    private ImageView ivStar;
    private LinearLayout llContentContainer;
    private TextView tvContent;

    // 链接相关
    private LinearLayout llLinkContainer;
    private TextView tvLinkTitle;
    private TextView tvLinkUrl;

    // 媒体相关
    private FrameLayout flMediaContainer;
    private ImageView ivMedia;
    private ImageView ivPlayButton;

    // 文件相关
    private LinearLayout llFileContainer;
    private ImageView ivFileIcon;
    private TextView tvFileName;
    private TextView tvFileSize;
    private Button btnOpenFile;

    // 底部相关
    private TextView tvTags;
    private Button btnEdit;
    private Button btnShare;
    private Button btnDelete;

    // 数据
    private CollectionItem collectionItem;
    private CollectionDBHelper dbHelper;
    /**
     * Created once in initData and reused by every bindData call, including the rebind after an
     * edit.
     */
    private SimpleDateFormat dateFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_detail);
        ImmersionBar.with(this)
                .statusBarColor(R.color.status_bar)
                .fitsSystemWindows(true)
                .init();

        initViews();
        initData();
        bindClickListeners();
        bindData();
    }

    private void initViews() {
        // 设置标题
        TextView titleTv = (TextView) findViewById(R.id.titlebar_title);
        titleTv.setText(getString(R.string.collection_detail_title));
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(view -> onBackClicked(view));

        // 基本信息
        tvTitle = findViewById(R.id.tv_title);
        tvType = findViewById(R.id.tv_type);
        tvTime = findViewById(R.id.tv_time);
        ivStar = findViewById(R.id.iv_star);

        // 内容区域
        llContentContainer = findViewById(R.id.ll_content_container);
        tvContent = findViewById(R.id.tv_content);

        // 链接相关
        llLinkContainer = findViewById(R.id.ll_link_container);
        tvLinkTitle = findViewById(R.id.tv_link_title);
        tvLinkUrl = findViewById(R.id.tv_link_url);

        // 媒体相关
        flMediaContainer = findViewById(R.id.fl_media_container);
        ivMedia = findViewById(R.id.iv_media);
        ivPlayButton = findViewById(R.id.iv_play_button);

        // 文件相关
        llFileContainer = findViewById(R.id.ll_file_container);
        ivFileIcon = findViewById(R.id.iv_file_icon);
        tvFileName = findViewById(R.id.tv_file_name);
        tvFileSize = findViewById(R.id.tv_file_size);
        btnOpenFile = findViewById(R.id.btn_open_file);

        // 底部
        tvTags = findViewById(R.id.tv_tags);
        btnEdit = findViewById(R.id.btn_edit);
        btnShare = findViewById(R.id.btn_share);
        btnDelete = findViewById(R.id.btn_delete);
    }

    private void initData() {
        // 获取数据库帮助类
        dbHelper = CollectionDBHelper.getInstance(this);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        // 获取传入的收藏项目
        collectionItem = (CollectionItem) getIntent().getSerializableExtra(EXTRA_COLLECTION);
        // finish() only schedules closing, so onCreate still goes on to bindClickListeners and
        // bindData, which is why bindData checks for null itself.
        if (collectionItem == null) {
            UIHelper.showToast(this, "数据错误");
            finish();
        }
    }

    private void bindClickListeners() {
        // 编辑按钮
        btnEdit.setOnClickListener(v -> onEditClicked(v));

        // 分享按钮
        btnShare.setOnClickListener(v -> onShareClicked(v));

        // 删除按钮
        btnDelete.setOnClickListener(v -> onDeleteClicked(v));

        // 打开文件按钮
        btnOpenFile.setOnClickListener(v -> onOpenFileClicked(v));

        // 图片/视频点击
        ivMedia.setOnClickListener(v -> onMediaClicked(v));

        // 播放按钮点击
        ivPlayButton.setOnClickListener(v -> onPlayClicked(v));
    }

    private void bindData() {
        // Guards the case where initData found no extra and called finish(), since onCreate keeps
        // running after that call.
        if (collectionItem == null) return;

        // 基本信息
        tvTitle.setText(collectionItem.getTitle());
        tvType.setText(collectionItem.getTypeDisplayName());
        // new Date(long) takes milliseconds since the epoch, so the stored update time is read as
        // epoch milliseconds and shown as year-month-day hour:minute in the device's default
        // locale.
        tvTime.setText(dateFormat.format(new Date(collectionItem.getUpdateTime())));

        // 星标状态
        if (collectionItem.isStarred()) {
            ivStar.setVisibility(View.VISIBLE);
            ivStar.setImageResource(R.drawable.ic_star_filled);
        } else {
            ivStar.setVisibility(View.GONE);
        }

        // 标签
        if (!TextUtils.isEmpty(collectionItem.getTags())) {
            // The label resource is prefixed to the raw tag string; an empty or null tag string
            // hides the row instead.
            tvTags.setText(getString(R.string.tags_label_with_colon) + collectionItem.getTags());
            tvTags.setVisibility(View.VISIBLE);
        } else {
            tvTags.setVisibility(View.GONE);
        }

        // 根据类型显示不同内容（1 文本，2 链接，3 文件，4 图片，5 视频）
        switch (collectionItem.getType()) {
            case 1:
                showTextView();
                break;
            case 2:
                showLinkView();
                break;
            case 4:
            case 5:
                showMediaView();
                break;
            case 3:
                showFileView();
                break;
        }

        // 文本类型可编辑
        btnEdit.setVisibility(collectionItem.getType() == 1 ?
                View.VISIBLE : View.GONE);
    }

    private void showTextView() {
        // The content row is filled and shown here only when there is text; the other three
        // sections are hidden explicitly, so a rebind after an edit shows no leftover sections.
        if (!TextUtils.isEmpty(collectionItem.getContent())) {
            tvContent.setText(collectionItem.getContent());
            tvContent.setVisibility(View.VISIBLE);
        }

        // 隐藏其他视图
        llLinkContainer.setVisibility(View.GONE);
        flMediaContainer.setVisibility(View.GONE);
        llFileContainer.setVisibility(View.GONE);
    }

    private void showLinkView() {
        llLinkContainer.setVisibility(View.VISIBLE);

        // Each link field is set only when non-empty, so an empty title or URL keeps whatever text
        // the layout already holds.
        if (!TextUtils.isEmpty(collectionItem.getTitle())) {
            tvLinkTitle.setText(collectionItem.getTitle());
        }

        if (!TextUtils.isEmpty(collectionItem.getUrl())) {
            tvLinkUrl.setText(collectionItem.getUrl());
        }

        if (!TextUtils.isEmpty(collectionItem.getContent())) {
            tvContent.setText(collectionItem.getContent());
            tvContent.setVisibility(View.VISIBLE);
        } else {
            tvContent.setVisibility(View.GONE);
        }

        // 隐藏其他视图
        flMediaContainer.setVisibility(View.GONE);
        llFileContainer.setVisibility(View.GONE);
    }

    private void showMediaView() {
        flMediaContainer.setVisibility(View.VISIBLE);

        // 加载图片/视频
        String imagePath = "";
        // The thumbnail is preferred over the original file; with neither present no Glide load
        // starts and the view keeps its current image. For example, a video with a thumbnail path
        // loads that picture rather than the video file.
        if (!TextUtils.isEmpty(collectionItem.getThumbnailPath())) {
            imagePath = collectionItem.getThumbnailPath();
        } else if (!TextUtils.isEmpty(collectionItem.getFilePath())) {
            imagePath = collectionItem.getFilePath();
        }

        if (!TextUtils.isEmpty(imagePath)) {
            // Glide loads the path asynchronously, tied to this activity's lifecycle; the
            // placeholder shows while loading and again if loading fails.
            Glide.with(this)
                    .load(imagePath)
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .into(ivMedia);
        }

        // 处理视频播放按钮显示
        if (collectionItem.getType() == 5) {
            ivPlayButton.setVisibility(View.VISIBLE);
        } else {
            ivPlayButton.setVisibility(View.GONE);
        }

        // 显示描述文本
        if (!TextUtils.isEmpty(collectionItem.getContent())) {
            tvContent.setText(collectionItem.getContent());
            tvContent.setVisibility(View.VISIBLE);
        } else {
            tvContent.setVisibility(View.GONE);
        }

        // 隐藏其他视图
        llLinkContainer.setVisibility(View.GONE);
        llFileContainer.setVisibility(View.GONE);
    }

    private void showFileView() {
        llFileContainer.setVisibility(View.VISIBLE);

        // 设置文件信息
        if (!TextUtils.isEmpty(collectionItem.getFilePath())) {
            // The displayed name is the last path segment from File.getName(), e.g. "report.pdf"
            // for a path ending in that name.
            File file = new File(collectionItem.getFilePath());
            String fileName = file.getName();
            tvFileName.setText(fileName);

            // When the file is gone, the size line shows a missing-file message and the open
            // button is disabled, so openFile cannot be reached from that button.
            if (file.exists()) {
                long fileSize = file.length();
                tvFileSize.setText(formatFileSize(fileSize));
            } else {
                tvFileSize.setText(getString(R.string.file_not_exist));
                btnOpenFile.setEnabled(false);
            }
        }

        // 显示描述
        if (!TextUtils.isEmpty(collectionItem.getContent())) {
            tvContent.setText(collectionItem.getContent());
            tvContent.setVisibility(View.VISIBLE);
        } else {
            tvContent.setVisibility(View.GONE);
        }

        // 隐藏其他视图
        llLinkContainer.setVisibility(View.GONE);
        flMediaContainer.setVisibility(View.GONE);
    }

    /**
     * Divides by powers of 1024 and keeps one decimal: 1536 gives 1536 / 1024.0 = 1.5, shown as
     * "1.5 KB", and 5,242,880 gives "5.0 MB", while values under 1024 stay whole bytes.
     * String.format without a locale uses the default one, so the decimal separator follows the
     * device settings.
     */
    private String formatFileSize(long size) {
        if (size < 1024) return size + " B";
        if (size < 1024 * 1024) return String.format("%.1f KB", size / 1024.0);
        // 1024 * 1024 * 1024 is 1,073,741,824, which still fits in an int, so this bound does not
        // overflow.
        if (size < 1024 * 1024 * 1024) return String.format("%.1f MB", size / (1024.0 * 1024.0));
        return String.format("%.1f GB", size / (1024.0 * 1024.0 * 1024.0));
    }

    // 事件处理方法

    private void onMediaClicked(View v) {
        // 使用系统默认应用打开图片/视频
        openMedia();
    }

    private void onPlayClicked(View v) {
        // 视频播放
        openMedia();
    }

    /**
     * Does nothing when the entry has no file path. FileProvider turns the file into a content URI
     * under the given authority and throws when the path lies outside its configured roots; that
     * case lands in the catch with a toast, as does having no app that can view the type.
     */
    private void openMedia() {
        if (!TextUtils.isEmpty(collectionItem.getFilePath())) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(collectionItem.getFilePath());
                Uri uri = FileProvider.getUriForFile(this, "com.bramero.vwechat.fileProvider", file);

                // The MIME type follows the entry type, so the system offers image viewers for
                // type 4 and video players for type 5.
                if (collectionItem.getType() == 4) {
                    intent.setDataAndType(uri, "image/*");
                } else if (collectionItem.getType() == 5) {
                    intent.setDataAndType(uri, "video/*");
                }

                // The read grant lets the receiving app open the content URI without access to
                // this app's own storage.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (Exception e) {
                UIHelper.showToast(this, "无法打开媒体文件");
            }
        }
    }

    private void onOpenFileClicked(View v) {
        openFile();
    }

    private void openFile() {
        if (!TextUtils.isEmpty(collectionItem.getFilePath())) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(collectionItem.getFilePath());
                Uri uri = FileProvider.getUriForFile(this, "com.bramero.vwechat.fileProvider", file);

                // The wildcard type leaves the choice of handler to the system, since the file's
                // real type is not looked up.
                intent.setDataAndType(uri, "*/*");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(intent);
            } catch (Exception e) {
                UIHelper.showToast(this, "无法打开文件");
            }
        }
    }

    private void onEditClicked(View v) {
        openEditor();
    }

    private void onShareClicked(View v) {
        shareCollection();
    }

    private void onDeleteClicked(View v) {
        showDeleteDialog();
    }

    private void openEditor() {
        // Rechecked here even though the button is visible only for type 1, so any other type only
        // gets a toast.
        if (collectionItem.getType() == 1) {
            // 打开文本编辑器
            Intent intent = new Intent(this, AddNoteActivity.class);
            // The whole entry is handed to the editor as a Serializable extra under the key
            // "edit_item".
            intent.putExtra("edit_item", collectionItem);
            startActivityForResult(intent, REQUEST_EDIT);
        } else {
            UIHelper.showToast(this, "该类型暂不支持编辑");
        }
    }

    private void shareCollection() {
        // Builds plain text from the title, then adds content and URL, each after a blank line,
        // when present; e.g. title "Notes" with content "buy milk" and no URL gives "Notes\n\nbuy
        // milk".
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        String shareText = collectionItem.getTitle();
        if (!TextUtils.isEmpty(collectionItem.getContent())) {
            shareText += "\n\n" + collectionItem.getContent();
        }
        if (!TextUtils.isEmpty(collectionItem.getUrl())) {
            shareText += "\n\n" + collectionItem.getUrl();
        }

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(shareIntent, "分享收藏"));
    }

    private void showDeleteDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete_collection))
                .setMessage(getString(R.string.delete_collection_confirm))
                .setPositiveButton(getString(R.string.delete), (dialog, which) -> {
                    // The delete runs on a new thread to keep the database call off the UI thread;
                    // Cancel just closes the dialog.
                    new Thread(() -> deleteItemInBackground()).start();
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    private void deleteItemInBackground() {
        dbHelper.deleteItem(collectionItem.getId());
        // Goes back to the UI thread because the toast, setResult and finish must run there.
        runOnUiThread(() -> onDeleteSuccess());
    }

    private void onDeleteSuccess() {
        UIHelper.showToast(this, getString(R.string.delete_success));
        // RESULT_OK tells the launching screen that the entry was removed.
        setResult(RESULT_OK);
        finish();
    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the editor triggers a reload, which runs on a new thread
        // because it reads the database.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            // 重新加载数据
            new Thread(() -> reloadItem()).start();
        }
    }

    private void reloadItem() {
        // 重新从数据库加载项目
        List<CollectionItem> items = dbHelper.getAllItems();
        for (CollectionItem item : items) {
            if (item.getId() == collectionItem.getId()) {
                collectionItem = item;
                break;
            }
        }

        // bindData changes views, so it is posted back to the UI thread.
        runOnUiThread(() -> bindData());
    }
}
