/*
 * Shows a login video as a stack of an ExoPlayer surface, a cover image, a centred play button and
 * a bottom-right mute button, switching their visibility as playback starts, ends or fails.
 * setVideoData stores the URLs, loads the cover with Glide, resets the overlay and, with autoPlay
 * on, posts playVideo one second later. playVideo builds the ExoPlayer on first use with one
 * listener that drives the overlay, then loads and starts the current URL. Tapping the container
 * opens linkUrl through the click listener when both are set; otherwise it starts playback while
 * the play button shows. pause, resume and release control the player from outside.
 */
package com.bramero.vwechat.ui.login;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.bramero.vwechat.R;
import com.rennodor.utils.StringUtils;

public class LoginVideoPlayer extends FrameLayout {
    /**
     * Created by playVideo and set to null by release, so a later playVideo builds a fresh one.
     */
    private ExoPlayer player;
    private PlayerView playerView;
    private ImageView coverView;
    private ImageView playButton;
    private ImageView muteButton;

    private String videoUrl;
    private String coverUrl;
    private String linkUrl;
    private boolean autoPlay = true;
    /**
     * Starts true, so playback begins silent until the user taps the mute button.
     */
    private boolean muted = true;

    private OnVideoClickListener clickListener;
    // The start setVideoData posts; release() drops it if it is still pending.
    private final Runnable pendingStart = this::startPlayback;

    public interface OnVideoClickListener {
        void onVideoClick(String linkUrl);
    }

    public LoginVideoPlayer(Context context) {
        super(context);
        initViews();
    }

    public LoginVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LoginVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setBackgroundColor(android.graphics.Color.TRANSPARENT);

        playerView = new PlayerView(getContext());
        playerView.setUseController(false);
        // ZOOM fills the view by cropping the video instead of letterboxing it.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        playerView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        playerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        coverView = new ImageView(getContext());
        // FIT_XY stretches the cover to the view's bounds, ignoring its aspect ratio.
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        coverView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        coverView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        playButton = new ImageView(getContext());
        playButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
        playButton.setScaleType(ImageView.ScaleType.CENTER);
        playButton.setBackgroundResource(R.drawable.circle_play_button_bg);

        LayoutParams playButtonParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        playButtonParams.gravity = android.view.Gravity.CENTER;
        playButton.setLayoutParams(playButtonParams);

        muteButton = new ImageView(getContext());
        muteButton.setImageResource(android.R.drawable.ic_lock_silent_mode);
        muteButton.setScaleType(ImageView.ScaleType.CENTER);

        GradientDrawable circleDrawable = new GradientDrawable();
        circleDrawable.setShape(GradientDrawable.OVAL);
        circleDrawable.setColor(0x80000000);
        muteButton.setBackground(circleDrawable);
        // Padding and margins here are raw pixels, not dp.
        muteButton.setPadding(15, 15, 15, 15);
        muteButton.setAlpha(1.0f);
        // Stays hidden until the listener sees playback start.
        muteButton.setVisibility(GONE);
        LayoutParams muteButtonParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        muteButtonParams.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT;
        muteButtonParams.setMargins(0, 0, 20, 20);
        muteButton.setLayoutParams(muteButtonParams);

        // The order of adding sets the z-order: the cover sits above the surface and hides it
        // until removed, and both buttons sit on top.
        addView(playerView);
        addView(coverView);
        addView(playButton);
        addView(muteButton);

