/*
 * Shows a QR code page either for the signed-in user or, when opened with the is_from_group extra,
 * for a group, and lets the user save that code as an image. onCreate reads the extras, builds a
 * QrCodePersenterImpl, binds the views and then calls start2. Every view must exist by then,
 * because the presenter's first callback, loadHeadAvatar, arrives synchronously. The presenter
 * later calls back through QrCodeView to place the QR bitmap, avatar and user details, and in
 * group mode those details are replaced with the group name. Leaving by the back bar or the back
 * key broadcasts a refresh for the group conversation before the page finishes.
 */
package com.bramero.vwechat.ui.setting.qrcode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.common.util.GroupCircleIconUtil;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.chatgroup.model.GroupsModel;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.common.MyURLSpan;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.view.UserHeadUtil;
import com.rennodor.utils.DensityUtils;

import java.util.List;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity implements QrCodeView, RequestView {

    private TextView tipRemark;
    private LinearLayout moreBackButton;
    private LinearLayout qrCodeMore;
    private TextView title;
    private TextView tipInfo;
    private ImageView personAvatar;
    private ImageView logoPersonAvatar;
    private RelativeLayout qrPicLayout;
    private ImageView qrPic;
    private TextView nameText;
    private TextView firstJobText;
    private TextView endJobText;
    private TextView dutyText;
    /**
     * Read from the launch intent before the presenter is built, because the presenter keeps its
     * own copy and a later change here would not reach it.
     */
    private boolean fromGroup = false;
    /**
     * Stays null unless the intent carries is_from_group; group is looked up from it once and
     * supplies the group name and icon.
     */
    private String groupId;
    private GroupBean group;
    private FrameLayout logoFrame;
    private FrameLayout avatarFrame;
    /**
     * Created in onCreate; drives the token fetch, QR generation, user info and saving.
     */
    private QrCodePersenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about);

        //是否从群聊进入，或者群资料
        Intent intent = this.getIntent();
        // The extras are read only when this key is present, so a plain launch keeps fromGroup
        // false and leaves groupId and group null.
        if (intent.hasExtra("is_from_group")) {
            fromGroup = intent.getBooleanExtra("is_from_group", false);
            groupId = intent.getStringExtra("group_id_");
            group = new GroupsModel().getGroupById(groupId);
        }
        presenter = new QrCodePersenterImpl(AboutActivity.this, fromGroup, groupId);
        initViews();
        bindListeners();
        // initViews and bindListeners must run before this, because start2 calls loadHeadAvatar at
        // once and that writes to personAvatar.
        presenter.start2();
        setupInstructionText();
    }
    /**
     * Turns the HTML install-instruction string into styled text, replaces its links with
     * MyURLSpan and makes the text clickable.
     */
    private void setupInstructionText() {
        CharSequence raw = getString(R.string.client_install_instruction);
        // Newlines become <br> first because Html.fromHtml treats raw newlines as ordinary
        // whitespace and would join the lines.
        Spannable spText = (Spannable) Html.fromHtml(raw.toString().replace("\n", "<br>"));
        URLSpan[] spans = spText.getSpans(0, spText.length(), URLSpan.class);
        SpannableStringBuilder styledText = new SpannableStringBuilder(spText);
        // clearSpans removes every span, including HTML formatting, so only the re-added link
        // spans remain; their positions are read from spText, which still holds the originals.
        styledText.clearSpans();
        for (URLSpan span : spans) {
            styledText.setSpan(new MyURLSpan(ctx, span.getURL()), spText.getSpanStart(span), spText.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tipRemark.setText(styledText);
        // LinkMovementMethod is needed for taps on the spans to reach their click handling.
        tipRemark.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(tipRemark, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
    }

    private void bindListeners() {
        // The back bar takes the same exit path as the back key, so both send the refresh
        // broadcast.
        moreBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                quitGroupChat();
            }
        });
        qrCodeMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //展示二维码弹窗
                showQrDialog();
            }
        });
    }

    /**
     * Binds the views and makes the QR image a square sized to the screen width less an 80 dp
     * margin; in group mode it also switches the texts to the group layout.
     */
    private void initViews() {
        title = (TextView) findViewById(R.id.tv_title);
        tipInfo = (TextView) findViewById(R.id.tv_qr_tip_info);
        personAvatar = (ImageView) findViewById(R.id.iv_qr_person_avatar);
        logoPersonAvatar = (ImageView) findViewById(R.id.iv_qr_logo_person_avatar);
        qrPicLayout = (RelativeLayout) findViewById(R.id.rl_qr_pic);
        qrPic = (ImageView) findViewById(R.id.iv_qr_pic);
        moreBackButton = (LinearLayout) findViewById(R.id.more_back_btn);
        qrCodeMore = (LinearLayout) findViewById(R.id.ll_qr_code_more);
        nameText = (TextView) findViewById(R.id.detail_name_TV);
        firstJobText = (TextView) findViewById(R.id.detail_job_first_TV);
        endJobText = (TextView) findViewById(R.id.detail_jbo_end_TV);
        dutyText = (TextView) findViewById(R.id.detail_job_zhiwei_TV);
        tipRemark = (TextView) findViewById(R.id.tv_qr_tip_remark);
        logoFrame = ((FrameLayout) findViewById(R.id.fl_logo));
        avatarFrame = ((FrameLayout) findViewById(R.id.fl_avatar));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int widthPixels = metrics.widthPixels;
        // Example: on a 1080-pixel-wide screen where dp2px returns 240, qrSize is 840, and that
        // value is used for both width and height.
        int qrSize = widthPixels - DensityUtils.dp2px(this, 80);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) qrPic.getLayoutParams();
        params.width = qrSize;
        params.height = qrSize;
        qrPic.setLayoutParams(params);

        // Relies on group having been loaded in onCreate; showUserInfo applies the same group
        // layout again, because that call rewrites these views.
        if (fromGroup) {
            title.setText(R.string.group_qr_code);
            final String name = group.getGroupName();
            nameText.setText(name);
            tipInfo.setText(R.string.scan_qr_code_hint);
            nameText.setVisibility(View.VISIBLE);
            firstJobText.setVisibility(View.GONE);
            endJobText.setVisibility(View.GONE);
            dutyText.setVisibility(View.GONE);
        }
    }

    /**
     * 保存二维码图片
     */
    private void saveQrImage() {
        // The whole qrPicLayout is passed, not just the QR bitmap, so the saved picture contains
        // everything that layout draws.
        presenter.saveQrImage(qrPicLayout);
    }

    /**
     * Shows a full-width sheet anchored to the bottom with cancel and save actions. The dialog
     * object is created once and reused, but a fresh root view is inflated and its listeners are
     * bound on every call.
     */
    private void showQrDialog() {
        View root = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_personal_qrcode, null);
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            dialog = builder.create();
        }
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        // Content is set after show() because an AlertDialog installs its own layout when first
        // shown, and that layout would otherwise replace root.
        dialog.getWindow().setContentView(root);
        View cancelTV = root.findViewById(R.id.tv_cancel);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View save = root.findViewById(R.id.tv_persona_code_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveQrImage();
                dialog.dismiss();
            }
        });
        final Window window = dialog.getWindow();
        if (window != null) {
            // A transparent decor lets the inflated layout's own background show, and MATCH_PARENT
            // width with BOTTOM gravity pins the sheet edge to edge at the bottom of the screen.
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            final WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }

    // 通知刷新群会话后关闭页面
    private void quitGroupChat() {
        // Tells the chat side to refresh the conversation for the encoded group id, then closes
        // the page; the encoding is applied to groupId exactly as it was read from the intent.
        new ChatManager(ctx).broadcastRefresh(IMGroupUtil.encodeGroupId(groupId));

        finish();
    }

    // 点击返回键退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled and consumed; repeats from a held key, and all
        // other keys, return false and are not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            quitGroupChat();
            return true;
        }

        return false;
    }

    @Override
    public void showLoading() {
        // Posted to the UI thread because the presenter calls it from the token callback; it
        // closes the loading dialog that hideLoading opened before the group token request.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void showToast(final String erroMsg) {
        // Not posted to the UI thread; the presenter calls it from generateQrCode's UI-thread
        // runnable and from saveQrImage, which runs inside a click handler.
        Toast.makeText(AboutActivity.this, erroMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showUserInfo(final List superDepts, final String duty) {
        // Runs on the UI thread because, in group mode, this is reached from the token response
        // callback.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                nameText.setText(LoginUtil.getLNName());
                int size = superDepts.size();
                // endJobText is made visible first so each branch only needs to hide it; with an
                // empty list no branch runs, and both department texts keep their previous
                // content.
                endJobText.setVisibility(View.VISIBLE);
                if (1 == size) {
                    firstJobText.setText(((BaseContactBean) superDepts.get(0)).getName());
                    endJobText.setVisibility(View.GONE);
                } else if (2 == size) {
                    firstJobText.setText(((BaseContactBean) superDepts.get(1)).getName());
                    endJobText.setText(((BaseContactBean) superDepts.get(0)).getName());
                } else if (3 == size) {
                    firstJobText.setText(((BaseContactBean) superDepts.get(2)).getName() + "/"
                            + ((BaseContactBean) superDepts.get(1)).getName());
                    endJobText.setText(((BaseContactBean) superDepts.get(0)).getName());
                } else if (3 < size) {
                    firstJobText.setText(((BaseContactBean) superDepts.get(size - 1)).getName() + "/"
                            + ((BaseContactBean) superDepts.get(size - 2)).getName());
                    endJobText.setText(((BaseContactBean) superDepts.get(1)).getName());
                }
                if (null != duty && !duty.isEmpty()) {
                    dutyText.setVisibility(View.VISIBLE);
                    dutyText.setText(duty);
                } else {
                    dutyText.setVisibility(View.GONE);
                }
                // In group mode the user details just written are replaced by the same group
                // layout that initViews set, since this callback would otherwise overwrite it.
                if (fromGroup) {
                    final String name = group.getGroupName();
                    nameText.setText(name);
                    tipInfo.setText(R.string.scan_qr_code_hint);
                    nameText.setVisibility(View.VISIBLE);
                    firstJobText.setVisibility(View.GONE);
                    endJobText.setVisibility(View.GONE);
                    dutyText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void loadHeadAvatar() {
        // Fills the main avatar before any QR code exists; start2 calls this synchronously.
        if (fromGroup) {
            GroupCircleIconUtil.getInstance().loadGroupIcon(personAvatar, group);
        } else {
            UserHeadUtil.loadUserAvatar(personAvatar);
        }
    }

    /**
     * Receives the token-fetch failure text from requestToken and shows nothing.
     */
    @Override
    public void showToast2(CharSequence content) {
        //不做任何处理
    }

    @Override
    public void showQrBitmap(final Bitmap qrBitmap) {
        qrPic.setImageBitmap(qrBitmap);
        // The same avatar source as loadHeadAvatar is loaded into logoPersonAvatar, but only once
        // the QR bitmap is ready.
        if (fromGroup) {
            GroupCircleIconUtil.getInstance().loadGroupIcon(logoPersonAvatar, group);
        } else {
            UserHeadUtil.loadUserAvatar(logoPersonAvatar);
        }
    }

    @Override
    public void hideLoading() {
        // Shows the loading dialog on the UI thread; requestToken calls this just before the token
        // request starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
            }
        });
    }
}
