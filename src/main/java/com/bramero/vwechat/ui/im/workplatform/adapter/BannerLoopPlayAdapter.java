/*
 * Feeds banners to a ViewPager as rounded image pages that can be paged endlessly. With two or
 * more banners getCount reports Integer.MAX_VALUE, and each page position is mapped back to a
 * banner by modulo. Pages removed in destroyItem are pushed onto a stack and popped again by
 * createBannerView, so image views are reused. A tap on a page, unless blocked through
 * setClickBlocked, records the banner as read and opens its URL as an H5 page.
 */
package com.bramero.vwechat.ui.im.workplatform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.im.workplatform.dao.BannerBean;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.BannerModel;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.image.RoundedImageView;
import com.rennodor.utils.StringUtils;

import java.util.List;
import java.util.Stack;

/**
 * 横幅轮播适配器
 *
 */
public class BannerLoopPlayAdapter extends PagerAdapter implements View.OnClickListener {

    private final Context context;
    /**
     * 回收
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private Stack recycled = new Stack();

    private List banners;
    private boolean clickBlocked = false;// 点击事件是否被忽略

    public BannerLoopPlayAdapter(Context context) {
        this.context = context;
    }

    public int getRealCount() {
        return banners == null ? 0 : banners.size();
    }

    /**
     * 根据实际的banner列表位置，创建一个对应的banner显示到界面上
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private View createBannerView(int realPosition) {
        RoundedImageView cache = null;
        if (recycled.isEmpty()) {
            cache = new RoundedImageView(VWeChatApplication.getApplication());
            cache.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            cache = (RoundedImageView) recycled.pop();
        }
        // A reused view still shows its previous banner, so the default picture is set before the
        // new image loads.
        cache.setImageResource(R.drawable.work_default_banner_pic);
        cache.setCornerRadius(20.0F);
        // Positions run far past the list size; e.g. with 3 banners, position 7 shows banner 7 % 3
        // = 1.
        BannerBean bean = (BannerBean) banners.get(realPosition % banners.size());
        String logo = bean.getBannerPic();
        if (StringUtils.isNotEmpty(logo)) {
            String pic_url = URLConnect.createNewFileUrl(logo);
            Glide.with(context).load(pic_url).into(cache);
        }
        // The banner is kept as the tag so onClick knows which one was tapped.
        cache.setTag(bean);
        cache.setOnClickListener(this);
        return cache;
    }

    public void setBanners(List banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    public void setClickBlocked(Boolean setBlocked) {
        this.clickBlocked = setBlocked;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        if (this.recycled == null) {
            this.recycled = new Stack();
        }
        this.recycled.add(view);
    }

    @Override
    public int getCount() {
        // No banners gives no pages and a single banner one fixed page; only longer lists page
        // endlessly.
        if (banners == null || banners.isEmpty()) {
            return 0;
        } else {
            if (banners.size() == 1) {
                return 1;
            }
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createBannerView(position);
        container.addView(view, -1, -1);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onClick(View view) {
        if (clickBlocked) {
            return;
        }
        try {
            // Only banners with a non-empty id react; any exception while handling the tap is
            // caught and printed.
            BannerBean bean = (BannerBean) view.getTag();
            if (bean != null && StringUtils.isNotEmpty(bean.getBannerId())) {
                // 添加到阅读表里
                BannerModel.getInstance().read(bean);
                // The banner is wrapped as a CollectionAppDTO, with its URL in ftpUrl and
                // isFreeLogin "2", so SNManage can open it as an H5 page.
                CollectionAppDTO dto = new CollectionAppDTO();
                dto.setId(bean.getBannerId());
                dto.setName(bean.getBannerName());
                dto.setFtpUrl(bean.getBannerUrl());
                dto.setIsFreeLogin("2");
                SNManage.getInstance().openHTML5(context, dto);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
