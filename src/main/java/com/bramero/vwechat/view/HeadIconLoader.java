package com.bramero.vwechat.view;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.common.glide.GlideCircleTransform;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.StringUtils;

/**
 *
 * @Description 显示头像帮助类
 */

public class HeadIconLoader {

    /**
     * Loads go through the application context, so requests are not tied to an activity's
     * lifecycle.
     */
    private static HeadIconLoader instance = new HeadIconLoader();

    private HeadIconLoader() {
    }

    public static HeadIconLoader getInstance(){
        return instance;
    }

    /**
     * 仅仅展示圆形头像
     * @param relativePath
     * @param view
     */
    public void loadCircleHead(String relativePath, final ImageView view){
        final String fullUrl = URLConnect.createNewFileUrl(relativePath);
        if(StringUtils.isNotEmpty(fullUrl)) {
            Glide.with(VWeChatApplication.getApplication())
                    .load(fullUrl)
                    .crossFade()
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(VWeChatApplication.getApplication())})
                    .into(new SimpleTarget<GlideDrawable>() {

                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation animation) {
                            setDrawable(resource, animation);
                        }

                        public void setDrawable(final GlideDrawable drawable,
                                                final GlideAnimation<? super GlideDrawable> glideAnimation) {
                            view.setImageDrawable(drawable);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {

                        }
                    });
        }
    }



    /**
     * 展示圆形ICON，加载中及失败时显示占位图
     * @param placeholderId
     * @param relativePath
     * @param imgHead
     */
    public void loadHeadWithPlaceholder(int placeholderId, String relativePath, ImageView imgHead){
        String fullUrl = URLConnect.createNewFileUrl(relativePath);
        Glide.with(VWeChatApplication.getApplication())
                .load(fullUrl)
                .placeholder(placeholderId)
                .error(placeholderId)
                .transform(new BitmapTransformation[]{new GlideCircleTransform(VWeChatApplication.getApplication())})
                .dontAnimate()
                .into(imgHead);
    }



    /**
     * 加载圆形头像，没有显示默认头像
     * @param phoneNum
     * @param relativePath
     * @param imgHead
     */
    public void loadHeadWithDefault(String phoneNum, String relativePath, ImageView imgHead){
        String fullUrl = URLConnect.createNewFileUrl(relativePath);
        // The placeholder is built synchronously from the phone number before the request starts.
        Drawable placeholderDrawable = DefaultHeadUtil.getInstance().getHeadDrawable(phoneNum);
        Glide.with(VWeChatApplication.getApplication())
                .load(fullUrl)
                .placeholder(placeholderDrawable)
                .error(placeholderDrawable)
                .transform(new BitmapTransformation[]{new GlideCircleTransform(VWeChatApplication.getApplication())})
                .dontAnimate()
                .into(imgHead);
    }



    /**
     * 加载圆形头像，没有显示根据名字和电话加工的默认图
     * @param phoneNum
     * @param name
     * @param relativePath
     * @param imgHead
     */
    public void loadHeadWithName(String phoneNum, String name, String relativePath, ImageView imgHead){
        String fullUrl = URLConnect.createNewFileUrl(relativePath);
        // createHeadDrawable may return null; the view then shows no placeholder while loading or
        // after failure.
        Drawable drawable = DefaultHeadUtil.getInstance().createHeadDrawable(phoneNum, name);
        Glide.with(VWeChatApplication.getApplication())
                .load(fullUrl)
                .placeholder(drawable)
                .error(drawable)
                .transform(new BitmapTransformation[]{new GlideCircleTransform(VWeChatApplication.getApplication())})
                .dontAnimate()
                .into(imgHead);
    }

}
