/*
 * Loads avatar images with Glide through an eagerly created singleton. Both methods crop the image
 * to a circle with GlideCircleTransform. displayCircleIcon requests nothing when the URL is empty,
 * sets the view only after a load succeeds, and leaves the view as it was on failure.
 * displayCircleIconByName shows a default head from DefaultHeadUtils while loading and when
 * loading fails.
 */
package com.bramero.migushanpao.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bramero.migushanpao.bean.Constant;

public class HeadIconLoader {

    private static HeadIconLoader instance = new HeadIconLoader();

    public static HeadIconLoader getInstance() {
        return instance;
    }

    private HeadIconLoader() {
    }

    public void displayCircleIcon(String fileName, final ImageView iconView){
        String url = URLConnect.createNewFileUrl(fileName);
        if (StringUtil.isNotEmpty(url)) {
            Glide.with(Constant.application)
                    .load(url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(Constant.application)})
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                            iconView.setImageDrawable(drawable);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                        }
                    });
        }
    }

    /**
     *显示带名字的圆型图标
     * @param seed 选择默认头像的随机因子
     * @param truename 默认头像上显示的名字
     * @param fileName 头像文件名
     * @param imageView 显示头像的控件
     */
    public void displayCircleIconByName(String seed, String truename, String fileName, final ImageView imageView) {
        String url = URLConnect.createNewFileUrl(fileName);
        // The same generated head serves as both the placeholder and the error image.
        Drawable mDrawable = DefaultHeadUtils.getInstance().drawHead(seed, truename);
        Glide.with(Constant.application)
                .load(url)
                .placeholder(mDrawable)
                .error(mDrawable)
                .transform(new BitmapTransformation[]{new GlideCircleTransform(Constant.application)})
                .dontAnimate()
                .into(imageView);

    }

}
