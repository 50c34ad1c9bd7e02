/*
 * Backs a chat ListView with a de-duplicated, sorted copy of ChatEntity messages. getItemViewType
 * picks a row type from isComeMsg, reserve2 and reserve3. getView inflates that type's layout
 * once, keeps its views in a ViewHolder stored as the view tag, and on every bind refills the
 * shared parts (time label, send state, sender and avatar) and then the type-specific content.
 * Click and long-press listeners open viewers, or dialogs that copy, resend or delete messages,
 * start a private chat over the network, or send SMS. A delete always removes the same position
 * from imDao, context.chatEntities and chatList. One MediaPlayer and the playState flag are shared
 * by every voice row.
 */
package com.bramero.vwechat.ui.im;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.WeixinDetailsActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.operate.AsyncDownFileLoader;
import com.bramero.vwechat.ui.im.operate.IMFilePreviewActivity;
import com.bramero.vwechat.ui.im.operate.IMShowImageActivity;
import com.bramero.vwechat.ui.im.operate.IMShowVideoActivity;
import com.bramero.vwechat.ui.im.serverno.ServiceWebViewActivity;
import com.bramero.vwechat.ui.im.serverno.util.ServiceNoUtil;
import com.bramero.vwechat.ui.im.util.FileUtil;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.meeting.db.MeetingDao;
import com.bramero.vwechat.ui.theother.GetBitmapTask;
import com.bramero.vwechat.util.DownImgUtil;
import com.bramero.vwechat.util.ExpressionUtil;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.StringUtils;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.view.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseIMTestAdapter extends BaseAdapter {

	
	/**
	 * Hosting activity. Besides serving as the Android Context, its public members are used
	 * directly: popupWindow, chatListView, chatEntities, atPhones, map_touxiang, serviceNoId and
	 * serviceNoAvatar.
	 */
	protected BaseIMActivity context = null;
	/**
	 * The adapter's own list, refilled by setChatList. Row positions index into it, and deletions
	 * remove the same index from context.chatEntities, so the two lists must stay aligned.
	 */
	protected List<ChatEntity> chatList = new ArrayList<ChatEntity>();
	protected LayoutInflater inflater = null;
	/**
	 * Animation of the voice row clicked most recently; it is reassigned on every voice click
	 * before playVoice runs.
	 */
	protected AnimationDrawable ad;
	protected AudioManager audioManager;
	/**
	 * Single player shared by all voice rows. playVoice releases the old instance before creating
	 * a new one, so only one clip plays at a time.
	 */
	protected MediaPlayer mediaPlayer;
	/**
	 * True from a successful start in playVoice until completion, a second click, or a long press
	 * on a voice row stops playback.
	 */
	public boolean playState = false;
	protected GestureDetector mGestureDetector;
	/**
	 * taskName, taskId and currentNum are passed into dialog titles, intents and imDao calls
	 * unchanged. taskName is compared with "" when building titles, so it must not be null.
	 */
	protected String taskName = "";
	String taskId = "0";
	protected String currentNum = "";
	/**
	 * Index read by SendMessage. The text long-press handlers set it just before calling
	 * SendMessage.
	 */
	int currentPos = 0;
	/**
	 * Written by CreateGroup as the sorted "id;id" member key. onPostExecute later stores it as
	 * the list's reserve1 and passes it as taskPhone.
	 */
	String ttt;
	/**
	 * Raw server response from CreateGroup. It is either the text "offline" or a JSON object with
	 * result and taskId, and onPostExecute parses it.
	 */
	String taskOneId;
	protected MessageManager imDao;
	protected MeetingDao meetDao;
	/**
	 * Map from message text to its styled SpannableString. showTextInfo looks here first and
	 * passes the map to ExpressionUtil when there is no entry.
	 */
	Map<String, SpannableString> cacheContent = new HashMap<String, SpannableString>();
	int lastId = 0;
	/**
	 * Format used for every time label in the rows, e.g. 0 ms epoch renders as a "1970-01-01
	 * HH:mm" string in the device time zone.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	protected WeixinService weixinService;
	protected AsyncDownFileLoader asyncDownFileLoader;
	String req_type;
	ACache mcache;
	Bitmap bitmap = null;
	/**
	 * Progress dialog shown while doprivateChat's background request runs, dismissed in
	 * onPostExecute.
	 */
	LoadingDialog mdlg;

	/**
	 * View type ids returned by getItemViewType and switched on in getView. Odd numbers are
	 * incoming (left) rows and even numbers are outgoing (right) rows, one pair per content kind.
	 */
	public static final int CHAT_COMMEN = 0;
	/**
	 * -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so ListView does not put these rows in its
	 * recycler and hands them to getView with a null convertView.
	 */
	public static final int CHAT_SERVICE_NO = -1;
	public static final int CHAT_LEFT_TEXT = 1;
	public static final int CHAT_RIGHT_TEXT = 2;
	public static final int CHAT_LEFT_IMAGE = 3;
	public static final int CHAT_RIGHT_IMAGE = 4;
	public static final int CHAT_LEFT_VOICE = 5;
	public static final int CHAT_RIGHT_VOICE = 6;
	public static final int CHAT_LEFT_MAP = 7;
	public static final int CHAT_RIGHT_MAP = 8;
	public static final int CHAT_LEFT_VIDEO = 9;
	public static final int CHAT_RIGHT_VIDEO = 10;
	public static final int CHAT_LEFT_FILE = 11;
	public static final int CHAT_RIGHT_FILE = 12;
	public static final int CHAT_LEFT_CARTE = 13;
	public static final int CHAT_RIGHT_CARTE = 14;
	
	
	/**
	 * setChatList runs before the ids are stored, and initDatMethod runs last so the DAO and
	 * download loader exist before the first getView. The listView argument is accepted but not
	 * kept.
	 */
	public BaseIMTestAdapter(BaseIMActivity context, List<ChatEntity> chatList,
			ListView listView, String taskName, String taskId,
			String currentNum,String req_type) {
		inflater = LayoutInflater.from(context);
		this.weixinService = new WeixinService();
		this.context = context;
		setChatList(chatList);
		this.taskName = taskName;
		this.taskId = taskId;
		this.currentNum = currentNum;
		this.req_type = req_type;
		this.mcache = ACache.get(context);
		initDatMethod();
	}
	
	/**
	 * Protected so a subclass can supply its own data sources. meetDao is not assigned here.
	 */
	protected void initDatMethod(){
		imDao = MessageManager.getInstance(context);
		asyncDownFileLoader = new AsyncDownFileLoader(context);
	}

	
	// 设置消息集合
	public void setChatList(List<ChatEntity> chatList) {
		// A HashSet drops duplicates by ChatEntity.equals/hashCode, e.g. [a, b, a] becomes two
		// entries. The caller's own list is cleared and refilled, so the caller sees the
		// de-duplicated, sorted result too. Collections.sort then restores an order from
		// ChatEntity's compareTo, because the set loses the original order.
		Set<ChatEntity> set = new HashSet<ChatEntity>();
		set.addAll(chatList);
		chatList.clear();
		chatList.addAll(set);
		Collections.sort(chatList);
		// Copied rather than aliased, so later removals from this.chatList do not touch the
		// caller's list object.
		this.chatList.clear();
		this.chatList.addAll(chatList);
	}
	
	protected void extractUrlLink(TextView v) {
        Pattern urlMatcher = Patterns.WEB_URL;            

        String scheme = String.format("%s/?%s=", "linkclick://message_private_url","uid");
        Linkify.addLinks(v, urlMatcher, scheme);
    }

	@Override
	public int getCount() {
		return chatList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatList.get(position);
	}

	/**
	 * The id is the position, so ids shift after a deletion.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns the message before pos, or the message itself at position 0. The delete paths pass
	 * this to IMService.deleteLastData when the last row is removed.
	 */
	ChatEntity getLastInfo(int pos){
		return (pos > 0) ? chatList.get(pos - 1) : chatList.get(pos);
	}
	
	/**
	 * Companion flag telling deleteLastData whether a previous message exists, i.e. pos > 0.
	 */
	boolean getLastInfoBool(int pos){
		return pos > 0;
	}

	/**
	 * Two halves with the same type switch. With no convertView, the first half inflates the
	 * type's layout, finds its views once, binds and stores the holder as the tag. Otherwise the
	 * second half reuses the tagged holder and only rebinds. The order in each case is: shared
	 * views (initSameView), time and send state (initSameValue), sender and avatar
	 * (initSameAvatar), content (show*Info), then listeners. Listeners are set on every bind
	 * because they capture this position and message.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatEntity nowChat = chatList.get(position);
		int type = getItemViewType(position);
		boolean isLeft;
		// Holder field lookups happen only here. A recycled view of the same type already carries
		// them in its tag.
		if (convertView == null) {
			switch (type) {
			// System rows have no sender. tvInfoTime must be a millisecond string, or
			// Long.parseLong throws.
			case CHAT_COMMEN:
				ViewHolderCommon holderCommmon = new ViewHolderCommon();
				convertView = inflater
						.inflate(R.layout.im_chat_common_info, null);
				holderCommmon.tv_info_time = (TextView) convertView
						.findViewById(R.id.tv_info_time);
				holderCommmon.tv_qunzu_info = (TextView) convertView
						.findViewById(R.id.tv_qunzu_info);
				holderCommmon.tv_info_time.setText(sdf.format(new Date(Long
						.parseLong(nowChat.getTvInfoTime()))));
				holderCommmon.tv_qunzu_info.setText(nowChat.getContent());
				convertView.setTag(holderCommmon);
				break;
			case CHAT_LEFT_TEXT:
				convertView = inflater.inflate(R.layout.im_chat_left_text,
						null);
				isLeft = true;
				ViewHolderText holderTextL = new ViewHolderText();
				initSameView(holderTextL, convertView);
				initSameValue(holderTextL, nowChat, position, isLeft);
				// isSN is false for every row type bound here, so the avatar always comes from
				// contacts.
				initSameAvatar(holderTextL, nowChat, false,isLeft);

				holderTextL.contentTextView = (TextView) convertView
						.findViewById(R.id.tv_content);
				// 根据消息内容显示界面
				showTextInfo(holderTextL, nowChat);
				initTextListener(holderTextL,position, nowChat);
				convertView.setTag(holderTextL);
				break;
			case CHAT_RIGHT_TEXT:
				convertView = inflater.inflate(R.layout.im_chat_right_text,
						null);
				isLeft = false;
				ViewHolderText holderTextR = new ViewHolderText();
				initSameView(holderTextR, convertView);
				initSameValue(holderTextR, nowChat, position, isLeft);
				initSameAvatar(holderTextR, nowChat, false,isLeft);
				
				holderTextR.contentTextView = (TextView) convertView
						.findViewById(R.id.tv_content);
				// 根据消息内容显示界面
				showTextInfo(holderTextR, nowChat);
				initTextListener(holderTextR,position, nowChat);
				convertView.setTag(holderTextR);
				break;
			case CHAT_LEFT_IMAGE:
				convertView = inflater
						.inflate(R.layout.im_chat_left_image, null);
				isLeft = true;
				ViewHolderImage holderImageL = new ViewHolderImage();
				initSameView(holderImageL, convertView);
				initSameValue(holderImageL, nowChat, position, isLeft);
				initSameAvatar(holderImageL, nowChat, false,isLeft);

				holderImageL.ll_content = (LinearLayout) convertView
						.findViewById(R.id.ll_content);
				holderImageL.iv_content = (ImageView) convertView
						.findViewById(R.id.iv_content);
				// 根据消息内容显示界面
				showImageInfo(holderImageL, nowChat,isLeft);
				initImageListener(holderImageL,position, nowChat);
				convertView.setTag(holderImageL);
				break;
			case CHAT_RIGHT_IMAGE:
				convertView = inflater
						.inflate(R.layout.im_chat_right_image, null);
				isLeft = false;
				ViewHolderImage holderImageR = new ViewHolderImage();
				initSameView(holderImageR, convertView);
				initSameValue(holderImageR, nowChat, position, isLeft);
				initSameAvatar(holderImageR, nowChat, false,isLeft);

				holderImageR.ll_content = (LinearLayout) convertView
						.findViewById(R.id.ll_content);
				holderImageR.iv_content = (ImageView) convertView
						.findViewById(R.id.iv_content);
				// 根据消息内容显示界面
				showImageInfo(holderImageR, nowChat,isLeft);
				initImageListener(holderImageR,position, nowChat);
				convertView.setTag(holderImageR);
				break;
				
			case CHAT_LEFT_VOICE:
				convertView = inflater
						.inflate(R.layout.im_chat_left_voice, null);
				isLeft = true;
				ViewHolderVoice holderVoiceL = new ViewHolderVoice();
				initSameView(holderVoiceL, convertView);
				initSameValue(holderVoiceL, nowChat, position, isLeft);
				initSameAvatar(holderVoiceL, nowChat, false,isLeft);

				holderVoiceL.ll_yuyin = (LinearLayout) convertView
						.findViewById(R.id.ll_yuyin);
				holderVoiceL.iv_audio_anim = (ImageView) convertView
						.findViewById(R.id.iv_audio_anim);
				holderVoiceL.tv_yuyin_howlong = (TextView) convertView
						.findViewById(R.id.tv_yuyin_howlong);
				// 根据消息内容显示界面
				showVoiceInfo(holderVoiceL, nowChat,isLeft);
				initVoiceListener(holderVoiceL,position, nowChat);
				convertView.setTag(holderVoiceL);
				break;
			case CHAT_RIGHT_VOICE:
				convertView = inflater
						.inflate(R.layout.im_chat_right_voice, null);
				isLeft = false;
				ViewHolderVoice holderVoiceR = new ViewHolderVoice();
				initSameView(holderVoiceR, convertView);
				initSameValue(holderVoiceR, nowChat, position, isLeft);
				initSameAvatar(holderVoiceR, nowChat, false,isLeft);
				
				holderVoiceR.ll_yuyin = (LinearLayout) convertView
						.findViewById(R.id.ll_yuyin);
				holderVoiceR.iv_audio_anim = (ImageView) convertView
						.findViewById(R.id.iv_audio_anim);
				holderVoiceR.tv_yuyin_howlong = (TextView) convertView
						.findViewById(R.id.tv_yuyin_howlong);
				// 根据消息内容显示界面
				showVoiceInfo(holderVoiceR, nowChat,isLeft);
				initVoiceListener(holderVoiceR,position, nowChat);
				convertView.setTag(holderVoiceR);
				break;
			case CHAT_LEFT_MAP:
				convertView = inflater
						.inflate(R.layout.im_chat_left_map, null);
				isLeft = true;
				ViewHolderMap holderMapL = new ViewHolderMap();
				initSameView(holderMapL, convertView);
				initSameValue(holderMapL, nowChat, position, isLeft);
				initSameAvatar(holderMapL, nowChat, false,isLeft);
				holderMapL.ll_map = (LinearLayout) convertView
						.findViewById(R.id.ll_map);
				holderMapL.tv_map = (TextView) convertView
						.findViewById(R.id.tv_map);
				// 根据消息内容显示界面
				showMapInfo(holderMapL, nowChat);
				initMapListener(holderMapL,position, nowChat);
				convertView.setTag(holderMapL);
				break;
			case CHAT_RIGHT_MAP:
				convertView = inflater
						.inflate(R.layout.im_chat_right_map, null);
				isLeft = false;
				ViewHolderMap holderMapR = new ViewHolderMap();
				initSameView(holderMapR, convertView);
				initSameValue(holderMapR, nowChat, position, isLeft);
				initSameAvatar(holderMapR, nowChat, false,isLeft);
				holderMapR.ll_map = (LinearLayout) convertView
						.findViewById(R.id.ll_map);
				holderMapR.tv_map = (TextView) convertView
						.findViewById(R.id.tv_map);
				// 根据消息内容显示界面
				showMapInfo(holderMapR, nowChat);
				initMapListener(holderMapR,position, nowChat);
				convertView.setTag(holderMapR);
				break;
			case CHAT_LEFT_VIDEO:
				convertView = inflater
						.inflate(R.layout.im_chat_left_video, null);
				isLeft = true;
				ViewHolderVideo holderVideoL = new ViewHolderVideo();
				initSameView(holderVideoL, convertView);
				initSameValue(holderVideoL, nowChat, position, isLeft);
				initSameAvatar(holderVideoL, nowChat, false,isLeft);
				holderVideoL.ll_vedio = (LinearLayout) convertView
						.findViewById(R.id.ll_vedio);
				holderVideoL.iv_vedio = (ImageView) convertView
						.findViewById(R.id.iv_vedio);
				holderVideoL.ll_vedio_pic = (LinearLayout) convertView
						.findViewById(R.id.ll_vedio_pic);
				// 根据消息内容显示界面
				showVideoInfo(holderVideoL, nowChat,isLeft);
				initVideoListener(holderVideoL,position, nowChat);
				convertView.setTag(holderVideoL);
				break;
			case CHAT_RIGHT_VIDEO:
				convertView = inflater.inflate(
						R.layout.im_chat_right_video, null);
				isLeft = false;
				ViewHolderVideo holderVideoR = new ViewHolderVideo();
				initSameView(holderVideoR, convertView);
				
				initSameValue(holderVideoR, nowChat, position, isLeft);
				initSameAvatar(holderVideoR, nowChat, false,isLeft);
				holderVideoR.ll_vedio = (LinearLayout) convertView
						.findViewById(R.id.ll_vedio);
				holderVideoR.ll_vedio_pic = (LinearLayout) convertView
						.findViewById(R.id.ll_vedio_pic);
				holderVideoR.iv_vedio = (ImageView) convertView
						.findViewById(R.id.iv_vedio);
				// 根据消息内容显示界面
				showVideoInfo(holderVideoR, nowChat,isLeft);
				initVideoListener(holderVideoR,position, nowChat);
				convertView.setTag(holderVideoR);
				break;
			case CHAT_LEFT_FILE:
				convertView = inflater
						.inflate(R.layout.im_chat_left_file, null);
				isLeft = true;
				ViewHolderFile holderFileL = new ViewHolderFile();
				initSameView(holderFileL, convertView);
				initSameValue(holderFileL, nowChat, position, isLeft);
				initSameAvatar(holderFileL, nowChat, false,isLeft);
				
				holderFileL.ll_file = (LinearLayout) convertView
						.findViewById(R.id.ll_file);
				holderFileL.iv_file_icon = (ImageView) convertView
						.findViewById(R.id.iv_file_icon);
				holderFileL.tv_file_name = (TextView) convertView
						.findViewById(R.id.tv_file_name);
				holderFileL.tv_file_size = (TextView) convertView
						.findViewById(R.id.tv_file_size);
				showFileInfo(holderFileL, nowChat,isLeft);
				// 根据消息内容显示界面
				initFileListener(holderFileL,position, nowChat);
				convertView.setTag(holderFileL);
				break;
			case CHAT_RIGHT_FILE:
				convertView = inflater
						.inflate(R.layout.im_chat_right_file, null);
				isLeft = false;
				ViewHolderFile holderFileR = new ViewHolderFile();
				initSameView(holderFileR, convertView);
				initSameValue(holderFileR, nowChat, position, isLeft);
				initSameAvatar(holderFileR, nowChat, false,isLeft);
				
				holderFileR.ll_file = (LinearLayout) convertView
						.findViewById(R.id.ll_file);
				holderFileR.iv_file_icon = (ImageView) convertView
						.findViewById(R.id.iv_file_icon);
				holderFileR.tv_file_name = (TextView) convertView
						.findViewById(R.id.tv_file_name);
				holderFileR.tv_file_size = (TextView) convertView
						.findViewById(R.id.tv_file_size);
				// 根据消息内容显示界面
				showFileInfo(holderFileR, nowChat,isLeft);
				initFileListener(holderFileR,position, nowChat);
				convertView.setTag(holderFileR);
				break;
			case CHAT_LEFT_CARTE:
				convertView = inflater
						.inflate(R.layout.im_chat_left_carte, null);
				isLeft = true;
				ViewHolderCarte holderCarteL = new ViewHolderCarte();
				initSameView(holderCarteL, convertView);
				initSameValue(holderCarteL, nowChat, position, isLeft);
				initSameAvatar(holderCarteL, nowChat, false,isLeft);
				
				holderCarteL.ll_carte = (LinearLayout) convertView
						.findViewById(R.id.ll_carte);
				holderCarteL.carte_headimg = (ImageView) convertView
						.findViewById(R.id.carte_headimg);
				holderCarteL.carte_name = (TextView) convertView
						.findViewById(R.id.carte_name);
				holderCarteL.carte_num = (TextView) convertView
						.findViewById(R.id.carte_num);
				// 根据消息内容显示界面
				showCarteInfo(holderCarteL, nowChat);
				initCarteListener(holderCarteL,position, nowChat);
				convertView.setTag(holderCarteL);
				break;
				
			case CHAT_RIGHT_CARTE:
				convertView = inflater
						.inflate(R.layout.im_chat_right_carte, null);
				isLeft = false;
				ViewHolderCarte holderCarteR = new ViewHolderCarte();
				initSameView(holderCarteR, convertView);
				initSameValue(holderCarteR, nowChat, position, isLeft);
				initSameAvatar(holderCarteR, nowChat, false,isLeft);
				holderCarteR.ll_carte = (LinearLayout) convertView
						.findViewById(R.id.ll_carte);
				holderCarteR.carte_headimg = (ImageView) convertView
						.findViewById(R.id.carte_headimg);
				holderCarteR.carte_name = (TextView) convertView
						.findViewById(R.id.carte_name);
				holderCarteR.carte_num = (TextView) convertView
						.findViewById(R.id.carte_num);
				// 根据消息内容显示界面
				showCarteInfo(holderCarteR, nowChat);
				initCarteListener(holderCarteR,position, nowChat);
				convertView.setTag(holderCarteR);
				break;
			// Service-number rows use their own holder with no send state or avatar. The body
			// comes from a JSON array in the message content.
			case CHAT_SERVICE_NO:
				convertView = inflater
						.inflate(R.layout.im_chat_service_no, null);
				ViewHolderSN holderSN = new ViewHolderSN();
				holderSN.timeTextView = (TextView) convertView
						.findViewById(R.id.tv_time);
				holderSN.ri_title_info = (FrameLayout) convertView.findViewById(R.id.ri_title_info);
				holderSN.title_image = (ImageView) convertView.findViewById(R.id.title_image);
				holderSN.title_des = (TextView) convertView.findViewById(R.id.title_des);
				holderSN.ll_child_info = (LinearLayout) convertView.findViewById(R.id.ll_child_info);
				// Minutes are compared as whole buckets, not as a 60-second gap. A previous
				// message at 120000 ms and this one at 179999 ms share minute 2, so the label
				// hides. At 180000 ms it is minute 3 and the label shows, and 119999 vs 120000
				// also shows despite a 1 ms gap.
				if (position > 0) {
					long time1 = Long.valueOf(chatList.get(position - 1)
							.getTvInfoTime());// 前一个消息时间
					long time2 = Long.valueOf(nowChat.getTvInfoTime());// 当前消息时间
					if (time2 / 60000 - time1 / 60000 < 1) {
						holderSN.timeTextView.setVisibility(View.GONE);
					} else {
						holderSN.timeTextView.setVisibility(View.VISIBLE);
						holderSN.timeTextView.setText((sdf.format(new Date(Long
								.parseLong(nowChat.getTvInfoTime())))));
					}
				} else {
					holderSN.timeTextView.setVisibility(View.VISIBLE);
					holderSN.timeTextView.setText((sdf.format(new Date(Long
							.parseLong(nowChat.getTvInfoTime())))));
				}
				
				// The view itself is passed too, so the image download can find title_image in
				// this row.
				showSNNEWS(holderSN, convertView, nowChat.getContent(),req_type);
				convertView.setTag(holderSN);
				break;
			}
		} else {
			// Recycled path. The tag must be the holder type created for this view type, or the
			// cast fails.
			switch (type) {
			case CHAT_COMMEN:
				ViewHolderCommon tag = (ViewHolderCommon) convertView.getTag();
				tag.tv_info_time.setText(sdf.format(new Date(Long
						.parseLong(nowChat.getTvInfoTime()))));
				tag.tv_qunzu_info.setText(nowChat.getContent());
				break;
			case CHAT_LEFT_TEXT:
				isLeft = true;
				ViewHolderText holderTextL = (ViewHolderText) convertView
						.getTag();
				initSameValue(holderTextL, nowChat, position, isLeft);
				initSameAvatar(holderTextL, nowChat, false,isLeft);
				// 根据消息内容显示界面
				showTextInfo(holderTextL, nowChat);
				initTextListener(holderTextL,position, nowChat);
				break;
			case CHAT_RIGHT_TEXT:
				isLeft = false;
				ViewHolderText holderTextR = (ViewHolderText) convertView
						.getTag();
				initSameValue(holderTextR, nowChat, position, isLeft);
				initSameAvatar(holderTextR, nowChat, false,isLeft);
				// 根据消息内容显示界面
				showTextInfo(holderTextR, nowChat);
				initTextListener(holderTextR,position, nowChat);
				break;
			case CHAT_LEFT_IMAGE:
				isLeft = true;
				ViewHolderImage holderImageL = (ViewHolderImage) convertView
						.getTag();
				initSameValue(holderImageL, nowChat, position, isLeft);
				initSameAvatar(holderImageL, nowChat, false,isLeft);
				// 根据消息内容显示界面
				showImageInfo(holderImageL, nowChat,isLeft);
				initImageListener(holderImageL,position, nowChat);
				break;
			case CHAT_RIGHT_IMAGE:
				isLeft = false;
				ViewHolderImage holderImageR = (ViewHolderImage) convertView
						.getTag();
				initSameValue(holderImageR, nowChat, position, isLeft);
				initSameAvatar(holderImageR, nowChat, false,isLeft);
				// 根据消息内容显示界面
				showImageInfo(holderImageR, nowChat,isLeft);
				initImageListener(holderImageR,position, nowChat);
				break;
			case CHAT_LEFT_VOICE:
				isLeft = true;
				ViewHolderVoice holderVoiceL = (ViewHolderVoice) convertView
						.getTag();
				initSameValue(holderVoiceL, nowChat, position, isLeft);
				initSameAvatar(holderVoiceL, nowChat, false,isLeft);
				// 根据消息内容显示界面
				showVoiceInfo(holderVoiceL, nowChat,isLeft);
				initVoiceListener(holderVoiceL,position, nowChat);
				break;
			case CHAT_RIGHT_VOICE:
				isLeft = false;
				ViewHolderVoice holderVoiceR = (ViewHolderVoice) convertView
						.getTag();
				initSameValue(holderVoiceR, nowChat, position, isLeft);
				initSameAvatar(holderVoiceR, nowChat, false,isLeft);
				// 根据消息内容显示界面
				showVoiceInfo(holderVoiceR, nowChat,isLeft);
				initVoiceListener(holderVoiceR,position, nowChat);
				break;
			case CHAT_LEFT_MAP:
				isLeft = true;
				ViewHolderMap holderMapL = (ViewHolderMap) convertView
						.getTag();
				initSameValue(holderMapL, nowChat, position, isLeft);
				initSameAvatar(holderMapL, nowChat, false,isLeft);
				// 根据消息内容显示界面
				showMapInfo(holderMapL, nowChat);
				initMapListener(holderMapL,position, nowChat);
				break;
			case CHAT_RIGHT_MAP:
				isLeft = false;
				ViewHolderMap holderMapR = (ViewHolderMap) convertView
						.getTag();
				initSameValue(holderMapR, nowChat, position, isLeft);
				initSameAvatar(holderMapR, nowChat, false,isLeft);
				// 根据消息内容显示界面
				showMapInfo(holderMapR, nowChat);
				initMapListener(holderMapR,position, nowChat);
				break;
			case CHAT_LEFT_VIDEO:
				isLeft = true;
				ViewHolderVideo holderVideoL =(ViewHolderVideo) convertView
				.getTag();
				initSameValue(holderVideoL, nowChat, position, isLeft);
				initSameAvatar(holderVideoL, nowChat, false,isLeft);
				// 根据消息内容显示界面
				showVideoInfo(holderVideoL, nowChat,isLeft);
				initVideoListener(holderVideoL,position, nowChat);
				break;
			case CHAT_RIGHT_VIDEO:
				isLeft = false;
				ViewHolderVideo holderVideoR =(ViewHolderVideo) convertView
				.getTag();
				initSameValue(holderVideoR, nowChat, position, isLeft);
				initSameAvatar(holderVideoR, nowChat, false,isLeft);
				// 根据消息内容显示界面
				showVideoInfo(holderVideoR, nowChat,isLeft);
				initVideoListener(holderVideoR,position, nowChat);
				break;
			case CHAT_LEFT_FILE:
				isLeft = true;
				ViewHolderFile holderFileL =(ViewHolderFile) convertView
				.getTag();
				initSameValue(holderFileL, nowChat, position, isLeft);
				initSameAvatar(holderFileL, nowChat, false,isLeft);
				// 根据消息内容显示界面
				showFileInfo(holderFileL, nowChat,isLeft);
				initFileListener(holderFileL,position, nowChat);
				break;
			case CHAT_RIGHT_FILE:
				isLeft = false;
				ViewHolderFile holderFileR =(ViewHolderFile) convertView
				.getTag();
				initSameValue(holderFileR, nowChat, position, isLeft);
				initSameAvatar(holderFileR, nowChat, false,isLeft);
				// 根据消息内容显示界面
				showFileInfo(holderFileR, nowChat,isLeft);
				initFileListener(holderFileR,position, nowChat);
				break;
			case CHAT_LEFT_CARTE:
				isLeft = true;
				ViewHolderCarte holderCarteL = (ViewHolderCarte) convertView
				.getTag();
				initSameValue(holderCarteL, nowChat, position, isLeft);
				initSameAvatar(holderCarteL, nowChat, false,isLeft);
				// 根据消息内容显示界面
				showCarteInfo(holderCarteL, nowChat);
				initCarteListener(holderCarteL,position, nowChat);
				break;
			case CHAT_RIGHT_CARTE:
				isLeft = false;
				ViewHolderCarte holderCarteR = (ViewHolderCarte) convertView
				.getTag();
				initSameValue(holderCarteR, nowChat, position, isLeft);
				initSameAvatar(holderCarteR, nowChat, false,isLeft);
				// 根据消息内容显示界面
				showCarteInfo(holderCarteR, nowChat);
				initCarteListener(holderCarteR,position, nowChat);
				break;
			case CHAT_SERVICE_NO:
				ViewHolderSN holderSN = (ViewHolderSN) convertView.getTag();

				if (position > 0) {
					long time1 = Long.valueOf(chatList.get(position - 1)
							.getTvInfoTime());// 前一个消息时间
					long time2 = Long.valueOf(nowChat.getTvInfoTime());// 当前消息时间
					if (time2 / 60000 - time1 / 60000 < 1) {
						holderSN.timeTextView.setVisibility(View.GONE);
					} else {
						holderSN.timeTextView.setVisibility(View.VISIBLE);
						holderSN.timeTextView.setText((sdf.format(new Date(Long
								.parseLong(nowChat.getTvInfoTime())))));
					}
				} else {
					holderSN.timeTextView.setVisibility(View.VISIBLE);
					holderSN.timeTextView.setText((sdf.format(new Date(Long
							.parseLong(nowChat.getTvInfoTime())))));
				}
				
				showSNNEWS(holderSN, convertView, nowChat.getContent(),req_type);
				break;
			}
		}
		return convertView;
	}

	/**
	 * 服务号消息 viewholder
	 *
	 */
	protected class ViewHolderSN {
       protected TextView timeTextView;
	   protected FrameLayout  ri_title_info;
       protected ImageView title_image;
       protected TextView title_des;
       protected LinearLayout  ll_child_info;
	}
	
	/**
	 * Views found by initSameView that every message type shares: time label, sender name, avatar,
	 * and the send-state area (spinner and failed icon).
	 */
	protected class ViewHolderSame{
		protected TextView timeTextView;
		protected TextView txt_sender;
		protected ImageView iv_touxiang;
		protected LinearLayout ll_Loading;
		protected ImageView wLoading;
		protected ImageView nosend;
		/**
		 * Background animation of wLoading, started while reserve1 is "sending".
		 */
		protected AnimationDrawable ad;
	}

	/**
	 * viewholder 文本
	 *
	 */
	protected class ViewHolderText extends ViewHolderSame {
		public TextView contentTextView;
	}

	protected class ViewHolderImage extends ViewHolderSame {
		public LinearLayout ll_content;
		protected ImageView iv_content;
	}

	protected class ViewHolderCommon {
		public TextView tv_info_time;
		public TextView tv_qunzu_info;
	}
	
	protected class ViewHolderVoice extends ViewHolderSame {
		protected ImageView iv_audio_anim;
		public LinearLayout ll_yuyin;
		protected TextView tv_yuyin_howlong;
	}
	
	protected class ViewHolderMap extends ViewHolderSame {
		public LinearLayout ll_map;
		protected TextView tv_map;
	}

	protected class ViewHolderVideo extends ViewHolderSame {
		protected ImageView iv_vedio;
		public LinearLayout ll_vedio;
		public LinearLayout ll_vedio_pic;
	}
	
	protected class ViewHolderFile extends ViewHolderSame {
		public LinearLayout ll_file;
		protected ImageView iv_file_icon;
		protected TextView tv_file_name;
		private TextView tv_file_size;
	}
	protected class ViewHolderCarte extends ViewHolderSame {
		public LinearLayout ll_carte;
		protected ImageView carte_headimg;
		protected TextView carte_name;
		protected TextView carte_num;
	}
	
	
	/**
	 * Every layout inflated for a ViewHolderSame type must contain all six ids, or a later call on
	 * the missing view throws.
	 */
	void initSameView(ViewHolderSame holder,View convertView){
		holder.timeTextView = (TextView) convertView
				.findViewById(R.id.tv_time);
		holder.txt_sender = (TextView) convertView
				.findViewById(R.id.txt_sender);
		holder.iv_touxiang = (ImageView) convertView
				.findViewById(R.id.iv_touxiang);
		holder.ll_Loading = (LinearLayout) convertView
				.findViewById(R.id.ll_Loading);
		holder.wLoading = (ImageView) convertView
				.findViewById(R.id.welcomeLoading);
		holder.nosend = (ImageView) convertView.findViewById(R.id.nosend);
		// The welcomeLoading view's background must be an AnimationDrawable, or this cast throws a
		// ClassCastException.
		holder.ad = (AnimationDrawable) holder.wLoading
				.getBackground();
	}
	
	
	void initSameValue(ViewHolderSame holder,final ChatEntity nowChat,
			int position, boolean isLeft) {
		// The time label is shown only when this message falls in a later minute than the
		// previous message; otherwise it is hidden. The comparison always uses
		// getTvInfoTime. Both values must be numeric millisecond strings, or Long.valueOf throws.
		if (position > 0) {
			ChatEntity lastChat = chatList.get(position - 1);
			long time1 = Long.valueOf(lastChat.getTvInfoTime());// 前一个消息时间
			long time2 = Long.valueOf(nowChat.getTvInfoTime());// 当前消息时间
			if (time2 / 60000 - time1 / 60000 < 1) {
				holder.timeTextView.setVisibility(View.GONE);
			} else {
				holder.timeTextView.setVisibility(View.VISIBLE);
				// Incoming rows print tvInfoTime and outgoing rows print chatTime, so outgoing
				// rows need a numeric chatTime.
				if (isLeft) {
					holder.timeTextView
							.setText((sdf
									.format(new Date(Long
											.parseLong(nowChat
													.getTvInfoTime())))));
				} else {
					holder.timeTextView
							.setText((sdf
									.format(new Date(Long
											.parseLong(nowChat
													.getChatTime())))));
				}
			}
		} else {
			holder.timeTextView.setVisibility(View.VISIBLE);
			if (isLeft) {
				holder.timeTextView.setText((sdf.format(new Date(Long
						.parseLong(nowChat.getTvInfoTime())))));
			} else {
				holder.timeTextView.setText((sdf.format(new Date(Long
						.parseLong(nowChat.getChatTime())))));
			}
		}
		// reserve1 is the send or receive state and must not be null. "200" hides the state area,
		// "sending" shows the running spinner, and any other value shows the failed icon.
		if (nowChat.getReserve1().equals("200")) {
			holder.ll_Loading.setVisibility(View.INVISIBLE);
			holder.ad.stop();
		} else if(nowChat.getReserve1().equals("sending")){
			holder.ll_Loading.setVisibility(View.VISIBLE);
			holder.wLoading.setVisibility(View.VISIBLE);
			holder.ad.start();
			holder.nosend.setVisibility(View.GONE);
		}else{
			holder.ll_Loading.setVisibility(View.VISIBLE);
			holder.ad.stop();
			holder.wLoading.setVisibility(View.GONE);
			holder.nosend.setVisibility(View.VISIBLE);
			// Only outgoing rows get a resend action here. Incoming media rows set their own retry
			// listener on nosend in their show*Info method.
			if(!isLeft){
				holder.nosend.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						context.resendMessage(nowChat);
					}
				});
			}
		}
	}
	
	/**
	 * For a service number the avatar is cached, rounded and drawn directly, with a default image
	 * and an async fetch when no bitmap exists yet. For other rows the sender is looked up by
	 * nameId in the contacts.
	 */
	void initSameAvatar(ViewHolderSame holder,final ChatEntity nowChat,boolean isSN,boolean isLeft) {
		if(isSN){
			holder.txt_sender.setVisibility(View.GONE);
			 // ServiceNoUtil returns a cached bitmap or null, and GetBitmapTask.toRoundBitmap
			 // crops it round before display.
			 Bitmap bitmap = ServiceNoUtil.getSNPIC(context,context.serviceNoAvatar) ;
			 if(bitmap != null){
				 bitmap = GetBitmapTask.toRoundBitmap(bitmap);
				 holder.iv_touxiang.setImageBitmap(bitmap);
			 }else{
				 holder.iv_touxiang.setImageResource(R.drawable.work_default_3);
				 if(!StringUtil.isEmpty(context.serviceNoAvatar))
					new GetBitmapTask(context, holder.iv_touxiang,context.serviceNoAvatar, nowChat.getListId());
			 }
			 return;
		}
		// nameId identifies the sender. The first contact matched by that number supplies the
		// display name and avatar.
		String nums = nowChat.getNameId();
		List<WeixinInfo> weixinlist = weixinService.getWeixinAdressByNum(nums,
				context);
		if (isLeft) {
			holder.txt_sender.setVisibility(View.VISIBLE);
			// Falls back to the raw nameId when no contact is found or its name is empty.
			String memberName = (weixinlist.size() > 0) ? weixinlist.get(0)
					.getMemberName() : "";
			holder.txt_sender.setText("".equals(memberName) ? nowChat
					.getNameId() : memberName);
			// Tapping an incoming avatar fills the activity's popup for this sender and centres it
			// over the chat list.
			holder.iv_touxiang.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					context.initPopupData(nowChat.getNameId());
					context.popupWindow.showAtLocation(context.chatListView,
							Gravity.CENTER, 0, 0);
				}
			});
		} else if (nowChat.getReserve3().equals("1")
				&& nowChat.getShowImage() != null
				&& !nowChat.getShowImage().equals("")) {
			// An outgoing text whose showImage is non-empty shows a status line instead of a name:
			// success when reserve1 is "200", otherwise failure.
			holder.txt_sender.setVisibility(View.VISIBLE);
			if (nowChat.getReserve1().equals("200")) {
				holder.txt_sender.setText("已成功发送安全短信");
			} else {
				holder.txt_sender.setText("安全短信发送失败");
			}
		} else {
			holder.txt_sender.setVisibility(View.GONE);
		}
		// Without a contact there is no avatar URL, so only the default picture for this number is
		// drawn.
		if (weixinlist == null || weixinlist.isEmpty()) {
			Util.SetDefaultPic(context, nums,holder.iv_touxiang);
			return;
		}
		// The URL is stored in the activity's map under number+URL before it is read back.
		final String path = weixinlist.get(0).getAvatar();
		context.map_touxiang.put(nums + path, path);
		if (context.map_touxiang.get(nums + path) == null
				|| "".equals(context.map_touxiang.get(nums + path))) {
			Util.SetDefaultPic(context, nums,holder.iv_touxiang);
		} else {
			// The default picture is drawn first so the recycled view never shows the previous
			// sender's face while GetBitmapTask fetches the real one.
			Util.SetDefaultPic(context, nums,holder.iv_touxiang);
			new GetBitmapTask(context, holder.iv_touxiang,path, "1", nums);
		}
		
	}
	
	

	/**
	 * Styled text comes from the cache when present. Otherwise ExpressionUtil builds it from the
	 * raw content with the cache map. Any exception is ignored and the row keeps whatever text was
	 * set so far.
	 */
	void showTextInfo(ViewHolderText holder, ChatEntity nowChat) {
		try {
			SpannableString sp = cacheContent.get(nowChat.getContent());
			if (sp == null) {
				SpannableString spannableString = ExpressionUtil
						.getExpressionString(context, nowChat.getContent(), cacheContent);
				holder.contentTextView.setText(spannableString);
			} else {
				holder.contentTextView.setText(sp);
			}
			// Runs after setText because Linkify scans the text currently held by the view.
			extractUrlLink(holder.contentTextView);
		} catch (Exception e) {
		}
	}
	
	/**
	 * audioInfo holds the local thumbnail path. Outgoing images are always read from it. Incoming
	 * images show the picture only after a finished download that left the file on disk.
	 */
	void showImageInfo(ViewHolderImage holder, final ChatEntity nowChat,boolean isLeft) {
		String thumbPicPath = nowChat.getAudioInfo();
		String receiveState = nowChat.getReserve1();
		if (!isLeft) {
			holder.iv_content.setImageBitmap(ImageUtils
					.getSDCardImg(thumbPicPath));
			holder.ll_content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							IMShowImageActivity.class);
					intent.putExtra("activityName", context.getClass()
							.getName());
					// The viewer receives "taskId#currentNum#messageId", e.g. "12#100#57", and a
					// class name for returning.
					intent.putExtra("choice_info", taskId + "#" + currentNum
							+ "#" + nowChat.getId());
					context.startActivity(intent);
				}
			});
		} else {
			// reserve1 "200" alone is not enough: the file must also exist. A deleted thumbnail
			// falls through to the failed branch and offers a re-download.
			if (receiveState.equals("200") && isExistsFile(thumbPicPath)) {
				holder.iv_content.setImageBitmap(ImageUtils
						.getSDCardImg(thumbPicPath));
				holder.ll_content.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								IMShowImageActivity.class);
						intent.putExtra("activityName", context.getClass()
								.getName());
						intent.putExtra("choice_info", taskId + "#"
								+ currentNum + "#" + nowChat.getId());
						context.startActivity(intent);
					}
				});
			} else if (receiveState.equals("sending")) {
				holder.iv_content.setImageResource(R.drawable.im_pic_load);
				holder.ll_content.setOnClickListener(null);
			} else {
				// Failed or missing download: shows the failed picture and icon. Tapping either
				// the bubble or the icon calls loadFile with the same arguments.
				holder.iv_content.setImageResource(R.drawable.im_pic_fail);
				holder.ll_Loading.setVisibility(View.VISIBLE);
				holder.wLoading.setVisibility(View.GONE);
				holder.ad.stop();
				holder.nosend.setVisibility(View.VISIBLE);
				holder.ll_content.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						asyncDownFileLoader.loadFile(nowChat, 1, 1);
					}
				});
				holder.nosend.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						asyncDownFileLoader.loadFile(nowChat, 1, 1);
					}
				});
			}
		}
	}
	
	/**
	 * The voice file lives in Constant.filePath()+".voice/" under the name in audioInfo, the same
	 * place getAmrPath resolves for playback. showImage holds the clip length in whole seconds.
	 */
	void showVoiceInfo(ViewHolderVoice holder, final ChatEntity nowChat,final boolean isLeft) {
		String thumbVoicePath = Constant.filePath() + ".voice/"
				+ nowChat.getAudioInfo();
		String receiveState = nowChat.getReserve1();
		// Shown as e.g. 12'' for a 12-second clip. The same text must parse as an int on the next
		// line, or a NumberFormatException is thrown.
		holder.tv_yuyin_howlong.setText(nowChat.getShowImage()+"''");
		int length = new Integer(nowChat.getShowImage());
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.ll_yuyin
				.getLayoutParams(); // 取语音条当前的布局参数
		// ll_yuyin's parent must be a LinearLayout for the cast above to succeed. getNeedLenth
		// converts seconds into a pixel width.
		linearParams.width = getNeedLenth(length);// 按语音时长设置宽度
		holder.ll_yuyin.setLayoutParams(linearParams);

		// The playing animation differs by side. The shared ad field takes the clicked row's
		// animation before playVoice starts or stops playback.
		holder.ll_yuyin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLeft) {
					v.findViewById(R.id.iv_audio_anim).setBackgroundResource(
							R.drawable.anim_message_audio_playing);
				} else {
					v.findViewById(R.id.iv_audio_anim).setBackgroundResource(
							R.drawable.anim_message_audio_playing_1);
				}
				String fileName = nowChat.getAudioInfo();
				ad = (AnimationDrawable) v.findViewById(R.id.iv_audio_anim)
						.getBackground();
				playVoice(fileName, ad, nowChat, v);
			}
		});
		// The resting icon is reset on every bind, which also clears a playing animation left by a
		// previous clip after notifyDataSetChanged.
		if (!isLeft) {
			holder.iv_audio_anim
					.setBackgroundResource(R.drawable.ic_chat_audio_playing2_1);
		} else {
			holder.iv_audio_anim
					.setBackgroundResource(R.drawable.ic_chat_audio_playing2);
			// Received and present: the click listener set above stays in place.
			if (receiveState.equals("200") && isExistsFile(thumbVoicePath)) {
			} else if (receiveState.equals("sending")) {
				// Still downloading: the click listener is removed so an incomplete file cannot be
				// played.
				holder.ll_yuyin.setOnClickListener(null);
			} else {
				// Failed: shows the retry icon, which calls loadFile with kind 2.
				holder.ll_Loading.setVisibility(View.VISIBLE);
				holder.wLoading.setVisibility(View.GONE);
				holder.nosend.setVisibility(View.VISIBLE);
				holder.ad.stop();
				holder.nosend.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						asyncDownFileLoader.loadFile(nowChat, 2, 1);
					}
				});
			}
		}
	}
	
	/**
	 * content is "latitude#longitude#description", e.g. "31.2#121.5#Main St" shows "Main St". With
	 * fewer than three parts a fixed placeholder text is shown.
	 */
	void showMapInfo(ViewHolderMap holder, final ChatEntity nowChat) {
		String[] str = nowChat.getContent().split("#");
		if (str.length > 2) {
			holder.tv_map.setText(nowChat.getContent().split("#")[2]);
		} else {
			holder.tv_map.setText("未知");
		}
	}

	/**
	 * Outgoing rows treat content as the local video path and build a micro thumbnail from it,
	 * rounded with radius 6. Incoming rows treat audioInfo as a downloaded thumbnail image.
	 */
	void showVideoInfo(ViewHolderVideo holder, final ChatEntity nowChat,boolean isLeft) {
		String receiveState = nowChat.getReserve1();
		if (!isLeft) {
			String thumbPicPath = nowChat.getContent();
			holder.ll_vedio_pic
					.setBackgroundDrawable(new BitmapDrawable(ImageUtils
							.toRoundCorner(ThumbnailUtils
									.createVideoThumbnail(thumbPicPath,
											MediaStore.Images.Thumbnails.MICRO_KIND), 6)));
			// The content value "temp" gets a different icon and opens IMShowVideoActivity with
			// the same "taskId#currentNum#id" key the image viewer uses.
			if (nowChat.getContent().equals("temp")) {
				holder.iv_vedio
						.setBackgroundResource(R.drawable.scan_detail_movie_icon_xml_d);
				holder.ll_vedio.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								IMShowVideoActivity.class);
						intent.putExtra("activityName", context.getClass()
								.getName());
						intent.putExtra("choice_info", taskId + "#"
								+ currentNum + "#" + nowChat.getId());
						context.startActivity(intent);
					}
				});
			} else {
				holder.iv_vedio
						.setBackgroundResource(R.drawable.scan_detail_movie_icon_xml);
				holder.ll_vedio.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent originVideoIntent = new Intent(
								Intent.ACTION_VIEW);
						Uri uri = Uri.fromFile(new File(nowChat.getContent()));
						originVideoIntent.setDataAndType(uri, "video/*");
						context.startActivity(originVideoIntent);
					}
				});
			}
		} else {
			// An incoming video is shown only after reserve1 is "200" and its thumbnail file
			// exists. Otherwise the whole bubble is hidden.
			String thumbPicPath = nowChat.getAudioInfo();
			if (receiveState.equals("200") && isExistsFile(thumbPicPath)) {
				holder.ll_vedio.setVisibility(View.VISIBLE);
				holder.ll_vedio_pic
						.setBackgroundDrawable(new BitmapDrawable(ImageUtils
								.toRoundCorner(ImageUtils
										.getSDCardImg(thumbPicPath), 6)));
				if (nowChat.getContent().equals("temp")) {
					holder.iv_vedio
							.setBackgroundResource(R.drawable.scan_detail_movie_icon_xml_d);
					holder.ll_vedio.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									IMShowVideoActivity.class);
							intent.putExtra("activityName", context.getClass()
									.getName());
							intent.putExtra("choice_info", taskId + "#"
									+ currentNum + "#" + nowChat.getId());
							context.startActivity(intent);
						}
					});
				} else {
					holder.iv_vedio
							.setBackgroundResource(R.drawable.scan_detail_movie_icon_xml);
					holder.ll_vedio.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent originVideoIntent = new Intent(
									Intent.ACTION_VIEW);
							Uri uri = Uri.fromFile(new File(nowChat
									.getContent()));
							originVideoIntent.setDataAndType(uri, "video/*");
							context.startActivity(originVideoIntent);
						}
					});
				}
			} else if (receiveState.equals("sending")) {
				// While downloading, the bubble is hidden and no retry is offered.
				holder.ll_vedio.setVisibility(View.GONE);
			} else {
				// Failed: the bubble is hidden and the retry icon calls loadFile with kind 3.
				holder.ll_vedio.setVisibility(View.GONE);
				holder.ll_Loading.setVisibility(View.VISIBLE);
				holder.wLoading.setVisibility(View.GONE);
				holder.nosend.setVisibility(View.VISIBLE);
				holder.ad.stop();
				holder.nosend.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						asyncDownFileLoader.loadFile(nowChat, 3, 1);
					}
				});
			}
		}
	}
	
	/**
	 * audioInfo is the local path, tvInfoDes the displayed name, and showImage the size in bytes,
	 * which must parse as a long. Tapping always opens the preview activity, whatever the download
	 * state.
	 */
	private void showFileInfo(ViewHolderFile holder,final ChatEntity nowChat, boolean isLeft) {
		String filePath = nowChat.getAudioInfo();
		String fileNameTrue = nowChat.getTvInfoDes();
		String state = nowChat.getReserve1();
		String desInfo = "";
		// The status suffix depends on direction. Outgoing rows show "sent" only for reserve1
		// "200" and nothing otherwise. Incoming rows show downloaded or not downloaded by whether
		// a local path is recorded.
		if (!isLeft) {
			if(state.equals("200")){
				desInfo = "\t\t\t已发送";
			}
		} else {
			if (filePath != null && !"".equals(filePath)) {
				desInfo = "\t\t\t已下载";
			} else {
				desInfo = "\t\t\t未下载";
			}
		}
		// The icon is chosen from the lower-cased suffix of the displayed name, so upper- and
		// lower-case extensions map alike.
		String sf = FileUtil.getSuffix(fileNameTrue).toLowerCase();
		holder.iv_file_icon.setBackgroundResource(FileUtil.getImageId(sf));
		holder.tv_file_name.setText(fileNameTrue);
		// The byte count is formatted by FileUtil.dofileLength, and the status suffix is appended
		// after tab characters.
		holder.tv_file_size.setText(FileUtil.dofileLength(Long.parseLong(nowChat.getShowImage()))+desInfo);
		// The preview gets the same "taskId#currentNum#id" key as the image and video viewers.
		holder.ll_file.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						IMFilePreviewActivity.class);
				intent.putExtra("activityName",
						context.getClass().getName());
				intent.putExtra("choice_info", taskId + "#"
						+ currentNum + "#" + nowChat.getId());
				context.startActivity(intent);
			}
		});
	}
	
	/**
	 * content carries the shared contact's phone number, which is looked up in the local contacts.
	 * tvInfoDes supplies the name shown on the card.
	 */
	private void showCarteInfo(ViewHolderCarte holder, final ChatEntity nowChat) {
		final WeixinInfo info = weixinService.getMemberInfoDetailByPhone(
				nowChat.getContent(), context);
		// A default picture keyed by the message's nameId is drawn first. The avatar of the
		// looked-up contact replaces it asynchronously when one is found.
		Util.SetDefaultPic(context, nowChat.getNameId(), holder.carte_headimg);
		if (info != null) {
			new GetBitmapTask(context, holder.carte_headimg,
					info.getAvatar(),"1",nowChat.getNameId());
		}
		holder.carte_name.setText(nowChat.getTvInfoDes());
		holder.ll_carte.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A card whose contact is not in the local contacts only shows a toast on tap.
				if (info == null) {
					context.showToast("该用户不存在或已删除，请检查通讯录！");
					return;
				}
				Intent intent = new Intent(context, WeixinDetailsActivity.class);
				intent.putExtra("listID", taskId);
				intent.putExtra("memberId", info.getId());
				context.startActivity(intent);
			}
		});
	}
	/**
	 * content is a JSON array. The item with type "mainTitle" fills the header (picture,
	 * description, click target), and every other item goes to ServiceNoUtil, which adds child
	 * views under ll_child_info. A JSONException anywhere stops the rest of the rendering
	 * silently.
	 */
	private void showSNNEWS(ViewHolderSN chatHolder,View cv,String content,final String req_type){
		final List<JSONObject> rList = new ArrayList<JSONObject>();
		 try {
			// Malformed content throws here and leaves the row's header and children as they were.
			JSONArray jsonArray = new JSONArray(content);
			 for (int i = 0; i <jsonArray.length(); i++) {
			        JSONObject object = jsonArray.getJSONObject(i);
			        String type = object.getString("type");
			        if("mainTitle".equals(type)){
			        	String idtemp;
		    			try {
		    				// id is optional and becomes "" when absent. titlePicUrl, titleDesc
		    				// and clickUrl are required: getString throws for a missing key.
		    				idtemp = object.getString("id");
		        		} catch (Exception e1) {
		        			idtemp = "";
		        		}
		    			final String id = idtemp;
			        	// The description text is passed through LoginUtil.getTranscoding before
			        	// display.
			        	final String imageUrl = object.getString("titlePicUrl");
			        	String titleDes = object.getString("titleDesc");
			        	titleDes = LoginUtil.getTranscoding(titleDes);
			        	final String clickUrl =  object.getString("clickUrl");
			        	chatHolder.ri_title_info.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String url = clickUrl;
								// When serviceNoId is not "0", ServiceNoUtil's parameters are
								// appended to clickUrl before the web view opens. A usage report
								// is then sent asynchronously.
								if(!context.serviceNoId.equals("0")){
									url = url + ServiceNoUtil.buildUrlParams(context, context.serviceNoId, url, taskId);
								}
								Intent intent = new Intent(context, ServiceWebViewActivity.class);
								intent.putExtra("url",url);
								intent.putExtra("app_id", taskId);
								intent.putExtra("app_name", taskName);
								intent.putExtra("req_type", req_type);
								intent.putExtra("newsID", id);
								context.startActivity(intent);
								checkUpAddressUtil.reportAsync(LoginUtil.getMemberID(context), "服务号", "4", req_type,taskId);
							}
						});
			        	chatHolder.title_des.setText(titleDes);
			        	// The picture is taken from the ACache bitmap cache first.
			        	Bitmap image = ACache.get(context,true).getAsBitmap(imageUrl);
			        	if(!StringUtil.isEmpty(imageUrl)&&image ==null){
			        		image = ((BitmapDrawable) context.getResources().getDrawable(
			        				R.drawable.empty_photo)).getBitmap();
							chatHolder.title_image.setImageBitmap(image);
							// With a URL but no cached bitmap, the placeholder is shown and
							// DownImgUtil fetches the URL into title_image of this row's view.
							synchronized (this) {
								DownImgUtil downImg = new DownImgUtil(context, cv, R.id.title_image);
								downImg.execute(imageUrl);
							}
			        	}else{
			        		// Cached bitmap, or no URL at all. In the second case image is null
			        		// and the ImageView is cleared.
			        		chatHolder.title_image.setImageBitmap(image);
			        	}
			        }else{
			        	// Non-title items are kept in order for addJsonServiceNoViews.
			        	rList.add(jsonArray.getJSONObject(i));
			        }
			 }
			 // taskId, req_type and taskName are passed through for the child items' own click
			 // targets.
			 ServiceNoUtil.addJsonServiceNoViews(context, rList, chatHolder.ll_child_info, taskId, req_type, taskName);
		} catch (JSONException e1) {
        }
	}
	
	/**
	 * Existence check only. The path must be non-null, since new File(null) throws.
	 */
	private boolean isExistsFile(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Long-press on an avatar in a group chat. It requires list type "1", isType not "6", and an
	 * incoming message. info must exist for this list id, or the calls on it throw.
	 */
	void initSameListener(final ViewHolderSame chatHolder,int position,final ChatEntity nowChat){
		chatHolder.iv_touxiang.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ChatListInfo info = imDao.getListInfoByListId(nowChat
						.getListId(), currentNum);
				WeixinService service = new WeixinService();
				WeixinInfo wiInfo = service.getMemberInfo(nowChat
						.getNameId(), context);
				// isType is compared with "6".equals, but getType and getIsComeMsg are called
				// directly and must not be null.
				if (!"6".equals(info.getIsType())
						&& info.getType().equals("1")
						&& nowChat.getIsComeMsg().equals("true")) {
					AlertDialog.Builder builder = new MyAlertDialog.Builder(
							context);
					builder.setTitle(nowChat.getName());
					// No menu is built when reserve1 is "false".
					if(!nowChat.getReserve1().equals("false")){
						int showState ;
						if(wiInfo == null ){
							showState = 3;
						}else{
							showState = LoginUtil.getRuleInfo(LoginUtil.getCorpID(), wiInfo.getRoleAuth(), wiInfo.getVisitAuth(), wiInfo);
						}
						// showState 3 comes from a missing contact or from LoginUtil.getRuleInfo.
						// It offers only the mention item; any other value adds the private-chat
						// item first.
						String s = (showState == 3) ? "@ Ta"
								: "私聊;@ Ta";
						final String[] svs = s.split(";");
						builder.setItems(svs,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The items map to indexes by length. With one item, index
										// 0 is the mention. With two, 0 is private chat and 1 is
										// the mention. A mention appends "phone," to atPhones,
										// e.g. "" becomes "138," and then "138,139,".
										if (which == 0) {
											if (svs.length == 1) {
												String phone = nowChat
														.getNameId();
												context.atPhones = context.atPhones
														+ phone + ",";
												context.insertAtMention(nowChat.getName(), 1);
											} else {
												if (nowChat.getIsComeMsg()
														.equals("true")) {
													doprivateChat(nowChat
															.getLoginNum(),
															nowChat.getNameId(),
															nowChat.getName(),
															imDao);
												}
											}
										} else if (which == 1) {
											String phone = nowChat
													.getNameId();
											context.atPhones = context.atPhones
													+ phone + ",";
											context.insertAtMention(nowChat.getName(), 1);
										}

									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
				// Returns false, so the press is not consumed and the view may still deliver its
				// click, which opens the avatar popup.
				return false;
			}
		});
		
	}
	
	/**
	 * Long-press menu on a text bubble. Items differ by group or not (list type "1"), by reserve1
	 * "false", and by direction, so every handler decodes "which" against the same string it
	 * split. Deleting runs in a fixed order: IMService.deleteLastData with the previous message if
	 * this is the last row, then the DB row, then the same index in context.chatEntities and
	 * chatList, then a refresh.
	 */
	protected void initTextListener(final ViewHolderText chatHolder,final int position,final ChatEntity nowChat) {
		chatHolder.contentTextView
				.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						ChatListInfo info = imDao.getListInfoByListId(nowChat
								.getListId(), currentNum);
						WeixinService service = new WeixinService();
						WeixinInfo wiInfo = service.getMemberInfo(nowChat
								.getNameId(), context);
						// info must exist for this list id, or getType throws.
						if (info.getType().equals("1")) {
							AlertDialog.Builder builder = new MyAlertDialog.Builder(
									context);
							builder.setTitle(taskName.equals("") ? "未命名" : taskName);
							// reserve1 "false" adds a resend item at index 1 to every menu built
							// in this branch.
							if(nowChat.getReserve1().equals("false")){
								String s;
								if (nowChat.getIsComeMsg().equals("true")) {
									int showState = 0;
									if(wiInfo == null ){
										showState = 3;
									}else{
										showState = LoginUtil.getRuleInfo(LoginUtil.getCorpID(), wiInfo.getRoleAuth(), wiInfo.getVisitAuth(), wiInfo);
									}
									// Incoming messages get [copy, resend, delete] when showState
									// is 3, else [copy, resend, private chat, delete]. Outgoing
									// messages get [copy, resend, SMS, delete].
									s = (showState == 3) ? "复制消息;重发;删除消息"
											: "复制消息;重发;私聊;删除消息";
								} else {
									s = "复制消息;重发;安全短信;删除消息";
								}
								final String[] svs = s.split(";");
								builder.setItems(svs,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Index 0 copies the raw content to the clipboard,
												// not the styled text.
												if (which == 0) {
													ClipboardManager c = (ClipboardManager) context
															.getSystemService(Context.CLIPBOARD_SERVICE);
													c.setText(nowChat.getContent());
												} else if (which == 1) {
														context.resendMessage(nowChat);
												} else if (which == 2) {
													// Index 2 is delete only in the three-item menu. In
													// four-item menus it is private chat for incoming
													// and SMS for outgoing. Index 3 is always delete.
													if (svs.length == 3) {
														// When the removed row is last, deleteLastData gets
														// the row before it, or the row itself at position
														// 0.
														if (position == chatList.size() - 1) {
															IMService.deleteLastData(getLastInfo(position), getLastInfoBool(position), context);
														}
														imDao.deleteDetailListInfos(taskId,currentNum, nowChat.getId());
														context.chatEntities.remove(position);
														chatList.remove(position);
														notifyDataSetChanged();
													} else {
														if (nowChat.getIsComeMsg()
																.equals("true")) {
															doprivateChat(nowChat
																	.getLoginNum(),
																	nowChat.getNameId(),
																	nowChat.getName(),
																	imDao);
														} else {
															// SendMessage reads currentPos, so it must be set
															// first.
															currentPos = position;
															SendMessage();
														}
													}
												} else {
													if (position == chatList.size() - 1) {
														IMService.deleteLastData(getLastInfo(position), getLastInfoBool(position), context);
													}
													imDao.deleteDetailListInfos(taskId,currentNum, nowChat.getId());
													context.chatEntities.remove(position);
													chatList.remove(position);
													notifyDataSetChanged();
												}

											}

										});
								AlertDialog alert = builder.create();
								alert.show();
							}else{
								// Without "false" there is no resend item: incoming gets [copy,
								// delete] and outgoing gets [copy, SMS, delete].
								String s;
								if (nowChat.getIsComeMsg().equals("true")) {
									s = "复制消息;删除消息";
								} else {
									s = "复制消息;安全短信;删除消息";
								}
								final String[] svs = s.split(";");
								builder.setItems(svs,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												if (which == 0) {
													ClipboardManager c = (ClipboardManager) context
															.getSystemService(Context.CLIPBOARD_SERVICE);
													c.setText(nowChat.getContent());
												} else if (which == 1) {
													// Index 1 is delete for incoming (two items) and SMS
													// for outgoing (three items).
													if (nowChat.getIsComeMsg()
															.equals("true")) {
														if (position == chatList.size() - 1) {
															IMService.deleteLastData(getLastInfo(position), getLastInfoBool(position), context);
														}
														imDao.deleteDetailListInfos(taskId,currentNum, nowChat.getId());
														context.chatEntities.remove(position);
														chatList.remove(position);
														notifyDataSetChanged();
													} else {
														currentPos = position;
														SendMessage();
													}
												} else {
													if (position == chatList.size() - 1) {
														IMService.deleteLastData(getLastInfo(position), getLastInfoBool(position), context);
													}
													imDao.deleteDetailListInfos(taskId,currentNum, nowChat.getId());
													context.chatEntities.remove(position);
													chatList.remove(position);
													notifyDataSetChanged();
												}
											}
								});
								AlertDialog alert = builder.create();
								alert.show();
							}

						} else {
							// Non-group lists have no private-chat item.
							AlertDialog.Builder builder = new MyAlertDialog.Builder(
									context);
							builder.setTitle(taskName.equals("") ? "未命名" : taskName);
							if(nowChat.getReserve1().equals("false")){
								// Incoming gets [copy, delete] and outgoing gets [copy, resend,
								// SMS, delete].
								String s;
								if (nowChat.getIsComeMsg().equals("true")) {
									s = "复制消息;删除消息";
								} else {
									s = "复制消息;重发;安全短信;删除消息";
								}

								final String[] svs = s.split(";");
								builder.setItems(svs,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The handler branches on direction first, so
												// "which" is read against the menu built for that
												// direction.
												if (nowChat.getIsComeMsg()
														.equals("true")) {
													if (which == 0) {
														ClipboardManager c = (ClipboardManager) context
																.getSystemService(Context.CLIPBOARD_SERVICE);
														c.setText(nowChat.getContent());
													} else {
														if (position == chatList.size() - 1) {
															IMService.deleteLastData(getLastInfo(position), getLastInfoBool(position), context);
														}
														imDao.deleteDetailListInfos(taskId,currentNum, nowChat.getId());
														context.chatEntities.remove(position);
														chatList.remove(position);
														notifyDataSetChanged();
													}
												} else {
													if (which == 0) {
														ClipboardManager c = (ClipboardManager) context
																.getSystemService(Context.CLIPBOARD_SERVICE);
														c.setText(nowChat.getContent());
													} else if (which == 1) {
														context.resendMessage(nowChat);
													} else if (which == 2) {
														currentPos = position;
														SendMessage();
													} else {
														if (position == chatList.size() - 1) {
															IMService.deleteLastData(getLastInfo(position), getLastInfoBool(position), context);
														}
														imDao.deleteDetailListInfos(taskId,currentNum, nowChat.getId());
														context.chatEntities.remove(position);
														chatList.remove(position);
														notifyDataSetChanged();
													}
												}

											}

								});
								AlertDialog alert = builder.create();
								alert.show();
							}else{
								// Same split without a resend item: incoming [copy, delete],
								// outgoing [copy, SMS, delete].
								String s;
								if (nowChat.getIsComeMsg().equals("true")) {
									s = "复制消息;删除消息";
								} else {
									s = "复制消息;安全短信;删除消息";
								}

								final String[] svs = s.split(";");
								builder.setItems(svs,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (nowChat.getIsComeMsg()
														.equals("true")) {
													if (which == 0) {
														ClipboardManager c = (ClipboardManager) context
																.getSystemService(Context.CLIPBOARD_SERVICE);
														c.setText(nowChat.getContent());
													} else {
														if (position == chatList.size() - 1) {
															IMService.deleteLastData(getLastInfo(position), getLastInfoBool(position), context);
														}
														imDao.deleteDetailListInfos(taskId,currentNum, nowChat.getId());
														context.chatEntities.remove(position);
														chatList.remove(position);
														notifyDataSetChanged();
													}
												} else {
													if (which == 0) {
														ClipboardManager c = (ClipboardManager) context
																.getSystemService(Context.CLIPBOARD_SERVICE);
														c.setText(nowChat.getContent());
													} else if (which == 1) {
														currentPos = position;
														SendMessage();
													} else {
														if (position == chatList.size() - 1) {
															IMService.deleteLastData(getLastInfo(position), getLastInfoBool(position), context);
														}
														imDao.deleteDetailListInfos(taskId,currentNum, nowChat.getId());
														context.chatEntities.remove(position);
														chatList.remove(position);
														notifyDataSetChanged();
													}
												}

											}

								});
								AlertDialog alert = builder.create();
								alert.show();
							}

						}

						// Returns false, so the long press is not marked as consumed.
						return false;
					}
				});
	}
	
	
	/**
	 * Long-press on the image bubble opens the shared message dialog. Returning true consumes the
	 * press, so the bubble's click viewer does not also open.
	 */
	protected void initImageListener(final ViewHolderImage chatHolder,
			final int position, final ChatEntity nowChat) {
		chatHolder.ll_content.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				useTheDialog(position, nowChat);
				return true;
			}
		});
	}
	
	/**
	 * Tapping opens the location screen with values parsed from content. The content needs at
	 * least three "#" parts and numeric first and second parts, or the parse throws.
	 */
	protected void initMapListener(final ViewHolderMap chatHolder,final int position,
			final ChatEntity nowChat) {
		chatHolder.ll_map.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						IMLocation2Activity.class);
				// For "31.2#121.5#Main St" the extras are latitude 31.2, longitude 121.5 and dest
				// "Main St".
				intent.putExtra("latitude", new Double(nowChat.getContent()
						.split("#")[0]));
				intent.putExtra("longitude", new Double(nowChat.getContent()
						.split("#")[1]));
				intent.putExtra("dest", nowChat.getContent().split("#")[2]);
				context.startActivity(intent);
			}
		});
		chatHolder.ll_map.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				useTheDialog(position, nowChat);
				// Returns false, unlike the image, file, video and card handlers, so the press is
				// not consumed.
				return false;
			}
		});
	}

	
	/**
	 * Stops any playing clip and refreshes the list before showing the dialog, so no row keeps a
	 * running animation behind it.
	 */
	protected void initVoiceListener(final ViewHolderVoice chatHolder,final int position,final ChatEntity nowChat) {
		chatHolder.ll_yuyin.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// playState is cleared in both branches, so the next tap starts playback fresh.
				if(mediaPlayer != null && mediaPlayer.isPlaying()){
					mediaPlayer.stop();
					playState = false;
				}else{
					playState = false;
				}
				notifyDataSetChanged();
				useTheDialog(position,nowChat);
				return false;
			}
		});
	}
	
	/**
	 * Files, videos and cards all use the shared dialog and consume the long press by returning
	 * true.
	 */
	protected void initFileListener(final ViewHolderFile chatHolder,final int position,final ChatEntity nowChat) {
		chatHolder.ll_file.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				useTheDialog(position,nowChat);
				return true;
			}
		});
	}
	
	protected void initVideoListener(final ViewHolderVideo chatHolder,
			final int position, final ChatEntity nowChat) {
		chatHolder.ll_vedio.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				useTheDialog(position, nowChat);
				return true;
			}
		});

	}
	
	protected void initCarteListener(final ViewHolderCarte chatHolder,
			final int position, final ChatEntity nowChat) {
		chatHolder.ll_carte.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				useTheDialog(position, nowChat);
				return true;
			}
		});
	}


	/**
	 * 根据语音时长获取语音条需要的长度
	 */
	private int getNeedLenth(int length) {
		// Widths in dp: up to 3 s gives 80. From 4 to 60 s it is 80 + (seconds/3)*7 with integer
		// division, so 4–5 s give 87, 10 s gives 101 and 60 s gives 220. Above 60 s it is capped
		// at 220, the same value 60 s reaches.
		if (length <= 3) {
			return StringUtils.dip2px(context, 80);
		} else if (length > 3 && length <= 60) {
			return StringUtils.dip2px(context, 80 + (length / 3) * 7);
		} else {
			return StringUtils.dip2px(context, 220);
		}
	}

	/**
	 * Resolves the same ".voice/" directory that showVoiceInfo checks before a download counts as
	 * complete.
	 */
	private String getAmrPath(String fileName) {
		File file = new File(Constant.filePath() + ".voice/", fileName);
		return file.getAbsolutePath();
	}

	/**
	 * Toggles playback. When idle it starts the given file and locks the clicked bubble. When
	 * already playing it stops the player and refreshes the list so every voice row resets its
	 * icon. A tap on any voice row stops a clip playing in another row.
	 */
	private void playVoice(String fileName, final AnimationDrawable ad,
			final ChatEntity nowChat, final View v) {
		if (!playState) {
			// The old player is released before a new one is created, so at most one native player
			// is held.
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			// The audio mode is set to normal before playing and again on completion.
			audioManager.setMode(AudioManager.MODE_NORMAL);
			try {

				String filePath = getAmrPath(fileName);
				// prepare() is synchronous and runs on the calling UI thread.
				mediaPlayer.setDataSource(filePath);
				mediaPlayer.prepare();

				ad.start();
				mediaPlayer.start();
				// The bubble ignores taps until completion. The next rebind's setOnClickListener
				// also makes it clickable again.
				v.setClickable(false);
				playState = true;
				mediaPlayer
						.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// The playState check skips the reset when playback was already
								// stopped by a tap or long press.
								if (playState) {
									playState = false;
									ad.stop();
									v.setClickable(true);
									if (nowChat.getIsComeMsg()
											.equals("true")) {
										v.findViewById(R.id.iv_audio_anim)
												.setBackgroundResource(
														R.drawable.ic_chat_audio_playing2);
									} else {
										v.findViewById(R.id.iv_audio_anim)
												.setBackgroundResource(
														R.drawable.ic_chat_audio_playing2_1);
									}
									audioManager
											.setMode(AudioManager.MODE_NORMAL);
								}
							}
						});
			} catch (Exception e) {
				// A missing or unreadable file only logs. playState stays false and no animation
				// runs.
				e.printStackTrace();
			}
		} else {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				playState = false;
			}
			else{
				playState = false;
			}
			// The rebind restores each row's resting icon, because showVoiceInfo sets the
			// background on every bind.
			BaseIMTestAdapter.this.notifyDataSetChanged();
		}
	}

	
	// 判断文件的总路径，如果不存在，则返回false
		boolean isHasTheFile(String path) {
			// True for a non-empty path that exists. The isDirectory test adds nothing, since a
			// directory also exists. A null path throws on equals.
			boolean isHas = false;
			if (!path.equals("")) {
				File file = new File(path);
				if (file.exists() || file.isDirectory()) {
					isHas = true;
				}
			}
			return isHas;
		}
		
	/**
	 * Long-press dialog for images, maps, voice, files, videos and cards. Outgoing messages with
	 * reserve1 "false" get [resend, delete]; every other case gets only [delete]. info for the
	 * list must exist. Deletions follow the same order as the text menu, with deleteLastData first
	 * when pos is the last row.
	 */
	protected void useTheDialog(final int pos,final ChatEntity nowChat) {
			ChatListInfo info = imDao.getListInfoByListId(nowChat
					.getListId(), currentNum);
		// Group lists (type "1") and other lists build the same items. They differ only in which
		// entity is read (nowChat or chatList.get(pos)).
		if (info.getType().equals("1")) {
			AlertDialog.Builder builder = new MyAlertDialog.Builder(
					context);
			builder.setTitle(taskName.equals("") ? "未命名" : taskName);
			if(nowChat.getReserve1().equals("false")){
				if (nowChat.getIsComeMsg().equals("true")) {

					final String[] svs = "删除消息".split(";");
					builder.setItems(svs, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								if (pos == chatList.size() - 1) {
									IMService.deleteLastData(nowChat, getLastInfoBool(pos), context);
								}
								imDao.deleteDetailListInfos(taskId,currentNum, nowChat.getId());
								context.chatEntities.remove(pos);
								chatList.remove(pos);
								notifyDataSetChanged();
							}
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				} else {

					// Index 0 resends and index 1 deletes.
					final String[] svs = "重发;删除消息".split(";");
					builder.setItems(svs, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								// The entity is read from chatList at click time, so pos must
								// still point at this message.
								context.resendMessage(chatList.get(pos));
							} else {
								if (pos == chatList.size() - 1) {
									IMService.deleteLastData(getLastInfo(pos), getLastInfoBool(pos), context);
								}
								imDao.deleteDetailListInfos(taskId,currentNum, chatList.get(pos)
										.getId());
								context.chatEntities.remove(pos);
								chatList.remove(pos);
								notifyDataSetChanged();
							}
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}else{
				if (chatList.get(pos).getIsComeMsg().equals("true")) {

					final String[] svs = "删除消息".split(";");
					builder.setItems(svs, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								if (pos == chatList.size() - 1) {
									IMService.deleteLastData(getLastInfo(pos), getLastInfoBool(pos), context);
								}
								imDao.deleteDetailListInfos( taskId,currentNum, chatList.get(pos)
										.getId());
								context.chatEntities.remove(pos);
								chatList.remove(pos);
								notifyDataSetChanged();
							}
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				} else {

					final String[] svs = "删除消息".split(";");
					builder.setItems(svs, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
								// Single-item menu: any selection deletes.
								if (pos == chatList.size() - 1) {
									IMService.deleteLastData(getLastInfo(pos), getLastInfoBool(pos), context);
								}
								imDao.deleteDetailListInfos( taskId,currentNum, chatList.get(pos)
										.getId());
								context.chatEntities.remove(pos);
								chatList.remove(pos);
								notifyDataSetChanged();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		} else {
			AlertDialog.Builder builder = new MyAlertDialog.Builder(
					context);
			builder.setTitle(taskName.equals("") ? "未命名" : taskName);
			// In this branch the state and direction are read from chatList.get(pos) rather than
			// the captured message.
			if (chatList.get(pos).getReserve1().equals("false")) {
				if (chatList.get(pos).getIsComeMsg().equals("true")) {
					final String[] svs = "删除消息".split(";");
					builder.setItems(svs,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (pos == chatList.size() - 1) {
										IMService.deleteLastData(getLastInfo(pos), getLastInfoBool(pos), context);
									}
									imDao.deleteDetailListInfos(taskId,
											currentNum, chatList.get(pos).getId());
									context.chatEntities.remove(pos);
									chatList.remove(pos);
									notifyDataSetChanged();
								}

							});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					final String[] svs = "重发;删除消息".split(";");
					builder.setItems(svs,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										context.resendMessage(chatList
												.get(pos));
									} else {
										if (pos == chatList.size() - 1) {
											IMService.deleteLastData(getLastInfo(pos), getLastInfoBool(pos), context);
										}
										imDao.deleteDetailListInfos(taskId,
												currentNum, chatList.get(pos)
														.getId());
										context.chatEntities.remove(pos);
										chatList.remove(pos);
										notifyDataSetChanged();
									}
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}else{
				// reserve1 other than "false": only delete, whatever the direction.
				final String[] svs = "删除消息".split(";");
				builder.setItems(svs,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
									if (pos == chatList.size() - 1) {
										IMService.deleteLastData(getLastInfo(pos), getLastInfoBool(pos), context);
									}
									imDao.deleteDetailListInfos(taskId,
											currentNum, chatList.get(pos).getId());
									context.chatEntities.remove(pos);
									chatList.remove(pos);
									notifyDataSetChanged();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	/**
	 * Starts a one-to-one chat with the message's sender. CreateGroup does the network request off
	 * the UI thread. onPostExecute then checks for offline mode and connectivity, parses the
	 * response, records the conversation in imdao, and switches to IMDetailActivity, finishing the
	 * current screen.
	 */
	private void doprivateChat(final String loginNum,final String userNameId,
			final String userName, final MessageManager imdao) {
		// This broadcasts type 4 before the request and type 3 with a count after a successful
		// one, on the same "com.bramero.vwechat.V1" action.
		Intent iss = new Intent("com.bramero.vwechat.V1");
		iss.putExtra("type", 4);
		context.sendBroadcast(iss);
		// The dialog blocks further input until onPostExecute dismisses it.
		mdlg = new LoadingDialog(context, R.style.dialogNeed,
				"请稍候...");
		mdlg.show();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// CreateGroup sets ttt and taskOneId, which onPostExecute reads afterwards on the
				// UI thread.
				CreateGroup(loginNum, userNameId);
				return null;
			}

			@Override
			protected void onPostExecute(Void vid) {
				mdlg.dismiss();
				int result = 0;
				String taskIds = "0";
				// A response of "offline" shows the offline notice and nothing else happens.
				if (taskOneId != null && taskOneId.equals("offline")) {
					Toast.makeText(context, "离线模式无法使用此功能，请恢复网络后重新登录！",
							1500).show();
				} else {
					try {
						// Without an active, available network a toast is shown and the method
						// returns before parsing.
						ConnectivityManager manager = (ConnectivityManager) context
								.getApplicationContext().getSystemService(
										Context.CONNECTIVITY_SERVICE);
						if (manager == null) {
							Toast.makeText(context, "当前网络不可用，请恢复网络后重试！",
									1500).show();
							return;
						} else {
							NetworkInfo networkinfo = manager
									.getActiveNetworkInfo();
							if (networkinfo == null
									|| !networkinfo.isAvailable()) {
								Toast.makeText(context, "当前网络不可用，请恢复网络后重试！",
										1500).show();
								return;
							} else {
								// The response must be a JSON object with an int "result" and a
								// string "taskId". A parse error shows the failure toast and
								// leaves taskIds as "0".
								JSONObject json = new JSONObject(taskOneId);
								result = json.getInt("result");
								taskIds = json.getString("taskId");
							}
						}

					} catch (JSONException e) {
						Toast.makeText(context, "创建失败！", 1500)
								.show();
						e.printStackTrace();
					}
					// taskIds "0" means no conversation was created, so only the failure toast is
					// shown.
					if (!"0".equals(taskIds)) {
						try {
							// Element 2 of getExistTaskWithId must be a numeric string. It is sent
							// as "nums" with type 3, and any error there is only logged.
							String num1 = (String) IMService.getExistTaskWithId(
									taskIds, context).get(2);
							Intent iss = new Intent(
									"com.bramero.vwechat.V1");
							iss.putExtra("type", 3);
							iss.putExtra("nums", Integer.parseInt(num1));
							context.sendBroadcast(iss);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The new list entry is named after the other user and typed "0". reserve1
						// holds the sorted member key from CreateGroup.
						ChatListInfo chatListInfo = new ChatListInfo();
						chatListInfo.setIsDel("false");
						chatListInfo.setReserve2(loginNum);
						chatListInfo.setListID(taskIds);
						chatListInfo.setSenderId(loginNum);
						chatListInfo.setSenderName(userName);
						String chatName = chatListInfo.getSenderName();
						chatListInfo.setLastTime("");
						System.out.println("chatName==" + chatName);
						chatListInfo.setReserve3(chatName);
						chatListInfo.setLoginNum(loginNum);
						chatListInfo.setReserve1(ttt);
						chatListInfo.setType("0");

						ChatListInfo info = imdao.getListInfoByListId(
								taskIds, loginNum);
						// Any result other than 200 ends in the failure toast even with a non-zero
						// taskId.
						if (result == 200) {
							// A list unknown locally gets a cache task entry and a saved row. A
							// known list is re-saved only if its id is "0", then renamed through
							// updateListInfoNameById.
							if (info == null) {// 如果群组列表为空，则插入该群 组
								SimpleDateFormat sdfs = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								// The task cache string is "0#<yyyy-MM-dd HH:mm:ss now>#0#".
								String task = "0#" + sdfs.format(new Date())
										+ "#0#";
								IMService.insertTaskToCach(taskIds
										+ "", task, context);

								imdao.saveListInfos(chatListInfo);
							} else {
								if ("0".equals(info.getListID()))
									imdao.saveListInfos(chatListInfo);
								imdao.updateListInfoNameById(info);
							}
							// Opens the new conversation with its id, name, member key and type
							// "0".
							Intent intent = new Intent(context,
									IMDetailActivity.class);
							intent.putExtra("taskId", taskIds + "");
							intent.putExtra("taskName", chatName);
							intent.putExtra("taskPhone", ttt);
							intent.putExtra("type", "0");
							context.startActivity(intent);
			
							// The current chat screen is finished and replaced with the
							// push-in/push-out transition.
							context.finish();
							context.overridePendingTransition(
									R.anim.push_in, R.anim.push_out);
						} else {
							Toast.makeText(context, "创建失败！", 1500)
									.show();
						}

					} else {
						Toast.makeText(context, "创建失败！", 1500).show();
					}

				}
			}

		}.execute();
	}

	/**
	 * Blocking HTTP call, so it must run off the main thread, as doInBackground does. The raw
	 * response is left in taskOneId for the caller.
	 */
	public void CreateGroup(String loginNum,String userNameId) {
		StringBuffer sb = new StringBuffer();
		ttt = userNameId;
		ttt = ttt + ";" + loginNum;
		// Both ids are sorted as strings and rejoined, so the key is the same whoever starts the
		// chat. For example "139" and "138" give "138;139". The ids must not contain ";".
		String[] tts = ttt.split(";");
		List<String> lists = Arrays.asList(tts);
		Collections.sort(lists);
		StringBuffer sbs = new StringBuffer();
		int i = 0;
		for (String name : lists) {
			if (i < lists.size() - 1) {
				sbs.append(name + ";");
			} else {
				sbs.append(name);
			}
			i++;
		}
		ttt = sbs.toString();
		// The server receives the sorted key, both user ids, a fixed subject text and type "0".
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("sortNames", ttt);
		param.put("sortNames", ttt);
		param.put("fromUserId", loginNum);
		param.put("toUserId", userNameId);
		param.put("subJect", "发起了聊天");
		param.put("type", "0");
		String url = URLConnect.getUrl(context.getApplicationContext())
				+ "imChatServlet" + "?act=insertChat";
		// The URL is the configured base plus "imChatServlet?act=insertChat". The response text is
		// stored unparsed.
		String content = URLClientUtil.AccessWeb(param, url);
		this.taskOneId = content;

	}

	
	/**
	 * The caller must set currentPos first. The SMS body is the message content followed by
	 * "[此消息来自<app name>-<sender name>-<login number>发送]", sent to the numbers Util.getMemberList
	 * returns for the message's list.
	 */
	public void SendMessage() {
		ArrayList<String> telNums = Util.getMemberList(context, ""
				+ chatList.get(currentPos).getListId());
		// The sender name is looked up from the message's login number in the contacts.
		String name = weixinService.getWeixinMenberNameByNum(chatList
				.get(currentPos).getLoginNum(), context);
		Util.sendSmsToMembers(context, telNums,
				chatList.get(currentPos).getContent()
						+ "[此消息来自"
						+ context.getString(R.string.app_name)
						+ "-"
						+ name
						+ "-"
						+ chatList.get(currentPos).getLoginNum()
						+ "发送]");

	}
	
	/**
	 * Service-number rows are matched first. Otherwise the side comes from isComeMsg "true", and
	 * reserve3 "1" to "7" selects text, image, voice, map, video, file or card. Any other reserve3
	 * value gives a system row. isComeMsg and reserve3 must be non-null, since equals is called on
	 * them.
	 */
	@Override
	public int getItemViewType(int position) {
		final ChatEntity entity = chatList.get(position);
		// Both reserve2 "6" and reserve3 "10" are required, e.g. reserve2 "6" with reserve3 "1" is
		// an ordinary text row.
		if ("6".equals(entity.getReserve2())
				&&	"10".equals(entity.getReserve3())) {
			return CHAT_SERVICE_NO;
		}else if (entity.getIsComeMsg().equals("true")) {
			if (entity.getReserve3().equals("1")) {
				return CHAT_LEFT_TEXT; // 文字
			} else if (entity.getReserve3().equals("2")) {
				return CHAT_LEFT_IMAGE; // 图像
			} else if (entity.getReserve3().equals("3")) {
				return CHAT_LEFT_VOICE; // 语音
			} else if (entity.getReserve3().equals("4")) {
				return CHAT_LEFT_MAP; // 地图
			} else if (entity.getReserve3().equals("5")) {
				return CHAT_LEFT_VIDEO; // 视频
			} else if (entity.getReserve3().equals("6")) {
				return CHAT_LEFT_FILE; // 文件
			} else if (entity.getReserve3().equals("7")) {
				return CHAT_LEFT_CARTE; //名片
			}else {
				return CHAT_COMMEN; // 系统
			}
		} else {
			// Outgoing rows use the same reserve3 codes and map to the even constants.
			if (entity.getReserve3().equals("1")) {
				return CHAT_RIGHT_TEXT;
			} else if (entity.getReserve3().equals("2")) {
				return CHAT_RIGHT_IMAGE;
			} else if (entity.getReserve3().equals("3")) {
				return CHAT_RIGHT_VOICE;
			} else if (entity.getReserve3().equals("4")) {
				return CHAT_RIGHT_MAP;
			} else if (entity.getReserve3().equals("5")) {
				return CHAT_RIGHT_VIDEO; // 视频
			} else if (entity.getReserve3().equals("6")) {
				return CHAT_RIGHT_FILE; // 文件
			} else if (entity.getReserve3().equals("7")) {
				return CHAT_RIGHT_CARTE; //名片
			}else {
				return CHAT_COMMEN; // 系统
			}
		}
	}

	/**
	 * ListView keeps separate recycled views for each type below this count. Types 0 to 14 are the
	 * ones produced here.
	 */
	@Override
	public int getViewTypeCount() {
		return 16;
	}
	
}
