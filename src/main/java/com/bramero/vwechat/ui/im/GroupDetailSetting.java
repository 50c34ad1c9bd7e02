/*
 * Screen of per-task chat settings, each kept in ACache under a key built from taskId. onCreate
 * loads the stored flags, draws the switches and wires the row listeners; each click flips a flag,
 * redraws its icon and writes it straight back to the cache. The sound switch and the
 * shut-message-alert switch both write Constant.TASK_IS_SOUND + taskId. Choosing a chat background
 * and confirming it closes this screen and passes the result on. Pressing back returns whether
 * history was cleared.
 */
package com.bramero.vwechat.ui.im;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.db.MessageManager;

public class GroupDetailSetting extends BaseActivity {
	private String taskId;
	private String currentNum;
	/**
	 * Mirrors the value stored under currentNum + taskId; loaded in onCreate and flipped by its
	 * row's click listener.
	 */
	private boolean shutMsgAlertOn = false;
	private boolean notShowUnReadCount = false;
	/**
	 * Set when the clear-history dialog is confirmed; read only on back, to add the isClearChat
	 * extra.
	 */
	private boolean clearedChat = false;
	/**
	 * Same value as Activity.RESULT_CANCELED; it is the result code sent on back.
	 */
	private final int resultCanceled = 0;
	private int unreadSepState = 0;
	/**
	 * Request code for SetChatBgActivity, matched in onActivityResult.
	 */
	private final int requestChatBg = 1;
	private ACache cache;
	private RelativeLayout soundLayout;
	private ImageView soundImageView;
	boolean soundEnabled = true;
	MessageManager messageManager;

	/**
	 * Reads the hide-unread flag under "check" + taskId. Only the exact string "true" gives true;
	 * a missing, empty or any other value gives false.
	 */
	private boolean isNotShowUnReadCount() {
		boolean isNotShowCount = false;
		String msg = cache.getAsString("check"
				+ taskId);
		if (msg != null && !"".equals(msg)) {
			if (msg.equals("true")) {
				isNotShowCount = true;
			} else {
				isNotShowCount = false;
			}
		}
		return isNotShowCount;
	}

