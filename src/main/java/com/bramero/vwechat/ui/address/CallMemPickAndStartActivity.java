/*
 * Depending on the integer "mode" extra, opens one of several contact pickers, or runs the
 * registration check and VoIP login before a phone meeting or an IP call. Picker callbacks turn
 * the chosen WeixinInfo records into "name#tel#id##" strings (some add an email after "##") in
 * selectedInfos, then return them through setResult, hand them to CallMeetingUtil, or pass the raw
 * list to sendToChat, which opens a single chat or creates a group. Network work and login polling
 * run off the main thread and report back by posting numbered messages to the handler. The handler
 * then shows toasts, starts follow-up screens and finishes the activity. onCreate must set mode
 * and memberLimit before dispatchMode, because the dispatch paths read both fields.
 */
package com.bramero.vwechat.ui.address;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.netty.model.TaskGroup;
import com.bramero.vwechat.netty.operate.GroupOp;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.netty.util.IMUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.selector.AddressMainSelectorActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactEmailItem;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.PreselectedContactItem;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workplatform.CommitRegActivity;
import com.bramero.vwechat.ui.voip.VoipMainActivity;
import com.bramero.vwechat.ui.voip.voipselect.view.impl.VoipSelectActivity;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.util.VoipUseUtil;
import com.bramero.vwechat.view.CallMeetingUtil;
import com.bramero.vwechat.view.CallVoipDiloag;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择参会人员开启电话会议
 */
public class CallMemPickAndStartActivity extends BaseActivity {

