/*
 * Displays a group avatar in an ImageView with Glide through two targets: a circle-cropped network
 * image from the avatar URL, and a local composite icon file found from member icon beans. The
 * local file is requested first as a quick fallback, and the network result overwrites it when it
 * arrives. Both targets compare the view's R.id.tag_1 with the group id so a recycled view bound
 * to another group is not overwritten. The loaded flag keeps a late fallback from replacing the
 * network image, and clearState drops the view and bean list once the network image is applied.
 */
package com.bramero.vwechat.chatgroup.common.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.transition.Transition;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.common.bean.GroupCircleIconBean;
import com.bramero.vwechat.chatgroup.common.model.GroupIconModel;
import com.bramero.migushanpao.utils.GlideCircleTransform;
import com.bramero.vwechat.managecompany.utils.ValidateEmptyException;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.view.customeravatar.JoinLayout;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.List;

/**
 * 显示群头像的类，支持URL和本地文件
 */
class ShowIconTask {
    private final CustomTarget imageTarget = new CustomTarget<Drawable>() {

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            // A null tag passes here, unlike in fallbackTarget, which needs an exact match.
            Object tag = imageView.getTag(R.id.tag_1);
            if (tag == null || tag.equals(groupId)) {
                imageView.setImageDrawable(resource);
            }
            // Set before clearState so a fallback result arriving later sees loaded and does
            // nothing.
            loaded = true;
            clearState();
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {

        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
        }
    };
    private final CustomTarget fallbackTarget = new CustomTarget<Drawable>() {

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {

        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            if (!loaded) {
                // imageView is null once the network result has been applied and clearState has
                // run; a view rebound to another group meanwhile is left alone.
                if (imageView != null && groupId.equals(imageView.getTag(R.id.tag_1))) {
                    try {
                        imageView.setImageDrawable(resource);
                        loaded = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * 300 ms cross-fade used only for the network image.
     */
    private final DrawableCrossFadeFactory crossFadeFactory =
            new DrawableCrossFadeFactory.Builder(300)
                    .setCrossFadeEnabled(true)
                    .build();
    private final String avatarUrl;
    private final String groupId;
    protected String roleId;
    /**
     * Set by whichever target applied an image; only fallbackTarget reads it.
     */
    private boolean loaded;
    /**
     * Filled once per task by loadIconBeans; after trimming it may be a subList view backed by the
     * earlier list.
     */
    private List iconBeans;
    /**
     * Non-null only until the network image is applied and clearState runs.
     */
    private ImageView imageView;

    ShowIconTask(String groupId, ImageView imageView, String url, String roleId) {
        this.imageView = imageView;
        this.avatarUrl = url;
        this.groupId = groupId;
        this.roleId = roleId;
    }

    /**
     * Throws with an empty message when groupId is empty or the view was retagged, which makes
     * loadLocalIcon skip its Glide request; imageView must still be non-null here.
     */
    private void checkTagMatches() throws ValidateEmptyException {
        if (!StringUtils.isEmpty(groupId)
                && groupId.equals(imageView.getTag(R.id.tag_1))) {
            return;
        }
        throw new ValidateEmptyException("");
    }

    private void clearState() {
        imageView = null;
        if (iconBeans != null) {
            iconBeans.clear();
            iconBeans = null;
        }
    }

    /**
     * Cache first, then the subclass query when the cache is null or empty. The bean whose id
     * equals roleId is removed, then the list is cut to JoinLayout's maximum. Example: maximum 9
     * and 12 beans, one matching roleId, leaves 11, of which the first 9 are kept. roleId must be
     * non-null and the list mutable.
     */
    private List loadIconBeans() {
        if (iconBeans == null) {
            iconBeans = GroupIconModel.getInstance().loadCachedIcons(groupId, roleId);
            if (iconBeans == null || iconBeans.isEmpty()) {
                iconBeans = queryIconBeans();
            }

            if (iconBeans != null && !iconBeans.isEmpty()) {
                GroupCircleIconBean icon = null;
                for (GroupCircleIconBean bean : (List<GroupCircleIconBean>) iconBeans) {
                    if (roleId.equals(bean.getId())) {
                        icon = bean;
                        break;
                    }
                }
                if (icon != null) {
                    iconBeans.remove(icon);
                }

                if (iconBeans.size() > JoinLayout.getMaxCount()) {
                    // subList shares storage with the earlier list, so the clear in clearState
                    // also empties those entries there.
                    iconBeans = iconBeans.subList(0, JoinLayout.getMaxCount());
                }
            }
        }
        return iconBeans;
    }

    private RequestManager getRequestManager() {
        // Uses the application context, so requests follow the application lifecycle rather than
        // an Activity's.
        return Glide.with(VWeChatApplication.getApplication());
    }

    private void loadLocalIcon() throws ValidateEmptyException {
        File file = GroupIconModel.getInstance().findIconFile(loadIconBeans());
        // Returns quietly when no icon file exists; the tag check runs only after a file is found.
        if (file == null || !file.exists()) {
            return;
        }
        checkTagMatches();

        ((RequestBuilder) getRequestManager()
                .load(file)
                .centerCrop())
                .into(fallbackTarget)
                ;
    }

    /**
     * Hook for subclasses; the base returns null, so only cached icons are used.
     */
    protected List queryIconBeans() {
        return null;
    }

    /**
     * Both branches try the local file first. Only a non-empty URL also starts the network
     * request, and a tag mismatch in the local step is just logged, so the network load still
     * starts.
     */
    public void load2() {
        if (StringUtils.isNotEmpty(avatarUrl)) {
            try {
                loadLocalIcon();
            } catch (ValidateEmptyException e) {
                e.printStackTrace();
            }

            ((RequestBuilder) getRequestManager()
                    .load(URLConnect.createNewFileUrl(avatarUrl))
                    .transition(DrawableTransitionOptions.with(crossFadeFactory))
                    .transform(new GlideCircleTransform())).into(imageTarget);
        } else {
            try {
                loadLocalIcon();
            } catch (ValidateEmptyException e) {
                e.printStackTrace();
            }
        }
    }
}
