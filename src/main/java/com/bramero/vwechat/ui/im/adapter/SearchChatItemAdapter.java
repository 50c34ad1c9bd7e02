/*
 * Binds a list of chat messages to a ListView, one row per message, using a left layout for
 * received messages and a right layout for sent ones. The constructor passes the supplied list
 * through setData, which deduplicates and sorts it. getView then fills a cached ChatHolder for
 * each row: time header, sender line, send status and avatar. It also shows at most one content
 * container, chosen by the message type in reserve3 and made visible through hideContentViews.
 * Type-specific helpers bind file, image, video and voice rows and open viewer activities with a
 * chatType#chatId#messageId extra. Voice playback shares one MediaPlayer and the isPlaying flag
 * across all rows.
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
import android.widget.ListView;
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
import java.util.regex.Pattern;

/**
 * 聊天界面的适配器
 */
public class SearchChatItemAdapter extends BaseAdapter {
    /**
     * Animation of the voice row that was tapped last. It is reassigned on every voice click
     * before playVoice starts it.
     */
    protected AnimationDrawable playingAnimation;
    protected Context context = null;
    /**
     * Messages in display order. setData replaces the contents; getCount, getItem and getView read
     * them by position.
     */
    protected List chatItems = new ArrayList();
    protected LayoutInflater inflater = null;
    /**
     * Shared by every voice row. True from a successful start until completion or a stop. While
     * true, the next voice click stops playback instead of starting it.
     */
    public boolean isPlaying = false;
    /**
     * One player for the whole list. Each new playback releases the previous instance before
     * creating another.
     */
    protected MediaPlayer mediaPlayer;
    protected MessageManager messageManager;
    protected AsyncDownFileLoader downFileLoader;
    protected AudioManager audioManager;
    protected String peerId = "";
    String chatType = "0";
    protected String chatId = "";
    protected WeixinService weixinService;
    ACache cache;
    ACache persistentCache;
    int unusedCounter = 0;
    /**
     * Maps message text to the span built for it. A repeated text reuses the stored span instead
     * of having expressions applied again.
     */
    Map expressionCache = new HashMap();
    /**
     * Message ids whose time header must always show. getView adds the id of whichever item is
     * bound at position 0.
     */
    List timeShownIds = new ArrayList();

    /**
     * The ListView and peerId parameters are accepted but not read here. setData runs before
     * chatType and chatId are assigned, which is fine because it does not read them.
     */
    public SearchChatItemAdapter(Context context, List list, ListView lv, String peerId, String chatType, String chatId) {
        this.inflater = LayoutInflater.from(context);
        this.weixinService = new WeixinService();
        this.context = context;
        setData(list);
        this.peerId = peerId;
        this.chatType = chatType;
        this.chatId = chatId;

        cache = ACache.get(context);
        persistentCache = ACache.get(context, true);
        initManagers();
    }

    /**
     * Resolves a stored voice file name against the .voice folder under Constant.filePath(). This
     * is the same location getView builds as amrPath, so playback finds the file written there.
     */
    private String getVoiceFilePath(String voiceUrl) {
        return (new File(Constant.filePath() + ".voice/", voiceUrl)).getAbsolutePath();
    }

    /**
     * Maps a duration to a bubble width. Up to 3 gives a fixed 80dp, not scaled by font size. From
     * 4 to 60 the duration is integer-divided by 3, then 7dp is added per step on top of 80dp,
     * scaled by fontScale. For example, 30 becomes 10, giving 150dp at scale 1.0, and 4 gives
     * 87dp. Anything above 60, or any negative value, falls to the else branch and gives 220dp
     * scaled.
     */
    private int getVoiceWidth(int num) {
        float scale = context.getResources().getConfiguration().fontScale;
        if (num <= 3) {
            return DensityUtils.dp2px(context, 80);
        } else if (num > 3 && num <= 60) {
            num /= 3;
            return DensityUtils.dp2px(context, (num * 7 + 80) * scale);
        } else
            return DensityUtils.dp2px(context, 220 * scale);
    }

    private boolean fileExists(String filePath) {
        return (new File(filePath)).exists();
    }

