/*
 * Feeds a ListView of work-circle notifications, each row showing the sender, what they did, a
 * text or picture preview of the post and a formatted send time. Rows reuse their child views
 * through a ListItemsView holder kept in the view tag. The sender's name and avatar come from a
 * member lookup on the sender number, falling back to the raw number. Tapping a row opens
 * WorkCircleDetailActivity with the notification's ID as "pk_msg".
 */
package com.bramero.vwechat.ui.im.workCircle;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.workCircle.model.WorkCircleMsg;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:消息列表
 */
public class WorkCircleMsgAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Rows are copied in from callers' lists, so later changes to those lists don't reach the
     * adapter until setItems or replaceItems runs again.
     */
    private final List<WorkCircleMsg> items = new ArrayList<WorkCircleMsg>();
    private final Context context;

    public Map extraInfo = new HashMap<>();

    public WorkCircleMsgAdapter(final Context ctx, List list) {
        inflater = LayoutInflater.from(ctx);
        context = ctx;
        setItems(list);
    }

    /**
     * Replaces all rows; the list still needs notifyDataSetChanged to redraw.
     */
    public void setItems(final List list) {
        items.clear();
        items.addAll(list);
    }

    /**
     * Rows from list come first, then rows from imlist.
     */
    public void replaceItems(final List list, List imlist) {
        items.clear();
        items.addAll(list);
        items.addAll(imlist);
    }

    /**
     * Accepts epoch milliseconds (any string without "-") or "yyyy-MM-dd HH:mm:ss". The same
     * calendar day shows only the time, the previous day within the same month shows "昨天", and
     * anything else shows the date; null or empty gives "". A time on the 4th seen on the 5th
     * gives "昨天", but the last day of a month seen on the 1st gives the date.
     */
    String formatSendDate(String dateStr) {
        Calendar calendar = Calendar.getInstance();
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendarNew = Calendar.getInstance();
        // Defaults to now, so a dated string that fails to parse is shown as the current time.
        Date date = new Date();
        if (dateStr != null && !"".equals(dateStr)) {
            if (dateStr.indexOf("-") < 0) {
                date.setTime(Long.parseLong(dateStr));
            } else {
                try {
                    date = sdf.parse(dateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            calendarNew.setTime(date);
            int yearNew = calendarNew.get(Calendar.YEAR);
            int yearNow = calendar.get(Calendar.YEAR);

            int monthNew = calendarNew.get(Calendar.MONTH) + 1;
            int monthNow = calendar.get(Calendar.MONTH) + 1;

            int dayNew = calendarNew.get(Calendar.DAY_OF_MONTH);
            int dayNow = calendar.get(Calendar.DAY_OF_MONTH);

            if (yearNew == yearNow && monthNew == monthNow && dayNew == dayNow) {
                // 今天
                return timeFormat.format(date);
            } else if (yearNew == yearNow && monthNew == monthNow && (dayNow - dayNew) == 1) {
                // 昨天
                return "昨天";
            }
            return dateFormat.format(date);
        }
        return "";
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Child views are looked up only for a freshly inflated row. A recycled row keeps the
        // previous row's state, so each field below has to be set again on every call.
        ListItemsView listItemsView;
        if (convertView == null) {
            listItemsView = new ListItemsView();
            convertView = inflater.inflate(R.layout.work_circle_msg_list_item, null);
            listItemsView.imInfoLayout = (LinearLayout) convertView
                    .findViewById(R.id.rl_im_info);
            listItemsView.imageInfo = (ImageView) convertView
                    .findViewById(R.id.iv_image_info);
            listItemsView.sender = (TextView) convertView
                    .findViewById(R.id.tv_sender);
            listItemsView.content = (TextView) convertView
                    .findViewById(R.id.tv_content);
            listItemsView.zanIcon = (ImageView) convertView
                    .findViewById(R.id.iv_zan);
            listItemsView.time = (TextView) convertView
                    .findViewById(R.id.tv_time);
            listItemsView.desc = (TextView) convertView
                    .findViewById(R.id.tv_desc);
            listItemsView.picDesc = (ImageView) convertView
                    .findViewById(R.id.iv_pic_desc);
            convertView.setTag(listItemsView);
        } else {
            listItemsView = (ListItemsView) convertView.getTag();
        }
        final WorkCircleMsg msg = items.get(position);

        WeixinService weixinService = new WeixinService();
        WeixinInfo listMap = weixinService.getMemberInfo(msg.getFromNum(), context);
        // The default head is drawn first, then replaced by a name-based head and the avatar when
        // the member is found.
        DefaultHeadUtil.getInstance().showHead(msg.getFromNum(), listItemsView.imageInfo);
        if(listMap!=null){
            listItemsView.sender.setText(listMap.getMemberName());
            DefaultHeadUtil.getInstance().showHeadWithName(listMap.getTelNum(), listMap.getMemberName(), listItemsView.imageInfo);
            HeadIconLoader.getInstance().loadAvatar(listMap.getAvatar(), listItemsView.imageInfo);
        }else{
            listItemsView.sender.setText(msg.getFromNum());
        }
        // msg_type "1" shows the comment text, "2" shows the like icon, and "4" shows a fixed
        // "mentioned me" string.
        if("1".equals(msg.getMsg_type())){
            listItemsView.content.setVisibility(View.VISIBLE);
            listItemsView.content.setText(msg.getMsg_content());
            listItemsView.zanIcon.setVisibility(View.GONE);
        }else if("2".equals(msg.getMsg_type())){
            listItemsView.content.setVisibility(View.GONE);
            listItemsView.zanIcon.setVisibility(View.VISIBLE);
        }else if("4".equals(msg.getMsg_type())){
            listItemsView.content.setVisibility(View.VISIBLE);
            listItemsView.content.setText(context.getString(R.string.mentioned_me));
            listItemsView.zanIcon.setVisibility(View.GONE);
        }


        listItemsView.desc.setVisibility(View.VISIBLE);
        // Post types "2" and "4" preview a picture in place of text; other types show the post's
        // content.
        if("2".equals(msg.getType()) || "4".equals(msg.getType())){
            listItemsView.desc.setVisibility(View.GONE);
            listItemsView.picDesc.setVisibility(View.VISIBLE);
            // The placeholder is set first so a recycled row never shows the previous picture
            // while Glide loads or when the post has no file path.
            listItemsView.picDesc.setImageResource(com.bramero.vwechat.R.drawable.picture_of_a_landscape);//恢复默认值
            String fpath = msg.getFilePath();
            if(StringUtils.isNotEmpty(fpath)) {
                String path = URLConnect.createNewFileUrl(fpath);
                Glide.with(context).load(path).into(listItemsView.picDesc);
            }
        }else{
            listItemsView.desc.setVisibility(View.VISIBLE);
            listItemsView.picDesc.setVisibility(View.GONE);
            listItemsView.desc.setText(msg.getContent());
        }


        listItemsView.time.setText(formatSendDate(msg.getSendDate()));
        // A listener is bound on every call so it captures this row's msg and not the one the
        // recycled view showed before.
        listItemsView.imInfoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WorkCircleDetailActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("pk_msg", msg.getId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds one row's child views and is stored as that row view's tag.
     */
    public final class ListItemsView {
        LinearLayout imInfoLayout;
        TextView sender;
        TextView content;
        TextView time;
        ImageView imageInfo;
        ImageView zanIcon;
        TextView desc;
        ImageView picDesc;
    }
}
