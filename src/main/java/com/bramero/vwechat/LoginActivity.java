/*
 * Drives a phone-number login screen. It restores the last login name and cached password, fetches
 * an image verification code on a background thread, and enables the submit button once the
 * agreement box, password and code are filled. Submitting passes the phone number, password and
 * image code to AutoLoginPresenter, which reports back through showLoading and hideLoading to
 * remove or show the progress dialog. State shared across calls lives in the ACache instance
 * (server URL, first-install flag, saved password, per-number agreement flags), so onCreate
 * obtains it before any view setup reads it. Two receivers are registered in onCreate and
 * unregistered in onDestroy: one reacts to the app's login broadcast, the other to home and
 * recent-apps key presses.
 */
package com.bramero.vwechat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.createcompany.presenter.AutoLoginPresenter;
import com.bramero.vwechat.createcompany.presenter.IAutoLoginPresenter;
import com.bramero.vwechat.netty.ui.AbsActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.network.view.OnShowValidateDlg;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.dialog.CustomAlertDialog;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.util.TextViewFixTouchConsume;
import com.bramero.vwechat.ui.login.LoginVideoManager;
import com.bramero.vwechat.ui.login.LoginVideoPlayer;
import com.bramero.vwechat.ui.password.CodeLoginActivity;
import com.bramero.vwechat.ui.password.GetCodeTask;
import com.bramero.vwechat.ui.password.VerifyCodeActivity;
import com.bramero.vwechat.ui.password.VerifyPhoneNumActivity;
import com.bramero.vwechat.util.DeviceUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.newVersion.VersionCheck;
import com.bramero.vwechat.version.model.VersionModel;
import com.bramero.vwechat.view.UserHeadUtil;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener for every view wired with setOnClickListener(this). It is
 * also the RequestView the presenter reports to and the OnShowValidateDlg callback, whose method
 * does nothing here.
 */
public class LoginActivity  extends AbsActivity implements View.OnClickListener, RequestView, OnShowValidateDlg {

    TextView registerTextView;
    /**
     * Progress dialog created by hideLoading. It is null whenever no dialog is tracked:
     * hideLoading relies on that to avoid stacking a second dialog, and resetLoginState sets it
     * back to null after dismissing.
     */
    LoginDialogFragment loginDialog;
    EditText ipEdit;
    public EditText userNameEdit;
    public EditText passwordEdit;
    public TextView getPwdTextView;
    public TextView problemTextView;    //问题
    public TextView codeTextView,phoneCodeTextView; // 获取验证码
    private ImageView headImageView;
    public ImageView pwdVisibleImage;
    private LinearLayout deleteUserNameLayout;
    private LinearLayout problemLayout;
    /**
     * Filled from the launching intent's content extra in onCreate; becomes null when the extra is
     * absent.
     */
    String pendingContent = "";
    private Button loginSubmitButton;
    private CheckBox serviceCheckBox;
    private Button forgetPwdButton;
    private Button helpFeedbackButton;
    private Button loginButton; // 取消
    /**
     * True while the problem panel is expanded; onKeyDown checks it so Back collapses the panel
     * instead of leaving the screen.
     */
    private boolean problemExpanded = false; // 问题
    private boolean pwdVisible = false; // 密码可见
    /**
     * On submit, true selects presenter.login(1) and false selects login(3).
     */
    public boolean isCodeLogin = false;// 是否验证码登录
    /**
     * Cleared by Back, by the Home key code and by the home-key broadcast; set again in every
     * onResume.
     */
    private boolean isForeground = true;//应用是否处于显示状态
    /**
     * Both panel animations recompute this and heightDelta before starting: the height to end at,
     * and the signed pixel distance to travel.
     */
    private int problemTargetHeight;
    private int heightDelta;
    /**
     * Countdown length in seconds for the code button, parsed from a string resource in initViews.
     * A non-numeric resource makes that parse throw NumberFormatException.
     */
    private int activatedCount;
    private EditText identifyCodeEdit; // 验证码
    private ImageView identifyImage;
    private View identifyRefreshView;
    private LoginVideoPlayer loginVideoPlayer; // 视频播放器
    private LoginVideoManager loginVideoManager; // 视频管理器
    private TextView languageTextView; // 语言选择
    /**
     * 头像最近6次点击的时间戳<p>
     * 6次点击都在800毫秒内时，打开服务器设置
     */
    long[] recentClickTimes = new long[6];

    /**
     * Persistent store shared by all methods here. It holds sysUrl, sysSocket, firstInstall,
     * start, login_time, the saved password and the per-number agreement flags.
     */
    ACache cache;
    MyBroadcast myBroadcast;
    /**
     * Built in onCreate after initViews. onClick and onActivityResult cast it to
     * AutoLoginPresenter to set credentials, so it has to keep that concrete type.
     */
    private IAutoLoginPresenter loginPresenter;
    private IntentFilter loginIntentFilter;

    @Override
    public void showLoading() {
        // Presenter callback. Here it only removes the progress dialog, and because no argument is
        // passed it also clears the password when an auto-login was flagged.
        resetLoginState();
    }

