/*
 * Supplies one RecyclerView page per emoji package, choosing a layout by package id. The preset
 * package gets a plain grid through GridviewPreAdapter; every other package gets either a download
 * prompt or a grid through GridviewAdapter. Each bind of a regular page makes a fresh Empresenter
 * whose IEmview callbacks show download progress on that holder and then call the Callback set by
 * the host, which reloads the data. The click listener and Callback are read at bind time and
 * passed into the grid adapters.
 */
package com.bramero.emotionpage.emview.view.impl;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bramero.emotionpage.bean.EmPackage;
import com.bramero.emotionpage.bean.EmojiList;
import com.bramero.emotionpage.emdata.EmDataUtils;
import com.bramero.emotionpage.empresenter.Empresenter;
import com.bramero.emotionpage.emview.IEmview;
import com.bramero.emotionpage.emview.util.CircleProgressView;
import com.bramero.emotionpage.emview.util.SizeUtil;
import com.rennodor.component.emotion.R;

import java.util.ArrayList;
import java.util.List;

public class EmotionAdapter extends RecyclerView.Adapter<EmotionAdapter.BaseViewHolder> {
    public interface EmotionItemClickListener {
        void ItemClick(String path, String pkgId, String id);

        void longClick(longClick longClick);
    }

    public interface longClick {
        void success();
    }

    private EmotionItemClickListener listner;

    /**
     * Distinct from the default type 0 that RecyclerView.Adapter returns, so onCreateViewHolder
     * can tell preset pages from regular ones.
     */
    private int PRETYPE = 1;

    /**
     * Starts empty, so getItemCount returns 0 until setData is called.
     */
    private List<EmPackage> dateList = new ArrayList<>();
    private Context ctx;
    private EmDataUtils utils = EmDataUtils.getInstance();
    private Callback callback;

    public EmotionAdapter(Context ctx) {

        this.ctx = ctx;
    }

    @Override
    public int getItemCount() {
        return dateList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every package must have a non-null id, or this comparison throws.
        if (dateList.get(position).getEmPkgId().equals(EmViewLayout.SHOWTYPE_PREEMOJI)) {
            return PRETYPE;
        } else {
            return super.getItemViewType(position);
        }
    }

