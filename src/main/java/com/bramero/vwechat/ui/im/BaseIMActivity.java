/*
 * Runs one chat conversation screen. It turns typed text, voice clips, images, videos, files,
 * locations and cards into ChatEntity rows, saves each through messageStore when that is a
 * MessageManager or MeetingDao, appends it to chatEntities and redraws chatListView through
 * BaseIMAdapter. Each new message passes through prepareSendEntity, which applies the one-shot
 * sendMode and resets it to 1. Text goes to the onEntitySent hook, while attachments go through
 * uploadAttachment, whose worker thread calls uploadFile and reports back via updateSendStatus.
 * onBeforeInitViews, an empty hook, runs before initViews, which already reads messageStore,
 * listId and chatType.
 */
package com.bramero.vwechat.ui.im;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.bramero.emotionpage.emdata.UserInfo;
import com.bramero.emotionpage.emhttp.InterfaceService;
import com.bramero.emotionpage.emhttp.ModelInterface;
import com.bramero.emotionpage.emview.util.presetEmoji;
import com.bramero.emotionpage.emview.view.impl.EmViewLayout;
import com.bramero.emotionpage.emview.view.impl.EmotionAdapter;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.speech.SpeechInputView;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.common.ChatOp;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.adapter.AppGridViewPagerAdapter;
import com.bramero.vwechat.ui.im.adapter.GridViewAdapter;
import com.bramero.vwechat.ui.im.announcement.util.AESUtil;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.file.CallbackBundle;
import com.bramero.vwechat.ui.im.file.OpenFileDialog;
import com.bramero.vwechat.ui.im.message.db.MsgRelatedSharedPre;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.ChatType;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.model.IMTypeMach;
import com.bramero.vwechat.ui.im.util.AudioRecorder;
import com.bramero.vwechat.ui.im.util.ChatListView;
import com.bramero.vwechat.ui.im.util.FileIconUtils;
import com.bramero.vwechat.ui.im.util.StreamTool;
import com.bramero.vwechat.ui.im.videoRecorder.VideoRecorderActivity;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.meeting.db.MeetingDao;
import com.bramero.vwechat.util.Data;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.widget.FaceView;
import com.bramero.vwechat.view.Util;
import com.rennodor.component.album.Album;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BaseIMActivity extends BaseActivity implements TextWatcher {
    /**
     * Longest voice clip in seconds. recordTask auto-sends once recordSeconds passes it, and a
     * value of 0 switches the limit off because the check also requires a non-zero limit.
     */
    static int maxRecordSeconds = 60;
    static int minRecordSeconds = 1;
    /**
     * Voice-recorder states kept in recordState. These fields are static, so the state, elapsed
     * seconds and volume are shared by every instance of this class and its subclasses.
     */
    static int RECORD_IDLE = 0;
    static int RECORD_RECORDING = 1;
    static int RECORD_STOPPED = 2;
    /**
     * Written on the main thread by the voice button and recordHandler, and polled by the
     * recordTask loop on its own thread. That loop ends once the value leaves RECORD_RECORDING.
     */
    static int recordState = 0;
    /**
     * Elapsed seconds of the current clip. Each recordTask tick adds 0.2, and the value is
     * truncated to whole seconds when a clip is sent.
     */
    static float recordSeconds = 0;
    /**
     * Last amplitude read from the recorder. updateRecordIcon maps it to one of the volume images,
     * and it is reset to 0 whenever a clip stops.
     */
    static double recordVolume = 0;
    /**
     * Cleared when recordHandler auto-sends a clip at the time limit. The later ACTION_UP from the
     * finger still on the button then only sets it back, instead of stopping a recording a second
     * time. onResume also sets it back.
     */
    static boolean speakEnabled = true;
    protected ImageButton emojiButton;
    protected ImageButton fireSubmitButton;
    protected ImageButton fireCancelButton;
    public RelativeLayout functionLayout;
    protected Button voiceButton;
    protected LinearLayout textPanel;
    LinearLayout emojiPanel;
    protected LinearLayout bottomLayout;
    /**
     * Path of the last picked or captured image. The album and camera branches of onActivityResult
     * set it, and thumbnailPath holds the path that mode 2 messages send.
     */
    String imagePath;
    String thumbnailPath;
    protected LinearLayout moreLayout;
    Dialog voiceDialog;
    AudioRecorder audioRecorder;
    Thread recordThread;
    ImageView voiceDialogImage;
    protected ACache cache;
    protected ACache persistentCache;
    protected IntentFilter refreshFilter;
    TextView sendType2Text;
    LinearLayout sendTypeLayout;
    View locationView;
    /**
     * Message store for this screen. Most uses check for MessageManager (or MeetingDao in
     * sendMessage) before casting. With any other value, including null, those paths save and load
     * nothing, and new row ids stay -1.
     */
    protected Object messageStore;
    public LoadingDialog loadingDialog;
    protected ImageView moreIcon;
    protected LinearLayout cancelLayout;
    protected LinearLayout rootBottomLayout;
    protected MsgRelatedSharedPre msgSharedPref;
    protected LinearLayout lingxiLayout;
    protected TextView memberCountText;
    SpeechInputView speechInput;
    FaceView faceView;
    LinearLayout popupLayout;
    public PopupWindow popupWindow;
    LinearLayout popupFunction1Layout, popupFunction2Layout;
    ImageView popupAvatar;
    TextView popupNameText, popupPhoneText, popupPhoneText2;
    public LinearLayout sendTypePopupLayout;
    public PopupWindow sendTypePopup;
    LinearLayout sendType1Layout, sendType2Layout;
    ImageView sendType1Icon;
    TextView sendType1Text;
    ImageView sendType2Icon;
    private LayoutInflater inflater;
    private LinearLayout cancelButtonLayout;
    private LinearLayout okButtonLayout;
    TextView voiceHintText;
    ImageView voiceCancelImage;
    /**
     * Message handed in for forwarding, from the forwardContent extra in onCreate or from the
     * request 123 result. sendForwardEntity reads its fields and clears it after sending.
     */
    private ChatEntity forwardEntity;
    private ViewPager gridPager;
    private LinearLayout dotLayout;
    private EmViewLayout emojiLayout;
    /**
     * Number of function-panel pages: the item count divided by pageSize, rounded up.
     */
    private int pageCount;
    private List<GridView> pageViews;
    /**
     * Set by the video recorder and video picker results, and read by sendMessage mode 5 for the
     * path, thumbnail and size.
     */
    File videoFile;
    protected LinearLayout textInputLayout;
    LinearLayout secondInputLayout;
    public ChatListView chatListView;
    WeixinService weixinService;
    protected Button sendButton, groupButton;
    protected TextView titleText;
    protected InputMethodManager inputMethodManager;
    protected EditText messageInput, fireMessageInput;
    protected ImageButton submitButton, expressButton, addButton;
    /**
     * When false, sendMessage and sendCardMessage store new rows as failed ("false") and skip the
     * server hand-off.
     */
    protected boolean isOnline = true;
    protected String atNames = "";
    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on these together with
     * the literal codes 0, 1, 123, 10086 and 11001.
     */
    public final int REQUEST_CHOICE = 1234;
    final int REQUEST_VIDEO = 100;
    final int REQUEST_VIDEO_PICK = 101;
    protected String groupName = "";
    public String currentStatus = "0";
    /**
     * Passed as the last argument of getDetailInfosByMaxID when loadMoreMessages fetches older
     * pages.
     */
    protected String maxMsgId = "";
    /**
     * Both are updated by the list's scroll listener, and canLoadMore reads both.
     */
    protected int firstVisibleIndex = 0;
    protected int visibleCount = 0;
    /**
     * Rows the adapter shows. Every send appends here, and every refresh hands this list back to
     * the adapter with setDataList.
     */
    public List<ChatEntity> chatEntities = new ArrayList<>();
    protected BaseIMAdapter chatAdapter = null;
    public boolean functionPanelShown = false;
    /**
     * Bytes of the latest image thumbnail or map snapshot. sendMessage Base64-encodes them for
     * image (mode 2) and location (mode 4) messages.
     */
    byte[] thumbnailBytes = new byte[0];
    protected final int CHAT_DETAIL_REQUEST = 345;
    protected String currentUser = "";
    public String listId = "";
    public String taskName = "";
    protected String taskId = "";
    protected String senderId = "";
    public String reqType = "";
    /** A service account chat: the account id ("0" for none) and its avatar. */
    public String serviceNoId = "0";
    public String serviceNoAvatar = "";
    protected Map<String, Boolean> atMap = new HashMap<String, Boolean>();
    /**
     * Maps a message row id to its upload progress. An entry also marks an upload as running, so
     * uploadAttachment skips a row that is already present. A failed upload removes its entry.
     */
    public Map<Integer, Integer> progressMap = new HashMap<Integer, Integer>();
    /** member number + avatar path -> avatar path of the senders shown */
    public Map<String, String> map_touxiang = new HashMap<String, String>();
    /** uuid -> true while a message is handed to the connection and not answered yet */
    public Map<String, Boolean> sendingMap = new HashMap<String, Boolean>();
    private boolean showConferenceItem = false;
    /**
     * Function-panel items per grid page.
     */
    private int pageSize = 8;
    private int currentPage = 0;
    List<Map<String, Object>> gridItems = new ArrayList<Map<String, Object>>();
    protected String chatType = "";
    boolean emojiPanelShown = false;
    float touchDownX = 0;
    /**
     * Set from the send-type popup or setSafeSend. When true, sendTextMessage asks for
     * confirmation in chat type "1" and otherwise sends with the receipt label.
     */
    boolean safeSendEnabled = false;
    protected int lastInputLength = 0;
    Context appContext = this;
    float touchDownY = 0;
    /**
     * Armed when the finger slides up far enough during a voice recording. ACTION_UP then deletes
     * the clip instead of sending it.
     */
    boolean cancelVoiceSend = false;
    /**
     * Page number of the last loaded page. loadMoreMessages raises it and undoes the raise when a
     * short page shows nothing more is left.
     */
    protected int pageIndex = 1;
    /**
     * Name of the current clip, chosen on touch-down of the voice button. It is read again when
     * the clip is sent or deleted.
     */
    String voiceFileName = "";
    protected String taskPhone = "";
    protected String lastSendTime = "";
    /**
     * Protrait value the next message gets: 1 normal, 2 receipt, 3 safe SMS, 9 for the fire input.
     * prepareSendEntity copies it into the entity and sets it back to 1, so any other mode holds
     * for one message only.
     */
    int sendMode = 1;
    protected int sourceId = 0;
    /**
     * Formats the epoch-millis send time into the sendTime field of the upload header.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Comma-terminated list of mentioned ids, for example "1001,1002,". The member picker result
     * adds to it, and the next text message moves it into audioInfo and clears it.
     */
    protected String atPhones = "";
    protected final int DETAIL_REQUEST_CODE = 19999;
    /**
     * Set together by showCardDialog: the card id becomes the content of the mode 7 message, and
     * the name its tvInfoDes.
     */
    protected String cardTaskId = "";
    protected String cardSenderName = "";
    public int dialogId = 0;
    /**
     * onCreateDialog builds the file dialog only for this id, which is 0.
     */
    int fileDialogId = 0;

    /**
     * Main-thread list updates by message code. 0 and 1 redraw after loadMoreMessages (0 when no
     * older rows came), 2 and 3 reload from the store, 4 shows the storage error, 5 broadcasts a
     * refresh and 6 selects the last row.
     */
    protected Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    chatAdapter.setDataList(chatEntities);
                    chatAdapter.notifyDataSetChanged();
                    // The "true" argument is passed only when loadMoreMessages found no older
                    // rows, which marks the end of the history.
                    chatListView.onLoadComplete("true");
                    break;
                case 1:
                    chatAdapter.setDataList(chatEntities);
                    chatAdapter.notifyDataSetChanged();
                    chatListView.onLoadComplete();
                    break;
                case 2:
                    reloadMessages();
                    break;
                case 3:
                    reloadMessages();
                    break;
                case 4:
                    Toast.makeText(BaseIMActivity.this,
                            getString(R.string.show_sd_error),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 5: {
                    // Sent as a broadcast, which refreshReceiver of this screen, and of any other
                    // instance still registered, turns into message 2.
                    Intent intent = new Intent("DETAIL_REFRESH_BROADCAST");
                    intent.putExtra("type", 1);
                    sendBroadcast(intent);
                    break;
                }
                case 6: {
                    ListAdapter l = chatListView.getAdapter();
                    // Only runs when the list has more than one row, and selects the last index.
                    if (l != null && l.getCount() > 1) {
                        chatListView.setSelection(l.getCount() - 1);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Lets callbacks from other threads close the loading dialog (1), show a toast with msg.obj
     * (2), or pass msg.obj to buiderShow (3).
     */
    protected Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                        loadingDialog.dismiss();
                    }
                    break;
                }
                case 2: {
                    // Concatenating with "" turns a null obj into the text "null" instead of
                    // throwing.
                    String value = msg.obj + "";
                    showToast(value);
                    break;
                }
                case 3: {
                    String value = msg.obj + "";
                    buiderShow(value);
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Timer loop on its own thread. Every 200 ms it adds 0.2 s, samples the recorder amplitude and
     * asks recordHandler to redraw the volume icon. After about 300 ticks recordSeconds exceeds
     * 60, and it posts message 2 so the clip is sent. The loop ends when the main thread moves
     * recordState off RECORD_RECORDING.
     */
    Runnable recordTask = new Runnable() { // run on sub thread
        @Override
        public void run() {
            recordSeconds = 0;
            while (recordState == RECORD_RECORDING) {
                if (recordSeconds > maxRecordSeconds && maxRecordSeconds != 0) {
                    recordHandler.sendEmptyMessage(2);
                } else {
                    try {
                        Thread.sleep(200);
                        recordSeconds += 0.2;
                        // Checked again after the sleep because the main thread may have stopped
                        // the recorder meanwhile. The amplitude is read only while recording
                        // continues.
                        if (recordState == RECORD_RECORDING) {
                            recordVolume = audioRecorder.getMaxAmplitude();
                            recordHandler.sendEmptyMessage(1);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Recorder steps on the main thread. Message 0 stops a clip and, under one second, shows the
     * too-short toast and returns to idle. Message 1 redraws the volume icon, and message 2 stops
     * and sends the clip.
     */
    Handler recordHandler = new Handler() { // run on main thread
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // try to stop
                    if (recordState == RECORD_RECORDING) {
                        recordState = RECORD_STOPPED;
                        if (voiceDialog.isShowing()) {
                            voiceDialog.dismiss();
                        }
                        // Stopping is skipped when the recorder reported an error, since the voice
                        // button never called startRecording for such a recorder.
                        if (audioRecorder.hasError == false) {
                            audioRecorder.stopRecording();
                            recordVolume = 0;
                        }
                        if (recordSeconds < 1) {
                            if (audioRecorder.hasError == false) {
                                showVoiceTooShortToast();
                            }
                            recordState = RECORD_IDLE;
                        }
                    }
                    break;
                case 1: // update icon
                    updateRecordIcon();
                    break;
                case 2: // auto send
                    // 暂时禁止说话
                    speakEnabled = false;
                    // 恢复说话按钮
                    voiceButton.setBackgroundResource(R.drawable.fu_press_say);
                    voiceButton.setText("按住 说话");

                    // Only acts while recording. The message 2 that onPause posts when idle
                    // therefore changes just the button look and speakEnabled, and onResume sets
                    // speakEnabled back.
                    if (recordState == RECORD_RECORDING) {
                        recordState = RECORD_STOPPED;
                        if (voiceDialog.isShowing()) {
                            voiceDialog.dismiss();
                        }
                        audioRecorder.stopRecording();
                        recordVolume = 0;
                        // 录取文件发送
                        if (audioRecorder.hasError == false) {
                            BaseIMActivity.this.sendMessage(3, "");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives DETAIL_REFRESH_BROADCAST, which uiHandler message 5 also sends. Every type ends in
     * reloadMessages: types 1 and 2 through message 2, and any other through message 3.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context cxt, Intent it) {
            if (it.getAction().equals("DETAIL_REFRESH_BROADCAST")) {
                if (it.getIntExtra("type", -1) == 1) {
                    uiHandler.sendEmptyMessage(2);
                } else if (it.getIntExtra("type", -1) == 2) {// 发送消息回复回执内容
                    uiHandler.sendEmptyMessage(2);
                } else {
                    uiHandler.sendEmptyMessage(3);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the key provider for the emotion library before any views are inflated.
        setupInterfaceListener();
        setContentView(R.layout.im_msg_detail);
        cache = ACache.get(this);
        msgSharedPref = new MsgRelatedSharedPre(appContext);
        persistentCache = ACache.get(this, true);
        currentUser = getCurrentUser(currentUser);
        reqType = getIntent().getStringExtra("req_type");

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        this.weixinService = new WeixinService();

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("DETAIL_REFRESH_BROADCAST");
        registerReceiver(refreshReceiver, filter);
        // onBeforeInitViews runs first because initViews already reads messageStore, listId and
        // chatType. bindListeners needs the views that initViews finds, and onAfterInitViews and
        // handlePendingShares run once all of them exist.
        onBeforeInitViews();
        initViews();
        bindListeners();
        initPopupWindow();
        onAfterInitViews();
        handlePendingShares();
        // A message to forward can arrive in the starting intent. It is sent once and the extra is
        // removed, so a later read of the same intent finds nothing to resend.
        forwardEntity = (ChatEntity) getIntent().getParcelableExtra("forwardContent");
        if (forwardEntity != null) {
            sendForwardEntity(forwardEntity);
            getIntent().removeExtra("forwardContent");
        }
        // Starts with no uploads marked as running, so uploadAttachment accepts every row again.
        progressMap.clear();
    }

    private void setupInterfaceListener() {
        InterfaceService.setListener(new ModelInterface() {
            @Override
            public String getAESKey() {
                // Each key request refreshes the static UserInfo fields from the current login
                // before returning the AES key for the login number.
                UserInfo.UserCropId = LoginUtil.getCorpID();
                UserInfo.UserTel = LoginUtil.getLN();
                UserInfo.UserMemberId = LoginUtil.getMemberID();
                UserInfo.platform = "VWT";
                UserInfo.client_version = AppUtils.getVersionName(appContext);//版本号
                UserInfo.mobileNetwork = NetworkUtils.getNetworkName(appContext);//网络
                return AESUtil.getAesKey(appContext, LoginUtil.getLN(appContext));
            }
        });
    }

    public void sendForwardEntity(ChatEntity chatEntity) {
        // prepareSendEntity receives the forwarded entity itself and returns it, or returns null
        // when the fire channel is full. The branches on reserve3, the original mode, choose which
        // of content, audioInfo, showImage and tvInfoDes are carried over, and mode 3 keeps the
        // fields as they are. Integer.parseInt throws for a reserve3 that is not a number.
        ChatEntity entity = prepareSendEntity(chatEntity);
        if (entity != null) {
            int protraitParse = Integer.parseInt(entity.getReserve3());
            if (protraitParse == 1) {
                entity.setContent(entity.getContent());
                entity.setAudioInfo(forwardEntity.getAudioInfo());
                entity.setShowImage(forwardEntity.getShowImage());
            } else if (protraitParse == 2) {
                entity.setAudioInfo(forwardEntity.getAudioInfo());
                entity.setContent(forwardEntity.getContent());
                entity.setShowImage(forwardEntity.getShowImage());
            } else if (protraitParse == 3) {

            } else if (protraitParse == 4) {
                entity.setContent(entity.getContent());
                entity.setAudioInfo("");
                entity.setShowImage(forwardEntity.getShowImage());
            } else if (protraitParse == 5) {
                entity.setAudioInfo(forwardEntity.getAudioInfo());
                entity.setContent(forwardEntity.getContent());
                entity.setShowImage(forwardEntity.getShowImage());
            } else if (protraitParse == 6) {
                entity.setContent(forwardEntity.getContent());
                entity.setAudioInfo(forwardEntity.getAudioInfo());
                entity.setShowImage(forwardEntity.getShowImage());
            } else if (protraitParse == 7) {
                entity.setContent(entity.getContent());
                entity.setAudioInfo("");
                entity.setShowImage("");
                entity.setTvInfoDes(forwardEntity.getTvInfoDes());
            } else if (protraitParse == 8) {
                entity.setContent(entity.getContent());
                entity.setAudioInfo(forwardEntity.getAudioInfo());
                entity.setShowImage(forwardEntity.getShowImage());
                entity.setTvInfoDes(forwardEntity.getTvInfoDes());
            }

            entity.setName(taskName);
            entity.setNameId(LoginUtil.getMemberID(appContext));
            entity.setListId(listId);
            entity.setState("true");
            entity.setLoginNum(LoginUtil.getMemberID(appContext));
            entity.setReserve1("sending");
            entity.setReserve3(protraitParse + "");
            entity.setIsComeMsg("false");
            entity.setUuid(UUID.randomUUID().toString());
            lastSendTime = System.currentTimeMillis() + "";
            entity.setChatTime(lastSendTime);
            // Ordering value: one above the last row's tvInfoTime, so 41 becomes 42, or 0 in an
            // empty chat. new Long throws NumberFormatException if the last value is not numeric.
            if (chatEntities.size() > 0) {
                entity.setTvInfoTime((new Long(chatEntities.get(chatEntities.size() - 1).getTvInfoTime()) + 1) + "");
            } else {
                entity.setTvInfoTime("0");
            }
            int detailId = -1;
            // The conversation row is saved before the detail row. With any other store the id
            // stays -1.
            if (messageStore instanceof MessageManager) {
                saveChatListInfo();
                detailId = ((MessageManager) messageStore).saveDetailInfos(entity);
            }
            entity.setId(detailId);
            // The row is shown with protrait 6, replacing the sendMode value that
            // prepareSendEntity wrote.
            entity.setProtrait(6);
            chatEntities.add(entity);
            chatListView.addNewItem();
            refreshChatList(true);
            onEntitySent(entity, 0, false);
            showToast("已发送");
            // The screen closes after forwarding unless the caller passed isSame=true.
            if (!getIntent().getBooleanExtra("isSame", false)) {
                finish();
            }
            forwardEntity = null;
        }
    }

    protected void onBeforeInitViews() {
    }

    /** Sends what another app shared into this chat (VWeChatApplication's share message). */
    public void handlePendingShares() {
    }

    /** Whether the last message row is on screen. */
    protected boolean isAtBottom() {
        return chatListView.getLastVisiblePosition() >= chatListView.getCount() - 1;
    }

    public void onAfterInitViews() {
    }

    /**
     * The member popup is built once and reused. It never takes focus and closes on outside
     * touches. Its two rows dial the shown phone and short number with ACTION_CALL, which places
     * the call directly and needs the CALL_PHONE permission.
     */
    public void initPopupWindow() {
        popupLayout = (LinearLayout) View.inflate(this,
                R.layout.im_msg_detail_popup, null);
        popupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        popupWindow.update();
        popupLayout.setFocusableInTouchMode(true);

        // popup
        popupNameText = (TextView) popupLayout.findViewById(R.id.pop_tv_name);
        popupAvatar = (ImageView) popupLayout.findViewById(R.id.pop_touxiang);
        popupPhoneText = (TextView) popupLayout
                .findViewById(R.id.pop_phone_num);
        popupPhoneText2 = (TextView) popupLayout
                .findViewById(R.id.pop_phone_num1);
        popupFunction1Layout = (LinearLayout) popupLayout
                .findViewById(R.id.ll_function1);
        popupFunction2Layout = (LinearLayout) popupLayout
                .findViewById(R.id.ll_function2);
        popupFunction1Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri
                        .parse("tel:" + popupPhoneText.getText()));
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        popupFunction2Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri
                        .parse("tel:" + popupPhoneText2.getText()));
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
    }

    /** Fills the member popup (name, phone, short number) for the member shown. */
    public void initPopupData(String nameId) {
        // Only the first matching contact is shown. With no match, the popup keeps whatever it
        // showed before.
        List<WeixinInfo> infos = weixinService.getWeixinAdressByNum(nameId, this);
        if (infos.isEmpty()) {
            return;
        }
        popupNameText.setText(infos.get(0).getMemberName());
        popupPhoneText.setText(infos.get(0).getTelNum());
        popupPhoneText2.setText(infos.get(0).getShortNum());
    }

    /**
     * Builds a fresh send-type popup on every call. The first option reads as safe send for chat
     * type "1" and as receipt otherwise, and its tag records which one so the click can tell them
     * apart. The option matching the current safeSendEnabled state is highlighted.
     */
    public void showSafePopuWindows(final View addView) {

        sendTypePopupLayout = (LinearLayout) View.inflate(this,
                R.layout.im_msg_send_popup, null);
        sendTypePopup = new PopupWindow(sendTypePopupLayout,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] location = new int[2];
        sendTypePopup.setFocusable(false);
        sendTypePopup.setOutsideTouchable(true);
        sendTypePopup.setAnimationStyle(R.style.AnimationPreview_fade);
        sendTypePopup.update();
        sendTypePopupLayout.setFocusableInTouchMode(true);

        sendType1Layout = (LinearLayout) sendTypePopupLayout
                .findViewById(R.id.ll_sendtype1);
        sendType2Layout = (LinearLayout) sendTypePopupLayout
                .findViewById(R.id.ll_sendtype2);
        sendType1Icon = (ImageView) sendTypePopupLayout
                .findViewById(R.id.iv_sendtype1);
        sendType2Icon = (ImageView) sendTypePopupLayout
                .findViewById(R.id.iv_sendtype2);
        sendType1Text = (TextView) sendTypePopupLayout
                .findViewById(R.id.tv_sendtype1);
        sendType2Text = (TextView) sendTypePopupLayout
                .findViewById(R.id.tv_sendtype2);

        if ("1".equals(chatType)) {
            sendType1Text.setText("安全发送");
            sendType1Text.setTag(true);
        } else {
            sendType1Text.setText("消息回执");
            sendType1Text.setTag(false);
        }

        if (safeSendEnabled) {
            sendType1Icon.setBackgroundResource(R.drawable.send_type1);
            sendType1Text.setTextColor(Color.parseColor("#81bb00"));
            sendType2Icon
                    .setBackgroundResource(R.drawable.send_type2_normal);
            sendType2Text.setTextColor(Color.BLACK);
        } else {
            sendType1Icon
                    .setBackgroundResource(R.drawable.send_type1_normal);
            sendType1Text.setTextColor(Color.BLACK);
            sendType2Icon.setBackgroundResource(R.drawable.send_type2);
            sendType2Text.setTextColor(Color.parseColor("#81bb00"));
        }

        sendType1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag true (chat type "1") only restyles the send button, because mode 3 is set
                // later by the confirm dialog in showSafeSendConfirm. Tag false sets receipt mode
                // 2 for the next message. A null tag is treated like true.
                Boolean isSafeSend = (Boolean) sendType1Text.getTag();
                if (isSafeSend == null || isSafeSend) {
                    submitButton
                            .setBackgroundResource(R.drawable.safe_msg_submit_xml_bg);
                } else {
                    sendMode = 2;
                }
                safeSendEnabled = true;
                sendTypePopup.dismiss();
            }
        });
        sendType2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitButton.setBackgroundResource(R.drawable.item_im_fasong);
                safeSendEnabled = false;
                sendMode = 1;
                sendTypePopup.dismiss();
            }
        });

        // measure(0, 0) passes unspecified specs, so the popup gets its natural size. It is then
        // centred over addView with its bottom at the view's top. For example, a view at x=100
        // that is 80 wide, with a popup 200 wide, gives x = 100 + 40 - 100 = 40.
        sendTypePopupLayout.measure(0, 0);
        int width = sendTypePopupLayout.getMeasuredWidth();
        int height = sendTypePopupLayout.getMeasuredHeight();
        addView.getLocationOnScreen(location);
        sendTypePopup.showAtLocation(addView, 0,
                ((location[0] + addView.getWidth() / 2) - width / 2),
                (location[1] - height));
    }

    /**
     * Closes the member and send-type popups if either is showing. Almost every input handler
     * calls this first.
     */
    protected void dismissPopups() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (sendTypePopup != null && sendTypePopup.isShowing()) {
            sendTypePopup.dismiss();
        }
    }

    /**
     * Decides from the scroll state whether the user is near the end of chatEntities. With 5 to 10
     * visible rows, at most 10 rows may lie after the first visible one; with 0 to 4 visible rows,
     * at most 4. Example: 30 rows, first visible 22 and 6 visible gives 30 - 22 - 1 = 7, so the
     * result is true. More than 10 visible rows always gives false.
     */
    protected boolean canLoadMore() {
        if (visibleCount > 4 && visibleCount <= 10) {
            return (chatEntities.size() - firstVisibleIndex - 1) <= 10;
        } else if (visibleCount >= 0 && visibleCount <= 4) {
            return (chatEntities.size() - firstVisibleIndex - 1) <= 4;
        }
        return false;
    }


    public void initViews() {
        // Chat identity comes from the intent extras. Any of these may be null when the starter
        // did not set them.
        taskName = getIntent().getStringExtra("taskName");
        taskPhone = getIntent().getStringExtra("taskPhone");
        senderId = getIntent().getStringExtra("senderId");

        textInputLayout = (LinearLayout) findViewById(R.id.rl_im_detail);
        rootBottomLayout = (LinearLayout) findViewById(R.id.rlbottom);
        titleText = (TextView) findViewById(R.id.txt_sender);
        memberCountText = (TextView) findViewById(R.id.txt_member_number);
        secondInputLayout = (LinearLayout) findViewById(R.id.ll_fasong);

        chatListView = (ChatListView) findViewById(R.id.im_message_list);
        chatListView.setDefaultSize(15);

        sendButton = (Button) findViewById(R.id.btn_all);
        groupButton = (Button) findViewById(R.id.btn_group);
        sendTypeLayout = (LinearLayout) findViewById(R.id.ll_sendtype_include);
        locationView = findViewById(R.id.ll_weizhi);
        addButton = (ImageButton) findViewById(R.id.msg_add);
        emojiButton = (ImageButton) findViewById(R.id.msg_emoji);
        messageInput = (EditText) findViewById(R.id.msg_content);
        fireSubmitButton = (ImageButton) findViewById(R.id.msg_submit_fire);
        fireCancelButton = (ImageButton) findViewById(R.id.msg_cancel_fire);
        fireMessageInput = (EditText) findViewById(R.id.fire_msg_content);

        faceView = new FaceView(this, messageInput);
        emojiLayout = (EmViewLayout) findViewById(R.id.EmViewLayout);
        submitButton = (ImageButton) findViewById(R.id.msg_submit); // 发送消息
        expressButton = (ImageButton) findViewById(R.id.msg_express); // 表情符号

        voiceButton = (Button) findViewById(R.id.msg_yuyin);
        textPanel = (LinearLayout) findViewById(R.id.ll_show1);
        emojiPanel = (LinearLayout) findViewById(R.id.ll_show2);
        lingxiLayout = (LinearLayout) findViewById(R.id.lingxi_layout);

        okButtonLayout = (LinearLayout) findViewById(R.id.ll_button_ok);
        cancelButtonLayout = (LinearLayout) findViewById(R.id.ll_button_cancel);
        speechInput = new SpeechInputView(this,
                (ImageView) findViewById(R.id.iv_speak));
        bottomLayout = (LinearLayout) findViewById(R.id.llbottom);

        functionLayout = (RelativeLayout) findViewById(R.id.function_layout);
        pageCount = (int) Math.ceil(gridItems.size() * 1.0 / pageSize);

        // The org-style panel (conference id 10, fire, safe send) is chosen when the conversation
        // row is missing, has no type, or has type "1". Any other type, or a store that is not a
        // MessageManager, gets the plain panel.
        if (messageStore instanceof MessageManager) {
            String memberId = LoginUtil.getMemberID(this);
            ChatListInfo linkman = ((MessageManager) messageStore).getListInfoByListId(listId, memberId);
            if (linkman == null || StringUtils.isEmpty(linkman.getType()) || linkman.getType().equals("1")) {
                showConferenceItem = true;
                setupGridPager(true);
            } else {
                showConferenceItem = false;
                setupGridPager(false);
            }
        } else {
            showConferenceItem = false;
            setupGridPager(false);
        }

        refreshChatInfo();

        moreLayout = (LinearLayout) findViewById(R.id.ll_more);
        cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
        moreIcon = (ImageView) findViewById(R.id.more_icon);
        // Per-conversation background. Type 1 reads a stored resource id, type 2 a stored image
        // path decoded by loadScaledDrawable, and type 0, the default, keeps the layout's
        // background.
        SharedPreferences setPref = getSharedPreferences("chatBackground", 0);
        int config = setPref.getInt("chatBackgroundType"
                + LoginUtil.getMemberID() + listId, 0);
        if (config == 1) {
            int colorId = setPref.getInt(currentUser + listId, getResources().getColor(R.color.color_f3f4f5));
            textInputLayout.setBackgroundResource(colorId);
        } else if (config == 2) {
            String imageStr = setPref.getString(currentUser + listId, "");
            if (imageStr != null) {
                File imgFile = new File(imageStr);
                if (imgFile.exists()) {
                    Drawable loadBackImage = loadScaledDrawable(imgFile);
                    textInputLayout.setBackgroundDrawable(loadBackImage);
                }
            }

        }
        // Restores a draft that onPause saved under memberId_im_content_listId. The text watcher
        // is attached later in bindListeners, so the add and send buttons are switched here by
        // hand.
        if (!TextUtils.isEmpty(cache.getAsString(LoginUtil.getMemberID()
                + "_im_content_" + listId))) {
            messageInput.setText(cache.getAsString(LoginUtil.getMemberID()
                    + "_im_content_" + listId));
            addButton.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the function-panel items as maps of id, name and image. Five items are always present
     * (ids 1, 2, 3, 4, 6). isOrg adds 10, 9 and 11 for 8 items, otherwise 8 and 12 are added for
     * 7. Item 12's icon follows safeSendEnabled.
     */
    List<Map<String, Object>> buildGridItems(boolean isOrg) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

        Map<String, Object> item1 = new HashMap<String, Object>();
        item1.put("id", 1);
        item1.put("name", "图片");
        item1.put("image", R.drawable.app_panel_pic_icon);

        items.add(item1);
        Map<String, Object> item2 = new HashMap<String, Object>();
        item2.put("id", 2);
        item2.put("name", "位置");
        item2.put("image", R.drawable.app_panel_location_icon);

        items.add(item2);

        Map<String, Object> item3 = new HashMap<String, Object>();
        item3.put("id", 3);
        item3.put("name", "视频");
        item3.put("image", R.drawable.app_panel_video_icon);
        items.add(item3);

        Map<String, Object> item4 = new HashMap<String, Object>();
        item4.put("id", 4);
        item4.put("name", "文件");
        item4.put("image", R.drawable.app_panel_efile_icon);
        items.add(item4);

        Map<String, Object> item6 = new HashMap<String, Object>();
        item6.put("id", 6);
        item6.put("name", "名片");
        item6.put("image", R.drawable.app_panel_carte_icon);
        items.add(item6);

        if (!isOrg) {
            Map<String, Object> item8 = new HashMap<String, Object>();
            item8.put("id", 8);
            item8.put("name", "电话会议");
            item8.put("image", R.drawable.app_panel_conferencecall_icon);
            items.add(item8);
        }

        if (isOrg) {
            Map<String, Object> item10 = new HashMap<String, Object>();
            item10.put("id", 10);
            item10.put("name", "电话会议");
            item10.put("image", R.drawable.app_panel_conferencecall_icon);
            items.add(item10);
        }


        if (isOrg) {

            Map<String, Object> item9 = new HashMap<String, Object>();
            item9.put("id", 9);
            item9.put("name", "阅后即焚");
            item9.put("image", R.drawable.app_panel_fire_icon);
            items.add(item9);
        }

        if (isOrg) {
            Map<String, Object> item11 = new HashMap<String, Object>();
            item11.put("id", 11);
            item11.put("name", "安全发送");
            item11.put("image", R.drawable.message2_icon);
            items.add(item11);
        }
        if (!isOrg) {
            Map<String, Object> item12 = new HashMap<String, Object>();
            item12.put("id", 12);
            item12.put("name", "消息回执");
            if (safeSendEnabled) {
                item12.put("image", R.drawable.message_icon);
            } else {
                item12.put("image", R.drawable.message2_icon);
            }
            items.add(item12);
        }
        return items;
    }


    /**
     * The user's own account always passes. Any other contact passes only when
     * LoginUtil.getRuleInfo returns 0, and a null contact fails.
     */
    private boolean hasPermission(WeixinInfo contact) {
        boolean ret = false;
        if (contact != null) {
            if (LoginUtil.getMemberID().equals(contact.getId())) {
                ret = true;
            } else {
                int result = LoginUtil.getRuleInfo(contact.getCorpId(),
                        contact.getRoleAuth(), contact.getVisitAuth(), contact);
                if (result == 0) {
                    ret = true;
                }
            }
        }
        return ret;
    }


    /**
     * Rebuilds the function panel from scratch. initViews, every add-button press and the chat
     * settings result all call it.
     */
    private void setupGridPager(boolean isOrg) {

        gridItems.clear();
        gridItems = buildGridItems(isOrg);

        // 没有权限时去掉电话会议
        if (isOrg && !hasPermission(new WeixinService().getMemberInfo(taskPhone, appContext))) {
            // The item is removed inside the for-each and followed at once by break, so the
            // iterator is never advanced after the list changed.
            for (Map<String, Object> item : gridItems) {
                if (item.get("id").equals(10)) {
                    gridItems.remove(item);
                    break;
                }
            }
        }
        gridPager = (ViewPager) findViewById(R.id.gridviewpager);
        dotLayout = (LinearLayout) findViewById(R.id.ll_dot);
        inflater = LayoutInflater.from(this);
        // Pages are items / 8, rounded up. The 7 or 8 items built here fit on one page, while 9
        // items would need 2.
        pageCount = (int) Math.ceil(gridItems.size() * 1.0 / pageSize);
        pageViews = new ArrayList<GridView>();
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = (GridView) inflater.inflate(
                    R.layout.appgridview, gridPager, false);
            try {
                gridView.setSelector(new ColorDrawable(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            gridView.setAdapter(new GridViewAdapter(this, i, pageSize, true,
                    gridItems, taskPhone, listId));
            pageViews.add(gridView);
        }
        gridPager.setAdapter(new AppGridViewPagerAdapter(pageViews));
        dotLayout.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            dotLayout.addView(inflater.inflate(R.layout.dot, null));
        }
        // The first dot starts out marked as selected.
        dotLayout.getChildAt(0).findViewById(R.id.v_dot)
                .setBackgroundResource(R.drawable.dot_selected);
        // The page listener and the dot row are used only with more than 8 items, which means more
        // than one page. Otherwise the dots are hidden.
        if (gridItems.size() > 8) {
            gridPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // currentPage tracks the marked dot, so the old one can be reset before the
                    // new one is marked.
                    dotLayout.getChildAt(currentPage)
                            .findViewById(R.id.v_dot)
                            .setBackgroundResource(R.drawable.dot_normal);
                    dotLayout.getChildAt(position)
                            .findViewById(R.id.v_dot)
                            .setBackgroundResource(R.drawable.dot_selected);
                    currentPage = position;
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } else {
            dotLayout.setVisibility(View.GONE);
            findViewById(R.id.v_dot).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Switches between the text panel and emojiPanel and swaps the toggle button's icon. Opening
     * hides the keyboard for both inputs, and also closes the emoji layout when expressButton's
     * tag marks it as open.
     */
    void toggleEmojiPanel() {

        if (emojiPanelShown) {
            if (messageInput.getLineCount() >= 3) {
                textPanel.setVisibility(View.VISIBLE);

            } else {
                textPanel.setVisibility(View.VISIBLE);
            }
            emojiPanel.setVisibility(View.GONE);
            expressButton.setBackgroundResource(R.drawable.item_im_biaoqing);
            emojiPanelShown = false;
        } else {
            textPanel.setVisibility(View.GONE);
            emojiPanel.setVisibility(View.VISIBLE);
            expressButton.setBackgroundResource(R.drawable.item_im_jianpan);
            inputMethodManager.hideSoftInputFromWindow(
                    messageInput.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(
                    fireMessageInput.getWindowToken(), 0);
            if (expressButton.getTag() != null) {
                hideEmojiPanel();
            }
            emojiPanelShown = true;
        }
    }

    /** The function panel was closed: the keyboard comes back for the text input. */
    public void onFunctionLayoutHidden() {
        // Shows the keyboard for messageInput once the function panel has closed.
        inputMethodManager.showSoftInput(messageInput, 0);
    }

    /**
     * Swaps the normal bottom bar for the fire bar, closes the function panel and puts the
     * keyboard on fireMessageInput.
     */
    public void showFireInput() {
        findViewById(R.id.llbottom_fire).setVisibility(View.VISIBLE);
        findViewById(R.id.llbottom).setVisibility(View.GONE);
        findViewById(R.id.function_layout).setVisibility(View.GONE);
        fireMessageInput.requestFocus();
        functionPanelShown = false;
        inputMethodManager.showSoftInput(fireMessageInput, 0);
    }

    /**
     * Returns to the normal bar, clears the fire draft and hides the keyboard for both inputs.
     */
    public void hideFireInput() {
        findViewById(R.id.llbottom_fire).setVisibility(View.GONE);
        findViewById(R.id.llbottom).setVisibility(View.VISIBLE);
        functionPanelShown = false;
        fireMessageInput.setText("");
        inputMethodManager.hideSoftInputFromWindow(
                messageInput.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(
                fireMessageInput.getWindowToken(), 0);
    }

    /**
     * Yes sets mode 3 just before sendMessage, whose prepareSendEntity applies it to this one
     * message and resets it. No only closes the dialog and keeps the text in the input.
     */
    void showSafeSendConfirm() {
        AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        builder.setMessage("确认发送安全短信？")
                .setCancelable(false)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        sendMode = 3;
                        sendMessage(1, "安全短信");
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private int getSelectionIndex(EditText editText) {// 获取光标位置
        return editText.getSelectionStart();
    }

    /**
     * Inserts at the selection start, and the text after the cursor shifts right.
     */
    private void insertText(EditText editText, String content) {
        int index = getSelectionIndex(editText);
        Editable editable = editText.getText();
        editable.insert(index, content);
    }

    /**
     * Hook that onTextChanged calls with the full text whenever the text is not empty. It is empty
     * here.
     */
    protected void onTextEdited(String text) {
    }

    protected void handleAtDeletion() {
        int index = 0;
        if (messageInput.getSelectionStart() == messageInput.getText().length()) {// 最后字符
            try {
                index = messageInput.getSelectionStart();// 获取光标
                String editStr = messageInput.getText().toString();
                // substring(index - 1) runs to the end of the text. The check above puts the
                // cursor at the end, so this is exactly the last character.
                if (index > 0 && " ".equals(editStr.substring(index - 1))) {// 光标前一个字符
                    int end = editStr.lastIndexOf("@");// 最后@起始位置
                    if (end == -1) {
                        return;
                    }
                    try {
                        String content = "@" + editStr.substring(end + 1, index).trim();// 获取最后一个@内容
                        if (atNames.contains(content)) {// 如果@是选择列表中
                            messageInput.getText().delete(end + 1, index);
                        }
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The draft cache key is cleared before the empty check, so pressing send with only spaces
     * also drops a saved draft. With safe send on, chat type "1" goes through the confirm dialog,
     * and other chats send with the receipt label in showImage.
     */
    private void sendTextMessage() {
        cache.remove(LoginUtil.getMemberID() + "_im_content_" + listId);
        dismissPopups();
        if (messageInput.getText().toString().trim().equals("")) {
            return;
        }
        if (safeSendEnabled) {
            if ("1".equals(chatType)) { // 消息安全发送
                showSafeSendConfirm();
            } else {
                sendMessage(1, "消息回执");
            }
        } else {
            sendMessage(1, "");
        }
    }

    protected void bindListeners() {
        // Send text message
        okButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendTextMessage();
            }
        });

        cancelButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageInput.setText("");
            }
        });

        expressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle needs RECORD_AUDIO. Without it, the permission is requested with code
                // 110 and the panels stay as they are.
                if (ActivityCompat.checkSelfPermission(BaseIMActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    dismissPopups();
                    functionLayout.setVisibility(View.GONE);
                    functionPanelShown = false;
                    toggleEmojiPanel();
                } else {
                    ActivityCompat.requestPermissions(
                            BaseIMActivity.this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            110
                    );
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendTextMessage();
            }
        });

        fireSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopups();
                if (fireMessageInput.getText().toString().trim().equals("")) {
                    return;
                }
                // Fire messages use mode 9. prepareSendEntity refuses them with a toast when
                // ChatOp.isMaxFireSize is true.
                sendMode = 9;
                sendMessage(1, "阅后即焚");
            }
        });

        fireCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFireInput();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The panel is rebuilt on every open, so item 12's icon follows the current
                // safeSendEnabled.
                setupGridPager(showConferenceItem);
                chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                dismissPopups();
                lingxiLayout.setVisibility(View.GONE);
                speechInput.stopListening();
                functionLayout.setVisibility(View.VISIBLE);
                functionPanelShown = true;

                if (emojiPanelShown) {
                    textPanel.setVisibility(View.VISIBLE);
                    emojiPanel.setVisibility(View.GONE);
                    expressButton
                            .setBackgroundResource(R.drawable.item_im_biaoqing);
                    emojiPanelShown = false;
                }

                inputMethodManager.hideSoftInputFromWindow(
                        messageInput.getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(
                        fireMessageInput.getWindowToken(), 0);
                if (expressButton.getTag() != null) {
                    hideEmojiPanel();
                }

            }
        });

        emojiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onEmojiButtonClick();
            }
        });

        // The activity itself is the text watcher; see beforeTextChanged and onTextChanged.
        messageInput.addTextChangedListener(this);

        messageInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

                dismissPopups();
                functionLayout.setVisibility(View.GONE);
                functionPanelShown = false;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float touchUpX = event.getX();
                    if (touchUpX - touchDownX != 0 && touchDownX - touchUpX == 0) {
                    }
                }
                hideEmojiPanel();
                // Returning false lets the EditText handle the touch as well, so the cursor still
                // moves and the keyboard can still open.
                return false;
            }
        });

        fireMessageInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

                dismissPopups();
                functionLayout.setVisibility(View.GONE);
                functionPanelShown = false;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float touchUpX = event.getX();
                    if (touchUpX - touchDownX != 0 && touchDownX - touchUpX == 0) {
                    }
                }
                hideEmojiPanel();
                return false;
            }
        });

        chatListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopups();
                functionLayout.setVisibility(View.GONE);
                functionPanelShown = false;
                inputMethodManager.hideSoftInputFromWindow(
                        messageInput.getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(
                        fireMessageInput.getWindowToken(), 0);

                hideEmojiPanel();
                // Returning false keeps list scrolling and item clicks working after the panels
                // are closed.
                return false;
            }
        });
        voiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopups();
                // Any playing voice message stops as soon as the voice button is touched.
                if (chatAdapter.mediaPlayer != null
                        && chatAdapter.mediaPlayer.isPlaying()) {
                    chatAdapter.mediaPlayer.stop();
                    chatAdapter.isPlayingAudio = false;
                    chatAdapter.notifyDataSetChanged();
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = event.getY();
                        // Keeps the parent from taking over the gesture while the finger slides up
                        // to cancel.
                        voiceButton.getParent().requestDisallowInterceptTouchEvent(true);
                        // 准备开始录音
                        voiceButton
                                .setBackgroundResource(R.drawable.fu_press_saypre);
                        voiceButton.setText("松开 结束");
                        // A new recording starts only from a non-recording state. Its file name is
                        // the user plus the current millis, for example user_<millis>.amr, and a
                        // new AudioRecorder is made for it.
                        if (recordState != RECORD_RECORDING) {
                            voiceFileName = currentUser + "_"
                                    + System.currentTimeMillis() + ".amr";
                            audioRecorder = new AudioRecorder(
                                    BaseIMActivity.this, voiceFileName);
                            recordState = RECORD_RECORDING;
                            showRecordDialog();
                            // If the recorder failed to set up, the dialog still shows, but
                            // nothing is recorded and no timer runs.
                            if (audioRecorder.hasError == false) {
                                audioRecorder.startRecording();
                                startRecordTimer();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveY = event.getY();
                        // Sliding more than 100 px above the touch-down point arms cancel, and
                        // coming back within 20 px disarms it. Between 20 and 100 px the previous
                        // choice holds. Example: down at y=500 and a move to 380 arms cancel (120
                        // > 100), then back to 490 disarms it (10 < 20).
                        if ((touchDownY - moveY) > 100) {
                            cancelVoiceSend = true;
                            voiceHintText.setText("松开手指，取消发送");
                            voiceHintText.setBackgroundResource(R.drawable.corners_radius);
                            voiceDialogImage.setVisibility(View.GONE);
                            voiceCancelImage.setVisibility(View.VISIBLE);
                        }
                        if ((touchDownY - moveY) < 20) {
                            cancelVoiceSend = false;
                            voiceHintText.setText("手指上滑，取消发送");
                            voiceHintText.setBackgroundColor(getResources().getColor(R.color.transparent));// 设置为透明
                            voiceDialogImage.setVisibility(View.VISIBLE);
                            voiceCancelImage.setVisibility(View.GONE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // 说话已被自动结束时，本次抬起只恢复状态
                        if (!speakEnabled) {
                            speakEnabled = true;
                            break;
                        }
                        voiceButton.setBackgroundResource(R.drawable.fu_press_say);
                        voiceButton.setText("按住 说话");

                        // Releasing ends the clip. Cancel deletes it, a clip under
                        // minRecordSeconds (1 s) is dropped with the too-short toast, and any
                        // other clip is sent as mode 3.
                        if (recordState == RECORD_RECORDING) {
                            recordState = RECORD_STOPPED;
                            if (voiceDialog.isShowing()) {
                                voiceDialog.dismiss();
                            }
                            audioRecorder.stopRecording();
                            recordVolume = 0;
                            if (cancelVoiceSend) { // cancel send
                                deleteVoiceFile(voiceFileName);
                                recordState = RECORD_IDLE;
                            } else {
                                if (recordSeconds < minRecordSeconds) {
                                    if (audioRecorder.hasError == false) {
                                        showVoiceTooShortToast();
                                    }// 删除录音文件
                                    deleteVoiceFile(voiceFileName);
                                    recordState = RECORD_IDLE;
                                } else {
                                    if (audioRecorder.hasError == false) {
                                        sendMessage(3, "");
                                    }
                                }
                            }
                        }
                        break;
                    // A cancelled gesture always discards the clip and resets the button.
                    case MotionEvent.ACTION_CANCEL:
                        // 删除录音文件
                        voiceButton.setBackgroundResource(R.drawable.fu_press_say);
                        voiceButton.setText("按住 说话");
                        if (recordState == RECORD_RECORDING) {
                            recordState = RECORD_STOPPED;
                            if (voiceDialog.isShowing()) {
                                voiceDialog.dismiss();
                            }
                            audioRecorder.stopRecording();
                            recordVolume = 0;
                            deleteVoiceFile(voiceFileName);
                            recordState = RECORD_IDLE;
                        }
                        break;
                    default:
                        break;
                }
                // The result of the activity's onTouchEvent decides whether the button consumes
                // the event.
                return BaseIMActivity.this.onTouchEvent(event);

            }
        });
        moreLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopups();
                // The settings screen returns through CHAT_DETAIL_REQUEST, which onActivityResult
                // handles. The current rows travel wrapped in Data.
                Intent intent = new Intent(BaseIMActivity.this,
                        IMConfigActivity.class);
                intent.putExtra("taskId", listId);
                intent.putExtra("taskName", taskName);
                if (titleText.getText().length() > 0) {
                    intent.putExtra("groupName", titleText.getText().toString());
                }
                intent.putExtra("taskPhone", taskPhone);
                intent.putExtra("senderId", senderId);
                intent.putExtra("currentNum", currentUser);
                intent.putExtra("type", getIntent().getStringExtra("type"));
                intent.putExtra("chatList", new Data(chatEntities));
                startActivityForResult(intent, CHAT_DETAIL_REQUEST);
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
            }
        });
        chatListView.setOnRefreshListener(new ChatListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pulling at the top of the list loads the next page of older messages.
                loadMoreMessages();
            }
        });
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                chatListView.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Stored for canLoadMore before the event is forwarded to ChatListView's own
                // handler.
                firstVisibleIndex = firstVisibleItem;
                BaseIMActivity.this.visibleCount = visibleItemCount;
                chatListView.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
            }
        });
        emojiLayout
                .setItemClicklistener(new EmotionAdapter.EmotionItemClickListener() {

                    @Override
                    public void longClick(
                            EmotionAdapter.longClick longClick) {
                        // A long press on a saved sticker offers a single action. Choosing it
                        // calls click.success() and shows a toast.
                        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(appContext);
                        builder.setListStyle(true);
                        String status = "取消收藏";
                        final EmotionAdapter.longClick click = longClick;
                        builder.setItemList(status.split(";"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // 调用取消收藏的接口
                                        click.success();

                                        Toast.makeText(BaseIMActivity.this,
                                                "取消收藏成功", Toast.LENGTH_SHORT).show();
                                    }
                                });
                        builder.create().show();
                    }

                    @Override
                    public void ItemClick(String productName,
                                          String productImg, String productID) {
                        // "pre" marks a preset emoji: the id "delete" acts as backspace, and any
                        // other id is inserted as an image span. Every other item is a sticker
                        // card, sent at once through sendCardMessage.
                        if (productImg.equals("pre")) {
                            if (productID.equals("delete")) {
                                try {
                                    int index = 0;
                                    int end = 0;
                                    index = messageInput.getSelectionStart();// 获取光标
                                    String editStr = messageInput.getText()
                                            .toString();
                                    // Example: "hi[smile]" with the cursor at 9 ends in "]", so
                                    // everything from the last "[" (index 2) to 9 is removed,
                                    // leaving "hi". Otherwise one character before the cursor is
                                    // removed. At position 0 nothing happens.
                                    if (index > 0) {
                                        if ("]".equals(editStr
                                                .substring(index - 1))) {
                                            end = editStr.lastIndexOf("[");// 获取最后[的索引值
                                            messageInput.getText().delete(end,
                                                    index);// 把[]及之间的内容全部删除
                                        } else {
                                            messageInput.getText().delete(
                                                    index - 1, index);// 删除一个字符
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Bitmap indexBitmap = BitmapFactoryInstrumentation.decodeResource(appContext
                                        .getResources(), presetEmoji
                                        .getInstance().getmFaceMap()
                                        .get(productID).intValue());
                                if (indexBitmap != null) {

                                    int faceWidth = indexBitmap.getHeight();
                                    int faceHeight = indexBitmap
                                            .getHeight();

                                    // Target size in pixels by screen height. Under 1200 gives 38,
                                    // 1201 to 1899 gives 45, and exactly 1200 or 1900 and above
                                    // gives 65. A failure reading the metrics keeps 38.
                                    int dpi = 38;
                                    try {
                                        DisplayMetrics dm = new DisplayMetrics();
                                        BaseIMActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                                        if (dm.heightPixels >= 1200) {
                                            if (dm.heightPixels > 1200 && dm.heightPixels < 1900) {
                                                dpi = 45;
                                            } else {
                                                dpi = 65;
                                            }
                                        }
                                    } catch (Exception e) {
                                    }

                                    // The scale factors bring the bitmap to dpi by dpi pixels. A
                                    // 76-pixel bitmap with dpi 38 scales by 0.5.
                                    float scaleWidht = ((float) dpi)
                                            / faceWidth;
                                    float scaleHeight = ((float) dpi)
                                            / faceHeight;
                                    Matrix matrix = new Matrix();
                                    matrix.postScale(scaleWidht,
                                            scaleHeight);

                                    Bitmap newBitmap1 = Bitmap.createBitmap(
                                            indexBitmap, 0, 0, faceWidth,
                                            faceHeight, matrix, true);
                                    ImageSpan span = new ImageSpan(appContext,
                                            newBitmap1);
                                    int detailLength = messageInput
                                            .getText().toString().length();
                                    // The emoji is added only while the text stays within 500
                                    // characters. 495 existing plus "[ok]" (4) gives 499 and is
                                    // inserted, while 498 plus 4 is silently refused.
                                    if (detailLength + productID.length() <= 500) {
                                        SpannableString spannableString = new SpannableString(
                                                productID);
                                        // The span covers from "[" to "]" inclusive, so the whole
                                        // code is drawn as one image while the text still holds
                                        // the code.
                                        spannableString.setSpan(span,
                                                productID.indexOf('['),
                                                productID.indexOf(']') + 1,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        messageInput
                                                .getText()
                                                .insert(
                                                        messageInput
                                                                .getSelectionStart(),
                                                        spannableString);
                                    }

                                } else {
                                    // Without a bitmap, the code is inserted as plain text and the
                                    // cursor is placed after it.
                                    String str = messageInput.getText().toString();
                                    int index = messageInput.getSelectionStart();
                                    StringBuilder builder = new StringBuilder(
                                            str);
                                    builder.insert(index, productID);
                                    // 将表情符号以字符串形式显示在输入框
                                    messageInput.setText(builder.toString());
                                    messageInput
                                            .setSelection(index
                                                    + productID.length());
                                }
                            }
                        } else {
                            // sendCardMessage takes its arguments in this order, so "image,id"
                            // becomes the entity's tvInfoDes and the product name becomes its
                            // content.
                            sendCardMessage(productImg + ","
                                            + productID,
                                    productName);
                        }

                    }
                });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // Records the text length before each edit in lastInputLength.
        lastInputLength = s.length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        dismissPopups();
        // Non-empty text swaps the add button for the send button and reports the text to
        // onTextEdited. Empty text does the reverse and also restyles the ok button and its label
        // colour.
        if (s.length() > 0) {
            submitButton.setClickable(true);
            onTextEdited(s.toString());
            addButton.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.VISIBLE);
        } else {
            okButtonLayout
                    .setBackgroundResource(R.drawable.huz_btn_bg_new_blue);
            TextView textViewc = (TextView) findViewById(R.id.soft_update_updatebtn);
            textViewc.setTextColor(getResources().getColor(R.color.black));
            submitButton.setClickable(false);
            addButton.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Sends the text as SMS to the conversation's members, with a suffix naming the app, the
     * sender's name and the login number.
     */
    protected void shareToContacts(String content) {
        ArrayList adapterList = Util.getMemberList(BaseIMActivity.this, "" + listId);
        String name = weixinService.getWeixinMenberNameByID(
                currentUser, BaseIMActivity.this);
        Util.sendSmsToMembers(BaseIMActivity.this, adapterList,
                content + "[此消息来自" + getString(R.string.app_name) + "-"
                        + name + "-" + LoginUtil.getLN(BaseIMActivity.this)
                        + "发送]");
    }

    /**
     * Fetches the next page of 15 older rows and appends them. A page shorter than 15 marks the
     * list as fully loaded and undoes the pageIndex step. Example: pageIndex 2 becomes 3 and 9
     * rows arrive, so loading is over, pageIndex returns to 2 and message 1 redraws; 0 rows send
     * message 0 instead.
     */
    protected void loadMoreMessages() {
        int resultCode = 1;
        // Transcript mode is switched off so that the appended rows do not pull the list to the
        // bottom.
        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        pageIndex++;
        if (messageStore instanceof MessageManager) {
            List<ChatEntity> tempList = ((MessageManager) messageStore).getDetailInfosByMaxID(listId,
                    currentUser, pageIndex, 15, maxMsgId);
            if (tempList.size() < 15) {
                chatListView.setLoadOver(true);
                if (tempList.size() > 0) {
                    chatEntities.addAll(tempList);
                    resultCode = 1;
                } else {
                    resultCode = 0;
                }
                pageIndex--;
            } else {
                chatEntities.addAll(tempList);
            }
        }
        uiHandler.sendEmptyMessage(resultCode);
    }

    /**
     * Re-reads page 1 sized to the current row count, so the same number of rows comes back with
     * fresh state, then redraws. Without a MessageManager the list ends up empty.
     */
    protected void reloadMessages() {
        List<ChatEntity> tempList;
        if (messageStore instanceof MessageManager) {
            tempList = ((MessageManager) messageStore).getDetailInfos(listId, currentUser,
                    1, chatEntities.size());
        } else {
            tempList = new ArrayList<ChatEntity>();

        }
        chatEntities.clear();
        chatEntities.addAll(tempList);
        chatAdapter.setDataList(chatEntities);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * expressButton's tag doubles as the open flag for the emoji layout: 1 when shown and null
     * when hidden. toggleEmojiPanel, onKeyDown and the add button all test it.
     */
    void showEmojiPanel() {
        expressButton.setTag(Integer.valueOf(1));
        emojiLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Also closes the lingxi layout and stops speech input, so every caller of this closes them
     * too.
     */
    void hideEmojiPanel() {
        expressButton.setTag(null);
        emojiLayout.setVisibility(View.GONE);
        lingxiLayout.setVisibility(View.GONE);
        speechInput.stopListening();
    }

    /**
     * Toggles the emoji layout. Opening hides the keyboard for both inputs. Closing shows the
     * keyboard on messageInput when the normal bottom bar is visible, or on fireMessageInput
     * otherwise.
     */
    public void onEmojiButtonClick() {
        functionLayout.setVisibility(View.GONE);
        functionPanelShown = false;
        if (expressButton.getTag() == null) {
            inputMethodManager.hideSoftInputFromWindow(
                    messageInput.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(
                    fireMessageInput.getWindowToken(), 0);
            showEmojiPanel();
        } else {
            if (bottomLayout.getVisibility() == View.VISIBLE) {
                inputMethodManager.showSoftInput(messageInput, 0);
            } else {
                inputMethodManager.showSoftInput(fireMessageInput, 0);
            }
            hideEmojiPanel();
        }
    }

    public boolean isSafeSendEnabled() {
        return safeSendEnabled;
    }

    /**
     * Programmatic counterpart to the send-type popup. Enabling in chat type "1" only restyles the
     * send button, while other chats get receipt mode 2. Disabling restores the normal button and
     * mode 1.
     */
    public void setSafeSend(boolean enabled) {
        if (enabled) {
            if ("1".equals(chatType)) {
                submitButton.setBackgroundResource(R.drawable.safe_msg_submit_xml_bg);
            } else {
                sendMode = 2;
            }
            safeSendEnabled = true;
        } else {
            submitButton.setBackgroundResource(R.drawable.item_im_fasong);
            safeSendEnabled = false;
            sendMode = 1;
        }
    }

    /**
     * Stamps the pending sendMode as the entity's protrait and resets sendMode to 1. Mode 2 also
     * turns safe send off, so receipt mode ends with this message. Modes 9 and 16 are refused with
     * a toast when ChatOp.isMaxFireSize is true; the method then returns null and callers skip the
     * send.
     */
    ChatEntity prepareSendEntity(ChatEntity entity) {
        entity.setProtrait(sendMode);
        if (sendMode == 2) {
            submitButton.setBackgroundResource(R.drawable.item_im_fasong);
            safeSendEnabled = false;
        } else if ((sendMode == 9 || sendMode == 16)
                && ChatOp.getInstance(appContext).isMaxFireSize()) {
            showToast("私密通道繁忙，请稍后再试");
            sendMode = 1;
            entity = null;
            return entity;
        }
        sendMode = 1;
        return entity;
    }

    /**
     * Builds and sends one message of the given mode, which also becomes reserve3. safeMessage
     * carries mode-specific data: the label for text, "lat#lng#dest" for location (4), "path#x"
     * for files (6) and the card id for cards (7). The row is stored, appended and shown before
     * any network step.
     */
    public void sendMessage(int mode, String safeMessage) {
        ChatEntity entity = new ChatEntity();
        ChatEntity newEntity = prepareSendEntity(entity);
        if (newEntity != null) {
            if (mode == 1) {
                // Fire messages (protrait 9) take their text from the fire input. Both inputs are
                // cleared afterwards either way.
                if (newEntity.getProtrait() == 9) {
                    newEntity.setContent(fireMessageInput.getText().toString());
                } else {
                    newEntity.setContent(messageInput.getText().toString());
                }
                // The pending mention list goes out with this message and is then reset.
                newEntity.setAudioInfo(atPhones);
                atPhones = "";
                newEntity.setShowImage(safeMessage.equals("") ? ""
                        : safeMessage);
                fireMessageInput.setText("");
                messageInput.setText("");
            } else if (mode == 2) {
                // Image: content is the image path and audioInfo the Base64 of thumbnailBytes,
                // which the image and camera results set first.
                newEntity.setContent(thumbnailPath);
                newEntity.setAudioInfo(Base64.encodeToString(thumbnailBytes,
                        Base64.NO_WRAP));
                newEntity.setShowImage("");
            } else if (mode == 3) {
                // If voiceFileName does not name a file as given, the clip is looked up in the
                // .voice folder under Constant.filePath().
                File audioFile = new File(voiceFileName);
                if (!audioFile.isFile()) {
                    audioFile = new File(Constant.filePath() + ".voice/", voiceFileName);
                }
                byte[] bytes = FileUtils.readFileToBytes(audioFile);
                // Unreadable audio leaves content empty. showImage holds whole seconds, so 4.8 s
                // becomes "4".
                newEntity.setContent(bytes != null ? Base64.encodeToString(
                        bytes, Base64.NO_WRAP) : "");
                newEntity.setAudioInfo(audioFile.getName());
                newEntity.setShowImage(((int) recordSeconds) + "");
            } else if (mode == 4) {
                newEntity.setContent(safeMessage);
                newEntity.setAudioInfo("");
                newEntity.setShowImage(Base64.encodeToString(thumbnailBytes,
                        Base64.NO_WRAP));
            } else if (mode == 5) {
                // Video: content is the path, audioInfo a PNG micro thumbnail in Base64 (left
                // unset when none can be made), and showImage the size in bytes.
                newEntity.setContent(videoFile.getAbsolutePath());
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
                        videoFile.getAbsolutePath(),
                        MediaStore.Images.Thumbnails.MICRO_KIND);
                if (bitmap != null) {
                    newEntity.setAudioInfo(Base64.encodeToString(
                            ImageUtils.bitmap2Bytes(bitmap,
                                    Bitmap.CompressFormat.PNG),
                            Base64.NO_WRAP));
                }
                newEntity.setShowImage(videoFile.length() + "");
            } else if (mode == 6) {
                // Example: "/sdcard/a.pdf#x" gives content and audioInfo "/sdcard/a.pdf",
                // showImage "x" and tvInfoDes "a.pdf". Without a "#", the [1] index throws.
                newEntity.setAudioInfo(safeMessage.split("#")[0]);
                newEntity.setContent(newEntity.getAudioInfo());
                newEntity.setShowImage(safeMessage.split("#")[1]);
                newEntity.setTvInfoDes(new File(safeMessage.split("#")[0]).getName());
            } else if (mode == 7) {
                newEntity.setContent(safeMessage);
                newEntity.setAudioInfo("");
                newEntity.setShowImage("");
                newEntity.setTvInfoDes(cardSenderName);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            } else if (mode == 8) {
                // Share messages copy content, title, audioInfo and showImage from the
                // application's pending share message.
                newEntity.setContent(VWeChatApplication.getInstance().getmShareMsg().getContent());
                newEntity.setTvInfoDes(VWeChatApplication.getInstance().getmShareMsg().getShareTitle());
                newEntity.setAudioInfo(VWeChatApplication.getInstance().getmShareMsg().getAudioInfo());
                newEntity.setShowImage(VWeChatApplication.getInstance().getmShareMsg().getShowImage());
            }
            newEntity.setName(taskName);
            newEntity.setNameId(LoginUtil.getMemberID(appContext));
            newEntity.setListId(listId);
            newEntity.setState("true");
            newEntity.setLoginNum(currentUser);
            // Offline rows are stored as failed ("false") at once and are not handed on to the
            // server.
            if (isOnline) {
                newEntity.setReserve1("sending");
            } else {
                newEntity.setReserve1("false");
            }
            newEntity.setReserve3(mode + "");
            newEntity.setIsComeMsg("false");
            newEntity.setUuid(UUID.randomUUID().toString());
            lastSendTime = System.currentTimeMillis() + "";
            newEntity.setChatTime(lastSendTime);
            if (chatEntities.size() > 0) {
                newEntity
                        .setTvInfoTime((new Long(chatEntities.get(
                                chatEntities.size() - 1).getTvInfoTime()) + 1)
                                + "");
            } else {
                newEntity.setTvInfoTime("0");
            }
            int detailId = -1;
            // The chat list row is saved before the detail row, so the conversation exists when
            // its first message is written. A meeting chat keeps its messages in its MeetingDao;
            // with neither store the id stays -1.
            if (messageStore instanceof MessageManager) {
                saveChatListInfo();
                detailId = ((MessageManager) messageStore).saveDetailInfos(newEntity);
            } else if (messageStore instanceof MeetingDao) {
                detailId = ((MeetingDao) messageStore).saveMeetingMsgDetail(newEntity);
            }
            newEntity.setId(detailId);
            chatEntities.add(newEntity);
            chatListView.addNewItem();
            refreshChatList(true);
            // 发送到服务器
            if (isOnline) {
                // 视频和文件先上传附件
                if (mode != 5 && mode != 6) {
                    // Online messages other than video and file go straight to the onEntitySent
                    // hook.
                    onEntitySent(newEntity, 0, false);
                    LogFileUtil.getInstance().logMsg("sendMsg1_UUID" + newEntity.getUuid());
                } else {
                    uploadAttachment(newEntity);
                }
            }
        }
    }

    /**
     * Sends a sticker or card as reserve3 "1": productID becomes the content and productImg the
     * tvInfoDes. It then follows the same storing, ordering and send steps as sendMessage, without
     * the MeetingDao branch.
     */
    public void sendCardMessage(String productImg, String productID) {
        ChatEntity entity = new ChatEntity();
        ChatEntity newEntity = prepareSendEntity(entity);

        if (newEntity != null) {

            newEntity.setAudioInfo("");
            newEntity.setShowImage("");
            fireMessageInput.setText("");

            newEntity.setContent(productID);
            fireMessageInput.setText("");
            newEntity.setName(taskName);
            newEntity.setNameId(LoginUtil.getMemberID(appContext));
            newEntity.setListId(listId);
            newEntity.setState("true");
            newEntity.setLoginNum(LoginUtil.getMemberID(appContext));
            newEntity.setTvInfoDes(productImg);
            if (isOnline) {
                newEntity.setReserve1("sending");
            } else {
                newEntity.setReserve1("false");
            }
            newEntity.setReserve3("1");
            newEntity.setIsComeMsg("false");
            newEntity.setUuid(UUID.randomUUID().toString());
            lastSendTime = System.currentTimeMillis() + "";
            newEntity.setChatTime(lastSendTime);
            if (chatEntities.size() > 0) {
                newEntity
                        .setTvInfoTime((new Long(chatEntities.get(
                                chatEntities.size() - 1).getTvInfoTime()) + 1)
                                + "");
            } else {
                newEntity.setTvInfoTime("0");
            }
            int detailId = -1;
            if (messageStore instanceof MessageManager) {
                saveChatListInfo();
                detailId = ((MessageManager) messageStore).saveDetailInfos(newEntity);
            }
            newEntity.setId(detailId);
            chatEntities.add(newEntity);
            chatListView.addNewItem();
            refreshChatList(true);
            if (isOnline) {
                onEntitySent(newEntity, 0, false);
            }
        }
    }

    /**
     * Sends text supplied by the caller rather than the input box, together with the pending
     * mentions. Unlike sendMessage, the row is always marked sending and handed to onEntitySent,
     * whatever isOnline says. Modes other than 1 set no content.
     */
    public void sendTypedMessage(int mode, String message, String keyword) {
        ChatEntity entity = new ChatEntity();
        if (mode == 1) {
            entity.setContent(message);
            entity.setAudioInfo(atPhones);
            atPhones = "";
            entity.setShowImage("");
            messageInput.setText("");
        }
        entity.setName(taskName);
        entity.setNameId(LoginUtil.getMemberID(appContext));
        entity.setListId(listId);
        entity.setState("true");
        entity.setLoginNum(LoginUtil.getMemberID(appContext));
        // 显示为发送中
        entity.setReserve1("sending");
        entity.setReserve3(mode + "");
        entity.setIsComeMsg("false");// 标志该消息为发送出去的消息

        ChatEntity newEntity = prepareSendEntity(entity);

        if (newEntity != null) {
            newEntity.setUuid(UUID.randomUUID().toString());
            lastSendTime = System.currentTimeMillis() + "";
            newEntity.setChatTime(lastSendTime);
            if (chatEntities.size() > 0) {
                newEntity
                        .setTvInfoTime((new Long(chatEntities.get(
                                chatEntities.size() - 1).getTvInfoTime()) + 1)
                                + "");
            } else {
                newEntity.setTvInfoTime("0");
            }

            int detailId = -1;
            if (messageStore instanceof MessageManager) {
                saveChatListInfo();
                detailId = ((MessageManager) messageStore).saveDetailInfos(newEntity);
            }
            newEntity.setId(detailId);
            chatEntities.add(newEntity);
            chatListView.addNewItem();
            refreshChatList(true);
            onEntitySent(newEntity, 0, false);
            LogFileUtil.getInstance().logMsg("sendMsg2_UUID" + newEntity.getUuid());
        }
    }

    /**
     * Sends as reserve3 "2", with content filePath and audioInfo length. onActivityResult calls it
     * for each album image with the path and a Base64 thumbnail. isSetRead true marks showImage
     * "0" and uploads the file; false sends directly through onEntitySent.
     */
    protected void sendAudioMessage(String filePath, String length,
                                    Boolean isSetRead) {
        ChatEntity entity = new ChatEntity();

        entity.setContent(filePath);
        entity.setAudioInfo(length);
        if (isSetRead) {
            entity.setShowImage("0");
        } else {
            entity.setShowImage("");
        }
        entity.setName(taskName);
        entity.setNameId(LoginUtil.getMemberID(appContext));
        entity.setListId(listId);
        entity.setState("true");
        entity.setLoginNum(LoginUtil.getMemberID(appContext));
        // 显示为发送中
        entity.setReserve1("sending");
        entity.setReserve3("2");
        entity.setIsComeMsg("false");// 标志该消息为发送出去的消息

        ChatEntity newEntity = prepareSendEntity(entity);
        if (newEntity != null) {
            newEntity.setUuid(UUID.randomUUID().toString());
            lastSendTime = System.currentTimeMillis() + "";
            newEntity.setChatTime(lastSendTime);
            if (chatEntities.size() > 0) {
                newEntity
                        .setTvInfoTime((new Long(chatEntities.get(
                                chatEntities.size() - 1).getTvInfoTime()) + 1)
                                + "");
            } else {
                newEntity.setTvInfoTime("0");
            }

            int detailId = -1;
            if (messageStore instanceof MessageManager) {
                saveChatListInfo();
                detailId = ((MessageManager) messageStore).saveDetailInfos(newEntity);
            }
            newEntity.setId(detailId);
            chatEntities.add(newEntity);
            chatListView.addNewItem();
            refreshChatList(true);
            if (isSetRead) {
                uploadAttachment(newEntity);
            } else {
                onEntitySent(newEntity, 0, false);
            }
        }

    }

    /**
     * Starts a background upload when the file at the entity's content path exists and no upload
     * for this row id is in progressMap. The worker maps uploadFile's reply to updateSendStatus:
     * empty gives failure 2, JSON result "200" gives success 1 with result_message, any other
     * result gives failure with "false", and unparsable JSON gives failure.
     */
    public void uploadAttachment(final ChatEntity entity) {
        final File theFile = new File(entity.getContent());
        if (theFile.exists() && !progressMap.containsKey(entity.getId())) {
            progressMap.put(entity.getId(), 0);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String response = uploadFile(theFile, entity.getChatTime(), entity.getReserve3(), "",
                            entity.getId(), false, entity.getUuid());
                    if (StringUtils.isEmpty(response)) {
                        response = "";
                        updateSendStatus(2, entity, response);
                    } else {
                        try {
                            JSONObject jsonObj = JSONObjectInstrumentation.init(response);
                            if (jsonObj.getString("result").equals("200")) {
                                response = jsonObj
                                        .getString("result_message");
                                updateSendStatus(1, entity, response);
                            } else {
                                response = "false";
                                updateSendStatus(2, entity, response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            response = "";
                            updateSendStatus(2, entity, response);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Applies an upload outcome to the adapter row equal to entity, and does nothing when no row
     * matches. 1 stores the returned URL, hands the entity to onEntitySent and records it with the
     * application. 2 marks the row failed, saves that status and clears its progress. 3 stores a
     * progress value and redraws. This runs on the upload thread, so view work is posted to the UI
     * thread.
     */
    void updateSendStatus(final int result, ChatEntity entity,
                                  final String response) {
        for (int i = 0; i < chatAdapter.dataList.size(); i++) {
            if (chatAdapter.dataList.get(i).equals(entity)) {
                ChatEntity item = chatAdapter.dataList.get(i);
                if (item != null) {
                    if (result == 1) {
                        entity.setUpdateUrl(response);
                        onEntitySent(entity, 0, false);
                        VWeChatApplication.getInstance().addSendInfo(entity.getUuid(), response);
                    } else if (result == 2) {
                        item.setReserve1("false");
                        if (messageStore instanceof MessageManager) {
                            saveChatListInfo();
                            ((MessageManager) messageStore).updateMsgStatusAndLength(entity);
                        }
                        progressMap.remove(Integer.valueOf(entity.getId()));
                        refreshChatList(false);
                    } else if (result == 3) {
                        item.setProgress(response);
                        progressMap.put(entity.getId(), Integer.valueOf(response));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The first visible position is restored after the redraw, so
                                // progress updates do not move the list.
                                int curPosition = chatListView.firstVisibleItem;
                                chatAdapter.notifyDataSetChanged();
                                chatListView.setSelection(curPosition);
                            }
                        });
                    }
                }
                break;
            }
        }

    }

    /**
     * Keeps the conversation row for chat type "1". It creates the row with this chat's id, peer
     * and name when missing, and otherwise marks it not deleted for this login. Other chat types
     * write nothing. messageStore is cast without a check, and every caller here checks for
     * MessageManager first.
     */
    void saveChatListInfo() {
        if ("1".equals(chatType)) {
            ChatListInfo listInfo = ((MessageManager) messageStore)
                    .getListInfoByListId(listId, currentUser);
            if (listInfo == null) {
                listInfo = new ChatListInfo();
                listInfo.setIsDel("false");
                listInfo.setListID(listId);
                listInfo.setSenderId(taskPhone);
                listInfo.setSenderName(taskName);
                listInfo.setLastTime("");
                listInfo.setLoginNum(LoginUtil.getMemberID(appContext));
                listInfo.setReserve1(taskPhone);
                listInfo.setReserve2(LoginUtil.getMemberID(appContext));
                listInfo.setReserve3(System.currentTimeMillis() + "");

                listInfo.setType("1");
                listInfo.setIsType("1");
                listInfo.setIsRead("0");
                ((MessageManager) messageStore)
                        .saveListInfos(listInfo);
            } else {
                listInfo.setLoginNum(LoginUtil.getMemberID(appContext));
                listInfo.setIsDel("false");
                ((MessageManager) messageStore).updateListInfos(listInfo);
            }
        }
    }

    /**
     * from 0 inserts the name followed by a space, and any other value adds a leading "@". The
     * cursor then moves to the end of the whole text, not just past the insert.
     */
    public void insertAtMention(String name, int from) {
        String insertStr = "";
        if (from == 0) {
            insertStr = name + " ";
        } else {
            insertStr = "@" + name + " ";
        }
        insertText(messageInput, insertStr);
        messageInput.setSelection(messageInput.getText().length());
    }

    /**
     * Marks the row sending, reloads the rows, then resends the stored copy with a new chat time
     * and ordering value. Images that have a thumbnail, videos and files are uploaded again.
     * Everything else goes to onEntitySent with type 1 and isFirstSave true. Nothing happens
     * without a MessageManager.
     */
    public void resendMessage(ChatEntity entity) {
        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        if (messageStore instanceof MessageManager) {
            ((MessageManager) messageStore).updateMsgState(entity.getId(),
                    "sending", "");
            chatEntities = ((MessageManager) messageStore).getDetailInfos(listId,
                    currentUser, 1, chatEntities.size());
            chatAdapter.setDataList(chatEntities);
            chatAdapter.notifyDataSetChanged();
            ChatEntity detail = ((MessageManager) messageStore).getOneDetailInfo(listId,
                    currentUser, entity.getId());
            detail.setChatTime(System.currentTimeMillis() + "");
            if (chatEntities.size() > 0) {
                detail.setTvInfoTime((new Long(chatEntities.get(
                        chatEntities.size() - 1).getTvInfoTime()) + 1)
                        + "");
            } else {
                detail.setTvInfoTime("0");
            }
            String protrait = detail.getReserve3();
            boolean isImage = false;
            if (ChatType.IMAGE.getValue().equals(protrait)) {
                isImage = !StringUtils.isEmpty(detail.getShowImage());
                // The original-picture flag is copied from the caller's entity onto the re-read
                // row.
                detail.setIsOriginalPic(entity.getIsOriginalPic());
            }
            if (isImage || ChatType.VIDEO.getValue().equals(protrait)
                    || ChatType.FILE.getValue().equals(protrait)) {
                uploadAttachment(detail);
            } else {
                onEntitySent(detail, 1, true);
                LogFileUtil.getInstance().logMsg("reSendMsg_UUID" + detail.getUuid());
            }
        }
    }

    /**
     * Posts to the UI thread, so worker threads such as the upload thread may call it. It hands
     * chatEntities to the adapter again, which also picks up a list that was replaced rather than
     * changed.
     */
    protected void refreshChatList(final boolean isScrollToBottom) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatAdapter.setDataList(chatEntities);
                chatAdapter.notifyDataSetChanged();
                if (isScrollToBottom) {
                    scrollToBottom();
                }
            }
        });
    }

    /**
     * Re-enables always-scroll mode and, when there is more than one row, selects position count,
     * one past the last index.
     */
    protected void scrollToBottom() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                final ListAdapter l = chatListView.getAdapter();
                if (l != null && l.getCount() > 1)
                    chatListView.setSelection(l.getCount());
            }
        });
    }

    /**
     * Uploads one attachment over a raw socket and returns the server's first reply line, or "" if
     * any step fails. The protocol has three steps. First, one header
     * line of semicolon-separated key=value pairs ending in CRLF is sent, for example
     * "Content-Length=2048;filename=a.jpg;sourceid=0;...;isReSend=false\r\n". Second, the server
     * answers with one JSON line. Third, the raw file bytes follow only if that answer carries
     * result "200". The returned string is that first reply, not a reply to the file body.
     */
    protected String uploadFile(File file, String sendTime, String type, String voiceLength,
                                int msgId, boolean isReSend, String uuid) {

        String response = "";
        Socket socket = null;
        OutputStream outStream = null;
        PushbackInputStream inStream = null;
        RandomAccessFile fileOutStream = null;
        try {
            String fileName = file.getName();
            // A type "6" file name goes out encoded by the app's own Base64 class.
            if (type.equals("6")) {
                fileName = com.bramero.vwechat.ui.im.util.Base64.encode(file.getName().getBytes());
            }
            String requestStr = "";
            // Type "8" adds the share title, address, content and source, each Base64 of the
            // strings' default-charset bytes. With no pending share message, the header stays
            // empty.
            if (type.equals("8")) {
                ChatEntity shareMsg = VWeChatApplication.getInstance().getmShareMsg();
                if (shareMsg != null) {
                    requestStr = "Content-Length=" + file.length() + ";filename="
                            + fileName + ";sourceid=" + sourceId
                            + ";taskId=" + IMServiceNoUtil.decode(listId)
                            + ";fromUserId=" + currentUser
                            + ";sendTime="
                            + dateFormat.format(new Date(Long
                            .parseLong(sendTime)))
                            + ";type=" + type + ";voiceLength=;fileMD5="
                            + FileUtils.encodeFileMD5(file.getAbsolutePath())
                            + ";UUID=" + uuid
                            + ";isReSend=" + isReSend
                            + ";urlTitle="
                            + Base64.encodeToString(shareMsg.getShareTitle().getBytes(), Base64.NO_WRAP)
                            + ";urlAddr="
                            + Base64.encodeToString(shareMsg.getShowImage().getBytes(), Base64.NO_WRAP)
                            + ";urlContent="
                            + Base64.encodeToString(shareMsg.getContent().getBytes(), Base64.NO_WRAP)
                            + ";urlSource="
                            + Base64.encodeToString(shareMsg.getShareAppName().getBytes(), Base64.NO_WRAP) + "\r\n";
                }
            } else {
                // sendTime is epoch millis formatted as yyyy-MM-dd HH:mm:ss, taskId is listId
                // passed through IMServiceNoUtil.decode, and fileMD5 is computed by FileUtils from
                // the file.
                requestStr = "Content-Length=" + file.length() + ";filename="
                        + fileName + ";sourceid=" + sourceId
                        + ";taskId=" + IMServiceNoUtil.decode(listId)
                        + ";fromUserId=" + currentUser
                        + ";sendTime="
                        + dateFormat.format(new Date(Long
                        .parseLong(sendTime))) + ";type="
                        + type + ";voiceLength=" + voiceLength + ";fileMD5="
                        + FileUtils.encodeFileMD5(file.getAbsolutePath())
                        + ";UUID=" + uuid
                        + ";isReSend=" + isReSend + "\r\n";
            }
            socket = new Socket();
            String ip = URLConnect.getFileIP(getApplicationContext());
            String port = URLConnect.getSocketPort(getApplicationContext());
            int portNumber = new Integer(port);
            // Server address and port come from URLConnect, and the connect waits up to 60000 ms.
            // A port that is not a number throws NumberFormatException and ends in the catch.
            socket.connect(new InetSocketAddress(ip, portNumber), 60000);

            // 得到socket读写流
            outStream = socket.getOutputStream();
            outStream.write(requestStr.getBytes());
            InputStream inputStream = socket.getInputStream();
            inStream = new PushbackInputStream(inputStream);
            // One line is read as the server's answer to the header.
            response = StreamTool.readLine(inStream);

            // The body is streamed in 1024-byte chunks only after a result of "200". Any other
            // answer is returned without any file data being sent.
            if (response != null && (!"".equals(response))
                    && JSONObjectInstrumentation.init(response).getString("result").equals("200")) {
                fileOutStream = new RandomAccessFile(file, "r");
                byte[] buffer = new byte[1024];
                int len = -1;
                // 开始上传
                while ((len = fileOutStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the header, connect or body step marks the stored row as failed.
            // The returned response is then "", so the caller also treats the send as failed.
            response = "";
            if (messageStore instanceof MessageManager) {
                ((MessageManager) messageStore).updateMsgState(msgId,
                        "false", "");
            }

        } finally {
            // Output is shut down first, which ends the stream the server reads. Each stream and
            // the socket are then closed in separate try blocks, so one failing close does not
            // skip the rest.
            if (socket != null) {
                try {
                    socket.shutdownOutput();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutStream != null) {
                try {
                    fileOutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }

    /**
     * Hook that hands a saved entity on for sending, and is empty here. Callers pass type 0 and
     * isFirstSave false for new messages, and type 1 and true when resending.
     */
    protected void onEntitySent(ChatEntity entity, final int type,
                                final boolean isFirstSave) {
    }

    /**
     * names needs at least three "#"-separated parts: part 0 is the card owner's name shown in the
     * question, and part 2 is the id sent. Example "A#x#42" asks about A and, on confirm, sends
     * mode 7 with content "42". Fewer parts, or an empty value, do nothing.
     */
    protected void showCardDialog(String names) {

        if (!StringUtils.isEmpty(names) && names.split("#").length > 2) {
            cardSenderName = names.split("#")[0];
            cardTaskId = names.split("#")[2];
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(
                    this);
            builder.setTitleText("温馨提示");
            builder.setMessageText("发送" + cardSenderName + "的名片到当前聊天？")
                    .setCancelableFlag(false)
                    .setLeftButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                    dialog.dismiss();
                                }
                            })
                    .setRightButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    sendMessage(7, cardTaskId);
                                }
                            });
            builder.create().show();
        }
    }

    /**
     * Asks the server to recall one sent message, with a loading dialog that a callback closes
     * through toastHandler or onRecallSuccess. The group id depends on IMTypeMach.mach(chatType):
     * 2 parses listId as a number (0 if it is not one), 3 uses IMGroupUtil.decodeGroupId, and
     * anything else uses 0.
     */
    protected void recallMessage(final ChatEntity entity) {
        long groupId = 0L;
        loadingDialog = new LoadingDialog(appContext, R.style.dialogNeed,
                "消息撤回中...");
        loadingDialog.show();
        switch (IMTypeMach.mach(chatType)) {
            case 2: {
                try {
                    groupId = Long.valueOf(listId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            break;
            case 3:
                groupId = IMGroupUtil.decodeGroupId(listId);
                break;
            default:
                break;
        }
        // The boolean argument tells queryMessageRelated whether chatType is "3".
        ChatUtil.getInstance(appContext).queryMessageRelated(
                entity.getUuid(),
                groupId,
                "3".equals(chatType),
                new ChatUtil.ResultCallback() {

                    @Override
                    public void onSuccess(String value) {
                        onRecallSuccess(entity.getUuid(), value);
                    }

                    @Override
                    public void onError(int error, String msg) {
                        toastHandler.sendEmptyMessage(1);
                        // 网络有问题或者连接超时或者服务器处理失败
                        Message mess = new Message();
                        mess.what = 2;
                        // Errors 1 and 2 get fixed texts. Any other error shows the server's msg
                        // through message 3.
                        if (error == 1) {
                            mess.obj = "网络连接错误！";
                        } else if (error == 2) {
                            mess.obj = "请求超时！";
                        } else {
                            mess.what = 3;
                            mess.obj = msg;
                        }
                        toastHandler.sendMessage(mess);
                    }
                });
    }

    /**
     * Replaces the recalled row with a notice row. The original is deleted by uuid, and a new row
     * with uuid memberId_uuid, protrait 5 and the server's returned value as its time is saved.
     * The list is then reloaded and ChatOp's thread for the uuid is stopped. Any failure is only
     * logged, and the loading dialog closes in every case.
     */
    private void onRecallSuccess(final String uuid, final String time) {
        try {
            ChatEntity chatnewEntity = new ChatEntity();
            ((MessageManager) messageStore).deleteDetailByMsgID(uuid, LoginUtil.getMemberID());
            chatnewEntity.setUuid(LoginUtil.getMemberID() + "_" + uuid);
            chatnewEntity.setChatTime(time);
            chatnewEntity.setTvInfoTime(time);
            chatnewEntity.setIsComeMsg("false");
            chatnewEntity.setListId(listId);
            chatnewEntity.setNameId(LoginUtil.getMemberID());
            chatnewEntity.setContent("");
            chatnewEntity.setName(LoginUtil.getLNName());
            chatnewEntity.setLoginNum(LoginUtil.getMemberID());
            chatnewEntity.setProtrait(5);
            chatnewEntity.setState("true");
            chatnewEntity.setReserve1("200");
            chatnewEntity.setReserve3("0");

            int detailId = ((MessageManager) messageStore).saveDetailInfos(chatnewEntity);
            chatnewEntity.setId(detailId);
            chatEntities = ((MessageManager) messageStore).getDetailInfos(listId, currentUser
                    , 1, chatEntities.size());
            ChatOp.getInstance(appContext).stopOneThread(uuid);
            refreshChatList(true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            toastHandler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {

        // Local handler whose messages run after this method returns, on the main thread. 1 sends
        // an image (mode 2), 5 a video, 6 a file from msg.obj and 9 an album image; the other
        // codes show error toasts.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        BaseIMActivity.this.sendMessage(2, "");
                        break;
                    case 2:// 文件不存在
                        Toast.makeText(BaseIMActivity.this, "选择的文件不存在",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 3:// 非图片文件
                        Toast.makeText(BaseIMActivity.this, "请选择图片文件",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 4:// 文件超出最大限制
                        Toast.makeText(BaseIMActivity.this, "视频文件大小不能超过5M",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 5: // 选定视频文件
                        BaseIMActivity.this.sendMessage(5, "");
                        break;
                    case 6:
                        BaseIMActivity.this.sendMessage(6, "" + msg.obj);
                        break;
                    case 7:
                        Toast.makeText(BaseIMActivity.this, "请选择图片文件",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 8:// 非视频文件
                        Toast.makeText(BaseIMActivity.this, "请选择视频文件",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 9:// 多选相片发送
                        if (msg.obj != null) {
                            String value = msg.obj.toString();
                            boolean isOriginal = msg.arg1 == 1;
                            sendAudioMessage(value.split("<>")[0], value.split("<>")[1],
                                    Boolean.valueOf(isOriginal));
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // The first chain handles requests that check their own result codes. The detail screen
        // asks for a reload by returning DETAIL_REQUEST_CODE as its result, and transcript mode is
        // off so the list keeps its place.
        if (requestCode == DETAIL_REQUEST_CODE) {
            if (resultCode == DETAIL_REQUEST_CODE) {
                chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                uiHandler.sendEmptyMessage(3);
            }
        } else if (requestCode == 11001) {
            if (resultCode == 11001) {
                String id = intent.getStringExtra("at_phone");
                if (!id.equals("")) {
                    // The id is added once with a trailing comma, so "" becomes "1001,". A second
                    // pick of 1001 is skipped because the string already contains it.
                    if (!atPhones.contains(id)) {
                        atPhones += id + ",";
                    }
                    insertAtMention(intent.getStringExtra("at_name"), 0);
                }
                atNames = StringUtils.defaultIfEmpty(intent
                        .getStringExtra("at_all_people"));
            }

        } else if (requestCode == REQUEST_CHOICE) {
            if (resultCode == REQUEST_CHOICE) {
                ArrayList<String> chooseList = intent
                        .getStringArrayListExtra("CHOICE_LIST");
                // Each chosen file becomes its own mode 6 message.
                for (int s = 0; s < chooseList.size(); s++) {
                    Message msg = new Message();
                    msg.what = 6;
                    msg.obj = chooseList.get(s);
                    handler.sendMessage(msg);
                }
            }
        } else if (requestCode == 123) {
            // Result 4 forwards a saved message, or offers a card when no message came. Result 5
            // sends a location whose map snapshot is read into thumbnailBytes. RESULT_OK offers a
            // card.
            if (resultCode == 4) {// 消息收藏转发
                forwardEntity = (ChatEntity) intent.getParcelableExtra("forwardContent");
                if (forwardEntity != null) {
                    sendForwardEntity(forwardEntity);
                } else {
                    showCardDialog(intent.getStringExtra("sendNames"));
                }
            } else if (resultCode == 5) {
                double lat = intent.getDoubleExtra("latitude", 0.0);
                double longitude = intent.getDoubleExtra("longitude", 0.0);
                String dest = intent.getStringExtra("dest");
                String mapshotPath = intent.getStringExtra("mapshotPath");
                thumbnailBytes = FileUtils.readFileToBytes(new File(mapshotPath));
                // Location text is "lat#lng#dest", for example "31.2#121.5#name".
                sendMessage(4, lat + "#" + longitude + "#" + dest);
            } else if (resultCode == RESULT_OK) {
                showCardDialog(intent.getStringExtra("sendNames"));
            }
        }
        // The second chain starts with resultCode != RESULT_OK, so every later branch in it runs
        // only on RESULT_OK.
        if (resultCode != RESULT_OK) {
            // Returning from chat settings without RESULT_OK still refreshes the header and
            // broadcasts a type 1 refresh for this listId.
            if (requestCode == CHAT_DETAIL_REQUEST && titleText != null) {
                refreshChatInfo();
                Intent refreshIntent = new Intent("com.bramero.vwechat.V2");
                refreshIntent.putExtra("type", 1);
                refreshIntent.putExtra("msgId", "" + listId);
                sendBroadcast(refreshIntent);
            }
        } else if (requestCode == 10086) {
            // Request 10086 hands back a thumbnail path and bytes, which are then sent as an
            // image.
            thumbnailPath = intent.getStringExtra("theThumbnail");
            thumbnailBytes = intent.getByteArrayExtra("theTemps");
            handler.sendEmptyMessage(1);
        } else if (requestCode == CHAT_DETAIL_REQUEST) {
            // Leaving the group finishes this screen and reports RESULT_OK to its caller.
            if (intent.getBooleanExtra("QuitGroup", false)) {
                setResult(RESULT_OK, new Intent());
                finish();
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
            } else {
                if (intent.getBooleanExtra("isClearChat", false)) {
                    uiHandler.sendEmptyMessage(2);
                }
                String otherAccount = intent.getStringExtra("taskPhone");
                if (otherAccount != null && !otherAccount.equals("")) {
                    taskPhone = otherAccount;
                    refreshChatInfo();
                }
                String theName = intent.getStringExtra("groupName");
                if (theName != null && !theName.equals("")) {
                    taskName = theName;
                    refreshChatInfo();
                }
                // Background type 1 carries a resource id, and type 2 an image path.
                int isBackgroundChanged = intent.getIntExtra("type", 0);
                if (isBackgroundChanged == 1) {
                    textInputLayout
                            .setBackgroundResource(intent.getIntExtra(
                                    "background",
                                    R.drawable.im_backbg));
                } else if (isBackgroundChanged == 2) {
                    String backStr = intent.getStringExtra("background");
                    File imgFile = new File(backStr);
                    if (imgFile.exists()) {
                        Drawable loadBackImage = loadScaledDrawable(imgFile);
                        textInputLayout.setBackgroundDrawable(loadBackImage);
                    }
                }
                // The function panel is rebuilt because the conversation type may have changed in
                // settings.
                if (messageStore instanceof MessageManager) {
                    ChatListInfo linkman = ((MessageManager) messageStore).getListInfoByListId(listId, currentUser);
                    if (linkman == null || StringUtils.isEmpty(linkman.getType()) || linkman.getType().equals("1")) {
                        showConferenceItem = true;
                        setupGridPager(true);
                    } else {
                        showConferenceItem = false;
                        setupGridPager(false);
                    }
                } else {
                    showConferenceItem = false;
                    setupGridPager(false);
                }
            }
        } else if (requestCode == 0) {
            if (intent != null) {
                chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                // Album pick: each path gets a thumbnail made with 320 and 10 * 1024 as arguments
                // and is sent as message 9 carrying "path<>base64thumb" and the original flag. A
                // non-image or missing file stops the loop with a toast, but sends already queued
                // for earlier paths still go out.
                List<String> pathList = Album.parseResult(intent);
                boolean isOriginalImg = Album.originalResult(intent);
                for (int i = 0; i < pathList.size(); i++) {
                    // A 10 ms pause between items, which blocks the main thread for that long.
                    if (i != 0) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                        }
                    }
                    imagePath = pathList.get(i);
                    if (!FileUtils.isImage(imagePath)) {
                        handler.sendEmptyMessage(7);
                        return;
                    }
                    if (!new File(imagePath).exists()) {
                        handler.sendEmptyMessage(2);
                        return;
                    }
                    if (imagePath != null) {
                        thumbnailPath = pathList.get(i);
                        String newPath = com.bramero.vwechat.ui.im.util.ThumbnailUtils.createThumbnail(
                                thumbnailPath, 320, 10 * 1024L);
                        String mStr = Base64.encodeToString(FileUtils.readFileToBytes(new File(newPath)), Base64.NO_WRAP);
                        Message msg = new Message();
                        msg.what = 9;
                        msg.arg1 = isOriginalImg ? 1 : 0;
                        msg.obj = thumbnailPath + "<>" + mStr;
                        handler.sendMessage(msg);
                    }
                }
            }
        } else if (requestCode == 1) {
            // 通过拍照获得图片文件进行发送
            thumbnailPath = cache.getAsString("theLargeThumb");
            // The camera path was cached under theLargeThumb by showCameraPicker before the camera
            // started.
            String newPath = com.bramero.vwechat.ui.im.util.ThumbnailUtils.createThumbnail(
                    thumbnailPath, 320, 10 * 1024L);
            thumbnailBytes = FileUtils.readFileToBytes(new File(newPath));
            handler.sendEmptyMessage(1);
        } else if (requestCode == REQUEST_VIDEO) {
            if (null != intent) {
                videoFile = (File) intent
                        .getSerializableExtra("videoRecorderFile");

                if (videoFile != null) {
                    handler.sendEmptyMessage(5);
                } else {
                    handler.sendEmptyMessage(2);
                }

            }
        } else if (requestCode == REQUEST_VIDEO_PICK) {
            // The picked video's path is tried from the MediaStore DATA column, then from a
            // document Uri, then from the raw Uri. Files over 5242880 bytes (5 * 1024 * 1024) are
            // refused with message 4, and non-video paths get message 8. Errors are only logged.
            finishActivity(REQUEST_VIDEO_PICK);
            if (REQUEST_VIDEO_PICK == requestCode && intent != null) {
                try {
                    Uri uri = intent.getData();
                    String[] proj = {MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.DISPLAY_NAME};
                    Cursor cursor = MediaStore.Video.query(getContentResolver(), uri, proj);

                    String filePath = "";
                    if (cursor != null && cursor.moveToFirst()) {
                        // Column 1 is DATA in the projection above.
                        filePath = cursor.getString(1);
                        if (filePath == null) {
                            filePath = getDocumentPath(appContext, filePath, uri);
                        }
                        videoFile = new File(filePath);
                    }
                    if (StringUtils.isEmpty(filePath)) {
                        filePath = getFilePathFromUri(appContext, uri);
                        videoFile = new File(filePath);
                    }
                    if (FileUtils.isVideo(filePath)) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (!videoFile.exists()) {
                            handler.sendEmptyMessage(2);
                        } else {
                            if (5242880L < videoFile.length()) {
                                handler.sendEmptyMessage(4);
                            } else {
                                handler.sendEmptyMessage(5);
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(8);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes an image scaled down for use as a chat background and returns it as a drawable, or
     * null when the file is missing. The first decode reads only the bounds and allocates no
     * pixels.
     */
    Drawable loadScaledDrawable(File imgFile) {
        Drawable rotateDrawable = null;
        try {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;//首次解析，只是为了拿到outWidth 和outHeight
            FileInputStream is = new FileInputStream(imgFile);
            BitmapFactoryInstrumentation.decodeStream(is, null, option);
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            //期望压缩到的宽、高
            int sampleSize = 1;
            final int requireWH = 400;
            // sampleSize doubles while both halved sides stay at least 400. 3000x2000 goes 1, 2, 4
            // and stops because 3000 / 4 / 2 = 375, so it decodes at about 750x500.
            while ((option.outWidth / sampleSize / 2) >= requireWH
                    && (option.outHeight / sampleSize / 2) >= requireWH) {
                sampleSize *= 2;
            }

            //使用inSampleSize 即缩放系数，图片解析的时候会自动被压缩
            BitmapFactory.Options smallOpt = new BitmapFactory.Options();
            smallOpt.inSampleSize = sampleSize;
            is = new FileInputStream(imgFile);
            Bitmap b = BitmapFactoryInstrumentation.decodeStream(is, null, smallOpt);
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            // The bitmap is turned by the degrees ImageUtils.getRotateDegree reads for the file,
            // then wrapped in a drawable through a temporary ImageView.
            Bitmap rotateBitmap = rotateBitmap(b, ImageUtils.getRotateDegree(imgFile
                    .getAbsolutePath()));
            ImageView view = new ImageView(this);
            view.setImageBitmap(rotateBitmap);
            rotateDrawable = view.getDrawable();
        } catch (FileNotFoundException e) {

        }
        return rotateDrawable;

    }

    /**
     * Returns a new bitmap rotated by rotate degrees, with filtering, through a rotation matrix.
     */
    Bitmap rotateBitmap(Bitmap bitmap, int rotate) {

        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);

    }

    /**
     * Deletes the file named name + ".amr" in the .voice folder under Constant.filePath(), if it
     * exists.
     */
    void deleteVoiceFile(String voiceFileName) {
        File file = new File(Constant.filePath() + ".voice/", voiceFileName + ".amr");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * A new full-screen dialog for every recording. Its image, hint text and cancel image are the
     * views that the voice button's MOVE handling and updateRecordIcon change.
     */
    void showRecordDialog() {
        voiceDialog = new Dialog(this, R.style.DialogStyle);
        voiceDialog.setCanceledOnTouchOutside(false);
        voiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        voiceDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        voiceDialog.setContentView(R.layout.im_yuyin_dialog);
        voiceDialogImage = (ImageView) voiceDialog.findViewById(R.id.dialog_img);
        voiceHintText = (TextView) voiceDialog.findViewById(R.id.show_text);
        voiceCancelImage = (ImageView) voiceDialog.findViewById(R.id.cancel_img);
        voiceDialog.show();
    }

    /**
     * A toast with a custom centred view of an icon and text on the record background.
     */
    void showVoiceTooShortToast() {
        Toast toast = new Toast(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.voice_to_short);
        TextView tv = new TextView(this);
        tv.setText("说话时间太短");
        tv.setTextSize(18);
        tv.setTextColor(0xFFFFFFFF);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(imageView);
        layout.addView(tv);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(50, 50, 50, 50);
        layout.setBackgroundResource(R.drawable.record_bg);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * A fresh thread for every recording. The previous one ends on its own once recordState leaves
     * RECORD_RECORDING.
     */
    void startRecordTimer() {
        recordThread = new Thread(recordTask);
        recordThread.start();
    }

    /**
     * Maps recordVolume to one of 14 images by rising thresholds. 900 falls between 800 and 1600
     * and shows record_animate_04; anything over 28000 shows the last image.
     */
    void updateRecordIcon() {
        if (recordVolume < 200) {
            voiceDialogImage.setImageResource(R.drawable.record_animate_01);
        } else if (recordVolume > 200 && recordVolume < 400) {
            voiceDialogImage.setImageResource(R.drawable.record_animate_02);
        } else if (recordVolume > 400 && recordVolume < 800) {
            voiceDialogImage.setImageResource(R.drawable.record_animate_03);
        } else if (recordVolume > 800 && recordVolume < 1600) {
            voiceDialogImage.setImageResource(R.drawable.record_animate_04);
        } else if (recordVolume > 1600 && recordVolume < 3200) {
            voiceDialogImage.setImageResource(R.drawable.record_animate_05);
        } else if (recordVolume > 3200 && recordVolume < 5000) {
            voiceDialogImage.setImageResource(R.drawable.record_animate_06);
        } else if (recordVolume > 5000 && recordVolume < 7000) {
            voiceDialogImage.setImageResource(R.drawable.record_animate_07);
        } else if (recordVolume > 7000 && recordVolume < 10000) {
            voiceDialogImage.setImageResource(R.drawable.record_animate_08);
        } else if (recordVolume > 10000 && recordVolume < 14000) {
            voiceDialogImage.setImageResource(R.drawable.record_animate_09);
        } else if (recordVolume > 14000 && recordVolume < 17000) {
            voiceDialogImage.setImageResource(R.drawable.record_animate_10);
        } else if (recordVolume > 17000 && recordVolume < 20000) {
            voiceDialogImage.setImageResource(R.drawable.record_animate_11);
        } else if (recordVolume > 20000 && recordVolume < 24000) {
            voiceDialogImage.setImageResource(R.drawable.record_animate_12);
        } else if (recordVolume > 24000 && recordVolume < 28000) {
            voiceDialogImage.setImageResource(R.drawable.record_animate_13);
        } else if (recordVolume > 28000) {
            voiceDialogImage.setImageResource(R.drawable.record_animate_14);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key first closes the topmost open layer, in the order emoji layout, function panel,
        // member popup, send-type popup, and returns false. Only when none is open does Back
        // (first press, not a repeat) clear the remind cache entry, stop playback and finish the
        // screen.
        if (expressButton.getTag() != null) {
            hideEmojiPanel();
            dismissPopups();
            return false;
        }
        if (functionPanelShown) {
            functionLayout.setVisibility(View.GONE);
            functionPanelShown = false;
            dismissPopups();
            return false;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return false;
        }
        if (sendTypePopup != null && sendTypePopup.isShowing()) {
            sendTypePopup.dismiss();
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            cache.remove(LoginUtil.getMemberID() + "_remind_" + listId);
            if (BaseIMActivity.this.chatAdapter.mediaPlayer != null && BaseIMActivity.this.chatAdapter.mediaPlayer.isPlaying()) {
                chatAdapter.mediaPlayer.stop();
                chatAdapter.isPlayingAudio = false;
            }
            finish();
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
            return true;
        }
        return false;
    }

    public void onPositionSelected(int position) {

    }

    /**
     * Hook that initViews and the chat settings result call, and that is empty here.
     */
    protected void refreshChatInfo() {
    }

    /**
     * Needs at least 100 MiB free on external storage, and otherwise shows the storage toast
     * through message 4. Item 0 records with VideoRecorderActivity and item 1 opens the system
     * video picker; each checks its permission first.
     */
    public void showMediaPicker() {
        if (!isStorageAvailable()) {
            uiHandler.sendEmptyMessage(4);
        } else {
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
            builder.setListStyle(true);
            String status = "拍摄视频;从手机相册选择";
            builder.setItemList(status.split(";"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            if (PhoneRightsUtils.checkCameraPermission(BaseIMActivity.this)) {
                                Intent intent = new Intent(BaseIMActivity.this, VideoRecorderActivity.class);
                                startActivityForResult(intent,
                                        REQUEST_VIDEO);
                            }
                            break;
                        case 1: {
                            if (PhoneRightsUtils.checkStoragePermission(BaseIMActivity.this)) {
                                startVideoPicker();
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
            builder.create().show();
        }
    }

    void startVideoPicker() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_VIDEO_PICK);
    }

    /**
     * Camera: the photo goes to .Camera/ORIG/ under Constant.filePath(), named
     * wwc_user_millis.jpg, and the path is cached as theLargeThumb for request code 1. Album: up
     * to 9 images, returned under request code 0.
     */
    public void showCameraPicker() {
        if (!isStorageAvailable()) {
            uiHandler.sendEmptyMessage(4);
        } else {
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
            builder.setListStyle(true);
            String status = "拍照;从相册选择";
            builder.setItemList(status.split(";"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        if (PhoneRightsUtils.checkCameraPermission(BaseIMActivity.this)
                                && PhoneRightsUtils.checkStoragePermission(BaseIMActivity.this)) {
                            // If storage is not mounted, dir stays empty and the file name alone
                            // becomes the path.
                            String dir = "";
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                dir = Constant.filePath()
                                        + ".Camera/ORIG/";
                                File file = new File(dir);
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                            }
                            String filename = "wwc_" + currentUser + "_"
                                    + System.currentTimeMillis() + ".jpg";
                            Uri imageUri = Uri.fromFile(new File(dir,
                                    filename));
                            imagePath = dir + filename;
                            cache.put("theLargeThumb", imagePath);
                            Intent cameraIntent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraIntent
                                    .setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    imageUri);
                            startActivityForResult(cameraIntent, 1);
                        }
                    } else {
                        if (PhoneRightsUtils.checkStoragePermission(BaseIMActivity.this)) {
                            int maxSize = 9;
                            Album.startAlbum(BaseIMActivity.this,
                                    0, maxSize,
                                    getResources().getColor(
                                            R.color.color_5da8de), getResources()
                                            .getColor(R.color.color_5da8de), 4,
                                    Album.IOSTYPE);
                        }
                    }
                }
            });
            builder.create().show();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds a file-open dialog filtered to the listed extensions for fileDialogId. The chosen
        // path becomes the window title and is shown in a toast; any other id gets null.
        if (id == fileDialogId) {
            return OpenFileDialog.createDialog(this, "打开文件", new CallbackBundle() {

                @Override
                public void onBundleResult(Bundle bundle) {
                    String path = bundle.getString("path");
                    setTitle(path);
                    Toast.makeText(BaseIMActivity.this, path, Toast.LENGTH_SHORT)
                            .show();
                }

            }, ".wav;.mp3;.txt;.doc;.docx;.apk;.jpg;.xls;.ppt;.pdf;.png;.zip;.mp4;.avi;.3gp;.JPEG;",
                    FileIconUtils.getIconMap());
        }
        return null;
    }

    @Override
    protected void onPause() {
        // Saves a non-empty draft under memberId_im_content_listId for initViews to restore, and
        // removes the entry when the input is empty. Message 2 makes recordHandler stop and send a
        // clip that is still recording.
        if (!TextUtils.isEmpty(messageInput.getText().toString())) {
            cache.put(LoginUtil.getMemberID() + "_im_content_"
                            + listId,
                    messageInput.getText().toString());
        } else {
            cache.remove(LoginUtil.getMemberID() + "_im_content_"
                    + listId);
        }
        recordHandler.sendEmptyMessage(2);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Re-enables the voice button in case message 2 disabled it, and re-reads the current
        // user.
        BaseIMActivity.speakEnabled = true;
        currentUser = getCurrentUser(currentUser);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * True only when external storage is mounted with at least 104857600 bytes (100 MiB) free.
     * With 4096-byte blocks that means 25600 available blocks.
     */
    public static boolean isStorageAvailable() {
        boolean bAvailable = false;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            if (blockSize * availableBlocks >= 100 * 1024 * 1024) {
                bAvailable = true;
            }
        }
        return bAvailable;
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri
                .getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri
                .getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @param context The context.
     * @param uri     The Uri to query.
     * @param selection (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @return The value of the _data column, which is typically a file path.
     */
    public static String queryDataColumn(Context context, Uri uri, String selection,
                                         String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = { column };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection,
                    selectionArgs, null);
            // A null cursor and an empty result both return null. The finally closes the cursor on
            // every path, the early returns included.
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            int index = cursor.getColumnIndexOrThrow(column);
            return cursor.getString(index);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Resolves a document Uri from one of three providers on API 19 and later. Any other Uri, or
     * an older platform, returns path unchanged.
     */
    public static String getDocumentPath(final Context context, String path, final Uri uri) {
        final boolean isAfterKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (isAfterKitKat && DocumentsContract.isDocumentUri(context, uri)) {// DocumentProvider
            if (isExternalStorageDocument(uri)) { // ExternalStorageProvider
                final String docId = DocumentsContract.getDocumentId(uri);
                // External storage ids look like "primary:DCIM/a.mp4" and resolve under the
                // external storage directory. Ids on other volumes keep path.
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) { // DownloadsProvider
                final String id = DocumentsContract.getDocumentId(uri);
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                path = queryDataColumn(context, contentUri, null, null);
            } else if (isMediaDocument(uri)) { // MediaProvider
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                Uri contentUri = null;
                // Media ids look like "video:42". Only the video type sets a content Uri, and the
                // row is found by _id.
                if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                final String selection = "_id=?";
                final String[] selectionArgs = new String[] { split[1] };
                path = queryDataColumn(context, contentUri, selection, selectionArgs);
            }
        }
        return path;
    }

    public static String getFilePathFromUri(Context c, Uri uri) {

        if (uri.getScheme().compareTo(ContentResolver.SCHEME_CONTENT) == 0) {
            ContentResolver cr = c.getApplicationContext().getContentResolver();
            String api = "_data";
            String[] column = {api};
            Cursor cursor = cr.query(uri, column, null, null, null);
            if (cursor.moveToFirst()) {
                String filePath = cursor.getString(0);
                return filePath;
            }
        } else if (uri.getScheme().compareTo(ContentResolver.SCHEME_FILE) == 0) {
            String api = uri.toString();
            String filePath = api.replace("file://", "");

            if (!new File(filePath).exists() && !filePath.startsWith("/mnt")) {
                filePath = "/mnt" + filePath;
            }
            return filePath;
        }
        return "";
    }
}
