/*
 * Binds announcement items to list rows: cover image, title, content, publish time, pinned
 * background and an attachment mark, then applies the search highlighter to title and content. It
 * keeps the list reference it is given rather than a copy. The activity passes its cloned snapshot
 * and calls notifyDataSetChanged after replacing it.
 */
package com.bramero.vwechat.ui.im.announcement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.HighlighterResult;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.util.AllUtil;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;

public class AnnouncementListAdapter extends BaseAdapter implements HighlighterResult {
    Context context;      //上下文
    private ArrayList<AnnounceInfoVo> interestCircleInfoList;
    private final LayoutInflater inflater;
    private TextViewHighLightUtil highlighter;

    /**
     * The list must not be null, because getCount and getView call it directly.
     */
    public AnnouncementListAdapter(Context context, ArrayList<AnnounceInfoVo> interestCircleInfoList) {
        this.inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.interestCircleInfoList = interestCircleInfoList;
    }

    @Override
    public int getCount() {
        return interestCircleInfoList.size();
    }

    public ArrayList<AnnounceInfoVo> getInterestCircleInfoList() {
        return interestCircleInfoList;
    }

    @Override
    public Object getItem(int position) {
        return interestCircleInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        AnnounceInfoVo businessInfoVo = interestCircleInfoList.get(position);
        // Rows are recycled. A new row inflates the layout and caches its views in a ViewHolder
        // stored as the tag, while a recycled row reuses them, so every field below is set on each
        // call.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.businessinfo_image_item, null);
            holder.rl_all_info = convertView.findViewById(R.id.rl_all_info);
            holder.titleTextView = convertView.findViewById(R.id.titleTextView);//标题
            holder.contentTextView = convertView.findViewById(R.id.contentTextView);//内容
            holder.imageImageView = convertView.findViewById(R.id.imageImageView);//封面
            holder.timeTextView = convertView.findViewById(R.id.timeTextView);//时间
            holder.file_sign = convertView.findViewById(R.id.file_sign);//包含文件标志
            holder.readAllRelativeLayout = convertView.findViewById(R.id.readAllRelativeLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String busImgStr = businessInfoVo.getAnnounceCover();
        // The cover is shown only when defaultIfEmpty gives a non-empty string. The landscape
        // drawable is set first, then Glide loads into the same view from the URL that URLConnect
        // builds.
        if (!"".equals(StringUtils.defaultIfEmpty(busImgStr))) {
            holder.imageImageView.setVisibility(View.VISIBLE);
            holder.imageImageView.setImageResource(R.drawable.picture_of_a_landscape);
            String imgUrl = URLConnect.createNewFileUrl(busImgStr);
            Glide.with(context).load(imgUrl).into(holder.imageImageView);
        } else {
            holder.imageImageView.setVisibility(View.GONE);
        }

        holder.title = businessInfoVo.getAnnounceTitle();
        holder.content = businessInfoVo.getAnnounceContent();
        holder.date = AllUtil.showTimeStr(businessInfoVo.getSendTime());

        // isTop "1" gives the row the pinned background; any other value gives the normal one.
        if ("1".equals(businessInfoVo.getIsTop())) {
            holder.rl_all_info.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_xml_top));
        } else {
            holder.rl_all_info.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_xml));
        }

        // A missing hasAnnex counts as "false", and only the exact string "true" shows the
        // attachment mark.
        String hasXml = StringUtils.isEmpty(businessInfoVo.getHasAnnex()) ? "false" : businessInfoVo.getHasAnnex();

        if ("true".equals(hasXml)) {
            holder.file_sign.setVisibility(View.VISIBLE);
        } else {
            holder.file_sign.setVisibility(View.GONE);
        }

        // Null or empty values set empty text, so a recycled row never keeps the previous item's
        // title, content or time.
        if (holder.title != null && !"".equals(holder.title))
            holder.titleTextView.setText(holder.title.trim());
        else
            holder.titleTextView.setText("");
        if (holder.content != null && !"".equals(holder.content))
            holder.contentTextView.setText(holder.content);
        else
            holder.contentTextView.setText("");

        // A non-empty time is inserted into the publish_time string resource after trimming.
        if (holder.date != null && !"".equals(holder.date))
            holder.timeTextView.setText(context.getString(R.string.publish_time, holder.date.trim()));
        else
            holder.timeTextView.setText("");

        // Highlighting runs after the text is set so it marks the current text, using the pattern
        // the activity set in onSearch.
        if (highlighter != null) {
            highlighter.highlight(holder.contentTextView);
            highlighter.highlight(holder.titleTextView);
        }
        return convertView;

    }

    public void setHighlighter(TextViewHighLightUtil highLightUtil) {
        this.highlighter = highLightUtil;
    }


    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the rows to redraw.
     */
    public void setInterestCircleInfoList(ArrayList<AnnounceInfoVo> interestCircleInfoList) {
        this.interestCircleInfoList = interestCircleInfoList;
    }

    /**
     * Caches one row's views; title, content and date hold only the values of the item bound most
     * recently.
     */
    public final class ViewHolder {

        public ImageView imageImageView;
        public TextView titleTextView;
        public TextView contentTextView;
        public TextView timeTextView;
        public String title;
        public String content;
        public String date;
        public ImageView file_sign;
        public LinearLayout readAllRelativeLayout;
        public RelativeLayout rl_all_info;
    }

}