	private void initSoundSetting() {
		soundLayout = (RelativeLayout) findViewById(R.id.isNotSound);
		// The row is hidden, yet its icon and soundEnabled are still set from the cache below.
		soundLayout.setVisibility(View.GONE);
		soundImageView = (ImageView) findViewById(R.id.isNotSoundImageView);
		String msg = cache.getAsString(
				Constant.TASK_IS_SOUND + taskId);
		if (msg != null && !"".equals(msg)) {
			if (msg.equals("true")) {
				soundImageView
						.setBackgroundResource(R.drawable.group_selected);
				soundEnabled = true;
			} else {
				soundImageView
						.setBackgroundResource(R.drawable.group_un_selected);
				soundEnabled = false;
			}
		} else {
			// Nothing stored counts as sound off.
			soundImageView
					.setBackgroundResource(R.drawable.group_un_selected);
			soundEnabled = false;
		}
		soundLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (soundEnabled) {
					soundImageView
							.setBackgroundResource(R.drawable.group_un_selected);
					cache.put(
							Constant.TASK_IS_SOUND
									+ taskId, "false");
					soundEnabled = false;
				} else {
					soundImageView
							.setBackgroundResource(R.drawable.group_selected);
					cache.put(
							Constant.TASK_IS_SOUND
									+ taskId, "true");
					soundEnabled = true;
				}
			}
		});
	}

	private void setupClickListeners() {
		RelativeLayout r = null;

		r = (RelativeLayout) findViewById(R.id.isShutMsgAlertRelative);
		if (r != null) {
			r.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flip first, then updateShutMsgAlert redraws the icon and saves the new value
					// under both keys.
					shutMsgAlertOn = !shutMsgAlertOn;
					updateShutMsgAlert();
				}
			});
		}
		r = (RelativeLayout) findViewById(R.id.notShowUnReadCountRelative);
		if (r != null) {
			r.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taken from the stored value, not the field, which onCreate never loads.
					// Example: stored "true" becomes false and is saved as "false"; nothing stored
					// becomes true.
					notShowUnReadCount = !isNotShowUnReadCount();
					updateNotShowUnReadCount();
				}
			});
		}
		r = (RelativeLayout) findViewById(R.id.setChatBg);
		if (r != null) {
			r.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GroupDetailSetting.this,
							SetChatBgActivity.class);
					intent.putExtra("taskId", taskId);
					startActivityForResult(intent, requestChatBg);
					overridePendingTransition(R.anim.push_in, R.anim.push_out);
				}
			});
		}
		r = (RelativeLayout) findViewById(R.id.clearChatItemRelative);
		if (r != null) {
			r.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new MyAlertDialog.Builder(
							GroupDetailSetting.this);
					builder.setTitle(R.string.prompt);
					builder.setMessage(R.string.clear_chat_records_confirm)
							.setCancelable(false)
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
									        // Deletes this task's messages for the logged-in
									        // member, then resets its unread count; clearedChat
									        // reports this to the caller on back.
									        messageManager.deleteDetailListInfos(taskId, LoginUtil.getMemberID(ctx));
										IMService.resetUnread(taskId,
													GroupDetailSetting.this);
											clearedChat = true;
										}
									})
							.setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
											dialog.dismiss();
										}
									});
					Dialog alert = builder.create();
					// A dialog needs a live window, so nothing is shown once the activity is
					// finishing.
					if (!GroupDetailSetting.this.isFinishing()) {
						alert.show();
					}
				}
			});
		}
	}

	/**
	 * Saves shutMsgAlertOn as "true"/"false" under currentNum + taskId and under the sound key,
	 * but only if the image view exists. Each call also collapses the unread separator row to zero
	 * height and hides it.
	 */
	private void updateShutMsgAlert() {
		RelativeLayout lay = null;
		ImageView imgSb = null;
		lay = (RelativeLayout) findViewById(R.id.isShutMsgAlertRelative);
		imgSb = (ImageView) findViewById(R.id.isShutMsgAlertImageView);
		if (imgSb != null) {
			if (shutMsgAlertOn) {
				imgSb.setBackgroundResource(R.drawable.group_selected);
				cache.put(
						currentNum + taskId, "true");
				cache.put(
						Constant.TASK_IS_SOUND + taskId,
						"true");
			} else {
				imgSb.setBackgroundResource(R.drawable.group_un_selected);
				cache.put(
						currentNum + taskId, "false");
				cache.put(
						Constant.TASK_IS_SOUND + taskId,
						"false");
				
			}
		}
		RelativeLayout sep = null;
		sep = (RelativeLayout) findViewById(R.id.notShowUnReadCountSepRelative);
		if (sep != null) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 0);
			p.setMargins(2, 0, 2, 0);
			sep.setVisibility(View.GONE);
			p.height = 0;
			sep.setLayoutParams(p);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed background choice is handled: its data goes back to this screen's
		// caller and the screen closes. Any other result leaves it open.
		if (requestCode == requestChatBg && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_detail_setting);
		taskId = getIntent().getStringExtra("taskId");
		currentNum = getIntent().getStringExtra("currentNum");
		// The cache must exist before initSoundSetting and the listeners read it.
		cache = ACache.get(GroupDetailSetting.this);
		messageManager = MessageManager.getInstance(this);
		initSoundSetting();
		RelativeLayout unreaCountlRelativeLayout = (RelativeLayout) findViewById(R.id.notShowUnReadCountRelative);
		if (unreaCountlRelativeLayout != null) {
			unreaCountlRelativeLayout.getLayoutParams();
		}
		RelativeLayout unreaCountlSepRelativeLayout = (RelativeLayout) findViewById(R.id.notShowUnReadCountSepRelative);
		if (unreaCountlSepRelativeLayout != null) {
			unreaCountlSepRelativeLayout.getLayoutParams();
			unreadSepState = 0;
		}
		// The key is the two extras joined; a null currentNum becomes the text "null".
		String boolce = cache.getAsString(currentNum +taskId);
		
		if ("true".equals(boolce)) {
			shutMsgAlertOn = true;
		}
		// Runs on open too, so the sound key is overwritten with the alert flag right after
		// initSoundSetting has read it.
		updateShutMsgAlert();
		setupClickListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts to the first press only, not to auto-repeat.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			// The extra is added only when history was cleared; otherwise the intent is empty.
			if (clearedChat) {
				intent.putExtra("isClearChat", clearedChat);
			}
			
			setResult(resultCanceled, intent);
			finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		}
		// Keys other than a first back press return false and are not consumed.
		return false;
	}
	
	/**
	 * Redraws the hide-unread icon from notShowUnReadCount and saves it under "check" + taskId,
	 * the key isNotShowUnReadCount reads. Nothing is saved if the image view is absent.
	 */
	public void updateNotShowUnReadCount() {
		ImageView imgSbs = null;
		imgSbs = (ImageView) findViewById(R.id.notShowUnReadCountImageView);
		if (imgSbs != null) {
			if (notShowUnReadCount) {
				imgSbs.setBackgroundResource(R.drawable.group_selected);
				cache.put("check"
								+ taskId, "true");
			} else {
				imgSbs.setBackgroundResource(R.drawable.group_un_selected);
				cache.put("check"
								+ taskId, "false");

			}
		}
	}
}
