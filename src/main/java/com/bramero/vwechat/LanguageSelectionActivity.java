/*
 * Shows four language rows and marks the one matching the saved language code. onCreate applies
 * the saved language, inflates the layout, finds the views, reads the saved code and draws the
 * marks before binding clicks, because both the click handlers and the redraw need the views and
 * selectedLanguage. Choosing a different row saves and applies the new code, redraws the marks and
 * asks whether to restart. Restarting now relaunches the app and ends the process; restarting
 * later only closes this screen.
 */
package com.bramero.vwechat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.ui.BaseActivity;

/**
 * 语言选择界面
 */
public class LanguageSelectionActivity extends BaseActivity {
    
    private LinearLayout followSystemLayout;
    private LinearLayout simplifiedChineseLayout;
    private LinearLayout traditionalChineseLayout;
    private LinearLayout englishLayout;

    private ImageView followSystemCheck;
    private ImageView simplifiedChineseCheck;
    private ImageView traditionalChineseCheck;
    private ImageView englishCheck;

    private TextView descriptionText;
    /**
     * Holds one of "follow_system", "zh", "zh-rTW" or "en" when set by a click; any other saved
     * value leaves every row unmarked.
     */
    private String selectedLanguage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so any locale it sets is in effect when the layout's strings
        // are resolved.
        VWeChatApplication.applySavedLanguage(this);
        setContentView(R.layout.activity_language_selection);
        initViews();
        loadSavedLanguage();
        refreshLanguageState();
        bindClickListeners();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 返回按钮
        LinearLayout backButton = findViewById(R.id.ll_back);
        // The layout may lack ll_back; when the view is present it is made visible and simply
        // finishes the activity.
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        
        // 语言选项
        followSystemLayout = findViewById(R.id.ll_follow_system);
        simplifiedChineseLayout = findViewById(R.id.ll_chinese_simplified);
        traditionalChineseLayout = findViewById(R.id.ll_chinese_traditional);
        englishLayout = findViewById(R.id.ll_english);
        
        // 选中状态图标
        followSystemCheck = findViewById(R.id.iv_follow_system_check);
        simplifiedChineseCheck = findViewById(R.id.iv_chinese_simplified_check);
        traditionalChineseCheck = findViewById(R.id.iv_chinese_traditional_check);
        englishCheck = findViewById(R.id.iv_english_check);
        
        // 说明文字
        descriptionText = findViewById(R.id.tv_description);
    }

    private void onFollowSystemClicked(View view) {
        changeLanguage("follow_system");
    }

    private void onSimplifiedChineseClicked(View view) {
        changeLanguage("zh");
    }

    private void onTraditionalChineseClicked(View view) {
        changeLanguage("zh-rTW");
    }

    private void onEnglishClicked(View view) {
        changeLanguage("en");
    }

    private void onRestartNowClicked(DialogInterface dialog, int which) {
        restartApp();
    }

    private void onRestartLaterClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * 加载保存的语言设置
     */
    private void loadSavedLanguage() {
        selectedLanguage = VWeChatApplication.getSavedLanguage(this);
    }

    /**
     * 清除所有选中状态
     */
    private void clearSelection() {
        // 清除所有布局的选中状态
        followSystemLayout.setSelected(false);
        simplifiedChineseLayout.setSelected(false);
        traditionalChineseLayout.setSelected(false);
        englishLayout.setSelected(false);
        
        // 清除所有图标的选中状态
        followSystemCheck.setSelected(false);
        simplifiedChineseCheck.setSelected(false);
        traditionalChineseCheck.setSelected(false);
        englishCheck.setSelected(false);
    }

    /**
     * 重启应用
     */
    private void restartApp() {
        // Launches the app's launcher activity as a new task with CLEAR_TOP, finishes this
        // activity and calls System.exit(0), so the relaunch runs in a fresh process. If the
        // package has no launch intent, the process still exits without relaunching.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
        System.exit(0);
    }

    /**
     * 切换语言
     */
    private void changeLanguage(String language) {
        // Tapping the row that is already selected stops here, with no save, redraw or dialog.
        if (language.equals(selectedLanguage)) {
            return; // 语言没有变化，不需要处理
        }
        
        // 保存新的语言设置
        VWeChatApplication.saveLanguage(this, language);
        
        // 应用新的语言设置
        VWeChatApplication.applyLanguage(this, language);
        
        // 更新当前选择状态
        selectedLanguage = language;
        // selectedLanguage is updated first so that the redraw marks the new row.
        refreshLanguageState();
        
        // 显示重启提示
        showRestartDialog();
    }

    /**
     * 设置选中状态
     */
    private void markSelected(LinearLayout layout, ImageView checkIcon) {
        layout.setSelected(true);
        checkIcon.setSelected(true);
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        // 跟随系统
        followSystemLayout.setOnClickListener(this::onFollowSystemClicked);
        
        // 简体中文
        simplifiedChineseLayout.setOnClickListener(this::onSimplifiedChineseClicked);
        
        // 繁體中文
        traditionalChineseLayout.setOnClickListener(this::onTraditionalChineseClicked);
        
        // English
        englishLayout.setOnClickListener(this::onEnglishClicked);
    }

    /**
     * 显示重启对话框
     */
    private void showRestartDialog() {
        // Not cancelable, so the user must choose now or later; later dismisses the dialog and
        // closes the screen, keeping the saved choice.
        new AlertDialog.Builder(this)
            .setTitle(R.string.language_restart_dialog_title)
            .setMessage(R.string.language_restart_dialog_message)
            .setPositiveButton(R.string.language_restart_now, this::onRestartNowClicked)
            .setNegativeButton(R.string.language_restart_later, this::onRestartLaterClicked)
            .setCancelable(false)
            .show();
    }

    /**
     * 刷新语言选中状态
     */
    private void refreshLanguageState() {
        // Clearing every mark first leaves at most one row selected after the checks below.
        clearSelection();
        
        if ("follow_system".equals(selectedLanguage)) {
            markSelected(followSystemLayout, followSystemCheck);
        } else if ("zh".equals(selectedLanguage)) {
            markSelected(simplifiedChineseLayout, simplifiedChineseCheck);
        } else if ("zh-rTW".equals(selectedLanguage)) {
            markSelected(traditionalChineseLayout, traditionalChineseCheck);
        } else if ("en".equals(selectedLanguage)) {
            markSelected(englishLayout, englishCheck);
        }
        
        // Formats the description string with the current language name as its argument.
        String description = getString(R.string.language_selection_description,
            VWeChatApplication.getCurrentLanguageName(this));
        descriptionText.setText(description);
    }
}
