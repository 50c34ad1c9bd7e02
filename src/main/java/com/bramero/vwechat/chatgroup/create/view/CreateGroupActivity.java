/*
 * Runs the screen where the user types a name for a new group before choosing members. It acts as
 * the view for a presenter created in initViews. Each edit of the name field goes to the presenter
 * as a string. The presenter can act back on this class through the view methods, which toggle the
 * clear button, enable the next button, set the name, and show loading or toasts. The next button
 * hands off to the presenter's member picker, and the back arrow only finishes the activity.
 */
package com.bramero.vwechat.chatgroup.create.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.create.presenter.CreateGroupPresenter;
import com.bramero.vwechat.chatgroup.create.presenter.ICreateGroupPresenter;
import com.bramero.vwechat.ui.BaseActivity;

public class CreateGroupActivity extends BaseActivity implements ICreateGroupView,
        View.OnClickListener, TextWatcher {

    private ImageView clearButton;
    private EditText groupNameEdit;
    private Button nextButton;
    private ICreateGroupPresenter presenter;

    /**
     * Starts the screen with request code 0, so any result comes back to the calling activity's
     * onActivityResult under that code.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CreateGroupActivity.class);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Must run after setContentView, because every lookup here reads the inflated group_create
     * layout. The presenter receives this activity both as its view and as its context, and it
     * must exist before afterTextChanged first runs.
     */
    private void initViews() {
        groupNameEdit = (EditText) findViewById(R.id.group_name);
        clearButton = (ImageView) findViewById(R.id.clear);
        nextButton = (Button) findViewById(R.id.next_step);
        nextButton.setOnClickListener(this);
        // The 32-character length filter set next also applies to text passed through setName, so
        // a longer name is cut to its first 32 characters.
        groupNameEdit.addTextChangedListener(this);
        // 群名称最大长度为32
        groupNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        findViewById(R.id.toolbar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.group_create_group));
        presenter = new CreateGroupPresenter(this, this);
        clearButton.setOnClickListener(this);
        // 点击空白处弹出输入法
        findViewById(R.id.rl_change_group_name_at_edit).setOnClickListener(this);
    }

    @Override
    public void hideLoading() {
        // Posted to the UI thread so the presenter may call this from a background thread; the
        // same holds for showLoading and showToast2.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CreateGroupActivity.this.dismissLoadingDialog();
            }
        });
    }

    @Override
    public void showToast2(final CharSequence message) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CreateGroupActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showClearButton() {
        clearButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void enableNextButton() {
        nextButton.setEnabled(true);
    }

    @Override
    public void disableNextButton() {
        nextButton.setEnabled(false);
    }

    /**
     * Runs after every change, including text placed by setName, so the presenter receives the
     * full current text each time rather than a delta.
     */
    @Override
    public void afterTextChanged(final Editable s) {
        presenter.onSearchTextChanged(s.toString());
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public void setName(final String name) {
        groupNameEdit.setText(name);
    }

    @Override
    public void showLoading() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CreateGroupActivity.this.showLoadingDialog();
            }
        });
    }

    @Override
    public void hideClearButton() {
        // GONE frees the icon's space in the layout instead of leaving a blank gap.
        clearButton.setVisibility(View.GONE);
    }

    @Override
    public String getName() {
        // Returns the current field text, never longer than 32 characters because of the length
        // filter.
        return groupNameEdit.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:

                presenter.clearSearch();
                break;
            case R.id.toolbar_left:
                finish();
                break;
            case R.id.next_step:
                presenter.openMemberPicker();
                break;
            case R.id.rl_change_group_name_at_edit:// 点击空白处弹出输入法
                groupNameEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) groupNameEdit.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Toggles rather than forces the keyboard, so a tap while it is already showing
                // hides it again.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_create);
        initViews();

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }
}