    /**
     * Compares canonical paths, so names containing ".." or links that resolve outside the folder
     * return false. The appended separator keeps a sibling such as a folder named .voiceX from
     * matching the prefix. Any IOException while resolving also yields false.
     */
    private boolean isInVoiceFolder(String filePath) {
        try {
            String base = new File(Constant.filePath() + ".voice/").getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fills a file row. The display name comes from tvInfoDes, the byte count from showImage, and
     * the download marker from audioInfo.
     */
    private void bindFileItem(ChatHolder holder, final ChatEntity entity) {

        String resourceString = "";
        String imgContent = entity.getAudioInfo();
        String content = entity.getTvInfoDes();
        String status = entity.getReserve1();//消息状态
        hideContentViews(holder, holder.fileLayout);

        // A sent file shows "sent" only when its status is "200"; any other status leaves the text
        // empty. A received file counts as downloaded as soon as audioInfo is non-empty.
        if (entity.getIsComeMsg().equals("false")) {
            if (status.equals("200")) {
                resourceString = context.getString(R.string.sent);
            }
        } else {
            if (imgContent != null && !"".equals(imgContent)) {
                resourceString = context.getString(R.string.downloaded);
            } else {
                resourceString = context.getString(R.string.not_downloaded);
            }
        }
        // The icon is picked from the file name, so the extension in tvInfoDes decides it.
        holder.fileIconImage.setBackgroundResource(FileIconUtils.getIconResId(content));
        holder.fileNameText.setText(content);
        // showImage must hold a decimal byte count. An empty value is treated as 0, and a
        // non-numeric value makes Long.parseLong throw out of getView.
        String fileSize = entity.getShowImage();
        if (StringUtils.isEmpty(fileSize)) {
            fileSize = "0";
        }
        holder.fileSizeText.setText(FileUtils.byteCountToDisplaySize(Long.parseLong(fileSize)));
        holder.fileStateText.setText(resourceString);
        // A preview click handler is attached only for a positive size, so an empty or zero-byte
        // file gets no new listener here.
        if (Long.parseLong(fileSize) > 0) {
            holder.fileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentObj = new Intent(context, IMFilePreviewActivity.class);
                    intentObj.putExtra("activityName", MsgDetailActivity.class.getName());
                    intentObj.putExtra("choice_info", chatType + "#" + chatId + "#" + entity.getId());
                    context.startActivity(intentObj);
                }
            });
        }
    }

    /**
     * Decodes a local image path into a bitmap with 12-pixel rounded corners. Any decode failure
     * is swallowed, leaving the ImageView with whatever it showed before. The click handler is
     * attached even then.
     */
    private void bindImageFromPath(ChatHolder holder, String picPath, final ChatEntity entity) {
        try {
            Bitmap bitmap = ImageUtils.getBitmap(picPath, Constant.ImageValue.createRgbOptions());
            holder.contentImage.setImageBitmap(ImageUtils.toRoundCorner(bitmap, 12));
        } catch (Exception e) {
        }
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer gets the originating screen name plus chatType#chatId#messageId. With
                // chatType "0", chatId "abc" and id "42" the extra reads 0#abc#42.
                Intent intentObj = new Intent(context, IMShowImageActivity.class);
                intentObj.putExtra("activityName", MsgDetailActivity.class.getName());
                intentObj.putExtra("choice_info", chatType + "#" + chatId + "#" + entity.getId());
                context.startActivity(intentObj);
            }
        });
    }

    private void bindVideoItem(ChatHolder holder, final ChatEntity entity) {
        if (entity.getContent().equals("temp")) {
            holder.videoIconImage.setBackgroundResource(R.drawable.scan_detail_movie_icon_xml_d);
            holder.videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentObj = new Intent(context, IMShowVideoActivity.class);
                    intentObj.putExtra("activityName", MsgDetailActivity.class.getName());
                    intentObj.putExtra("choice_info", chatType + "#" + chatId + "#" + entity.getId());
                    context.startActivity(intentObj);
                }
            });
        } else {
            holder.videoIconImage.setBackgroundResource(R.drawable.scan_detail_movie_icon_xml);
            holder.videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri videoUrl = Uri.fromFile(new File(entity.getContent()));
                    intent.setDataAndType(videoUrl, "video/*");
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Play branch: releases the old player, then prepares and starts the file synchronously. The
     * clicked view is made non-clickable so the same row cannot restart itself. Any failure in
     * setDataSource or prepare is only printed, and isPlaying stays false.
     */
    private void playVoice(String voicePath, final AnimationDrawable animation, final ChatEntity entity, final View view) {
        if (!isPlaying) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            try {
                String filePath = getVoiceFilePath(voicePath);
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
                animation.start();
                mediaPlayer.start();
                view.setClickable(false);
                isPlaying = true;
                // The listener is set after start, but this still works because completion
                // callbacks arrive on the main looper. It checks isPlaying so a playback already
                // stopped by another click does not reset icons twice.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (isPlaying) {
                            isPlaying = false;
                            animation.stop();
                            view.setClickable(true);
                            if (entity.getIsComeMsg().equals("true")) {
                                view.findViewById(R.id.iv_audio_anim).setBackgroundResource(R.drawable.ic_chat_audio_playing2);
                            } else {
                                view.findViewById(R.id.iv_audio_anim).setBackgroundResource(R.drawable.ic_chat_audio_playing2_1);
                            }
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Stop branch: reached when another voice row is tapped during playback. It clears the
            // flag and calls notifyDataSetChanged so every visible row is rebound. That resets the
            // animated icons, and bindVoiceItem's setOnClickListener makes the row clickable
            // again.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                isPlaying = false;
            } else {
                isPlaying = false;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Text containing anything tag-like, such as "<b>", is parsed as HTML. clearSpans removes
     * every parsed span, including styling, and only the links are put back as MyURLSpan over the
     * same character ranges.
     */
    private void setExpressionText(TextView view, String text) {
        Pattern HTML_PATTERN = Pattern.compile("<([^>]*)>");
        if (HTML_PATTERN.matcher(text).find()) {
            try {
                Spannable spannable = (Spannable) Html.fromHtml(text);
                URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
                SpannableStringBuilder ssb = new SpannableStringBuilder(spannable);
                ssb.clearSpans();
                for(URLSpan span : spans) {
                    MyURLSpan url = new MyURLSpan(context, span.getURL());
                    ssb.setSpan(url, spannable.getSpanStart(span),spannable.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // The cache is keyed by the plain text after HTML parsing, while the second branch
                // keys by the raw text. Any exception in either branch is printed and leaves the
                // TextView's previous text in place.
                SpannableStringBuilder textSpan = (SpannableStringBuilder) expressionCache.get(ssb.toString());
                view.setText(textSpan == null ? ExpressionUtil.addExpressions(ssb, expressionCache) : textSpan);
                // The movement method is set so taps on the MyURLSpan ranges reach their click
                // handling rather than being ignored by the TextView.
                view.setMovementMethod(LinkMovementMethod.getInstance());
                addWebLinks(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                SpannableStringBuilder textSpan = (SpannableStringBuilder) expressionCache.get(text);
                view.setText(textSpan == null ? ExpressionUtil.addExpressions(new SpannableStringBuilder(text),expressionCache) : textSpan);
                addWebLinks(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Linkify finds web URLs in the shown text and prefixes each match with the given scheme
     * string, which ends in a uid query parameter, unless the match already starts with it.
     */
    protected void addWebLinks(TextView textView) {//给文本消息添加web链接
        Linkify.addLinks(textView, Patterns.WEB_URL
                , String.format("%s/?%s=", "linkclick://com.bramero.vwechat_message_private_url", "uid"));
    }

    /**
     * Inclusive threshold of 60,000 ms: messages 59,999 ms apart return false and 60,000 ms apart
     * return true. A negative difference is always false.
     */
    public boolean isOverOneMinuteApart(long start, long end) {
        return end - start >= 60 * 1000 ? true : false;
    }

    int unusedIndex = 0;

    protected void initManagers() {
        messageManager = MessageManager.getInstance(context);
        downFileLoader = new AsyncDownFileLoader(context);
    }

    public int getCount() {
        return chatItems.size();
    }

    public Object getItem(int position) {
        return chatItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Two view types match the two values from getItemViewType. This makes the ListView hand
     * getView a recycled view of the same side, so the left/right layout inflated earlier still
     * fits.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    Bitmap placeholderBitmap = null;

    public int getItemViewType(int position) {
        final ChatEntity entity = (ChatEntity) chatItems.get(position);
        if (entity.getIsComeMsg().equals("true")) {//对方发过来的，显示在左边
            return 0;//左边
        } else {
            return 1;//右边
        }
    }

    /**
     * Builds or reuses a row, then sets header, sender, status, avatar and content in that order.
     * Each branch explicitly sets visibility on shared views, because a recycled view keeps
     * whatever state the previous message left.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatEntity entity = (ChatEntity) chatItems.get(position);
        final ChatHolder holder;
        View view = convertView;
        // The holder is created only when a view is inflated. It is stored in the tag, and
        // recycled views read it back instead of repeating every findViewById.
        if (view == null) {
            holder = new ChatHolder();
            if (((ChatEntity) chatItems.get(position)).getIsComeMsg().equals("true")) {
                view = inflater.inflate(R.layout.im_chat_left_item, null);
            } else {
                view = inflater.inflate(R.layout.im_chat_right_item, null);
            }
            holder.serviceNoLayout = (LinearLayout) view.findViewById(R.id.ll_serviceno);
            holder.titleInfoLayout = (FrameLayout) view.findViewById(R.id.ri_title_info);
            holder.titleImage = (ImageView) view.findViewById(R.id.title_image);
            holder.titleDesc = (TextView) view.findViewById(R.id.title_des);
            holder.childInfoLayout = (LinearLayout) view.findViewById(R.id.ll_child_info);
            holder.allContentView = view.findViewById(R.id.all_content_view);
            holder.senderText = (TextView) view.findViewById(R.id.txt_sender);
            holder.timeText = (TextView) view.findViewById(R.id.tv_time);
            holder.textContentLayout = (LinearLayout) view.findViewById(R.id.ll_tv_content);
            holder.contentText = (TextView) view.findViewById(R.id.tv_content);
            holder.avatarImage = (ImageView) view.findViewById(R.id.iv_touxiang);
            holder.contentLayout = (RelativeLayout) view.findViewById(R.id.ll_content);
            holder.contentImage = (ImageView) view.findViewById(R.id.iv_content);
            holder.voiceLayout = (LinearLayout) view.findViewById(R.id.ll_yuyin);
            holder.audioAnimImage = (ImageView) view.findViewById(R.id.iv_audio_anim);
            holder.voiceDurationText = (TextView) view.findViewById(R.id.tv_yuyin_howlong);
            holder.loadingLayout = (LinearLayout) view.findViewById(R.id.ll_Loading);
            holder.loadingImage = (ImageView) view.findViewById(R.id.welcomeLoading);
            holder.sendFailImage = (ImageView) view.findViewById(R.id.nosend);
            holder.mapLayout = (FrameLayout) view.findViewById(R.id.ll_map);
            holder.mapImage = (ImageView) view.findViewById(R.id.iv_map);
            holder.mapText = (TextView) view.findViewById(R.id.tv_map);
            holder.videoLayout = (RelativeLayout) view.findViewById(R.id.ll_vedio);
            holder.videoPicImage = (ImageView) view.findViewById(R.id.ll_vedio_pic);
            holder.videoIconImage = (ImageView) view.findViewById(R.id.iv_vedio);
            // The loading animation is taken from the spinner's background and started once when
            // the row is created. Later rebinding only toggles its visibility.
            holder.loadingAnimation = (AnimationDrawable) holder.loadingImage.getBackground();
            holder.loadingAnimation.start();
            holder.fileLayout = (RelativeLayout) view.findViewById(R.id.ll_file);
            holder.fileIconImage = (ImageView) view.findViewById(R.id.iv_file_icon);
            holder.fileNameText = (TextView) view.findViewById(R.id.tv_file_name);
            holder.fileSizeText = (TextView) view.findViewById(R.id.tv_file_size);
            holder.fileStateText = (TextView) view.findViewById(R.id.tv_file_state);

            holder.carteLayout = (LinearLayout) view.findViewById(R.id.ll_carte);
            // Card, card-number and link containers start hidden. The number view is never shown
            // by this adapter.
            holder.carteLayout.setVisibility(View.GONE);
            holder.carteHeadImage = (ImageView) view.findViewById(R.id.carte_headimg);
            holder.carteName = (TextView) view.findViewById(R.id.carte_name);
            holder.carteNum = (TextView) view.findViewById(R.id.carte_num);
            holder.carteNum.setVisibility(View.GONE);
            holder.webLinkLayout = (LinearLayout) view.findViewById(R.id.ll_weblink);
            holder.webLinkLayout.setVisibility(View.GONE);
            holder.webLinkHeadImage = (ImageView) view.findViewById(R.id.weblink_headimg);
            holder.webLinkTitle = (TextView) view.findViewById(R.id.weblink_title);
            holder.webLinkName = (TextView) view.findViewById(R.id.weblink_name);

            holder.fireContentLayout = (LinearLayout) view.findViewById(R.id.ll_tv_content_fire);
            holder.fireSignImage = (ImageView) view.findViewById(R.id.iv_fire_sign);
            holder.fireContentText = (TextView) view.findViewById(R.id.tv_content_fire);
            view.setTag(holder);
        } else {
            holder = (ChatHolder) view.getTag();
        }
        // After the first row, the header shows when this message's tvInfoTime is at least a
        // minute after the previous row's, or when its id was recorded at position 0. For example,
        // times 1,000,000 and 1,070,000 differ by 70,000 ms, so the header shows. Both timestamps
        // must parse as longs.
        if (position > 0) {
            if (isOverOneMinuteApart(Long.valueOf(((ChatEntity) chatItems.get(position - 1)).getTvInfoTime()), Long.valueOf(entity.getTvInfoTime()))
                    || timeShownIds.contains(entity.getId())) {
                holder.timeText.setVisibility(View.VISIBLE);
                if (entity.getIsComeMsg().equals("true")) {//对方发过来的
                    // The comparison above always uses tvInfoTime, but the displayed text uses
                    // tvInfoTime for received messages and chatTime for sent ones.
                    holder.timeText.setText(dateFormat.format(new Date(Long.parseLong(entity.getTvInfoTime()))));
                } else {//自己发出去的
                    holder.timeText.setText(dateFormat.format(new Date(Long.parseLong(entity.getChatTime()))));
                }
            } else {
                holder.timeText.setVisibility(View.GONE);
            }
        } else {
            // The first row always shows its time, and its id is remembered so the row keeps its
            // header if it is later bound at another position.
            timeShownIds.add(entity.getId());
            holder.timeText.setVisibility(View.VISIBLE);
            if (entity.getIsComeMsg().equals("true")) {//对方发过来的
                holder.timeText.setText(dateFormat.format(new Date(Long.parseLong(entity.getTvInfoTime()))));
            } else {//自己发出去的
                holder.timeText.setText(dateFormat.format(new Date(Long.parseLong(entity.getChatTime()))));
            }
        }
        if (entity.getIsComeMsg().equals("true")) {
            holder.senderText.setVisibility(View.VISIBLE);
            // Falls back to the raw nameId when the member lookup returns an empty string. A
            // reserve2 value of "6" hides the sender line entirely.
            String name = weixinService.getWeixinMenberNameByID(entity.getNameId(), context);
            holder.senderText.setText("".equals(name) ? entity.getNameId() : name);
            holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("6".equals(entity.getReserve2())) {
                    }
                }
            });
            if ("6".equals(entity.getReserve2())) {
                holder.senderText.setVisibility(View.GONE);
            }
        } else if (ChatType.TEXT.getValue().equals(entity.getReserve3()) && entity.getShowImage() != null && !entity.getShowImage().equals("")) {//保全消息
            holder.senderText.setVisibility(View.VISIBLE);
            if (entity.getReserve1().equals("200")) {
                holder.senderText.setText(context.getString(R.string.security_sms_sent));
            } else {
                holder.senderText.setText(context.getString(R.string.security_sms_send_failed));
            }
        } else {
            holder.senderText.setVisibility(View.GONE);
        }
        // Status "200" hides the status area but keeps its space; "sending" shows the spinner; any
        // other value shows the failure icon.
        if (entity.getReserve1().equals("200")) {
            holder.loadingLayout.setVisibility(View.INVISIBLE);
        } else if (entity.getReserve1().equals("sending")) {
            holder.loadingLayout.setVisibility(View.VISIBLE);
            holder.loadingImage.setVisibility(View.VISIBLE);
            holder.sendFailImage.setVisibility(View.GONE);
        } else {
            holder.loadingLayout.setVisibility(View.VISIBLE);
            holder.loadingImage.setVisibility(View.GONE);
            holder.sendFailImage.setVisibility(View.VISIBLE);
            entity.getIsComeMsg().equals("false");
        }
        holder.avatarImage.setVisibility(View.VISIBLE);
        final String userId = entity.getNameId();

        String msgType = entity.getReserve3();//消息类型
        // Restores row visibility, because a recycled view may have been hidden by the
        // unknown-type branch at the end of this method.
        view.setVisibility(View.VISIBLE);
        holder.allContentView.setVisibility(View.VISIBLE);
        holder.serviceNoLayout.setVisibility(View.GONE);
        /*************************************************************显示头像************************************************/
        //先显示默认图像
        DefaultHeadUtil.getInstance().showHead(userId, holder.avatarImage);
        // The default head is drawn first so a recycled avatar never shows the previous sender's
        // picture. It is then replaced only when a non-empty avatar URL exists.
        String avatarUrl = LoginUtil.getUserAvatar(userId);
        if (!StringUtils.isEmpty(avatarUrl) && StringUtils.isNotEmpty(avatarUrl)) {//头像地址不为空时 后显示头像
            HeadIconLoader.getInstance().displayAvatar(avatarUrl, holder.avatarImage);
        }

        //==============================================================================================
        // 消息显示的区域
        //==============================================================================================
        boolean isReceive = false;
        if (entity.getIsComeMsg().equals("true")) {//对方发过来的，显示在左边
            isReceive = true;
        }
        if (ChatType.TEXT.getValue().equals(msgType)) {
            // The protrait value picks the text variant. 9 shows the content in the fire layout
            // with the normal color; 16 hides the content behind a grey prompt; any other value
            // uses the ordinary text bubble.
            if (entity.getProtrait() == 9) {//附带时间的阅后即焚
                hideContentViews(holder, holder.fireContentLayout);
                holder.fireSignImage.setVisibility(View.GONE);
                holder.fireContentText.setTextColor(context.getResources().getColor(R.color.chat_txt_color));
                setExpressionText(holder.fireContentText, entity.getContent());
            } else if (entity.getProtrait() == 16) {//未查看的阅后即焚，点击查看
                hideContentViews(holder, holder.fireContentLayout);
                holder.fireSignImage.setVisibility(View.VISIBLE);
                holder.fireContentText.setText(context.getString(R.string.click_to_view));
                holder.fireContentText.setTextColor(Color.parseColor("#989898"));
            }else {
                hideContentViews(holder, holder.textContentLayout);
                setExpressionText(holder.contentText, entity.getContent());
            }
        } else if (ChatType.IMAGE.getValue().equals(msgType)) {
            hideContentViews(holder, holder.contentLayout);
            // audioInfo holds a local file path when showImage is "old", and Base64 image bytes
            // otherwise. An empty value shows the failure picture, and no click handler is set in
            // that case.
            String picPath = entity.getAudioInfo();
            if (StringUtils.isNotEmpty(picPath)) {
                if ("old".equals(entity.getShowImage())) {//表示之前存的本地路径
                    bindImageFromPath(holder, picPath, entity);
                } else {
                    byte[] decode = Base64.decode(picPath, Base64.NO_WRAP);
                    bindImageFromBytes(holder, decode, entity);
                }
            } else {
                holder.contentImage.setImageResource(R.drawable.im_pic_fail);
            }
        } else if (ChatType.VOICE.getValue().equals(msgType)) {
            hideContentViews(holder, holder.voiceLayout);
            // audioInfo is the voice file name and content holds the Base64 audio. The bytes are
            // written out only when the file is missing and the path stays inside the voice
            // folder. Write errors are ignored, and playback later fails quietly.
            String amrPath = Constant.filePath() + ".voice/" + entity.getAudioInfo();
            if (!fileExists(amrPath) && isInVoiceFolder(amrPath)) {
                byte[] decode = Base64.decode(entity.getContent(), Base64.NO_WRAP);
                try {
                    File dir = new File(amrPath);
                    FileUtils.writeByteArrayToFile(dir, decode);
                } catch (IOException e) {
                }
            }
            bindVoiceItem(holder, amrPath, entity);
        } else if (ChatType.LOCATION.getValue().equals(msgType)) {//地图消息
            hideContentViews(holder, holder.mapLayout);
            // content is '#'-separated, and the third field, when present, is the address text. A
            // two-field content such as "lat#lng" shows the unknown label.
            String property[] = entity.getContent().split("#");
            if (StringUtils.isNotEmpty(entity.getShowImage())) {//byte[]不为空
                byte[] decode = Base64.decode(entity.getShowImage(), Base64.NO_WRAP);
                holder.mapImage.setImageBitmap(ImageUtils.getBitmap(decode, 0, Constant.ImageValue.createRgbOptions()));
            }
            if (property.length > 2) {//说明有地址
                holder.mapText.setText(entity.getContent().split("#")[2]);
            } else {
                holder.mapText.setText(context.getString(R.string.unknown));
            }
        } else if (ChatType.VIDEO.getValue().equals(msgType)) {
            hideContentViews(holder, holder.videoLayout);
            String picPath = ((ChatEntity) chatItems.get(position)).getAudioInfo();
            if (StringUtils.isNotEmpty(picPath)) {//图片的路径不为空
                // For video rows the "old" marker sits in tvInfoDes rather than showImage. An
                // empty or undecodable thumbnail leaves the previous bitmap, unless audioInfo is
                // empty, in which case the failure picture is shown.
                if ("old".equals(entity.getTvInfoDes())) {//之前存的本地路径
                    Bitmap bitmap;
                    try {
                        bitmap = ImageUtils.getBitmap(picPath, Constant.ImageValue.createRgbOptions());
                        holder.videoPicImage.setImageBitmap(bitmap);
                    } catch (Exception e) {
                    }

                } else {
                    byte[] decode = Base64.decode(picPath, Base64.NO_WRAP);
                    if (decode != null && decode.length != 0)
                        holder.videoPicImage.setImageBitmap(ImageUtils.getBitmap(decode, 0, Constant.ImageValue.createRgbOptions()));
                }
            } else {
                holder.videoPicImage.setImageResource(R.drawable.im_pic_fail);

            }
            bindVideoItem(holder, entity);
        } else if (ChatType.FILE.getValue().equals(msgType)) {//文件消息
            bindFileItem(holder, entity);
        } else if (ChatType.CARD.getValue().equals(msgType)) {//名片消息
            hideContentViews(holder, holder.carteLayout);
            // content carries the member id used for the lookup, and tvInfoDes carries the name
            // shown on the card.
            final WeixinInfo wx = weixinService.getMemberInfo(entity.getContent(),context);
            // When no member matches the card's id, the row is returned with the card's name and no
            // click handler, but its head left unset.
            holder.carteName.setText(entity.getTvInfoDes());
            // The listener is cleared before the early return, so a recycled card row cannot keep
            // the previous message's click target.
            holder.carteLayout.setOnClickListener(null);
            if(wx == null)return view;
            DefaultHeadUtil.getInstance().showHeadWithName(wx.getTelNum(), wx.getMemberName(), holder.carteHeadImage);
            if (StringUtils.isNotEmpty(wx.getAvatar())) {//用对方的头像
                HeadIconLoader.getInstance().displayAvatar(wx.getAvatar(), holder.carteHeadImage);
            }
            holder.carteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(wx != null )PersonalDetailActivity.launchFromContext(context,wx.getId());
                }
            });
        } else if (ChatType.SHARE.getValue().equals(msgType)) {
            //类似我们的微信分享的消息链接
            hideContentViews(holder, holder.webLinkLayout);
            holder.webLinkTitle.setText(entity.getTvInfoDes());
            holder.webLinkName.setText(entity.getContent());
            // For received shares, audioInfo holds a Base64 thumbnail; for sent ones it holds a
            // local file path. The click opens the in-app browser with the URL stored in
            // showImage.
            String shareImagePath = entity.getAudioInfo();
            if (isReceive) {//收方
                // Received shares force the status area hidden regardless of the status set
                // earlier.
                holder.loadingLayout.setVisibility(View.INVISIBLE);
                if (shareImagePath != null && !shareImagePath.equals("")) {
                    try {
                        byte[] decode = Base64.decode(shareImagePath, Base64.NO_WRAP);
                        if (decode != null && decode.length != 0) {
                            holder.webLinkHeadImage.setImageBitmap(ImageUtils.toRoundCorner(ImageUtils.getBitmap(decode, 0, Constant.ImageValue.createRgbOptions()), 12));
                        }
                    }catch (Exception e){}
                }
            } else {//发方
                if (fileExists(shareImagePath)) {
                    Bitmap bitmap = ImageUtils.getBitmap(shareImagePath, Constant.ImageValue.createRgbOptions());
                    holder.webLinkHeadImage.setImageBitmap(bitmap);
                }
            }
            holder.webLinkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UnifiedBrowserActivity.class);
                    intent.putExtra("url", entity.getShowImage());
                    context.startActivity(intent);
                }
            });
        } else if (ChatType.GRAPHIC.getValue().equals(msgType)) {
            // Graphic messages show no content container at all. Only the header, sender and
            // avatar remain.
            hideContentViews(holder, null);
        } else {//隐藏起来
            // Unrecognised types hide the whole row. The visibility reset near the top of this
            // method shows it again if the view is reused.
            view.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Unlike bindImageFromPath, decoding here is not wrapped in a try block, so an exception from
     * decoding or corner rounding propagates out of getView.
     */
    void bindImageFromBytes(ChatHolder holder, byte[] decode, final ChatEntity entity) {
        holder.contentImage.setImageBitmap(ImageUtils.toRoundCorner(ImageUtils.getBitmap(decode, 0, Constant.ImageValue.createRgbOptions()), 12));
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentObj = new Intent(context, IMShowImageActivity.class);
                intentObj.putExtra("activityName", MsgDetailActivity.class.getName());
                intentObj.putExtra("choice_info", chatType + "#" + chatId + "#" + entity.getId());
                context.startActivity(intentObj);
            }
        });
    }

    /**
     * showImage holds the duration in seconds as text. It is shown as-is and also drives the width
     * through getVoiceWidth. An empty value defaults to 5, giving 87dp at scale 1.0, and a
     * non-numeric value throws NumberFormatException.
     */
    void bindVoiceItem(ChatHolder holder, String amrPath, final ChatEntity entity) {
        holder.contentLayout.setVisibility(View.GONE);
        holder.textContentLayout.setVisibility(View.GONE);
        holder.voiceLayout.setVisibility(View.VISIBLE);
        holder.mapLayout.setVisibility(View.GONE);
        holder.videoLayout.setVisibility(View.GONE);
        holder.fileLayout.setVisibility(View.GONE);
        holder.voiceDurationText.setText(entity.getShowImage());
        if (entity.getIsComeMsg().equals("true")) {//对方发过来的，显示在左边
            holder.audioAnimImage.setBackgroundResource(R.drawable.ic_chat_audio_playing2);
        } else {
            holder.audioAnimImage.setBackgroundResource(R.drawable.ic_chat_audio_playing2_1);
        }
        int num = 5;
        if (!StringUtils.isEmpty(entity.getShowImage())) {//当时长不为空的时候
            num = Integer.valueOf(entity.getShowImage());
        }
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.voiceLayout.getLayoutParams();
        linearParams.width = getVoiceWidth(num);
        holder.voiceLayout.setLayoutParams(linearParams);
        holder.voiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The click swaps the static icon for an animation drawable, then reads it back
                // from the background so playVoice can start and stop that exact instance.
                if (entity.getIsComeMsg().equals("true")) {//对方发过来的，显示在左边
                    v.findViewById(R.id.iv_audio_anim).setBackgroundResource(R.drawable.anim_message_audio_playing);
                } else {
                    v.findViewById(R.id.iv_audio_anim).setBackgroundResource(R.drawable.anim_message_audio_playing_1);
                }
                String local = entity.getAudioInfo();
                playingAnimation = (AnimationDrawable) v.findViewById(R.id.iv_audio_anim).getBackground();
                playVoice(local, playingAnimation, entity, v);
            }
        });
    }

    /**
     * Removes duplicates through a HashSet, so equality comes from ChatEntity's equals and
     * hashCode. It then sorts by ChatEntity's natural order. The caller's list is modified in
     * place. If sorting throws ArrayIndexOutOfBoundsException, the set's arbitrary order is kept.
     * No change notification is sent, so the caller must call notifyDataSetChanged after later
     * updates.
     */
    public void setData(List list) {
        Set<ChatEntity> setResult = new HashSet<ChatEntity>();
        setResult.addAll(list);
        list.clear();
        list.addAll(setResult);
        try {
            Collections.sort(list);
        }catch (ArrayIndexOutOfBoundsException e){}
        chatItems.clear();
        chatItems.addAll(list);
    }

    /**
     * Holds one row's views, looked up once at inflation and stored as the view's tag.
     */
    protected final static class ChatHolder {
        FrameLayout titleInfoLayout;
        public ImageView titleImage;
        public TextView titleDesc;
        public LinearLayout childInfoLayout;
        public View allContentView;
        public LinearLayout carteLayout;
        public ImageView carteHeadImage;
        public TextView carteName;
        public TextView carteNum;

        public LinearLayout webLinkLayout;
        public ImageView webLinkHeadImage;
        public TextView webLinkTitle;
        public TextView webLinkName;

        public LinearLayout fireContentLayout;
        public ImageView fireSignImage;
        public TextView fireContentText;
        public TextView timeText;
        public TextView senderText;
        public ImageView avatarImage;
        public RelativeLayout contentLayout;
        public ImageView contentImage;
        public LinearLayout voiceLayout;
        public ImageView audioAnimImage;
        public TextView voiceDurationText;
        LinearLayout loadingLayout;
        public ImageView loadingImage;
        public ImageView sendFailImage;
        AnimationDrawable loadingAnimation;
        public TextView contentText;
        LinearLayout textContentLayout;
        public FrameLayout mapLayout;
        public ImageView mapImage;
        public TextView mapText;
        public RelativeLayout videoLayout;
        public ImageView videoPicImage;
        public ImageView videoIconImage;
        public RelativeLayout fileLayout;
        public ImageView fileIconImage;
        public TextView fileNameText;
        public TextView fileSizeText;
        public TextView fileStateText;
        public LinearLayout serviceNoLayout;
    }

    /**
     * Hides all nine content containers and then shows the one passed in. Passing null leaves none
     * visible. serviceNoLayout and allContentView are not touched here.
     */
    void hideContentViews(ChatHolder holder, View notHide) {

        holder.contentLayout.setVisibility(View.GONE);
        holder.textContentLayout.setVisibility(View.GONE);
        holder.voiceLayout.setVisibility(View.GONE);
        holder.mapLayout.setVisibility(View.GONE);
        holder.videoLayout.setVisibility(View.GONE);
        holder.fileLayout.setVisibility(View.GONE);
        holder.carteLayout.setVisibility(View.GONE);
        holder.webLinkLayout.setVisibility(View.GONE);
        holder.fireContentLayout.setVisibility(View.GONE);

        if (notHide != null) {
            notHide.setVisibility(View.VISIBLE);
        }
    }
}
