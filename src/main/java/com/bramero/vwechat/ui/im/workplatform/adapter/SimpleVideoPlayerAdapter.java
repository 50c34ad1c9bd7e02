/*
 * Shows at most one pager page: a video banner picked at random from the supplied list, drawn as
 * stacked layers of a video surface, a cover image, a centred play button and a bottom-right
 * volume button. setBanners chooses the banner and notifies the pager. instantiateItem builds the
 * layers and calls loadCover, which loads the cover with Glide and, once it is ready, schedules
 * autoPlay if the same banner is still current and playback is not blocked. playVideo builds a
 * fresh ExoPlayer each time, and its listener swaps the layers between cover mode and video mode
 * as the playback state changes. The view fields, the single player, and the muted and blocked
 * flags are shared by every method, and the host releases the player through release, setBlocked
 * or destroyItem.
 */
package com.bramero.vwechat.ui.im.workplatform.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.workplatform.dao.BannerBean;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 简化的视频播放适配器
 * 用于Banner区域的视频播放
 */
public class SimpleVideoPlayerAdapter extends PagerAdapter implements View.OnClickListener {
    /**
     * Used to build the views, the ExoPlayer and the Glide requests, and passed on when a banner
     * page is opened.
     */
    private final Context context;
    /**
     * Layout returned by the latest instantiateItem. destroyItem compares against it to decide
     * whether to release the player, and it is the view that delayed autoplay tasks are posted on.
     */
    private FrameLayout container;
    private ImageView coverImage;
    private ImageView playButton;
    private ImageView volumeButton;
    /**
     * Banner chosen by setBanners. While it is null the pager has no pages and the play and cover
     * paths return early.
     */
    private BannerBean banner;
    
    // ExoPlayer相关
    private PlayerView playerView;
    /**
     * Only one player exists at a time. playVideo replaces it, and releasePlayer sets it back to
     * null, so every user of it checks for null first.
     */
    private ExoPlayer player;

    /**
     * dismissDialog closes this dialog if it is showing and then drops the reference.
     */
    private AlertDialog fullscreenDialog;
    
    // 音频控制状态
    private boolean muted = true; // 默认静音
    /**
     * While true, container taps do not open the banner page and every autoplay path skips
     * playback.
     */
    private boolean blocked = false; // 是否被阻止播放


    public SimpleVideoPlayerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // There is one page when a video banner was chosen and none otherwise.
        return banner != null ? 1 : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Placeholder page for the no-banner case, so the pager still gets a view it can later
        // remove in destroyItem.
        if (banner == null) {
            View emptyView = new View(context);
            container.addView(emptyView);
            return emptyView;
        }
        
        // Each call builds new views and overwrites the view fields, so those fields always point
        // at the newest page.
        FrameLayout layout = createContent();
        container.addView(layout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Remembered so that removing this page, and no other view such as the placeholder,
        // releases the player.
        this.container = layout;
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        if (view == this.container) {
            releasePlayer();
        }
    }


    /**
     * Only logs. Taps reach the handlers through the lambda listeners set in createContent.
     */
    @Override
    public void onClick(View v) {
        // 处理点击事件
        Log.d("SimpleVideoPlayer", "Video container clicked");
    }