	/**
	 * Shown by handler message 1111; a new dialog is created each time that message arrives,
	 * replacing the reference to any earlier one.
	 */
	private LoadingDialog connectingDialog;
	private MessageManager messageManager;
	private ACache cache;
	/**
	 * The message being forwarded, read from the "forwardContent" extra in mode 500. sendToChat
	 * compares its list id with the target chat to choose between opening a new chat screen and
	 * clearing back to an existing one.
	 */
	private ChatEntity chatEntity = null;
	/**
	 * Ids already taking part in the meeting. Mode 400 replaces the list with the "PickedList"
	 * extra, and the meeting picker both hides these ids and counts them against memberLimit.
	 */
	private ArrayList pickedIds = new ArrayList();
	private final Context context = this;
	private LoadingDialog ipLoadingDialog;
	/**
	 * Maximum meeting size, parsed from a string resource in onCreate; Integer.parseInt throws
	 * NumberFormatException if the resource text is not an integer.
	 */
	private int memberLimit;
	private LoadingDialog meetingLoadingDialog;
	private RelativeLayout callLayout;
	/**
	 * The list most recently handed to a picker callback; each picker reassigns it rather than
	 * appending to it.
	 */
	List pickedContacts = new ArrayList();
	/**
	 * Passed to VoipUseUtil.startMeeting by handler message 2 and cleared straight after, so each
	 * meeting start sees only ids added since the previous one.
	 */
	ArrayList pickedIdsBackup = new ArrayList();
	/**
	 * Created on the thread that constructs the activity, which is the main thread, so background
	 * threads and the group-creation callbacks post here to touch dialogs, toasts and activities.
	 * Each case is keyed by msg.what.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:// 开启电话会议
				if (null != loadingDialog && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (VoipUseUtil.isLogin()) {
					String sendNamesString2 = "";
					// Keeps only the first two '#' fields of each entry, so "Ann#555#m7##"
					// contributes "Ann#555,". Every entry must contain at least one '#', or the
					// [1] index throws ArrayIndexOutOfBoundsException.
					for (int i = 0; i < selectedInfos.size(); i++) {
						sendNamesString2 += ((String) selectedInfos.get(i)).split("#")[0]
								+ "#"
								+ ((String) selectedInfos.get(i)).split("#")[1]
								+ ",";
					}
					// msg.obj must be a Context; loginVoipAndSend puts the context it was given
					// there.
					VoipUseUtil.startMeeting((Context) msg.obj, CallMemPickAndStartActivity.class,
							LoginUtil.getLN(context), sendNamesString2, pickedIdsBackup);
				}
				// Members are stored in CallMeetingUtil whether or not the login check above
				// passed.
				CallMeetingUtil.getInstance().setMembers(
						selectedInfos);
				if (null != meetingLoadingDialog && meetingLoadingDialog.isShowing()) {
					meetingLoadingDialog.dismiss();
				}
				finish();
				// finish() only schedules teardown, so this clear still runs within the same
				// message.
				pickedIdsBackup.clear();
				break;
			// Posted by sendToChat one second after a group is created, so both contact screens
			// close after the group chat screen has been started.
			case 3333:
				// 关闭工作圈联系人
				LocalBroadcastManager.getInstance(context).sendBroadcast(
						new Intent(
								"com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close"));
				// 关闭联系人
				LocalBroadcastManager.getInstance(context).sendBroadcast(
						new Intent(
								"com.bramero.vwechat.ui.contact.ContactsActivity"));
				break;

			// Sent by loginVoipAndSend when login has not succeeded within its polling window. It
			// closes both contact screens through the application-wide local broadcast manager,
			// then ends this activity.
			case 4:
				Toast.makeText(context, "电话会议登陆失败", Toast.LENGTH_SHORT)
						.show();
				LocalBroadcastManager.getInstance(VWeChatApplication.getApplication()).sendBroadcast(
						new Intent("com.bramero.vwechat.ui.contact.ContactsActivity"));
				LocalBroadcastManager.getInstance(VWeChatApplication.getApplication()).sendBroadcast(
						new Intent(
								"com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close"));
				finish();
				break;
			// Sent by startIpCallLogin when its polling window ran out without a login.
			case 10:// 电话商务登陆超时
				Toast.makeText(context, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Sent by startIpCallLogin once login is confirmed. In onActivityResult, request code
			// 22 is reached only by the resultCode 0 branch, which finishes this activity.
			case 11:// 电话商务选择参会人员
				Intent intent = new Intent(context,
						VoipMainActivity.class);
				startActivityForResult(intent, 22);
				break;
			case 1111:
				connectingDialog = new LoadingDialog(context,
						R.style.dialogNeed, "准备开始群聊...");
				connectingDialog.setCancelable(false);
				// Showing a dialog for an activity that is finishing can throw, hence the
				// isFinishing guard as well as the catch.
				if (!isFinishing()) {
					try {
						connectingDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 99:// 开启电话会议时
				loginVoipAndSend((Context) msg.obj);
				break;
            // Cases 12 to 17 all open CommitRegActivity. Even numbers carry voipfuns
            // "vwtIpMeeting" for mode 4112 and odd numbers carry "vwtIpCall" for mode 4113. Cases
            // 12 and 13 follow response code -1017 and 16 and 17 follow -1014; these four also
            // finish this activity.
            case 12:
                Intent idLoginIntent = new Intent(CallMemPickAndStartActivity.this, CommitRegActivity.class);
                idLoginIntent.putExtra("msgerror", "notqiye");
                idLoginIntent.putExtra("voipfuns", "vwtIpMeeting");
                startActivity(idLoginIntent);
                finish();
                break;
            case 13:
                Intent idLoginIntent1 = new Intent(CallMemPickAndStartActivity.this, CommitRegActivity.class);
                idLoginIntent1.putExtra("msgerror", "notqiye");
                idLoginIntent1.putExtra("voipfuns", "vwtIpCall");
                startActivity(idLoginIntent1);
                finish();
                break;
            // Cases 14 and 15 follow any other response code and wait for a result under request
            // codes 130 and 131; on RESULT_OK, onActivityResult resumes the meeting or the call.
            case 14:
                Intent regintent = new Intent(CallMemPickAndStartActivity.this, CommitRegActivity.class);
                regintent.putExtra("voipfuns", "vwtIpMeeting");
                startActivityForResult(regintent, 130);
                break;
            case 15:
                Intent regintent1 = new Intent(CallMemPickAndStartActivity.this, CommitRegActivity.class);
                regintent1.putExtra("voipfuns", "vwtIpCall");
                startActivityForResult(regintent1, 131);
                break;
            case 16:
                Intent idLoginIntent2 = new Intent(CallMemPickAndStartActivity.this, CommitRegActivity.class);
                idLoginIntent2.putExtra("msgerror", "wrongnum");
                idLoginIntent2.putExtra("voipfuns", "vwtIpMeeting");
                startActivity(idLoginIntent2);
                finish();
                break;
            case 17:
                Intent idLoginIntent3 = new Intent(CallMemPickAndStartActivity.this, CommitRegActivity.class);
                idLoginIntent3.putExtra("msgerror", "wrongnum");
                idLoginIntent3.putExtra("voipfuns", "vwtIpCall");
                startActivity(idLoginIntent3);
                finish();
                break;
            // msg.arg1 carries the limit to print.
            case 3:
				Toast.makeText(context, "参会人数不能超过"+ msg.arg1 + "人！", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				//没有选择群成员时
				Toast.makeText(context, "尚未选择参会人员", Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Starts the address selector for the current login name; this activity stays open.
			case 6:
				Class<AddressMainSelectorActivity> class1 = AddressMainSelectorActivity.class;
				CallMemPickAndStartActivity activity = CallMemPickAndStartActivity.this;
				VoipUseUtil.startSelector(activity, class1, LoginUtil.getLN(activity.context));
				break;
			// Posted by the group-creation error callback with the toast text in msg.obj; it
			// closes both contact screens before showing the text.
			case 2222:
				LocalBroadcastManager.getInstance(context).sendBroadcast(
						new Intent(
								"com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close"));
				LocalBroadcastManager.getInstance(context).sendBroadcast(
						new Intent(
								"com.bramero.vwechat.ui.contact.ContactsActivity"));
				String str = (String) msg.obj;
				Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT)
						.show();
				finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Shown by checkRegistration while its request runs; handler message 2 and startIpCallLogin
	 * also dismiss it if it is still showing.
	 */
	LoadingDialog loadingDialog;

	/**
	 * 打开聊天成员选择（转发）
	 */
	public static void startForward(final Context context, ArrayList members) {
		// Mode 500 routes to pickChatMembers with these ids: an empty list opens the free group
		// picker, and a single id opens the picker with that member preset.
		final Intent intent = new Intent(context,
				CallMemPickAndStartActivity.class);
		intent.putExtra("mode", 500);
		intent.putStringArrayListExtra("members", members);
		context.startActivity(intent);
	}