    public void setData(List<EmPackage> dateList) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list only
        // show after another notify.
        this.dateList = dateList;
        this.notifyDataSetChanged();
    }

    public void setListener(EmotionItemClickListener listner) {
        this.listner = listner;
    }

    public void setRefreshListener(Callback callback) {
        this.callback = callback;
        // Rebinds every page so holders bound before the callback existed pass the new one on to
        // their grid adapters.
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(EmotionAdapter.BaseViewHolder viewHolder, int i) {
        viewHolder.bind(dateList.get(i));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == PRETYPE) {
            return new PreViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pre_grid_layout, viewGroup, false));
        } else {
            return new GridPhotoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_item, viewGroup, false));
        }
    }

    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Does nothing by default; each concrete holder overrides it to fill its views from one
         * package.
         */
        public void bind(EmPackage ep) {
        }

    }

    /**
     * 普通表情包类
     */
    private class GridPhotoViewHolder extends BaseViewHolder {
        GridView grid_photo;
        LinearLayout emptylayout;
        TextView pkgprogress;
        Empresenter epresenter;
        LinearLayout progressLayout;
        CircleProgressView circleProgressbar;
        TextView progressTxt;
        EmPackage boundBean;


        public GridPhotoViewHolder(View itemView) {
            super(itemView);
            grid_photo = itemView.findViewById(R.id.grid_photo);
            grid_photo.setNumColumns(SizeUtil.getInstance().getItemSize());
            emptylayout = itemView.findViewById(R.id.emptylayout);
            pkgprogress = itemView.findViewById(R.id.pkgprogress);
            progressLayout = itemView.findViewById(R.id.progressLayout);
            circleProgressbar = itemView.findViewById(R.id.circleProgressbar);
            circleProgressbar.setProgress(0);
            progressTxt = itemView.findViewById(R.id.progress);
            // bind replaces this presenter on every rebind, so a running download keeps its own
            // presenter and IEmview.
            epresenter = new Empresenter();
        }

        @Override
        public void bind(EmPackage bean) {
            boundBean = bean;
            epresenter = new Empresenter();
            // The anonymous IEmview captures bean, and each UI update first compares it with
            // boundBean, so a download still running for a package this holder no longer shows
            // cannot change its views.
            epresenter.SetIEmview(new IEmview() {
                @Override
                public void downloadFailure(String msg) {
                    ((Activity) ctx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ctx,"下载表情失败，请重试",Toast.LENGTH_LONG).show();
                            if (bean.equals(boundBean)) {
                                progressLayout.setVisibility(View.GONE);
                            }
                            // Failure shows the toast and reloads even if the holder has moved on;
                            // only the progress panel is guarded.
                            callback.refresh();
                        }
                    });

                }

                @Override
                public void downloadSuccess() {
                    ((Activity) ctx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bean.equals(boundBean)) {
                                progressLayout.setVisibility(View.GONE);
                            }
                            callback.refresh();
                        }
                    });


                }

                @Override
                public void downloading(final int progress) {
                    ((Activity) ctx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A progress of 0 is ignored. The first positive value reveals the
                            // progress panel and hides the download prompt, and later values only
                            // update the ring and the percentage text, e.g. 42 shows "42%".
                            if (progress > 0 && bean.equals(boundBean)) {
                                if (progressLayout.getVisibility() != View.VISIBLE) {
                                    progressLayout.setVisibility(View.VISIBLE);
                                }
                                if (emptylayout.getVisibility() != View.GONE) {
                                    emptylayout.setVisibility(View.GONE);
                                }
                                circleProgressbar.setProgressNotInUiThread(progress);
                                progressTxt.setText(progress + "%");

                            }
                        }
                    });


                }

                @Override
                public void updateChatImjioInfo(EmojiList emojiList) {

                }

                @Override
                public void updatePkg(List<EmPackage> empackge) {

                }
            });
            // Holders are recycled, so the views are reset before the state of this package
            // decides which one shows.
            progressLayout.setVisibility(View.GONE);
            emptylayout.setVisibility(View.GONE);
            grid_photo.setVisibility(View.GONE);
            // The prompt appears only when no download state is recorded for the package and its
            // id is not "col". For example, an undownloaded package "abc" shows the prompt, while
            // "col" always goes to the grid.
            if (!utils.getEmPicDownloadState(bean.getEmPkgId()) && !bean.getEmPkgId().equals(EmViewLayout.SHOWTYPE_COLEMOJI)) {
                emptylayout.setVisibility(View.VISIBLE);
                emptylayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts downloading the package zip by id and hides the prompt at once;
                        // the progress panel only appears when downloading reports a positive
                        // value.
                        epresenter.downloadPkgAllEmjio(bean.getEmPkgZipfile(), bean.getEmPkgId());
                        emptylayout.setVisibility(View.GONE);
                    }
                });
            } else {
                // Each bind builds a new grid adapter that holds this bind's presenter, the
                // refresh Callback and the item click listener.
                GridviewAdapter adapter = new GridviewAdapter(callback,bean, ctx, listner, epresenter);
                grid_photo.setAdapter(adapter);
                grid_photo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 报优表情报类
     */
    private class PreViewHolder extends BaseViewHolder {
        public PreViewHolder(View itemView) {
            super(itemView);
            grid_photo = itemView.findViewById(R.id.grid_photo);
        }

        GridView grid_photo;

        @Override
        public void bind(EmPackage ep) {
            // Preset pages have no download state: no visibility is reset and the grid is always
            // shown.
            GridviewPreAdapter adapter = new GridviewPreAdapter(ep, ctx, listner);
            grid_photo.setAdapter(adapter);
        }
    }

    /**
     * Package-private hook; EmViewLayout implements it to call reFreshView on its presenter.
     */
    interface Callback {
        void refresh();
    }
}