        playButton.setOnClickListener(this::onPlayButtonClick);
        muteButton.setOnClickListener(this::onMuteButtonClick);
        setOnClickListener(this::onContainerClick);
    }

    private void onPlayButtonClick(View v) {
        playVideo();
    }

    private void onMuteButtonClick(View v) {
        toggleMute();
    }

    private void onContainerClick(View v) {
        // A set link with a listener takes priority: tapping the video area opens the link even
        // before playback, while taps on the play button itself still start it.
        if (StringUtils.isNotEmpty(linkUrl) && clickListener != null) {
            clickListener.onVideoClick(linkUrl);
        } else if (playButton.getVisibility() == VISIBLE) {
            playVideo();
        }
    }

    private void startPlayback() {
        playVideo();
    }

    private void playVideo() {
        // Without a URL, nothing is built or started.
        if (StringUtils.isEmpty(videoUrl)) {
            Log.e("LoginVideoPlayer", "Video URL is empty");
            return;
        }

        try {
            if (player == null) {
                player = new ExoPlayer.Builder(getContext()).build();
                // Repeat off lets the video reach STATE_ENDED, which the listener turns back into
                // the cover-and-play-button state.
                player.setRepeatMode(Player.REPEAT_MODE_OFF);

                // Applies the current muted flag to the new player, since toggleMute only acts
                // once a player exists.
                applyVolume();
                player.addListener(new Player.Listener() {
                    @Override
                    public void onIsPlayingChanged(boolean isPlaying) {
                        Log.d("LoginVideoPlayer", "IsPlaying changed: " + isPlaying);

                        // The view only receives the player in onPlaybackStateChanged on a
                        // ready-to-play state, so this check skips overlay changes until then.
                        if (isPlaying && playerView.getPlayer() != null) {
                            playerView.setVisibility(VISIBLE);
                            playButton.setVisibility(GONE);
                            muteButton.setVisibility(VISIBLE);
                            // 延迟隐藏封面
                            coverView.postDelayed(() -> {
                                hideCoverAfterStart();
                            }, 250);
                        } else if (!isPlaying) {
                            if (player != null && player.getPlaybackState() != Player.STATE_ENDED) {
                                muteButton.setVisibility(GONE);
                            } else {
                                muteButton.setVisibility(GONE);
                            }
                        }
                    }

                    private void hideCoverAfterStart() {
                        if (player != null && player.isPlaying()) {
                            coverView.setVisibility(GONE);
                        }
                    }

                    @Override
                    public void onPlaybackStateChanged(int playbackState) {
                        Log.d("LoginVideoPlayer", "Playback state changed: " + playbackState);
                        // READY after a pause has playWhenReady false, so it leaves the overlay
                        // alone.
                        if (playbackState == Player.STATE_READY && player.getPlayWhenReady()) {
                            if (playerView.getPlayer() == null) {
                                // The player is attached to the view here, not at creation, and
                                // only once.
                                playerView.setPlayer(player);
                            }
                            playerView.setVisibility(VISIBLE);
                            playButton.setVisibility(GONE);
                            muteButton.setVisibility(VISIBLE);
                            // 延迟隐藏封面
                            coverView.postDelayed(() -> {
                                hideCoverAfterReady();
                            }, 200);
                        } else if (playbackState == Player.STATE_ENDED) {
                            // Rewinds and stops, then restores the cover and play button, so the
                            // next tap plays from the start.
                            player.setPlayWhenReady(false);
                            player.seekTo(0);
                            playerView.setVisibility(GONE);
                            coverView.setVisibility(VISIBLE);
                            playButton.setVisibility(VISIBLE);
                            muteButton.setVisibility(GONE);
                        }
                    }

                    private void hideCoverAfterReady() {
                        if (player != null && player.isPlaying()) {
                            coverView.setVisibility(GONE);
                        }
                    }

                    @Override
                    public void onPlayerError(PlaybackException error) {
                        Log.e("LoginVideoPlayer", "Video playback error", error);
                        // Errors fall back to the same views as the end of playback, so the play
                        // button allows a retry.
                        playerView.setVisibility(GONE);
                        coverView.setVisibility(VISIBLE);
                        playButton.setVisibility(VISIBLE);
                        muteButton.setVisibility(GONE);
                    }
                });
            }

            // Setting the item again replaces any earlier one, so a changed videoUrl takes effect
            // and a call during playback restarts it.
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(videoUrl));
            player.setMediaItem(mediaItem);
            player.prepare();
            player.setPlayWhenReady(true);

        } catch (Exception e) {
            // Failures are only logged; the overlay stays as it was.
            Log.e("LoginVideoPlayer", "Error playing video", e);
        }
    }

    private void toggleMute() {
        // Before any player exists, the flag and icon stay unchanged.
        if (player != null) {
            muted = !muted;
            float volume = muted ? 0f : 1f;
            player.setVolume(volume);

            // The icon shows the state just set: silent while muted.
            muteButton.setImageResource(muted ?
                android.R.drawable.ic_lock_silent_mode :
                android.R.drawable.ic_lock_silent_mode_off);
        }
    }

    private void applyVolume() {
        if (player != null) {
            float volume = muted ? 0f : 1f;
            player.setVolume(volume);
        }
    }

    public void pause() {
        if (player != null) {
            // Keeps the player and its position, so resume continues from there.
            player.setPlayWhenReady(false);
        }
    }

    public void release() {
        // Otherwise a queued start would run playVideo and build a new player after release.
        removeCallbacks(pendingStart);
        if (player != null) {
            player.release();
            player = null;
        }
        if (playerView != null) {
            playerView.setPlayer(null);
        }
    }

    public void resume() {
        // An ended player is left stopped.
        if (player != null && player.getPlaybackState() != Player.STATE_ENDED) {
            player.setPlayWhenReady(true);
        }
    }

    public void setVideoData(String videoUrl, String coverUrl, String linkUrl) {
        this.videoUrl = videoUrl;
        this.coverUrl = coverUrl;
        this.linkUrl = linkUrl;

        // An empty coverUrl skips Glide, so the cover keeps any image it already had.
        if (StringUtils.isNotEmpty(coverUrl)) {
            Glide.with(getContext()).load(coverUrl).into(coverView);
        }

        // Resets to the cover and play button with the surface hidden, even if the player is
        // mid-playback.
        coverView.setVisibility(VISIBLE);
        playButton.setVisibility(VISIBLE);
        playerView.setVisibility(GONE);

        if (autoPlay && StringUtils.isNotEmpty(videoUrl)) {
            // Each call posts a start after 1000 ms, and earlier posts are not removed.
            postDelayed(pendingStart, 1000);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        // Read only by setVideoData, so it has to be set before that call to affect it.
        this.autoPlay = autoPlay;
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        this.clickListener = listener;
    }

    public void updatePlaybackViews() {
        // Rebuilds the overlay from the player's state; a paused player that has not ended matches
        // neither branch and leaves the views as they are.
        if (player != null) {
            boolean isPlaying = player.isPlaying();
            int playbackState = player.getPlaybackState();

            // Unlike the listener, this hides the cover at once, with no delay.
            if (isPlaying || (playbackState == Player.STATE_READY && player.getPlayWhenReady())) {
                playerView.setVisibility(VISIBLE);
                playButton.setVisibility(GONE);
                coverView.setVisibility(GONE);
                muteButton.setVisibility(VISIBLE);
            } else if (playbackState == Player.STATE_ENDED) {
                playerView.setVisibility(GONE);
                playButton.setVisibility(VISIBLE);
                coverView.setVisibility(VISIBLE);
                muteButton.setVisibility(GONE);
            }
        }
    }
}