	/**
	 * 打开多人电话会议
	 */
	public static void start(final Context context) {
		final Intent intent = new Intent(context,
				CallMemPickAndStartActivity.class);
		// Mode 4112 is also the default that onCreate uses when no "mode" extra is given.
		intent.putExtra("mode", 4112);
		context.startActivity(intent);
	}
	/**
	 * 打开IP商务电话
	 */
	public static void startIpCall(final Context context) {
		final Intent intent = new Intent(context, CallMemPickAndStartActivity.class);
		intent.putExtra("mode", 4113);
		context.startActivity(intent);
	}
	// 群聊
	private void pickChatMembers(final List memberIds) {
		// With no preset members, the item provider shows the current user as preselected, and
		// acceptInList never lets that user be chosen.
		if (Nulls.isEmptyCollection(memberIds)) {
			new ContactsBuilder().addFlag(2)
					.addFlag(16)
					.addFlag(64)
					.addFlag(4096)
					.setTag("search_history_chat").putExtra("needChat", true)
					.putExtra("needGroup", true).setKeyword(LoginUtil.getCorpID())
					.setChatEntity(chatEntity)
					.setCallback(new ContactCallback.ContactCallbackImpl() {
						@Override
						public boolean isEnabled() {
							/* 设置联系人在列表中是否可用 */
							return false;
						}

						@Override
						public boolean shouldSkip(WeixinInfo info) {
							/* 设置某联系人在列表中是否隐藏(可用于标记) */
							return false;
						}

						@Override
						public boolean acceptInList(WeixinInfo weixinInfo,
								List infos) {
							/* 设置某联系人能否被选中 */
							return !weixinInfo.getId().equals(LoginUtil.getMemberID(context));
						}

						@Override
						public boolean waitAndCountDown(final List list,
								CountDownLatch countDownLatch) {
							// Stored before the empty check, so an empty pick still replaces the
							// previous list.
							pickedContacts = list;
							if (null != list && !list.isEmpty()) {
								list.remove(LoginUtil.getMemberID(context));
								sendToChat(list);
							} else {
								finish();
							}
							// countDown runs in finally after a one-second sleep, so the latch is
							// released even if the sleep is interrupted.
							if (countDownLatch != null) {
								try {
									TimeUnit.SECONDS.sleep(1);
								} catch (InterruptedException e) {
									e.printStackTrace();
								} finally {
									countDownLatch.countDown();
								}
							}
							return true;
						}
					})
					.setItemProvider(new ContactsItemProviderImpl() {
						@Override
						public ContactItem createItem(WeixinInfo weixinInfo,
								PickMode pickMode) {
							if (weixinInfo.getId().equals(LoginUtil.getMemberID())) {
								return new PreselectedContactItem(weixinInfo, pickMode);
							} else {
								return super.createItem(weixinInfo, pickMode);
							}
						}
					}).start(context);
			return;
		}
		else if (memberIds.size() == 1) {
			new ContactsBuilder().addFlag(2)
					.addFlag(16)
					.addFlag(64)
					.addFlag(4096)
					.setTag("search_history_chat")
					.addFlag(1024)
					.addFlag(32768)
					.setPresetSelected(memberIds)
					.setChatEntity(chatEntity)
					.setKeyword(LoginUtil.getCorpID())
					.setCallback(new ContactCallback.ContactCallbackImpl() {
						@Override
						public boolean isEnabled() {
							return false;
						}

						@Override
						public boolean shouldSkip(WeixinInfo weixinInfo) {
							return false;
						}

						@Override
						public boolean acceptInList(WeixinInfo weixinInfo,
								List infos) {
							return !weixinInfo.getId().equals(LoginUtil.getMemberID(context));
						}

						// Group entries containing the preset member are not accepted, so that
						// member cannot be added a second time through a group.
						@Override
						public boolean acceptInGroup(WeixinInfo weixinInfo,
								List infos) {
							return !memberIds.contains(weixinInfo.getId());
						}

						@Override
						@SuppressWarnings("unchecked")
						public boolean waitAndCountDown(final List list,
								CountDownLatch countDownLatch) {
							pickedContacts = list;
							if (null == list || list.isEmpty()) {
								finish();
							} else {
								sendToChat(list);
							}
							// Unlike the free-pick branch, this one leaves the latch to the base
							// implementation.
							return super.waitAndCountDown(list, countDownLatch);
						}
					})
					.setItemProvider(new ContactsItemProviderImpl() {
						@Override
						public ContactItem createItem(WeixinInfo weixinInfo,
								PickMode pickMode) {
							// The preset member and the current user are shown with PreselectedContactItem
							// rather than the default item.
							if (memberIds.contains(weixinInfo.getId()) || weixinInfo.getId().equals(LoginUtil.getMemberID())) {
								return new PreselectedContactItem(weixinInfo, pickMode);
							}
							return super.createItem(weixinInfo, pickMode);
						}
					}).start(context);
		}
	}

	/** 单聊 */
	private void pickChatSingle() {
		// A single-chat picker with the 1 flag instead of 2; every contact is enabled.
		new ContactsBuilder().addFlag(1)
				.addFlag(16)
				.addFlag(4096)
				.setTag("search_history_chat")
				.setKeyword(LoginUtil.getCorpID())
				.setCallback(new ContactCallback.ContactCallbackImpl() {
					@Override
					public boolean isEnabled() {
						/* 设置联系人在列表中是否可用 */
						return true;
					}

					@Override
					public boolean waitAndCountDown(final List list,
							CountDownLatch countDownLatch) {
						// Every picked contact is appended, but only the first entry is returned,
						// as a single String extra "sendNames" rather than a list.
						if (list != null && !list.isEmpty()) {
							pickedContacts = list;
							for (int i = 0; i < list.size(); ++i) {
								// Entry format is name#tel#id## with an empty email slot.
								selectedInfos.add(((WeixinInfo) list.get(i)).getMemberName() + "#"
											+ ((WeixinInfo) list.get(i)).getTelNum() + "#"
											+ ((WeixinInfo) list.get(i)).getId() + "##");
							}
							Intent resultIntent = new Intent();
							resultIntent.putExtra("sendNames", (String) selectedInfos.get(0));
							setResult(RESULT_OK, resultIntent);
							finish();
						} else {
							finish();
						}
						return super.waitAndCountDown(list, countDownLatch);
					}
				}).start(context);
	}

