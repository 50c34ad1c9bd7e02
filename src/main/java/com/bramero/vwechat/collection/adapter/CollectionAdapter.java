/*
 * Renders CollectionItem rows in a RecyclerView: a title with a fallback, a content preview that
 * falls back to the URL, a type label styled by its numeric type, the update time, a star,
 * comma-separated tag chips, and thumbnails for types 4 and 5. The adapter keeps its own list;
 * setItems replaces it and refreshes everything, and removeItem removes one row with animation.
 * Taps and long presses go to optional listeners along with the row's current adapter position.
 */
package com.bramero.vwechat.collection.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bramero.vwechat.R;
import com.bramero.vwechat.collection.model.CollectionItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 收藏列表适配器
 */
public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ViewHolder> {

    private final Context context;
    /**
     * Adapter-owned list: setItems copies the given elements in, so later changes to the caller's
     * list do not show until setItems is called again.
     */
    private final List<CollectionItem> items;
    /**
     * Month-day and 24-hour time with no year, in the device's default locale.
     */
    private final SimpleDateFormat dateFormat;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public interface OnItemClickListener {
        void onItemClick(CollectionItem item, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(CollectionItem item, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvContent;
        TextView tvType;
        TextView tvTime;
        ImageView ivStar;
        FrameLayout flThumbnail;
        ImageView ivThumbnail;
        ImageView ivPlay;
        HorizontalScrollView hsvTags;
        LinearLayout llTags;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvType = itemView.findViewById(R.id.tv_type);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivStar = itemView.findViewById(R.id.iv_star);
            flThumbnail = itemView.findViewById(R.id.fl_thumbnail);
            ivThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            ivPlay = itemView.findViewById(R.id.iv_play);
            hsvTags = itemView.findViewById(R.id.hsv_tags);
            llTags = itemView.findViewById(R.id.ll_tags);
        }
    }

    public CollectionAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        this.dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_collection, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CollectionItem item = items.get(position);

        // 标题
        if (!TextUtils.isEmpty(item.getTitle())) {
            holder.tvTitle.setText(item.getTitle());
        } else {
            holder.tvTitle.setText(context.getString(R.string.collection_untitled));
        }

        // 内容预览
        if (!TextUtils.isEmpty(item.getContent())) {
            holder.tvContent.setText(item.getContent());
            holder.tvContent.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(item.getUrl())) {
            holder.tvContent.setText(item.getUrl());
            holder.tvContent.setVisibility(View.VISIBLE);
        } else {
            holder.tvContent.setVisibility(View.GONE);
        }

        // 类型标签
        holder.tvType.setText(item.getTypeDisplayName());
        applyTypeStyle(holder.tvType, item.getType());

        // 时间
        holder.tvTime.setText(dateFormat.format(new Date(item.getUpdateTime())));

        // 星标
        if (item.isStarred()) {
            holder.ivStar.setVisibility(View.VISIBLE);
            holder.ivStar.setImageResource(R.drawable.ic_star_filled);
        } else {
            holder.ivStar.setVisibility(View.GONE);
        }

        // 标签展示
        bindTags(holder, item);

        // 缩略图
        bindThumbnail(holder, item);

        // 点击和长按
        holder.itemView.setOnClickListener(v -> dispatchClick(item, holder.getAdapterPosition(), v));
        // The adapter position is read when the row is pressed, not captured at bind time.
        holder.itemView.setOnLongClickListener(v -> dispatchLongClick(item, holder.getAdapterPosition(), v));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 设置数据
     */
    public void setItems(List<CollectionItem> newItems) {
        // A null list just empties the adapter; notifyDataSetChanged then rebinds every visible
        // row.
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /**
     * 删除一项
     */
    public void removeItem(int position) {
        // Out-of-range positions are ignored. notifyItemRemoved animates the row away and shifts
        // later rows down by one, which is why the click handlers read the position when pressed.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * 绑定标签展示
     */
    private void bindTags(ViewHolder holder, CollectionItem item) {
        // Chips from an earlier binding are cleared first, since the holder may be recycled.
        holder.llTags.removeAllViews();
        String tags = item.getTags();
        if (TextUtils.isEmpty(tags)) {
            holder.hsvTags.setVisibility(View.GONE);
            return;
        }
        // Example: "work, ,travel" splits into three pieces and the blank middle one is skipped,
        // giving two chips; ", ," gives none and hides the scroll row.
        String[] tagArray = tags.split(",");
        boolean hasTag = false;
        for (String tag : tagArray) {
            String trimmed = tag.trim();
            if (TextUtils.isEmpty(trimmed)) continue;
            hasTag = true;
            TextView tvTag = createTagView(trimmed);
            holder.llTags.addView(tvTag);
        }
        holder.hsvTags.setVisibility(hasTag ? View.VISIBLE : View.GONE);
    }

    /**
     * 绑定缩略图
     */
    private void bindThumbnail(ViewHolder holder, CollectionItem item) {
        int type = item.getType();
        // Only types 4 and 5 get a thumbnail. The dedicated thumbnail path wins over the file
        // path, and Glide shows the placeholder while loading and on error.
        if (type == 4 || type == 5) {
            holder.flThumbnail.setVisibility(View.VISIBLE);
            String imagePath = item.getThumbnailPath();
            if (!TextUtils.isEmpty(imagePath)) {
                Glide.with(context).load(imagePath)
                        .placeholder(R.drawable.image_placeholder)
                        .error(R.drawable.image_placeholder)
                        .into(holder.ivThumbnail);
            } else if (!TextUtils.isEmpty(item.getFilePath())) {
                Glide.with(context).load(item.getFilePath())
                        .placeholder(R.drawable.image_placeholder)
                        .error(R.drawable.image_placeholder)
                        .into(holder.ivThumbnail);
            }
            // 类型 5 显示播放图标
            if (item.getType() == 5) {
                // Type 5 additionally overlays the play icon; type 4 hides it so a recycled holder
                // does not keep it.
                holder.ivPlay.setVisibility(View.VISIBLE);
            } else {
                holder.ivPlay.setVisibility(View.GONE);
            }
        } else {
            holder.flThumbnail.setVisibility(View.GONE);
        }
    }

    private TextView createTagView(String tag) {
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Converts dp to pixels with the screen density and truncates; e.g. density 2.75 turns 6dp
        // into 16px (16.5 cut) and 2dp into 5px (5.5 cut).
        lp.rightMargin = (int) (6 * context.getResources().getDisplayMetrics().density);
        tv.setLayoutParams(lp);
        tv.setText(tag);
        // setTextSize with a plain float uses scaled pixels, so tag text follows the user's font
        // size setting.
        tv.setTextSize(10);
        tv.setTextColor(context.getResources().getColor(R.color.white));
        tv.setBackgroundResource(R.drawable.tag_bg_green);
        int hPad = (int) (6 * context.getResources().getDisplayMetrics().density);
        int vPad = (int) (2 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(hPad, vPad, hPad, vPad);
        return tv;
    }

    /**
     * 根据类型设置标签样式
     */
    private void applyTypeStyle(TextView tvType, int type) {
        // Types 1, 2 and 3 each get their own color pair, 4 and 5 share one, and any other value
        // falls back to gray.
        int textColorRes;
        int bgResId;
        switch (type) {
            case 1:
                textColorRes = R.color.blue;
                bgResId = R.drawable.tag_bg_blue;
                break;
            case 2:
                textColorRes = R.color.green;
                bgResId = R.drawable.tag_bg_green;
                break;
            case 3:
                textColorRes = R.color.collection_orange;
                bgResId = R.drawable.tag_bg_orange;
                break;
            case 4:
            case 5:
                textColorRes = R.color.purple;
                bgResId = R.drawable.tag_bg_purple;
                break;
            default:
                textColorRes = R.color.gray;
                bgResId = R.drawable.tag_bg;
                break;
        }
        tvType.setTextColor(context.getResources().getColor(textColorRes));
        tvType.setBackgroundResource(bgResId);
    }

    private void dispatchClick(CollectionItem item, int position, View v) {
        if (clickListener != null) {
            clickListener.onItemClick(item, position);
        }
    }

    /**
     * Returns true only when a listener is set, so the long press is consumed; otherwise the
     * framework treats it as not handled.
     */
    private boolean dispatchLongClick(CollectionItem item, int position, View v) {
        if (longClickListener != null) {
            longClickListener.onItemLongClick(item, position);
            return true;
        }
        return false;
    }
}
