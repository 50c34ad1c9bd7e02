/*
 * Hosts the group rename screen: start launches it for a result with a group id, onCreate wires
 * the views and builds the presenter, and the presenter reads and writes the edit text through the
 * view methods. Confirm is clickable only for names of at least two characters. The screen ends
 * with RESULT_OK carrying the new name under "groupName", or with RESULT_CANCELED from the back
 * arrow or the back key.
 */
package com.bramero.vwechat.chatgroup.rename.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.rename.presenter.GroupRenamePresenter;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;

public class GroupRenameActivity extends BaseActivity implements IGroupRenameView,
		View.OnClickListener {

	private GroupRenamePresenter presenter;

	private ACache cache;
	private LinearLayout okButton;
	private TextView updateTextView;
	private ImageView deleteButton;
	private EditText groupNameEditText;
	private RelativeLayout editContainer;
	
	private void bindListeners() {
		okButton.setOnClickListener(GroupRenameActivity.this);
		groupNameEditText.addTextChangedListener(textWatcher);
		// Caps input at 32 characters, the same limit the presenter's validation enforces.
		groupNameEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
		deleteButton.setOnClickListener(GroupRenameActivity.this);
		editContainer.setOnClickListener(GroupRenameActivity.this);
		findViewById(R.id.back).setOnClickListener(GroupRenameActivity.this);
	}

	private void findViews() {
		okButton = (LinearLayout) findViewById(R.id.ok);
		groupNameEditText = (EditText) findViewById(R.id.groupNameEditText);
		updateTextView = (TextView) findViewById(R.id.ll_upadte_tv);
		deleteButton = (ImageView) findViewById(R.id.iv_change_group_name_at_delete);
		editContainer = (RelativeLayout) findViewById(R.id.rl_change_group_name_at_edit);
	}
	
	/**
	 * The context must be an Activity so the result reaches its onActivityResult with requestCode;
	 * any other context makes the cast throw, which is caught and shown as a long toast, and the
	 * screen is not started.
	 */
	public static void start(Context context, String groupId, int requestCode) {
		Intent intent = new Intent(context, GroupRenameActivity.class);
		intent.putExtra("groupId", groupId);
		// 需要带进去一个参数：groupId，即应该修改名称的群聊
		try {
			Activity activity = (Activity) context;
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			Toast.makeText(context, "启动出错", Toast.LENGTH_LONG).show();
		}
	}

	private final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads the whole field rather than s; e.g. one character disables confirm and two
			// enable it. The presenter sets the stored name after this watcher is attached in
			// onCreate, so the button state also matches the initial text.
			if (groupNameEditText.getText().toString().length() < 2) {
				disableConfirm();
			} else {
				enableConfirm();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Dismisses the base activity's loading dialog; the presenter calls it on a failed request,
	 * and onRenamed calls it before closing.
	 */
	@Override
	public void showLoading() {
		super.dismissLoadingDialog();
	}

	@Override
	public void onRenamed() {
		// 群聊名称修改成功
		showLoading();
		
		// The name is read back from the field, so the caller gets the text as it stands when the
		// request succeeds.
		String groupName = getGroupName();
		Intent intent = new Intent(); 
        intent.putExtra("groupName", groupName); 
        setResult(RESULT_OK, intent); 
        finish(); 
        overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}

	public void disableConfirm() {
		okButton.setClickable(false);
		updateTextView.setTextColor(getResources().getColor(R.color.color_bad6ef));
	}

	public void enableConfirm() {
		okButton.setClickable(true);
		updateTextView.setTextColor(getResources().getColor(R.color.color_white));
	}

	/**
	 * Shows the base activity's loading dialog; the presenter calls it just before sending the
	 * rename request.
	 */
	@Override
	public void hideLoading() {
		super.showLoadingDialog();
	}

	public void cancelAndFinish() {
		// Hides the soft keyboard first so it closes together with the screen.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(groupNameEditText.getWindowToken(), 0);
        Intent intent = new Intent(); 
        setResult(RESULT_CANCELED, intent);
        finish(); 
        overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}

	@Override
	public String getGroupName() {
		return groupNameEditText.getText().toString();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			cancelAndFinish();
			break;
			//上传修改后的群名称
		case R.id.ok:
			presenter.submitRename();
			break;
		case R.id.iv_change_group_name_at_delete:
			groupNameEditText.setText("");
			break;
		// Tapping anywhere in the edit row focuses the field and toggles the keyboard.
		case R.id.rl_change_group_name_at_edit:
			groupNameEditText.requestFocus();
			InputMethodManager inputMethodManager = (InputMethodManager) groupNameEditText
					.getContext().getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_group_name);
		cache = ACache.get(this);
		// findViews must run before bindListeners, and both must run before the presenter is
		// built, because its constructor writes the stored name into the field.
		findViews();
		bindListeners();
		// The key must match the one start puts; the value is null if the activity was launched
		// some other way.
		String groupId = getIntent().getStringExtra("groupId");
		presenter = new GroupRenamePresenter(this, this, groupId);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event is handled; it ends the screen with RESULT_CANCELED and is
		// consumed. Repeats from a held key, and all other keys, return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        Intent intent = new Intent(); 
	        setResult(RESULT_CANCELED, intent);
	        finish(); 
	        overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		}
		return false;
	}

	@Override
	public void setGroupName(String groupName) {
		groupNameEditText.setText(groupName);
	}

}