	// 选择联系人，结果中带邮箱
	private void pickWorkMembers() {
		// A work-circle picker whose result entries include each contact's email.
		new ContactsBuilder().addFlag(2)
				.addFlag(16)
				.setTag("search_history_work")
				.addFlag(32)
				.setKeyword(LoginUtil.getCorpID())
				.setCallback(new ContactCallback.ContactCallbackImpl() {
					@Override
					public boolean isEnabled() {
						return true;
					}

					@Override
					public boolean waitAndCountDown(final List list,
							CountDownLatch countDownLatch) {
						if (list != null && !list.isEmpty()) {
							for (int i = 0; i < list.size(); ++i) {

								selectedInfos.add(((WeixinInfo) list.get(i)).getMemberName() + "#"
											+ ((WeixinInfo) list.get(i)).getTelNum() + "#"
											+ ((WeixinInfo) list.get(i)).getId() + "##"
											+ ((WeixinInfo) list.get(i)).getEmail());
							}
							Intent resultIntent = new Intent();
							resultIntent.putStringArrayListExtra("sendNames", selectedInfos);
							setResult(RESULT_OK, resultIntent);
							finish();
						} else {
							// An empty pick returns RESULT_CANCELED, so the caller receives no
							// "sendNames" extra.
							setResult(RESULT_CANCELED);
							finish();
						}
						return super.waitAndCountDown(list, countDownLatch);
					}
				}).start(context);

	}

	/** 选取有邮箱地址的联系人 */
	private void pickEmailMembers() {
		new ContactsBuilder().addFlag(2)
				.addFlag(16)
				.addFlag(4096)
				.setTag("search_history_chat")
				.setKeyword(LoginUtil.getCorpID())
				.setCallback(new ContactCallback.ContactCallbackImpl() {

					// Contacts with a null or empty email are hidden from the list entirely.
					@Override
					public boolean shouldSkip(WeixinInfo info) {
						if (info.getEmail() == null || info.getEmail().isEmpty()) {
							return true;
						}
						return false;
					}

					// Group entries for the current user are not accepted.
					@Override
					public boolean acceptInGroup(WeixinInfo weixinInfo, List infos) {
						return !weixinInfo.getId().equals(LoginUtil.getMemberID(context));
					}

					@Override
					@SuppressWarnings("unchecked")
					public boolean waitAndCountDown(final List list,
							CountDownLatch countDownLatch) {
						if (null == list || list.isEmpty()) {
							setResult(RESULT_CANCELED);
							finish();
						} else {
							for (int i = 0; i < list.size(); ++i) {
								// The entries leave out the email and end with the empty "##"
								// slot.
								selectedInfos
										.add(((WeixinInfo) list.get(i)).getMemberName() + "#"
												+ ((WeixinInfo) list.get(i)).getTelNum() + "#"
												+ ((WeixinInfo) list.get(i)).getId()+"##");
							}

							Intent resultIntent = new Intent();
							resultIntent.putStringArrayListExtra("sendNames", selectedInfos);
							setResult(RESULT_OK, resultIntent);
							finish();
						}
						return super.waitAndCountDown(list, countDownLatch);
					}

				})
				.start(context);
	}

	/** 选择邮件参会人员 */
	private void pickEmailContacts() {
		// Email picker: "isEmail" and "needGroup" are passed as extras, and entries carry the
		// email after "##" as in pickWorkMembers.
		new ContactsBuilder().addFlag(4096).putExtra("isEmail", true)
				.putExtra("needGroup", true).addFlag(2)
				.addFlag(16).setTag("search_history_work")
				.setCallback(new ContactCallback.ContactCallbackImpl() {
					@Override
					public boolean isEnabled() {
						/* 设置联系人在列表中是否可用 */
						return true;
					}

					// Contacts without an email stay visible but cannot be chosen;
					// pickEmailMembers hides them instead.
					@Override
					public boolean acceptInList(WeixinInfo weixinInfo,
							List infos) {
						/* 设置某联系人能否被选中，没有邮箱的不能选 */
						return !StringUtils.isEmpty(weixinInfo.getEmail());
					}

					@Override
					public boolean waitAndCountDown(final List list,
							CountDownLatch countDownLatch) {
						if (null == list || list.isEmpty()) {
							setResult(RESULT_CANCELED);
							finish();
						} else {
							for (int i = 0; i < list.size(); ++i) {
								selectedInfos
										.add(((WeixinInfo) list.get(i)).getMemberName() + "#"
												+ ((WeixinInfo) list.get(i)).getTelNum() + "#"
												+ ((WeixinInfo) list.get(i)).getId()+"##"
												+ ((WeixinInfo) list.get(i)).getEmail());
							}
							
							Intent resultIntent = new Intent();
							resultIntent.putStringArrayListExtra("sendNames", selectedInfos);
							setResult(RESULT_OK, resultIntent);
							finish();
						}
						return super.waitAndCountDown(list, countDownLatch);
					}
				}).setItemProvider(new ContactsItemProviderImpl() {
					@Override
					public ContactItem createItem(WeixinInfo weixinInfo,
							PickMode pickMode) {
						// Every contact gets a ContactEmailItem, and only the current user's item
						// has setDisNeedSelf(false).
						ContactEmailItem item = new ContactEmailItem(weixinInfo, pickMode);
						if (weixinInfo.getId().equals(LoginUtil.getMemberID(context))) {
							item.setDisNeedSelf(false);
						}
						return item;
					}
				}).setKeyword(LoginUtil.getCorpID()).start(context);
	}

