/*
 * Shows a paged feed of work-circle posts and lets the user comment, like, unlike, delete and
 * start a new post with camera or album photos. Loading runs through FindCircleAsync, which calls
 * requestCircleList and parseCircleResponse on a worker thread, posts a Message to the handler
 * from createLoadHandler for footer and tag state, merges the parsed posts into circleList, and
 * then has fillToAdapter copy circleList into displayList for the adapter. Every action task reads
 * the post at selectedIndex, which showReplyPopup, setReplyTarget or showDeleteConfirm must set
 * before the task starts. Results go out to other screens in the "workCirclePerson" broadcast and
 * come back through messageReceiver, which edits circleList on a worker thread and refreshes the
 * adapter on the main thread. Several branches compare getClass() with this exact class, so a
 * subclass instance skips the global receivers, the camera button, the isBlack flag and the unread
 * tip.
 */
package com.bramero.vwechat.ui.im.workCircle;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.adapter.workCircle.WorkCircleListAdapter;
import com.bramero.vwechat.config.FusionCode;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.entity.RemindInfo;
import com.bramero.vwechat.entity.ReplyInfo;
import com.bramero.vwechat.entity.SecretInfo;
import com.bramero.vwechat.entity.WorkCircleInfo;
import com.bramero.vwechat.netty.model.WorkCircleReply;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.util.ThumbnailUtils;
import com.bramero.vwechat.ui.im.workCircle.publish.view.PostTalkActivity;
import com.bramero.vwechat.util.Data;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.MyEditText;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.Toast;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.widget.FaceView;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.bramero.vwechat.view.UserHeadUtil;
import com.bramero.vwechat.work.beach.model.WorkRemindModel;
import com.rennodor.component.album.Album;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkCircleActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, WorkCircleListView.OnRefreshListener, AbsListView.OnScrollListener, View.OnLongClickListener {
    /**
     * Chooses who receives the next comment: 1 sends an empty receiverPhoneNumber to comment on
     * the post itself, 2 sends replySenderPhone to answer one commenter. setReplyTarget switches
     * it to 2, and tapping the comment icon in the popup resets it to 1. submitAsync reads it
     * twice: once when building the request and once when building the local ReplyInfo.
     */
    private int replyMode = 1;// 1=评论话题，2=回复某人
    /**
     * Phone and name of the commenter being answered. setReplyTarget fills them, and submitAsync
     * reads them only while replyMode is 2.
     */
    private String replySenderPhone;
    private String replySenderName;
    /**
     * A tap opens the photo popup and a long press opens PostTalkActivity with request code 1;
     * both do nothing while isBlack is true. initviewcontrol shows this view only when the running
     * class is exactly WorkCircleActivity.
     */
    public FrameLayout cameraLayout;
    protected WorkCircleListView circleListView;
    private ImageView zanIcon, commentIcon;
    /**
     * Read only by the head-photo tap when the running class is PersonalWorkCircleActivity;
     * nothing in this class assigns it.
     */
    protected String userPhoneNumber;
    private ImageButton expressButton;
    private ImageButton submitButton;
    private Button retryButton;
    ImageView headPhotoView;
    private MyEditText contentEdit;
    FaceView faceView;
    private InputMethodManager inputMethodManager;
    private String memberId;
    private String memberName;
    /**
     * Cache used by the camera flow (key "circleImagePath"), by the isBlack flag, and by
     * refreshNewMsgTip, which reads the unread-message list stored under "WORK_CIRCLE_MSG_NEW_"
     * plus the member id.
     */
    protected ACache cache;
    /**
     * Folder under Constant.filePath() that receives every compressed thumbnail, whether from the
     * camera, the gallery or the album. initviewcontrol creates it with mkdir, which makes only
     * the last folder level.
     */
    private File photoDir;
    private PopupWindow photoPopup;
    private File capturedPhotoFile;
    /**
     * Thumbnail paths handed to PostTalkActivity. onActivityResult clears the list on every result
     * before refilling it, and GetIntentDataTask appends to it from its worker thread before its
     * onPostExecute opens the post screen.
     */
    private ArrayList photoPaths;
    /**
     * Created on the first showReplyPopup call and reused afterwards. The like branch of onClick
     * returns early while it is still null, because the like icon lives in this popup.
     */
    private PopupWindow replyPopup;
    private View replyPopupView;
    private WeixinService weixinService;
    /** 未读消息View */
    private TextView unReadMsgText;
    private LinearLayout newMsgLayout;
    private ImageView newMsgHeader;
    private TextView newMsgDesc;
    /**
     * Shared by every task in this class instead of kept per task. Each doInBackground writes them
     * and the matching onPostExecute reads them, treating code "0000" as success.
     */
    protected String responseCode;
    protected String responseDesc;
    protected TextView userNameText;
    private RelativeLayout loadLayout;
    /**
     * Scratch fields that parseCircleResponse reuses for the item being parsed; after a parse they
     * hold the last post and the last reply read.
     */
    protected WorkCircleInfo currentInfo;
    protected ReplyInfo currentReply;
    /**
     * onRefresh sets this when a refresh load starts, and FindCircleAsync.onPostExecute clears it
     * for loadType 2. While it is true, onScrollStateChanged starts no page load and onRefresh
     * starts no second refresh.
     */
    protected boolean loadingMore = false;// 加载更多的时候要禁用下拉刷新
    /**
     * Set by onActivityResult after a post succeeds, so that onRefresh takes its first branch.
     * FindCircleAsync clears it and, when it was set, skips the delayed 101 message to the list
     * view's stateHandler.
     */
    private boolean refreshPending = false;// 刷新等待，因为加载更多的时候要禁用下拉刷新
    /**
     * requestCircleList writes it on the worker thread: "0" for a first load, "1" for a refresh,
     * "2" for the next page. The load handler reads it and updates the footer and tag only when it
     * is "0" or "2".
     */
    protected String refreshFlag = "0";// 是否刷新
    /**
     * Index into circleList of the post that the next like, comment or delete targets. Each task
     * checks it against circleList.size() before reading the post.
     */
    protected int selectedIndex = 0;// 选中的是哪个工作圈
    /**
     * Sent as "pageIndex". onScrollStateChanged raises it by one before each next-page load; a
     * refresh sends "1" in the request and leaves the field as it is.
     */
    protected int pageIndex = 1;// 页面
    /**
     * Bar that holds the comment editor. It is hidden on any scroll, after a successful comment,
     * when a delete is confirmed and when the user taps their own comment.
     */
    protected View replyLayout;// 评论布局
    public HashMap dataMap = new HashMap();

    protected View footerView;
    protected TextView footerMoreText;
    protected ProgressBar footerProgress;
    /**
     * Built once in initFrameListViewData and reused by every load, including retries and
     * next-page loads.
     */
    protected Handler loadHandler;

    protected String lastRequestId;
    /**
     * Read from the "isBlack" field of each list response, but only when the running class is
     * exactly WorkCircleActivity. While it is true, the camera tap and long press do nothing.
     */
    public boolean isBlack;

    /**
     * Removes one comment from a post after a WORK_TYPE 20000 broadcast. It walks displayList,
     * whose items are the same objects as those in circleList because fillToAdapter makes a
     * shallow clone, so the change shows in both lists. List.remove matches by ReplyInfo.equals
     * against a probe that carries only the reply id. An empty pk_message ends the loop at once,
     * leaving the posts untouched.
     */
    public void removeReply(String pk_message, String reply_id) {
        for (WorkCircleInfo info : displayList) {
            if ("".equals(pk_message)) {
                break;
            }

            if (info.getPk_message().equals(pk_message)) {
                ReplyInfo reply = new ReplyInfo();
                reply.setPk_reply(reply_id);
                info.getReplyInfoList().remove(reply);
                listAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Stores the position in selectedIndex, closes the like/comment popup and the comment bar, and
     * asks for confirmation. Only the positive button starts deleteAsync, which deletes
     * circleList.get(selectedIndex). The dialog cannot be cancelled with back, and the negative
     * button only closes it.
     */
    public void showDeleteConfirm(int position) {
        selectedIndex = position;
        if (replyPopup != null) {
            replyPopup.dismiss();
        }
        if (replyLayout.getVisibility() == View.VISIBLE) {
            replyLayout.setVisibility(View.GONE);
        }
        AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        builder.setTitle(R.string.warm_tips);
        builder.setMessage(R.string.confirm_delete).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                new deleteAsync().execute();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Handles three actions: "workCircleWarn" through LocalBroadcastManager, and both
     * "workCirclePerson" and the WorkCircleMsgInfoActivity class name through the global context.
     * The tasks in this class send "workCirclePerson" after a delete (WORK_TYPE 1), a like or
     * unlike (2) and a comment (3), so this activity also receives its own broadcasts. Each post
     * update runs on a new thread, then posts fillToAdapter to the main looper, because the
     * adapter must be changed on the UI thread.
     */
    protected BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.bramero.vwechat.workCircleWarn".equals(intent.getAction())) {// 当前工作圈（工作圈1001）
                // WORK_TYPE 1001 without an OPERATE extra is a pushed comment or like. onResume
                // and onBackPressed send 1001 with OPERATE 1 on this same local action, and this
                // test lets those messages pass with no effect here.
                if (intent.getIntExtra("WORK_TYPE", -1) == 1001 && intent.getIntExtra("OPERATE", -1) == -1) {
                    if (StringUtils.isEmpty(intent.getStringExtra("WORKCIRCLE"))) {
                        return;
                    }
                    // Parsed on the main thread so the worker thread starts from a ready object. A
                    // null or empty "WORKCIRCLE" extra returns before any parsing.
                    final WorkCircleReply reply = JSON.parseObject(intent.getStringExtra("WORKCIRCLE"), WorkCircleReply.class);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (reply != null) {
                                    ReplyInfo relyinfo = new ReplyInfo();
                                    relyinfo.setPk_message(reply.getMessageId());
                                    relyinfo.setContent(reply.getReplyContent());
                                    relyinfo.setReceiver(reply.getReceiverPersonName());
                                    relyinfo.setSenderPhoneNumber(reply.getSendPersonCell());
                                    relyinfo.setPk_reply(reply.getReplyId());
                                    // Maps the pushed type onto sendType. Type 1 is a comment and
                                    // keeps its sender and time. Types 2 and 3 become sendType "2"
                                    // and carry the liker phones in memo and the liker names in
                                    // memberName. Any other type leaves sendType null, so the
                                    // matched post is not changed and only the adapter refresh
                                    // runs.
                                    String replytype = reply.getType() + "";
                                    if ("1".equals(replytype)) {
                                        relyinfo.setSendType("1");
                                        relyinfo.setSender(reply.getSendPersonName());
                                        relyinfo.setSendTime(reply.getSendTime());
                                    } else if ("2".equals(replytype) || "3".equals(replytype)) {
                                        relyinfo.setSendType("2");
                                        relyinfo.setMemo(reply.getMemberCells());
                                        relyinfo.setMemberName(reply.getMemberNames());
                                    }
                                    ArrayList<WorkCircleInfo> infos = circleList;
                                    if (infos != null && infos.size() > 0) {
                                        for (WorkCircleInfo info : infos) {
                                            if (info == null) {
                                                continue;
                                            } else if (info.getPk_message() == null) {
                                                continue;
                                            } else if (info.getPk_message().equals(relyinfo.getPk_message())) {
                                                // A comment is appended to the post's reply list. A
                                                // like replaces the post's liker phones and names as
                                                // whole values, the same fields the like tasks
                                                // write.
                                                if (relyinfo.getSendType() != null && "1".equals(relyinfo.getSendType())) {
                                                    ArrayList<ReplyInfo> relys = info.getReplyInfoList();
                                                    if (relys == null) {
                                                        relys = new ArrayList<ReplyInfo>();
                                                    }
                                                    relys.add(relyinfo);
                                                } else if (relyinfo.getSendType() != null && "2".equals(relyinfo.getSendType())) {
                                                    info.setMapPhone(relyinfo.getMemo());
                                                    info.setMapResult(relyinfo.getMemberName());
                                                }
                                                Handler replyHandler = new Handler(getMainLooper());
                                                replyHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        fillToAdapter();
                                                    }
                                                });
                                                // Only the first post whose pk_message matches is
                                                // changed.
                                                break;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else if (intent.getIntExtra("WORK_TYPE", -1) == 19999) {
                    // 关闭工作圈界面
                    finish();
                } else if (intent.getIntExtra("WORK_TYPE", -1) == 20000) {
                    // 有删除消息的评论
                    String pk_message = StringUtils.defaultIfEmpty(intent.getStringExtra("pk_message"));
                    // Both extras pass through StringUtils.defaultIfEmpty before removeReply,
                    // which changes nothing when pk_message comes out as the empty string.
                    String reply_id = StringUtils.defaultIfEmpty(intent.getStringExtra("replyId"));
                    removeReply(pk_message, reply_id);
                }
            } else if (intent != null && "com.bramero.vwechat.workCirclePerson".equals(intent.getAction())) {// 个人工作圈（工作圈1002）
                // WORK_TYPE 1 comes from deleteAsync and removes the post with that pk_message
                // from circleList. The sending screen has already removed the post at
                // selectedIndex, so there the search normally finds no match.
                if (intent.getIntExtra("WORK_TYPE", -1) == 1) {
                    final String pk_message = intent.getStringExtra("pk_message");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ArrayList<WorkCircleInfo> infos = circleList;
                                if (infos != null && infos.size() > 0) {
                                    for (WorkCircleInfo f : infos) {
                                        if (f == null) {
                                            continue;
                                        } else if (f.getPk_message() == null) {
                                            continue;
                                        } else if (f.getPk_message().equals(pk_message)) {
                                            // The loop breaks right after removing, so the
                                            // for-each iterator is never advanced past the change.
                                            circleList.remove(f);
                                            Handler replyHandler = new Handler(getMainLooper());
                                            replyHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    fillToAdapter();
                                                }
                                            });
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else if (intent.getIntExtra("WORK_TYPE", -1) == 2) {
                    final String pk_message = intent.getStringExtra("pk_message");
                    final String zanPerson = intent.getStringExtra("zanPerson");
                    final String zanPhone = intent.getStringExtra("zanPhone");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ArrayList<WorkCircleInfo> infos = circleList;
                                if (infos != null && infos.size() > 0) {
                                    for (WorkCircleInfo f : infos) {
                                        if (f == null) {
                                            continue;
                                        } else if (f.getPk_message() == null) {
                                            continue;
                                        } else if (f.getPk_message().equals(pk_message)) {
                                            f.setMapResult(zanPerson);
                                            f.setMapPhone(zanPhone);
                                            Handler replyHandler = new Handler(getMainLooper());
                                            replyHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    fillToAdapter();
                                                }
                                            });
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else if (intent.getIntExtra("WORK_TYPE", -1) == 3) {
                    final String pk_message = intent.getStringExtra("pk_message");
                    final ReplyInfo relyinfo = VWeChatApplication.getInstance().relyinfo;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ArrayList<WorkCircleInfo> infos = circleList;
                                if (infos != null && infos.size() > 0) {
                                    for (WorkCircleInfo info : infos) {
                                        if (info == null) {
                                            continue;
                                        } else if (info.getPk_message() == null) {
                                            continue;
                                        } else if (info.getPk_message().equals(pk_message)) {
                                            // containsSameReply compares references. A screen
                                            // whose post list already holds this exact object does
                                            // not add it again; a screen holding its own copy of
                                            // the post gets the comment appended.
                                            if (!containsSameReply(info.getReplyInfoList(), relyinfo)) {
                                                info.getReplyInfoList().add(relyinfo);
                                            }
                                            Handler replyHandler = new Handler(getMainLooper());
                                            replyHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    fillToAdapter();
                                                }
                                            });
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            } else if (intent != null && WorkCircleMsgInfoActivity.class.getName().equals(intent.getAction())) {
                refreshHandler.sendEmptyMessage(0);
            }
        }
    };
    /**
     * As set here it names this class. The WorkCircleDetailActivity branches in updateCacheInfo
     * and deleteAsync therefore run only where the field holds another value.
     */
    protected String activityClassName = WorkCircleActivity.class.getName();
    /**
     * Handler created while the activity is built, so it runs on the UI thread. Every message,
     * whatever its what value, rebuilds the unread-message tip.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshNewMsgTip();
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_circle);
        cache = ACache.get(this);
        initviewcontrol();
        try {
            loadUserInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setListener();
        initFrameListViewData();
        initPhotoPopup();
    }

    // 获取信息
    protected void loadUserInfo() {
        // Looks up the member id and resolves the display name through weixinService, which
        // initviewcontrol created. It then shows the name and draws the head photo through
        // loadHeader.
        memberId = LoginUtil.getMemberID(ctx);
        memberName = weixinService.getWeixinMenberNameByID(memberId, this);
        this.userNameText.setText(memberName);
        loadHeader();
    }

    /**
     * Builds the handler that turns a load result into footer state. what -2 means no network, -1
     * a failed request or parse, and 0 or more the number of posts parsed; arg1 carries the
     * loadType. The list view's tag records footer state: 1 more can load, 2 loading, 3 last page,
     * 4 empty. With pageSize 10, what 7 on a first or next-page load sets tag 3 and hides the
     * footer, while what 10 sets tag 1 and shows "load more".
     */
    private Handler createLoadHandler(final WorkCircleListView lv, final BaseAdapter adapter, final TextView tv, final ProgressBar pb, final int pageSize) {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // For -2 a toast appears and the footer is hidden. For -1 the footer shows the
                // load error and the tag is set to 1, so scrolling to the footer again starts
                // another attempt.
                if (msg.what == -2) {
                    Toast.makeText(WorkCircleActivity.this, ctx.getString(R.string.network_unavailable_please_retry), 1500).show();
                    footerView.setVisibility(View.INVISIBLE);
                } else if (msg.what < 0) {
                    if (msg.what == -1) {
                        footerView.setVisibility(View.VISIBLE);
                        lv.setTag(1); // 设置『点击重载』tag
                        tv.setText(R.string.load_error);
                    }
                } else {
                    handleLvData(msg.what, msg.obj, msg.arg1);
                    // 判断是否在刷新
                    if ("2".equals(refreshFlag) || "0".equals(refreshFlag)) {
                        // Skipped while refreshFlag is "1", so a pull-to-refresh leaves the footer
                        // exactly as onRefresh set it.
                        if (msg.what < pageSize) {
                            lv.setTag(3); // 设置配置信息,listview不会加载
                            tv.setVisibility(View.GONE);
                            footerView.setVisibility(View.INVISIBLE);
                        } else if (msg.what == pageSize) {
                            footerView.setVisibility(View.VISIBLE);
                            lv.setTag(1);
                            tv.setText(R.string.load_more);
                        }
                    }
                }
                // 如果没数据,就显示没数据的提示
                if (adapter != null && adapter.getCount() == 0) {
                    // Runs after every message, errors included: an adapter with no rows sets tag
                    // 4, the empty text and a hidden footer.
                    lv.setTag(4);
                    tv.setText(R.string.load_empty);
                    footerView.setVisibility(View.INVISIBLE);
                }
                // The footer spinner is hidden for every outcome.
                pb.setVisibility(View.GONE);
                // 下拉刷新后listview滚动到最上
                if (msg.arg1 == 2) {
                    // arg1 2 marks a pull-to-refresh, whose new rows begin at the top of the list.
                    lv.setSelection(0);
                }
            }
        };
    }

    /**
     * Creates loadHandler from the views found in initviewcontrol and the page size from
     * FusionCode, then starts the first load.
     */
    private void initFrameListViewData() {
        loadHandler = createLoadHandler(circleListView, listAdapter, footerMoreText, footerProgress, FusionCode.getInstance().loadPageSize);
        loadLvNewsData(loadHandler, 1);
    }

    protected void loadLvNewsData(Handler handler, int flag) {
        // Each call runs on a new cached thread pool, so loads started close together can run at
        // the same time.
        FindCircleAsync circleAsync = new FindCircleAsync(handler, flag);
        circleAsync.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Hands the edited post, with its delete flag set, to VWeChatApplication.cacheInfo, but only
     * when activityClassName names WorkCircleDetailActivity. onResume in this class later removes
     * or replaces the matching entry in circleList and clears the field.
     */
    protected void updateCacheInfo(WorkCircleInfo workinfo, boolean Del) {
        if (activityClassName.equals(WorkCircleDetailActivity.class.getName())) {
            workinfo.setDel(Del);
            VWeChatApplication.getInstance().cacheInfo = null;
            VWeChatApplication.getInstance().cacheInfo = workinfo;
        }
    }

    protected void onViewsInitialized() {

    }

    /**
     * 请求工作圈列表，flag: 1=首次加载，2=下拉刷新，3=加载更多
     */
    protected String requestCircleList(int flag) {
        // Builds the request and returns the response text directly, so it blocks until the reply
        // arrives; FindCircleAsync calls it on a worker thread. Take posts A..J in circleList and
        // pageIndex 2. Flag 3 sends pageIndex "2", refreshFlag "2", identId J and lastTime A's
        // send time. Flag 2 sends pageIndex "1", refreshFlag "1" and identId A. Flag 1 sends
        // identId "". With an empty circleList, identId is left out and lastTime is "".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pageSize", FusionCode.getInstance().loadPageSize + "");
        params.put("pageIndex", pageIndex + "");
        params.put("userName", LoginUtil.getMemberID());
        if (flag == 2) {
            params.put("pageIndex", "1");
            refreshFlag = "1";
        } else if (flag == 3) {
            refreshFlag = "2";
        } else {
            refreshFlag = "0";
        }
        String lastTime = "";
        if (circleList != null && circleList.size() > 0) {
            WorkCircleInfo info = circleList.get(0);
            if (info != null) {
                lastTime = info.getSendtime();
            }
        }
        if (circleList != null && circleList.size() > 0) {
            if ("1".equals(refreshFlag)) {
                params.put("identId", circleList.get(0).getPk_message());
            } else if ("2".equals(refreshFlag)) {
                params.put("identId", circleList.get(circleList.size() - 1).getPk_message());
            } else {
                params.put("identId", "");
            }
        }
        params.put("refreshFlag", refreshFlag);
        params.put("lastTime", lastTime);
        params.put("corpId", LoginUtil.getCorpID());// 工作圈，1401
        // The map and the request code go to HttpUtil.requestNormal. The returned text, which may
        // be null or empty, goes straight to parseCircleResponse.
        String responseText = HttpUtil.getInstance().requestNormal(params, "1401");
        return responseText;
    }

    /**
     * 解析工作圈列表结果，评论、提醒和私密信息分别从reply、remind、secret数组中获取
     * 
     * @param message
     * @param responseText
     * @param workCircleInfos
     * @param replyInfos
     * @param remindInfos
     * @param secretInfos
     * @throws org.json.JSONException
     */
    protected void parseCircleResponse(Message message, String responseText, ArrayList workCircleInfos, ArrayList replyInfos, ArrayList remindInfos, ArrayList secretInfos)
            throws org.json.JSONException {
        // Fills the four lists from one response. The secret, remind and reply arrays are parsed
        // first, because each post in "content" is then matched to them by pk_message. The outer
        // JSON holds response_code and response_desc, and "response_body" is a string that is
        // parsed again as JSON. message.what becomes the number of posts, 0 for an empty body, and
        // -2 whenever the network is down. org.json errors propagate to FindCircleAsync, which
        // turns them into what -1.
        long startTime = System.currentTimeMillis();
        if (StringUtils.isNotEmpty(responseText)) {
            JSONObject root = new JSONObject(responseText);
            responseDesc = root.getString("response_desc");
            responseCode = root.getString("response_code");
            JSONObject body = new JSONObject(root.getString("response_body"));
            int refreshCount = 0;
            try {
                // A missing or non-numeric refreshCount is ignored and leaves 0.
                refreshCount = body.getInt("refreshCount");
            } catch (Exception e) {
            }
            JSONArray content = body.isNull("content") ? null : body.getJSONArray("content");
            // Only the exact WorkCircleActivity class reads isBlack. It stores the flag in the
            // cache as the text "true" or "false", and optBoolean gives false when the key is
            // absent.
            if (getClass().getName().equals(WorkCircleActivity.class.getName())) {
                this.isBlack = body.optBoolean("isBlack");
                cache.put("isBlack", this.isBlack + "");
            }
            JSONArray reply = body.isNull("reply") ? null : body.getJSONArray("reply");
            JSONArray remind = body.isNull("remind") ? null : body.getJSONArray("remind");
            JSONArray secret = body.isNull("secret") ? null : body.getJSONArray("secret");
            // 解析secretCircle
            if (secret != null && secret.length() > 0) {
                SecretInfo sinfo = null;
                JSONObject obj;
                // Null array entries are skipped. Each object is serialized back to text and
                // mapped with fastjson, and a null result is dropped; the remind and reply arrays
                // below follow the same pattern.
                for (int i = 0, count = secret.length(); i < count; i++) {
                    obj = secret.optJSONObject(i);
                    sinfo = new SecretInfo();
                    if (obj == null) {
                        continue;
                    } else {
                        sinfo = JSON.parseObject(obj.toString(), SecretInfo.class);
                        if (sinfo != null) {
                            secretInfos.add(sinfo);
                        }
                    }
                }
            }
            // 解析提醒数组
            if (remind != null && remind.length() > 0) {
                RemindInfo remindinfo = null;
                JSONObject obj;
                for (int i = 0, count = remind.length(); i < count; i++) {
                    obj = remind.optJSONObject(i);
                    remindinfo = new RemindInfo();
                    if (obj == null) {
                        continue;
                    } else {
                        remindinfo = JSON.parseObject(obj.toString(), RemindInfo.class);
                        if (remindinfo != null) {
                            remindInfos.add(remindinfo);
                        }
                    }
                }
            }
            // 解析评论数组
            if (reply != null && reply.length() > 0) {
                JSONObject obj;
                for (int i = 0, count = reply.length(); i < count; i++) {
                    obj = reply.optJSONObject(i);
                    currentReply = new ReplyInfo();
                    if (obj == null) {
                        continue;
                    } else {
                        // 使用fastJson解析
                        currentReply = JSON.parseObject(obj.toString(), currentReply.getClass());
                        if (currentReply != null) {
                            replyInfos.add(currentReply);
                        }
                    }
                }
            }
            // 默认提示数0
            message.what = 0;
            if (content != null && content.length() > 0) {
                JSONObject obj;
                // 依次处理单条工作圈信息
                for (int i = 0, count = content.length(); i < count; i++) {
                    obj = content.optJSONObject(i);
                    currentInfo = new WorkCircleInfo();
                    if (obj == null) {
                        continue;
                    } else {
                        // 使用fastJson解析
                        currentInfo = JSON.parseObject(obj.toString(), currentInfo.getClass());
                        if (currentInfo != null) {
                            // 获取图片URL
                            String image = currentInfo.getImage();
                            ArrayList<String> simages = new ArrayList<String>();
                            ArrayList<String> bimages = new ArrayList<String>();
                            if (image != null) {
                                if (image.contains(";")) {
                                    String[] images = image.split(";");
                                    if (images != null && images.length > 0) {
                                        for (int im = 0; im < images.length; im++) {
                                            if (images[im].contains(",")) {
                                                String[] srcimages = images[im].split(",");
                                                simages.add(URLConnect.createNewFileUrl(srcimages[0]));
                                                bimages.add(URLConnect.createNewFileUrl(srcimages[1]));
                                            }
                                        }
                                    }
                                } else if (image.contains(",")) {
                                    String[] images = image.split(",");
                                    if (images != null && images.length > 0) {
                                        simages.add(URLConnect.createNewFileUrl(images[0]));
                                        bimages.add(URLConnect.createNewFileUrl(images[1]));
                                    }
                                }
                            }
                            currentInfo.setThumbImageUrls(simages);
                            currentInfo.setImageUrls(bimages);
                            // 设置评论
                            ArrayList<ReplyInfo> relys = new ArrayList<ReplyInfo>();
                            // Comments (sendType "1") for this post are moved out of replyInfos,
                            // so later posts scan a shorter list. The index-- keeps the element
                            // that slides into the removed slot from being skipped. Like entries
                            // (sendType "2") stay in the list and set the liker phones and names;
                            // if several match, the last one wins.
                            if (replyInfos != null && replyInfos.size() > 0) {
                                ReplyInfo info = null;
                                for (int index = 0; index < replyInfos.size(); index++) {
                                    info = (ReplyInfo) replyInfos.get(index);
                                    if (info == null) {
                                        continue;
                                    }
                                    String pk_message = info.getPk_message();
                                    String currentPK = currentInfo.getPk_message();
                                    if (pk_message != null && pk_message.equals(currentPK)) {
                                        if ("1".equals(info.getSendType())) {
                                            relys.add(info);
                                            replyInfos.remove(index);// 干掉
                                            index--;// 由于刚才移除了该项,所以索引需要自减一次
                                        } else if ("2".equals(info.getSendType())) {
                                            currentInfo.setMapPhone(info.getMemo());
                                            currentInfo.setMapResult(info.getMemberName());
                                        }
                                    }
                                }
                            }
                            // 设置提醒
                            ArrayList<RemindInfo> remindlist = new ArrayList<RemindInfo>();
                            // Reminders are copied, not removed, so every reminder is checked
                            // again for each post.
                            if (remindInfos != null && remindInfos.size() > 0) {
                                for (RemindInfo rinfo : (ArrayList<RemindInfo>) remindInfos) {
                                    if (rinfo.getPk_message().equals(currentInfo.getPk_message())) {
                                        remindlist.add(rinfo);
                                    }
                                }
                            }
                            // 设置私密工作圈
                            SecretInfo secretinfo = null;
                            // Only the first secret entry with the same message id is attached. A
                            // post with no match is not given one here.
                            if (secretInfos != null && secretInfos.size() > 0) {
                                for (SecretInfo sinfo : (ArrayList<SecretInfo>) secretInfos) {
                                    if (sinfo.getPkMessage().equals(currentInfo.getPk_message())) {
                                        secretinfo = sinfo;
                                        break;
                                    }
                                }
                                if (secretinfo != null) {
                                    currentInfo.setSecretInfo(secretinfo);
                                }
                            }
                            currentInfo.setRemindInfoList(remindlist);
                            currentInfo.setReplyInfoList(relys);
                            workCircleInfos.add(currentInfo);
                        }
                    }
                }// for结束
                // Counts only posts that parsed to a non-null object. With pageSize 10 and one bad
                // entry, what is 9, and the handler treats the page as the last one (tag 3).
                message.what = workCircleInfos.size();
            }
        }
        message.obj = workCircleInfos;
        // Checked after parsing, so a lost connection overrides the count and the handler shows
        // the network toast.
        if (!NetworkUtils.isAvailable(this)) {
            message.what = -2;
        }
    }

    /**
     * 初始化人员信息
     */
    public void loadHeader() {
        // Draws the signed-in user's head into headPhotoView through UserHeadUtil.
        UserHeadUtil.showUserHead(headPhotoView);
    }

    private void handleLvData(int what, Object object, int flag) {
    }

    /**
     * 关联监听器事件
     */
    private void setListener() {
        // Connects every control to this activity's handlers. It must run after initviewcontrol,
        // because each field used here is found there.
        this.expressButton.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
        this.retryButton.setOnClickListener(this);
        this.circleListView.setOnItemClickListener(this);
        this.circleListView.setOnScrollListener(this);
        this.circleListView.setOnRefreshListener(this);
        this.cameraLayout.setOnLongClickListener(this);
        cameraLayout.setOnClickListener(this);
        headPhotoView.setOnClickListener(this);
        this.contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button takes taps only while the editor holds text; onClick still
                // rejects text made only of spaces.
                submitButton.setClickable(s.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        contentEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the editor opens the keyboard, hides the face panel and resets the
                // express button to its face icon (tag 1). Returning false lets the editor handle
                // the touch as usual.
                showInput();
                expressButton.setTag(1);
                expressButton.setBackgroundResource(R.drawable.workcircle_face_xml);
                return false;
            }
        });

        // 设置点击frame_listview 中其他空白区域时键盘隐藏
        circleListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list keep scrolling and handling taps while the
                // keyboard closes.
                inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                return false;
            }
        });
    }

    private void initPhotoPopup() {
        // Builds the bottom chooser whose three rows (camera, album, cancel) all route to onClick.
        // A BitmapDrawable is set as the popup background.
        View view = LayoutInflater.from(this).inflate(R.layout.post_photo_popuwindow_layout, null);
        view.findViewById(R.id.take_photo_ll).setOnClickListener(this);
        view.findViewById(R.id.photo_album_ll).setOnClickListener(this);
        view.findViewById(R.id.cancle_ll).setOnClickListener(this);
        photoPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        photoPopup.setBackgroundDrawable(new BitmapDrawable());
    }

    private void showInput() {
        // Opens the keyboard and closes the face panel; hideInput does the reverse, so only one of
        // the two is on screen at a time.
        faceView.hideFacePanel();
        inputMethodManager.showSoftInput(contentEdit, 0);
    }

    private void hideInput() {
        faceView.showFacePanel();
        inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    /**
     * circleList is the master list that loads, broadcasts and tasks change, and selectedIndex
     * indexes into it. displayList is the copy given to the adapter and is replaced by
     * fillToAdapter.
     */
    protected ArrayList<WorkCircleInfo> displayList = new ArrayList<WorkCircleInfo>();
    protected ArrayList<WorkCircleInfo> circleList = new ArrayList<WorkCircleInfo>();
    private WorkCircleListAdapter listAdapter;

    /**
     * 区块适配器
     */
    private void fillToAdapter() {
        // Makes a shallow clone. The adapter gets its own list object, so adding or removing posts
        // in circleList shows only on the next call. Edits inside a post show at once, because
        // both lists hold the same post objects. The first call creates the adapter with the
        // member id; later calls swap its data and notify it. This method must run on the UI
        // thread.
        displayList = (ArrayList<WorkCircleInfo>) circleList.clone();
        if (listAdapter == null) {
            listAdapter = new WorkCircleListAdapter(this, displayList, LoginUtil.getMemberID());
            circleListView.setAdapter(listAdapter);
        } else {
            listAdapter.replaceData(displayList);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 查看全部图片
     */
    public void showAllImages(int index, ArrayList imageUrls, ArrayList thumbImageUrls) {
        // Does nothing when imageUrls is null or empty. Both lists are wrapped in Data for the
        // intent, and index chooses the image shown first.
        if (imageUrls != null && imageUrls.size() > 0) {
            Intent intent = new Intent(this, WorkShowAllImageActivity.class);
            intent.putExtra("image_urls", new Data(imageUrls));
            intent.putExtra("thumb_image_urls", new Data(thumbImageUrls));
            intent.putExtra("image_index", index);
            startActivity(intent);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 处理发表、拍照、相册的返回结果
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 (long press) and 8 (startPostTalk) mean a post was made and start a
        // refresh; 2 is the camera; 3 returns an image URI in data; 0 is the Album picker.
        // photoPaths is cleared first on every result, so an earlier pick is never sent again. The
        // thumbnail name comes from the current time in milliseconds.
        photoPaths.clear();
        String name = Calendar.getInstance().getTimeInMillis() + ".jpg";
        if ((requestCode == 1 || requestCode == 8) && RESULT_OK == resultCode) {
            // refreshPending makes onRefresh run its first branch, which also closes the photo
            // popup.
            refreshPending = true;
            onRefresh();
        } else if (requestCode == 2 && RESULT_OK == resultCode) {
            // The camera path is read from the cache that takePhoto wrote, not from
            // capturedPhotoFile, so it is still known if the activity was recreated while the
            // camera app was open. If the file is missing, nothing is posted and only the popup is
            // closed.
            String path = cache.getAsString("circleImagePath");
            if (!StringUtils.isEmpty(path) && new File(path).exists()) {
                capturedPhotoFile = new File(path);
                // The rotated bitmap serves only as a check that the file decodes; the thumbnail
                // itself is read from the file. When decoding fails, the camera opens again.
                Bitmap rotatedBitmap = loadRotatedBitmap(capturedPhotoFile);
                if (rotatedBitmap == null) {
                    takePhoto();
                    return;
                }
                // The folder is created with mkdirs when it is missing, so saveThumbnail has
                // somewhere to write.
                File f_thumb = new File(photoDir.getAbsolutePath() + File.separator + name);
                File tempFile_thumb = new File(photoDir.getAbsolutePath() + File.separator);
                if (!tempFile_thumb.exists()) {
                    tempFile_thumb.mkdirs();
                }
                String thumbPath = ThumbnailUtils.saveThumbnail(capturedPhotoFile.getAbsolutePath(), f_thumb.getAbsolutePath(), 960, 200 * 1024);
                photoPaths.add(thumbPath);
                startPostTalk();
            }
            if (photoPopup.isShowing()) {
                photoPopup.dismiss();
            }
        } else if (3 == requestCode) {
            // finishActivity(2) closes any activity this one started with request code 2.
            finishActivity(2);
            if (3 == requestCode && resultCode == RESULT_OK && null != data) {
                getContentResolver();
                Uri originalPhotoUri = data.getData();
                try {
                    // Resolves the returned content URI to a file path through the MediaStore DATA
                    // column. Any failure, including a null cursor or a null path, is printed and
                    // nothing is posted.
                    Cursor cursor = managedQuery(originalPhotoUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String path = cursor.getString(column_index);
                    new File(path);
                    File f_thumb = new File(photoDir.getAbsolutePath() + File.separator + name);
                    File tempFile_thumb = new File(photoDir.getAbsolutePath() + File.separator);
                    if (!tempFile_thumb.exists()) {
                        tempFile_thumb.mkdirs();
                    }

                    String thumbPath = ThumbnailUtils.saveThumbnail(path, f_thumb.getAbsolutePath(), 960, 200 * 1024);
                    photoPaths.add(thumbPath);

                    startPostTalk();
                    if (photoPopup.isShowing()) {
                        photoPopup.dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 0) {
            // A null result is ignored. On success a progress dialog covers the thumbnail work,
            // which GetIntentDataTask does off the main thread.
            if (data == null) {
                return;
            }
            if (resultCode == RESULT_OK) {
                showProgressDialog(this);// 显示一个dialog
                GetIntentDataTask task = new GetIntentDataTask();
                task.execute(data);
            }
        }
        // Reached for every request code except two early returns: the camera retry path and a
        // request-code-0 result with null data.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns each picked path into a thumbnail in photoDir. Missing files are skipped, and a failed
     * thumbnail is printed and skipped, so the list can end up shorter than the pick or empty.
     * onPostExecute opens the post screen either way, then closes the popup and the progress
     * dialog. The returned string is always empty.
     */
    class GetIntentDataTask extends AsyncTask<Intent, Integer, String> {
        @Override
        protected String doInBackground(Intent... params) {
            String result = "";
            List<String> list = Album.parseResult(params[0]);
            if (list == null || list.size() == 0) {
                return "";
            }
            for (int i = 0; i < list.size(); i++) {
                try {
                    String path = list.get(i);
                    File f_ori = new File(path);
                    if (!f_ori.exists()) {
                        continue;
                    }
                    String name = Calendar.getInstance().getTimeInMillis() + ".jpg";
                    File f_thumb = new File(photoDir.getAbsolutePath() + File.separator + name);
                    try {
                        String thumbPath = ThumbnailUtils.saveThumbnail(f_ori.getAbsolutePath(), f_thumb.getAbsolutePath(), 960, 200 * 1024);
                        photoPaths.add(thumbPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            startPostTalk();
            if (photoPopup.isShowing()) {
                photoPopup.dismiss();
            }
            dismissProgressDialog();
        }
    }

    /**
     * <pre>
     * 照相
     * </pre>
     */
    @SuppressWarnings("deprecation")
    private void takePhoto() {
        // Stops with a toast when the application reports no document folder. When
        // checkCameraPermission returns false, nothing is launched here. The target path is stored
        // under "circleImagePath" before the camera starts, so the request-code-2 result can find
        // it.
        String photoCachePath = VWeChatApplication.getInstance().commonDocumentDirPath();
        if (photoCachePath == null) {
            Toast.makeText(WorkCircleActivity.this, ctx.getString(R.string.sdcard_not_exist_cannot_take_photo), Toast.LENGTH_SHORT).show();
            return;
        }
        // 6.0及以上系统必须考虑动态权限问题！
        if (PhoneRightsUtils.checkCameraPermission(this)) {
            // 准备camera
            String name = Calendar.getInstance().getTimeInMillis() + ".jpg";
            capturedPhotoFile = new File(photoDir.getAbsolutePath(), name);
            cache.put("circleImagePath", photoDir.getAbsolutePath() + "/" + name);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri;
            // SDK版本>=24,必须做适配
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, "com.bramero.vwechat.fileProvider", capturedPhotoFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(capturedPhotoFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * 调用相册获取照片
     */
    private void openAlbum() {
        // With storage permission granted, the Album picker opens; without it,
        // checkStoragePermission is called and nothing is opened here.
        if (PhoneRightsUtils.getStoragePermissionState(WorkCircleActivity.this) == PackageManager.PERMISSION_GRANTED) {
            // 打开相册
            Album.startAlbum(this, 0, 9, 4, Album.IOSTYPE, false);
        } else {
            PhoneRightsUtils.checkStoragePermission(WorkCircleActivity.this);
        }
    }

    /**
     * 跳到发表话题界面
     */
    @SuppressWarnings("rawtypes")
    private void startPostTalk() {
        // Request code 8 makes onActivityResult refresh the list when the post screen returns
        // RESULT_OK. The thumbnail paths collected in photoPaths travel as the "PhotoUrl" extra.
        Intent intent = new Intent(this, PostTalkActivity.class);
        intent.putStringArrayListExtra("PhotoUrl", photoPaths);
        startActivityForResult(intent, 8);
    }

    /**
     * Reads the rotation angle through ImageUtils, decodes a reduced copy with decodeBitmap and
     * turns it upright. Returns null when the file cannot be decoded.
     */
    public Bitmap loadRotatedBitmap(File f) {
        // 获取图片的旋转方向
        int degree = ImageUtils.getRotateDegree(f.getAbsolutePath());
        // 读取图片
        Bitmap bitmap = decodeBitmap(f);
        if (bitmap != null) {
            // 旋转图片
            Bitmap rotatedBitmap = rotateBitmap(bitmap, degree);
            return rotatedBitmap;
        } else {
            return bitmap;
        }
    }

    private Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // Rotates with filtering into a new bitmap sized to the rotated bounds; at 90 degrees an
        // 800x600 bitmap comes back as 600x800.
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return newBitmap;
    }

    public Bitmap decodeBitmap(File f) {
        // Picks the sample size from the file size: under 50 KB decodes at full size, under 500 KB
        // keeps every second pixel, and anything larger keeps every fourth. A 300 KB file gets 2,
        // so a 4000x3000 photo decodes to 2000x1500. RGB_565 uses 2 bytes per pixel, about 6 MB
        // here. Returns null when the file cannot be decoded.
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        if (f.length() < (50 * 1024)) {
            options.inSampleSize = 1;
        } else if (f.length() < (500 * 1024)) {
            options.inSampleSize = 2;
        } else {
            options.inSampleSize = 4;
        }
        options.inJustDecodeBounds = false;
        return bitmap = BitmapFactory.decodeFile(f.getPath(), options);
    }

    /**
     * 初始化View
     */
    public void initviewcontrol() {
        // Finds views, registers receivers and creates helpers; onCreate calls it first. The local
        // receiver is registered for any class, the two global ones only for the exact
        // WorkCircleActivity class, and onDestroy undoes them with the same check.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("com.bramero.vwechat.workCircleWarn"));
        if (getClass().getName().equals(WorkCircleActivity.class.getName())) {
            // RECEIVER_NOT_EXPORTED keeps these receivers from getting broadcasts sent by other
            // apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13及以上需要指定接收器导出标志
                registerReceiver(messageReceiver, new IntentFilter("com.bramero.vwechat.workCirclePerson"), Context.RECEIVER_NOT_EXPORTED);
                registerReceiver(messageReceiver, new IntentFilter(WorkCircleMsgInfoActivity.class.getName()), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(messageReceiver, new IntentFilter("com.bramero.vwechat.workCirclePerson"));
                registerReceiver(messageReceiver, new IntentFilter(WorkCircleMsgInfoActivity.class.getName()));
            }
        }
        weixinService = new WeixinService();
        // photoDir is a "PostTalkPhoto" folder under Constant.filePath(), and every thumbnail path
        // built in this class starts from it.
        photoDir = new File(Constant.filePath() + "PostTalkPhoto/");
        if (!photoDir.exists()) {
            photoDir.mkdir();
        }
        unReadMsgText = (TextView) findViewById(R.id.unReadMsgTextView);
        // The unread count text starts at 0 before any tip is drawn.
        unReadMsgText.setText(this.getResources().getString(R.string.unReadMsg, 0));
        photoPaths = new ArrayList();
        retryButton = (Button) findViewById(R.id.retry_btn);
        loadLayout = (RelativeLayout) findViewById(R.id.loadLayout);
        cameraLayout = (FrameLayout) findViewById(R.id.cameraImageView);
        // Only the exact WorkCircleActivity class shows the camera button, so subclasses offer no
        // posting from this view.
        if (getClass().getName().equals(WorkCircleActivity.class.getName())) {
            cameraLayout.setVisibility(View.VISIBLE);
        } else {
            cameraLayout.setVisibility(View.GONE);
        }
        headPhotoView = (ImageView) findViewById(R.id.headPhotoImageView);
        newMsgLayout = (LinearLayout) findViewById(R.id.show_info);
        newMsgLayout.setOnClickListener(this);
        newMsgHeader = (ImageView) findViewById(R.id.siv_header);
        newMsgDesc = (TextView) findViewById(R.id.siv_desc);
        userNameText = (TextView) findViewById(R.id.userNameTextView);
        // The footer carries the "load more" text and the spinner that createLoadHandler and
        // onScrollStateChanged drive. onScrollStateChanged compares the footer's position with the
        // last visible position to tell when the bottom is reached.
        footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        circleListView = (WorkCircleListView) findViewById(R.id.workCircleListView);
        circleListView.addFooterView(footerView);// 添加底部视图
        replyLayout = findViewById(R.id.workcircleReplyLayout);
        expressButton = (ImageButton) findViewById(R.id.msg_express);
        // Tag 1 means keyboard mode with the face icon shown; tag 2 means the face panel with the
        // keyboard icon shown. onClick casts the tag to Integer, so it must be set before the
        // first tap.
        expressButton.setTag(1);
        submitButton = (ImageButton) findViewById(R.id.msg_submit);
        contentEdit = (MyEditText) findViewById(R.id.msg_content);
        faceView = new FaceView(this, contentEdit);
        findViewById(R.id.ll_cancel).setOnClickListener(this);
        onViewsInitialized();
    }

    @Override
    public void onClick(View v) {
        // Handles taps from the activity's views and from both popups, which register this
        // activity as their listener.
        switch (v.getId()) {
        case R.id.cameraImageView:
            if (!isBlack) {
                showPhotoPopup();
            }
            break;
        case R.id.headPhotoImageView:
            // On the personal circle screen, the head opens that person's detail page; elsewhere
            // it opens the signed-in member's personal circle.
            if (getClass().getName().equals(PersonalWorkCircleActivity.class.getName())) {
                PersonalDetailActivity.launch(this, userPhoneNumber);
            } else {
                Intent detailIntent = new Intent(this, PersonalWorkCircleActivity.class);
                detailIntent.putExtra("personalNum", LoginUtil.getMemberID(ctx));
                this.startActivity(detailIntent);
            }
            break;
        case R.id.msg_express:
            // Tag 1 switches to the face panel and shows the keyboard icon; tag 2 switches back to
            // the keyboard.
            if (((Integer) expressButton.getTag()) == 1) {
                expressButton.setTag(2);
                expressButton.setBackgroundResource(R.drawable.workcircle_keyboard_xml);
                hideInput();
            } else {
                expressButton.setTag(1);
                expressButton.setBackgroundResource(R.drawable.workcircle_face_xml);
                showInput();
            }
            break;
        case R.id.take_photo_ll:
            takePhoto();
            if (photoPopup.isShowing()) {
                photoPopup.dismiss();
            }
            break;
        case R.id.photo_album_ll:
            openAlbum();
            if (photoPopup.isShowing()) {
                photoPopup.dismiss();
            }
            break;
        case R.id.cancle_ll:
            photoPopup.dismiss();
            break;
        case R.id.msg_submit:
            // Text made only of spaces counts as empty, so it is never sent.
            if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                Toast.makeText(this, ctx.getString(R.string.please_enter_comment), Toast.LENGTH_SHORT).show();
            } else {
                new submitAsync().execute();
            }
            break;
        case R.id.zan_icon_ImageView:
            // The popup is closed before the request. A post whose liker phones contain the member
            // id as a substring is unliked (request "1408"); any other post is liked ("1407"). For
            // liker phones "A,B" and member id "B", the unlike task runs.
            if (replyPopup != null) {
                replyPopup.dismiss();
            } else {
                return;
            }
            // 如果没有点赞则点赞
            if (this.circleList != null && this.selectedIndex < this.circleList.size()) {
                final WorkCircleInfo targetInfo = this.circleList.get(this.selectedIndex);
                if (targetInfo == null) {
                    return;
                }

                String mapPhone = targetInfo.getMapPhone();
                if (mapPhone != null && mapPhone.contains(LoginUtil.getMemberID())) {// 已经点赞
                    new CancelZanAsync().execute();
                } else {// 点赞
                    new zanAsync().execute();
                }
            }
            break;
        case R.id.coment_icon_ImageView:
            if (replyPopup != null) {
                replyPopup.dismiss();
                // Commenting from the popup targets the post itself, so replyMode returns to 1 and
                // the hint left by an earlier reply is cleared.
                replyMode = 1;
                contentEdit.setHint("");
                replyLayout.setVisibility(View.VISIBLE);
                contentEdit.setFocusable(true);
                contentEdit.setFocusableInTouchMode(true);
                contentEdit.requestFocus();
                // The keyboard is requested on a Timer thread 998 ms later, after the bar has been
                // shown and focused; each tap creates a new Timer.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) contentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(contentEdit, 0);
                    }
                }, 998);
            }
            break;
        case R.id.retry_btn:
            try {
                // Retry repeats a first load (loadType 1). FindCircleAsync shows the retry button
                // after a "301" reply on the first page.
                loadLvNewsData(loadHandler, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case R.id.show_info:
            startActivity(new Intent(WorkCircleActivity.this, WorkCircleMsgInfoActivity.class));
            break;
        case R.id.ll_cancel:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    private void showPhotoPopup() {
        // Shows the chooser across the bottom of the root view R.id.work_circle.
        photoPopup.showAtLocation((View) findViewById(R.id.work_circle), Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        photoPopup.setFocusable(true);
        photoPopup.setTouchable(true);
        photoPopup.setOutsideTouchable(false);
    }

    /**
     * 删除某个工作圈异步任务
     */
    class deleteAsync extends AsyncTask<Object, Integer, ArrayList<WorkCircleInfo>> {
        /**
         * Filled in doInBackground and read in onPostExecute: the id of the deleted post and the
         * post itself.
         */
        String pkMessage;
        WorkCircleInfo targetInfo = null;

        public deleteAsync() {
        }

        @Override
        protected ArrayList doInBackground(Object... params) {
            // Sends request "1405" for the post at selectedIndex. responseCode and responseDesc
            // are reset first, so a missing reply or any exception leaves responseDesc null, and
            // onPostExecute then shows the network toast. In the detail screen, the activity is
            // finished from here once the request has returned.
            try {
                HashMap<String, String> businessInfo = new HashMap<String, String>();
                responseCode = null;
                responseDesc = null;
                // 如果有选中话题
                if (circleList != null && selectedIndex < circleList.size()) {
                    targetInfo = circleList.get(selectedIndex);
                    if (targetInfo != null) {
                        pkMessage = targetInfo.getPk_message();
                        businessInfo.put("pk_message", pkMessage);
                        businessInfo.put("userName", LoginUtil.getMemberID());
                        String responseText = HttpUtil.getInstance().requestNormal(businessInfo, "1405");
                        if (responseText != null) {
                            JSONObject root = new JSONObject(responseText);
                            responseDesc = root.getString("response_desc");
                            responseCode = root.getString("response_code");
                        }
                    }
                }
                if (activityClassName.equals(WorkCircleDetailActivity.class.getName())) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseCode = null;
                responseDesc = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList workCircleInfos) {
            // When detect returns false, nothing else happens. Otherwise a null description means
            // no reply, "0000" means success, and any other code shows the server's description.
            dismissProgressDialog();
            if (!detect(WorkCircleActivity.this)) {
                return;
            }
            if (responseDesc == null) {
                Toast.makeText(WorkCircleActivity.this, WorkCircleActivity.this.ctx.getString(R.string.network_exception_check_network), Toast.LENGTH_SHORT).show();
                return;
            } else if (responseCode != null && "0000".equals(responseCode.trim())) {
                Toast.makeText(WorkCircleActivity.this, responseDesc, Toast.LENGTH_SHORT).show();
                // 如果有选中的话题
                if (targetInfo != null) {
                    // 当话题不为空的时候
                    if (circleList != null && selectedIndex < circleList.size()) {
                        // On success the detail cache is marked deleted, the post leaves
                        // circleList by index, and WORK_TYPE 1 goes out so other screens drop it
                        // too. Because removal goes by index, selectedIndex must still point at
                        // the deleted post at this moment.
                        updateCacheInfo(targetInfo, true);
                        Intent intent = new Intent("com.bramero.vwechat.workCirclePerson");
                        intent.putExtra("WORK_TYPE", 1);
                        intent.putExtra("pk_message", pkMessage);
                        circleList.remove(selectedIndex);
                        fillToAdapter();
                        WorkCircleActivity.this.sendBroadcast(intent);
                    }
                }
            } else {
                Toast.makeText(WorkCircleActivity.this, responseDesc, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(workCircleInfos);
        }

        @Override
        protected void onCancelled() {
            // Called by the progress dialog's cancel listener set in onPreExecute. cancel(true)
            // interrupts the worker, and a cancelled AsyncTask skips onPostExecute, so no toast or
            // list change follows.
            this.cancel(true);
        }

        @Override
        protected void onPreExecute() {
            // The base activity's progress dialog is made cancelable, and cancelling it cancels
            // this task.
            showProgressDialog(WorkCircleActivity.this);
            if (getResourceDialog != null) {
                getResourceDialog.setCancelable(true);
                getResourceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onCancelled();
                    }
                });
            }
            super.onPreExecute();
        }
    }

    /**
     * 提交评论异步任务
     */
    class submitAsync extends AsyncTask<Object, Integer, ArrayList<WorkCircleInfo>> {
        /**
         * Captured in doInBackground and reused in onPostExecute to build the local comment;
         * pkReply is the id the server assigns to the new comment.
         */
        String pkMessage, senderPhone, content, pkReply;
        WorkCircleInfo targetInfo = null;

        public submitAsync() {
        }

        @Override
        protected ArrayList doInBackground(Object... params) {
            try {
                // Sends request "1406" with sendType "1", the trimmed editor text and, in
                // replyMode 2, the phone of the member being answered. The post author's phone is
                // kept for the local copy. When the reply body includes pk_reply, it becomes the
                // new comment's id.
                HashMap<String, String> businessInfo = new HashMap<String, String>();
                // 如果有选中话题
                if (circleList != null && selectedIndex < circleList.size()) {
                    targetInfo = circleList.get(selectedIndex);
                    content = contentEdit.getText().toString().trim();
                    if (targetInfo != null) {
                        pkMessage = targetInfo.getPk_message();
                        senderPhone = targetInfo.getSenderPhoneNumber();
                        businessInfo.put("pk_message", pkMessage);
                        businessInfo.put("sendType", "1");// 评论1，点赞2
                        businessInfo.put("content", content);
                        businessInfo.put("senderPhoneNumber", LoginUtil.getMemberID());
                        if (1 == replyMode) {
                            businessInfo.put("receiverPhoneNumber", "");
                        } else if (2 == replyMode) {
                            businessInfo.put("receiverPhoneNumber", replySenderPhone);
                        }
                        String responsetext = HttpUtil.getInstance().requestNormal(businessInfo, "1406");
                        if (responsetext != null) {
                            JSONObject root = new JSONObject(responsetext);
                            responseDesc = root.getString("response_desc");
                            responseCode = root.getString("response_code");
                            JSONObject body = new JSONObject(root.getString("response_body"));
                            if (!body.isNull("pk_reply")) {
                                pkReply = body.getString("pk_reply");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseCode = null;
                responseDesc = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList workCircleInfos) {
            dismissProgressDialog();
            if (!detect(WorkCircleActivity.this)) {
                return;
            }
            // On "0000" the bar is hidden and cleared, and a ReplyInfo is built locally instead of
            // reloading the list. Code "500" means the post was deleted; any other failure shows
            // the comment-failed toast.
            if (responseCode != null && "0000".equals(responseCode.trim())) {
                Toast.makeText(WorkCircleActivity.this, responseDesc, Toast.LENGTH_SHORT).show();
                replyLayout.setVisibility(View.GONE);
                contentEdit.setText("");
                // 如果有选中的话题
                if (targetInfo != null) {
                    ArrayList<ReplyInfo> replys = targetInfo.getReplyInfoList();
                    if (replys == null) {
                        replys = new ArrayList<ReplyInfo>();
                    }
                    ReplyInfo replyInfo = new ReplyInfo();
                    replyInfo.setContent(content);
                    replyInfo.setPk_message(pkMessage);
                    replyInfo.setSendTime(String.valueOf(System.currentTimeMillis()));   // ms, as the server's comments
                    replyInfo.setSenderPhoneNumber(LoginUtil.getMemberID(ctx));
                    if (StringUtils.isEmpty(memberName)) {
                        memberName = LoginUtil.getLNName(ctx);
                    }
                    replyInfo.setSender(memberName);
                    // In mode 1 the receiver phone is the post author's and the receiver name
                    // stays null. In mode 2 both point at the member being answered.
                    if (1 == replyMode) {
                        replyInfo.setReceiverPhoneNumber(senderPhone);
                        replyInfo.setReceiver(null);
                    } else if (2 == replyMode) {
                        replyInfo.setReceiverPhoneNumber(replySenderPhone);
                        replyInfo.setReceiver(replySenderName);
                    }
                    replyInfo.setPk_reply(pkReply);
                    // Without a server id, the comment goes through setReplyInfoListNull as a
                    // one-item list; with an id, it is appended to the post's list.
                    if (StringUtils.isEmpty(pkReply)) {
                        ArrayList<ReplyInfo> replyInfos = new ArrayList<ReplyInfo>();
                        replyInfos.add(replyInfo);
                        targetInfo.setReplyInfoListNull(replyInfos);
                    } else {
                        replys.add(replyInfo);
                        targetInfo.setReplyInfoList(replys);
                    }
                    updateCacheInfo(targetInfo, false);
                    fillToAdapter();
                    Intent intent = new Intent("com.bramero.vwechat.workCirclePerson");
                    intent.putExtra("WORK_TYPE", 3);
                    intent.putExtra("pk_message", pkMessage);
                    // The comment object travels through the application field, and the WORK_TYPE
                    // 3 broadcast tells each receiver to fetch it. A list that already holds this
                    // exact object skips it through containsSameReply.
                    VWeChatApplication.getInstance().relyinfo = replyInfo;
                    WorkCircleActivity.this.sendBroadcast(intent);
                }
            } else {
                if (responseCode != null && "500".equals(responseCode.trim())) {
                    Toast.makeText(WorkCircleActivity.this, ctx.getString(R.string.talk_already_deleted), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(WorkCircleActivity.this, ctx.getString(R.string.comment_failed), Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(workCircleInfos);
        }

        @Override
        protected void onCancelled() {
            this.cancel(true);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(WorkCircleActivity.this);
            if (getResourceDialog != null) {
                getResourceDialog.setCancelable(true);
                getResourceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onCancelled();
                    }
                });
            }
            super.onPreExecute();
        }
    }

    /**
     * 点赞工作圈话题异步任务
     */
    class zanAsync extends AsyncTask<Object, Integer, ArrayList<WorkCircleInfo>> {
        /**
         * The post id and the liker names and phones returned by the server, kept for
         * onPostExecute and the broadcast.
         */
        String pkMessage, senderPhone, zanPerson, zanPhone;
        WorkCircleInfo targetInfo = null;

        @Override
        protected ArrayList doInBackground(Object... params) {
            // Sends request "1407" with sendType "2". The body's memberName and memberPhone become
            // the post's liker names and phones after the like. A missing key throws, and the
            // catch clears all four values, so onPostExecute shows the failure toast.
            try {
                HashMap<String, String> businessInfo = new HashMap<String, String>();
                // 如果有选中话题
                if (circleList != null && selectedIndex < circleList.size()) {
                    targetInfo = circleList.get(selectedIndex);
                    if (targetInfo != null) {
                        pkMessage = targetInfo.getPk_message();
                        senderPhone = targetInfo.getSenderPhoneNumber();
                        businessInfo.put("pk_message", pkMessage);
                        businessInfo.put("sendType", "2");// 评论1，点赞2
                        businessInfo.put("senderPhoneNumber", LoginUtil.getMemberID());
                        String responsetext = HttpUtil.getInstance().requestNormal(businessInfo, "1407");
                        if (responsetext != null) {
                            JSONObject root = new JSONObject(responsetext);
                            JSONObject body = new JSONObject(root.getString("response_body"));
                            responseDesc = root.getString("response_desc");
                            responseCode = root.getString("response_code");
                            zanPerson = body.getString("memberName");
                            zanPhone = body.getString("memberPhone");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseCode = null;
                responseDesc = null;
                zanPerson = null;
                zanPhone = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList workCircleInfos) {
            dismissProgressDialog();
            if (!detect(WorkCircleActivity.this)) {
                return;
            }
            // On "0000" the returned values replace the post's liker fields, the detail cache is
            // updated, the list is redrawn and WORK_TYPE 2 goes out with the new values. Code
            // "500" means the post is gone.
            if (responseCode != null && "0000".equals(responseCode.trim())) {
                Toast.makeText(WorkCircleActivity.this, responseDesc, Toast.LENGTH_SHORT).show();
                // 如果有选中的话题
                if (targetInfo != null) {
                    // 当话题不为空的时候
                    targetInfo.setMapResult(zanPerson);
                    targetInfo.setMapPhone(zanPhone);
                    updateCacheInfo(targetInfo, false);
                    fillToAdapter();
                    Intent intent = new Intent("com.bramero.vwechat.workCirclePerson");
                    intent.putExtra("WORK_TYPE", 2);
                    intent.putExtra("pk_message", pkMessage);
                    intent.putExtra("zanPerson", zanPerson);
                    intent.putExtra("zanPhone", zanPhone);
                    WorkCircleActivity.this.sendBroadcast(intent);
                }
            } else {
                if (responseCode != null && "500".equals(responseCode.trim())) {
                    Toast.makeText(WorkCircleActivity.this, ctx.getString(R.string.talk_already_deleted), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(WorkCircleActivity.this, ctx.getString(R.string.like_failed), Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(workCircleInfos);
        }

        @Override
        protected void onCancelled() {
            this.cancel(true);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(WorkCircleActivity.this);
            if (getResourceDialog != null) {
                getResourceDialog.setCancelable(true);
                getResourceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onCancelled();
                    }
                });
            }
            super.onPreExecute();
        }
    }

    /**
     * 取消点赞异步任务
     */
    class CancelZanAsync extends AsyncTask<Object, Integer, ArrayList<WorkCircleInfo>> {
        /**
         * Same flow as zanAsync, but with request "1408" and the unlike failure toast; the values
         * the server returns replace the post's liker fields.
         */
        String pkMessage, senderPhone, zanPerson, zanPhone;
        WorkCircleInfo targetInfo = null;

        @Override
        protected ArrayList doInBackground(Object... params) {
            // The request map matches the like request, sendType "2" included; only the request
            // code differs.
            try {
                HashMap<String, String> businessInfo = new HashMap<String, String>();
                // 如果有选中话题
                if (circleList != null && selectedIndex < circleList.size()) {
                    targetInfo = circleList.get(selectedIndex);
                    if (targetInfo != null) {
                        pkMessage = targetInfo.getPk_message();
                        senderPhone = targetInfo.getSenderPhoneNumber();
                        businessInfo.put("pk_message", pkMessage);
                        businessInfo.put("sendType", "2");// 评论1，点赞2
                        businessInfo.put("senderPhoneNumber", LoginUtil.getMemberID());
                        String responsetext = HttpUtil.getInstance().requestNormal(businessInfo, "1408");
                        if (responsetext != null) {
                            JSONObject root = new JSONObject(responsetext);
                            JSONObject body = new JSONObject(root.getString("response_body"));
                            responseDesc = root.getString("response_desc");
                            responseCode = root.getString("response_code");
                            zanPerson = body.getString("memberName");
                            zanPhone = body.getString("memberPhone");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseCode = null;
                responseDesc = null;
                zanPerson = null;
                zanPhone = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList workCircleInfos) {
            dismissProgressDialog();
            if (!detect(WorkCircleActivity.this)) {
                return;
            }
            if (responseCode != null && "0000".equals(responseCode.trim())) {
                Toast.makeText(WorkCircleActivity.this, responseDesc, Toast.LENGTH_SHORT).show();
                // 如果有选中的话题
                if (targetInfo != null) {
                    targetInfo.setMapResult(zanPerson);
                    targetInfo.setMapPhone(zanPhone);
                    updateCacheInfo(targetInfo, false);
                    fillToAdapter();
                    Intent intent = new Intent("com.bramero.vwechat.workCirclePerson");
                    intent.putExtra("WORK_TYPE", 2);
                    intent.putExtra("pk_message", pkMessage);
                    intent.putExtra("zanPerson", zanPerson);
                    intent.putExtra("zanPhone", zanPhone);
                    WorkCircleActivity.this.sendBroadcast(intent);
                }
            } else {
                if (responseCode != null && "500".equals(responseCode.trim())) {
                    Toast.makeText(WorkCircleActivity.this, ctx.getString(R.string.talk_already_deleted), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(WorkCircleActivity.this, ctx.getString(R.string.cancel_like_failed), Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(workCircleInfos);
        }

        @Override
        protected void onCancelled() {
            this.cancel(true);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(WorkCircleActivity.this);
            if (getResourceDialog != null) {
                getResourceDialog.setCancelable(true);
                getResourceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onCancelled();
                    }
                });
            }
            super.onPreExecute();
        }
    }

    /**
     * 初始化评论
     * 
     * @param index
     * @param currentReply
     */
    public void setReplyTarget(int index, ReplyInfo currentReply) {
        // Records the post index for the next comment. An answer is set up only when the comment's
        // sender phone is non-empty, not the text "null", and not the signed-in member's. In that
        // case the hint becomes the reply prefix plus the sender name, and the bar opens. A tap on
        // one's own comment hides the bar. With a null comment, only selectedIndex changes.
        this.selectedIndex = index;
        if (currentReply != null) {
            if (currentReply.getSenderPhoneNumber() != null && !"".equals(currentReply.getSenderPhoneNumber()) && !"null".equals(currentReply.getSenderPhoneNumber().trim())
                    && !currentReply.getSenderPhoneNumber().equals(LoginUtil.getMemberID(ctx))) {
                replyMode = 2;
                contentEdit.setHint(ctx.getString(R.string.reply_format) + "-" + currentReply.getSender());
                replySenderName = currentReply.getSender();
                replySenderPhone = currentReply.getSenderPhoneNumber();
                replyLayout.setVisibility(View.VISIBLE);
            } else if (LoginUtil.getMemberID(ctx) != null && LoginUtil.getMemberID(ctx).equals(currentReply.getSenderPhoneNumber())) {
                replyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示点赞和评论popWindow
     * 
     * @param view
     * @param index
     */
    public void showReplyPopup(View view, int index) {
        // Records the index for the like and comment taps that follow and builds the popup once.
        // The like or unlike icon depends on whether the post's liker phones contain the member
        // id.
        this.selectedIndex = index;
        if (replyPopup == null) {
            replyPopupView = getLayoutInflater().inflate(R.layout.reply_pop, null);
            zanIcon = (ImageView) replyPopupView.findViewById(R.id.zan_icon_ImageView);
            commentIcon = (ImageView) replyPopupView.findViewById(R.id.coment_icon_ImageView);
            zanIcon.setOnClickListener(this);
            commentIcon.setOnClickListener(this);
            replyPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            replyPopup.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
            replyPopup.setOutsideTouchable(true);
            replyPopup.setFocusable(true);
            replyPopup.setContentView(replyPopupView);
        }
        if (this.circleList != null && this.selectedIndex < this.circleList.size()) {
            WorkCircleInfo info = this.circleList.get(this.selectedIndex);
            if (info != null) {
                String mapPhone = info.getMapPhone();
                if (mapPhone != null && mapPhone.contains(LoginUtil.getMemberID())) {// 已经点赞
                    zanIcon.setImageResource(R.drawable.cancel_zan_icon_xml);
                } else {// 点赞
                    zanIcon.setImageResource(R.drawable.zan_icon_xml);
                }
            }
        }

        replyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        // Skipped while the popup is showing, so a second tap on the anchor does not move it.
        if (!replyPopup.isShowing()) {
            // measure(0, 0) passes UNSPECIFIED specs, which gives the popup's natural size.
            // showAsDropDown places the popup's top-left at the anchor's bottom-left corner.
            // Offsetting by minus its own width and height puts the popup's bottom-right corner
            // there instead. For a 300x100 popup, the offsets are -300 and -100, so it opens to
            // the left of the anchor and ends at its bottom edge.
            replyPopupView.measure(0, 0);
            int distanceXValue = -replyPopupView.getMeasuredWidth();
            int distanceYValue = -replyPopupView.getMeasuredHeight();
            replyPopup.showAsDropDown(view, distanceXValue, distanceYValue);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reacts only to the list with id frame_listview_news, and ignores position 0 and the
        // footer. Because row 0 is not a post, position n reads displayList entry n-1.
        if (parent.getId() == R.id.frame_listview_news && position != 0 && view != footerView) {
            Bundle bundle = new Bundle();
            if (displayList != null && displayList.size() > 0) {
                WorkCircleInfo info = displayList.get(position - 1);
                bundle.putSerializable("officialInfo", (Serializable) info);
            }
        }
    }

    /**
     * 区块竖向滑动监听器
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Forwarded so that WorkCircleListView's own onScroll still runs.
        circleListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * 区块滑动状态监听器
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll state change hides the comment bar, then passes the event on to the list
        // view.
        replyLayout.setVisibility(View.GONE);

        circleListView.onScrollStateChanged(view, scrollState);

        // With nothing shown, there is no page to follow, so no next-page load starts.
        if (displayList.isEmpty()) {
            return;
        }

        boolean loadMore = false;
        try {
            // If either lookup throws, loadMore stays false or the state stays 0, and no load
            // starts.
            loadMore = view.getPositionForView(footerView) == view.getLastVisiblePosition();
        } catch (Exception e) {
        }

        int lvDataState = 0;
        try {
            lvDataState = Integer.parseInt(circleListView.getTag().toString());
        } catch (Exception e) {
        }

        // 判断是否到达底部和当前状态，如果正常，则加载下一页数据
        if (loadMore && lvDataState == 1 && !loadingMore) {
            // Tag 2 marks a load in progress, so further scroll events start nothing until the
            // load handler sets another tag. With page 1 shown and the footer in view, pageIndex
            // goes to 2 and loadType 3 sends the last post's id as identId.
            circleListView.setTag(2);
            footerMoreText.setVisibility(View.VISIBLE);
            footerMoreText.setText(R.string.load_ing);
            footerProgress.setVisibility(View.VISIBLE);
            pageIndex++;
            loadLvNewsData(loadHandler, 3);
        }
    }

    /**
     * 区块下拉刷新
     */
    @Override
    public void onRefresh() {
        // After a post (refreshPending), a refresh starts if none is running. If one is already
        // running, message 101 goes to the list view's stateHandler after one second. The photo
        // popup is closed in both cases. From a pull, a refresh starts only when none is running.
        // A started refresh sets loadingMore, shows the footer with tag 1 and loads with loadType
        // 2.
        if (refreshPending) {
            if (!loadingMore) {
                loadingMore = true;
                footerView.setVisibility(View.VISIBLE);
                circleListView.setTag(1);
                footerMoreText.setText(R.string.load_more);
                loadLvNewsData(loadHandler, 2);
            } else {
                Message _msg = Message.obtain();
                _msg.what = 101;
                circleListView.stateHandler.sendMessageDelayed(_msg, 1000);
            }
            if (photoPopup != null) {
                photoPopup.dismiss();
            }
        } else {
            if (!loadingMore) {
                loadingMore = true;
                footerView.setVisibility(View.VISIBLE);
                circleListView.setTag(1);
                footerMoreText.setText(R.string.load_more);
                loadLvNewsData(loadHandler, 2);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Opens PostTalkActivity with request code 1 from the camera button unless isBlack is set.
        // Returning false leaves the long press unconsumed.
        Intent intent = new Intent();
        if (v.getId() == R.id.cameraImageView) {
            intent.setClass(this, PostTalkActivity.class);
        }
        if (!isBlack) {
            startActivityForResult(intent, 1);
        }
        return false;
    }

    /**
     * 获取数据并填充到列表 FindCircle FindReply FindRemind
     */
    private class FindCircleAsync extends AsyncTask<Object, Integer, ArrayList<WorkCircleInfo>> {
        /**
         * loadType is 1 for a first load, 2 for a refresh, 3 for the next page. It becomes the
         * request flag and the message's arg1, and it decides how the results merge.
         */
        int loadType;
        Handler handler;

        public FindCircleAsync(Handler handler, int loadType) {
            this.handler = handler;
            this.loadType = loadType;
        }

        @Override
        protected ArrayList doInBackground(Object... params) {
            // 工作圈数据列表
            ArrayList infos = new ArrayList();
            // 评论列表
            ArrayList relys = new ArrayList();
            // 提醒列表
            ArrayList reminds = new ArrayList();
            // 私密工作圈列表
            ArrayList secrets = new ArrayList();
            // Any exception from the request or the parse becomes what -1 with the exception in
            // obj. Both response fields are cleared, so onPostExecute takes a failure path.
            Message message = new Message();
            try {
                String responseText = requestCircleList(loadType);
                parseCircleResponse(message, responseText, infos, relys, reminds, secrets);
            } catch (Exception e3) {
                e3.printStackTrace();
                message.what = -1;
                message.obj = e3;
                responseCode = null;
                responseDesc = null;
            }
            message.arg1 = loadType;
            // The message reaches the handler before this worker thread updates circleList; the
            // adapter gets the new rows only in onPostExecute through fillToAdapter. A refresh
            // replaces circleList with the new page, and other loads append to it. With 10 posts
            // shown and 10 more from page 2, circleList holds 20.
            handler.sendMessage(message);
            if (loadType == 2) {
                // 如果是刷新就全部清空
                circleList.clear();
                circleList.addAll(0, infos);
            } else {
                circleList.addAll(infos);
            }
            return infos;
        }

        @Override
        protected void onPostExecute(ArrayList lists) {
            // Runs on the UI thread after the merge. For a refresh it clears loadingMore and,
            // unless the refresh came from a post, sends message 101 to the list view's
            // stateHandler after one second.
            loadLayout.setVisibility(View.GONE);
            if (loadType == 2) {
                loadingMore = false;
                if (refreshPending) {
                    refreshPending = false;
                } else {
                    Message _msg = Message.obtain();
                    _msg.what = 101;
                    circleListView.stateHandler.sendMessageDelayed(_msg, 1000);
                }
            }

            // On "0000" the adapter is refilled when posts arrived, and also on page 1 of a
            // non-refresh load when none did. A "301" on page 1 shows the retry button and a
            // toast, then returns before super. Other failures refill only on page 1 of a
            // non-refresh load.
            if (responseCode != null && "0000".equals(responseCode.trim())) {
                if (lists != null && lists.size() > 0) {
                    fillToAdapter();
                } else {
                    // 如果不是下拉刷新
                    if (loadType != 2) {
                        if (1 == pageIndex) {
                            fillToAdapter();
                        }
                    }
                }
            } else {
                if (responseCode != null && "301".equals(responseCode.trim())) {
                    if (1 == pageIndex) {
                        retryButton.setVisibility(View.VISIBLE);
                        if (detect(WorkCircleActivity.this)) {
                            Toast.makeText(WorkCircleActivity.this, ctx.getString(R.string.talk_not_exist_or_deleted), 1000).show();
                        }
                    }
                    return;
                } else {
                    if (loadType != 2) {
                        if (1 == pageIndex) {
                            fillToAdapter();
                        }
                    }
                }
            }
            super.onPostExecute(lists);
        }

        @Override
        protected void onPreExecute() {
            // The full-screen loading layout appears only for a first load or a retry; refresh and
            // next-page loads keep it hidden. The retry button is hidden at every start.
            if (loadType == 2 || loadType == 3) {
                loadLayout.setVisibility(View.GONE);
            } else {
                loadLayout.setVisibility(View.VISIBLE);
            }
            retryButton.setVisibility(View.GONE);
            super.onPreExecute();
        }
    }

    @Override
    public void onBackPressed() {
        // Clears read reminders for "1" through WorkRemindModel, then sends WORK_TYPE 1001 on the
        // local action with IS_SHOW false and OPERATE 1. messageReceiver acts on 1001 only when
        // OPERATE is absent, so this screen ignores its own message. Back first closes an open
        // photo popup and finishes only when none is open.
        WorkRemindModel.clearRemindRead("1");
        Intent intent = new Intent("com.bramero.vwechat.workCircleWarn");
        // 跟传入的一样即可
        intent.putExtra("WORK_TYPE", 1001);
        intent.putExtra("IS_SHOW", false);
        intent.putExtra("OPERATE", 1);
        LocalBroadcastManager.getInstance(WorkCircleActivity.this).sendBroadcast(intent);
        if (photoPopup.isShowing()) {
            photoPopup.dismiss();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the unread tip and sends the same local 1001 message as onBackPressed, this
        // time with id "1" added.
        refreshHandler.sendEmptyMessage(0);
        WorkRemindModel.clearRemindRead("1");
        Intent intent = new Intent("com.bramero.vwechat.workCircleWarn");
        // 跟传入的一样即可
        intent.putExtra("id", "1");
        intent.putExtra("WORK_TYPE", 1001);
        intent.putExtra("IS_SHOW", false);
        intent.putExtra("OPERATE", 1);
        LocalBroadcastManager.getInstance(WorkCircleActivity.this).sendBroadcast(intent);
        int foreach;
        // A post changed in the detail screen comes back through cacheInfo. A deleted post is
        // removed by equals; otherwise the equal entry is replaced at the same index, which keeps
        // row order. When the field was set, it is cleared and the list is redrawn.
        WorkCircleInfo cacheInfo = VWeChatApplication.getInstance().cacheInfo;
        if (VWeChatApplication.getInstance().cacheInfo != null) {
            if (cacheInfo.isDel()) {
                circleList.remove(cacheInfo);
            } else {
                foreach = circleList.indexOf(cacheInfo);
                if (circleList.size() > 0 && foreach != -1) {
                    circleList.remove(foreach);
                    circleList.add(foreach, cacheInfo);
                }
            }
            VWeChatApplication.getInstance().cacheInfo = null;
            fillToAdapter();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations from initviewcontrol with the same class check; an error from
        // the global unregister is ignored.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        try {
            if (getClass().getName().equals(WorkCircleActivity.class.getName())) {
                unregisterReceiver(messageReceiver);
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Compares references, not equals. For a list [r1, r2], a separate copy of r1 gives false
     * while r1 itself gives true. A null list throws.
     */
    private static boolean containsSameReply(List<ReplyInfo> list, ReplyInfo item) {
        for (ReplyInfo r : list) {
            if (r == item) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs only for the exact WorkCircleActivity class. It reads the cached unread list for the
     * signed-in member; a missing or unreadable list counts as empty and hides the bar. Otherwise
     * the last entry supplies the head, drawn first as a default head and then as the member's
     * avatar when weixin info is found. The text shows the count, so three entries read "3条新消息".
     */
    void refreshNewMsgTip() {
        if (getClass().getName().equals(WorkCircleActivity.class.getName())) {
            String workCircleMsg = cache.getAsString("WORK_CIRCLE_MSG_NEW_" + LoginUtil.getMemberID(ctx));
            List<WorkCircleReply> tempList = null;
            try {
                tempList = JSON.parseArray(workCircleMsg, WorkCircleReply.class);
            } catch (Exception e) {
            }
            try {
                if (tempList != null && tempList.size() > 0) {
                    WorkCircleReply reply = tempList.get(tempList.size() - 1);
                    newMsgLayout.setVisibility(View.VISIBLE);
                    WeixinInfo info = new WeixinService().getMemberInfo(reply.getSendPersonCell(), this);
                    DefaultHeadUtil.getInstance().showHead(reply.getSendPersonCell(), newMsgHeader);
                    if (info != null) {
                        HeadIconLoader.getInstance().loadHead(info.getAvatar(), newMsgHeader);
                    }
                    newMsgDesc.setText(tempList.size() + "条新消息");
                } else {
                    newMsgLayout.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                // A fastjson JSONException while drawing is logged with the raw cached text under
                // the "GZQ" module.
                LogFileUtil.getInstance().writeModuleLog(workCircleMsg, "GZQ");
            }
        }
    }
}
