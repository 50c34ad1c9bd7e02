/*
 * Binds chat message entities to list rows, using a left layout for incoming messages and a right
 * layout for outgoing ones. setData keeps a deduplicated, sorted copy of the messages in items.
 * getView reuses each row's cached ChatHolder and decides whether to show the timestamp, the
 * sender label, the send status and the avatar. It then branches on the message type in reserve3
 * to one bind step, which calls showOnlyContentView so that exactly one content area stays
 * visible. Every voice bubble shares one MediaPlayer and the isPlaying flag. Image, file and video
 * clicks open viewer activities with a "type#target#id" extra.
 */
package com.bramero.vwechat.ui.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.common.MyURLSpan;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatType;
import com.bramero.vwechat.ui.im.operate.AsyncDownFileLoader;
import com.bramero.vwechat.ui.im.operate.IMFilePreviewActivity;
import com.bramero.vwechat.ui.im.operate.IMShowImageActivity;
import com.bramero.vwechat.ui.im.operate.IMShowVideoActivity;
import com.bramero.vwechat.ui.im.util.FileIconUtils;
import com.bramero.vwechat.util.ExpressionUtil;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.DensityUtils;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * IM聊天消息列表Adapter
 *
 */
public class DefaultIMChatAdapter extends BaseAdapter {
    /* 定义Adapter中需要使用的变量 */
    protected Context context = null;
    /**
     * The adapter's own list, rebuilt by setData. getCount, getItem, getItemViewType and getView
     * all index into it by position, so it must not change without a later notifyDataSetChanged.
     */
    protected List items = new ArrayList();
    protected LayoutInflater inflater = null;

    /* 语音播放相关 */
    protected MediaPlayer mediaPlayer;
    /**
     * Holds the animation of the voice bubble clicked most recently. bindVoiceView's click handler
     * sets it just before calling toggleAudioPlayback.
     */
    protected AnimationDrawable currentAnimation;
    protected AudioManager audioManager;
    /**
     * Shared by every voice bubble. While it is true, a click on any bubble takes the
     * stop-and-release path instead of starting new playback. The completion listener and the stop
     * path reset it to false.
     */
    public boolean isPlaying = false;

    /* 文件下载 */
    protected AsyncDownFileLoader fileLoader;

    /* 当前界面的sessionId */
    protected String sessionId = "";

    protected MessageManager messageManager;

    /**
     * Looks up sender display names for incoming messages and member records for card messages in
     * getView. Both lookups take the context.
     */
    protected WeixinService weixinService;

    /* 当前聊天目标的Type和Target，用于传递给查看界面 */
    String chatType = "0";
    /**
     * Together with chatType, forms the first two '#'-separated fields of the "choice_info" extra
     * that image, file and video clicks send.
     */
    protected String chatTarget = "";

    int selectedPosition = 0;
    ACache cache;
    ACache persistentCache;
    /**
     * Maps a message's plain text to a SpannableStringBuilder. setMessageText reads it with that
     * key and casts the hit. On a miss it hands the same map to ExpressionUtil.addExpressions.
     */
    Map spanCache = new HashMap();
    // 已显示时间戳的消息id列表
    List timeShownIds = new ArrayList();

    int pendingCount = 0;

    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    Bitmap placeholderBitmap = null;

    /**
     * 构造函数
     * @param c
     * @param items
     * @param sessionId
     * @param chatType
     * @param chatTarget
     */
    public DefaultIMChatAdapter(Context c, List items, String sessionId, String chatType, String chatTarget) {
        inflater = LayoutInflater.from(c);
        weixinService = new WeixinService();
        context = c;
        // Runs after context is set. It clears and refills the caller's list in place before
        // copying it into items.
        setData(items);
        this.sessionId = sessionId;
        this.chatType = chatType;
        this.chatTarget = chatTarget;
        cache = ACache.get(c);
        persistentCache = ACache.get(c, true);
        // Called last, so an override of initManagers can rely on context, sessionId and the chat
        // fields already being set.
        initManagers();
    }

    /**
     * 获取语音文件的完整路径
     * @param voiceName
     * @return
     */
    private String getVoiceFilePath(String voiceName) {
        // Resolves a name inside the ".voice/" folder under Constant.filePath(). getView builds
        // the same path by string concatenation when it writes missing voice files, so the two
        // must stay in step.
        File file = new File(Constant.filePath() + ".voice/", voiceName);
        return file.getAbsolutePath();
    }

    /**
     * 根据语音长度计算语音条的宽度
     * @param audioLength
     * @return
     */
    private int getAudioBubbleWidth(int audioLength) {
        // The font scale multiplies only the two longer branches. Lengths of 3 or less, including
        // zero and negatives, get a fixed 80 dp.
        float fontMultiplier = context.getResources().getConfiguration().fontScale;
        if (audioLength <= 3) {
            return DensityUtils.dp2px(context, 80);
        }
        if (audioLength > 3 && audioLength <= 60) {
            // Integer division makes the width grow in 7 dp steps every three units. For example,
            // 4 or 5 gives (1*7+80)=87 dp, 10 gives (3*7+80)=101 dp, and 60 gives (20*7+80)=220
            // dp, which equals the cap on the last line. All of these are before the font scale is
            // applied.
            return DensityUtils.dp2px(context, (audioLength / 3 * 7 + 80) * fontMultiplier);
        }
        return DensityUtils.dp2px(context, 220 * fontMultiplier);
    }