	/**
	 * 根据mode进行分发相应展示内容
	 */
	private void dispatchMode(int mode) {
		// Unknown modes open nothing, leaving this activity open until callRl is tapped.
		switch (mode) {
		case 4112:
			// 已开通则直接打开参会人员选择界面，否则先检查开通情况
			if (CommonReq.getInstance(context).isRegistDHHY()) {
				openVoipSelect(memberLimit);
			} else {
				// this.mode equals the switch argument here, because onCreate passes that same
				// field into dispatchMode.
				checkRegistration(this.mode);
			}
			break;
		case 4113:
			if (CommonReq.getInstance(context).isRegistDHHY()) {
				startIpCallLogin();
			} else {
				checkRegistration(this.mode);
			}
			break;
		case 400:
			pickedIds.clear();
			// clear() empties the old list, and then the field is replaced with the list from the
			// extra.
			pickedIds = getIntent().getStringArrayListExtra("PickedList");
			// 打开选择参会人员界面
			pickMeetingMembers(memberLimit);
			break;
		case 500:
			// Must be set before pickChatMembers runs, because its builders and sendToChat read
			// chatEntity.
			chatEntity = (ChatEntity) getIntent().getParcelableExtra(
					"forwardContent");
			List memberIds = getIntent()
					.getStringArrayListExtra("members");
			pickChatMembers(memberIds);
			break;
		case 600:
			pickChatSingle();
			break;
		case 4114:
			// 邮箱
			pickEmailContacts();
			break;
		case 800:
			pickWorkMembers();
			break;
		case 700:
			pickEmailMembers();
			break;
		default:
			break;
		}
	}

	/**
	 * 从电话会议到选择参会人员界面
	 */
	private void pickMeetingMembers(final int memberLimit) {
		
		// Meeting member picker: it hides ids already in the meeting, enforces memberLimit, and
		// returns entries through the VoipUseUtil meeting intent.
		new ContactsBuilder().addFlag(2)
				.addFlag(16)
				.putExtra("needGroup", true)
				.setTag("search_history_work")
				.setPresetContacts(null)
				.addFlag(4096)
				.addFlag(1024)
				.setKeyword(LoginUtil.getCorpID())
				.setCallback(new ContactCallback.ContactCallbackImpl() {
					// Ids already in the meeting are hidden; the loop scans all of pickedIds and
					// does not stop at the first match.
					@Override
					public boolean shouldSkip(WeixinInfo weixinInfo) {
						boolean selected = false;
						for (int i = 0; i < pickedIds.size(); i++) {
							if (weixinInfo.getId().equals(pickedIds.get(i))) {
								selected = true;
							}
						}
						return selected;
					}

					@Override
					public boolean acceptInList(WeixinInfo weixinInfo,
							List infos) {
						/* 设置某联系人能否被选中，人数达到上限时不能再选 */
						boolean accept1 = false;
						int existNum = pickedIds.size();
						// Rejects once the candidates plus those already present reach the limit.
						// With memberLimit 8 and 3 present, infos of size 5 gives 8 >= 8 and is
						// rejected, while size 4 gives 7 and is accepted. A null infos is always
						// rejected.
						if (infos == null || infos.size() + existNum >= memberLimit) {
							accept1 = false;
						} else {
							accept1 = true;
						}
						// The toast is raised before the self check, so it can appear for the
						// current user's row too.
						if (!accept1) {
							Toast.makeText(context,
									"已有" + existNum + "人正在参与会议，参会人数不能超过" + memberLimit + "人！",
									Toast.LENGTH_SHORT).show();
						}
						// The current user is never selectable, whatever the count.
						return !weixinInfo.getId().equals(LoginUtil.getMemberID(context)) ? accept1 : false;
					}
					@Override
					public boolean waitAndCountDown(final List list,
							CountDownLatch countDownLatch) {
						pickedContacts = list;
						if (list != null && !list.isEmpty()) {
							for (int i = 0; i < list.size(); ++i) {

								selectedInfos.add(((WeixinInfo) list.get(i)).getMemberName() + "#"
										+ ((WeixinInfo) list.get(i)).getTelNum() + "#"
										+ ((WeixinInfo) list.get(i)).getId() + "##");
							}
							Bundle bundle = new Bundle();
							// The result is the meeting intent from VoipUseUtil with the entries
							// attached, and the same entries are also stored in CallMeetingUtil.
							Intent resultIntent = VoipUseUtil.getMeetingIntent(context);
							resultIntent.putStringArrayListExtra("sendNames", selectedInfos);
							resultIntent.putExtras(bundle);
							setResult(RESULT_OK, resultIntent);
							CallMeetingUtil.getInstance().setMembers(
									selectedInfos);
							// Clearing pickedIds means a later shouldSkip no longer hides those
							// ids.
							pickedIds.clear();
							finish();
						} else {
							finish();
						}
						return super.waitAndCountDown(list, countDownLatch);
					}
				}).setItemProvider(new ContactsItemProviderImpl() {
					@Override
					public ContactItem createItem(WeixinInfo weixinInfo,
							PickMode pickMode) {
						// A plain ContactItem; the current user's item gets setDisNeedSelf(true),
						// the opposite of the email picker.
						ContactItem item = new ContactItem(weixinInfo, pickMode);
						if (weixinInfo.getId().equals(LoginUtil.getMemberID(context))) {
							item.setDisNeedSelf(true);
						}
						return item;
					}
				}).start(context);
	}

