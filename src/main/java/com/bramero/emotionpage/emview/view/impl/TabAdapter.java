/*
 * Drives a RecyclerView tab strip with one tab per emoji package and highlights the selected
 * package. setData supplies the package list together with pageSizeMap, which maps each package id
 * to a start position kept in insertion order. Tapping a tab reports that position through
 * itemClickListener, while setClickTab and getSize turn a position back into a package. Icons are
 * built-in drawables for the preset and collection tabs and the stored thumbnail for the -1000
 * package. Other packages use a file saved by EmDataUtils, or the remote thumbnail while
 * Empresenter downloads it.
 */
package com.bramero.emotionpage.emview.view.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramero.emotionpage.bean.EmPackage;
import com.bramero.emotionpage.emdata.EmDataUtils;
import com.bramero.emotionpage.empresenter.Empresenter;
import com.rennodor.component.emotion.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {
    private List<EmPackage> empagdate=new ArrayList<>();
    /**
     * Application context set in onCreateViewHolder, which RecyclerView runs before any bind, so
     * the Glide calls in onBindViewHolder have a context.
     */
    private static Context ctx;
    private EmDataUtils utils;
    private LinkedHashMap<String,Integer> pageSizeMap=new LinkedHashMap<>();
    /**
     * Package id of the highlighted tab; while it is empty, setData picks the first key of
     * pageSizeMap.
     */
    private String selectedItem = "";  // 默认选中第一项
    private Empresenter empresenter;

    public TabAdapter( Empresenter empresenter) {
        utils = EmDataUtils.getInstance();
        if (this.empresenter == null)
            this.empresenter = empresenter;
    }

    @Override
    public int getItemCount() {
        return empagdate.size();
    }

    class TabViewHolder extends RecyclerView.ViewHolder {
        ImageView tabImage;
        View line;
        LinearLayout tablayout;
        public TabViewHolder(View itemView) {
            super(itemView);
            tabImage = itemView.findViewById(R.id.emtion_tab);
            tablayout = itemView.findViewById(R.id.tablayout);
            line = itemView.findViewById(R.id.line);
        }
    }
    public interface itemClickListener {
        void onItemClick(int position);
    }
    private itemClickListener click;
    /**
     * Counts keys in insertion order whose start position is at or below position, which relies on
     * ascending values; e.g. with {A:0, B:3, C:5} and position 4 it counts A and B, stops at C and
     * returns 2.
     */
    public int getSize(int position){
        int i=0;
        for (String key:pageSizeMap.keySet()) {
            if(position>=pageSizeMap.get(key))
                i++;
            else
                break;
        }
        return i;
    }
    public void setClick(itemClickListener click) {
        this.click = click;
    }
    /**
     * Selects the last key whose start position is at or below position, so with {A:0, B:3, C:5}
     * position 4 selects B; a position below every value leaves the selection unchanged.
     */
    public void setClickTab(int position){
        for (String key:pageSizeMap.keySet()) {
            if(position>=pageSizeMap.get(key))
                selectedItem = key;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final TabViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.tablayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (click != null) {
                    // The tab's package id must be a key of pageSizeMap, since unboxing the null
                    // returned for a missing key throws a NullPointerException.
                    click.onItemClick(pageSizeMap.get(empagdate.get(position).getEmPkgId()));
                }
                setClickedItem(empagdate.get(position).getEmPkgId());
            }
        });
        // The selected tab gets a grey background with its divider line hidden, and others are
        // white with the line shown; both branches set both properties so recycled holders lose
        // stale styling.
        if(selectedItem.equals(empagdate.get(position).getEmPkgId())) {
            holder.tablayout.setBackgroundResource(R.color.lightgrey);
            holder.line.setVisibility(View.GONE);
        }else {
            holder.tablayout.setBackgroundResource(R.color.whites);
            holder.line.setVisibility(View.VISIBLE);
        }
        //组装数据
        if(empagdate.get(position).getEmPkgId().equals(EmViewLayout.SHOWTYPE_PREEMOJI)){//判断是不是预设表情图标
            Glide.with(ctx).asBitmap().load(R.drawable.f000).error(R.drawable.like).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .dontAnimate().into(holder.tabImage);
        }else if(empagdate.get(position).getEmPkgId().equals(EmViewLayout.SHOWTYPE_COLEMOJI)){//判断是如果是收藏表情的图标
            Glide.with(ctx).asBitmap().load(R.drawable.like).error(R.drawable.like).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .dontAnimate().into(holder.tabImage);
        }else if(empagdate.get(position).getEmPkgId().equals("-1000")){//如果是预设表情包
            Glide.with(ctx).asBitmap().load(empagdate.get(position).getEmPkgThn()).error(R.drawable.like).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .dontAnimate().into(holder.tabImage);
        }else{
            // A non-null local URI means the package thumbnail is already saved; otherwise the
            // remote one is shown and a download is requested with an empty emoji id.
            if(utils.getPkgUri(empagdate.get(position).getEmPkgId()) != null) {
                Glide.with(ctx).asBitmap().load(utils.getPkgUri(empagdate.get(position).getEmPkgId())).error(R.drawable.like).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .dontAnimate().into(holder.tabImage);
            } else {
                Glide.with(ctx).asBitmap().load(empagdate.get(position).getEmPkgThn()).error(R.drawable.like).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .dontAnimate().into(holder.tabImage);
                empresenter.downloadPic(empagdate.get(position).getEmPkgThn(),"1",empagdate.get(position).getEmPkgId(),"");
            }
        }
    }
    public void setClickedItem(String tab) {
        selectedItem = tab ;
        notifyDataSetChanged();
    }
    public void setData(List<EmPackage> empagdate, LinkedHashMap<String,Integer> pageSizeMap){
        this.empagdate=empagdate;
        this.pageSizeMap=pageSizeMap;
        // Only an empty selection is replaced, so a tab chosen earlier survives a data refresh;
        // the loop takes just the first key.
        if(selectedItem.length()<1){
            for (String key:pageSizeMap.keySet()) {
                selectedItem = key;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ctx = parent.getContext().getApplicationContext();
        return new TabViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.tab_view, parent, false));
    }
}