    /**
     * 文件是否存在
     * @param path
     * @return
     */
    private boolean fileExists(String path) {
        // The path must be non-null, because a null path makes the File constructor throw.
        File file = new File(path);
        return file.exists();
    }

    /**
     * 文件是否位于语音目录内
     * @param file
     * @return
     */
    private boolean isInVoiceFolder(File file) {
        try {
            // Canonical paths resolve ".." segments and symbolic links first. The trailing
            // separator keeps a sibling folder whose name only starts with ".voice" from matching.
            // For example, a voice name of "../x" resolves outside the folder and returns false.
            String base = new File(Constant.filePath() + ".voice/").getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If the canonical path cannot be resolved, the file counts as outside the folder, so
            // the caller skips the write.
            return false;
        }
    }

    /**
     * 显示文件信息，包括大小，文件名，是否下载
     * @param holder
     * @param entity
     */
    private void bindFileView(final ChatHolder holder, final ChatEntity entity) {
        // For file messages, audioInfo marks the download, tvInfoDes holds the file name, reserve1
        // holds the send status, and showImage holds the size in bytes as a decimal string.
        String downLoad = entity.getAudioInfo();
        String strFileName = entity.getTvInfoDes();
        String status = entity.getReserve1(); // 200成功，其他失败
        String statusText;

        showOnlyContentView(holder, holder.fileLayout);

        // 对于发送的文件，显示“已发送”
        if (entity.getIsComeMsg().equals("false")) {
            // An outgoing file shows the sent text only when its status is exactly "200". Any
            // other status leaves the state text blank.
            statusText = "";
            if (status.equals("200")) {
                statusText = context.getString(R.string.sent);
            }
        }
        // 对于接收的文件，显示“已下载”和“未下载”
        else {
            statusText = "";
            // For an incoming file, any non-empty audioInfo counts as downloaded, whatever it
            // contains.
            if (downLoad != null && !"".equals(downLoad)) {
                statusText = context.getString(R.string.downloaded);
            } else {
                statusText = context.getString(R.string.not_downloaded);
            }
        }

        // The icon is chosen from the file name alone, for example by its extension through
        // FileIconUtils.
        holder.fileIconImage.setBackgroundResource(FileIconUtils.getIconResId(strFileName));

        holder.fileNameText.setText(strFileName);

        String fileSize = entity.getShowImage();
        if (StringUtils.isEmpty(fileSize)) {
            // An empty size becomes "0". The display then shows a zero size and the branch below
            // attaches no preview listener. A non-numeric size makes Long.parseLong throw out of
            // getView.
            fileSize = "0";
        }
        holder.fileSizeText.setText(FileUtils.byteCountToDisplaySize(Long.parseLong(fileSize)));
        holder.fileStateText.setText(statusText);

        if (Long.parseLong(fileSize) > 0) {
            holder.fileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, IMFilePreviewActivity.class);
                    intent.putExtra("activityName", MsgDetailActivity.class.getName());
                    // The preview activity receives the ids joined by '#'. For example, chatType
                    // "0", chatTarget "abc" and message id 7 give "0#abc#7". Image and video
                    // clicks use the same format.
                    intent.putExtra("choice_info", chatType + "#" + chatTarget + "#" + entity.getId());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * 处理图片类型的气泡
     * 1.显示圆角图片
     * 2.绑定点击查看事件
     * @param holder
     * @param path
     * @param entity
     */
    private void bindImageView(ChatHolder holder, String path, final ChatEntity entity ) {
        try {
            // Loads the local file with the shared RGB decode options and rounds the corners with
            // a radius of 12. Any failure is swallowed, leaving the ImageView with whatever it
            // showed before.
            Bitmap roomBitmap = ImageUtils.getBitmap(path, Constant.ImageValue.createRgbOptions());
            holder.contentImage.setImageBitmap(ImageUtils.toRoundCorner(roomBitmap, 12));
        } catch (Exception e) {

        }
        /**
         * 点击图片转跳新的Activity来查看
         */
        holder.imageLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, IMShowImageActivity.class);
                intent.putExtra("activityName", MsgDetailActivity.class.getName());
                intent.putExtra("choice_info", chatType + "#" + chatTarget + "#" + entity.getId());
                context.startActivity(intent);
            }
        });
    }

    /**
     * 视频类型的气泡
     * 1.根据内容选择不同的图标资源
     * 2.绑定点击播放事件
     * @param holder
     * @param entity
     */
    private void bindVideoView(final ChatHolder holder, final ChatEntity entity) {
        if(entity.getContent().equals("temp")) {
            holder.videoIconImage.setBackgroundResource(R.drawable.scan_detail_movie_icon_xml_d);
            holder.videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, IMShowVideoActivity.class);
                    intent.putExtra("activityName", MsgDetailActivity.class.getName());
                    intent.putExtra("choice_info", chatType + "#" + chatTarget + "#" + entity.getId());
                    context.startActivity(intent);
                }
            });
        } else {
            holder.videoIconImage.setBackgroundResource(R.drawable.scan_detail_movie_icon_xml);
            holder.videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);// 调用外部软件播放视频
                    intent.setDataAndType(Uri.fromFile(new File(entity.getContent())), "video/*");
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Play or stop the audio's playback
     * @param audioName
     * @param anim
     * @param entity
     * @param v
     */
    private void toggleAudioPlayback(final String audioName, final AnimationDrawable anim, final ChatEntity entity, final View v) {

        // Start path. It releases the previous player, creates a new one and prepares it
        // synchronously from the voice folder. It starts the animation only after prepare
        // succeeds. If the file is missing or prepare throws, the trace is printed, isPlaying
        // stays false and the animation is not started.
        if (!isPlaying) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            try {
                String voicePath = getVoiceFilePath(audioName);
                mediaPlayer.setDataSource(voicePath);
                mediaPlayer.prepare();
                anim.start();
                mediaPlayer.start();
                // Disables clicks on the playing bubble, so during playback only a click on a
                // different voice bubble reaches the stop path below.
                v.setClickable(false);
                isPlaying = true;

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        // The guard makes the listener do nothing once the stop path has already
                        // cleared the flag.
                        if (isPlaying) {
                            isPlaying = false;
                            anim.stop();
                            v.setClickable(true);
                            if (entity.getIsComeMsg().equals("true")) {
                                // Restores the static icon that matches the message side, the same
                                // resources bindVoiceView sets.
                                v.findViewById(R.id.iv_audio_anim).setBackgroundResource(R.drawable.ic_chat_audio_playing2);
                            } else {
                                v.findViewById(R.id.iv_audio_anim).setBackgroundResource(R.drawable.ic_chat_audio_playing2_1);
                            }
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Stop path. Both branches clear the flag, and the player is released whether or not
            // it was still playing.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                isPlaying = false;
            } else {
                isPlaying = false;
            }
            mediaPlayer.release();
            // Rebinding every row resets each voice icon to its static drawable. Through
            // setOnClickListener in bindVoiceView, it also makes the bubble that was disabled at
            // the start clickable again.
            this.notifyDataSetChanged();
        }
    }

    /**
     * 设置消息文本：
     * 1.内容含标签时按HTML解析，并把其中的链接替换为MyURLSpan；
     * 2.优先使用缓存中的结果，否则进行表情化处理；
     * 3.为文本中的网址加上链接
     * @param tv
     * @param text
     */
    private void setMessageText(TextView tv, String text) {
        // Any pair of angle brackets sends the text down the HTML branch. For example, "a<b>c" is
        // parsed as HTML, while "a < b" with no closing bracket stays plain.
        Pattern pat = Pattern.compile("<([^>]*)>");
        Matcher explainMatcher = pat.matcher(text);
        if (explainMatcher.find()) {
            try {
                // The cast assumes Html.fromHtml returns a Spannable. A failing cast or parse is
                // caught below and leaves the TextView's previous text in place.
                Spannable html = (Spannable) Html.fromHtml(text);
                URLSpan[] urls = html.getSpans(0, html.length(), URLSpan.class);
                SpannableStringBuilder htmlRx = new SpannableStringBuilder(html);
                // Removing every span also drops bold, italic and other HTML styling. Only the
                // link ranges are re-added below, as MyURLSpan at their original start and end
                // offsets.
                htmlRx.clearSpans();
                for (URLSpan url : urls) {
                    MyURLSpan myURLSpan = new MyURLSpan(context, url.getURL());
                    htmlRx.setSpan(myURLSpan, html.getSpanStart(url), html.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The key is the plain text of the rebuilt HTML, not the raw markup. A hit shows
                // the cached builder as it is, and a miss shows the result of adding expressions.
                SpannableStringBuilder span = (SpannableStringBuilder) spanCache.get(htmlRx.toString());
                if(span==null) {
                    tv.setText(ExpressionUtil.addExpressions(htmlRx, spanCache));
                }else{
                    tv.setText(span);
                }

                // Needed so that the MyURLSpan ranges respond to taps.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                linkifyText(tv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Plain messages use the raw text as the cache key.
                SpannableStringBuilder span = (SpannableStringBuilder) spanCache.get(text);
                if(span==null){
                    tv.setText(ExpressionUtil.addExpressions(
                            new SpannableStringBuilder(text), spanCache));
                }else{
                    tv.setText(span);
                }
                linkifyText(tv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void linkifyText(TextView tv) {
        // Linkify prefixes each matched web address that does not already start with the scheme
        // built here. A match like "www" plus a domain becomes the fixed prefix ending in "?uid=",
        // followed by the matched text, so taps go to the app's own link scheme.
        Linkify.addLinks(tv, Patterns.WEB_URL, String.format("%s/?%s=", "linkclick://com.bramero.vwechat_message_private_url", "uid"));
    }

    /**
     * 判断后一个时间是否比前一个时间晚至少一分钟
     * @param millSeconds2
     * @param millSeconds1
     * @return
     */
    public boolean isOverOneMinuteApart(long millSeconds2, long millSeconds1) {
        // True only when the second argument is at least 60,000 ms later than the first. For
        // example, (100000, 160000) gives true and (100000, 150000) gives false. Reversed order
        // gives a negative difference and false. getView passes the previous message's time first.
        return (millSeconds1 - millSeconds2) >= 60 * 1000;
    }

    /**
     * 初始化管理类
     */
    protected void initManagers() {
        // Protected, so a subclass can supply other managers. The constructor calls it after
        // context is assigned.
        messageManager = MessageManager.getInstance(context);
        fileLoader = new AsyncDownFileLoader(context);
    }


    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The row position stands in for the id, so ids change whenever items is rebuilt.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values from getItemViewType. The list then only hands getView a recycled
        // row inflated for the same side.
        return 2; //类型数
    }

    @Override
    public int getItemViewType(int position) {
        // isComeMsg is a string compared with "true". Any other value, such as "false", counts as
        // outgoing.
        if (((ChatEntity) items.get(position)).getIsComeMsg().equals("true")) { //根据位置加载不同布局，区分接收还是发送消息
            return 0;
        }
        return 1;
    }

    /**
     * Caches the findViewById results for one row. It is stored with setTag so that recycled rows
     * skip the lookups.
     */
    protected static final class ChatHolder {
        public RelativeLayout imageLayout; // 图片区域
        public LinearLayout voiceLayout; // 语音区域
        public TextView timeText; // 消息时间
        public ImageView avatarImage; // 头像
        LinearLayout textLayout; // 文本显示区域
        public TextView contentText; // 文本
        public ImageView contentImage;
        public ImageView audioAnimImage; // 语音动画
        public TextView voiceLengthText; // 语音长度
        public TextView senderText; // 发送人
        LinearLayout loadingLayout; // 发送状态区域
        public ImageView loadingImage; // 等待
        public ImageView sendFailedImage; // 发送失败
        AnimationDrawable loadingAnimation;

        public FrameLayout mapLayout; //地图位置
        public ImageView mapImage;
        public TextView mapText;

        public RelativeLayout videoLayout; // 视频区域
        public ImageView videoThumbImage;
        public ImageView videoIconImage;

        public RelativeLayout fileLayout; // 文件区域
        public ImageView fileIconImage;
        public TextView fileNameText;
        public TextView fileSizeText;
        public TextView fileStateText;

        public LinearLayout serviceNoLayout; // 服务号区域
        FrameLayout titleInfoLayout;
        public ImageView titleImage;
        public TextView titleDesText;
        public LinearLayout childInfoLayout;
        public View allContentView; // 消息内容区域

        public LinearLayout carteLayout; // 名片信息
        public ImageView carteHeadImage;
        public TextView carteNameText;
        public TextView carteNumText;

        public LinearLayout weblinkLayout; // 链接分享信息
        public ImageView weblinkHeadImage;
        public TextView weblinkTitleText;
        public TextView weblinkNameText;

        public LinearLayout fireLayout; // 阅后即焚信息
        public ImageView fireSignImage;
        public TextView fireContentText;

    }

    /**
     * Builds or reuses a row, then binds its timestamp, sender label, send status and avatar, and
     * finally the one content area chosen by the message type in reserve3.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatHolder holder = null;
        final ChatEntity entity = (ChatEntity) items.get(position);

        View view = convertView;
        // A new row is inflated for its side, and all child views are looked up once.
        // getItemViewType ensures that recycled rows already have the matching side.
        if (view == null) {
            holder = new ChatHolder();
            if (((ChatEntity) items.get(position)).getIsComeMsg().equals("true")) { //对方消息
                view = inflater.inflate(R.layout.im_chat_left_item, null);
            } else { //自己的消息
                view = inflater.inflate(R.layout.im_chat_right_item, null);
            }
            holder.serviceNoLayout = (LinearLayout) view.findViewById(R.id.ll_serviceno);
            holder.titleInfoLayout = (FrameLayout) view.findViewById(R.id.ri_title_info);
            holder.titleImage = (ImageView) view.findViewById(R.id.title_image);
            holder.titleDesText = (TextView) view.findViewById(R.id.title_des);
            holder.childInfoLayout = (LinearLayout) view.findViewById(R.id.ll_child_info);

            holder.allContentView = view.findViewById(R.id.all_content_view);
            holder.senderText = (TextView) view.findViewById(R.id.txt_sender);
            holder.timeText = (TextView) view.findViewById(R.id.tv_time);
            holder.textLayout = (LinearLayout) view.findViewById(R.id.ll_tv_content);
            holder.contentText = (TextView) view.findViewById(R.id.tv_content);
            holder.avatarImage = (ImageView) view.findViewById(R.id.iv_touxiang);
            holder.imageLayout = (RelativeLayout) view.findViewById(R.id.ll_content);
            holder.contentImage = (ImageView) view.findViewById(R.id.iv_content);
            holder.voiceLayout = (LinearLayout) view.findViewById(R.id.ll_yuyin);
            holder.audioAnimImage = (ImageView) view.findViewById(R.id.iv_audio_anim);
            holder.voiceLengthText = (TextView) view.findViewById(R.id.tv_yuyin_howlong);
            holder.loadingLayout = (LinearLayout) view.findViewById(R.id.ll_Loading);
            holder.loadingImage = (ImageView) view.findViewById(R.id.welcomeLoading);
            holder.sendFailedImage = (ImageView) view.findViewById(R.id.nosend);
            holder.mapLayout = (FrameLayout) view.findViewById(R.id.ll_map);
            holder.mapImage = (ImageView) view.findViewById(R.id.iv_map);
            holder.mapText = (TextView) view.findViewById(R.id.tv_map);
            holder.videoLayout = (RelativeLayout) view.findViewById(R.id.ll_vedio);
            holder.videoThumbImage = (ImageView) view.findViewById(R.id.ll_vedio_pic);
            holder.videoIconImage = (ImageView) view.findViewById(R.id.iv_vedio);
            // The loading image's background must be an AnimationDrawable or this cast throws. It
            // is started once here, and later code only toggles its visibility.
            holder.loadingAnimation = (AnimationDrawable) holder.loadingImage.getBackground();
            holder.loadingAnimation.start();

            holder.fileLayout = (RelativeLayout) view.findViewById(R.id.ll_file);
            holder.fileIconImage = (ImageView) view.findViewById(R.id.iv_file_icon);
            holder.fileNameText = (TextView) view.findViewById(R.id.tv_file_name);
            holder.fileStateText = (TextView) view.findViewById(R.id.tv_file_state);
            holder.fileSizeText = (TextView) view.findViewById(R.id.tv_file_size);

            // 名片信息
            holder.carteLayout = (LinearLayout) view.findViewById(R.id.ll_carte);
            // The card and link areas start hidden. showOnlyContentView hides them again on every
            // bind anyway.
            holder.carteLayout.setVisibility(View.GONE);
            holder.carteHeadImage = (ImageView) view.findViewById(R.id.carte_headimg);
            holder.carteNameText = (TextView) view.findViewById(R.id.carte_name);
            holder.carteNumText = (TextView) view.findViewById(R.id.carte_num);
            holder.carteNumText.setVisibility(View.GONE);

            // 链接分享信息
            holder.weblinkLayout = (LinearLayout) view.findViewById(R.id.ll_weblink);
            holder.weblinkLayout.setVisibility(View.GONE);
            holder.weblinkHeadImage = (ImageView) view.findViewById(R.id.weblink_headimg);
            holder.weblinkTitleText = (TextView) view.findViewById(R.id.weblink_title);
            holder.weblinkNameText = (TextView) view.findViewById(R.id.weblink_name);

            // 阅后即焚
            holder.fireLayout = (LinearLayout) view.findViewById(R.id.ll_tv_content_fire);
            holder.fireSignImage = (ImageView) view.findViewById(R.id.iv_fire_sign);
            holder.fireContentText = (TextView) view.findViewById(R.id.tv_content_fire);
            // Stores the holder so that the recycled branch below can retrieve it.
            view.setTag(holder);
        } else {
            holder = (ChatHolder) view.getTag();
        }

        // The gap is measured on tvInfoTime for both sides. For example, a previous time of 100000
        // and a current time of 150000 are 50,000 ms apart, so the time is hidden unless this id
        // was recorded. At 170000 the gap is 70,000 ms and the time is shown.
        if (position > 0) {
            String temp = ((ChatEntity) items.get(position - 1)).getTvInfoTime();
            String temp2 = entity.getTvInfoTime();
            boolean same = !isOverOneMinuteApart(Long.valueOf(temp), Long.valueOf(temp2));
            //上下间隔大于一分钟或已记录需显示时间
            if (!same || timeShownIds.contains(entity.getId())) {
                holder.timeText.setVisibility(View.VISIBLE);
                if (entity.getIsComeMsg().equals("true")) {
                    // Incoming rows display tvInfoTime, while outgoing rows display chatTime. Both
                    // are parsed as epoch milliseconds and formatted to the minute.
                    holder.timeText.setText(timeFormat.format(new Date(Long.parseLong(entity.getTvInfoTime()))));
                } else {
                    holder.timeText.setText(timeFormat.format(new Date(Long.parseLong(entity.getChatTime()))));
                }
            } else {
                holder.timeText.setVisibility(View.GONE);
            }
        } else {
            //第一条消息
            timeShownIds.add(Integer.valueOf(entity.getId()));
            holder.timeText.setVisibility(View.VISIBLE);
            if (entity.getIsComeMsg().equals("true")) {
                holder.timeText.setText(timeFormat.format(new Date(Long.parseLong(entity.getTvInfoTime()))));
            } else {
                holder.timeText.setText(timeFormat.format(new Date(Long.parseLong(entity.getChatTime()))));
            }
        }

        //对发送者的处理和显示
        if (entity.getIsComeMsg().equals("true")) {
            holder.senderText.setVisibility(View.VISIBLE);
            final String name = this.weixinService.getWeixinMenberNameByID(entity.getNameId(),context);
            // When the lookup returns an empty name, the raw nameId is shown instead.
            holder.senderText.setText("".equals(name)?entity.getNameId():name);
            holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 头像点击暂不处理
                    if(!"6".equals(entity.getReserve2())){
                    }
                }});
            // When reserve2 is "6", the sender label is hidden again. The listener above does
            // nothing in either case.
            if("6".equals(entity.getReserve2())){
                holder.senderText.setVisibility(View.GONE);
            }
        } else {
            if (ChatType.TEXT.equals(entity.getReserve3())
                    && (entity.getShowImage() != null && !entity.getShowImage().equals(""))) {
                // When this condition holds, the label shows the SMS status from reserve1: "200"
                // gives the sent string and any other value gives the failed string.
                holder.senderText.setVisibility(View.VISIBLE);
                //如果是短信则按照短信本身发送状态显示发送状态
                if (entity.getReserve1().equals("200")) {
                    holder.senderText.setText(context.getString(R.string.security_sms_sent));
                } else {
                    holder.senderText.setText(context.getString(R.string.security_sms_send_failed));
                }
            }else{
                holder.senderText.setVisibility(View.GONE);
            }
        }

        //对发送结果的处理和显示
        if (entity.getReserve1().equals("200")) {
            // "200" makes the status area INVISIBLE so it still takes space. "sending" shows the
            // spinner, and any other value shows the failed icon.
            holder.loadingLayout.setVisibility(View.INVISIBLE);// 发送成功
        } else if (entity.getReserve1().equals("sending")) {
            holder.loadingLayout.setVisibility(View.VISIBLE);
            holder.loadingImage.setVisibility(View.VISIBLE);
            holder.sendFailedImage.setVisibility(View.GONE);
        } else {
            holder.loadingLayout.setVisibility(View.VISIBLE);
            holder.loadingImage.setVisibility(View.GONE);
            holder.sendFailedImage.setVisibility(View.VISIBLE);
            if (entity.getIsComeMsg().equals("false")) {
            }
        }

        // 显示头像
        holder.avatarImage.setVisibility(view.VISIBLE);
        // Reset on every bind because the unknown-type branch at the end hides the whole view, and
        // that view may be recycled for a known type.
        view.setVisibility(View.VISIBLE);
        String strNameId = entity.getNameId();
        String type = entity.getReserve3();
        holder.allContentView.setVisibility(View.VISIBLE);
        holder.serviceNoLayout.setVisibility(View.GONE);
        // The default head is drawn first, replacing a recycled row's previous avatar. A non-empty
        // URL then has HeadIconLoader load the real avatar into the same view.
        DefaultHeadUtil.getInstance().showHead(strNameId, holder.avatarImage);
        //获取用户头像URL
        String headUrl = LoginUtil.getUserAvatar(strNameId);
        if (!StringUtils.isEmpty(headUrl) && StringUtils.isNotEmpty(headUrl)) {
            HeadIconLoader.getInstance().displayAvatar(headUrl, holder.avatarImage);
        }

        // Read only by the share branch, to pick how its thumbnail is stored.
        boolean fromComer = entity.getIsComeMsg().equals("true");
        // 显示信息，文字，图片，语音，位置，视频，文件，名片，分享
        if (ChatType.TEXT.getValue().equals(type)) { // 显示文本信息
            // The viewed case shows the content in the fire area without the sign and resets the
            // text color. The reset is needed because the unviewed case below leaves the recycled
            // TextView grey. The unviewed case shows only the "click to view" text and never sets
            // the content.
            if (entity.getProtrait() == 9) { //阅后即焚已查看
                showOnlyContentView(holder, holder.fireLayout);
                holder.fireSignImage.setVisibility(View.GONE);
                holder.fireContentText.setTextColor(context.getResources().getColor(R.color.chat_txt_color));
                setMessageText(holder.fireContentText, entity.getContent());
            } else if (entity.getProtrait() == 16) { //阅后即焚
                showOnlyContentView(holder, holder.fireLayout);
                holder.fireSignImage.setVisibility(View.VISIBLE);
                holder.fireContentText.setText(context.getString(R.string.click_to_view));
                holder.fireContentText.setTextColor(Color.parseColor("#989898"));
            } else {
                showOnlyContentView(holder, holder.textLayout);
                setMessageText(holder.contentText, entity.getContent());
            }
        }
        // 显示发送的图片
        else if (ChatType.IMAGE.getValue().equals(type)) {
            // audioInfo holds either a file path, when showImage is "old", or Base64 image bytes.
            // Empty data shows the failure image.
            showOnlyContentView(holder, holder.imageLayout);
            final String path = entity.getAudioInfo();
            if (StringUtils.isNotEmpty(path)) {
                if ("old".equals(entity.getShowImage())) {
                    bindImageView(holder, path, entity);
                } else { //新式基于bitmap
                    // Decoded with NO_WRAP. Malformed Base64 makes Base64.decode throw, and
                    // nothing here catches it.
                    byte[] imageBytes = Base64.decode(path, Base64.NO_WRAP);
                    bindImageBytes(holder, imageBytes, entity);
                }
            } else {
                holder.contentImage.setImageResource(R.drawable.im_pic_fail);
            }
        }
        // 显示语音的地方
        else if (ChatType.VOICE.getValue().equals(type)) {
            showOnlyContentView(holder, holder.voiceLayout);
            // When the voice file is missing, the Base64 content is written there first so that
            // playback can find it. isInVoiceFolder limits the write to names that resolve inside
            // the voice folder. A failed write is ignored, and playback will then fail in prepare.
            String voicePath = Constant.filePath() + ".voice/" + entity.getAudioInfo();
            if (!fileExists(voicePath) && isInVoiceFolder(new File(voicePath))) {
                byte[] voice = Base64.decode(entity.getContent(), Base64.NO_WRAP);
                try {
                    FileUtils.writeByteArrayToFile(new File(voicePath), voice);
                } catch (IOException e) {
                }
            }
            bindVoiceView(holder, voicePath, entity);
        }
        // 显示位置信息
        else if (ChatType.LOCATION.getValue().equals(type)) {
            showOnlyContentView(holder, holder.mapLayout);

            // Content is split on '#'. For example, "a#b#Main St" gives three parts and shows
            // "Main St", while "a#b" shows the unknown string.
            final String[] locate = entity.getContent().split("#");
            // content以#分隔，第三段为地址
            if (StringUtils.isNotEmpty(entity.getShowImage())) {
                // showImage holds the map snapshot as Base64. When it is empty, the map image is
                // left as it was.
                byte[] map = Base64.decode(entity.getShowImage(), Base64.NO_WRAP);
                holder.mapImage.setImageBitmap(ImageUtils.getBitmap(map, 0, Constant.ImageValue.createRgbOptions()));
            }
            if (locate.length > 2) {
                holder.mapText.setText(entity.getContent().split("#")[2]);
            } else {
                holder.mapText.setText(context.getString(R.string.unknown));
            }
        }
        // 显示视频部分
        else if (ChatType.VIDEO.getValue().equals(type)) {
            showOnlyContentView(holder, holder.videoLayout);
            // Unlike image messages, the "old" marker for file-path thumbnails is read from
            // tvInfoDes, not showImage. Otherwise audioInfo is decoded as Base64.
            String path = ((ChatEntity) items.get(position)).getAudioInfo();
            if (StringUtils.isNotEmpty(path)) {
                if ("old".equals(entity.getTvInfoDes())) {
                    try {
                        Bitmap bitmap = ImageUtils.getBitmap(path, Constant.ImageValue.createRgbOptions());
                        holder.videoThumbImage.setImageBitmap(bitmap);
                    } catch (Exception e) {
                    }
                } else {
                    byte[] thumbBytes = Base64.decode(path,
                            Base64.NO_WRAP);
                    // An empty decoded array is skipped, so no bitmap is set.
                    if (thumbBytes != null && thumbBytes.length != 0) {
                        holder.videoThumbImage.setImageBitmap(ImageUtils.getBitmap(thumbBytes, 0, Constant.ImageValue.createRgbOptions()));
                    }
                }
            } else {
                holder.videoThumbImage.setImageResource(R.drawable.im_pic_fail);
            }

            bindVideoView(holder, entity);
        } else if (ChatType.FILE.getValue().equals(type)) {
            // bindFileView calls showOnlyContentView itself.
            bindFileView(holder, entity);
        }
        // 名片信息处理部分
        else if (ChatType.CARD.getValue().equals(type)) {
            showOnlyContentView(holder, holder.carteLayout);
            // getContent is the key for the member lookup. The head and click listener are bound
            // only when a member is found.
            final WeixinInfo memberInfo = this.weixinService.getMemberInfo(entity.getContent(),context);
            if(null!=memberInfo) {
                // Both branches show tvInfoDes as the name. Only a found member gets its head
                // drawn from the phone number and name, overlaid by the avatar URL when one is
                // present.
                holder.carteNameText.setText(entity.getTvInfoDes());
                DefaultHeadUtil.getInstance().showHeadWithName(memberInfo.getTelNum(), memberInfo.getMemberName(), holder.carteHeadImage);
                if(StringUtils.isNotEmpty(memberInfo.getAvatar())){
                    HeadIconLoader.getInstance().displayAvatar(memberInfo.getAvatar(), holder.carteHeadImage);
                }
                holder.carteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(null!=memberInfo) {
                            // Opens the member's detail screen by the id from the looked-up
                            // record, not by the message content.
                            PersonalDetailActivity.launchFromContext(context, memberInfo.getId());
                        }
                    }
                });
            } else {
                holder.carteNameText.setText(entity.getTvInfoDes());
                // Clears any listener a recycled row kept from an earlier card, so that unknown
                // members cannot be clicked.
                holder.carteLayout.setOnClickListener(null);
            }
        }
        //处理URL分享
        else if ((ChatType.SHARE.getValue().equals(type))) {
            showOnlyContentView(holder, holder.weblinkLayout);
            // Share messages keep the title in tvInfoDes, the displayed name in content, the
            // thumbnail in audioInfo and the target URL in showImage.
            holder.weblinkTitleText.setText(entity.getTvInfoDes());
            holder.weblinkNameText.setText(entity.getContent());
            final String path = entity.getAudioInfo();
            if (fromComer) {
                // Incoming shares hide the status area. Their thumbnail is Base64 bytes with
                // rounded corners, and decode failures are swallowed.
                holder.loadingLayout.setVisibility(View.INVISIBLE);
                if (path != null && !path.equals("")) {
                    byte[] thumbBytes = null;
                    try {
                        thumbBytes = Base64.decode(path, Base64.NO_WRAP);
                        if (thumbBytes != null && thumbBytes.length != 0) {
                            holder.weblinkHeadImage.setImageBitmap(ImageUtils.toRoundCorner(ImageUtils.getBitmap(thumbBytes, 0,
                                    Constant.ImageValue.createRgbOptions()), 12));
                        }
                    } catch (Exception e1) {

                    }
                }
            } else {
                // Outgoing shares treat audioInfo as a local file path. fileExists needs it
                // non-null, and the thumbnail is set only when the file exists.
                if (fileExists(path)) {
                    Bitmap bitamp = ImageUtils.getBitmap(path,
                            Constant.ImageValue.createRgbOptions());
                    holder.weblinkHeadImage.setImageBitmap(bitamp);
                }
            }

            holder.weblinkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UnifiedBrowserActivity.class);
                    // The browser receives showImage as its "url" extra.
                    intent.putExtra("url", entity.getShowImage());
                    context.startActivity(intent);
                }
            });
        } else if (ChatType.GRAPHIC.getValue().equals(type)) {
            // 图文消息在此不做处理
            showOnlyContentView(holder, null);
        } else {
            view.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * 图片以bitmap方式显示
     * @param holder
     * @param imageBytes
     * @param currentEntity
     */
    void bindImageBytes(ChatHolder holder, byte[] imageBytes, final ChatEntity currentEntity) {
        // Decodes the bytes with the shared RGB options and rounds the corners with a radius of
        // 12, as bindImageView does for files. The click extras are also identical.
        holder.contentImage.setImageBitmap(ImageUtils.toRoundCorner(ImageUtils.getBitmap(imageBytes, 0, Constant.ImageValue.createRgbOptions()), 12));
        holder.imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, IMShowImageActivity.class);
                intent.putExtra("activityName", MsgDetailActivity.class.getName());
                intent.putExtra("choice_info", chatType + "#" + chatTarget + "#" + currentEntity.getId());
                context.startActivity(intent);
            }
        });
    }

    /**
     * 语音气泡显示
     * 1.调整气泡长度
     * 2.语音的动画效果
     * 3.绑定点击事件，点击播放，再次点击停止
     * @param holder
     * @param voicePath
     * @param entity
     */
    void bindVoiceView(final ChatHolder holder, String voicePath, final ChatEntity entity) {
        holder.imageLayout.setVisibility(View.GONE);
        holder.textLayout.setVisibility(View.GONE);
        holder.voiceLayout.setVisibility(View.VISIBLE);
        holder.mapLayout.setVisibility(View.GONE);
        holder.videoLayout.setVisibility(View.GONE);
        holder.fileLayout.setVisibility(View.GONE);
        // The raw showImage value is shown as the length text and also sizes the bubble below.
        holder.voiceLengthText.setText(entity.getShowImage());
        if (entity.getIsComeMsg().equals("true")) {
            holder.audioAnimImage.setBackgroundResource(R.drawable.ic_chat_audio_playing2);
        } else {
            holder.audioAnimImage.setBackgroundResource(R.drawable.ic_chat_audio_playing2_1);
        }
        // Five is used when the length is empty, giving 5/3*7+80 = 87 dp before the font scale. A
        // non-numeric length makes Integer.valueOf throw.
        int voiceLength = 5;
        if (!StringUtils.isEmpty(entity.getShowImage())) {
            voiceLength = Integer.valueOf(entity.getShowImage());
        }
        // The cast requires the voice area's parent to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.voiceLayout.getLayoutParams();
        lp.width = getAudioBubbleWidth(voiceLength);
        holder.voiceLayout.setLayoutParams(lp);
        holder.voiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity.getIsComeMsg().equals("true")) {
                    // The animated drawable is set before the next lines read the background, so
                    // that the AnimationDrawable cast sees the resource just set rather than the
                    // static icon.
                    v.findViewById(R.id.iv_audio_anim).setBackgroundResource(
                            R.drawable.anim_message_audio_playing);
                } else {
                    v.findViewById(R.id.iv_audio_anim).setBackgroundResource(
                            R.drawable.anim_message_audio_playing_1);
                }
                String audioName = entity.getAudioInfo();
                currentAnimation = (AnimationDrawable) v.findViewById(
                        R.id.iv_audio_anim).getBackground();
                toggleAudioPlayback(audioName, currentAnimation, entity, v);
            }
        });
    }

    /**
     * 去重并排序后设置数据
     * @param data
     */
    public void setData(List data) {
        // Deduplication relies on ChatEntity's equals and hashCode, and the HashSet loses the
        // original order. Collections.sort then needs ChatEntity to be Comparable. The caller's
        // list is cleared and refilled in place.
        Set allSession = new HashSet();
        allSession.addAll(data);
        data.clear();
        data.addAll(allSession);
        try {//数组下标越界问题修整
            // If sorting throws ArrayIndexOutOfBoundsException, it is ignored and the data keeps
            // its HashSet order.
            Collections.sort(data);
        } catch (ArrayIndexOutOfBoundsException e) {

        }
        // Replaces the contents without notifying the list, so callers that change data later must
        // call notifyDataSetChanged.
        items.clear();
        items.addAll(data);
    }

    /**
     * 显示当前的View，并把其他的View隐藏
     * @param holder
     * @param current
     */
    void showOnlyContentView(ChatHolder holder, View current) {
        // Rows are recycled across message types, so every bind hides all nine areas first. A null
        // current, as for GRAPHIC, leaves all of them hidden.
        holder.imageLayout.setVisibility(View.GONE);
        holder.textLayout.setVisibility(View.GONE);
        holder.voiceLayout.setVisibility(View.GONE);
        holder.mapLayout.setVisibility(View.GONE);
        holder.videoLayout.setVisibility(View.GONE);
        holder.fileLayout.setVisibility(View.GONE);
        holder.carteLayout.setVisibility(View.GONE);
        holder.weblinkLayout.setVisibility(View.GONE);
        holder.fireLayout.setVisibility(View.GONE);
        if (current != null) {
            current.setVisibility(View.VISIBLE);
        }
    }
}
