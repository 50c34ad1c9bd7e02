/*
 * Shows a list of JSON entries as rows with a description and an image, and opens the entry's
 * click URL in a browser activity when the row is tapped. getView shows only images already in the
 * loader's cache and tags each ImageView with its image URL; loadImages later finds those views by
 * tag and requests images for the visible rows. Scroll callbacks drive this: the first scroll
 * report with visible rows and each return to idle load images, while any other scroll state shuts
 * the loader down.
 */
package com.bramero.vwechat.ui.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.util.MyListView;
import com.bramero.vwechat.ui.setting.subscribe.util.ImageDownLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseMyListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    private LayoutInflater inflater;
    Context context;
    List<JSONObject> items;//列表需要展示的数据
    MyListView listView;//列表控件
    private ImageDownLoader imageLoader;//自定义图片下载器
    /**
     * True only until the first onScroll call that reports visible rows, so the initial screen
     * gets one load without waiting for a scroll to stop.
     */
    private boolean needsImageLoad;//是否需要异步加载图片
    /**
     * Both are kept from the latest onScroll so onScrollStateChanged can load the same range once
     * scrolling stops.
     */
    private int firstVisibleItem;//第一个item处于屏幕的下标
    private int visibleItemCount;//可见item的个数

    public BaseMyListAdapter(Context context, List<JSONObject> items, MyListView listView) {
        this.context = context;
        this.items = items;
        this.listView = listView;
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageDownLoader(context);
        needsImageLoad = true;
    }

    private class ChatHolder {
        private TextView titleView;
        private ImageView iconView;
        private LinearLayout infoLayout;
    }

    /**
     * Walks positions first to first + count - 1, e.g. first 3 and count 4 covers rows 3 to 6.
     * Each row's view is found by the URL tag set in getView; a bitmap returned at once is shown
     * directly, otherwise the placeholder is shown until the listener supplies one.
     */
    private void loadImages(int first, int count) {
        int position = first;
        // Any exception, such as a missing titlePicUrl or a position past the end of the list,
        // ends the loop silently and skips the invalidation below.
        try {
            while ((position) < (first + count)) {
                final JSONObject content = items.get(position);
                String titlePicUrl = content.getString("titlePicUrl");
                final ImageView imageView = listView.findViewWithTag(titlePicUrl);
                Bitmap bitmap = imageLoader.loadImage(titlePicUrl, new ImageDownLoader.onImageLoaderListener() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                        if (imageView != null && bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageResource(R.drawable.im_pic_load);
                }
                position++;
            }
            notifyDataSetInvalidated();
        } catch (Exception e) {

        }

    }

    /**
     * 停止图片下载
     */
    public void pauseImageLoading() {
        imageLoader.shutdown();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    //返回数据的总数
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //从convertView中寻找已经加载的布局
        ChatHolder holder;//与item类型对应
        if (convertView == null) {
            holder = new ChatHolder();
            convertView = inflater.inflate(R.layout.im_chat_left_list_item, null);
            holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.ll_im_info);
            holder.titleView = (TextView) convertView.findViewById(R.id.child_tv_title);
            holder.iconView = (ImageView) convertView.findViewById(R.id.child_iv_image);
            convertView.setTag(holder);
        } else {
            holder = (ChatHolder) convertView.getTag();
        }

        final JSONObject info = items.get(position);
        try {
            String desc = info.getString("titleDesc");
            desc = LoginUtil.getTranscoding(desc);
            holder.titleView.setText(desc);

            String url = info.getString("titlePicUrl");
            final String clickUrl = info.getString("clickUrl");
            // This tag is what loadImages searches for, so it must be the same titlePicUrl string
            // read there.
            holder.iconView.setTag(url);

            // Only the cache is consulted here; requesting missing images is left to loadImages.
            Bitmap bitmap = imageLoader.getCachedBitmap(url);
            if (bitmap != null) {
                holder.iconView.setImageBitmap(bitmap);
            } else {
                holder.iconView.setImageResource(R.drawable.im_pic_load);
            }

            // The listener is replaced on every bind so a recycled row opens the URL of the item
            // it now shows.
            holder.infoLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UnifiedBrowserActivity.class);
                    intent.putExtra("url", clickUrl);
                    intent.putExtra("app_name", "");
                    context.startActivity(intent);
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //列表滚动时调用
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        if (needsImageLoad && visibleItemCount > 0) {
            loadImages(firstVisibleItem, visibleItemCount);
            needsImageLoad = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //滑动状态改变时调用
        switch (scrollState) {
            // Idle reloads the range saved by onScroll; every other state, touch scrolling or
            // fling, shuts the loader down so images are requested only after scrolling stops.
            case SCROLL_STATE_IDLE:
                //停止滑动时，加载可见item的图片
                loadImages(firstVisibleItem, visibleItemCount);
                break;
            default:
                //拖动listView即停止图片下载
                pauseImageLoading();
                break;

        }
    }

}
