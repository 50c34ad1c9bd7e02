/*
 * Screen for viewing and editing a group announcement. One button switches modes based on its own
 * label. Tapping it while it shows the edit string unlocks the EditText and relabels the button to
 * the submit string. Tapping it while it shows the submit string sends the text through the
 * presenter and locks the field again. A back press, from the toolbar or the hardware key, shows a
 * discard dialog only while in submit mode; otherwise the screen returns RESULT_CANCELED. The
 * presenter is created at the end of onCreate because its constructor writes into views that
 * initViews looks up.
 */
package com.bramero.vwechat.chatgroup.notice.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.notice.presenter.GroupNoticePresenter;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;

/**
 * 编辑群公告
 *
 */
public class GroupNoticeActivity extends BaseActivity implements IGroupNoticeView, View.OnClickListener {

    private LinearLayout changeLayout;
    private TextView changeText;
    private EditText editText;
    private TextView timeText;
    private ACache cache;

    /**
     * Null until the end of onCreate.
     */
    private GroupNoticePresenter presenter;

    /**
     * The button label is the only record of the mode: if it reads the submit string, an edit is
     * treated as in progress.
     */
    private void handleBack() {
        String inputText = changeText.getText().toString();
        if (inputText.equals(getString(R.string.submit_text))) {
            presenter.onBackPressed();
        } else {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
            // The push animations are applied right after finish and drive the exit transition.
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
        }
    }

    private void setListeners() {
        changeLayout.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    private void initViews() {
        changeLayout = (LinearLayout) findViewById(R.id.Gnotice_change_LL);
        changeText = (TextView) findViewById(R.id.Gnotice_change_TV);
        timeText = (TextView) findViewById(R.id.Gnotice_time_TV);
        editText = (EditText) findViewById(R.id.Gnotice_ET);
        // Starts read-only, so the announcement is visible but cannot be changed until the edit
        // button is tapped.
        setEditable(editText, false);
    }

    /**
     * Both branches keep multi-line wrapping. Read-only mode also disables the field, sets input
     * type to TYPE_NULL, forces black text and removes the background. Edit mode restores plain
     * text input and the framed background.
     */
    private void setEditable(EditText editText, boolean editable) {
        if (editable) {
            editText.setEnabled(true);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setSingleLine(false);
            editText.setHorizontallyScrolling(false);
            editText.setBackgroundResource(R.drawable.group_notice_edittext);
        } else {
            editText.setEnabled(false);
            editText.setInputType(InputType.TYPE_NULL);
            editText.setTextColor(Color.BLACK);
            editText.setSingleLine(false);
            editText.setHorizontallyScrolling(false);
            editText.setBackground(null);
        }
    }

    @Override
    public void showAnnouncement(String announcement) {
        editText.setText(announcement);
    }

    @Override
    public String getInputText() {
        return editText.getText().toString();
    }

    @Override
    public void showDiscardDialog() {
        AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        builder.setMessage(R.string.confirm_discard_edit);
        builder.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
                // The dialog is dismissed after the Activity has already been told to finish.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Gnotice_change_LL:// 编辑
                String changText = changeText.getText().toString();
                if (changText.equals(getString(R.string.edit))) {
                    changeText.setText(R.string.submit_text);
                    setEditable(editText, true);
                } else if (changText.equals(getString(R.string.submit_text))) {
                    // The field locks at once, but the label stays on the submit string until the
                    // presenter's success callback changes it. While the request is pending, a
                    // back press still offers the discard dialog.
                    presenter.submit();
                    setEditable(editText, false);
                }
                break;
            case R.id.back:
                // The field is locked first. handleBack then reads the unchanged label to decide
                // whether to ask before leaving.
                setEditable(editText, false);
                handleBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_group_notice);
        cache = ACache.get(this);
        initViews();
        setListeners();

        // The group id is read from the extra key "groupId"; a missing extra gives null.
        presenter = new GroupNoticePresenter(this, this, getIntent().getStringExtra("groupId"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here. Repeats generated while the key is held fall
        // through.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBack();
            return true;
        }

        // Other keys, and repeated back presses, are reported as unhandled without calling the
        // superclass.
        return false;
    }

    @Override
    public void showTime(long time) {
        // Shows the raw number without date formatting; for example, 42 appears as "42".
        timeText.setText(String.valueOf(time));
    }

    @Override
    public void setButtonText(String buttonText) {
        changeText.setText(buttonText);
    }
}
