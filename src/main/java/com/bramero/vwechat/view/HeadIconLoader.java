/*
 * Loads round head images into ImageViews through Glide, using one shared instance and the
 * application context. Each load turns the relative path into a full address with
 * URLConnect.createNewFileUrl and applies GlideCircleTransform. Four methods do the work and
 * differ in what the view shows before or instead of the image: nothing, a resource id,
 * DefaultHeadUtil's head for a phone number, or its head built from phone number and name. The
 * remaining methods delegate to these four by parameter list.
 */
package com.bramero.vwechat.view;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bramero.migushanpao.utils.GlideCircleTransform;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.StringUtils;

/**
 *
 * @Description 显示头像帮助类
 */

public class HeadIconLoader {

    /**
     * Created eagerly; the class holds no per-call state, so one instance serves every caller.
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
        // An empty address skips the load, and the view keeps whatever it already shows.
        final String fullUrl = URLConnect.createNewFileUrl(relativePath);
        if(StringUtils.isNotEmpty(fullUrl)) {
            // Requests are made with the application context, so they are tied to the application
            // rather than to the screen holding the view.
            Glide.with(VWeChatApplication.getApplication())
                    .load(fullUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(VWeChatApplication.getApplication())})
                    .into(new CustomViewTarget<ImageView, Drawable>(view) {
                        // The drawable this request put into the view. onResourceCleared uses it
                        // to tell whether the view still shows this image.
                        private Drawable shown;

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            view.setImageDrawable(shown = resource);
                        }

                        // A failed load changes nothing, so the view keeps its earlier content.
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {

                        }

                        @Override
                        protected void onResourceCleared(Drawable placeholder) {
                            // A later load into the view cancels this one; the head it showed goes with it.
                            if (view.getDrawable() == shown) view.setImageDrawable(placeholder);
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
        // Unlike loadCircleHead this has no empty check, and the same resource shows while loading
        // and on failure. dontAnimate makes the swap immediate.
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
        // The fallback drawable is built on every call, before the request starts, and serves as
        // both placeholder and error image.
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
        // DefaultHeadUtil builds the fallback from both phone number and name, and it stands in
        // while loading and on failure.
        Drawable drawable = DefaultHeadUtil.getInstance().createHeadDrawable(phoneNum, name);
        Glide.with(VWeChatApplication.getApplication())
                .load(fullUrl)
                .placeholder(drawable)
                .error(drawable)
                .transform(new BitmapTransformation[]{new GlideCircleTransform(VWeChatApplication.getApplication())})
                .dontAnimate()
                .into(imgHead);
    }

    // ---- the same loads under the names their callers use ----

    /** (path, view): the round head, nothing shown until it loads. */
    public void load(String relativePath, ImageView view) {
        // This and the nine methods after it take (path, view) and run loadCircleHead unchanged.
        loadCircleHead(relativePath, view);
    }

    public void loadHead(String relativePath, ImageView view) {
        loadCircleHead(relativePath, view);
    }

    public void loadHeadIcon(String relativePath, ImageView view) {
        loadCircleHead(relativePath, view);
    }

    public void loadIcon(String relativePath, ImageView view) {
        loadCircleHead(relativePath, view);
    }

    public void loadImage(String relativePath, ImageView view) {
        loadCircleHead(relativePath, view);
    }

    public void loadAvatar(String relativePath, ImageView view) {
        loadCircleHead(relativePath, view);
    }

    public void displayAvatar(String relativePath, ImageView view) {
        loadCircleHead(relativePath, view);
    }

    public void displayCircleIcon(String relativePath, ImageView view) {
        loadCircleHead(relativePath, view);
    }

    public void displayHead(String relativePath, ImageView view) {
        loadCircleHead(relativePath, view);
    }

    public void displayImage(String relativePath, ImageView view) {
        loadCircleHead(relativePath, view);
    }

    /** (placeholder, path, view). */
    public void loadWithPlaceholder(int placeholderId, String relativePath, ImageView view) {
        // This and the next two take a resource id first and all run loadHeadWithPlaceholder,
        // loadWithDefault included.
        loadHeadWithPlaceholder(placeholderId, relativePath, view);
    }

    public void loadWithDefault(int placeholderId, String relativePath, ImageView view) {
        loadHeadWithPlaceholder(placeholderId, relativePath, view);
    }

    public void loadDefaultIcon(int placeholderId, String relativePath, ImageView view) {
        loadHeadWithPlaceholder(placeholderId, relativePath, view);
    }

    /** (phone or id, path, view): the default head of that number until it loads. */
    public void loadAvatar(String phoneNum, String relativePath, ImageView view) {
        // The three-argument loadAvatar is chosen over the two- and four-argument overloads by
        // argument count; it and loadUserIcon run loadHeadWithDefault.
        loadHeadWithDefault(phoneNum, relativePath, view);
    }

    public void loadUserIcon(String phoneNum, String relativePath, ImageView view) {
        loadHeadWithDefault(phoneNum, relativePath, view);
    }

    /** (phone, name, path, view): the default head with the name until it loads. */
    public void loadAvatar(String phoneNum, String name, String relativePath, ImageView view) {
        // With four arguments, loadAvatar, loadIcon and loadMemberIcon run loadHeadWithName. Their
        // two-argument overloads take the circle-only path instead.
        loadHeadWithName(phoneNum, name, relativePath, view);
    }

    public void loadIcon(String phoneNum, String name, String relativePath, ImageView view) {
        loadHeadWithName(phoneNum, name, relativePath, view);
    }

    public void loadMemberIcon(String phoneNum, String name, String relativePath, ImageView view) {
        loadHeadWithName(phoneNum, name, relativePath, view);
    }
}