    /**
     * Handles Constant.LOGIN_BROAD. Every such broadcast removes the progress dialog; an IS_CLOSE
     * extra of true also closes the page.
     */
    public class MyBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action check keeps other intents from triggering a reset, and the null check
            // avoids a crash on a null intent.
            if (intent != null && Constant.LOGIN_BROAD.equals(intent.getAction())) {
                showLoading();
                if (intent.getBooleanExtra("IS_CLOSE", false)) {
                    closeLoginPage();
                }
            }
        }
    }

    /**
     * Collapses the panel from its measured height to the login_problem_target dimension over 200
     * ms by rewriting its layout height on each frame. Example: measured 300 px and target 100 px
     * give heightDelta 200, so at interpolatedTime 0.5 the height is 300 - 100 = 200 px.
     */
    private void hideProblemPanel(final View problemView) {
        problemExpanded = false;
        // The start height is captured once, so every frame interpolates from the same value
        // rather than from a height already changed by earlier frames.
        int problemHeight = problemView.getMeasuredHeight();
        problemTargetHeight = (int) getResources().getDimension(R.dimen.login_problem_target);
        heightDelta = problemHeight - problemTargetHeight;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                problemView.getLayoutParams().height = problemHeight
                        - (int) (heightDelta * interpolatedTime);
                problemView.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The option buttons are hidden only after the collapse ends, so they stay visible
                // while the panel shrinks, and the single problem label returns afterwards.
                loginButton.setVisibility(View.GONE);
                forgetPwdButton.setVisibility(View.GONE);
                helpFeedbackButton.setVisibility(View.GONE);
                problemTextView.setVisibility(View.VISIBLE);
            }
        });
        animation.setDuration(200);
        problemView.startAnimation(animation);
        // The collapsed background is set as the animation starts, while showProblemPanel sets its
        // color before starting.
        problemLayout.setBackgroundColor(getResources().getColor(R.color.subscribe_item_selected_bg));
    }

    /**
     * Mirror of hideProblemPanel that grows the panel to the login_problem dimension. Example:
     * measured 100 px and target 300 px give heightDelta 200, so the height runs from 100 to 300
     * px as interpolatedTime goes from 0 to 1.
     */
    private void showProblemPanel(final View problemView) {
        problemExpanded = true;
        problemLayout.setBackgroundColor(getResources().getColor(R.color.longin_problem_color));
        int problemHeight = problemView.getMeasuredHeight();
        problemTargetHeight = (int) getResources().getDimension(R.dimen.login_problem);
        heightDelta = problemTargetHeight - problemHeight;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                problemView.getLayoutParams().height = problemHeight
                        + (int) (heightDelta * interpolatedTime);
                problemView.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The option buttons appear only once the panel has reached full height.
                loginButton.setVisibility(View.VISIBLE);
                forgetPwdButton.setVisibility(View.VISIBLE);
                helpFeedbackButton.setVisibility(View.VISIBLE);
                problemTextView.setVisibility(View.GONE);
            }
        });
        animation.setDuration(200);
        problemView.startAnimation(animation);
    }

    private void closeLoginPage() {
        // Passing an argument makes resetLoginState skip clearing the password and the auto flag,
        // so only the progress dialog goes before the page finishes with the push animation.
        resetLoginState(1);
        finish();
        overridePendingTransition(R.anim.push_in, R.anim.push_out);
    }

    /**
     * Builds a separate TextView for the first-install agreement dialog, with taps on the
     * agreement and privacy phrases opening their pages in UnifiedBrowserActivity. Its starting
     * text is read from the service_text view, so initViews has to run first.
     */
    private TextView buildServiceAgreementText() {
        TextView serviceTextView = new TextView(this);
        // Padding values are raw pixels, not density-scaled.
        serviceTextView.setPadding(30, 10, 30, 10);
        serviceTextView.setTextColor(getResources().getColor(R.color.me_customermanager_tab_end));
        ClickableSpan about_user_agreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, UnifiedBrowserActivity.class);
                intent.putExtra("browser_type", "service");
                intent.putExtra("app_name", LoginActivity.this.getResources().getString(R.string.vwt_services_protocols));
                intent.putExtra("url", URLConnect.createHtmlUrl("/h5/html/agreeMent/index.html"));
                intent.putExtra("hideRight", true);
                LoginActivity.this.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan about_privacy_policy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, UnifiedBrowserActivity.class);
                intent.putExtra("browser_type", "service");
                intent.putExtra("app_name", LoginActivity.this.getResources().getString(R.string.vwt_services_privacy));
                intent.putExtra("url", URLConnect.createHtmlUrl("/h5/html/agreeMent/personalPrivacy.html"));
                intent.putExtra("hideRight", true);
                LoginActivity.this.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        SpannableStringBuilder spannableString = new SpannableStringBuilder(((TextView) findViewById(R.id.service_text)).getText());
        Log.i("登录页-spannableString", spannableString.toString());
        String fullText = getBaseContext().getString(R.string.vwt_services_all);
        Log.i("登录页-fullText", fullText);
        String clickText = getBaseContext().getString(R.string.about_user_agreement);
        String clickText2 = getBaseContext().getString(R.string.about_privacy_policy);
        Log.i("登录页-agreementText", clickText);
        Log.i("登录页-privacyText", clickText2);
        // Offsets are found in the vwt_services_all string but applied to the text read from
        // service_text. They line up because initViews set that view's text from the same resource
        // plus one trailing character.
        int start = fullText.indexOf(clickText);
        int end = start + clickText.length();
        Log.i("登录页-agreementStart", start + "");
        Log.i("登录页-agreementEnd", end + "");
        int start2 = fullText.indexOf(clickText2);
        int end2 = start2 + clickText2.length();
        // indexOf gives -1 when a phrase is not in the full text, for example in a translation
        // that words it differently. The guard then leaves that phrase unstyled instead of passing
        // a negative offset to setSpan.
        if (start >= 0) {
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_btn)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(about_user_agreement, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (start2 >= 0) {
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_btn)), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(about_privacy_policy, start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A zero-width space after the spans means the text ends with a character outside any
        // clickable span.
        spannableString.append("\u200B");
        // ClickableSpan taps are delivered only when the TextView has a link movement method; this
        // one comes from TextViewFixTouchConsume.
        serviceTextView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        serviceTextView.setText(spannableString);
        return serviceTextView;
    }

    /**
     * Builds slide-and-fade sets for switching between password and code input. The slide-out's
     * end listener swaps codeTextView for phoneCodeTextView and the phone_code_ll row for
     * divider_ll.
     */
    private void createSwitchAnimations() {
        // Arguments are fromX, toX, fromY, toY in pixels: the view slides in from 100 px to the
        // right of its place.
        Animation pwdVisibleAnimTranslateIn = new TranslateAnimation(100, 0, 0, 0);
        pwdVisibleAnimTranslateIn.setDuration(100);
        // Fill-after keeps the final position once the animation ends instead of snapping back.
        pwdVisibleAnimTranslateIn.setFillAfter(true);

        Animation pwdVisibleAnimTranslateOut = new TranslateAnimation(0, 130, 0, 0);
        pwdVisibleAnimTranslateOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                codeTextView.setVisibility(View.GONE);
                phoneCodeTextView.setVisibility(View.VISIBLE);
                findViewById(R.id.phone_code_ll).setVisibility(View.GONE);
                findViewById(R.id.divider_ll).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        pwdVisibleAnimTranslateOut.setDuration(100);
        pwdVisibleAnimTranslateOut.setFillAfter(true);

        Animation pwdVisibleAnimFadeIn = new AlphaAnimation(0, 1);
        pwdVisibleAnimFadeIn.setDuration(100);
        Animation pwdVisibleAnimFadeOut = new AlphaAnimation(1, 0);
        pwdVisibleAnimFadeOut.setDuration(100);

        // true makes the set's children share one interpolator, so slide and fade progress
        // together.
        AnimationSet pwdVisibleAnimShowIn = new AnimationSet(true);
        pwdVisibleAnimShowIn.addAnimation(pwdVisibleAnimTranslateIn);
        pwdVisibleAnimShowIn.addAnimation(pwdVisibleAnimFadeIn);

        AnimationSet pwdVisibleAnimShowOut = new AnimationSet(true);
        pwdVisibleAnimShowOut.addAnimation(pwdVisibleAnimTranslateOut);
        pwdVisibleAnimShowOut.addAnimation(pwdVisibleAnimFadeOut);
    }

    /**
     * 初始化视频播放器
     */
    private void initVideoPlayer() {
        // Tries the remote video config first. On error it falls back to provideStaticConfig, and
        // if that also fails the player is hidden. Every outcome touches views, so each one is
        // applied through runOnUiThread.
        try {
            // 从XML布局中获取播放器视图
            loginVideoPlayer = (LoginVideoPlayer) findViewById(R.id.login_video_player);

            // 初始化视频管理器
            loginVideoManager = new LoginVideoManager();

            // 获取视频数据并播放
            loginVideoManager.fetchVideoConfig(new LoginVideoManager.VideoDataCallback() {
                @Override
                public void onConfigLoaded(String videoUrl, String coverUrl, String clickUrl) {
                    // 在UI线程中设置视频数据并播放
                    runOnUiThread(() -> showVideo(videoUrl, coverUrl, clickUrl));
                }

                @Override
                public void onConfigError(String error) {
                    // 请求失败，改用备用配置
                    loginVideoManager.provideStaticConfig(new LoginVideoManager.VideoDataCallback() {
                        @Override
                        public void onConfigLoaded(String videoUrl, String coverUrl, String clickUrl) {
                            runOnUiThread(() -> showStaticVideo(videoUrl, coverUrl, clickUrl));
                        }

                        @Override
                        public void onConfigError(String error) {
                            runOnUiThread(() -> hideVideo());
                        }

                        private void showStaticVideo(String videoUrl, String coverUrl, String clickUrl) {
                            // The null checks cover a layout without the player view;
                            // setVideoClickListener is attached only after data is set.
                            if (loginVideoPlayer != null) {
                                loginVideoPlayer.setVideoData(videoUrl, coverUrl, clickUrl);
                                setVideoClickListener();
                            }
                        }

                        private void hideVideo() {
                            if (loginVideoPlayer != null) {
                                loginVideoPlayer.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                private void showVideo(String videoUrl, String coverUrl, String clickUrl) {
                    if (loginVideoPlayer != null) {
                        loginVideoPlayer.setVideoData(videoUrl, coverUrl, clickUrl);
                        setVideoClickListener();
                    }
                }

            });

        } catch (Exception e) {
            // A failed cast of the player view or a failure building the manager lands here, and
            // the player is hidden so the screen works without video.
            e.printStackTrace();
            // 异常时隐藏播放器
            if (loginVideoPlayer != null) {
                loginVideoPlayer.setVisibility(View.GONE);
            }
        }
    }

    private void onVideoClick(String clickUrl) {
        // An empty click URL from the video does nothing.
        if (StringUtils.isNotEmpty(clickUrl)) {
            openUrl(clickUrl);
        }
    }

    private void openUrl(String url) {
        // The browser activity gets the video-details title and the caller's URL unchanged; a
        // failure to start it is printed and ignored.
        try {
            Intent intent = new Intent();
            intent.setClass(this, UnifiedBrowserActivity.class);
            intent.putExtra("browser_type", "service");
            intent.putExtra("app_name", getString(R.string.video_details));
            intent.putExtra("url", url);
            intent.putExtra("hideRight", true);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadUserHead() {
        UserHeadUtil.setUserHead(headImageView);
    }

    private void initSysUrl(){
        // Seeds the default server URL only when none is stored, and records the current version
        // name as the install version at the same time. Both therefore happen only while sysUrl is
        // empty.
        if (StringUtils.isEmpty(cache.getAsString("sysUrl"))) {
            cache.put("sysUrl", "https://server.example/");
            String vers = AppUtils.getVersionName(LoginActivity.this);
            VersionModel.getInstance().saveInstallVersion(vers);
        }
    }

    private void setVideoClickListener() {
        if (loginVideoPlayer != null) {
            // Every click reports the URL supplied by the player, which onVideoClick ignores when
            // empty.
            loginVideoPlayer.setOnVideoClickListener(clickUrl -> onVideoClick(clickUrl));
        }
    }

    private Bitmap toRoundBitmap(Bitmap bitmap) {
        return ImageUtils.toRound(bitmap);
    }


    private Bitmap decodeBase64Bitmap(String base64) {
        // Returns null for malformed Base64, because decode throws and the catch handles it.
        // BitmapFactory also returns null for bytes that are not an image. requestVerificationCode
        // treats null as a failed fetch.
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception ignore) {
            return null;
        }
    }


    private void refreshLanguageName() {
        // Shows the current language name. onCreate calls this after the language row is bound, so
        // the label is filled on first display.
        if(languageTextView != null){
            String languageName = VWeChatApplication.getCurrentLanguageName(this);
            languageTextView.setText(languageName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras and cache are read before super.onCreate. The cache must exist before
        // initSysUrl, initViews and the receivers use it further down.
        pendingContent = getIntent().getStringExtra("content");
        cache = ACache.get(this);
        super.onCreate(savedInstanceState);
        new TitleBar().setStatusBarColor(this, R.color.subscribe_item_selected_bg);
        ImmersionBar.with(this)
                .statusBarDarkFont(true).init();
        // The layout must be set before initVideoPlayer and every findViewById below.
        setContentView(R.layout.login2);
        initVideoPlayer();

        loginIntentFilter = new IntentFilter(Constant.LOGIN_BROAD);
        myBroadcast = new MyBroadcast();
        // From API 33 the exported flag can be passed. RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering to these receivers, while system broadcasts such as
        // ACTION_CLOSE_SYSTEM_DIALOGS still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myBroadcast, loginIntentFilter, RECEIVER_NOT_EXPORTED);
            registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myBroadcast, loginIntentFilter);
            registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        // Marks the login page as started; Back in onKeyDown writes false.
        cache.put("start", "true");

        cache.put("login_time", System.currentTimeMillis() + "");
        findViewById(R.id.login_submit).setOnClickListener(this);
        // The second submit button is wired to the shared click handler but hidden, and it has no
        // case in onClick.
        Button loginSubmit2 = (Button) findViewById(R.id.login_submit2);
        loginSubmit2.setOnClickListener(this);
        loginSubmit2.setVisibility(View.GONE);
        loginSubmitButton = (Button) findViewById(R.id.login_submit);
        // Runs before initViews so a first launch already has a server URL stored when the views
        // and later requests read it.
        initSysUrl();
        initViews();
        createSwitchAnimations();
        // The activity is passed for each of the presenter's four constructor arguments.
        loginPresenter = new AutoLoginPresenter(this, this, this, this);

        String isTiShi = getIntent().getStringExtra("isTiShi");
        // A non-empty isTiShi extra is shown as a one-button warning dialog.
        if (!StringUtils.isEmpty(isTiShi)) {
            AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
            builder.setTitle(R.string.prompt_warm_tips);
            builder.setMessage(isTiShi);
            // 设置确定按钮，点击后提示对话框消失
            builder.setPositiveButton(R.string.common_confirm, null);
            builder.show();
        }
        // Sets the initial button state from the restored name and password before any typing.
        updateLoginButtonState();

        String str = cache.getAsString("firstInstall");
        // A null or "true" firstInstall means the agreement has not been accepted. The agreement
        // dialog then holds the image-code fetch until Agree is tapped, while the else branch
        // fetches at once and also checks the version unless isQuite is set.
        if(str == null || str.equals("true")){
            // 尚未同意服务协议，先显示协议
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
            builder.setTitle(R.string.login_service_agreement_title);
            builder.setView(buildServiceAgreementText())
                    .setCancelable(false).setNegativeButton(getString(R.string.agree), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 不是第一次启动app
                            cache.put("firstInstall","false");
                            serviceCheckBox.setChecked(true);
                            requestVerificationCode();
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.disagree_and_exit,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Ends the whole process rather than just this activity.
                            System.exit(0);
                        }
                    });
            builder.create().show();
        }else{
            if (!getIntent().getBooleanExtra("isQuite", false)) {
                // false is passed to checkVersion; the quit flag from the intent skips the version
                // check entirely.
                new VersionCheck(LoginActivity.this).checkVersion(false);
            }
            requestVerificationCode();

        }
        // The language row opens LanguageSelectionActivity; its label is refreshed once below.
        languageTextView = (TextView) findViewById(R.id.tv_language_selection);
        LinearLayout languageLayout = (LinearLayout) findViewById(R.id.language_selection_ll);
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, LanguageSelectionActivity.class);
                LoginActivity.this.startActivity(intent);
            }
        });
        // 刷新语言名字，以显示界面第一次加载执行
        refreshLanguageName();
    }

    /**
     * Binds views, restores the saved name and password, wires listeners and builds the clickable
     * agreement text in service_text. It has to run after setContentView and after cache is set,
     * and before buildServiceAgreementText reads service_text.
     */
    public void initViews() {
        activatedCount = Integer.parseInt(getString(R.string.activiced_count));
        serviceCheckBox = (CheckBox) findViewById(R.id.service_checkbox);
        userNameEdit = ((EditText) findViewById(R.id.user_name));
        passwordEdit = ((EditText) findViewById(R.id.user_pwd));
        getPwdTextView = ((TextView) findViewById(R.id.login_get_pwd));
        registerTextView = ((TextView) findViewById(R.id.login_regedit));
        // The login name comes from LoginUtil.getLN and the password from cache key passWord;
        // either may be empty.
        userNameEdit.setText(LoginUtil.getLN(activity));
        passwordEdit.setText(cache.getAsString("passWord"));
        headImageView = (ImageView) findViewById(R.id.login_toxiang_iv);
        problemLayout = (LinearLayout) findViewById(R.id.login_problem_ll); // 进入问题
        deleteUserNameLayout = (LinearLayout) findViewById(R.id.login_delusername);
        forgetPwdButton = (Button) findViewById(R.id.forget_pwd_btn); // 忘记密码
        helpFeedbackButton = (Button) findViewById(R.id.help_feedback_btn); // 帮助反馈
        loginButton = (Button) findViewById(R.id.cancle_btn); // 取消
        problemTextView = (TextView) findViewById(R.id.login_problem_tv); // 问题
        pwdVisibleImage = (ImageView) findViewById(R.id.pwd_is_visible_iv); // 密码可见
        codeTextView = (TextView) findViewById(R.id.code_iv);   // 获取验证码
        phoneCodeTextView = (TextView) findViewById(R.id.phone_code_iv);   // 获取验证码
        findViewById(R.id.login_delpassword).setOnClickListener(this);

        identifyCodeEdit = (EditText) findViewById(R.id.identify_code);
        identifyImage = (ImageView) findViewById(R.id.identify_img);
        findViewById(R.id.identify);
        identifyRefreshView = findViewById(R.id.identify_refresh);
        identifyImage.setOnClickListener(this);
        identifyRefreshView.setOnClickListener(this);

        phoneCodeTextView.setOnClickListener(this);
        getPwdTextView.setOnClickListener(this);
        problemLayout.setOnClickListener(this);
        forgetPwdButton.setOnClickListener(this);
        helpFeedbackButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        codeTextView.setOnClickListener(this);

        String loginName = LoginUtil.getLN(activity);
        boolean isRegedit = getIntent().getBooleanExtra("isRegedit", false);
        boolean isForget = getIntent().getBooleanExtra("setNewPWD", false);
        // After a password reset, the toast wording depends on isJH.
        if (isForget) {
            if (getIntent().getBooleanExtra("isJH", false)) {
                showToast(getString(R.string.registration_success_password_sent));
            } else {
                showToast(getString(R.string.password_sent_by_sms));
            }
        }
        // With no stored login name, or when arriving from registration, the round default icon_v
        // is shown. Registration also clears the name field; otherwise a non-empty phoneNumStr
        // extra fills it. The BitmapDrawable cast requires icon_v to be a bitmap resource.
        if (StringUtils.isEmpty(loginName) || isRegedit) {
            BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(activity,
                    R.drawable.icon_v);
            headImageView.setImageBitmap(toRoundBitmap(drawable.getBitmap()));
            if (!isRegedit) {
                String phoneNumStr = getIntent().getStringExtra("phoneNumStr");
                if (!StringUtils.isEmpty(phoneNumStr)) {
                    userNameEdit.setText(phoneNumStr);
                }
            } else {
                userNameEdit.setText("");
            }
        } else {
            loadUserHead();
        }

        deleteUserNameLayout.setOnClickListener(this);
        // After each edit, the delete button appears only for non-empty text, and the saved head
        // appears only when the text equals the stored login name. Any other text shows the
        // default icon, and the button state is recomputed.
        userNameEdit.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable s) {
                if (userNameEdit.getText().toString().isEmpty()) {
                    deleteUserNameLayout.setVisibility(View.GONE);
                } else {
                    deleteUserNameLayout.setVisibility(View.VISIBLE);
                }
                String ln = LoginUtil.getLN(LoginActivity.this);
                if (s.toString().equals(ln) && !StringUtils.isEmpty(ln)) {
                    // afterTextChanged already runs on the UI thread, where runOnUiThread executes
                    // the Runnable immediately.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadUserHead();
                        }
                    });
                } else {
                    BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(activity, R.drawable.icon_v);
                    headImageView.setImageBitmap(toRoundBitmap(drawable.getBitmap()));
                }
                updateLoginButtonState();
            }

        });
        identifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing the image code can complete the conditions for enabling submit.
                updateLoginButtonState();
            }
        });
        userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The delete button shows only while the field has focus and text; losing focus
                // always hides it.
                if (hasFocus && !"".equals(userNameEdit.getText().toString())) {
                    deleteUserNameLayout.setVisibility(View.VISIBLE);
                } else {
                    deleteUserNameLayout.setVisibility(View.GONE);
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }

        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        registerTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 1为注册
                Intent intent = new Intent(LoginActivity.this, VerifyPhoneNumActivity.class);
                // Type "1" tells VerifyPhoneNumActivity to run registration.
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });
        headImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shifts the six tap times left and appends the newest. If the oldest is within
                // the last 800 ms, six taps fell in that window. Example: taps at 10000, 10150 …
                // 10750 ms give 10000 > 10750 - 800 = 9950, so the dialog opens. The array is not
                // cleared afterwards, so a seventh quick tap opens it again.
                System.arraycopy(recentClickTimes, 1, recentClickTimes, 0, recentClickTimes.length - 1);
                recentClickTimes[recentClickTimes.length - 1] = SystemClock.uptimeMillis();
                if (recentClickTimes[0] > SystemClock.uptimeMillis() - 800) {
                    showServerSettingsDialog();
                }

            }
        });

        // Uses its own rule, unlike updateLoginButtonState. It requires a valid phone number, a
        // non-blank password and a ticked box, and ignores the image code. It also runs when
        // updateLoginButtonState ticks the box itself.
        serviceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (UIHelper.isPhoneNumber(userNameEdit.getText().toString())
                        && passwordEdit.getText().toString().trim().length() != 0
                        && serviceCheckBox.isChecked()) {
                    loginSubmitButton.setEnabled(true);
                    loginSubmitButton.setBackgroundResource(R.drawable.button_bg);
                } else {
                    loginSubmitButton.setEnabled(false);
                    loginSubmitButton.setBackgroundResource(R.drawable.btn_unable_bg);
                }
            }
        });

        // Same two link spans as buildServiceAgreementText, applied here to the on-screen
        // service_text.
        ClickableSpan about_user_agreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, UnifiedBrowserActivity.class);
                intent.putExtra("browser_type", "service");
                intent.putExtra("app_name", LoginActivity.this.getResources().getString(R.string.vwt_services_protocols));
                intent.putExtra("url", URLConnect.createHtmlUrl("/h5/html/agreeMent/index.html"));
                intent.putExtra("hideRight", true);
                LoginActivity.this.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan about_privacy_policy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, UnifiedBrowserActivity.class);
                intent.putExtra("browser_type", "service");
                intent.putExtra("app_name", LoginActivity.this.getResources().getString(R.string.vwt_services_privacy));
                intent.putExtra("url", URLConnect.createHtmlUrl("/h5/html/agreeMent/personalPrivacy.html"));
                intent.putExtra("hideRight", true);
                LoginActivity.this.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        TextView serviceTextView = (TextView) findViewById(R.id.service_text);
        String fullText = getBaseContext().getString(R.string.vwt_services_all);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(fullText);
        String clickText = getBaseContext().getString(R.string.about_user_agreement);
        String clickText2 = getBaseContext().getString(R.string.about_privacy_policy);
        int start = fullText.indexOf(clickText);
        int end = start + clickText.length();
        int start2 = fullText.indexOf(clickText2);
        int end2 = start2 + clickText2.length();
        // Each span is added only when its phrase was found; a missing phrase leaves plain text.
        if (start >= 0) {
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_btn)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(about_user_agreement, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (start2 >= 0) {
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_btn)), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(about_privacy_policy, start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        spannableString.append("\u200B");
        serviceTextView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        serviceTextView.setText(spannableString);
    }

    /**
     * Disables the refresh controls and clears the code field and image on the UI thread, then
     * sends request 6039 with the device UUID from a new thread. Both outcome paths enable the
     * controls again so the user can retry.
     */
    public void requestVerificationCode() {
        identifyRefreshView.setEnabled(false);
        identifyImage.setEnabled(false);
        identifyCodeEdit.setText(null);
        identifyImage.setImageDrawable(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> data = new HashMap<>();
                data.put("imei", DeviceUtil.getDeviceUuid(LoginActivity.this));
                String string = HttpUtil.getInstance().requestRSA(data, "6039");
                // A null parse result or any code other than "0000" takes the failure branch.
                final HttpResponse response = JSON.parseObject(string, HttpResponse.class);
                if (response != null && "0000".equals(response.getResponseCode())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            identifyRefreshView.setEnabled(true);
                            identifyImage.setEnabled(true);
                            // The response body is a Base64 image; a body that does not decode
                            // still shows the failure toast.
                            Bitmap bitmap = decodeBase64Bitmap(response.getResponseBody());
                            if (bitmap != null) {
                                identifyImage.setImageBitmap(bitmap);
                            } else {
                                showToast2(getString(R.string.verification_code_get_failed_retry));
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            identifyImage.setEnabled(true);
                            identifyRefreshView.setEnabled(true);
                            showToast2(getString(R.string.verification_code_get_failed_retry));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Prefills the fields from cached sysUrl and sysSocket, with the default URL when none is
     * stored. Confirm stores the trimmed values even when empty; an empty sysUrl makes initSysUrl
     * reseed the default on the next create.
     */
    protected void showServerSettingsDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.login_dialog_text_entry, null);
        ipEdit = (EditText) view.findViewById(R.id.ip_edit);
        String sysUrl = cache.getAsString("sysUrl");
        if (!StringUtils.isEmpty(sysUrl)) {
            ipEdit.setText(sysUrl);
        } else {
            ipEdit.setText("https://server.example/");
        }
        final EditText socketEdit = (EditText) view.findViewById(R.id.socket_edit);
        socketEdit.setText(cache.getAsString("sysSocket"));

        new MyAlertDialog.Builder(this)
                .setTitle(R.string.network_settings_title)
                .setView(view)
                .setPositiveButton(R.string.common_confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String sysUrl = ipEdit.getText().toString().trim();
                                cache.put("sysUrl", sysUrl);
                                cache.put("sysSocket", socketEdit.getText().toString().trim());
                            }
                        }).create().show();
    }

    /**
     * A valid phone number that accepted the agreement before (cache key "LoginActivity" plus the
     * number equal to "true") ticks the box. Submit is enabled when the box, password and image
     * code are all filled, and disabled only when the password or name is empty. Otherwise the
     * previous state stays: for example, an unticked box with name and password filled runs
     * neither branch.
     */
    public void updateLoginButtonState() {
        if (UIHelper.isPhoneNumber(userNameEdit.getText().toString())) {
            String agreed = cache.getAsString("LoginActivity" + userNameEdit.getText().toString());
            if (agreed != null && agreed.equals("true")) {
                serviceCheckBox.setChecked(true);
            }
        }
        if (serviceCheckBox.isChecked()
                && passwordEdit.getText().toString().trim().length() != 0
                && identifyCodeEdit.getText().toString().trim().length() != 0) {
            loginSubmitButton.setEnabled(true);
            loginSubmitButton.setBackgroundResource(R.drawable.button_bg);
        } else if (passwordEdit.getText().length() == 0
                || userNameEdit.getText().length() == 0) {
            loginSubmitButton.setEnabled(false);
            loginSubmitButton.setBackgroundResource(R.drawable.btn_unable_bg);
        }
    }

    @Override
    public void showToast2(CharSequence msg) {
        try {
            // A null msg throws here and is printed by the catch, as is any failure inside
            // buiderShow.
            buiderShow(msg.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showValidateDialog() {
    }

    @Override
    public void hideLoading() {
        // An existing dialog is kept as is; resetLoginState must null the field before a new one
        // can be shown.
        if (loginDialog != null) {
            return;
        }
        loginDialog = new LoginDialogFragment();
        loginDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Opens the system installer for the APK at path: from API 24 through a FileProvider content
     * URI with a read grant, below that through a file URI. On API 26 and later without install
     * permission, it prompts only on the first call and then returns without installing.
     */
    public void installNormal(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this.activity, "com.bramero.vwechat.fileProvider", new File(path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                boolean haveInstallPermission = this.activity.getPackageManager().canRequestPackageInstalls();
                if (!haveInstallPermission) {
                    // After the first prompt, later calls without permission return silently.
                    if (installPromptCount == 0) {
                        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
                        builder.setTitle(R.string.security_reminder).setCancelable(false).setMessage(R.string.security_install_permission).setPositiveButton(R.string.common_confirm,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Uri packageUri = Uri.parse("package:" + LoginActivity.this.getPackageName());
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                                        // The path is kept in the application object so
                                        // onActivityResult can retry after the settings screen
                                        // returns with request 9876.
                                        VWeChatApplication.getInstance().setInstallPath(path);
                                        startActivityForResult(intent, 9876);
                                    }
                                }).setNegativeButton(R.string.common_cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();

                        installPromptCount++;
                    }
                    return;
                }
            }
        } else {
            intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
        }
        try {
            this.activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts permission prompts; it is only ever raised from 0 to 1.
     */
    int installPromptCount = 0;

    /**
     * Request 9876 retries the install with the stored path; if permission is still missing, the
     * call just returns because the prompt was already used. Any result with data then fills the
     * name and presenter credentials. 1001/1002 logs in with the new password through login(3),
     * and 1002/1003 through login(1).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AutoLoginPresenter presenter = (AutoLoginPresenter) this.loginPresenter;
        if (requestCode == 9876 && StringUtils.isNotEmpty(VWeChatApplication.getInstance().getInstallPath())) {
            installNormal(VWeChatApplication.getInstance().getInstallPath());
        }
        // Results without data, such as a cancelled screen, stop here, after the install retry has
        // already had its chance.
        if (data == null) {
            return;
        }
        userNameEdit.setText(data.getStringExtra("phone_num"));
        presenter.setPassword(data.getStringExtra("phone_pwd"));
        presenter.setPhoneNum(data.getStringExtra("phone_num"));
        if (requestCode == 1001 && resultCode == 1002) {
            passwordEdit.setText(data.getStringExtra("phone_pwd"));
            presenter.login(3);
        } else if (requestCode == 1002 && resultCode == 1003) {
            presenter.login(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 取消
            case R.id.cancle_btn:
                hideProblemPanel(problemLayout);
                break;
            // 忘记密码
            case R.id.forget_pwd_btn:
                hideProblemPanel(problemLayout);
                Intent intent = new Intent(this, VerifyCodeActivity.class);
                // Type "0" requests a password change; the current name field is passed along as
                // the phone number.
                intent.putExtra("type", "0"); // type=0 修改密码 type=1 注册
                intent.putExtra("phone_num", userNameEdit.getText().toString());
                startActivityForResult(intent, 1001);
                break;
            // 帮助反馈
            case R.id.help_feedback_btn:
                hideProblemPanel(problemLayout);
                String fankui_url = URLConnect.createHtmlUrl("/h5/html/helpBack/index.html");
                Intent fankuiIntent = new Intent();
                fankuiIntent.setClass(this, UnifiedBrowserActivity.class);
                fankuiIntent.putExtra("browser_type", "service");
                fankuiIntent.putExtra("app_name", "");
                fankuiIntent.putExtra("url", fankui_url);
                fankuiIntent.putExtra("hideRight", true);
                startActivity(fankuiIntent);
                break;
            // 问题
            case R.id.login_problem_ll:
                showProblemPanel(v);
                break;
            // 登录
            case R.id.login_submit:
                // A trimmed name and password are required. The image code goes to the presenter
                // as its token without a check here.
                if (userNameEdit.getText().toString().trim().length() != 0) {
                    if (passwordEdit.getText().toString().trim().length() != 0) {
                        AutoLoginPresenter presenter = (AutoLoginPresenter) this.loginPresenter;
                        presenter.setPassword(passwordEdit.getText().toString().trim());
                        presenter.setPhoneNum(userNameEdit.getText().toString().trim());
                        // The presenter receives the trimmed values, not the raw field text.
                        presenter.setToken(identifyCodeEdit.getText().toString().trim());
                        if (isCodeLogin) {
                            presenter.login(1);
                        } else {
                            presenter.login(3);
                        }
                    } else {
                        buiderShow(getString(R.string.please_enter_password));
                    }
                } else {
                    buiderShow(getString(R.string.please_enter_phone_number));
                }
                break;
            // 切换密码可见
            case R.id.login_delpassword:
                if (pwdVisible) {
                    pwdVisibleImage.setBackgroundResource(R.drawable.pwd_invisible_img);
                    pwdVisible = false;
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    pwdVisibleImage.setBackgroundResource(R.drawable.pwd_visible_img);
                    pwdVisible = true;
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Changing the transformation method moves the cursor, so it is put back at the
                // end of the password.
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
                break;
            case R.id.identify_img:
            case R.id.identify_refresh:
                // The image and the refresh button both fetch a fresh image code.
                requestVerificationCode();
                break;
            // 删除 用户名
            case R.id.login_delusername:
                // Clearing the name also clears the password, and the name watcher then resets the
                // head and button state.
                userNameEdit.setText("");
                passwordEdit.setText("");
                deleteUserNameLayout.setVisibility(View.GONE);
                break;
            case R.id.code_iv: // 验证码获取
                // Both code buttons need a valid phone number and report to messageHandler. They
                // differ only in the last argument, "0" here and "1" for phone_code_iv.
                if (UIHelper.isPhoneNumber(userNameEdit.getText().toString().trim())) {
                    showLoadingDialog(getString(R.string.getting_verification_code));
                    GetCodeTask.requestCode(this, userNameEdit.getText().toString().trim(), messageHandler, "0");
                } else {
                    buiderShow(getString(R.string.please_enter_valid_phone_number));
                }
                break;
            case R.id.login_get_pwd: // 跳转验证码登录
                CodeLoginActivity.startLogin(this, userNameEdit.getText().toString().trim());
                break;
            // 获取验证码
            case R.id.phone_code_iv:
                if (UIHelper.isPhoneNumber(userNameEdit.getText().toString().trim())) {
                    showLoadingDialog(getString(R.string.getting_verification_code));
                    GetCodeTask.requestCode(this, userNameEdit.getText().toString().trim(), messageHandler, "1");
                } else {
                    buiderShow(getString(R.string.please_enter_phone_number));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single item; onMenuItemSelected opens the server dialog for any item.
        menu.add(R.string.network_settings_title);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 释放视频播放器资源
        if (loginVideoPlayer != null) {
            loginVideoPlayer.release();
        }
        // 清理视频管理器
        if (loginVideoManager != null) {
            loginVideoManager.shutdown();
        }
        // Both receivers are registered in onCreate. unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered.
        unregisterReceiver(myBroadcast);
        unregisterReceiver(homeKeyReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for every key, before the key is checked, so any key press removes the progress
        // dialog and clears the auto-login state.
        resetLoginState();
        //返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With the panel open, Back only collapses it and returns without leaving.
            if (problemExpanded) { // 返回键
                hideProblemPanel(problemLayout);
                return false;
            }
            // Leaving through Back marks the page not started, drops any pending share intent,
            // finishes the tracked activities, broadcasts the close event and finishes this one.
            isForeground = false;
            cache.put("start", "false");

            VWeChatApplication.getInstance().setShareIntent(null);
            ActivityManager.finishActivities();
            LoginUtil.sendCloseLogin(activity.getApplicationContext());
            finish();
            return true;
        }else if (keyCode == KeyEvent.KEYCODE_HOME) {
            isForeground = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With no argument, the password field is cleared if the auto-login flag is set, and the flag
     * is then always cleared; any argument skips both. An existing dialog is dismissed in both
     * cases, unless the activity is finishing, in which case loginDialog stays non-null.
     */
    private void resetLoginState(int... IS_CLOSE) {
        if (IS_CLOSE.length == 0) {
            if (VWeChatApplication.getInstance().isAuto) {
                passwordEdit.setText("");
            }
            VWeChatApplication.getInstance().setAuto(false);
        }
        if (loginDialog != null) {
            if (!LoginActivity.this.isFinishing()) {
                loginDialog.dismiss();
                loginDialog.onDestroy();
                loginDialog = null;
            }
        }
    }


    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        showServerSettingsDialog();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        //暂停视频播放
        if (loginVideoPlayer != null) {
            // Playback pauses with the activity and is resumed in onResume.
            loginVideoPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        //恢复视频播放
        if (loginVideoPlayer != null) {
            loginVideoPlayer.resume();
            // Resumes playback and refreshes the player's controls to match its state.
            loginVideoPlayer.updatePlaybackViews();
        }
        // 提示dialog只显示一个
        if (!LoginActivity.this.sdCardDialogShowing && !StringUtils.defaultIfEmpty(ACache.get().getAsString("firstInstall")).equals("")) {
            showSdCardDialog();
        }
        if (!LoginActivity.this.networkDialogShowing && !NetworkUtils.isConnected(this)) {
            showNetworkDialog();
        }
    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Receives GetCodeTask results after the loading dialog goes. what 1 with obj "0" starts the
     * countdown, what 1 with other obj shows the voice-call notice, what 2 shows obj as the error,
     * and anything else shows a generic failure.
     */
    private final Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissLoadingDialog();
            // obj is cast before the switch, so every message must carry a String or null.
            String s = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    if ("0".equals(s)) {
                        // Example: an activatedCount of 60 gives a 60000 ms countdown ticking
                        // every second.
                        new TimeCount(activatedCount * 1000L, 1000).start();
                    } else {
                        showToast(getString(R.string.voice_code_will_call_keep_phone_available));
                    }
                    break;
                case 2:
                    buiderShow((String) msg.obj);
                    break;
                default:
                    buiderShow(getString(R.string.get_verification_code_failed));
                    break;
            }
        }
    };

    /**
     * Locks codeTextView while counting down and unlocks it at the end; phoneCodeTextView is not
     * touched.
     */
    private class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            codeTextView.setEnabled(true);
            codeTextView.setText(getString(R.string.verification_code));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division truncates, so 45500 ms remaining shows as 45 seconds.
            codeTextView.setText(String.format(getString(R.string.getting_verification_code_with_time), (millisUntilFinished / 1000)));
            codeTextView.setEnabled(false);
        }
    }

    // 监听Home键和最近任务键
    private final BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        // Values of the reason extra on ACTION_CLOSE_SYSTEM_DIALOGS that this receiver tells
        // apart.
        final String SYSTEM_REASON = "reason";
        final String SYSTEM_HOME_KEY = "homekey";
        final String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    //表示按了home键,程序到了后台
                    LoginActivity.this.isForeground = false;
                } else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {
                    //表示长按home键,显示最近打开的程序的listview
                    String string = StringUtils.defaultIfEmpty(ACache.get().getAsString("firstInstall"));
                    // On the recent-apps key, if the lifecycle manager still counts the app as
                    // foreground and firstInstall is non-empty, this activity is reported to it as
                    // stopped.
                    if(VWeChatApplication.getInstance().getAppLifecycleManager().isForeground() && !string.equals("")){
                        VWeChatApplication.getInstance().getAppLifecycleManager().onActivityStopped(LoginActivity.this);
                    }
                }
            }
        }
    };
}
