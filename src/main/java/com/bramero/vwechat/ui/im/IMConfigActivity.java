/*
 * Settings screen for one chat, keyed by the taskId extra. It draws a grid of the chat's members
 * four to a row, shows toggles for pinning, muting and sound, and opens screens for background,
 * rename, detail, search and QR code. Adding, removing or quitting goes through GroupOp. The
 * server's TaskGroup reply is written into the local ChatListInfo row and into memberIds, then
 * mainHandler message 1 redraws the grid and title. memberIds must be filled in onCreate before
 * initHeader builds the grid. Pressing back returns the name, clear-chat flag and joined member
 * ids to the caller through setResult.
 */
package com.bramero.vwechat.ui.im;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.groupmanage.model.GroupManageModel;
import com.bramero.vwechat.groupmanage.model.IGroupManageModel;
import com.bramero.vwechat.netty.model.TaskGroup;
import com.bramero.vwechat.netty.operate.GroupOp;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.address.weixin.model.MemberBasicModel;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactConfirmButtonStyle;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.PreselectedContactItem;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.DensityUtils;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class IMConfigActivity extends BaseActivity {
	/**
	 * Holds per-chat flags as the strings "true" or "false". The mute flag is keyed by currentNum
	 * plus taskId, and the sound flag by Constant.TASK_IS_SOUND plus taskId.
	 */
	private ACache cache;
	MessageManager messageManager;
	/**
	 * Used here only as a prefix for the mute key and passed on to the detail and search screens.
	 */
	private String currentNum;
	/**
	 * Chat or group id. onCreate finishes when it is null or empty, and the server calls parse it
	 * as a long.
	 */
	private String taskId;
	private RelativeLayout soundLayout;
	/**
	 * Mirrors the cached mute flag. The row click flips it, and refreshSettingSwitches paints and
	 * saves it.
	 */
	private boolean msgMuted = false;
	/**
	 * While true, grid cells show their delete marker, clicking a cell removes that member, and
	 * the add and remove buttons are left out.
	 */
	private boolean editMode = false;
	/**
	 * Request codes for startActivityForResult. The search and QR screens use a literal 4, which
	 * onActivityResult has no case for, so their results are ignored.
	 */
	private final int requestSetBg = 1;
	private final int requestChangeName = 2;
	private final int requestDetail = 3;
	private final int requestPickMembers = 5;
	private final int requestEditMembers = 6;
	/**
	 * "1" builds the single-chat layout from the taskPhone extra. Any other value builds the group
	 * layout from the stored chat row, and "2" also limits renaming to the creator.
	 */
	private String chatType = "0";
	private ImageView soundImage;
	private String otherMemberIds;
	/**
	 * Ordered member ids. Each grid cell's tag is an index into this list, so every change to it
	 * must be followed by a grid rebuild.
	 */
	private ArrayList<String> memberIds;
	private String groupName = "";
	/**
	 * Both flags are reported back to the caller only from onKeyDown.
	 */
	private boolean groupNameChanged = false;
	private boolean chatCleared = false;
	LoadingDialog loadingDialog;
	/**
	 * Creator's id. Comparing it with the current user decides rename rights and whether the
	 * remove button is drawn.
	 */
	private String senderId = "";
	/**
	 * Pinned chat ids parsed from a preference string written by List.toString.
	 */
	private List<String> topChatIds = new ArrayList<String>();

	/**
	 * Registered in onCreate for "My_Close_AboutInfo". It closes this screen only for type 1 whose
	 * closeId equals this taskId; other types are ignored.
	 */
	BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				String closeId = intent.getStringExtra("closeId");
				if (taskId.equals(closeId)) {
					finish();
				}
			}
		}
	};
	/**
	 * Mirrors the cached sound flag for the single-chat toggle.
	 */
	boolean soundOn = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentNum = getIntent().getStringExtra("currentNum");
		taskId = getIntent().getStringExtra("taskId");
		// The receiver is registered only inside this branch, and onDestroy tests the same
		// condition before unregistering. Keep both tests identical or unregisterReceiver will be
		// called for a receiver that was never registered.
		if (taskId != null && !"".equals(taskId)) {
			cache = ACache.get(this);
			messageManager = MessageManager.getInstance(this);
			registerReceiver(closeReceiver, new IntentFilter("My_Close_AboutInfo"));
			memberIds = new ArrayList<String>();

			// 是否消息免提醒
			String isNotSound = cache.getAsString(currentNum + taskId);
			// Only the exact string "true" mutes; null or any other value leaves msgMuted false.
			if (isNotSound != null && "true".equals(isNotSound)) {
				msgMuted = true;
			}
			chatType = getIntent().getStringExtra("type");
			groupName = getIntent().getStringExtra("taskName");
			senderId = getIntent().getStringExtra("senderId");
			if ("1".equals(chatType)) {
				setContentView(R.layout.im_config);
				String phone = getIntent().getStringExtra("taskPhone");
				// Members come from the comma-separated taskPhone extra, for example "a,b" gives
				// [a, b].
				String[] phones = phone.split(",");
				for (String phone2 : phones) {
					memberIds.add(phone2);
				}
				initSoundSwitch();// 声音提醒
			} else {
				setContentView(R.layout.im_config_group);
				// For groups, the members and creator come from the stored chat row for this user.
				// With no row, the screen finishes and returns before any view is wired.
				ChatListInfo chatListInfo = messageManager.getListInfoByListId(taskId, LoginUtil.getMemberID(ctx));

				if (chatListInfo == null) {
					finish();
					return;
				}

				// The appended comma lets the last id match too. With reserve1 "a,me,b" and
				// current user "me", the text "a,me,b," becomes "a,b,".
				otherMemberIds = (chatListInfo.getReserve1() + ",").replace(LoginUtil.getMemberID() + ",", "");
				String[] taskMembers = chatListInfo.getReserve1().split(",");
				senderId = chatListInfo.getReserve2();

				memberIds.addAll(Arrays.asList(taskMembers));
			}
			// These must run after memberIds is filled, because the title count and the grid both
			// read it.
			updateTitle();
			initHeader();
			initClickListeners();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sent on every destroy, valid taskId or not, with type 1 and the taskId as msgId.
		Intent closeMyMessage = new Intent("com.bramero.vwechat.V2");
		closeMyMessage.putExtra("type", 1);
		closeMyMessage.putExtra("msgId", taskId);
		sendBroadcast(closeMyMessage);
		// Mirrors the registration condition in onCreate.
		if (taskId != null && !"".equals(taskId)) {
			unregisterReceiver(closeReceiver);
		}
	}

	@SuppressWarnings("deprecation")
	private void initSoundSwitch() {
		soundLayout = (RelativeLayout) findViewById(R.id.isNotSound);
		soundLayout.setVisibility(View.GONE);
		soundImage = (ImageView) findViewById(R.id.isNotSoundImageView);
		String isSound = cache.getAsString(Constant.TASK_IS_SOUND + taskId);
		// A missing or empty value and any value other than "true" all show the switch off.
		if (isSound == null || "".equals(isSound)) {
			soundImage.setBackgroundResource(R.drawable.group_un_selected);
			soundOn = false;
		} else if (isSound.equals("true")) {
			soundImage.setBackgroundResource(R.drawable.group_selected);
			soundOn = true;
		} else {
			soundImage.setBackgroundResource(R.drawable.group_un_selected);
			soundOn = false;
		}

		// Each click flips soundOn and stores the matching string. refreshSettingSwitches writes
		// the same key whenever mute changes, so toggling mute overwrites this choice.
		soundLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (soundOn) {
					soundImage.setBackgroundResource(R.drawable.group_un_selected);
					cache.put(Constant.TASK_IS_SOUND + taskId, "false");
					soundOn = false;
				} else {
					soundImage.setBackgroundResource(R.drawable.group_selected);
					cache.put(Constant.TASK_IS_SOUND + taskId, "true");
					soundOn = true;
				}
			}
		});

	}

	private void initHeader() {
		// Builds the member grid first; the views below come from the layout set in onCreate.
		refreshMemberGrid();

		View btnEdit = findViewById(R.id.btn_edit);
		btnEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delegates to BaseActivity's baseGoBack.
				baseGoBack();
			}
		});

		// Pinned ids are stored per user under the member id key in the "topChatId" preferences.
		// The default "-1" means nothing is pinned.
		SharedPreferences sharedPreferences = getSharedPreferences("topChatId", Context.MODE_PRIVATE);
		ImageView topImageView = (ImageView) findViewById(R.id.topChatImg);
		String listId = sharedPreferences.getString(LoginUtil.getMemberID(ctx), "-1");
		loadTopChatIds(listId);
		if (topChatIds.contains(taskId)) {
			topImageView.setBackgroundResource(R.drawable.on);
		} else {
			topImageView.setBackgroundResource(R.drawable.off);
		}

		TextView gNameTextView = (TextView) findViewById(R.id.groupNameTextView);
		if (gNameTextView != null) {
			if (groupName != null && !"".equals(groupName)) {
				gNameTextView.setText(groupName);
			} else {
				gNameTextView.setText("未命名");
			}
		}

		refreshSettingSwitches();
	}

	/**
	 * Parses the List.toString form back into topChatIds. For example "[a, b]" loses its brackets
	 * to become "a, b" and then splits into [a, b], while "-1" leaves the list empty.
	 */
	void loadTopChatIds(String listId) {
		topChatIds.clear();
		// An empty string is skipped before substring, which would otherwise be called on it.
		if (!listId.isEmpty()) {
			if (listId.startsWith("[")) {
				listId = listId.substring(1, listId.length() - 1);
			}

			if (!"-1".equals(listId)) {
				if (!listId.contains(", ")) {
					// A single id with no separator is trimmed and stored as the only entry.
					topChatIds.add(0, listId.trim());
				} else {
					// The loop variable shadows the taskId field inside this loop only.
					for (String taskId : listId.split(", ")) {
						topChatIds.add(taskId);
					}
				}
			}
		}
	}

	private void initClickListeners() {
		LinearLayout bgLay = (LinearLayout) findViewById(R.id.bgLinearLayout);
		bgLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showRemovePicker(false);
			}
		});

		// 聊天背景
		RelativeLayout setBg = (RelativeLayout) findViewById(R.id.setChatBg);
		if (setBg != null) {
			setBg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(IMConfigActivity.this, SetChatBgActivity.class);
					i.putExtra("taskId", taskId);
					// A RESULT_OK reply from the background screen closes this screen and forwards
					// that result.
					startActivityForResult(i, requestSetBg);

					overridePendingTransition(R.anim.push_in, R.anim.push_out);
				}
			});
		}

		// 置顶功能
		RelativeLayout topLay = (RelativeLayout) findViewById(R.id.topChatRelative);
		if (topLay != null) {
			topLay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView imageView = (ImageView) findViewById(R.id.topChatImg);
					SharedPreferences sharedPreferences = getSharedPreferences("topChatId", Context.MODE_PRIVATE);
					// Toggles pin state. New pins go to the front, so after pinning b onto [a] the
					// saved string is "[b, a]", which loadTopChatIds reads back.
					if (topChatIds.contains(taskId)) {
						imageView.setBackgroundResource(R.drawable.off);
						topChatIds.remove(taskId);
					} else {
						imageView.setBackgroundResource(R.drawable.on);
						topChatIds.add(0, taskId);
					}

					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(LoginUtil.getMemberID(ctx), topChatIds.toString());
					// commit writes synchronously, so the saved list is in place before the click
					// returns.
					editor.commit();
				}
			});
		}

		// 修改群名
		RelativeLayout changeGroupName = (RelativeLayout) findViewById(R.id.changeGroupNameRelative);
		if (changeGroupName != null) {
			changeGroupName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(IMConfigActivity.this, ChangeGroupNameActivity.class);
					i.putExtra("groupName", groupName);
					i.putExtra("taskId", taskId);
					// A RESULT_OK reply updates groupName and the label and marks the name as
					// changed for onKeyDown.
					startActivityForResult(i, requestChangeName);

					overridePendingTransition(R.anim.push_in, R.anim.push_out);
				}
			});
		}
		// For every other chat type the row keeps its default clickable state for any user.
		if ("2".equals(chatType)) {//普通群组修改名称的权限
			//是否是创建者，如果是那么就可以改名字
			if (LoginUtil.getMemberID().equals(senderId)) {
				changeGroupName.setClickable(true);
				changeGroupName.setEnabled(true);
			} else {
				changeGroupName.setClickable(false);
				changeGroupName.setEnabled(false);
			}
		}

		// 消息免提醒
		RelativeLayout notNotifyLay = (RelativeLayout) findViewById(R.id.isShutMsgAlertRelative);
		if (notNotifyLay != null) {
			notNotifyLay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// refreshSettingSwitches both repaints the indicator and saves the new value
					// under the mute and sound keys.
					msgMuted = !msgMuted;
					refreshSettingSwitches();
				}
			});
		}

		// 详细设置
		RelativeLayout detailSetting = (RelativeLayout) findViewById(R.id.detailSettingRelative);
		if (detailSetting != null) {
			detailSetting.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(IMConfigActivity.this, GroupDetailSetting.class);
					i.putExtra("taskId", taskId);
					i.putExtra("currentNum", currentNum);
					// The reply always sets chatCleared from its isClearChat extra; a RESULT_OK
					// reply also closes this screen.
					startActivityForResult(i, requestDetail);

					overridePendingTransition(R.anim.push_in, R.anim.push_out);
				}
			});
		}

		// 查找聊天内容
		RelativeLayout findChatLay = (RelativeLayout) findViewById(R.id.findChatItemRelative);
		if (findChatLay != null) {
			findChatLay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(IMConfigActivity.this, FindChatActivity.class);
					i.putExtra("taskId", taskId);
					i.putExtra("taskName", groupName);
					i.putExtra("groupName", StringUtils.defaultIfEmpty(getIntent().getStringExtra("groupName")));
					i.putExtra("currentNum", currentNum);
					startActivityForResult(i, 4);

					overridePendingTransition(R.anim.push_in, R.anim.push_out);
				}
			});
		}

		// 清空聊天记录
		RelativeLayout clearChatLay = (RelativeLayout) findViewById(R.id.clearChatItemRelative);
		if (clearChatLay != null) {
			clearChatLay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder mDialog = new MyAlertDialog.Builder(IMConfigActivity.this);
					mDialog.setTitle("温馨提示");
					mDialog.setMessage("确定要清除聊天记录吗？").setCancelable(false)
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Deletes the stored messages of this chat for the current
									// user and clears its unread count. chatCleared then makes
									// back report isClearChat.
									MessageManager.getInstance(IMConfigActivity.this).deleteDetailListInfos(taskId,
											LoginUtil.getMemberID(IMConfigActivity.this.ctx));
									IMService.clearUnread(taskId, IMConfigActivity.this);

									chatCleared = true;
								}
							}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							dialog.dismiss();
						}
					});
					AlertDialog alert = mDialog.create();
					// The dialog is shown only while the activity is not finishing.
					if (!isFinishing()) {
						alert.show();
					}
				}
			});
		}

		// 二维码名片
		RelativeLayout twoDRelative = (RelativeLayout) findViewById(R.id.twoDimRelative);
		if (twoDRelative != null) {
			twoDRelative.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(IMConfigActivity.this, TwoDimensionalBarCodeActivity.class);
					i.putExtra("groupName", groupName);
					i.putExtra("taskId", taskId);
					// Passes the ArrayList of member ids as a serializable extra.
					i.putExtra("members", memberIds);

					startActivityForResult(i, 4);

					overridePendingTransition(R.anim.push_in, R.anim.push_out);
				}
			});
		}

		// 退出群聊
		Button quitButton = (Button) findViewById(R.id.quitGroupButton);
		if (quitButton != null) {
			quitButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					quitGroup();
				}
			});
		}
	}

	/**
	 * Rebuilds the grid from scratch from memberIds: rows of four weighted cells, each with a head
	 * image, a name and a delete marker. Ids with no local record are gathered and queried from
	 * the server. After the members come an add button and, for the creator with more than one
	 * member, a remove button, placed in the next free slots.
	 */
	private void refreshMemberGrid() {
		LinearLayout senderGroupLinear = (LinearLayout) findViewById(R.id.senderGroupLinear);
		senderGroupLinear.removeAllViews();

		WeixinService weixinService = new WeixinService();
		memberNameMap = weixinService.getMemberInfoNameVSId(memberIds);
		unknownMemberIds = "";

		LinearLayout row = new LinearLayout(this);
		// Declared outside the loop so that afterwards it equals memberIds.size(), the index of
		// the next free slot used by the add and remove buttons.
		int i = 0;
		for (i = 0; i < memberIds.size(); i++) {
			// Every fourth member starts a new row, inserted at row index i/4. Members 0 to 3 go
			// in row 0, 4 to 7 in row 1, and so on.
			if (i % 4 == 0) {
				row = createMemberRow();
				senderGroupLinear.addView(row, i / 4);
			}

			RelativeLayout view = (RelativeLayout) (LayoutInflater.from(this).inflate(R.layout.select_sender, null));
			view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			// The tag is the member's index at build time; removeMemberAt checks it against the
			// current list size.
			view.setTag(Integer.valueOf(i));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (editMode) {
						Integer index = (Integer) v.getTag();
						removeMemberAt(index.intValue());
					}
				}
			});
			try {
				// If the cell can't be added at position i%4, this member is skipped: no name is
				// set and it is not queried as unknown.
				row.addView(view, i % 4);
			} catch (IndexOutOfBoundsException iobe) {
				continue;
			}

			MemberBasicModel memberBaseModel = memberNameMap.get(memberIds.get(i));
			String memberName;
			ImageView iconView = (ImageView) (view.getChildAt(0));
			// With no local record, the cell gets a fixed placeholder name and a default head. Its
			// id is added to unknownMemberIds with a trailing comma.
			if (memberBaseModel == null) {
				unknownMemberIds += memberIds.get(i) + ",";
				memberName = "未知";
				DefaultHeadUtil.getInstance().setHeadImage("0", memberName, iconView);
			} else {
				memberName = memberBaseModel.getMemberName();
				DefaultHeadUtil.getInstance().setHeadByPhone(memberBaseModel.getMemberId(), iconView);
				// 有头像地址时加载头像
				if (!StringUtils.isEmpty(memberBaseModel.getAvatar())) {
					HeadIconLoader.getInstance().loadCircleHead(memberBaseModel.getAvatar(), iconView);
				}
			}

			TextView textView = (TextView) (view.getChildAt(1));
			textView.setText(memberName);

			View delButton = view.getChildAt(2);
			if (editMode) {
				delButton.setVisibility(View.VISIBLE);
			} else {
				delButton.setVisibility(View.INVISIBLE);
			}
		}

		// The unknown ids are sent for a server lookup before the map is cleared, because the map
		// is only needed during this rebuild.
		refreshGroupInfo(unknownMemberIds);

		memberNameMap.clear();

		if (!editMode) {
			// Worked example with 6 members: after the loop i is 6, so the add button goes in row
			// 1 at position 2. The remove button has (i+1)%4 equal to 3, so it follows at position
			// 3. With 7 members the remove button gets a new row 2, position 0.
			if (i % 4 == 0) {
				row = createMemberRow();
				senderGroupLinear.addView(row, i / 4);
			}
			row.addView(createAddMemberView(), i % 4);

			// Only the creator, and only with at least two members, gets the remove button.
			boolean isAdmin = LoginUtil.getMemberID(ctx).equals(senderId);
			if (memberIds.size() > 1 && isAdmin) {
				if ((i + 1) % 4 == 0) {
					row = createMemberRow();
					senderGroupLinear.addView(row, (i + 1) / 4);
				}
				row.addView(createRemoveMemberView(), (i + 1) % 4);
			}
		}

	}

	/**
	 * Asks the server for group info when some member ids had no local record. It does nothing
	 * when the list is empty or taskId is not numeric. On success the group is applied and the
	 * grid redrawn through mainHandler; errors are ignored.
	 */
	private void refreshGroupInfo(String unknownMemberIds) {
		if (!StringUtils.isEmpty(unknownMemberIds)) {
			long idTaskId = 0;
			try {
				idTaskId = new Long(taskId).longValue();
			} catch (NumberFormatException nfe) {
				return;
			}
			GroupOp.getInstance(ctx).getGroupInfo(idTaskId, LoginUtil.getMemberID(ctx), unknownMemberIds, new GroupOp.ResultCallback() {
				@Override
				public void onSuccess(String resp, long logId) {
					if (StringUtils.isNotEmpty(resp)) {
						TaskGroup group = JSON.parseObject(resp, TaskGroup.class);
						if (group != null) {
							applyGroupInfo(group.getCreateUserTel(), group, group.getTaskId().longValue());
							// Posting to mainHandler makes the redraw run on that handler's looper
							// rather than in the callback.
							mainHandler.sendEmptyMessage(1);
						}
					}
				}

				@Override
				public void onError(int errorCode, String msg) {
				}
			});
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 99 is ignored for every request.
		if (resultCode != 99) {
			switch (requestCode) {
			case requestSetBg:
				if (resultCode == RESULT_OK) {
					setResult(resultCode, data);
					finish();
				}
				break;

			case requestChangeName:
				if (resultCode == RESULT_OK) {
					groupNameChanged = true;
					TextView gNameTextView = (TextView) findViewById(R.id.groupNameTextView);
					if (gNameTextView != null) {
						// A missing name becomes an empty string before it is shown and later
						// returned.
						groupName = data.getStringExtra("groupName");
						if (groupName == null) {
							groupName = "";
						}
						gNameTextView.setText(groupName);
					}
				}
				break;

			case requestDetail:
				// Read before the result code is checked, so a non-OK reply still updates the
				// clear-chat flag.
				chatCleared = data.getBooleanExtra("isClearChat", false);
				if (resultCode == RESULT_OK) {
					setResult(resultCode, data);
					finish();
				}
				break;

			case requestPickMembers:
				if (resultCode == RESULT_OK) {
					ArrayList<String> pickedPhones = data.getStringArrayListExtra("sendNames");
					StringBuffer sb = new StringBuffer();
					for (String name : pickedPhones) {
						// Each entry is '#'-separated and its third field is the phone. For
						// example "x#y#123" yields "123". The current user is skipped.
						String[] nameArr = name.split("#");
						String phone = nameArr[2];
						// 不添加自己
						if (!phone.equals(LoginUtil.getMemberID(ctx))) {
							sb.append(phone).append(",");
						}
					}
					if (pickedPhones.size() > 0) {
						addMembers(sb.toString());
					}
				}
				break;

			case requestEditMembers:
				if (resultCode == RESULT_OK) {
					String taskPhoneEdited = data.getStringExtra("extra_members");
					// Replaces memberIds with the edited comma-separated list and redraws through
					// mainHandler.
					String[] mList = taskPhoneEdited.split(",");

					memberIds.clear();
					memberIds.addAll(Arrays.asList(mList));

					mainHandler.sendEmptyMessage(1);
				}
				break;

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back press, not key repeats. The result always carries the joined
		// member ids as taskPhone; the name and clear flag are added only if they changed. Other
		// keys return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			if (groupNameChanged) {
				intent.putExtra("groupName", groupName);
			}
			if (chatCleared) {
				intent.putExtra("isClearChat", chatCleared);
			}
			intent.putExtra("taskPhone", joinMemberIds());
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		}
		return false;
	}

	/**
	 * Invites new members after a blocking dialog is shown. Both callbacks dismiss it through
	 * uiHandler message 1 after 500 ms. A non-numeric taskId dismisses the dialog at once and
	 * returns.
	 */
	private void addMembers(String memberCodes) {
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在加载...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();

		long groupId = 0;
		try {
			groupId = new Long(taskId).longValue();
		} catch (NumberFormatException nfe) {
			loadingDialog.dismiss();
			return;
		}

		// Ids already in the group are removed from the list. For example memberCodes "a,b" with
		// memberIds [a] becomes "a,b,", then "b,", and after the trailing comma is trimmed, "b".
		final String newMemberIds = memberCodes + ",";// 准备添加的成员id
		String resultIds = newMemberIds;
		for (int i = 0; i < memberIds.size(); i++) {
			resultIds = resultIds.replace(memberIds.get(i) + ",", "");
		}
		if (resultIds.endsWith(",")) {
			resultIds = resultIds.substring(0, resultIds.length() - 1);
		}
		final String nowNewMemberIds = resultIds;
		GroupOp.getInstance(ctx).inviteMembers(new Long(taskId).longValue(), LoginUtil.getMemberID(ctx), nowNewMemberIds,
				new GroupOp.ResultCallback() {
					@Override
					public void onSuccess(String resp, long logId) {
						Message mgs = new Message();
						mgs.what = 1;
						uiHandler.sendMessageDelayed(mgs, 500);
						TaskGroup group = JSON.parseObject(resp, TaskGroup.class);

						// The server's group replaces memberIds and the creator. Group event 4
						// then goes out with logId minus one and the invited ids, and the grid is
						// redrawn.
						applyGroupInfo(group.getCreateUserTel(), group, group.getTaskId().longValue());

						ChatManager chatManager = new ChatManager(ctx);
						chatManager.sendGroupEventMessage(4, group.getTaskId() + "", LoginUtil.getMemberID(ctx),
								nowNewMemberIds, (logId - 1) + "", LoginUtil.getMemberID(ctx));

						mainHandler.sendEmptyMessage(1);
						Message msg = new Message();
						msg.what = 777;
						// About a second later, message 777 tells the contact picker screens to
						// close.
						uiHandler.sendMessageDelayed(msg, 1000);
					}

					@Override
					public void onError(int errorCode, String msg) {
						Message mgs = new Message();
						mgs.what = 1;
						uiHandler.sendMessageDelayed(mgs, 500);
						Message msg1 = new Message();
						msg1.what = 2;
						// Error codes 1 and 2 and -3001 get their own messages, and -3001 also
						// closes this screen. The message is shown after one second through
						// uiHandler case 2.
						if (errorCode == 1) {
							msg1.obj = "网络连接错误！";
						} else if (errorCode == 2) {
							msg1.obj = "请求超时！";
						} else if (errorCode == -3001) {
							msg1.obj = "您已不在该群组！";
							finish();
						} else {
							msg1.obj = "群组加人失败！";
						}
						uiHandler.sendMessageDelayed(msg1, 1000);
					}
				});
	}

	/**
	 * Removes the current user from the group, acting as both operator and target. On success it
	 * deletes the local list row and messages, returns QuitGroup=true, broadcasts type 99 with
	 * this taskId as closeId, and finishes.
	 */
	private void quitGroup() {
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在加载...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();

		final String memberId = LoginUtil.getMemberID(ctx);
		long groupId = new Long(taskId).longValue();
		GroupOp.getInstance(ctx).removeMembers(groupId, memberId, memberId, new GroupOp.ResultCallback() {
			@Override
			public void onSuccess(String resp, long logId) {
				uiHandler.sendEmptyMessage(1);
				messageManager.deleteListNoWhat(taskId, LoginUtil.getMemberID(ctx));
				messageManager.deleteDetailListInfos(taskId, LoginUtil.getMemberID(ctx));
				Intent intent = new Intent();
				intent.putExtra("QuitGroup", true);
				setResult(RESULT_OK, intent);
				Intent closeMyMessage = new Intent("com.bramero.vwechat.V3");
				closeMyMessage.putExtra("type", 99);
				closeMyMessage.putExtra("closeId", taskId);
				sendBroadcast(closeMyMessage);
				finish();
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}

			@Override
			public void onError(int errorCode, String msg) {
				// Uses the same error-code mapping as addMembers, but the message is posted at
				// once.
				uiHandler.sendEmptyMessage(1);
				Message msg1 = new Message();
				msg1.what = 2;
				if (errorCode == 1) {
					msg1.obj = "网络连接错误！";
				} else if (errorCode == 2) {
					msg1.obj = "请求超时！";
				} else if (errorCode == -3001) {
					msg1.obj = "您已不在该群组！";
					finish();
				} else {
					msg1.obj = "退出群组失败！";
				}
				uiHandler.sendMessage(msg1);
			}

		});

	}

	/**
	 * The current user removes memberId from the group. On success the server's group replaces
	 * local state, group event 5 is sent with logId minus one, and the grid is redrawn.
	 */
	private void removeMemberById(final String memberId) {
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在加载...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		final long groupId = new Long(taskId).longValue();

		GroupOp.getInstance(ctx).removeMembers(groupId, LoginUtil.getMemberID(ctx), memberId, new GroupOp.ResultCallback() {
			@Override
			public void onSuccess(String resp, long logId) {
				uiHandler.sendEmptyMessage(1);
				TaskGroup group = JSON.parseObject(resp, TaskGroup.class);
				applyGroupInfo(group.getCreateUserTel(), group, group.getTaskId().longValue());

				ChatManager chatManager = new ChatManager(ctx);
				chatManager.sendGroupEventMessage(5, groupId + "", LoginUtil.getMemberID(ctx), memberId, (logId - 1) + "",
						LoginUtil.getMemberID(ctx));

				mainHandler.sendEmptyMessage(1);
			}

			@Override
			public void onError(int errorCode, String msg) {
				uiHandler.sendEmptyMessage(1);
				Message msg1 = new Message();
				msg1.what = 2;
				if (errorCode == 1) {
					msg1.obj = "网络连接错误！";
				} else if (errorCode == 2) {
					msg1.obj = "请求超时！";
				} else if (errorCode == -3001) {
					msg1.obj = "您已不在该群组！";
					finish();
				} else {
					msg1.obj = "移除人员失败！";
				}

				uiHandler.sendMessage(msg1);
			}

		});
	}

	/**
	 * Copies a server TaskGroup into the stored chat row, with members in reserve1 and creator in
	 * reserve2, and restores a row marked deleted. senderId and memberIds are then replaced with
	 * the server's list even when no local row exists.
	 */
	private void applyGroupInfo(String createUserTel, TaskGroup group, long groupId) {
		String memberID = LoginUtil.getMemberID(ctx);
		ChatListInfo chatListInfo = messageManager.getListInfoByListId("" + groupId, memberID);
		if (chatListInfo != null) {
			chatListInfo.setLoginNum(memberID);
			chatListInfo.setReserve1(group.getTaskMembers());
			chatListInfo.setReserve2(group.getCreateUserTel());
			if ("true".equals(chatListInfo.getIsDel())) {
				chatListInfo.setIsDel("false");
			}
			messageManager.updateListInfoNameById(chatListInfo);
		}
		senderId = createUserTel;
		String[] taskMembers = group.getTaskMembers().split(",");
		memberIds.clear();
		memberIds.addAll(Arrays.asList(taskMembers));
	}

	private void removeMemberAt(int index) {
		// An index left from an older grid can be past the current list end; it is ignored.
		if (index < memberIds.size()) {
			String mid = memberIds.get(index);
			// The current user can't remove themselves here; a toast is shown instead.
			if (LoginUtil.getMemberID(ctx).equals(mid)) {
				Toast.makeText(this, "不允许移除自己", Toast.LENGTH_SHORT).show();
			} else {
				removeMemberById(mid);
			}
		}
	}

	/**
	 * Paints the mute indicator and writes the same value under both the mute and the sound key.
	 * initHeader calls it on open, so the sound key is rewritten to match msgMuted then too.
	 */
	private void refreshSettingSwitches() {
		ImageView shutAlertImg = (ImageView) findViewById(R.id.isShutMsgAlertImageView);
		if (shutAlertImg != null) {
			if (msgMuted) {
				shutAlertImg.setBackgroundResource(R.drawable.group_selected);
				cache.put(currentNum + taskId, "true");
				cache.put(Constant.TASK_IS_SOUND + taskId, "true");
			} else {
				shutAlertImg.setBackgroundResource(R.drawable.group_un_selected);
				cache.put(currentNum + taskId, "false");
				cache.put(Constant.TASK_IS_SOUND + taskId, "false");
			}
		}
		RelativeLayout notShowLay = (RelativeLayout) findViewById(R.id.notShowUnReadCountSepRelative);
		if (notShowLay != null) {
			// The separate unread-count row is always hidden.
			notShowLay.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the plus button in a quarter-width slot. A click collects the local ids of all other
	 * members; ids with no local record are dropped. Exactly one id goes to
	 * CallMemPickAndStartActivity.startForward; any other count opens pickMembersToAdd with these
	 * ids preset.
	 */
	private View createAddMemberView() {
		ImageButton iconView = new ImageButton(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		lp.setMargins(0, DensityUtils.dp2px(this, 5.0F), 0, 0);
		iconView.setLayoutParams(lp);
		iconView.setBackgroundResource(R.drawable.group_add_member);
		iconView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> presetCodes = new ArrayList<String>();
				WeixinService weixinService = new WeixinService();
				for (String i : memberIds) {
					if (!i.equals(LoginUtil.getMemberID(ctx))) {
						WeixinInfo weixinInfo = weixinService.getMemberInfo(i, IMConfigActivity.this);
						if (weixinInfo != null)
							presetCodes.add(weixinInfo.getId());
					}
				}

				if (presetCodes.size() == 1) {
					CallMemPickAndStartActivity.startForward(IMConfigActivity.this.ctx, presetCodes);
				} else {
					pickMembersToAdd(presetCodes);
				}
			}
		});

		LinearLayout view = createMemberSlot();
		view.addView(iconView);
		return view;
	}

	/**
	 * Message 1 closes the contact picker screens by local broadcast, leaves edit mode when one
	 * member or none remains, and rebuilds the grid and title. Other what values are ignored.
	 */
	Handler mainHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(ctx);
				Intent closeIntent = new Intent("com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close");
				mLocalBroadcastManager.sendBroadcast(closeIntent);
				Intent closeIntent2 = new Intent("com.bramero.vwechat.ui.contact.ContactsActivity");
				mLocalBroadcastManager.sendBroadcast(closeIntent2);

				if (memberIds.size() <= 1) {
					editMode = false;
				}
				refreshMemberGrid();
				updateTitle();
			}
		}
	};

	/**
	 * Drops presets and the current user from a copy of the picked list. If nobody remains it
	 * shows a toast and stops. Otherwise it builds "x,y," and posts message 999 so addMembers runs
	 * on uiHandler a second later. For example picks [p, x, me] with preset [p] give "x,".
	 */
	private void addPickedMembers(List<WeixinInfo> members, List<String> presetIds) {
		if (members != null && !members.isEmpty()) {
			StringBuffer sb = new StringBuffer();

			List<WeixinInfo> tempList = new ArrayList<>();
			tempList.addAll(members);
			// 去掉预设成员和自己
			for (String presetId : presetIds) {
				for (WeixinInfo memberInfo : members) {
					if (memberInfo.getId().equals(presetId) || memberInfo.getId().equals(LoginUtil.getMemberID(ctx))) {
						tempList.remove(memberInfo);
					}
				}
			}

			if (tempList.size() < 1) {
				Toast toast = Toast.makeText(VWeChatApplication.getApplication(), "请至少添加一人", Toast.LENGTH_LONG);
				toast.show();
				return;
			}

			for (int j = 0; j < tempList.size(); j++) {
				String id = tempList.get(j).getId();
				// Self is removed above only inside the preset loop, so with no presets this check
				// is what keeps the current user out.
				if (!id.equals(LoginUtil.getMemberID(ctx))) {
					sb.append(id).append(",");
				}
			}
			if (members.size() > 0) {
				Message msg = new Message();
				msg.what = 999;
				msg.obj = sb.toString();
				uiHandler.sendMessageDelayed(msg, 1000);
			}
		}
	}

	/**
	 * Dispatcher for background results. 999 calls addMembers with the ids in obj, 1 closes the
	 * loading dialog, and 777 closes the picker screens. 996 shows a delete-failure toast, 997 and
	 * 998 hide and show BaseActivity's dialog, and 2 toasts obj and closes the pickers.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 999:
				addMembers((String) msg.obj);
				break;
			case 1:
				try {
					// Exceptions are swallowed, for instance when the dialog's window is already
					// gone.
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.cancel();
						loadingDialog.dismiss();
					}
				} catch (Exception e) {
				}
				break;
			case 777:
				LocalBroadcastManager.getInstance(ctx).sendBroadcast(
						new Intent("com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close"));
				LocalBroadcastManager.getInstance(ctx).sendBroadcast(
						new Intent("com.bramero.vwechat.ui.contact.ContactsActivity"));
				break;
			case 996:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("删除失败");
					}
				});
				break;
			case 997:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingDialog();
					}
				});
				break;
			case 998:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoadingDialog();
					}
				});
				break;
			case 2:
				String value = "" + msg.obj;
				showMessage(value);
				LocalBroadcastManager.getInstance(ctx).sendBroadcast(
						new Intent("com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close"));
				LocalBroadcastManager.getInstance(ctx).sendBroadcast(
						new Intent("com.bramero.vwechat.ui.contact.ContactsActivity"));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Builds the minus button; a click opens the removal picker through showRemovePicker(true).
	 */
	private View createRemoveMemberView() {
		ImageButton iconView = new ImageButton(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		lp.setMargins(0, DensityUtils.dp2px(this, 5.0F), 0, 0);
		iconView.setLayoutParams(lp);
		iconView.setBackgroundResource(R.drawable.group_minus_member);
		iconView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showRemovePicker(true);
			}
		});

		LinearLayout view = createMemberSlot();
		view.addView(iconView);
		return view;
	}

	private LinearLayout createMemberSlot() {
		LinearLayout view = new LinearLayout(this);
		// A weight of 1 in a row with weightSum 4 gives each slot a quarter of the width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		view.setLayoutParams(lp);
		view.setOrientation(LinearLayout.VERTICAL);
		return view;
	}

	@SuppressWarnings("deprecation")
	private LinearLayout createMemberRow() {
		LinearLayout row = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(lp);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setWeightSum(4);
		// Padding is in raw pixels; the button margins use DensityUtils.dp2px.
		row.setPadding(5, 5, 5, 5);
		return row;
	}

	/**
	 * Acts only when forward is true. It resolves every member except the current user to a local
	 * id, leaving out unresolved ids and any that resolve to the current user, then opens the
	 * removal picker.
	 */
	private void showRemovePicker(boolean forward) {
		if (forward) {
			ArrayList<String> presetCodes = new ArrayList<String>();
			WeixinService weixinService = new WeixinService();
			for (String i : memberIds) {
				if (!i.equals(LoginUtil.getMemberID(ctx))) {
					WeixinInfo weixinInfo = weixinService.getMemberInfo(i, this);
					if (weixinInfo != null && !weixinInfo.getId().equals(LoginUtil.getMemberID(ctx))) {
						presetCodes.add(weixinInfo.getId());
					}
				}
			}
			showRemoveContactPicker(presetCodes);
		}
	}

	/**
	 * Joins memberIds with commas and no trailing comma: [a, b, c] gives "a,b,c", and an empty
	 * list gives "".
	 */
	private String joinMemberIds() {
		StringBuffer sb = new StringBuffer();
		for (String memberId : memberIds) {
			sb.append(memberId).append(",");
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	private void showMessage(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	private void updateTitle() {
		TextView titleTextView = (TextView) findViewById(R.id.title);
		if (titleTextView != null) {
			// The count is shown only for single chats or groups of more than two members;
			// otherwise the layout's title stays.
			if (memberIds.size() > 2 || "1".equals(chatType)) {
				titleTextView.setText("聊天信息(" + memberIds.size() + "人)");
			}
		}
	}

	/**
	 * Filled and cleared within each refreshMemberGrid call.
	 */
	Map<String, MemberBasicModel> memberNameMap = new HashMap<String, MemberBasicModel>();
	/**
	 * Comma-terminated ids with no local record, rebuilt on each grid refresh.
	 */
	String unknownMemberIds = "";
	private IGroupManageModel groupManageModel = new GroupManageModel();

	/**
	 * Despite the name, it calls groupManageModel.deleteMembers for the picked members. It does
	 * nothing for an empty list or groupId -1. The loading dialog is shown after 500 ms and hidden
	 * the same way on both outcomes. On a non-null reply it sends group event 6, updates the
	 * stored row, replaces memberIds and redraws.
	 */
	private void addMembersToGroup(final List<WeixinInfo> members, final long groupId) {
		if (members != null && !members.isEmpty()) {
			if (groupId != -1) {
				Message msg = new Message();
				msg.what = 998;
				uiHandler.sendMessageDelayed(msg, 500);
				groupManageModel.deleteMembers(ctx, groupId, members, new GroupOp.ResultCallback() {
					@Override
					public void onSuccess(String s, long l) {
						if (s != null) {
							Message msg = new Message();
							msg.what = 997;
							uiHandler.sendMessageDelayed(msg, 500);
							TaskGroup group = JSON.parseObject(s, TaskGroup.class);
							String memberID = LoginUtil.getMemberID();
							ChatListInfo chatListInfo = MessageManager.getInstance(ctx).getListInfoByListId(
									groupId + "", memberID);
							String taskMembers = group.getTaskMembers();
							String addMemberId = "";
							for (WeixinInfo item : members) {
								addMemberId += item.getId() + ",";
							}
							// The picked ids are joined without a trailing comma, so [a, b]
							// becomes "a,b".
							if (addMemberId.endsWith(",")) {
								addMemberId = addMemberId.substring(0, addMemberId.length() - 1);
							}
							ChatManager chatManager = new ChatManager(ctx);
							chatManager.sendGroupEventMessage(6, groupId + "", LoginUtil.getMemberID(), addMemberId,
									(l - 1) + "", LoginUtil.getMemberID());
							if (chatListInfo != null) {
								chatListInfo.setLoginNum(memberID);
								chatListInfo.setReserve1(taskMembers);
								chatListInfo.setReserve2(group.getCreateUserTel());
								MessageManager.getInstance(ctx).updateListInfoNameById(chatListInfo);
							}
							Intent i = new Intent();
							i.putExtra("extra_members", taskMembers);
							String[] mList = taskMembers.split(",");
							memberIds.clear();
							memberIds.addAll(Arrays.asList(mList));
							Message msg2 = new Message();
							msg2.what = 1;
							mainHandler.sendMessageDelayed(msg2, 500);
						}
					}

					@Override
					public void onError(int errorCode, String msg) {
						Message msg99 = new Message();
						msg99.what = 996;
						// On error, a failure toast and the dialog dismissal are both posted with
						// a 500 ms delay.
						uiHandler.sendMessageDelayed(msg99, 500);

						Message msg11 = new Message();
						msg11.what = 997;
						uiHandler.sendMessageDelayed(msg11, 500);
					}
				});
			}

		}
	}

	private void showRemoveContactPicker(List<String> PresetCodes) {
		WeixinService weixinService = new WeixinService();
		// Only ids that resolve to local records are offered; if none resolve, no picker opens.
		List<WeixinInfo> weixinInfoList = weixinService.getGroupMemberByIds(PresetCodes);
		if (!Nulls.isEmpty(weixinInfoList)) {
			new ContactsBuilder()
					.addFlag(2)
					.addFlag(64)
					.setTag("search_history_chat")
					.setConfirmButtonStyle(new ContactConfirmButtonStyle.ContactConfirmButtonStyleImpl() {
						@Override
						public int getTextColor() {
							// getTextColor returns a drawable resource id here.
							return R.drawable.button_del;
						}

						@Override
						public String getText() {
							return "删除";
						}
					})
					.setPresetContacts(weixinInfoList)
					.setCallback(new ContactCallback.ContactCallbackImpl() {
						@Override
						public boolean processWithLatch(List<WeixinInfo> pickedList, CountDownLatch latch, Context context) {
							// taskId is parsed again when the picker confirms. The picked members
							// go to addMembersToGroup, and the base class's waitAndCountDown
							// handles the latch.
							long grouId = new Long(taskId).longValue();
							addMembersToGroup(pickedList, grouId);
							return super.waitAndCountDown(pickedList, latch);
						}
					}).start(ctx);
		}
	}

	/**
	 * Preset ids are shown as PreselectedContactItem and cannot be unpicked. The current user cannot be
	 * picked. The copy is made so that removing the current user does not change the caller's
	 * list.
	 */
	public void pickMembersToAdd(final List<String> presetIds) {
		final List<String> presetIdList = new ArrayList<String>();
		presetIdList.clear();
		presetIdList.addAll(presetIds);
		// Copies the presets so the caller's list is untouched, and removes the current user from
		// the copy.
		presetIdList.remove(LoginUtil.getMemberID());

		new ContactsBuilder().addFlag(2).addFlag(16).addFlag(64).addFlag(4096)
				.addFlag(32768).setPresetSelected(presetIdList).setTag("search_history_chat")
				.setKeyword(LoginUtil.getCorpID()).setItemProvider(new ContactsItemProviderImpl() {
					@Override
					public ContactItem createItem(WeixinInfo weixinInfo, PickMode pickMode) {
						// 预设的不能去
						if (presetIdList.contains(weixinInfo.getId()) || weixinInfo.getId().equals(LoginUtil.getMemberID())) {
							return new PreselectedContactItem(weixinInfo, pickMode);
						}

						return super.createItem(weixinInfo, pickMode);
					}
				}).setCallback(new ContactCallback.ContactCallbackImpl() {
					@Override
					public boolean isEnabled() {
						return true;
					}

					@Override
					public boolean acceptInList(WeixinInfo weixinInfo, List<WeixinInfo> pickedList) {
						// The current user never appears in the pick list.
						if (!weixinInfo.getId().equals(LoginUtil.getMemberID(ctx))) {
							return true;
						} else {
							return false;
						}
					}

					@Override
					public boolean acceptInGroup(WeixinInfo weixinInfo, List<WeixinInfo> pickedList) {
						// Preset members are refused at group level.
						if (presetIdList.contains(weixinInfo.getId())) {
							return false;
						}
						return true;
					}

					@Override
					public boolean processWithLatch(List<WeixinInfo> pickedList, CountDownLatch latch, Context ctx) {

						// addPickedMembers only queues message 999, so the invite runs a second
						// later on uiHandler.
						addPickedMembers(pickedList, presetIdList);

						if (latch != null) {
							try {
								// The one-second sleep holds the picker before the latch is
								// released. countDown sits in finally so it runs even if the sleep
								// is interrupted, and true is returned either way.
								TimeUnit.SECONDS.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} finally {
								latch.countDown();
							}
							return true;
						}
						return true;
					}
				}).start(ctx);
	}
}
