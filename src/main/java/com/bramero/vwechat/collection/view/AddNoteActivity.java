/*
 * Lets the user write a new note or edit an existing collection item, then stores it in the
 * collection database. onCreate builds the views and reads an optional "edit_item" extra, which
 * switches the screen into edit mode and pre-fills the fields. It then gets the shared database
 * helper and wires the buttons. Save reads the trimmed fields, checks them and copies them into
 * either the edited item or a new type-1 item. A background thread then inserts or updates that
 * item and posts the outcome back to the UI thread. Back press asks for confirmation when the
 * fields differ from their starting state.
 */
package com.bramero.vwechat.collection.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.bramero.vwechat.R;
import com.bramero.vwechat.collection.db.CollectionDBHelper;
import com.bramero.vwechat.collection.model.CollectionItem;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.util.UIHelper;

/**
 * 添加笔记Activity
 */
public class AddNoteActivity extends BaseActivity {

    private EditText titleEdit;
    private EditText contentEdit;
    private EditText tagsEdit;
    private CheckBox starredCheckBox;
    
    private Button cancelButton;
    private Button saveButton;
    
    /**
     * Assigned in onCreate before the listeners are attached and later used from the background
     * save thread.
     */
    private CollectionDBHelper dbHelper;
    
    /** 编辑模式标识 */
    private boolean editMode = false;
    
