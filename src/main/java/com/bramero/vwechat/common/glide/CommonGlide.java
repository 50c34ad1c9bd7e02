/*
 * Wraps Glide behind one lazily created, process-wide instance that always holds the application
 * context, so requests are not tied to any single screen. loadImage picks a Glide overload by the
 * model's type and can add a 300 ms cross-fade, with load as the shortcut that has no fade.
 * loadWithFade and the two circle loaders use the same fade factory. The two loadBitmap methods
 * instead block until a sized Bitmap is ready. getDefault, getInstance and with all share the
 * instance field, so whichever runs first fixes the context.
 */
package com.bramero.vwechat.common.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bramero.migushanpao.utils.GlideCircleTransform;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.util.URLConnect;

import java.util.concurrent.ExecutionException;

public class CommonGlide {

    // 添加渐入动画
    private final DrawableCrossFadeFactory crossFadeFactory;

    private final Context context;
    /**
     * Volatile so the double-checked locking in getDefault and getInstance hands other threads a
     * fully built object.
     */
    private static volatile CommonGlide instance;

    private CommonGlide(Context context) {

        // Fades over 300 ms; enabling cross-fade fades the previous drawable out while the new one
        // fades in.
        crossFadeFactory = new DrawableCrossFadeFactory.Builder(300)
                .setCrossFadeEnabled(true)
                .build();

        // Falls back to the application when context is null and always keeps the application
        // context, so passing an Activity here never ties the singleton to that Activity's
        // lifetime.
        this.context = (context == null ? VWeChatApplication.getApplication() : context).getApplicationContext();
    }

    @NonNull
    public static CommonGlide getDefault() {
        if (instance == null) {
            synchronized (CommonGlide.class) {
                if (instance == null) {
                    instance = new CommonGlide(VWeChatApplication.getApplication());
                }
            }
        }
        return instance;
    }

    /**
     * 单例模式
     *
     * @param context 应用上下文
     * @return 实例
     */
    @NonNull
    public static CommonGlide getInstance(Context context) {
        // The context is used only when no instance exists yet; once any factory method has
        // created one, later arguments are ignored.
        if (instance == null) {
            synchronized (CommonGlide.class) {
                if (instance == null) {
                    instance = new CommonGlide(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取 url bitmap
     *
     * @param url   图片路径
     * @param width 宽度
     * @param height 高度
     * @return Bitmap
     * @throws InterruptedException if an error is encountered while loading the resource
     * @throws ExecutionException   if an error is encountered while loading the resource
     */
    @SuppressWarnings("unchecked")
    public Bitmap loadBitmap(String url, int width, int height) throws InterruptedException, ExecutionException {
        // get() on the sized target blocks the calling thread until Glide decodes the image or
        // fails, and Glide rejects this call on the main thread; load failures surface as
        // ExecutionException.
        return Glide.with(VWeChatApplication.getApplication()).asBitmap()
                .load(url).into(width, height).get();
    }

    /**
     * 获取文件 url 的 bitmap
     * @param path 文件路径
     * @param width 宽度
     * @param height 高度
     * @return Bitmap
     * @throws InterruptedException 异常
     * @throws ExecutionException 异常
     */
    public Bitmap loadBitmapFromFile(String path, int width, int height) throws InterruptedException, ExecutionException {
        // Same blocking load, but URLConnect.createNewFileUrl first turns the path into the model
        // that Glide loads.
        return Glide.with(VWeChatApplication.getApplication()).asBitmap()
                .load(URLConnect.createNewFileUrl(path)).into(width, height).get();
    }

    public static CommonGlide with(Context context) {
        return getInstance(context);
    }

    public RequestBuilder<Drawable> load(Object url) {
        return loadImage(url, false);
    }

    public RequestBuilder<Drawable> loadImage(Object url, Boolean crossFade) {
        RequestBuilder<Drawable> requestBuilder;
        // Integer models are treated as resource ids, and Uri and String use their own overloads;
        // anything else goes to load(Object), so Glide picks a loader for that type.
        if (url instanceof Integer) {
            requestBuilder =  Glide.with(context).load((Integer) url);
        } else if (url instanceof Uri) {
            requestBuilder =  Glide.with(context).load((Uri) url);
        } else if (url instanceof String) {
            requestBuilder = Glide.with(context).load(String.valueOf(url));
        } else {
            requestBuilder = Glide.with(context).load(url);
        }

        // The fade is the only optional step; the builder comes back unfinished, for the caller to
        // complete with into().
        if (crossFade) {
            return requestBuilder.transition(DrawableTransitionOptions.with(crossFadeFactory));
        }

        return requestBuilder;
    }

    public RequestBuilder<Drawable> loadWithFade(String url) {
        return Glide.with(VWeChatApplication.getApplication()).load(url)
                .transition(DrawableTransitionOptions.with(crossFadeFactory));
    }

    /**
     * Applies the shared fade and GlideCircleTransform to a path converted by
     * URLConnect.createNewFileUrl; loadCircle does the same for a plain URL string.
     */
    public RequestBuilder<Drawable> loadCircleFromFile(String url) {
        return Glide.with(VWeChatApplication.getApplication()).load(URLConnect.createNewFileUrl(url))
                .transition(DrawableTransitionOptions.with(crossFadeFactory))
                .transform(new GlideCircleTransform());
    }

    public RequestBuilder<Drawable> loadCircle(String url) {
        return Glide.with(VWeChatApplication.getApplication()).load(url)
                .transition(DrawableTransitionOptions.with(crossFadeFactory))
                .transform(new GlideCircleTransform());
    }
}