	/**
	 * 登录后开启电话会议
	 */
	private void loginVoipAndSend(final Context context) {
		// Already logged in: message 2 is posted at once, carrying the given context.
		if (VoipUseUtil.isLogin()) {
			Message msg = new Message();
			msg.obj = context;
			msg.what = 2;
			handler.sendMessage(msg);
		} else {
			// The dialog is built on the UI thread using the context parameter, which shadows the
			// field of the same name.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					meetingLoadingDialog = new LoadingDialog(context,
							R.style.dialogNeed, "电话会议正在登录中...");
					meetingLoadingDialog.setCancelable(false);
					meetingLoadingDialog.show();
				}
			});
			// Configuration is applied before init and login. initVoip and startIpCallLogin repeat
			// the same sequence, so a change here must be made in all three places.
			VoipUseUtil.setAccountSuffix("_w");
			VoipUseUtil.setTimeout(6000);
			VoipUseUtil.setServerUrl("http://203.0.113.10:12020");
			VoipUseUtil.init(this, LoginUtil.getLN());
			VoipUseUtil.login(this, LoginUtil.getLN());
			// Polls isLogin every 500 ms for up to 8000 ms, about 16 checks in all. It then
			// reports through the handler: message 2 with the context on success, or 4 on failure.
			new Thread(new Runnable() {
				@Override
				public void run() {
					long start = System.currentTimeMillis();
					while (System.currentTimeMillis() - start < 8000
							&& !VoipUseUtil.isLogin()) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (meetingLoadingDialog != null
							&& meetingLoadingDialog.isShowing()) {
						meetingLoadingDialog.dismiss();
					}
					if (VoipUseUtil.isLogin()) {
						Message msg = new Message();
						msg.obj = context;
						msg.what = 2;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(4);
					}
				}
			}).start();
		}
	}
    /**
     * Starts login only when not already logged in, and returns without waiting for it;
     * checkRegistration calls this after response code 0000, before dispatching the mode.
     */
    private void initVoip() {
        if (!VoipUseUtil.isLogin()) {
            VoipUseUtil.setAccountSuffix("_w");
            VoipUseUtil.setTimeout(6000);
            VoipUseUtil.setServerUrl("http://203.0.113.10:12020");
            VoipUseUtil.init(this, LoginUtil.getLN());
            VoipUseUtil.login(this, LoginUtil.getLN());
        }
    }
    /**
     * Follows the same login and polling pattern as loginVoipAndSend, but success posts 11 to open
     * VoipMainActivity and a timeout posts 10.
     */
    private void startIpCallLogin() {
        if (VoipUseUtil.isLogin()) {
            handler.sendEmptyMessage(11);// 发送IP电话选择联系人
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ipLoadingDialog = new LoadingDialog(CallMemPickAndStartActivity.this,
                            R.style.dialogNeed, "IP商务电话正在登录中...");
                    ipLoadingDialog.setCancelable(false);
                    ipLoadingDialog.show();
                    // The registration check's dialog, if still showing, is dismissed once the
                    // login dialog replaces it.
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
            VoipUseUtil.setAccountSuffix("_w");
            VoipUseUtil.setTimeout(6000);
            VoipUseUtil.setServerUrl("http://203.0.113.10:12020");
            VoipUseUtil.init(this, LoginUtil.getLN());
            VoipUseUtil.login(this, LoginUtil.getLN());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long start = System.currentTimeMillis();
                    while (System.currentTimeMillis() - start < 8000
                            && !VoipUseUtil.isLogin()) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ipLoadingDialog != null
                            && ipLoadingDialog.isShowing()) {
                        ipLoadingDialog.dismiss();
                    }
                    if (VoipUseUtil.isLogin()) {
                        handler.sendEmptyMessage(11);
                    } else {
                        handler.sendEmptyMessage(10);
                    }
                }
            }).start();
        }
    }
	/**
	 *直接进入电话会议
	 */
	private void openVoipSelect(int limit) {
        // Opens the meeting member selection screen directly with this activity's context.
        VoipSelectActivity.start(context);
	}
    private void showCallVoipDialog(String memberId, String deptNames, String memberName, String telNum) {
    	// Configures the call dialog for one member through chained setters, then calls makeCall
    	// with this activity as the host.
    	CallVoipDiloag.newInstance().setMemberName(memberName).setNumber(telNum).setMemberId(memberId).setDeptNames(deptNames).makeCall(this, 2);
    }
	/**
	 * 检查登陆
	 */
	private void checkRegistration(final int mode) {

		// A new dialog is created on each call and shown before the background request starts.
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
		loadingDialog.show();

		new AsyncTask<Void, Integer, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// Sends an empty parameter map with request code "2301" and returns the raw
				// response text for parsing on the main thread.
				HashMap map = new HashMap();
				String result = HttpUtil.getInstance().requestNormal(map, "2301");
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (null != loadingDialog && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				try {
                    // A null or empty response only shows a toast; the activity stays open with no
                    // further step.
                    if (null == result || "".equals(result)) {
                        if (loadingDialog.isShowing()){
                            loadingDialog.show();
                        }
                        Toast.makeText(context, "连接异常，请检查网络！", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject obj = new JSONObject(result);
                        // getString throws JSONException when response_code is missing, which is
                        // handled by the catch below.
                        if (obj.getString("response_code").equals("0000")) {
                            // Login is started without waiting before the dispatch; for 4113,
                            // startIpCallLogin then polls until the login completes or times out.
                            initVoip();
                            switch (mode) {
                                //--------跳转到会议界面
                                case 4112:
                                    openVoipSelect(memberLimit);
                                    break;
                                case 4113:
                                    startIpCallLogin();
                                    break;
                            }
                        } else if (obj.getString("response_code").equals("-1014")) {//手机号不合法
                            // The inner switches act only on 4112 and 4113, so any other mode does
                            // nothing in these branches.
                            switch (mode) {
                                case 4112:
                                    handler.sendEmptyMessage(16);
                                    break;
                                case 4113:
                                    handler.sendEmptyMessage(17);
                                    break;
                            }
                        } else if (obj.getString("response_code").equals("-1017")) {//不是企业用户
                            switch (mode) {
                                case 4112:
                                    handler.sendEmptyMessage(12);
                                    break;
                                case 4113:
                                    handler.sendEmptyMessage(13);
                                    break;
                            }
                        } else {
                            // Any other response code sends the user to registration through
                            // handler message 14 or 15, depending on the mode.
                            switch (mode) {
                                case 4112:
                                    handler.sendEmptyMessage(14);
                                    break;
                                case 4113:
                                    handler.sendEmptyMessage(15);
                                    break;
                            }
                        }
                    }
				} catch (JSONException e) {
					Toast.makeText(context, "提交失败！", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		}.execute();
	}

	/**
	 * Holds entries of the form "name#tel#id##", some with the email after "##". The pickers
	 * append to it, and only the request-400 branch of onActivityResult clears it first.
	 */
	ArrayList selectedInfos = new ArrayList();
	/**
	 * Local member lookups used by onActivityResult.
	 */
	WeixinService weixinService = new WeixinService();



	/**
	 * 群聊发送消息 *
	 */
	public void sendToChat(List list) {
		// messageManager is fetched here because the group success callback saves the new list row
		// through it.
		messageManager = MessageManager.getInstance(CallMemPickAndStartActivity.this);
		StringBuffer stringBuffer = new StringBuffer();
		StringBuffer stringBufferSecond = new StringBuffer();
		// Removes only the first entry whose id matches the current user, then stops.
		for (int i = 0; i < list.size(); i++) {
			if (((WeixinInfo) list.get(i)).getId().equals(LoginUtil.getMemberID())) {
				list.remove(list.get(i));
				break;
			}
		}
		// Joins ids and names with commas and no trailing comma: ids m1 and m2 give "m1,m2", with
		// the names joined the same way.
		for (int i = 0; i < list.size(); i++) {
			if (i < list.size() - 1) {
				stringBuffer.append(((WeixinInfo) list.get(i)).getId() + ",");
				stringBufferSecond.append(((WeixinInfo) list.get(i)).getMemberName() + ",");
			} else {
				stringBuffer.append(((WeixinInfo) list.get(i)).getId());
				stringBufferSecond.append(((WeixinInfo) list.get(i)).getMemberName());
			}
		}
		/* 群组人员id */
		String listIDS = stringBuffer.toString();
		/* 群组人员名字*/
		String namesString = stringBufferSecond.toString();
		if (listIDS.endsWith(",")) {
			listIDS = listIDS.substring(0, listIDS.length() - 1);
		}
		// After trimming, the id count decides the chat type. One id opens a private chat, and so
		// does an empty list, since "".split(",") has length 1; more ids create a group.
		if (namesString.endsWith(",")) {
			namesString = namesString.substring(0, namesString.length() - 1);
		}
		// leng 为 1 则跳单聊
		if (listIDS.split(",").length == 1) {
			// 单聊
			Intent intent = new Intent(context, MsgDetailActivity.class);
			// The session key is derived from the single id through IMUtil.
			String listId = IMUtil.toSessionKey(listIDS);
			intent.putExtra("taskId", listId);
			intent.putExtra("taskName", stringBufferSecond.toString());
			intent.putExtra("taskPhone", listIDS);
			intent.putExtra("type", "1");// 私聊
			intent.putExtra("isSendCarte", false); // 是否发名片 true 表示 正在分享名片

			// A different forwarded chat opens as a new screen. Otherwise CLEAR_TOP returns to the
			// existing chat screen with isSame true; with no chatEntity the else branch runs as
			// well.
			if (chatEntity != null && !listId.equals(chatEntity.getListId())) {
				intent.putExtra("isSame", false);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("isSame", true);
			}
			intent.putExtra("forwardContent", chatEntity);
			startActivity(intent);
			overridePendingTransition(R.anim.push_in,
                    R.anim.push_out);
			finish();
			return;
		} else {
			// Group creation runs through GroupOp; both callbacks end by posting to the handler,
			// which does the follow-up broadcasts and toasts.
			GroupOp.getInstance(context).createGroup(LoginUtil.getMemberID(context), listIDS,
					new GroupOp.ResultCallback() {
					@Override
					public void onSuccess(String result,long memberSize) {
							/* 本地生成数据库对象 */
							String loginName = LoginUtil.getMemberID(context);
							// The server result is parsed into a TaskGroup, and IMUtil.firstOf
							// combines its task id with the current member id to form the local
							// list id.
							TaskGroup task =JSON.parseObject(result, TaskGroup.class);
							String listId = IMUtil.firstOf(new String[]{task.getTaskId()
							+ "", LoginUtil.getMemberID(context)});
							ChatListInfo listinfo = new ChatListInfo();
							listinfo.setListID(listId);
							listinfo.setLoginNum(loginName);
							listinfo.setSenderId(task.getTaskName());
							listinfo.setSenderName(task.getTaskName());
							listinfo.setReserve1(task.getTaskMembers());
							listinfo.setReserve2(task.getCreateUserTel());
							listinfo.setIsDel("false");
							listinfo.setType("2");
							listinfo.setIsType("1");
							listinfo.setIsRead("0");
							// The list row is saved locally before the event message is sent and
							// the chat screen opens.
							messageManager.saveListInfos(listinfo);
							// Removes the creator's number from the member string and collapses
							// the doubled comma: "a,b,c" with creator "b" becomes "a,,c" and then
							// "a,c". A creator at either end leaves a leading or trailing comma.
							String content = task.getTaskMembers()
							.replace(task.getCreateUserTel(),
							"");
							String content_new = content.replace(",,", ",");
		
							ChatManager chatManager = new ChatManager(context);
							// memberSize - 1 leaves the creator out of the count reported in the
							// event message.
							chatManager.sendGroupEventMessage(4,
							task.getTaskId() + "",
							LoginUtil.getMemberID(context),
							content_new, memberSize - 1 + "",
							LoginUtil.getMemberID(context));
							String closeId=getIntent().getStringExtra("closeId");
							// 通知门户联系人选择页面关闭
							Intent intent = new Intent("My_Close_AboutInfo");
							intent.putExtra("type", 1);
							intent.putExtra("closeId", closeId);
							sendBroadcast(intent);
														
							Intent intent1 = new Intent(context, MsgDetailActivity.class);
							intent1.putExtra("taskId", listId);
							intent1.putExtra("taskName", "");
							intent1.putExtra("taskPhone", "");
							intent1.putExtra("type", "2");// 群聊
							intent1.putExtra("isSendCarte", false); // 是否发名片 true 表示正在分享名片  
							if (chatEntity != null && !listId.equals(chatEntity.getListId())) {
							intent1.putExtra("isSame", false);
							} else {
							intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent1.putExtra("isSame", true);
							}
							intent1.putExtra("forwardContent", chatEntity);
							startActivity(intent1);				
							finish();
							overridePendingTransition(R.anim.push_in,
							R.anim.push_out);
							/* 发送消息 */
							Message msg = new Message();
							// Delayed by one second so the contact screens close after the group
							// chat screen has been started.
							msg.what = 3333;				
							handler.sendMessageDelayed(msg, 1 * 1000);
							}
					
					@Override
					public void onError(int errorCode,String errorContent) {
					Message msg = new Message();
					msg.what = 2222;
							// Error codes 1 and 2 get specific texts and any other code a generic
							// failure text; the text is shown one second later through message
							// 2222.
							if (errorCode == 1) {
								msg.obj = "网络连接错误！";
							}else if (errorCode == 2) {
								msg.obj = "请求超时！";
							}else {
								msg.obj="创建失败！";
							}				
							handler.sendMessageDelayed(msg, 1 * 1000);
					}
					});
				}


	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Relays the selection from request 12345 as a global broadcast of type 6; forwardContent
		// is sent as the string form of the parcelable.
		if (resultCode == 12345 && requestCode == 12345) {
			Intent intent = new Intent("com.bramero.voipapp10");
			intent.putExtra("type", 6);
			intent.putExtra("sendNames",
					data.getStringArrayListExtra("sendNames"));
			intent.putExtra("forwardContent",
					String.valueOf(data.getParcelableExtra("forwardContent")));
			sendBroadcast(intent);
		}
		// 取消选择联系人，关闭界面
		if (resultCode == 0) {
			// resultCode 0 is RESULT_CANCELED, and it finishes this activity for any request code.
			finish();
		}
		// -1 is RESULT_OK: registration has completed, so the meeting continues here and the IP
		// call in the branch below.
		if (requestCode == 130 && resultCode == -1) {
			openVoipSelect(memberLimit);
		}
        if (requestCode == 131 && resultCode == -1) {
            startIpCallLogin();
        }
		if (requestCode == 400 && resultCode == -1) {
			List groupMember = new ArrayList();
			// Ids from the group picker are resolved to members before the entries are built; the
			// result is then returned the same way pickMeetingMembers returns its result.
			ArrayList<String> arrayList = data.getStringArrayListExtra("result");
			selectedInfos.clear();
			groupMember = weixinService.getGroupMemberByIds(arrayList);
			for (int i = 0; i < groupMember.size(); ++i) {

				selectedInfos.add(((WeixinInfo) groupMember.get(i)).getMemberName() + "#"
								+ ((WeixinInfo) groupMember.get(i)).getTelNum() + "#"
						        + ((WeixinInfo) groupMember.get(i)).getId()+"##");
			}
			Bundle bundle = new Bundle();
			Intent resultIntent = VoipUseUtil.getMeetingIntent(context);
			resultIntent.putStringArrayListExtra("sendNames", selectedInfos);
			resultIntent.putExtras(bundle);
			setResult(RESULT_OK, resultIntent);
			CallMeetingUtil.getInstance().setMembers(selectedInfos);
			finish();
		}
		if (requestCode == 4113 && resultCode == -1) {
	        // Here "result" holds a telephone number, which is used to look up the member.
	        String tel = data.getStringExtra("result");
	        WeixinInfo weixinInfo = weixinService.getMemberInfoDetail(tel, this.context);
	        String memberName = weixinInfo.getMemberName();
	        String ln = weixinInfo.getTelNum();
	        String memberID = weixinInfo.getId();
	        String deptNames = "";
	        List allSuperDept = weixinService.getAllSuperDeptbyMemberID(weixinInfo.getId());
	        // Builds the department path by walking the list from its last element to its first.
	        // For [A, B, C], the loop adds "C/B/" and the step below appends "A", giving "C/B/A".
	        for (int i = allSuperDept.size() - 1; i > 0; i--) {
	        	deptNames = deptNames + ((BaseContactBean) allSuperDept.get(i)).getName() + "/";
	        }
	        if (!allSuperDept.isEmpty()) {
	        	deptNames = deptNames + ((BaseContactBean) allSuperDept.get(0)).getName();
	        }
	        if (StringUtils.isEmpty(deptNames)) {
	        	// Falls back to a lookup by number when no department chain was found.
	        	deptNames = weixinService.getMemberDeptByNum(ln);
	        }
			showCallVoipDialog(memberID, deptNames, memberName, ln);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_picker);
		// Must run before dispatchMode, which passes memberLimit to the meeting paths.
		memberLimit = Integer.parseInt((String) getResources().getText(
				R.string.telephone_meeting_members_limitnum));
		// A missing extra defaults to the phone meeting mode.
		mode = getIntent().getIntExtra("mode", 4112);
		cache = ACache.get(this);
		// Dispatch runs before callLayout is looked up, so the tap listener is attached after any
		// picker has already been launched.
		dispatchMode(mode);
		callLayout = (RelativeLayout) findViewById(R.id.callRl);
		// Tapping the callRl area closes this activity.
		callLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Current mode, set once in onCreate and read again inside dispatchMode when it calls
	 * checkRegistration.
	 */
	private int mode;
	@Override
	protected void onResume() {
		super.onResume();
	}
}
