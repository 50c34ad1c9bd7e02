/*
 * Turns a list of ChatEntity messages into chat rows for a ListView, using a left layout for
 * incoming messages and a right one for outgoing messages. Each row then shows one content area
 * chosen by the message type: rich text, animated emoji, image, voice, location, video, file,
 * contact card, shared link, news or a system tip. getView reuses a ChatHolder cached on each row.
 * It decides whether to show a timestamp from the gap to the previous message, shows the send
 * state from reserve1, and then hands off to a bind method that first calls hideAllContent so only
 * one area stays visible. Long presses build a semicolon-separated menu string in showMenu or
 * showMessageMenu, showMenuDialog filters and splits it, and handleMenuAction acts on the label
 * the user picks. State shared across rows includes dataList, the emoji cache, the ids whose time
 * stays visible and a single MediaPlayer guarded by isPlayingAudio.
 */
package com.bramero.vwechat.ui.im;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bramero.emotionpage.bean.Emoji;
import com.bramero.emotionpage.emdata.EmDataUtils;
import com.bramero.emotionpage.emhttp.Callback;
import com.bramero.emotionpage.empresenter.Empresenter;
import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.chatdetial.view.GroupChatDetailActivity;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.netty.model.NewsItem;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.IMUtil;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.common.ChatOp;
import com.bramero.vwechat.ui.common.MyURLSpan;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.message.MessageRelatedActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.ChatType;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.operate.AsyncDownFileLoader;
import com.bramero.vwechat.ui.im.operate.IMFilePreviewActivity;
import com.bramero.vwechat.ui.im.operate.IMShowImageActivity;
import com.bramero.vwechat.ui.im.operate.IMShowVideoActivity;
import com.bramero.vwechat.ui.im.serverno.util.ServiceNoUtil;
import com.bramero.vwechat.ui.im.util.FileIconUtils;
import com.bramero.vwechat.ui.setting.GetMemberGoActivateUtil;
import com.bramero.vwechat.ui.setting.qrcode.inviteDetail.view.InviteDetailActivity;
import com.bramero.vwechat.util.DownImgUtil;
import com.bramero.vwechat.util.ExpressionUtil;
import com.bramero.vwechat.util.LinkUrlMethod;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.image.ShadeLayout;
import com.bramero.vwechat.view.HeadIconLoader;
import com.bramero.vwechat.work.beach.model.WorkBeachModelImpl;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseIMAdapter extends BaseAdapter {
    /**
     * The adapter reads and writes public state on this activity directly, including chatEntities,
     * sendingMap, progressMap, atPhones and serviceNoId. It must therefore be built with the
     * activity that owns that state.
     */
    protected BaseIMActivity activity = null;
    /**
     * Rows are drawn from this list in index order. The list object is created once, and
     * setDataList only replaces its contents. The delete action removes from it and from
     * activity.chatEntities at the same index, so the two lists must stay aligned.
     */
    public List<ChatEntity> dataList = new ArrayList<ChatEntity>();
    protected MessageManager messageManager;
    protected LayoutInflater inflater = null;
    /**
     * Set to true when playVoice starts a clip. It goes back to false on completion or when a tap
     * or long press stops playback. While it is true, the next voice tap only stops playback and
     * does not start another clip.
     */
    public boolean isPlayingAudio = false;
    /**
     * One player is shared by every voice row. It is released and replaced before each new clip
     * starts.
     */
    protected MediaPlayer mediaPlayer;                        //语音播放工具类
    protected AudioManager audioManager;
    protected String appName = "";
    String appId = "0";
    protected String sessionId = "";
    /**
     * Written only by the delete menu action. It holds the adapter index of the most recently
     * removed row.
     */
    int lastDeletePosition = 0;
    /**
     * Cache from a message's visible text to its emoji-expanded builder. bindRichText checks it
     * before calling ExpressionUtil.addExpressions and passes this same map to that call.
     */
    Map emojiMap = new HashMap<CharSequence, SpannableStringBuilder>();
    protected AnimationDrawable animationDrawable;
    /**
     * Holds the ids of messages that were bound at position 0. getView keeps showing their
     * timestamp when they later sit lower in the list, even if they are within a minute of the
     * previous message.
     */
    List timeShownIds = new ArrayList();
    /**
     * Formats epoch milliseconds as a date and a time separated by three spaces. getView parses
     * tvInfoTime or chatTime with Long.parseLong before formatting, so those fields must hold
     * numeric strings.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm");

    /**
     * Picks the default avatar for service-number rows. "H5" and "APK" each get their own icon,
     * and any other value, null included, gets a third icon.
     */
    private final String appType;            // 如果是服务号的是哪种类型的
    /**
     * Set through setHideWithdraw. When true, showMenuDialog removes the withdraw entry from every
     * menu it shows.
     */
    private boolean hideWithdraw;
    protected AsyncDownFileLoader fileLoader;
    protected WeixinService weixinService;
    /**
     * Passed as the appId argument of the news binders. There it becomes the req_type extra and
     * the source argument of the click report.
     */
    String newsSource;                //图文的来源
    ACache cache;
    ACache fileCache;
    /**
     * Looks up an animated emoji's image URL by package id and emoji id. getView creates a new one
     * if this field has become null.
     */
    private Empresenter emojiPresenter;

    /**
     * 初始化适配器
     *
     * @param newsSource 图文的来源
     * @param appType    如果是服务号的是哪种类型的
     */
    public BaseIMAdapter(BaseIMActivity activity, List list, ListView listView, String appName, String appId, String sessionId, String newsSource, String appType) {
        // setDataList deduplicates and sorts the incoming list, and it also rewrites the caller's
        // list in place. initManagers runs last and is protected, so a subclass can override how
        // messageManager and fileLoader are created.
        this.inflater = LayoutInflater.from(activity);
        this.weixinService = new WeixinService();
        this.activity = activity;
        setDataList(list);
        this.appName = appName;
        this.appId = appId;
        this.sessionId = sessionId;
        this.newsSource = newsSource;
        this.appType = appType;
        this.cache = ACache.get(activity);
        this.fileCache = ACache.get(activity, true);
        emojiPresenter = new Empresenter();
        initManagers();
    }

    private void bindRichText(TextView tvContent, String richTextStr) {
        // Any text containing a "<...>" pair is treated as HTML. For example, "a <b>x</b>" takes
        // the Html.fromHtml path, while "a < b" stays on the plain-text path below.
        Pattern pattern = Pattern.compile("<([^>]*)>");    //解析html标签
        Matcher matcher = pattern.matcher(richTextStr);
        if (matcher.find()) {
            try {
                Spannable span = (Spannable) Html.fromHtml(richTextStr);
                URLSpan[] urlSpans = span.getSpans(0, span.length(), URLSpan.class);
                // Copying into a builder and then clearing every span drops bold, colour and other
                // HTML styling and keeps only the text. The loop below puts each former link range
                // back as a MyURLSpan at the same start and end offsets.
                SpannableStringBuilder style = new SpannableStringBuilder(span);
                style.clearSpans();
                for (URLSpan urlSpan : urlSpans) {
                    MyURLSpan spanTemp = new MyURLSpan(activity, urlSpan.getURL());
                    style.setSpan(spanTemp, span.getSpanStart(urlSpan),
                            span.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The cache is keyed by the visible plain text only. An HTML message and a plain
                // message with the same visible text share one cached entry.
                SpannableStringBuilder value = (SpannableStringBuilder) emojiMap.get(style.toString());
                if (value == null) {
                    value = ExpressionUtil.addExpressions(style, emojiMap);
                }
                tvContent.setText(value);
                // In this branch the movement method is set before addLinkify, while the plain
                // branch sets LinkUrlMethod after it. Whichever call comes last decides which
                // method handles taps on links.
                tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                addLinkify(tvContent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                // Plain text with no tags is looked up in the emoji cache under the raw string
                // itself.
                SpannableStringBuilder value = (SpannableStringBuilder) emojiMap.get(richTextStr);
                if (value == null) {
                    value = ExpressionUtil.addExpressions(new SpannableStringBuilder(richTextStr), emojiMap);
                }
                tvContent.setText(value);
                addLinkify(tvContent);
                // This is set after addLinkify so that LinkUrlMethod, not any movement method
                // Linkify may install, receives touches on the linked URLs.
                tvContent.setMovementMethod(LinkUrlMethod.getInstance(activity));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 绑定新图文信息
     */
    private void bindNewsItem(final ChatHolder holder, View convertView, String content, final String appId) {
        // Content is a JSON array of NewsItem. The first element becomes the large header with its
        // title, picture and click target, and the remaining elements go to ServiceNoUtil as child
        // rows. An empty array leaves the header views as they were.
        List list = JSON.parseArray(content, NewsItem.class);
        if (list.size() > 0) {
            NewsItem item = (NewsItem) list.get(0);
            final String picUrl = item.getPicUrl();
            final String title = item.getTitle();
            final String url = item.getUrl();
            final String newsInfoId = item.getId();
            // Inside this method the appId parameter, which receives newsSource, shadows the
            // adapter field. The field is reached as BaseIMAdapter.this.appId. Both values are
            // used below for different extras.
            holder.titleInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String realUrl = url;
                    // Function apps get ServiceNoUtil's function parameters appended to the URL.
                    // Other apps get service parameters appended only when the activity's
                    // serviceNoId is not "0". Otherwise the URL opens unchanged.
                    if (WorkBeachModelImpl.isFunction(BaseIMAdapter.this.appId)) {
                        String params = ServiceNoUtil.buildFunctionUrlParams(activity, url);
                        realUrl = url + params;
                    } else {                                                //如果是包含了appid就传入后台
                        if (!activity.serviceNoId.equals("0")) {
                            realUrl = url + ServiceNoUtil.buildUrlParams(activity, activity.serviceNoId, url, BaseIMAdapter.this.appId);
                        }
                    }
                    Intent intent = new Intent(activity, UnifiedBrowserActivity.class);
                    intent.putExtra("url", realUrl);
                    // app_id carries the adapter's field, while req_type carries the parameter.
                    // The report call below likewise passes the parameter and the decoded field.
                    intent.putExtra("app_id", BaseIMAdapter.this.appId);
                    intent.putExtra("app_name", appName);
                    intent.putExtra("req_type", appId);
                    intent.putExtra("newsID", newsInfoId);
                    intent.putExtra("hideRight", true);
                    intent.putExtra("hideFunction2", true);
                    activity.startActivity(intent);
                    //上报 Item的点击量
                    String uid = LoginUtil.getMemberID(activity);
                    checkUpAddressUtil.reportAsync(uid, "服务号", "4", appId, IMServiceNoUtil.decode(BaseIMAdapter.this.appId));
                }
            });
            holder.titleDesc.setText(title);
            // An empty picUrl or a cache hit skips the download. The image is then set to the
            // cached bitmap, which may be null and so leaves the view blank.
            Bitmap bitmap = ACache.get(activity, true).getAsBitmap(picUrl);
            if (StringUtils.isEmpty(picUrl) || bitmap != null) {                        //如果head图片不存在或者已经加载了图片
                holder.titleImage.setImageBitmap(bitmap);
            } else {
                // The placeholder is set first so a reused row does not keep the previous
                // message's picture. DownImgUtil then loads this picture into the R.id.title_image
                // view found inside convertView.
                Bitmap defaultHeadIcon = ((BitmapDrawable) ContextCompat.getDrawable(activity, R.drawable.empty_photo)).getBitmap();       //第一次先加载成空图片
                holder.titleImage.setImageBitmap(defaultHeadIcon);
                // The lock is the adapter instance, and it covers only the call that starts the
                // image load.
                synchronized (this) {                                            //下载图片并赋值
                    DownImgUtil.loadImageIntoView(activity, convertView, R.id.title_image, picUrl);
                }
            }
            // Once index 0 is removed, only child items remain. They are copied into a separate
            // list before being handed to ServiceNoUtil.
            list.remove(0);
            List childList = new ArrayList();
            childList.addAll(list);                        //转移List
            ServiceNoUtil.addNewsItemViews(activity, childList, holder.childInfoLayout, BaseIMAdapter.this.appId, appId, appName);
        }
    }

    /**
     * 加载新图文图文模式
     */
    private void bindNewsList(final ChatHolder holder, View view, String content, final String appId) {
        // Content is a JSON array of objects that each have a type field. The object whose type is
        // "mainTitle" fills the header, and every other object is collected in order into newsList
        // for ServiceNoUtil. A missing type, titlePicUrl, titleDesc or clickUrl throws
        // JSONException, which ends the whole bind silently, so no child views are added either.
        try {
            JSONArray news = new JSONArray(content);
            List newsList = new ArrayList();
            for (int i = 0; i < news.length(); i++) {
                JSONObject obj = news.getJSONObject(i);
                if ("mainTitle".equals(obj.getString("type"))) {
                    // Only the id field is optional. When it is missing, newsInfoId stays empty
                    // and is still sent as the newsID extra.
                    String title = "";
                    try {
                        title = obj.getString("id");
                    } catch (Exception e) {
                    }
                    final String picUrl = obj.getString("titlePicUrl");
                    final String imgDesTail = LoginUtil.getTranscoding(obj.getString("titleDesc"));
                    final String url = obj.getString("clickUrl");
                    final String newsInfoId = title;
                    // If the array holds more than one mainTitle object, each later one replaces
                    // the header listener, text and picture set by the earlier one.
                    holder.titleInfoLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String realUrl = url;
                            if (WorkBeachModelImpl.isFunction(BaseIMAdapter.this.appId)) {
                                String params = ServiceNoUtil.buildFunctionUrlParams(activity, url);
                                realUrl = url + params;
                            } else {                                                //如果是包含了appid就传入后台
                                if (!activity.serviceNoId.equals("0")) {
                                    realUrl = url + ServiceNoUtil.buildUrlParams(activity, activity.serviceNoId, url, BaseIMAdapter.this.appId);
                                }
                            }
                            Intent intent = new Intent(activity, UnifiedBrowserActivity.class);
                            intent.putExtra("url", realUrl);
                            intent.putExtra("app_id", BaseIMAdapter.this.appId);
                            intent.putExtra("app_name", appName);
                            intent.putExtra("req_type", appId);
                            intent.putExtra("newsID", newsInfoId);
                            intent.putExtra("hideRight", true);
                            intent.putExtra("hideFunction2", true);
                            activity.startActivity(intent);
                            String uid = LoginUtil.getMemberID(activity);
                            checkUpAddressUtil.reportAsync(uid, "服务号", "4", appId, IMServiceNoUtil.decode(BaseIMAdapter.this.appId));
                        }
                    });
                    holder.titleDesc.setText(imgDesTail);

                    Bitmap bitmap = ACache.get(activity, true).getAsBitmap(picUrl);
                    if (StringUtils.isEmpty(picUrl) || bitmap != null) {                        //如果head图片不存在或者已经加载了图片
                        holder.titleImage.setImageBitmap(bitmap);
                    } else {
                        Bitmap defaultHeadIcon = ((BitmapDrawable) ContextCompat.getDrawable(activity, R.drawable.empty_photo)).getBitmap();       //第一次先加载成空图片
                        holder.titleImage.setImageBitmap(defaultHeadIcon);
                        synchronized (this) {                                            //下载图片并赋值
                            DownImgUtil.loadImageIntoView(activity, view, R.id.title_image, picUrl);
                        }
                    }
                } else {
                    // The object is read again by index rather than reusing obj. Both refer to the
                    // same element.
                    newsList.add(news.getJSONObject(i));
                }
            }
            ServiceNoUtil.addJsonServiceNoViews(activity, newsList, holder.childInfoLayout, BaseIMAdapter.this.appId, appId, appName);
        } catch (JSONException e) {
        }
    }

    /**
     * The chosen item is matched by its displayed text against localized string resources and a
     * few literals. A label that matches none of them does nothing.
     */
    private void handleMenuAction(String str, final ChatEntity ent, final int position) {

        if (activity.getString(R.string.copy).equals(str)) {

            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The raw content is copied, so for an HTML message the tags are copied along with the
            // text.
            cm.setText(ent.getContent());
        } else if (activity.getString(R.string.resend).equals(str)) {

            activity.resendMessage(ent);
        } else if (activity.getString(R.string.delete).equals(str)) {
            // Assumes activity.chatEntities and dataList hold the same message at this position, since
            // both are removed by index. The database row is removed by id before the send thread
            // for the uuid is stopped.
            lastDeletePosition = position;
            messageManager.deleteDetailListInfos(appId, sessionId, ent.getId());
            activity.chatEntities.remove(position);
            dataList.remove(position);
            ChatOp.getInstance(activity).stopOneThread(ent.getUuid());
            notifyDataSetChanged();
        } else if (activity.getString(R.string.at_ta).equals(str)) {
            String nameId = ent.getNameId();
            // Mention ids build up as a comma-terminated list, so after two picks atPhones ends
            // with "id1,id2,". The visible name is inserted separately by insertAtMention.
            activity.atPhones += nameId + ",";
            activity.insertAtMention(ent.getName(), 1);
        } else if (activity.getString(R.string.private_chat).equals(str)) {
            // The new chat is keyed by IMUtil.toSessionKey of the sender's id. CLEAR_TOP clears
            // any activities above an existing MsgDetailActivity in the task, and this chat is
            // finished after the transition starts.
            Intent intent = new Intent(activity, MsgDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("taskId", IMUtil.toSessionKey(ent.getNameId()));
            intent.putExtra("taskName", ent.getName());
            intent.putExtra("taskPhone", ent.getNameId());
            intent.putExtra("type", "1");
            activity.startActivity(intent);
            activity.finish();
            activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
        } else if ("安全短信".equals(str)) {
            // 安全短信不做处理
        } else if (activity.getString(R.string.withdraw).equals(str)) {
            activity.recallMessage(ent);
        } else if (activity.getString(R.string.forward).equals(str)) {
            Intent intent = new Intent(activity, CallMemPickAndStartActivity.class);
            // The whole entity travels as an extra, so ChatEntity is Serializable or Parcelable.
            // The picker's result reaches the activity under request code 123.
            intent.putExtra("forwardContent", ent);
            intent.putExtra("mode", 500);
            activity.startActivityForResult(intent, 123);
        } else if (activity.getString(R.string.collect).equals(str)) {
            String taskDes = ent.getTvInfoDes();
            // tvInfoDes must have the form "packageId,emojiId"; with fewer than two comma parts,
            // the index 1 access throws. The saved name has every bracket removed from the
            // content, so "[smile]" becomes "smile".
            String[] taskDess = taskDes.split(",");
            Emoji em = new Emoji();
            em.setEmPkgId(taskDess[0]);
            em.setEmId(taskDess[1]);
            em.setEmName(ent.getContent().replace("]", "").replace("[", ""));
            String mapPath = EmDataUtils.getInstance().getEmThnPath(taskDess[0], taskDess[1]);
            em.setEmThn(mapPath);
            EmDataUtils.getInstance().saveOneColEmjoi(em);
            activity.showToast(activity.getString(R.string.collect_success));
        }
    }

    /**
     * 展示菜单
     */
    private void showMenuDialog(String mInfo, final ChatEntity ent, final int position) {

        // The withdraw entry is removed when withdrawal is hidden, when the message has not been
        // sent (reserve1 is not "200"), or when it is a service-number message (reserve2 "6").
        // Every menu built here puts withdraw before another entry, so the label plus ";" always
        // matches. For example, "copy;forward;withdraw;delete" becomes "copy;forward;delete".
        if (hideWithdraw || !ent.getReserve1().equals("200") || "6".equals(ent.getReserve2())) {
            mInfo = mInfo.replace(activity.getString(R.string.withdraw) + ";", "");
        }
        final String[] menuStr = mInfo.split(";");
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setItems(menuStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The label text at the tapped index, not the index itself, decides the action.
                handleMenuAction(menuStr[which], ent, position);
            }
        });
        builder.create().show();
    }

    private String getVoiceFilePath(String audioInfo) {
        // Voice clips live in the ".voice/" folder under Constant.filePath(), and audioInfo is the
        // bare file name inside it.
        File file = new File(Constant.filePath() + ".voice/", audioInfo);
        return file.getAbsolutePath();
    }

    /**
     * 获取音频相应的宽度
     */
    private int getVoiceWidth(int audioDur) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float scaleRatio = activity.getResources().getConfiguration().fontScale;
        // Width grows in steps because audioDur / 3 is integer division. For 10, 10 / 3 = 3, and 3
        // * 7 + 80 = 101, times fontScale (101dp at 1.0). For 60, 20 * 7 + 80 = 220, which equals
        // the cap used above 60. Durations up to 3 get a fixed 80dp that ignores fontScale.
        if (audioDur <= 3) {
            return DensityUtils.dp2px(activity, 80);
        } else if (audioDur > 3 && audioDur <= 60) {
            return DensityUtils.dp2px(activity, (audioDur / 3 * 7 + 80) * scaleRatio);
        } else {
            return DensityUtils.dp2px(activity, 220 * scaleRatio);
        }
    }

    private boolean fileExists(String filePath) {
        // new File(null) throws NullPointerException, so callers must pass a non-null path.
        File file = new File(filePath);
        return file.exists();
    }

    private boolean isInsideVoiceDir(File file) {
        try {
            // Both paths are made canonical before comparing, so a name such as "../x" that
            // resolves outside the voice folder returns false. The trailing separator stops a
            // sibling folder whose name merely starts with the same text from matching. An
            // IOException also counts as outside.
            String base = new File(Constant.filePath() + ".voice/").getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void bindFileItem(final ChatHolder holder, final ChatEntity entity) {
        // For file messages, audioInfo is the local path once the file is downloaded, tvInfoDes is
        // the file name and showImage is the size in bytes.
        String filePath = entity.getAudioInfo();
        String fileName = entity.getTvInfoDes();
        String reserve1 = entity.getReserve1();
        hideAllContent(holder, holder.fileLayout, false);
        String statusStr = "";
        // An outgoing file shows the sent label only when reserve1 is "200", and an empty status
        // otherwise. An incoming file counts as downloaded as soon as audioInfo holds any path.
        if (entity.getIsComeMsg().equals("false")) {
            if (reserve1.equals("200")) {
                statusStr = activity.getString(R.string.file_sent);
            }
        } else {
            //判断文件是否已经被下载下来了
            if (filePath != null && !"".equals(filePath)) {
                statusStr = activity.getString(R.string.file_downloaded);
            } else {
                statusStr = activity.getString(R.string.file_not_downloaded);
            }
        }
        holder.fileIcon.setBackgroundResource(FileIconUtils.getIconResId(fileName));
        holder.fileName.setText(fileName);
        // An empty size becomes "0" before parsing. Any other non-numeric value makes
        // Long.parseLong throw.
        String fileSizeStr = entity.getShowImage();
        if (StringUtils.isEmpty(fileSizeStr)) {
            fileSizeStr = "0";
        }
        holder.fileSize.setText(FileUtils.byteCountToDisplaySize(Long.parseLong(fileSizeStr)));
        holder.fileState.setText(statusStr);
        // Only files larger than zero get a tap handler. The preview receives appId, sessionId and
        // the message id joined by "#", and its result arrives under request code 19999.
        if (Long.parseLong(fileSizeStr) > 0) {
            holder.fileLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, IMFilePreviewActivity.class);
                    intent.putExtra("activityName", activity.getClass().getName());
                    intent.putExtra("choice_info", appId + "#" + sessionId + "#" + entity.getId());
                    activity.startActivityForResult(intent, 19999);
                }
            });
        }
    }

    private void bindImageItem(final ChatHolder holder, String audioInfo, final ChatEntity entity) {
        try {
            // Older image messages keep a file path in audioInfo. If decoding fails, the image is
            // cleared instead of keeping a reused row's picture.
            Bitmap bitmap = ImageUtils.getBitmap(audioInfo, Constant.ImageValue.createRgbOptions());
            holder.contentImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            holder.contentImage.setImageBitmap(null);
        }
        holder.contentLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, IMShowImageActivity.class);
                intent.putExtra("activityName", activity.getClass().getName());
                intent.putExtra("choice_info", appId + "#" + sessionId + "#" + entity.getId());
                activity.startActivity(intent);
            }
        });
    }

    private void bindVideoItem(final ChatHolder holder, final ChatEntity entity, boolean isCome) {
        // An incoming video is expected in the ".Video/" folder under the base file path, under
        // the same file name as in content. An outgoing video uses content as its full path.
        String showImage = isCome ? (Constant.filePath() + ".Video/" + new File(entity.getContent()).getName()) : entity.getContent();
        holder.videoImage.setImageBitmap(null);
        // The content value "temp" is never treated as a playable file. Such rows fall through to
        // the download-style icon and IMShowVideoActivity.
        if (!entity.getContent().equals("temp") && isVideoFileExists(showImage)) {
            holder.videoImage.setImageResource(R.drawable.scan_detail_movie_icon_xml);
            holder.videoLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    //调用系统播放器播放本地文件
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(entity.getContent())), "video/*");
                    activity.startActivity(intent);
                }
            });
        } else {
            holder.videoImage.setImageResource(R.drawable.scan_detail_movie_icon_xml_d);
            holder.videoLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, IMShowVideoActivity.class);
                    intent.putExtra("activityName", activity.getClass().getName());
                    intent.putExtra("choice_info", appId + "#" + sessionId + "#" + entity.getId());
                    activity.startActivityForResult(intent, 19999);
                }
            });
        }
    }

    private void playVoice(String audioInfo, final AnimationDrawable anim, final ChatEntity entity, final View view) {
        // A tap while nothing is playing starts a new clip. A tap while a clip is playing only
        // stops it. The flag, not mediaPlayer.isPlaying(), decides which of the two happens.
        if (!isPlayingAudio) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // Each clip gets a fresh player after the old one is released, and the audio mode is
            // set back to MODE_NORMAL before playback.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            try {
                String filePath = getVoiceFilePath(audioInfo);
                mediaPlayer.setDataSource(filePath); //设置播放文件的路径
                // prepare() runs synchronously on the calling thread. If it or setDataSource
                // fails, the exception is only logged, the animation is never started and the flag
                // stays false.
                mediaPlayer.prepare(); //准备播放
                anim.start();
                mediaPlayer.start();//开始播放
                // The row is made unclickable while it plays. The next bindVoiceItem calls
                // setOnClickListener, which makes the view clickable again.
                view.setClickable(false);
                isPlayingAudio = true;
                mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The check skips the reset when a tap or long press has already stopped
                        // playback, because that path clears the flag first.
                        if (isPlayingAudio) {
                            isPlayingAudio = false;
                            anim.stop();
                            view.setClickable(true);
                            if (entity.getIsComeMsg().equals("true")) {
                                view.findViewById(R.id.iv_audio_anim).setBackgroundResource(R.drawable.ic_chat_audio_playing2);
                            } else {
                                view.findViewById(R.id.iv_audio_anim).setBackgroundResource(R.drawable.ic_chat_audio_playing2_1);
                            }
                            //播放结束后将音频状态置为普通状态
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //停止播放
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                isPlayingAudio = false;
            } else {
                isPlayingAudio = false;
            }
            notifyDataSetChanged();
        }
    }

    protected void hideAllContent(final ChatHolder holder, View visibleLayout, boolean isTip) {
        // Every content area is hidden first so a reused row never shows leftovers from a
        // different message type.
        holder.remindLayout.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.GONE);
        holder.textLayout.setVisibility(View.GONE);
        holder.voiceLayout.setVisibility(View.GONE);
        holder.mapLayout.setVisibility(View.GONE);
        holder.videoLayout.setVisibility(View.GONE);
        holder.fileLayout.setVisibility(View.GONE);
        holder.carteLayout.setVisibility(View.GONE);
        holder.weblinkLayout.setVisibility(View.GONE);
        holder.fireContentLayout.setVisibility(View.GONE);
        holder.emojiImage.setVisibility(View.GONE);

        // Passing null, as the news path does, leaves every area in this list hidden.
        if (visibleLayout != null) {
            visibleLayout.setVisibility(View.VISIBLE);
        }
        // Tips hide the whole bubble and the sender name. getView makes allContentView visible
        // again before each bind, so this hide lasts only for tip rows.
        if (isTip) {
            holder.allContentView.setVisibility(View.GONE);
            holder.senderText.setVisibility(View.GONE);
        }
    }

    protected void showMenu(int position, final ChatEntity entity) {
        // Builds the menu for media, emoji, card, link and map rows. Resend appears only when
        // reserve1 is "true". Withdraw appears only for outgoing messages whose protrait is not 2.
        String menuInfo = "";
        if (entity.getReserve1().equals("true")) {
            if (entity.getIsComeMsg().equals("true")) {
                menuInfo = activity.getString(R.string.resend) + ";"
                        + activity.getString(R.string.forward) + ";"
                        + activity.getString(R.string.delete);
            } else if (2 == entity.getProtrait()) {

                menuInfo = activity.getString(R.string.resend) + ";"
                        + activity.getString(R.string.forward) + ";"
                        + activity.getString(R.string.delete);
            } else {
                menuInfo = activity.getString(R.string.resend) + ";"
                        + activity.getString(R.string.forward) + ";"
                        + activity.getString(R.string.withdraw) + ";"
                        + activity.getString(R.string.delete);
            }
        } else {
            if (entity.getIsComeMsg().equals("true")) {
                menuInfo = activity.getString(R.string.forward) + ";"
                        + activity.getString(R.string.delete);
                // For text rows with emoji data, collect is added only when isSaveColEmjoi reports
                // that this package and emoji pair is not saved yet. tvInfoDes must have two
                // comma-separated parts.
                if (ChatType.TEXT.getValue().equals(entity.getReserve3())) {
                    if (StringUtils.isNotEmpty(entity.getTvInfoDes())) {
                        String taskDes = entity.getTvInfoDes();
                        String[] taskDess = taskDes.split(",");
                        Emoji em = new Emoji();
                        em.setEmId(taskDess[1]);
                        em.setEmPkgId(taskDess[0]);
                        if (!EmDataUtils.getInstance().isSaveColEmjoi(em)) {
                            menuInfo = activity.getString(R.string.forward) + ";"
                                    + activity.getString(R.string.delete) + ";"
                                    +
                                    activity.getString(R.string.collect);
                        }
                    }
                }
            } else if (2 == entity.getProtrait()) {
                menuInfo = activity.getString(R.string.forward) + ";"
                        + activity.getString(R.string.delete);
            } else {
                menuInfo = activity.getString(R.string.forward) + ";"
                        + activity.getString(R.string.withdraw) + ";"
                        + activity.getString(R.string.delete);
                if (ChatType.TEXT.getValue().equals(entity.getReserve3())) {
                    if (StringUtils.isNotEmpty(entity.getTvInfoDes())) {
                        String taskDes = entity.getTvInfoDes();
                        String[] taskDess = taskDes.split(",");
                        Emoji em = new Emoji();
                        em.setEmId(taskDess[1]);
                        em.setEmPkgId(taskDess[0]);
                        if (!EmDataUtils.getInstance().isSaveColEmjoi(em)) {
                            menuInfo = activity.getString(R.string.forward) + ";"
                                    + activity.getString(R.string.withdraw) + ";"
                                    + activity.getString(R.string.delete) + ";"
                                    +
                                    activity.getString(R.string.collect);
                        }
                    }
                }
            }
        }
        showMenuDialog(menuInfo, entity, position);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever rows are inserted or removed.
        // BaseAdapter's default hasStableIds of false applies.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types match the two layouts inflated in getView, so a reused convertView always
        // comes from the same side's layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any value other than "true" counts as outgoing and uses type 1, the right-hand layout.
        if (dataList.get(position).getIsComeMsg().equals("true")) {
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A null list returns no view. getCount reports 0 in that case, so the ListView does not
        // ask for rows.
        if (dataList == null) {
            return null;
        }
        final ChatEntity entity = dataList.get(position);
        ChatHolder holder = null;
        if (convertView == null) {
            holder = new ChatHolder();
            if (dataList.get(position).getIsComeMsg().equals("true")) {
                // Inflating with a null parent ignores the layout's own root layout params, so the
                // ListView supplies default row params.
                convertView = inflater.inflate(R.layout.im_chat_left_item, null);
            } else {
                convertView = inflater.inflate(R.layout.im_chat_right_item, null);
            }
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.im_chat_item_layout);

            holder.remindLayout = (LinearLayout) convertView.findViewById(R.id.ll_remind_info);
            holder.descText = (TextView) convertView.findViewById(R.id.tv_desc_something);
            holder.seeInfoText = (TextView) convertView.findViewById(R.id.tv_see_info);
            holder.serviceNoLayout = (LinearLayout) convertView.findViewById(R.id.ll_serviceno);

            holder.titleInfoLayout = (FrameLayout) convertView.findViewById(R.id.ri_title_info);
            holder.titleImage = (ImageView) convertView.findViewById(R.id.title_image);
            holder.titleDesc = (TextView) convertView.findViewById(R.id.title_des);
            holder.childInfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_child_info);

            holder.allContentView = convertView.findViewById(R.id.all_content_view);                //所有消息的内容区
            holder.senderText = (TextView) convertView.findViewById(R.id.txt_sender);                //发送姓名
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);                    //时间

            holder.textLayout = (LinearLayout) convertView.findViewById(R.id.ll_tv_content);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_touxiang);            //头像

            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.ll_content);
            holder.contentImage = (ImageView) convertView.findViewById(R.id.iv_content);
            holder.emojiImage = (ImageView) convertView.findViewById(R.id.emoji_content);
            holder.emojiLoading = (ImageView) convertView.findViewById(R.id.emoji_loading);
            holder.picShade = (ShadeLayout) convertView.findViewById(R.id.sl_view_pic);
            holder.videoShade = (ShadeLayout) convertView.findViewById(R.id.sl_view_video);
            holder.fileShade = (ShadeLayout) convertView.findViewById(R.id.sl_view_file);

            holder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.ll_yuyin);
            holder.audioAnimImage = (ImageView) convertView.findViewById(R.id.iv_audio_anim);
            holder.voiceDurationText = (TextView) convertView.findViewById(R.id.tv_yuyin_howlong);

            holder.loadingLayout = (LinearLayout) convertView.findViewById(R.id.ll_Loading);            //发送中的那种loading
            holder.loadingImage = (ImageView) convertView.findViewById(R.id.welcomeLoading);            //发送中的那种loading
            holder.nosendImage = (ImageView) convertView.findViewById(R.id.nosend);                        //未被发送出去

            holder.mapLayout = (FrameLayout) convertView.findViewById(R.id.ll_map);
            holder.mapImage = (ImageView) convertView.findViewById(R.id.iv_map);
            holder.mapText = (TextView) convertView.findViewById(R.id.tv_map);

            holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.ll_vedio);            //视频图层
            holder.videoPic = (ImageView) convertView.findViewById(R.id.ll_vedio_pic);
            holder.videoImage = (ImageView) convertView.findViewById(R.id.iv_vedio);

            // The sending spinner is the AnimationDrawable background of loadingImage. It is
            // started once when the row is created, and later binds only change its visibility.
            AnimationDrawable anim = (AnimationDrawable) holder.loadingImage.getBackground();
            holder.loadingAnimation = anim;
            holder.loadingAnimation.start();

            holder.fileLayout = (RelativeLayout) convertView.findViewById(R.id.ll_file);
            holder.fileIcon = (ImageView) convertView.findViewById(R.id.iv_file_icon);
            holder.fileName = (TextView) convertView.findViewById(R.id.tv_file_name);
            holder.fileSize = (TextView) convertView.findViewById(R.id.tv_file_size);
            holder.fileState = (TextView) convertView.findViewById(R.id.tv_file_state);

            holder.carteLayout = (LinearLayout) convertView.findViewById(R.id.ll_carte);
            // Card and link areas start hidden, and carteNum is never shown again in this class.
            holder.carteLayout.setVisibility(View.GONE);
            holder.carteHeadImg = (ImageView) convertView.findViewById(R.id.carte_headimg);
            holder.carteName = (TextView) convertView.findViewById(R.id.carte_name);
            holder.carteNum = (TextView) convertView.findViewById(R.id.carte_num);
            holder.carteNum.setVisibility(View.GONE);

            holder.weblinkLayout = (LinearLayout) convertView.findViewById(R.id.ll_weblink);
            holder.weblinkLayout.setVisibility(View.GONE);
            holder.weblinkHeadImg = (ImageView) convertView.findViewById(R.id.weblink_headimg);
            holder.weblinkTitle = (TextView) convertView.findViewById(R.id.weblink_title);
            holder.weblinkName = (TextView) convertView.findViewById(R.id.weblink_name);

            holder.msgStateText = (TextView) convertView.findViewById(R.id.tv_msg_state);            //未读消息

            holder.fireContentLayout = (LinearLayout) convertView.findViewById(R.id.ll_tv_content_fire);
            holder.fireSignIcon = (ImageView) convertView.findViewById(R.id.iv_fire_sign);
            holder.fireContentText = (TextView) convertView.findViewById(R.id.tv_content_fire);

            // The holder is stored on the row so that later binds skip every findViewById lookup.
            convertView.setTag(holder);
        } else {
            holder = (ChatHolder) convertView.getTag();
        }

        final boolean isComeMsg = entity.getIsComeMsg().equals("true");
        // A row after the first shows its time only when it is at least a minute after the
        // previous row, or when its id is in timeShownIds. For example, with previous tvInfoTime
        // 1000 and current 30000, the 29000 ms gap hides the time. Both values come from
        // tvInfoTime and must be numeric.
        if (position > 0) {
            ChatEntity currentEntity = dataList.get(position);
            ChatEntity separateEntity = dataList.get(position - 1);
            if (!isOverOneMinute(Long.valueOf(separateEntity.getTvInfoTime()), Long.valueOf(currentEntity.getTvInfoTime()))
                    && !timeShownIds.contains(currentEntity.getId())) {
                holder.timeText.setVisibility(View.GONE);
            } else {
                holder.timeText.setVisibility(View.VISIBLE);
                // Incoming non-service messages show tvInfoTime. Outgoing and service-number
                // messages show chatTime.
                if (isComeMsg && !"6".equals(entity.getReserve2())) {
                    holder.timeText.setText(dateFormat.format(new Date(Long.parseLong(entity.getTvInfoTime()))));
                } else {
                    holder.timeText.setText(dateFormat.format(new Date(Long.parseLong(entity.getChatTime()))));
                }
            }
        } else {
            // Only rows bound at position 0 are recorded here, so such a row keeps its time if
            // newer or older rows later shift it down.
            timeShownIds.add(entity.getId());
            holder.timeText.setVisibility(View.VISIBLE);
            if (isComeMsg && !"6".equals(entity.getReserve2())) {
                holder.timeText.setText(dateFormat.format(new Date(Long.parseLong(entity.getTvInfoTime()))));
            } else {
                holder.timeText.setText(dateFormat.format(new Date(Long.parseLong(entity.getChatTime()))));
            }
        }
        if (isComeMsg) {
            holder.senderText.setVisibility(View.VISIBLE);
            // The sender name falls back from the entity's name, to a directory lookup by nameId,
            // to a fixed placeholder when both are empty.
            String name = entity.getName();
            if (StringUtils.isEmpty(entity.getName())) {
                name = weixinService.getWeixinMenberNameByID(entity.getNameId(), activity);
            }
            if (StringUtils.isEmpty(name)) {//兼容处理（为空，一般是群里面该人信息不完善）
                name = "佚名";
            }
            holder.senderText.setText(name);
            holder.avatarImage.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Service-number messages (reserve2 "6") ignore avatar taps and hide the
                    // sender label. All other senders open their personal detail page.
                    if (!"6".equals(entity.getReserve2())) {
                        PersonalDetailActivity.launch(activity, entity.getNameId());
                    }
                }
            });
            if ("6".equals(entity.getReserve2())) {
                holder.senderText.setVisibility(View.GONE);
            }
        } else {
            if (ChatType.TEXT.getValue().equals(entity.getReserve3())) {
                // Outgoing text rows with protrait 3 show the sender label. Its text is set to the
                // security-SMS-sent string only once reserve1 is "200".
                if (entity.getProtrait() == 3) {
                    holder.senderText.setVisibility(View.VISIBLE);
                    if (entity.getReserve1().equals("200")) {
                        holder.senderText.setText(activity.getString(R.string.security_sms_sent));
                    }
                } else {
                    holder.senderText.setVisibility(View.GONE);
                }
            } else {
                holder.senderText.setVisibility(View.GONE);
            }
        }
        // These resets run on every bind because the branches below only switch on the views they
        // need.
        holder.msgStateText.setVisibility(View.GONE);
        holder.picShade.setVisibility(View.GONE);
        holder.fileShade.setVisibility(View.GONE);
        holder.videoShade.setVisibility(View.GONE);
        holder.avatarImage.setVisibility(View.VISIBLE);
        convertView.setVisibility(View.VISIBLE);
        String headStr = "";
        String nameId = entity.getNameId();
        String type = entity.getReserve3();
        // reserve1 carries the send state: "200" means sent, "sending" means in progress, and any
        // other value is treated as failed.
        if (entity.getReserve1().equals("200")) {                    //发送成功
            holder.loadingLayout.setVisibility(View.INVISIBLE);
            if (!isComeMsg) {//发送出去的
                //发送出去的已读未读
                if (entity.getProtrait() == 2) {
                    holder.loadingLayout.setVisibility(View.VISIBLE);
                    holder.loadingImage.setVisibility(View.GONE);
                    holder.nosendImage.setVisibility(View.GONE);
                    holder.msgStateText.setVisibility(View.VISIBLE);
                    holder.msgStateText.setText(activity.msgSharedPref.getUnReadCount(entity.getUuid()));
                    holder.msgStateText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {//已读未读列表
                            Intent intent = new Intent(activity, MessageRelatedActivity.class);
                            String groupname = StringUtils.defaultIfEmpty(activity.titleText.getText().toString());
                            intent.putExtra("group_name", groupname);
                            intent.putExtra("group_id", appId);
                            intent.putExtra("msg_id", entity.getUuid());
                            activity.startActivity(intent);
                        }
                    });
                }
            }
        } else if (entity.getReserve1().equals("sending")) {        //还处于发送的状态
            // notInSendingMap is true when the activity has no sendingMap entry for this uuid. Only then are
            // the spinner and the upload shade shown.
            boolean notInSendingMap = activity.sendingMap.get(entity.getUuid()) == null;
            // An image counts only when it has a thumbnail in showImage. Images without one keep
            // the plain spinner.
            boolean imageWithThumbnail = ChatType.IMAGE.getValue().equals(type) && !StringUtils.isEmpty(entity.getShowImage());
            if (notInSendingMap) {
                holder.loadingLayout.setVisibility(View.VISIBLE);
                holder.loadingImage.setVisibility(View.VISIBLE);
                holder.nosendImage.setVisibility(View.GONE);
                // Image, video and file uploads swap the spinner for their own progress shade.
                if ((imageWithThumbnail)
                        || ChatType.VIDEO.getValue().equals(type)
                        || ChatType.FILE.getValue().equals(type)) {
                    ShadeLayout shade = null;
                    if (imageWithThumbnail) {//如果有缩略图才尝试重新发送
                        shade = holder.picShade;
                    } else if (ChatType.VIDEO.getValue().equals(type)) {
                        shade = holder.videoShade;
                    } else if (ChatType.FILE.getValue().equals(type)) {
                        shade = holder.fileShade;
                    }
                    if (shade != null) {
                        shade.setVisibility(View.VISIBLE);
                        holder.loadingImage.setVisibility(View.GONE);
                        // Progress comes first from the entity's string when it is all digits, so
                        // "45" gives 45 while "45%" is skipped. Next comes activity.progressMap by
                        // message id.
                        Pattern pattern = Pattern.compile("^\\d+$");
                        if (entity.getProgress() != null && pattern.matcher(entity.getProgress()).matches()) {
                            shade.setProgress(Integer.valueOf(entity.getProgress()));
                        } else if (!activity.progressMap.containsKey(entity.getId())) {
                            if (VWeChatApplication.getInstance().getSendInfo() != null
                                    && VWeChatApplication.getInstance().getSendInfo().containsKey(entity.getUuid())) {
                                shade.setGravity(8);
                            } else {
                                activity.resendMessage(entity);
                                shade.setProgress(0);
                            }
                        } else {
                            shade.setProgress(activity.progressMap.get(entity.getId()));
                        }
                    }
                }
            } else {
                // Rows that do have a sendingMap entry hide the spinner and the picture shade
                // only.
                holder.picShade.setVisibility(View.GONE);
                holder.loadingLayout.setVisibility(View.INVISIBLE);
            }
        } else {                                    //没有发送出去
            // Failed sends show the failure icon. Only outgoing rows get a tap handler that
            // resends the message.
            holder.loadingLayout.setVisibility(View.VISIBLE);
            holder.loadingImage.setVisibility(View.GONE);
            holder.nosendImage.setVisibility(View.VISIBLE);
            if (!isComeMsg) {
                holder.nosendImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        activity.resendMessage(entity);
                    }
                });
            }
        }
        if ("6".equals(entity.getReserve2())) { //服务号
            // Service-number news replaces the normal bubble with serviceNoLayout. Other service
            // messages get the service avatar and no per-user icon.
            if (ChatType.GRAPHIC.getValue().equals(type)) { //图文
                holder.serviceNoLayout.setVisibility(View.VISIBLE);
                holder.allContentView.setVisibility(View.GONE);
            } else {
                holder.allContentView.setVisibility(View.VISIBLE);
                holder.serviceNoLayout.setVisibility(View.GONE);
                //设置默认图标
                int defaultIcon = R.drawable.work_default_3;
                if ("H5".equals(appType)) {
                    defaultIcon = R.drawable.work_default_2;
                } else if ("APK".equals(appType)) {
                    defaultIcon = R.drawable.work_default_1;
                }
                HeadIconLoader.getInstance().loadDefaultIcon(defaultIcon, activity.serviceNoAvatar, holder.avatarImage);
            }
        } else {
            holder.allContentView.setVisibility(View.VISIBLE);
            holder.serviceNoLayout.setVisibility(View.GONE);
            // Ordinary rows load the sender's avatar by nameId, using the avatar reference
            // LoginUtil returns for that id.
            headStr = LoginUtil.getUserAvatar(nameId);
            HeadIconLoader.getInstance().loadUserIcon(nameId, headStr, holder.avatarImage);
        }
        // reserve3 holds the message type, and each branch below binds exactly one content area.
        if (ChatType.OTHER.getValue().equals(type)) { // 其他
            bindSystemTip(holder, entity);
        } else if (ChatType.TEXT.getValue().equals(type)) {//一般文本
            // A text message with tvInfoDes holds an animated emoji, and tvInfoDes must read
            // "packageId,emojiId".
            if (StringUtils.isNotEmpty(entity.getTvInfoDes())) {            //动态表情
                // hideAllContent shows contentLayout, and the next line hides it again, so only
                // emojiImage is left visible among the content areas.
                hideAllContent(holder, holder.contentLayout, false);
                holder.contentLayout.setVisibility(View.GONE);
                final ImageView loadingView = holder.emojiLoading;
                final ImageView emojiView = holder.emojiImage;
                String taskDes = entity.getContent();
                taskDes = entity.getTvInfoDes();
                String[] taskDesStr = taskDes.split(",");
                holder.emojiImage.setVisibility(View.VISIBLE);
                if (emojiPresenter == null) {
                    emojiPresenter = new Empresenter();
                }
                loadingView.setVisibility(View.VISIBLE);
                // The callbacks may arrive off the UI thread. Each returns early if the activity
                // is finishing, and otherwise posts its Glide work to the UI thread.
                emojiPresenter.getEmjioInfoById(taskDesStr[0], taskDesStr[1], new Callback() {
                    @Override
                    public void onFailure(Object obj) {
                        try {
                            if (activity.isFinishing()) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure only the loading animation is shown, sized to 300
                                    // by 300, and emojiView is left as it was.
                                    Glide.with(activity).load(R.drawable.emojiloading).override(300, 300).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(loadingView);
                                }
                            });
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onSucceed(final Object url) {
                        try {
                            if (activity.isFinishing()) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(activity).load(R.drawable.emojiloading).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(loadingView);
                                    // The result must be a URL string. Both listener methods return
                                    // false, so Glide still sets the result or its error drawable.
                                    // The loading view is hidden only on success.
                                    Glide.with(activity).load((String) url).centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA).listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            loadingView.setVisibility(View.GONE);
                                            return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            return false;
                                        }
                                    }).override(300, 300).into(emojiView);
                                }
                            });
                        } catch (Exception e) {
                        }
                    }

                });
            } else if (entity.getProtrait() == 9) {
                // Protrait 9 is an opened burn-after-reading message, shown as ordinary rich text
                // without the fire icon.
                hideAllContent(holder, holder.fireContentLayout, false);
                holder.fireSignIcon.setVisibility(View.GONE);
                holder.fireContentText.setTextColor(activity.getResources().getColor(R.color.chat_txt_color));
                bindRichText(holder.fireContentText, entity.getContent());
            } else if (entity.getProtrait() == 16) {
                // Protrait 16 is an unopened one. It shows a grey "click to view" prompt with the
                // fire icon instead of its content.
                hideAllContent(holder, holder.fireContentLayout, false);
                holder.fireSignIcon.setVisibility(View.VISIBLE);
                holder.fireContentText.setText(activity.getString(R.string.click_to_view));
                holder.fireContentText.setTextColor(Color.parseColor("#989898"));
                holder.fireContentLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //阅后即焚
                        activity.chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                        entity.setProtrait(9);
                        messageManager.updateProtrait(9, entity.getId());
                        notifyDataSetChanged();
                        ChatOp.getInstance(activity).startFireMsgDel(entity.getListId(), entity.getUuid());
                    }

                });
            } else {
                // Plain text goes through bindRichText, which handles HTML links, emoji and URL
                // linking.
                hideAllContent(holder, holder.textLayout, false);
                String mss = entity.getContent();
                bindRichText(holder.contentText, mss);
            }
        } else if (ChatType.IMAGE.getValue().equals(type)) {    //图片信息
            hideAllContent(holder, holder.contentLayout, false);
            String audioInfo = entity.getAudioInfo();
            if (StringUtils.isNotEmpty(audioInfo)) {
                // An image marked "old" in showImage stores a file path. Otherwise audioInfo holds
                // Base64 image bytes.
                if ("old".equals(entity.getShowImage())) {
                    //老的图片显示
                    bindImageItem(holder, audioInfo, entity);
                } else {
                    // 解码
                    byte[] path = Base64.decode(audioInfo, Base64.NO_WRAP);
                    bindImageBytes(holder, path, entity);
                }
            } else {
                holder.contentImage.setImageResource(R.drawable.im_pic_fail);
            }
        } else if (ChatType.VOICE.getValue().equals(type)) { //语音-保存的是文件的路径
            hideAllContent(holder, holder.voiceLayout, false);
            // The clip file is named by audioInfo inside the voice folder. If it is missing, it is
            // rebuilt from the Base64 content.
            String fileName = Constant.filePath() + ".voice/" + entity.getAudioInfo();
            if (!fileExists(fileName)) {
                byte[] mbytes = null;
                try {
                    mbytes = Base64.decode(entity.getContent(), Base64.NO_WRAP);
                } catch (IllegalArgumentException e) {
                }
                // Bytes are written only when decoding worked and the name resolves inside the
                // voice folder. A write failure is ignored, and the row is still bound.
                if (mbytes != null && isInsideVoiceDir(new File(fileName))) {
                    try {
                        FileUtils.writeByteArrayToFile(new File(fileName), mbytes);
                    } catch (IOException e) {
                    }
                }
            }
            // The full path is passed in, but the tap handler rebuilds the path from the entity's
            // bare file name through getVoiceFilePath.
            bindVoiceItem(holder, fileName, entity);
        } else if (ChatType.LOCATION.getValue().equals(type)) { //位置信息
            hideAllContent(holder, holder.mapLayout, false);
            // Content is a "#"-separated record whose third field is the address text. For
            // example, "a#b#Road 1" shows "Road 1", while "a#b" shows the unknown label.
            String[] address = entity.getContent().split("#");
            // The map snapshot is Base64 in showImage. Invalid Base64 leaves the map image as it
            // was.
            if (StringUtils.isNotEmpty(entity.getShowImage())) {
                byte[] mbytes = null;
                try {
                    mbytes = Base64.decode(entity.getShowImage(), Base64.NO_WRAP);
                } catch (IllegalArgumentException e) {
                }
                if (mbytes != null) {
                    //读取经过base64转码的图片消息
                    holder.mapImage.setImageBitmap(ImageUtils.getBitmap(mbytes, 0, Constant.ImageValue.createRgbOptions()));
                }
            }
            if (address.length > 2) {
                holder.mapText.setText(entity.getContent().split("#")[2]);
            } else {
                holder.mapText.setText(R.string.unknown);
            }
        } else if (ChatType.VIDEO.getValue().equals(type)) { //视频信息
            hideAllContent(holder, holder.videoLayout, false);
            String imagecontext = dataList.get(position).getAudioInfo();
            if (StringUtils.isNotEmpty(imagecontext)) {
                // For video, the "old" marker lives in tvInfoDes and means audioInfo is a
                // thumbnail path. Otherwise audioInfo holds Base64 thumbnail bytes.
                if ("old".equals(entity.getTvInfoDes())) {
                    try {
                        Bitmap bitmap = ImageUtils.getBitmap(imagecontext, Constant.ImageValue.createRgbOptions());
                        holder.videoPic.setImageBitmap(bitmap);
                    } catch (Exception e) {

                    }
                } else {
                    // 解码
                    byte[] bytes = Base64.decode(imagecontext, Base64.NO_WRAP);
                    if (bytes != null && bytes.length != 0) {
                        holder.videoPic.setImageBitmap(ImageUtils.getBitmap(bytes, 0, Constant.ImageValue.createRgbOptions()));
                    }
                }
            } else {
                holder.videoPic.setImageResource(R.drawable.im_pic_fail);
            }
            bindVideoItem(holder, entity, isComeMsg);
        } else if (ChatType.FILE.getValue().equals(type)) { //文件
            // bindFileItem calls hideAllContent itself, so this branch does not.
            bindFileItem(holder, entity);
        } else if (ChatType.CARD.getValue().equals(type)) { //推送名片
            hideAllContent(holder, holder.carteLayout, false);
            // Content holds a member id, which is looked up in the local directory. When no member
            // is found, the card gets its name but no icon or tap handler.
            WeixinInfo info = weixinService.getMemberInfo(entity.getContent(), activity);
            final WeixinInfo temp = info;
            if (info != null) {
                holder.carteName.setText(entity.getTvInfoDes());
                HeadIconLoader.getInstance().loadMemberIcon(info.getTelNum(), info.getMemberName(), info.getAvatar(), holder.carteHeadImg);
                holder.carteLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (temp == null) {
                            activity.showToast("该用户不存在或已删除，请检查通讯录！");
                            return;
                        }
                        PersonalDetailActivity.launch(activity, temp.getId());
                    }
                });
            } else {
                holder.carteName.setText(entity.getTvInfoDes());
                holder.carteLayout.setOnClickListener(null);
            }
        } else if (ChatType.SHARE.getValue().equals(type)) {        //推送网页链接
            hideAllContent(holder, holder.weblinkLayout, false);
            // A shared link shows its title from tvInfoDes and its site text from content. The URL
            // to open is kept in showImage.
            holder.weblinkTitle.setText(entity.getTvInfoDes());
            holder.weblinkName.setText(entity.getContent());
            String audioInfo = entity.getAudioInfo();
            // The link icon is read from audioInfo as a file path when such a file exists. For
            // incoming links it is otherwise decoded as Base64 and drawn with rounded corners of
            // radius 12.
            if (fileExists(audioInfo)) {
                Bitmap bitmap = ImageUtils.getBitmap(audioInfo, Constant.ImageValue.createRgbOptions());
                holder.weblinkHeadImg.setImageBitmap(bitmap);
            } else if (isComeMsg) {
                holder.loadingLayout.setVisibility(View.INVISIBLE);//始终不显示
                if (audioInfo != null && !audioInfo.equals("")) {
                    byte[] bytes = null;
                    try {
                        bytes = Base64.decode(audioInfo, Base64.NO_WRAP);
                        // 显示原始图
                        if (bytes != null && bytes.length != 0) {
                            //圆角图片
                            holder.weblinkHeadImg.setImageBitmap(ImageUtils.toRoundCorner(
                                    ImageUtils.getBitmap(bytes, 0, Constant.ImageValue.createRgbOptions()), 12));
                        }
                    } catch (Exception e) {
                    }
                }
            }
            holder.weblinkLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(activity, UnifiedBrowserActivity.class);
                    // The browser is opened with the link from showImage, an app_id of "-1" and a
                    // fixed personalize list.
                    i.putExtra("url", entity.getShowImage());
                    i.putExtra("app_id", "-1");
                    i.putExtra("personalize", "2,3,4,5,6,7,8");
                    activity.startActivity(i);
                }
            });
        } else if (ChatType.GRAPHIC.getValue().equals(type)) { //图文消息
            hideAllContent(holder, null, false);
            // News content containing "mainTitle" is the typed-object array format. Anything else
            // is parsed as a NewsItem array.
            if (entity.getContent().contains("mainTitle")) {    //图文模式
                bindNewsList(holder, convertView, entity.getContent(), newsSource);
            } else {                                            //单条图文
                bindNewsItem(holder, convertView, entity.getContent(), newsSource);
            }
        } else {
            // Unknown message types hide the whole row.
            convertView.setVisibility(View.GONE);
        }
        // Listeners are rebound on every bind, so they always capture the current position and
        // entity of a reused row.
        bindLongClickListeners(holder, position, entity);
        return convertView;
    }

    /**
     * 显示消息的菜单
     */
    protected void showMessageMenu(int position, final ChatEntity entity) {
        String menuInfo = "";
        // Builds the menu for text and burn-after-reading rows. The chat's list info decides
        // whether the sender's role is checked.
        ChatListInfo chatListInfo = messageManager.getListInfoByListId(entity.getListId(), sessionId);
        WeixinService service = new WeixinService();
        WeixinInfo mWeixinInfo = service.getMemberInfo(entity.getNameId(), activity);
        // Only chats whose list type is "2" check the sender's role, and only for incoming
        // messages with reserve1 "false".
        if (chatListInfo.getType().equals("2")) {
            if (entity.getReserve1().equals("false")) {
                if (entity.getIsComeMsg().equals("true")) {
                    // An unknown sender counts as role 3. Role 3 gets no private-chat entry, and
                    // any other role does.
                    int role = mWeixinInfo == null ? 3 : LoginUtil.getRuleInfo(LoginUtil.getCorpID(),
                            mWeixinInfo.getRoleAuth(), mWeixinInfo.getVisitAuth(), mWeixinInfo);
                    if (role == 3) {
                        menuInfo = activity.getString(R.string.copy) + ";"
                                + activity.getString(R.string.resend) + ";"
                                + activity.getString(R.string.forward) + ";"
                                + activity.getString(R.string.delete);
                    } else {
                        menuInfo = activity.getString(R.string.copy) + ";"
                                + activity.getString(R.string.resend) + ";"
                                + activity.getString(R.string.forward) + ";"
                                + activity.getString(R.string.private_chat) + ";"
                                + activity.getString(R.string.delete);
                    }
                } else if (2 == entity.getProtrait()) {

                    menuInfo = activity.getString(R.string.copy) + ";"
                            + activity.getString(R.string.resend) + ";"
                            + activity.getString(R.string.forward) + ";"
                            + activity.getString(R.string.delete);
                } else if (9 == entity.getProtrait() || 16 == entity.getProtrait()) {
                    menuInfo = activity.getString(R.string.resend) + ";"
                            + activity.getString(R.string.withdraw) + ";"
                            + activity.getString(R.string.delete);
                } else {
                    menuInfo = activity.getString(R.string.copy) + ";"
                            + activity.getString(R.string.resend) + ";"
                            + activity.getString(R.string.forward) + ";"
                            + activity.getString(R.string.withdraw) + ";"
                            + activity.getString(R.string.delete);
                }
            } else {
                if (entity.getIsComeMsg().equals("true")) {
                    menuInfo = activity.getString(R.string.copy) + ";"
                            + activity.getString(R.string.forward) + ";"
                            + activity.getString(R.string.delete);
                } else if (2 == entity.getProtrait()) {
                    menuInfo = activity.getString(R.string.copy) + ";"
                            + activity.getString(R.string.forward) + ";"
                            + activity.getString(R.string.delete);
                } else if (9 == entity.getProtrait() || 16 == entity.getProtrait()) {
                    menuInfo = activity.getString(R.string.withdraw) + ";"
                            + activity.getString(R.string.delete);
                } else {
                    menuInfo = activity.getString(R.string.copy) + ";"
                            + activity.getString(R.string.forward) + ";"
                            + activity.getString(R.string.withdraw) + ";"
                            + activity.getString(R.string.delete);
                }

            }
        } else {
            // Other chat types use the same menus without the role check.
            if (entity.getReserve1().equals("false")) {
                if (entity.getIsComeMsg().equals("true")) {
                    menuInfo = activity.getString(R.string.copy) + ";"
                            + activity.getString(R.string.resend) + ";"
                            + activity.getString(R.string.forward) + ";"
                            + activity.getString(R.string.delete);
                } else if (2 == entity.getProtrait()) {
                    menuInfo = activity.getString(R.string.copy) + ";"
                            + activity.getString(R.string.resend) + ";"
                            + activity.getString(R.string.forward) + ";"
                            + activity.getString(R.string.delete);
                } else if (9 == entity.getProtrait() || 16 == entity.getProtrait()) {
                    menuInfo = activity.getString(R.string.resend) + ";"
                            + activity.getString(R.string.withdraw) + ";"
                            + activity.getString(R.string.delete);
                } else {
                    menuInfo = activity.getString(R.string.copy) + ";"
                            + activity.getString(R.string.resend) + ";"
                            + activity.getString(R.string.forward) + ";"
                            + activity.getString(R.string.withdraw) + ";"
                            + activity.getString(R.string.delete);
                }
            } else {
                if (entity.getIsComeMsg().equals("true")) {
                    menuInfo = activity.getString(R.string.copy) + ";"
                            + activity.getString(R.string.forward) + ";"
                            + activity.getString(R.string.delete);
                } else if (2 == entity.getProtrait()) {
                    menuInfo = activity.getString(R.string.copy) + ";"
                            + activity.getString(R.string.forward) + ";"
                            + activity.getString(R.string.delete);
                } else if (9 == entity.getProtrait() || 16 == entity.getProtrait()) {
                    menuInfo = activity.getString(R.string.withdraw) + ";"
                            + activity.getString(R.string.delete);
                } else {
                    menuInfo = activity.getString(R.string.copy) + ";"
                            + activity.getString(R.string.forward) + ";"
                            + activity.getString(R.string.withdraw) + ";"
                            + activity.getString(R.string.delete);
                }

            }
        }
        showMenuDialog(menuInfo, entity, position);
    }

    protected void addLinkify(TextView tv) {

        // Each web-URL match becomes a link whose target is the private "linkclick" prefix ending
        // in "/?uid=" followed by the matched text. Linkify adds the prefix to every match that
        // does not already start with it, so taps reach the app's own handler rather than a
        // browser.
        Linkify.addLinks(tv, Patterns.WEB_URL, String.format("%s/?%s=", "linkclick://com.bramero.vwechat_message_private_url", "uid"));
    }

    /**
     * True when later is at least 60 000 ms after earlier. Example: earlier = 1 000 and later = 60 999 give 59
     * 999, so false; later = 61 000 gives 60 000, so true. A negative gap, with later before earlier, is
     * always false.
     */
    public boolean isOverOneMinute(long earlier, long later) {
        long elapsed = later - earlier;
        return elapsed >= 1000 * 60;
    }

    /**
     * 初始化消息管理器和文件下载器
     */
    protected void initManagers() {
        // The message store is the shared instance from MessageManager.getInstance. The file
        // loader is created fresh for each adapter.
        messageManager = MessageManager.getInstance(activity);
        fileLoader = new AsyncDownFileLoader(activity);
    }

    /*
     * 设置不同类型消息的长按事件
     * */
    protected void bindLongClickListeners(final ChatHolder holder, final int position, final ChatEntity entity) {
        // A listener that returns false does not consume the long press, so a click handler on the
        // same view can still fire when the finger lifts. Listeners that return true stop that
        // click.
        holder.textLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMessageMenu(position, entity);
                return false;
            }
        });

        holder.fireContentLayout.setOnLongClickListener(new OnLongClickListener() { //阅后即焚使用

            @Override
            public boolean onLongClick(View v) {
                showMessageMenu(position, entity);
                return false;
            }
        });

        holder.avatarImage.setOnLongClickListener(new OnLongClickListener() { // 长按头像

            @Override
            public boolean onLongClick(View v) {
                // The avatar menu appears only in list-type "2" chats that are not service chats,
                // for incoming messages whose reserve1 is not "false".
                ChatListInfo chatListInfo = messageManager.getListInfoByListId(entity.getListId(), sessionId);
                WeixinService service = new WeixinService();
                WeixinInfo mWeixinInfo = service.getMemberInfo(entity.getNameId(), activity);
                if (!"6".equals(chatListInfo.getIsType()) && chatListInfo.getType().equals("2")) {
                    if (entity.getIsComeMsg().equals("true")) {
                        if (!entity.getReserve1().equals("false")) {
                            String str = "";

                            int role = mWeixinInfo == null ? 3 : LoginUtil.getRuleInfo(LoginUtil.getCorpID(),
                                    mWeixinInfo.getRoleAuth(), mWeixinInfo.getVisitAuth(), mWeixinInfo);
                            if (role == 3) {
                                // These labels are matched against the string resources in
                                // handleMenuAction. A role of 3 omits private chat.
                                str = "@ Ta";
                            } else {
                                str = "私聊;@ Ta";
                            }
                            showMenuDialog(str, entity, position);
                        }
                    }
                }
                return false;
            }
        });

        holder.mapLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap shows an error toast when location permission is missing or the content
                // has fewer than three "#" fields. Otherwise it shows a different toast and opens
                // nothing.
                if (!PhoneRightsUtils.checkLocationPermission(activity) || (entity.getContent().split("#").length < 3)) {
                    Toast.makeText(activity, "位置信息错误！", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(activity, "位置服务暂停！", Toast.LENGTH_SHORT).show();
            }
        });

        holder.mapLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMenu(position, entity);
                return false;
            }
        });

        holder.contentLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMenu(position, entity);
                return true;
            }
        });

        holder.emojiImage.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMenu(position, entity);
                return false;
            }
        });

        holder.voiceLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press stops any playing clip and rebinds the rows before showing the
                // menu. This way the animation is not left running behind the dialog.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    //停止播放
                    mediaPlayer.stop();
                    isPlayingAudio = false;
                } else {
                    isPlayingAudio = false;
                }
                notifyDataSetChanged();
                showMenu(position, entity);
                return true;
            }
        });

        holder.videoLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMenu(position, entity);
                return true;
            }
        });

        holder.fileLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMenu(position, entity);
                return true;
            }
        });

        holder.carteLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMenu(position, entity);
                return false;
            }
        });

        holder.weblinkLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMenu(position, entity);
                return false;
            }
        });
    }

    /*
     * 判断视频文件是否存在
     * */
    boolean isVideoFileExists(String afterBackPath) {
        // An empty path is never treated as existing. Any path that names a file or a directory
        // counts.
        if (afterBackPath.equals("")) {
            return false;
        }
        File fileLock = new File(afterBackPath);
        return fileLock.exists() || fileLock.isDirectory();
    }

    /*
     * 绘制聊天图片
     * */
    void bindImageBytes(ChatHolder holder, byte[] audioInfo, final ChatEntity entity) {
        try {
            // Decoding uses the same RGB options as the path-based loader. A failure clears the
            // image.
            holder.contentImage.setImageBitmap(ImageUtils.getBitmap(audioInfo, 0, Constant.ImageValue.createRgbOptions()));
        } catch (Exception e) {
            holder.contentImage.setImageBitmap(null);
        }
        holder.contentLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, IMShowImageActivity.class);
                intent.putExtra("activityName", activity.getClass().getName());
                intent.putExtra("choice_info", appId + "#" + sessionId + "#" + entity.getId());
                activity.startActivity(intent);
            }
        });
    }

    /*
     * 通知类型消息
     * */
    void bindSystemTip(ChatHolder holder, final ChatEntity entity) {
        // Tip rows hide the bubble and sender and use only remindLayout. Protrait values not
        // listed below keep whatever the reused row's tip views showed before.
        hideAllContent(holder, holder.remindLayout, true);
        boolean isImage = false;
        switch (entity.getProtrait()) {
            case 2: {
                holder.descText.setVisibility(View.GONE);
                holder.seeInfoText.setVisibility(View.GONE);
                // Because this runs after getView's time logic, protrait 2 tips hide the timestamp
                // even on the first row.
                holder.timeText.setVisibility(View.GONE);
            }
            break;
            case 5: {    //撤回消息
                String tip = "";
                holder.seeInfoText.setVisibility(View.GONE);
                // The tip wording depends on whether the withdrawing member is the logged-in user.
                if (entity.getNameId().equals(LoginUtil.getMemberID())) {
                    tip = activity.getString(R.string.you_withdrew_a_message);
                } else {
                    tip = entity.getName() + activity.getString(R.string.withdrew_a_message);
                }
                holder.descText.setText(tip);
            }
            break;
            case 8: {
                holder.seeInfoText.setVisibility(View.GONE);
                // Compound drawables are cleared because a reused row may still carry the icon
                // added for protrait 20.
                holder.descText.setCompoundDrawables(null, null, null, null);
                if (entity.getNameId().equals(LoginUtil.getMemberID())) {
                    holder.descText.setText(activity.getString(R.string.you_prefix) + entity.getContent());
                } else {
                    holder.descText.setText(entity.getName() + entity.getContent());
                }
            }
            break;
            case 17: { //点击末尾文字打开群聊详情
                holder.seeInfoText.setVisibility(View.GONE);
                // The last four characters become a link that opens the group detail with request
                // code 345. Content shorter than four characters gives a negative span start,
                // which makes setSpan throw. For a 20-character tip, the span covers 16 to 20.
                int length = entity.getContent().length();
                SpannableString spannableString = new SpannableString(entity.getContent());
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        GroupChatDetailActivity.start(activity, entity.getListId(), 345);
                    }
                };
                spannableString.setSpan(clickableSpan, length - 4, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                UnderlineSpan underlineSpan = new UnderlineSpan() {//去掉连接下面的下划线
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                };
                spannableString.setSpan(underlineSpan, length - 4, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.certifice_step)), length - 4, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.descText.setText(spannableString);
                holder.descText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            break;
            case 18: {//员工激活提醒
                holder.seeInfoText.setVisibility(View.GONE);
                holder.descText.setVisibility(View.GONE);
                String users = entity.getContent();
                // Content is a comma-separated list of member ids. Members not found in the
                // directory are skipped.
                final String[] usess = users.split(",");
                if (usess == null || usess.length <= 0) {
                    return;
                }
                List<WeixinInfo> real = new ArrayList<>();
                for (String userId : usess) {
                    WeixinInfo weixinInfo = weixinService.getMemberInfoDetail(userId, activity);
                    if (weixinInfo != null) {
                        // Only members whose rule value is 0 are listed. The loop stops once three
                        // are collected, so real.size() is never above 3.
                        if (LoginUtil.getRuleInfo(weixinInfo.getCorpId(), weixinInfo.getRoleAuth(), weixinInfo.getVisitAuth(), weixinInfo) == 0) {//未激活
                            real.add(weixinInfo);
                        }
                    }
                    if (real.size() > 2) {
                        break;
                    }
                }
                // If no listed member qualifies, the method returns with descText still hidden, so
                // the tip row shows nothing.
                if (real.size() == 0) {
                    return;
                }
                String content = "";
                if (real.size() == 1) {
                    content = activity.getString(R.string.your_colleague) +
                            real.get(0).getMemberName() + activity.getString(R.string.not_activated_yet) +
                            VWeChatApplication.getApplication().getString(R.string.app_name) + activity.getString(R.string.invite_to_join);
                } else if (real.size() == 2) {
                    content = activity.getString(R.string.your_colleague) +
                            real.get(0).getMemberName() + "，" + real.get(1).getMemberName() +
                            activity.getString(R.string.not_activated_yet) +
                            VWeChatApplication.getApplication().getString(R.string.app_name) + activity.getString(R.string.invite_to_join);
                } else if (real.size() == 3) {
                    content = activity.getString(R.string.your_colleague) +
                            real.get(0).getMemberName() + "，" + real.get(1).getMemberName() +
                            activity.getString(R.string.etc_not_activated) +
                            VWeChatApplication.getApplication().getString(R.string.app_name) + activity.getString(R.string.invite_to_join);
                }
                holder.descText.setVisibility(View.VISIBLE);
                int length = content.length();
                SpannableString ss = new SpannableString(content);
                ClickableSpan span = new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        // The tap passes every id from the message, not only the members named in
                        // the text.
                        GetMemberGoActivateUtil.getInstant().startWorkOne(usess, entity.getListId(), activity);
                    }
                };
                // As with protrait 17, the last four characters form the link and get the
                // highlight colour without an underline.
                ss.setSpan(span, length - 4, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                UnderlineSpan modifyUnderline = new UnderlineSpan() {//去掉连接下面的下划线
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                };
                ss.setSpan(modifyUnderline, length - 4, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.certifice_step)), length - 4, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.descText.setText(ss);
                holder.descText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            break;
            case 20: //群主或者群管理员邀请好友进群
            {
                holder.seeInfoText.setVisibility(View.GONE);
                holder.descText.setVisibility(View.VISIBLE);
                // The group id is decoded from the adapter's appId and passed to the invite detail
                // page.
                final long groupId = IMGroupUtil.decodeGroupId(appId);
                final int chatId = entity.getId();
                String titleTemp = "";
                // When the logged-in user created the code and also did the invite, the tip is the
                // user's own invite. When someone else acted on the user's code, the tip names
                // that member. Otherwise it names the code's creator. Only the first and third
                // cases get the icon and the tap handler.
                if (entity.getLoginNum().equals(entity.getAudioInfo())) {
                    if (entity.getNameId().equals(entity.getAudioInfo())) {
                        titleTemp = activity.getString(R.string.you_invite_friend_to_group);
                        isImage = true;
                    } else {
                        String nameStr = weixinService.getWeixinMenberNameByID(entity.getTvInfoDes(), activity);
                        if (nameStr == null || nameStr.length() == 0) {
                            nameStr = activity.getString(R.string.anonymous);
                        }
                        titleTemp = "\"" + nameStr + activity.getString(R.string.someone_invite_sent_to_owner);
                    }
                } else {
                    String nameStr = weixinService.getWeixinMenberNameByID(entity.getAudioInfo(), activity);
                    if (nameStr == null || nameStr.length() == 0) {
                        nameStr = activity.getString(R.string.anonymous);
                    }
                    titleTemp = "\"" + nameStr + activity.getString(R.string.someone_wants_invite_friend);
                    isImage = true;
                }
                holder.descText.setText(" " + titleTemp);
                // Tips without the icon keep the plain text set above, with its leading space.
                if (!isImage) {
                    break;
                }
                // setCompoundDrawables draws nothing unless bounds are set, so they are set to the
                // drawable's minimum size first.
                Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.head_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.descText.setCompoundDrawables(drawable, null, null, null);
                holder.descText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, InviteDetailActivity.class);
                        intent.putExtra("operation_member_id", entity.getTvInfoDes());
                        intent.putExtra("qrcode_creater_id", entity.getAudioInfo());
                        intent.putExtra("group_id_", groupId);
                        intent.putExtra("is_confirmed", false);
                        intent.putExtra("chat_id", chatId);
                        activity.startActivity(intent);
                    }
                });
                // The last three characters get the highlight colour. Their ClickableSpan does
                // nothing, so the whole-text listener above handles the tap.
                int length = titleTemp.length();
                SpannableString spannableString = new SpannableString(titleTemp);
                ClickableSpan clickableSpan = new ClickableSpan() {    //处理点击事件
                    @Override
                    public void onClick(View v) {

                    }
                };
                spannableString.setSpan(clickableSpan, length - 3, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                UnderlineSpan underlineSpan = new UnderlineSpan() {    //去掉连接下面的下划线
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                };
                spannableString.setSpan(underlineSpan, length - 3, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.certifice_step)), length - 3, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.descText.setText(spannableString);
                holder.descText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            break;
            case 21: { //好友通过二维码扫描确认加入群聊
                holder.seeInfoText.setVisibility(View.GONE);
                holder.descText.setVisibility(View.VISIBLE);
                // Drawables are cleared here, so confirmed invites never show the head icon that
                // protrait 20 may have left.
                holder.descText.setCompoundDrawables(null, null, null, null);
                final long groupId = IMGroupUtil.decodeGroupId(appId);
                final int chatId = entity.getId();
                String audioInfo = entity.getAudioInfo();
                String titleContent = "";
                // The tip is the user's own wording when the code creator in audioInfo is the
                // logged-in member. Otherwise it names the creator, with a quoted placeholder when
                // the name is empty.
                if (audioInfo.equals(LoginUtil.getMemberID())) {
                    titleContent = activity.getString(R.string.you_invite_friend_confirmed);
                } else {
                    String nameStr = weixinService.getWeixinMenberNameByID(audioInfo, activity);
                    if (nameStr == null || nameStr.length() == 0) {
                        nameStr = "\"" + activity.getString(R.string.anonymous) + "\"";
                    }
                    titleContent = "\"" + nameStr + activity.getString(R.string.someone_invite_friend_confirmed);
                }
                holder.descText.setText(" " + titleContent);
                holder.descText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, InviteDetailActivity.class);
                        intent.putExtra("operation_member_id", entity.getTvInfoDes());
                        intent.putExtra("qrcode_creater_id", entity.getAudioInfo());
                        intent.putExtra("group_id_", groupId);
                        intent.putExtra("is_confirmed", true);
                        intent.putExtra("chat_id", chatId);
                        activity.startActivity(intent);
                    }
                });
                int length = titleContent.length();
                SpannableString spannableString = new SpannableString(titleContent);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                    }
                };
                spannableString.setSpan(clickableSpan, length - 3, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                UnderlineSpan underlineSpan = new UnderlineSpan() {//去掉连接下面的下划线
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                };
                spannableString.setSpan(underlineSpan, length - 3, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.certifice_step)), length - 3, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.descText.setText(spannableString);
                holder.descText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            break;
            default:

                break;
        }
    }

    void bindVoiceItem(ChatHolder holder, final String audioInfo, final ChatEntity entity) {
        // These areas are hidden again even though getView has already called hideAllContent with
        // voiceLayout.
        holder.contentLayout.setVisibility(View.GONE);
        holder.textLayout.setVisibility(View.GONE);
        holder.voiceLayout.setVisibility(View.VISIBLE);
        holder.mapLayout.setVisibility(View.GONE);
        holder.videoLayout.setVisibility(View.GONE);
        holder.fileLayout.setVisibility(View.GONE);
        holder.voiceDurationText.setText(entity.getShowImage());
        if (entity.getIsComeMsg().equals("true")) {
            holder.audioAnimImage.setBackgroundResource(R.drawable.ic_chat_audio_playing2);
        } else {
            holder.audioAnimImage.setBackgroundResource(R.drawable.ic_chat_audio_playing2_1);
        }
        // showImage must hold an integer duration; it is also shown unchanged as the duration
        // text. Integer.valueOf throws for anything non-numeric.
        final int audioDur = Integer.valueOf(entity.getShowImage());
        // The cast requires voiceLayout to sit inside a LinearLayout. The width from getVoiceWidth
        // is applied on every bind.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.voiceLayout.getLayoutParams();
        params.width = getVoiceWidth(audioDur);
        holder.voiceLayout.setLayoutParams(params);
        holder.voiceLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (entity.getIsComeMsg().equals("true")) {
                    // The static icon is swapped for the playing animation before playVoice starts
                    // it. The stop and completion paths switch back to a static icon.
                    v.findViewById(R.id.iv_audio_anim).setBackgroundResource(R.drawable.anim_message_audio_playing);
                } else {
                    v.findViewById(R.id.iv_audio_anim).setBackgroundResource(R.drawable.anim_message_audio_playing_1);
                }
                String audioPath = entity.getAudioInfo();//文件名
                animationDrawable = (AnimationDrawable) v.findViewById(R.id.iv_audio_anim).getBackground();
                playVoice(audioPath, animationDrawable, entity, v);
            }
        });
    }

    public void setDataList(List dataList) {
        // Duplicates are removed through a HashSet, which relies on ChatEntity's equals and
        // hashCode. The caller's list is cleared and refilled in place.
        Set<ChatEntity> values = new HashSet<ChatEntity>();
        values.addAll(dataList);
        dataList.clear();
        dataList.addAll(values);
        try {
            // Sorting uses ChatEntity's natural ordering. If the sort throws
            // ArrayIndexOutOfBoundsException, it is ignored and the deduplicated order is kept.
            Collections.sort(dataList);
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        // The adapter's own list object is reused and only its contents are replaced.
        this.dataList.clear();
        this.dataList.addAll(dataList);
    }

    public void setHideWithdraw(boolean hideWithdraw) {
        this.hideWithdraw = hideWithdraw;
    }

    /**
     * One holder is created per inflated row and stored as its tag. Fields are looked up once, and
     * each bind changes only their content and visibility.
     */
    protected static final class ChatHolder {
        private LinearLayout itemLayout;
        private LinearLayout remindLayout;
        private TextView descText;
        private TextView seeInfoText;
        public RelativeLayout contentLayout;
        public LinearLayout voiceLayout;
        private TextView timeText;
        private ImageView avatarImage;
        private LinearLayout textLayout;
        public TextView contentText;
        private ImageView contentImage;
        private ImageView emojiImage;
        private ImageView emojiLoading;
        private ShadeLayout fileShade;
        private ShadeLayout videoShade;
        public ShadeLayout picShade;
        private ImageView audioAnimImage;
        private TextView voiceDurationText;
        private TextView senderText;
        LinearLayout loadingLayout;
        public ImageView loadingImage;
        public ImageView nosendImage;
        AnimationDrawable loadingAnimation;
        public FrameLayout mapLayout;
        public ImageView mapImage;
        public TextView mapText;
        public RelativeLayout videoLayout;
        public ImageView videoPic;
        public ImageView videoImage;
        public RelativeLayout fileLayout;
        public ImageView fileIcon;
        public TextView fileName;
        public TextView fileSize;
        public TextView fileState;
        public LinearLayout serviceNoLayout; //服务号推动
        FrameLayout titleInfoLayout;
        public ImageView titleImage;
        public TextView titleDesc;
        public LinearLayout childInfoLayout;

        public View allContentView;
        public LinearLayout carteLayout;
        public ImageView carteHeadImg;
        public TextView carteName;
        public TextView carteNum;

        public LinearLayout weblinkLayout;
        public ImageView weblinkHeadImg;
        public TextView weblinkTitle;
        public TextView weblinkName;
        private TextView msgStateText;
        public LinearLayout fireContentLayout;
        public ImageView fireSignIcon;
        public TextView fireContentText;
    }


}
