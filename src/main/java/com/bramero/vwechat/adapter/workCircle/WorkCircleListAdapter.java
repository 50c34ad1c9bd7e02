/*
 * Binds a list of work-circle posts to ListView rows, filling each row from a WorkCircleInfo
 * through a recycled ViewHolder. The constructor and replaceData both remove equal entries with a
 * HashSet and sort the rest by the entries' natural order before copying them into the adapter's
 * own list. getView picks the visible row sections from the post's send type. It then fills in
 * mentions, sender details, a relative time, likes, replies, file attachments and the secret flag.
 * Helper methods size nested list views to their full content height and shorten long text. Click
 * handlers reach the hosting activity by comparing the context's class name, and the blacklist
 * flag is re-read from ACache on each check.
 */
package com.bramero.vwechat.adapter.workCircle;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.entity.RemindInfo;
import com.bramero.vwechat.entity.SecretInfo;
import com.bramero.vwechat.entity.WorkCircleInfo;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.PinYinUtils;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.operate.FilePreviewActivity;
import com.bramero.vwechat.ui.im.util.MyListView;
import com.bramero.vwechat.ui.im.util.TextViewFixTouchConsume;
import com.bramero.vwechat.ui.im.workCircle.PersonalWorkCircleActivity;
import com.bramero.vwechat.ui.im.workCircle.WorkCircleActivity;
import com.bramero.vwechat.ui.im.workCircle.WorkCircleDetailActivity;
import com.bramero.vwechat.ui.im.workCircle.activity.SecretMemberListActivity;
import com.bramero.vwechat.ui.im.workCircle.imageWatch.MyGridAdapter;
import com.bramero.vwechat.util.DownImgUtil;
import com.bramero.vwechat.view.CustomTextView;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkCircleListAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, to launch every Intent, and as the host activity that click handlers
     * cast and call back into.
     */
    protected Context context;
    /**
     * The adapter's own copy of the posts; changes to a caller's list reach it only through
     * replaceData.
     */
    private final ArrayList<WorkCircleInfo> items = new ArrayList<WorkCircleInfo>();
    /**
     * Not read by this adapter; it is handed unchanged to each WorkCircleReplyAdapter built in
     * setupReplies.
     */
    private final String mode;
    private final LayoutInflater inflater;

    /**
     * Holds the "isBlack" string that isBlacklisted reads each time it is called.
     */
    private final ACache cache;

    private final String linkPrefix = String.format("%s/?%s=", "linkclick://com.bramero.vwechat_message_private_url", "uid");


    /**
     * Rewrites the caller's list in place, so on return that list also holds the deduplicated,
     * sorted posts. Duplicates are judged by WorkCircleInfo's equals and hashCode, and the order
     * comes from its Comparable implementation.
     */
    public WorkCircleListAdapter(Context context, ArrayList<WorkCircleInfo> list, String mode) {
        this.context = context;
        Set<WorkCircleInfo> set = new HashSet<WorkCircleInfo>();
        // The HashSet keeps one of each group of equal posts, so [A, B, A2] with A2 equal to A
        // comes out as two posts. The set's iteration order is arbitrary, which is why the sort
        // below is needed.
        set.addAll(list);
        list.clear();
        list.addAll(set);
        Collections.sort(list);
        this.items.clear();
        this.items.addAll(list);
        this.mode = mode;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        cache = ACache.get(context);
    }

    /**
     * Turns an epoch-millisecond string into a relative label of minutes, hours or days. Example:
     * a gap of 9,000,000 ms gives day 0, hour 2, min 30, so the minute branch is passed over and
     * the result is "2小时前". A gap of 3 days 5 hours gives "3天前". An unparsable string, or a send
     * time at or after the current clock, keeps the one-minute default.
     */
    private String formatTime(String stime) {
        String time = "1分钟前";
        try {
            long ct = System.currentTimeMillis() - Long.parseLong(stime);
            if (ct <= 0) {
                return time;
            }
            // Splits the gap into whole days, then hours and minutes of the remainder.
            // 24*60*60*1000 is 86,400,000, which still fits in an int.
            long day = ct / (24 * 60 * 60 * 1000);
            ct = ct - day * 24 * 60 * 60 * 1000L;
            long hour = (ct) / (60 * 60 * 1000);
            ct = ct - hour * 60 * 60 * 1000L;
            long min = (ct) / (60 * 1000);
            // Gaps under one minute are rounded up to the one-minute label rather than showing
            // zero.
            if (min < 1 && hour < 1 && day < 1) {
                return "1分钟前";
            } else if (min < 60 && hour < 1 && day < 1) {
                return min + "分钟前";
            }
            if (hour < 24 && day < 1) {
                time = hour + "小时前";
            }
            // Checked after the hour rule, so any gap of one day or more replaces an hour label
            // with a day count.
            if (day >= 1) {
                time = day + "天前";
            }
        } catch (Exception e) {
        }

        return time;
    }


    /**
     * Parses the attachment JSON array into objects and shows the attachment list when it holds at
     * least one. getView calls this last, so the photo-grid visibility set here replaces the one
     * chosen in the send-type branch. On a JSONException both visibilities are left as they were.
     */
    private void bindAttachments(ViewHolder holder, View convertView, String attachments) {
        List<JSONObject> results = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(attachments);
            for (int a = 0; a < jsonArray.length(); a++) {
                JSONObject obj = jsonArray.getJSONObject(a);
                results.add(obj);
            }


            if (results.size() > 0) {
                holder.customListView.setVisibility(View.VISIBLE);

            } else {
                holder.customListView.setVisibility(View.GONE);
            }

            // The grid is shown whenever the holder has full-size image URLs. Link posts clear
            // that list earlier, so their grid ends up hidden here.
            if (holder.imageUrls != null && holder.imageUrls.size() > 0) {
                holder.photoGrid.setVisibility(View.VISIBLE);
            } else {
                holder.photoGrid.setVisibility(View.GONE);
            }


            // A new adapter is set even for an empty result, so a recycled row does not keep the
            // previous post's files.
            MyListViewAdapter adapter = new MyListViewAdapter(context, results);
            holder.customListView.setAdapter(adapter);
            // The attachment list sits inside a list row, so it is given an explicit height
            // covering all its items.
            fitListViewHeight(holder.customListView);
        } catch (JSONException e) {

        }
    }

    /**
     * setupPhotoGrid
     * 图片Grid
     */
    private void setupPhotoGrid(ArrayList<String> thumbImages, GridView gridPhotos) {
        // A null or empty list leaves the grid's current adapter in place; only the visibility set
        // by the caller changes.
        if ((thumbImages != null) && (thumbImages.size() > 0)) {

            gridPhotos.setAdapter(new MyGridAdapter(context, thumbImages));

        }
    }


    /**
     * 点击@图标 - 显示具备阅读权限的人员名称
     *
     * @param pkmsg
     */
    private void openSecretMembers(String pkmsg) {
        // The message key is passed under "msg_id" for SecretMemberListActivity to look up who may
        // read the post.
        Intent intent = new Intent(context, SecretMemberListActivity.class);
        intent.putExtra("msg_id", pkmsg);
        context.startActivity(intent);
    }


    /**
     * Returns true when any mention's receiver id equals the logged-in member ID. A null or empty
     * list gives false.
     */
    private boolean isRemindedMe(ArrayList<RemindInfo> remindInfoList) {
        if (remindInfoList == null) {
            return false;
        }

        for (RemindInfo info : remindInfoList) {
            String personId = info.getReceiverid();
            if (personId.equals(LoginUtil.getMemberID())) {
                return true;
            }
        }

        return false;
    }

    //计算高度
    private void fitListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Sums the heights of freshly built item views, one for each adapter position, rather than
        // of views on screen.
        int totalHeight = 0;
        // listAdapter.getCount()返回数据项的数目
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // 逐个测量子项View的大小
            View listItem = listAdapter.getView(i, null, listView);
            // Both measure specs are 0, that is UNSPECIFIED with size 0, so each item reports the
            // height it asks for with no width or height limit.
            listItem.measure(0, 0);
            // 获取子项View 的宽度和高度
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of items. Example: three items of 40 px and a 1 px
        // divider give 120 + 2 = 122 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }


    /**
     * 超链接化
     *
     * @param content
     */
    protected void linkifyText(final TextView content, final String inputSource) {
        // links point to the in-app prefix instead of the raw url
        final String oldText = content.getText().toString();
        // If there is no original text, or the shown text is the original, Linkify scans the
        // TextView directly. Otherwise the shown text was cut by limitLongText, so URLs are found
        // in the full original and spans are put at the same offsets, which works because the
        // shown text is a prefix of the original plus "...".
        if ((null == inputSource) || (inputSource.equals(oldText))) {
            // simply linkify
            Linkify.addLinks(content, Patterns.WEB_URL, linkPrefix);
        } else {
            // linkify the shown (possibly shortened) text based on the original one
            final SpannableString str = SpannableString.valueOf(oldText);
            final Matcher matcher = Patterns.WEB_URL.matcher(inputSource);
            while(matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                // Clips a URL that runs past the cut. Example: with 123 shown characters, a URL at
                // 110–140 in the original gets a span over 110–123, which takes in the dots. The
                // span's target still carries the whole URL from the original.
                if (end > oldText.length()) {
                    end = oldText.length();
                }

                // A match that starts beyond the shown text gets no span.
                if(start < oldText.length()) {
                    str.setSpan(new URLSpan(linkPrefix + matcher.group()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (end > oldText.length()) {
                    break;
                }
            }

            content.setText(str);
            // Spans set through setText are only tappable with a link movement method. The Linkify
            // branch sets one itself.
            content.setMovementMethod(LinkMovementMethod.getInstance());
        }


    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever replaceData reorders the
        // posts.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final WorkCircleInfo info = items.get(position);
        ViewHolder holder = null;
        // A new service is created for each bind. Later in this method it looks up the sender's
        // member record.
        WeixinService weixinService = new WeixinService();

        // Views are looked up once per inflated row and kept in a ViewHolder stored as the row's
        // tag. Recycled rows reuse them, so every view state set below must be set on each bind.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_list_workcircle, null);

            holder.headImage = (ImageView) convertView.findViewById(R.id.headImageView);
            holder.linkHeadImage = (ImageView) convertView.findViewById(R.id.linkHeadImageView);

            holder.replyImage = (ImageView) convertView.findViewById(R.id.replyImageView);

            holder.zanLikeText = (TextView) convertView.findViewById(R.id.zan_like_TextView);

            holder.zanLayout = (RelativeLayout) convertView.findViewById(R.id.zanLayout);

            holder.linkWarnText = (TextView) convertView.findViewById(R.id.linkWarnTextView);

            holder.userNameText = (TextView) convertView.findViewById(R.id.userNameTextView);
            holder.userGroupNameText = (TextView) convertView.findViewById(R.id.userGroupNameTextView);

            holder.timeText = (TextView) convertView.findViewById(R.id.timeTextView);
            holder.deleteText = (TextView) convertView.findViewById(R.id.deleteTextView);

            holder.contentText = (TextView) convertView.findViewById(R.id.textTextView);

            holder.allText = (TextView) convertView.findViewById(R.id.allTextView);
            holder.llText = (LinearLayout) convertView.findViewById(R.id.llTextView);

            holder.linkText = (TextView) convertView.findViewById(R.id.linkTextView);
            // URLs in the link card's title text are made tappable automatically.
            holder.linkText.setAutoLinkMask(Linkify.WEB_URLS);

            holder.linkLayout = (RelativeLayout) convertView.findViewById(R.id.linkLayout);

            holder.llRemindInfo = (LinearLayout)convertView.findViewById(R.id.ll_remind_info);
            holder.remindNamesClosed = (CustomTextView)convertView.findViewById(R.id.tv_remind_names_closed);
            holder.remindNamesOpened = (TextView)convertView.findViewById(R.id.tv_remind_names_opended);
            holder.extendButton = (Button)convertView.findViewById(R.id.btn_extend);
            holder.secretFlagImage = (ImageView)convertView.findViewById(R.id.iv_secret_flag);
            holder.secretImage = (ImageView)convertView.findViewById(R.id.iv_secret);

            holder.replyZanLayout = (RelativeLayout) convertView.findViewById(R.id.ReplyZanLayout);
            holder.photoGrid = (GridView) convertView.findViewById(R.id.photoGridView);
            holder.replyListView = (ListView) convertView.findViewById(R.id.replyListView);
            holder.lineView = convertView.findViewById(R.id.view_line);
            holder.customListView = (MyListView)convertView.findViewById(R.id.list_custom);

            holder.referPopup = (TextView) convertView.findViewById(R.id.refer_popup);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A final copy of the holder that the anonymous listeners can capture. Because the
        // holder's fields are refreshed on every bind, the listeners read the current post's data.
        final ViewHolder finalHolder = holder;
        // The context's exact class name decides which host's showAllImages gets the tapped index
        // and this row's full-size and thumbnail URL lists. Taps in any other host do nothing.
        holder.photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = context.getClass().getName();
                if (name.equals(WorkCircleActivity.class.getName()) || name.equals(WorkCircleDetailActivity.class.getName())) {
                    ((WorkCircleActivity)context).showAllImages(position, finalHolder.imageUrls, finalHolder.thumbUrls);
                } else if (name.equals(PersonalWorkCircleActivity.class.getName())) {
                    ((PersonalWorkCircleActivity)context).showAllImages(position, finalHolder.imageUrls, finalHolder.thumbUrls);
                }
            }
        });

        // A blacklisted user loses the reply button and the host's camera area. Otherwise the
        // camera area is shown only when the host's class is exactly WorkCircleActivity.
        if (isBlacklisted()) {
            holder.replyImage.setVisibility(View.GONE);
            ((WorkCircleActivity)this.context).cameraLayout.setVisibility(View.GONE);
        } else {
            holder.replyImage.setVisibility(View.VISIBLE);
            WorkCircleActivity activity = (WorkCircleActivity)this.context;
            if (activity.getClass().getName().equals(WorkCircleActivity.class.getName())) {
                activity.cameraLayout.setVisibility(View.VISIBLE);
            }
        }


        // Blacklist status is checked again at tap time, because the cached flag can change after
        // the row was bound.
        holder.replyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isBlacklisted()) {
                    ((WorkCircleActivity)context).showReplyPopup(finalHolder.replyImage, position);
                }
            }
        });


        // The poster's personal circle opens only from the main WorkCircleActivity. The item is
        // read at tap time by the position captured when the row was bound.
        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!context.getClass().getName().equals(WorkCircleActivity.class.getName())) {
                    return;
                }
                Intent intent = new Intent(context, PersonalWorkCircleActivity.class);
                intent.putExtra("personalNum", items.get(position).getSenderPhoneNumber());
                context.startActivity(intent);
            }
        });

        holder.userNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!context.getClass().getName().equals(WorkCircleActivity.class.getName())) {
                    return;
                }
                Intent intent = new Intent(context, PersonalWorkCircleActivity.class);
                intent.putExtra("personalNum", items.get(position).getSenderPhoneNumber());
                context.startActivity(intent);
            }
        });

        // Copies the post's fields into the holder, turning null strings into "" so the checks
        // below compare against an empty value. The like names and phones are also trimmed.
        if (info != null) {
            holder.avatar = info.getAvatar();//头像

            holder.thumbUrls = info.getThumbImageUrls();
            holder.imageUrls = info.getImageUrls();

            holder.sender = info.getSender() == null ? "" : info.getSender();//发送人

            holder.sendTime = info.getSendtime() == null ? "" : info.getSendtime();//发送时间

            holder.content = info.getContent() == null ? "" : info.getContent();//内容

            holder.urlLink = info.getUrlLink() == null ? "" : info.getUrlLink();

            holder.mapResult = info.getMapResult() == null ? "" : info.getMapResult().trim();//赞结果

            holder.mapPhone = info.getMapPhone() == null ? "" : info.getMapPhone().trim();//赞电话

            holder.sendType = info.getSendtype();//发送类型

            holder.replyInfoList = info.getReplyInfoList();

            holder.replyInfoListNull = info.getReplyInfoListNull();

            holder.senderPhone = info.getSenderPhoneNumber();
        }

        holder.referPopup.setAutoLinkMask(Linkify.ALL);

        // The delete link appears only on the logged-in member's own posts, found by comparing the
        // member ID with the sender phone number.
        if (LoginUtil.getMemberID().equals(holder.senderPhone)) {
            holder.deleteText.setVisibility(View.VISIBLE);
            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the photo grid, the host is picked by class name; delete taps in any
                    // other host do nothing.
                    String name = context.getClass().getName();
                    if (name.equals(WorkCircleActivity.class.getName()) || name.equals(WorkCircleDetailActivity.class.getName())) {
                        ((WorkCircleActivity) context).showDeleteConfirm(position);
                    } else if (name.equals(PersonalWorkCircleActivity.class.getName())) {
                        ((PersonalWorkCircleActivity) context).showDeleteConfirm(position);
                    }
                }
            });
        } else {
            holder.deleteText.setVisibility(View.GONE);
        }
        //获取发送类型
        if (holder.sendType != null) {
            //文字
            if ("1".equals(holder.sendType)) {
                // Type "1" is a text post: text only, with the image grid and link card hidden.
                holder.llText.setVisibility(View.VISIBLE);
                holder.contentText.setText(holder.content);
                // A long press copies the full untruncated content and returns true, which
                // consumes the event.
                holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(finalHolder.content);
                        Toast.makeText(context, R.string.copy_success, Toast.LENGTH_SHORT).show();
                        return true;
                    }

                });
                holder.linkWarnText.setVisibility(View.GONE);
                holder.photoGrid.setVisibility(View.GONE);
                holder.linkLayout.setVisibility(View.GONE);
            } else if ("2".equals(holder.sendType)) {
                // Type "2" is an image post: the thumbnail grid only, with text and link card
                // hidden.
                holder.photoGrid.setVisibility(View.VISIBLE);
                setupPhotoGrid(holder.thumbUrls, holder.photoGrid);
                holder.llText.setVisibility(View.GONE);
                holder.linkWarnText.setVisibility(View.GONE);
                holder.linkLayout.setVisibility(View.GONE);
            } else if ("3".equals(holder.sendType)) {

                // Type "3" is a shared-link post: a card whose tap opens the URL in
                // UnifiedBrowserActivity, with optional text above it.
                holder.linkWarnText.setVisibility(View.VISIBLE);
                holder.linkLayout.setVisibility(View.VISIBLE);

                final String urlLink = info.getUrlLink();
                holder.linkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, UnifiedBrowserActivity.class);
                        intent.putExtra("url", urlLink);
                        intent.putExtra("app_id", "-1");
                        intent.putExtra("personalize", "2,3,4,5,6,7,8");
                        context.startActivity(intent);
                    }
                });

                // The card's title comes from reserve1 and is passed through
                // StringUtils.defaultIfEmpty.
                String title = info.getReserve1();

                holder.linkText.setText(StringUtils.defaultIfEmpty(title));

                holder.photoGrid.setVisibility(View.GONE);
                if (StringUtils.isEmpty(holder.content)) {
                    holder.llText.setVisibility(View.GONE);
                } else {
                    holder.llText.setVisibility(View.VISIBLE);
                    holder.contentText.setText(holder.content);
                }

                // Emptying the full-size URL list makes bindAttachments hide the photo grid for
                // link posts.
                holder.imageUrls.clear();

                Bitmap bitmap;
                // Thumbnail bitmaps are looked up in a separate ACache instance, keyed by the
                // thumbnail URL.
                final ACache cache = ACache.get(context, true);
                // The first thumbnail URL picks the card image. A cached bitmap is used directly.
                // An uncached URL shows a loading placeholder while DownImgUtil fetches the image
                // into the card's image view in this row. An empty URL shows the placeholder, and
                // no thumbnails at all shows the share-link icon.
                if (holder.thumbUrls.size() > 0) {
                    String uri = holder.thumbUrls.get(0);
                    bitmap = cache.getAsBitmap(uri);
                    if (!StringUtils.isEmpty(uri)) {
                        if (bitmap == null) {
                            bitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.im_pic_load)).getBitmap();
                            holder.linkHeadImage.setImageBitmap(bitmap);

                            synchronized (this) {
                                DownImgUtil.loadImage(context, convertView, R.id.linkHeadImageView, uri);
                            }
                        } else {
                            holder.linkHeadImage.setImageBitmap(bitmap);
                        }
                    } else {
                        bitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.im_pic_load)).getBitmap();
                        holder.linkHeadImage.setImageBitmap(bitmap);
                    }
                } else {
                    bitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.sharelink)).getBitmap();
                    holder.linkHeadImage.setImageBitmap(bitmap);
                }
            } else if ("4".equals(holder.sendType)) {
                // Type "4" is text with images: the text block shows only when content is not
                // empty, and the thumbnail grid is always set up.
                if (!"".equals(holder.content)) {
                    holder.llText.setVisibility(View.VISIBLE);
                    holder.contentText.setText(holder.content);
                } else {
                    holder.llText.setVisibility(View.GONE);
                }
                holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(finalHolder.content);
                        Toast.makeText(context, R.string.copy_success, Toast.LENGTH_SHORT).show();
                        // Unlike the text-only case, this handler returns false, so the long press
                        // is not consumed after copying.
                        return false;
                    }
                });
                holder.photoGrid.setVisibility(View.VISIBLE);
                setupPhotoGrid(holder.thumbUrls, holder.photoGrid);
                holder.linkWarnText.setVisibility(View.GONE);
                holder.linkLayout.setVisibility(View.GONE);
            }
        }

        // The full text is captured before limitLongText can shorten it, so linkifyText can place
        // URL spans from the original. That is why these three calls must run in this order.
        String inputSource = holder.contentText.getText().toString();
        limitLongText(holder.contentText, info.getPk_message(), holder);
        linkifyText(holder.contentText, inputSource);

        holder.userNameText.setText(holder.sender);

        // Mention label. For the logged-in sender with receivers A, B and C it becomes
        // "提到了：A,B,C". For a mentioned reader it is replaced with a fixed label, and for anyone
        // else the mention views are hidden.
        String remindedNames = "提到了：";
        if (info.getRemindInfoList()!=null && info.getRemindInfoList().size() > 0) {
            int count = info.getRemindInfoList().size();
            if(info.getSenderPhoneNumber().equals(LoginUtil.getMemberID())) {
                for (int i = 0; i < count; i++) {
                    RemindInfo remindInfo = info.getRemindInfoList().get(i);
                    if (i == (count - 1)) {
                        remindedNames += remindInfo.getReceiver();
                    } else {
                        remindedNames += remindInfo.getReceiver() + ",";
                    }

                }
                holder.remindNamesClosed.setVisibility(View.VISIBLE);
                holder.remindNamesOpened.setVisibility(View.GONE);


                // The button starts visible so that the check below sets the text and listeners.
                // The pre-draw pass later decides whether it stays visible.
                holder.extendButton.setVisibility(View.VISIBLE);
                holder.extendButton.setText(R.string.expand_text);
            } else {
                if (isRemindedMe(info.getRemindInfoList())) {//提到的是我
                    remindedNames = "提到了我";

                    holder.remindNamesClosed.setVisibility(View.VISIBLE);
                    holder.remindNamesOpened.setVisibility(View.GONE);

                    holder.extendButton.setVisibility(View.VISIBLE);
                    holder.extendButton.setText(R.string.expand_text);
                } else {
                    holder.remindNamesOpened.setVisibility(View.GONE);
                    holder.remindNamesClosed.setVisibility(View.GONE);
                    holder.extendButton.setVisibility(View.INVISIBLE);
                }
            }

            if (holder.extendButton.getVisibility() == View.VISIBLE) {
                holder.remindNamesClosed.setText(remindedNames);
                holder.remindNamesOpened.setText(remindedNames);

                holder.extendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The toggle reads its state from the button's text, so
                        // R.string.collapse_text must hold exactly this literal for collapsing to
                        // work.
                        if (finalHolder.extendButton.getText().toString().equals("收起")) {
                            finalHolder.remindNamesClosed.setVisibility(View.VISIBLE);
                            finalHolder.remindNamesOpened.setVisibility(View.GONE);

                            finalHolder.extendButton.setText(R.string.expand_text);
                        } else {
                            finalHolder.remindNamesClosed.setVisibility(View.GONE);
                            finalHolder.remindNamesOpened.setVisibility(View.VISIBLE);

                            finalHolder.extendButton.setText(R.string.collapse_text);
                        }

                    }
                });


                // Runs once, after layout and before drawing, because only then can CustomTextView
                // tell whether the one-line label overflows. The expand button stays only when it
                // does. The listener removes itself and returns true so the frame is still drawn.
                holder.remindNamesClosed.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (finalHolder.remindNamesClosed.isTextOverflowing()) {
                            finalHolder.extendButton.setVisibility(View.VISIBLE);
                        } else {
                            finalHolder.extendButton.setVisibility(View.INVISIBLE);
                        }

                        finalHolder.remindNamesClosed.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });

            }
        } else {
            holder.remindNamesOpened.setVisibility(View.GONE);
            holder.remindNamesClosed.setVisibility(View.GONE);
            holder.extendButton.setVisibility(View.INVISIBLE);
        }




        // The sender's member record, looked up by phone number, supplies the avatar and the
        // department line.
        WeixinInfo weixinInfo = weixinService.getMemberInfo(holder.senderPhone, context);

        // The default head is set first, so a sender with no avatar still replaces a recycled
        // row's image. A non-empty avatar URL then loads over it.
        DefaultHeadUtil.getInstance().showHead(holder.senderPhone, holder.headImage);
        if (weixinInfo != null) {
            if (StringUtils.isNotEmpty(weixinInfo.getAvatar())) {
                HeadIconLoader.getInstance().loadHead(weixinInfo.getAvatar(), holder.headImage);
            }
            // The department comes from getPartFullName after PinYinUtils.stripPrefixBeforeSlash.
            // It is hidden when no member record is found.
            String temp = PinYinUtils.stripPrefixBeforeSlash(weixinInfo.getPartFullName());
            holder.userGroupNameText.setVisibility(View.VISIBLE);
            holder.userGroupNameText.setText(temp);
        } else {
            holder.userGroupNameText.setVisibility(View.GONE);
        }

        holder.timeText.setText(formatTime(holder.sendTime));

        String mapResult = holder.mapResult;

        // The divider line between the like and reply areas shows only when both are present.
        boolean showZanItem = true;
        if (mapResult != null && !"".equals(mapResult.trim())) {
            holder.zanLayout.setVisibility(View.VISIBLE);
            showZanItem = true;
        } else {
            holder.zanLayout.setVisibility(View.GONE);
            showZanItem = false;
        }

        boolean showReplyItem = true;
        ArrayList replyInfoList = holder.replyInfoList;
        if (replyInfoList != null && replyInfoList.size() > 0) {
            holder.replyZanLayout.setVisibility(View.VISIBLE);
            ArrayList replyNullList = holder.replyInfoListNull;

            setupReplies(replyInfoList, replyNullList, holder.replyListView, position);
            showReplyItem = true;
        } else {
            holder.replyZanLayout.setVisibility(View.GONE);
            showReplyItem = false;
        }
        if (showZanItem && showReplyItem) {
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.lineView.setVisibility(View.GONE);
        }
        // Resets the like text before the names are appended, so a recycled row does not keep the
        // previous post's names.
        holder.zanLikeText.setText(R.string.space_string);

        if (mapResult != null && !"".equals(mapResult.trim())) {
            // LocalLinkMovementMethod makes the name spans below respond to taps.
            holder.zanLikeText.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
            // mapResult and mapPhone are parallel comma-separated lists, so the i-th name opens
            // the i-th phone's personal circle. Example: "Ann,Bob" with "111,222" shows "Ann,Bob",
            // linking Ann to 111 and Bob to 222. A name with no phone at its index is caught and
            // appended as plain text.
            String[] mapResultsArray = holder.mapResult.split(",");
            for (int i = 0; i < mapResultsArray.length; i++) {
                String item = mapResultsArray[i];
                SpannableStringBuilder builder = new SpannableStringBuilder(item);
                try {
                    builder.setSpan(new NoLineClickSpan(holder.mapPhone.split(",")[i]), 0, item.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (i == mapResultsArray.length - 1) {
                    holder.zanLikeText.append(builder);
                } else {
                    holder.zanLikeText.append(builder);
                    holder.zanLikeText.append(",");
                }



            }
        } else {
            holder.zanLayout.setVisibility(View.GONE);
            holder.zanLikeText.setText(R.string.empty_string);
        }

        // An empty attachment string is bound as "[]", so the attachment list and photo-grid
        // visibility are still reset for this row.
        if (!StringUtils.isEmpty(info.getAttachment())) {
            String attachments = info.getAttachment();
            bindAttachments(holder, convertView, attachments);
        } else {
            bindAttachments(holder, convertView, "[]");
        }

        SecretInfo secretInfo = info.getSecretInfo();
        // A post with isSecret 1 shows the secret flag to everyone. Only its sender also gets the
        // icon that lists the members allowed to read it.
        if (secretInfo!=null && secretInfo.getIsSecret() == 1) {//保密
            holder.secretFlagImage.setVisibility(View.VISIBLE);
            if (info.getSenderPhoneNumber().equals(LoginUtil.getMemberID())) {
                holder.secretImage.setVisibility(View.VISIBLE);
                holder.secretImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSecretMembers(secretInfo.getPkMessage());
                    }
                });
            } else {
                holder.secretImage.setVisibility(View.GONE);
            }
        } else {
            holder.secretImage.setVisibility(View.GONE);
            holder.secretFlagImage.setVisibility(View.GONE);
        }



        return convertView;
    }

    /**
     * 设置评论一览
     *
     * @param replyInfoList
     * @param replyInfoListNull
     * @param listView
     */
    public void setupReplies(ArrayList replyInfoList, ArrayList replyInfoListNull, ListView listView, int position) {
        // Each call builds a new reply adapter from this post's reply lists, its row position, 0
        // and the mode. The reply list is then given a fixed height large enough to show every
        // reply.
        WorkCircleReplyAdapter adapter = new WorkCircleReplyAdapter(context, replyInfoList, replyInfoListNull, position, 0, mode);
        listView.setAdapter(adapter);
        fitListViewHeight(listView);
    }

    /**
     * True only when the cached "isBlack" value is exactly "true"; a missing value gives false.
     */
    public boolean isBlacklisted() {
        boolean flag = false;
        if ("true".equals(cache.getAsString("isBlack"))) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Holds a row's views and a copy of the bound post's fields. Listeners set in getView read the
     * current values through it.
     */
    public static final class ViewHolder {
        private MyListView customListView;
        public ImageView headImage;
        public ImageView linkHeadImage;
        public ImageView replyImage;

        public TextView zanLikeText;
        public RelativeLayout zanLayout;

        public TextView linkWarnText;

        public TextView userNameText;
        public TextView userGroupNameText;

        public TextView timeText;
        public TextView deleteText;

        public TextView contentText;

        public TextView allText;
        public LinearLayout llText;

        public TextView linkText;

        public RelativeLayout linkLayout;

        public LinearLayout llRemindInfo;
        public CustomTextView remindNamesClosed;
        public TextView remindNamesOpened;

        public Button extendButton;


        public ImageView secretFlagImage;
        public ImageView secretImage;

        public RelativeLayout replyZanLayout;
        public GridView photoGrid;
        public ListView replyListView;

        public View lineView;

        /**
         * Start empty and are replaced with the post's lists on each bind.
         */
        public ArrayList<String> thumbUrls = new ArrayList<>();
        public ArrayList<String> imageUrls = new ArrayList<>();

        public String avatar;

        public String sender;

        public String sendTime;

        public String content;

        public String urlLink;

        /**
         * Parallel comma-separated lists of liker names and their phone numbers, paired by index.
         */
        public String mapResult;
        public String mapPhone;

        public String sendType;

        /**
         * Passed as they are to WorkCircleReplyAdapter.
         */
        public ArrayList replyInfoList;
        public ArrayList replyInfoListNull;

        public String senderPhone;

        public TextView referPopup;
    }

    /**
     * Lists a post's file attachments, one row per JSON object. Tapping a row opens
     * FilePreviewActivity.
     */
    class MyListViewAdapter extends BaseAdapter {

        /**
         * Filled by copying the given list, so the adapter keeps its own list object.
         */
        List<JSONObject> items = new ArrayList<>();
        Context context;


        private LayoutInflater inflater = null;

        public MyListViewAdapter(Context context, List<JSONObject> items) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.items.clear();
            this.items.addAll(items);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }



        private class ChatHolder {
            private TextView fileNameText;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatHolder holder = null;

            if (convertView == null) {
                holder = new ChatHolder();
                convertView = inflater.inflate(R.layout.workcircle_attachment_item, null);

                holder.fileNameText = (TextView) convertView.findViewById(R.id.tv_filename);

                convertView.setTag(holder);
            } else {
                holder = (ChatHolder) convertView.getTag();
            }

            // Each object must have "fileName", "filePaths" and "fileLength". If a key is missing,
            // a JSONException is printed and the row keeps whatever text and listener it had
            // before.
            final JSONObject gobj = items.get(position);
            try {
                final String fileName = gobj.getString("fileName");
                // Wrapping the name in u tags through Html.fromHtml makes it look like an
                // underlined link.
                holder.fileNameText.setText(Html.fromHtml("<a><u>"+fileName+"</u></a>"));
                final String filePath = gobj.getString("filePaths");
                final String fileLength = gobj.getString("fileLength");

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the preview from the outer adapter's context, passing the name,
                        // path and size read above.
                        Intent intent = new Intent(WorkCircleListAdapter.this.context, FilePreviewActivity.class);
                        intent.putExtra("fileName", fileName);
                        intent.putExtra("fileUrl", filePath);
                        intent.putExtra("fileSize", fileLength);
                        WorkCircleListAdapter.this.context.startActivity(intent);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }

    }

    /**
     * A clickable span over one liker's name, drawn without an underline. A tap opens that liker's
     * personal circle.
     */
    private class NoLineClickSpan extends ClickableSpan{

        String personalNum;

        public NoLineClickSpan(String personalNum){
            super();
            this.personalNum = personalNum;
        }
        @Override
        public void onClick(View widget) {
            // The phone number given when the span was built is passed as "personalNum", the same
            // extra the head and name taps use.
            Intent intent = new Intent(context, PersonalWorkCircleActivity.class);
            intent.putExtra("personalNum", this.personalNum);
            context.startActivity(intent);
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#4c5991")); // 设置文本颜色
            ds.setUnderlineText(false); // 去掉下划线
        }
    }

    /**
     * Outside WorkCircleDetailActivity, text longer than 120 characters is cut to its first 120
     * characters plus "...". The "all text" link then opens the detail screen with type 0 and the
     * message key. Example: 150 characters display as 123. In the detail screen the full text is
     * shown and the link is hidden.
     */
    protected void limitLongText(TextView contentText, final String pk_message, ViewHolder holder) {

        if (!this.context.getClass().getName().equals(WorkCircleDetailActivity.class.getName())) {
            if(contentText.getText().length()>120){

                // Copies only characters 0–119 from the current text into the view.
                contentText.setText(contentText.getText().toString().toCharArray(), 0, 120);
                contentText.append("...");
                holder.allText.setVisibility(View.VISIBLE);

                holder.allText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WorkCircleDetailActivity.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("pk_msg",pk_message);
                        context.startActivity(intent);
                    }
                });
            }else{
                holder.allText.setVisibility(View.GONE);
            }
        } else {
            holder.allText.setVisibility(View.GONE);
        }
    }


    /**
     * Applies the same deduplicate-and-sort as the constructor, rewriting the caller's list in
     * place too. It does not notify observers, so the caller must call notifyDataSetChanged for
     * the ListView to redraw.
     */
    public void replaceData(ArrayList<WorkCircleInfo> list) {
        Set<WorkCircleInfo> set = new HashSet<WorkCircleInfo>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        Collections.sort(list);

        this.items.clear();
        this.items.addAll(list);
    }

}