    /**
     * 创建内容视图
     */
    private FrameLayout createContent() {
        // Child order sets the stacking: the video surface is at the bottom, the cover sits above
        // it to hide the surface until frames play, and the two buttons sit on top.
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(0x00000000);

        // 使用ExoPlayer的PlayerView
        playerView = new PlayerView(context);
        playerView.setUseController(false); // 不使用默认控制器，自定义播放按钮
        // Zoom mode fills the whole frame and crops whatever video does not fit the aspect ratio.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        playerView.setBackgroundColor(0x00000000);
        playerView.setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ));
        playerView.setTag("playerView"); // 添加标识

        coverImage = new ImageView(context);
        // FIT_XY stretches the cover to fill the frame without keeping its aspect ratio.
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        coverImage.setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ));
        coverImage.setBackgroundColor(0x00000000);
        coverImage.setTag("coverImage"); // 添加标识
        // 不设置点击监听器，让点击事件穿透到container

        playButton = new ImageView(context);
        playButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
        playButton.setScaleType(ImageView.ScaleType.FIT_XY);
        playButton.setBackgroundResource(R.drawable.circle_play_button_bg);
        FrameLayout.LayoutParams playButtonParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        playButtonParams.gravity = android.view.Gravity.CENTER; // 居中显示
        playButton.setLayoutParams(playButtonParams);
        playButton.setTag("playButton"); // 添加标识

        // 音频控制按钮
        volumeButton = new ImageView(context);
        // The silent icon matches the default muted value of true. toggleMute swaps the icon from
        // here on.
        volumeButton.setImageResource(android.R.drawable.ic_lock_silent_mode); // 初始为静音状态
        volumeButton.setScaleType(ImageView.ScaleType.CENTER);
        // 半透明黑色圆形背景
        GradientDrawable volumeBg = new GradientDrawable();
        volumeBg.setShape(GradientDrawable.OVAL);
        volumeBg.setColor(0x80000000);
        volumeButton.setBackground(volumeBg);
        // Padding and margins here are raw pixel values, so their size on screen depends on
        // display density.
        volumeButton.setPadding(15, 15, 15, 15);
        volumeButton.setAlpha(1f);
        // The volume button stays hidden until the player reports that it is ready or playing.
        volumeButton.setVisibility(View.GONE);

        FrameLayout.LayoutParams volumeButtonParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        volumeButtonParams.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT;
        volumeButtonParams.setMargins(0, 0, 20, 20);
        volumeButton.setLayoutParams(volumeButtonParams);
        volumeButton.setTag("volumeButton"); // 添加标识

        layout.addView(playerView);
        layout.addView(coverImage);
        layout.addView(playButton);
        layout.addView(volumeButton);
        // The buttons consume their own taps, and taps anywhere else on the page fall through to
        // onContainerClick.
        playButton.setOnClickListener(this::onPlayButtonClick);
        volumeButton.setOnClickListener(this::onVolumeClick);
        layout.setOnClickListener(this::onContainerClick);

        // Starts loading the cover, which may also schedule autoplay once the cover is ready.
        loadCover();
        
        return layout;
    }
    
    /**
     * 播放按钮点击事件
     */
    private void onPlayButtonClick(View v) {
        playVideoFromClick();
    }

    /**
     * 音量按钮点击事件
     */
    private void onVolumeClick(View v) {
        toggleMute();
    }
    
    /**
     * 容器点击事件
     * 点击整个容器打开后台配置的网页
     */
    private void onContainerClick(View v) {
        // Opening the banner page is suppressed while playback is blocked.
        if (!blocked) {
            openBanner();
        }
    }
    

    
    /**
     * 延迟自动播放
     */
    private void autoPlayAfterDelay() {
        // Does not wait on its own. The 300 ms delay comes from the postDelayed call in loadCover
        // that invokes it.
        autoPlay();
    }

    /**
     * 自动播放
     */
    private void autoPlay() {
        playVideo(true);
    }

    /**
     * 播放视频
     * @param autoPlay true为自动播放，false为手动点击播放
     */
    private void playVideo(boolean autoPlay) {
        // Any exception from building or preparing the player ends in the catch block, which only
        // restores the play button.
        try {
            // Nothing can play without a banner whose video URL is non-empty. Once past this
            // check, any earlier player is released first, so two players never decode at once.
            if (banner == null || StringUtils.isEmpty(banner.getVideoCover())) {
                return;
            }

            // 先停止并释放现有播放器
            releasePlayer();
            
            // 重置PlayerView状态，解绑之前的Player
            playerView.setPlayer(null);

            
            // 初始化播放器
            player = new ExoPlayer.Builder(context).build();
            
            // 关闭循环播放
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
            
            // 设置静音状态
            applyVolume();


            
            // 构建媒体源
            MediaItem mediaItem;
            // The value from getVideoCover is the address the media item is built from.
            String videoUrl = banner.getVideoCover();
            mediaItem = MediaItem.fromUri(Uri.parse(videoUrl));


            player.setMediaItem(mediaItem);
            player.prepare();
            // Playback starts as soon as enough data is buffered. The view is not bound to the
            // player yet, because the listener binds it on BUFFERING or READY.
            player.setPlayWhenReady(true);

            if (playButton != null) {
                playButton.setVisibility(View.GONE);
            }
            // The cover stays above the surface, so the user still sees the cover until the
            // listener hides it.
            playerView.setVisibility(View.VISIBLE);

            
            // 添加播放器监听器
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    Log.d("SimpleVideoPlayer", "Playback state changed: " + playbackState + ", isPlaying: " + player.isPlaying());
                    
                    // Repeat mode is off, so the ended state is reached once per play. The page
                    // returns to cover mode and the player is released, so the next tap builds a
                    // new one.
                    if (playbackState == Player.STATE_ENDED) {
                        // 视频播放结束，停止播放并隐藏PlayerView
                        player.setPlayWhenReady(false);
                        
                        // 隐藏PlayerView并切换回封面图片模式
                        playerView.setPlayer(null);
                        playerView.setVisibility(View.GONE);
                        
                        // 显示封面和播放按钮
                        if (coverImage != null) {
                            coverImage.setVisibility(View.VISIBLE);
                        }
                        if (playButton != null) {
                            playButton.setVisibility(View.VISIBLE);
                        }
                        if (volumeButton != null) {
                            volumeButton.setVisibility(View.GONE);
                        }
                        
                        // 释放播放器
                        releasePlayer();

                        
                        Log.d("SimpleVideoPlayer", "Video playback ended, player released, showing cover");
                    } else if (playbackState == Player.STATE_READY && player.getPlayWhenReady()) {
                        // 视频准备就绪，确保PlayerView正确显示
                        if (playerView.getPlayer() == null) {
                            // Binds the view only if it is not bound yet, so repeated READY events
                            // do not rebind it.
                            playerView.setPlayer(player);
                            Log.d("SimpleVideoPlayer", "Video ready, setting player to PlayerView");
                        }
                        
                        // 确保PlayerView可见
                        playerView.setVisibility(View.VISIBLE);
                        
                        // 隐藏播放按钮，显示音量按钮
                        if (playButton != null) {
                            playButton.setVisibility(View.GONE);
                        }
                        if (volumeButton != null) {
                            volumeButton.setVisibility(View.VISIBLE);
                        }
                        
                        // 延迟隐藏封面，确保PlayerView已经显示
                        if (coverImage != null) {
                            // After 200 ms the cover is hidden only if the player still exists and
                            // is playing, so a pause or release within that window leaves the
                            // cover shown.
                            coverImage.postDelayed(() -> {
                                hideCoverAfterDelay();
                            }, 200); // 延迟200ms隐藏封面
                        }
                    } else if (playbackState == Player.STATE_BUFFERING && player.getPlayWhenReady()) {
                        // 视频正在缓冲，确保PlayerView可见但不隐藏封面
                        if (playerView.getPlayer() == null) {
                            // While buffering, the surface is bound and shown but stays under the
                            // cover, which avoids showing an empty surface.
                            playerView.setPlayer(player);
                        }
                        playerView.setVisibility(View.VISIBLE);
                        if (playButton != null) {
                            playButton.setVisibility(View.GONE);
                        }
                        // 缓冲时保持封面可见
                        Log.d("SimpleVideoPlayer", "Video is buffering, PlayerView visible, keeping cover visible");
                    }
                }
                
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    Log.d("SimpleVideoPlayer", "IsPlaying changed: " + isPlaying + ", PlayerView has player: " + (playerView.getPlayer() != null));
                    
                    // Hides the cover only when the player is playing and the view is bound.
                    // hideCoverIfPlaying checks both conditions again 250 ms later.
                    if (isPlaying && playerView.getPlayer() != null) {
                        // 视频真正开始播放，隐藏封面和播放按钮
                        playerView.setVisibility(View.VISIBLE);
                        if (playButton != null) {
                            playButton.setVisibility(View.GONE);
                        }
                        if (volumeButton != null) {
                            volumeButton.setVisibility(View.VISIBLE);
                        }
                        
                        // 延迟隐藏封面，确保PlayerView已经显示
                        if (coverImage != null) {
                            coverImage.postDelayed(() -> {
                                hideCoverIfPlaying();
                            }, 250); // 延迟250ms隐藏封面
                        }
                    } else if (!isPlaying) {
                        // 视频停止播放
                         if (player != null && player.getPlaybackState() != Player.STATE_ENDED) {
                            // 非播放结束状态，显示播放按钮
                            if (playButton != null) {
                                // A pause or stall that is not the end of the video shows the play
                                // button. Tapping it runs playVideo, which builds a new player and
                                // starts from the beginning.
                                playButton.setVisibility(View.VISIBLE);
                            }
                            if (volumeButton != null) {
                                volumeButton.setVisibility(View.GONE);
                            }
                        } else {
                            // 播放结束状态，隐藏音量按钮
                            if (volumeButton != null) {
                                // At the end of the video, the STATE_ENDED branch of
                                // onPlaybackStateChanged already restores the cover and play
                                // button, so only the volume button needs hiding here.
                                volumeButton.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                
                @Override
                public void onPlayerError(PlaybackException error) {
                    // A failure takes the same way back to cover mode as the end of the video, and
                    // the player is released so a later tap starts fresh.
                    Log.e("SimpleVideoPlayer", "Video playback error", error);
                    // 播放失败，显示封面和播放按钮，切换回封面图片模式
                    playerView.setPlayer(null);
                    playerView.setVisibility(View.GONE);
                    if (coverImage != null) {
                        coverImage.setVisibility(View.VISIBLE);
                    }
                    if (playButton != null) {
                        playButton.setVisibility(View.VISIBLE);
                    }
                    if (volumeButton != null) {
                        volumeButton.setVisibility(View.GONE);
                    }
                    // 释放播放器
                    releasePlayer();
                }
            });
            
        } catch (Exception e) {
            // Only the play button is restored here, so the user can retry.
            Log.e("SimpleVideoPlayer", "Error playing video", e);
            // 播放失败，显示播放按钮
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
        }
    }



    /**
     * 手动点击播放视频
     */
    private void playVideoFromClick() {
        playVideo(false);
    }
    
    /**
     * 延迟隐藏封面（确保PlayerView已经显示）
     */
    private void hideCoverAfterDelay() {
        // The player may have been released or paused in the 200 ms since the task was posted, so
        // both are checked before hiding the cover.
        if (player != null && player.isPlaying()) {
            // 隐藏封面
            coverImage.setVisibility(View.GONE);
            Log.d("SimpleVideoPlayer", "Video is playing, hiding cover after delay");
        }
    }
    
    /**
     * 隐藏封面（当视频真正开始播放时）
     */
    private void hideCoverIfPlaying() {
        // Also requires the view to be bound, so the cover is not removed over a surface that
        // shows nothing.
        if (player != null && player.isPlaying() && playerView.getPlayer() != null) {
            // 隐藏封面
            coverImage.setVisibility(View.GONE);
            Log.d("SimpleVideoPlayer", "Video is actually playing, hiding cover");
        }
    }
    
    /**
     * 强制关闭全屏播放对话框（不保存播放状态，直接关闭）
     */
    private void dismissDialog() {
        try {
            // Safe to call repeatedly, because the reference is cleared after the first dismiss.
            if (fullscreenDialog != null) {
                if (fullscreenDialog.isShowing()) {
                    fullscreenDialog.dismiss();
                }
                fullscreenDialog = null;
            }
        } catch (Exception e) {
            Log.e("SimpleVideoPlayer", "Error force closing fullscreen dialog", e);
        }
    }
    

    
    /**
     * 切换静音状态
     */
    private void toggleMute() {
        // Does nothing when no player exists. For example, with muted true a tap sets muted to
        // false, the volume to 1 and the icon to the unmuted one, and the next tap reverses all
        // three.
        if (player != null) {
            muted = !muted;
            if (muted) {
                player.setVolume(0f);
                volumeButton.setImageResource(android.R.drawable.ic_lock_silent_mode);
            } else {
                player.setVolume(1f);
                volumeButton.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
            }
        }
    }
    
    /**
     * 应用音频设置到播放器
     */
    private void applyVolume() {
        if (player != null) {
            // Maps the flag to a volume of 0 or 1 on the newly built player.
            player.setVolume(muted ? 0f : 1f);
        }
    }
    
    /**
     * 释放播放器
     */
    private void releasePlayer() {
        try {
            // Setting the field to null after release makes later calls no-ops and lets other
            // methods use the null check.
            if (player != null) {
                player.release();
                player = null;
            }
            if (playerView != null) {
                // 清除playerView中的播放器引用
                playerView.setPlayer(null);
            }
        } catch (Exception e) {
            Log.e("SimpleVideoPlayer", "Error releasing player", e);
        }
    }
    
    /**
     * 公开方法：释放资源
     */
    public void release() {
        // 清理全屏播放对话框
        dismissDialog();
        
        // 释放播放器资源
        releasePlayer();
    }
    
    /**
     * 设置播放状态
     */
    public void setBlocked(Boolean isBlocked) {
        // Only blocking with an existing player stops playback. Clearing the block does not
        // restart anything; onPageSelected or the next cover load has to do that.
        if (isBlocked && player != null){
            stopVideo();
        }
        this.blocked = isBlocked;
    }
    
    /**
     * 恢复视频播放
     */
    public void resumeVideo() {
        try {
            // 恢复ExoPlayer播放
            if (player != null) {
                // Has an effect only while a player exists, and releasePlayer sets it to null when
                // the video ends or fails.
                player.setPlayWhenReady(true);
            }
        } catch (Exception e) {
            Log.e("SimpleVideoPlayer", "Error resuming video", e);
        }
    }
    
    /**
     * 暂停视频播放
     */
    public void pauseVideo() {
        try {
            if (player != null) {
                // Keeps the current position. The listener then shows the play button, and tapping
                // that button restarts the video through playVideo.
                player.setPlayWhenReady(false);
            }
        } catch (Exception e) {
            Log.e("SimpleVideoPlayer", "Error pausing video", e);
        }
    }
    
    /**
     * 停止视频播放
     */
    public void stopVideo() {
        try {

            if (player != null) {
                // Unlike releasePlayer, this keeps the player instance but stops it and empties
                // its playlist, then puts the page back into cover mode.
                player.setPlayWhenReady(false);
                player.stop();
                player.clearMediaItems();
                // 注意：这里不调用player.release()，让播放器保持可用状态
                // 但要确保从playerView中移除，避免后台继续播放
            }
            if (playerView != null) {
                playerView.setPlayer(null);
                playerView.setVisibility(View.GONE);
            }
            if (coverImage != null) {
                coverImage.setVisibility(View.VISIBLE);
            }
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
            if (volumeButton != null) {
                volumeButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("SimpleVideoPlayer", "Error stopping video", e);;
        }
    }
    
    /**
     * 当页面被选中时调用，尝试自动播放
     */
    public void onPageSelected() {
        // Uses the same checks as the autoplay scheduled in loadCover, with no delay.
        if (banner != null && StringUtils.isNotEmpty(banner.getVideoCover()) && !blocked) {
            autoPlay();
        }
    }
    
    /**
     * 设置视频数据
     */
    public void setBanners(List<BannerBean> banners) {
        // The old player is released first so that it does not keep playing the video of a banner
        // that is no longer shown.
        try {
            // 先释放之前的播放器，避免视频不匹配
            releasePlayer();
            
            if (banners != null && !banners.isEmpty()) {
                // 收集所有有视频的Banner
                List<BannerBean> videoBanners = new ArrayList<>();
                for (BannerBean item : banners) {
                    // Only entries marked as video that have a non-empty video URL can be chosen.
                    if (item.isVideo() && StringUtils.isNotEmpty(item.getVideoCover())) {
                        videoBanners.add(item);
                    }
                }
                
                // 从视频列表中随机选择一个
                if (!videoBanners.isEmpty()) {
                    Random random = new Random();
                    // nextInt returns a value from 0 up to size minus 1. With 3 candidates that is
                    // index 0, 1 or 2, so calling this again with the same list can switch the
                    // video.
                    this.banner = videoBanners.get(random.nextInt(videoBanners.size()));
                    Log.d("SimpleVideoPlayer", "Selected video from " + videoBanners.size() + " available videos");
                } else {
                    this.banner = null;
                    Log.d("SimpleVideoPlayer", "No videos found in banner data");
                }
                
                // 如果容器已创建，重新加载封面并尝试自动播放
                if (container != null && coverImage != null) {
                    loadCover();
                }
            } else {
                // A null or empty list leaves no banner, and the cover is cleared so the old image
                // does not stay on screen.
                this.banner = null;
                // 清除封面图片，避免显示旧的视频封面
                if (coverImage != null) {
                    coverImage.setImageDrawable(null);
                }

            }
            // The count can change between 0 and 1. PagerAdapter's default getItemPosition keeps
            // existing pages, which is why the existing views are refreshed directly above.
            notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("SimpleVideoPlayer", "Error setting video data", e);
        }
    }
    
    /**
     * 加载封面图片
     */
    private void loadCover() {
        // There is nothing to load before the views exist or while no banner is selected.
        if (coverImage == null || banner == null) {
            return;
        }

        if (StringUtils.isNotEmpty(banner.getBannerPic())) {
            // The stored picture value is turned into the load URL by URLConnect.
            String url = URLConnect.createNewFileUrl(banner.getBannerPic());
            Log.i("SimpleVideoPlayer", "Loading cover image: " + url);
            // 记录当前加载请求的数据，防止过期回调导致误播放
            final BannerBean currentBanner = banner;

            // 先清除旧的图片，避免显示上一个banner的图片
            Glide.with(context).clear(coverImage);
            // The request bound to the view is cleared first, so a load still running for an
            // earlier banner cannot replace this cover. Clearing the drawable hides the previous
            // image.
            coverImage.setImageDrawable(null);

            Glide.with(context)
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(
                                GlideException e,
                                Object model,
                                com.bumptech.glide.request.target.Target<Drawable> target,
                                boolean isFirstResource
                        ) {
                            Log.e("SimpleVideoPlayer", "Cover image load failed for: " + url, e);
                            // Returning false lets Glide handle the failure itself. No autoplay is
                            // scheduled on this path, so the user has to tap play.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(
                                Drawable resource,
                                Object model,
                                com.bumptech.glide.request.target.Target<Drawable> target,
                                DataSource dataSource,
                                boolean isFirstResource
                        ) {
                            // 校验：1. 数据是否还是当前的数据 2. 图片URL是否匹配
                            if (banner == currentBanner && url.equals(model.toString())) {
                                // Runs only if the selected banner is still the same object
                                // captured when the request started and the loaded model matches
                                // the URL. If setBanners ran in between, the result is only
                                // logged.
                                Log.d("SimpleVideoPlayer", "Cover image loaded successfully for: " + url);
                              
                                // Autoplay is considered only when the banner has a video URL and
                                // playback is not blocked at the moment the cover arrives.
                                if (StringUtils.isNotEmpty(banner.getVideoCover()) && !blocked) {
                                    // 延迟一点再自动播放，确保视图已经显示
                                    if (container != null) {
                                        // The banner and the blocked flag are checked again after
                                        // 500 ms, because setBanners or setBlocked may have run
                                        // during the wait. Without a container, nothing is
                                        // scheduled.
                                        container.postDelayed(
                                                () -> {
                                                    // 再次确认这是当前显示的视频
                                                    if (banner == currentBanner && !blocked) {
                                                        autoPlay();
                                                    }
                                                },
                                                500  // 延迟500ms，确保视图已经显示
                                        );
                                    }
                                }
                            } else {
                                Log.d("SimpleVideoPlayer", "Cover image loaded but video data has changed, ignoring");
                            }
                            // Returning false lets Glide put the drawable into coverImage itself,
                            // whether or not the result was stale.
                            return false;
                        }
                    })
                    .into(coverImage);
        } else {
            // Without a cover picture, the view is cleared and playback is scheduled 300 ms later,
            // provided there is a video URL, playback is not blocked and the container exists.
            Log.d("SimpleVideoPlayer", "No cover image URL available");
            // 清除封面图片
            coverImage.setImageDrawable(null);
            
            // 即使没有封面图片，如果有视频，也尝试自动播放
            if (StringUtils.isNotEmpty(banner.getVideoCover()) && !blocked) {
                if (container != null) {
                    container.postDelayed(() -> {
                        autoPlayAfterDelay();
                    }, 300);  // 稍微延迟一点
                }
            }
        }
    }
    
    /**
     * 打开后台配置的网页
     * 从banner数据中获取bannerUrl并打开
     */
    private void openBanner() {
        try {
            // Builds the app descriptor from the banner's id, name and URL, with the free-login
            // flag set to "2", and hands it to SNManage to open. Failures are only logged.
            if (banner != null && StringUtils.isNotEmpty(banner.getBannerUrl())) {
                Log.d("SimpleVideoPlayer", "Opening web page: " + banner.getBannerUrl());
                CollectionAppDTO appDto = new CollectionAppDTO();
                appDto.setId(banner.getBannerId());
                appDto.setName(banner.getBannerName());
                appDto.setFtpUrl(banner.getBannerUrl());
                appDto.setIsFreeLogin("2");
                SNManage.getInstance().openHTML5(context, appDto);
            } else {
                Log.d("SimpleVideoPlayer", "No banner URL available");
            }
        } catch (Exception e) {
            Log.e("SimpleVideoPlayer", "Error opening web page", e);
        }
    }

    public boolean hasVideo() {
        // Same test as onPageSelected but without the blocked check, so it reports whether a
        // playable banner is selected.
        return banner != null && StringUtils.isNotEmpty(banner.getVideoCover());
    }
}