    /** 编辑的收藏项 */
    private CollectionItem editItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_add_note);
        
        ImmersionBar.with(this)
                .statusBarColor(R.color.status_bar)
                .fitsSystemWindows(true)
                .init();

        // Order matters: initViews assigns the views that fillFieldsWithEditItem and the listeners
        // rely on, and the click listeners are attached only after dbHelper exists, so a save
        // click never sees a null helper.
        initViews();
        initDbHelper();
        initListeners();
    }
    
    /**
     * 初始化视图
     */
    private void initViews() {
        // 标题栏
        TextView titleBarTitle = (TextView) findViewById(R.id.titlebar_title);
        
        // 输入项
        titleEdit = (EditText) findViewById(R.id.et_title);
        contentEdit = (EditText) findViewById(R.id.et_content);
        tagsEdit = (EditText) findViewById(R.id.et_tags);
        starredCheckBox = (CheckBox) findViewById(R.id.cb_starred);
        
        // 操作按钮
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        saveButton = (Button) findViewById(R.id.btn_save);
        
        // 返回按钮
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(v -> onTopBarBackClick(v));
        
        // 检查是否为编辑模式
        editItem = (CollectionItem) getIntent().getSerializableExtra("edit_item");
        // editMode is set only here and never reset; saveItem later reads it on the worker thread
        // to choose update over insert.
        if (editItem != null) {
            // 编辑模式
            editMode = true;
            titleBarTitle.setText(getString(R.string.edit_note_title));
            fillFieldsWithEditItem();
        } else {
            // 新建模式
            titleBarTitle.setText(getString(R.string.add_note_title));
        }
    }
    
    /**
     * 返回
     */
    private void onTopBarBackClick(View v) {
        finish();
    }
    
    /**
     * 初始化数据库
     */
    private void initDbHelper() {
        dbHelper = CollectionDBHelper.getInstance(this);
    }
    
    /**
     * 填充字段（编辑模式）
     */
    private void fillFieldsWithEditItem() {
        if (editItem != null) {
            titleEdit.setText(editItem.getTitle());
            contentEdit.setText(editItem.getContent());
            tagsEdit.setText(editItem.getTags());
            starredCheckBox.setChecked(editItem.isStarred());
        }
    }
    
    /**
     * 初始化监听器
     */
    private void initListeners() {
        // 取消按钮
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        
        // 保存按钮
        saveButton.setOnClickListener(v -> onSaveClick(v));
    }
    
    /**
     * 取消
     */
    private void onCancelClick(View v) {
        finish();
    }
    
    /**
     * 保存
     */
    private void onSaveClick(View v) {
        submitNote();
    }
    
    /**
     * 提交笔记
     */
    private void submitNote() {
        // Trimming makes whitespace-only input count as empty in the checks below.
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        String tags = tagsEdit.getText().toString().trim();
        boolean isStarred = starredCheckBox.isChecked();
        
        // 校验
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            // Tags or the star alone are not enough; at least a title or some content is required.
            UIHelper.showToast(this, "请输入标题或内容");
            return;
        }
        
        // 如果标题为空，使用内容前20个字符作为标题
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
            // Example: 25 characters of content give a title of its first 20 characters plus
            // "...", 23 in all; content of 20 characters or fewer becomes the title unchanged.
            title = content.length() > 20 ? content.substring(0, 20) + "..." : content;
        }
        
        CollectionItem item;
        // In edit mode the object passed in through the intent is modified in place, so its type
        // and any other fields not set below keep their stored values; only updateTime is
        // refreshed.
        if (editMode && editItem != null) {
            // 编辑模式
            item = editItem;
            item.setUpdateTime(System.currentTimeMillis());
        } else {
            // 新建模式
            item = new CollectionItem();
            item.setType(1); // 1=笔记
        }
        
        // 设置内容
        item.setTitle(title);
        item.setContent(content);
        item.setTags(tags);
        item.setStarred(isStarred);
        
        // 保存到数据库
        final CollectionItem finalItem = item;
        // The database write runs off the main thread; finalItem exists because item is assigned
        // in two branches, and a lambda can only capture an effectively final variable.
        new Thread(() -> {
            saveItem(finalItem);
        }).start();
    }
    
    /**
     * Any exception from insert or update is caught, and both outcomes are posted with
     * runOnUiThread because toasts and finish must run on the UI thread.
     */
    private void saveItem(CollectionItem item) {
        try {
            if (editMode) {
                dbHelper.updateItem(item);
            } else {
                dbHelper.insertItem(item);
            }
            
            runOnUiThread(() -> onSaveSucceeded());
        } catch (Exception e) {
            runOnUiThread(() -> onSaveFailed(e));
        }
    }
    
    /**
     * 保存成功
     */
    private void onSaveSucceeded() {
        UIHelper.showToast(this, editMode ? "更新成功" : "保存成功");
        // RESULT_OK tells a caller that started this screen for a result that the collection
        // changed.
        setResult(RESULT_OK);
        finish();
    }
    
    /**
     * 保存失败
     */
    private void onSaveFailed(Exception e) {
        // The screen stays open on failure so the user can retry; an exception without a message
        // shows as "null".
        UIHelper.showToast(this, "保存失败：" + e.getMessage());
    }
    
    @Override
    public void onBackPressed() {
        // 如果有未保存的内容，提示用户
        boolean hasContent = hasUnsavedChanges();
        if (hasContent) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.prompt_title)
                    .setMessage(R.string.confirm_exit_unsaved_changes)
                    .setPositiveButton(R.string.exit,
                            (dialog1, which1) -> onExitConfirmed(dialog1, which1))
                    .setNegativeButton(R.string.common_cancel, null)
                    .show();
        } else {
            // No changes detected, so the normal back behaviour runs without a prompt.
            super.onBackPressed();
        }
    }
    
    /**
     * 退出确认
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        // Calls the superclass directly so the overridden onBackPressed, and its dialog, is not
        // triggered again.
        super.onBackPressed();
    }
    
    /**
     * 是否有未保存的更改
     */
    private boolean hasUnsavedChanges() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        String tags = tagsEdit.getText().toString().trim();
        boolean isStarred = starredCheckBox.isChecked();
        
        // 如果是编辑模式，检查是否有变化
        if (editMode && editItem != null) {
            // TextUtils.equals treats two nulls as equal but a null stored value against an empty
            // field as different, so a stored null tag with an empty tags field reports a change.
            boolean hasChanges = !TextUtils.equals(title, editItem.getTitle()) ||
                                !TextUtils.equals(content, editItem.getContent()) ||
                                !TextUtils.equals(tags, editItem.getTags()) ||
                                isStarred != editItem.isStarred();
            return hasChanges;
        }
        
        // 新建模式：有内容就算有变更
        return !TextUtils.isEmpty(title) || !TextUtils.isEmpty(content) || 
               !TextUtils.isEmpty(tags) || isStarred;
    }
}
