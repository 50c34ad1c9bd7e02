/*
 * Screen that shows one QR-code group invitation: who created the code, who scanned it, and a
 * confirm button. onCreate builds the presenter, wires the views and listeners, and then fills
 * them from the launching intent. Pressing confirm checks the local group record. If the scanned
 * member is already listed, the page just marks itself confirmed. Otherwise the presenter sends
 * the join request and calls back into onInviteSuccess, showToast2 and the loading methods. Each
 * of these posts its work through runOnUiThread, so the network listener can call them.
 */
package com.bramero.vwechat.ui.setting.qrcode.inviteDetail.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.chatgroup.model.GroupsModel;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.ui.setting.qrcode.inviteDetail.presenter.ValidateParesenterImpl;
import com.bramero.vwechat.ui.setting.qrcode.inviteDetail.presenter.ValidatePresenter;
import com.bramero.vwechat.view.HeadIconLoader;

/**
 * 此类描述的是:通过二维码邀请朋友的详情页面
 */

public class InviteDetailActivity extends BaseActivity implements RequestView, InviteSuccessView {

    private LinearLayout backButton;
    private ImageView inviterAvatar;
    private TextView inviterName;
    private TextView inviteNumText;
    private ImageView invitedAvatar;
    private TextView invitedName;
    private Button confirmButton;
    private String qrcodeCreaterId;
    private String operationMemberId;
    /**
     * Read from the launching intent in bindData; it is 0 when the group_id_ extra is missing.
     */
    private long groupId;
    private Context context;
    private WeixinService weixinService;
    private String operationMemberName;
    private String qrcodeCreaterName;
    /**
     * Chat row handed to MessageManager when the invite is marked confirmed; it is 0 if the intent
     * has none.
     */
    private int chatId;
    private ValidatePresenter presenter;

    /**
     * Set only from the intent. When it is true, bindData relabels, greys and disables the confirm
     * button.
     */
    private boolean isConfirmed = false; // 是否已经被确认

    /**
     * 关闭页面
     */
    private void closePage() {
        finish();
    }

    /**
     * 初始化页面上的View
     */
    private void initViews() {
        backButton = (LinearLayout) findViewById(R.id.more_back_btn);
        inviterAvatar = (ImageView) findViewById(R.id.iv_inviter_avatar);
        inviterName = (TextView) findViewById(R.id.tv_inviter_name);
        inviteNumText = (TextView) findViewById(R.id.tv_invite_num);
        invitedAvatar = (ImageView) findViewById(R.id.iv_invited_person_avatar);
        invitedName = (TextView) findViewById(R.id.tv_invited_person_name);
        confirmButton = (Button) findViewById(R.id.btn_ok);
    }

    /**
     * 绑定数据到页面上
     */
    private void bindData() {
        operationMemberId = getIntent().getStringExtra("operation_member_id");
        qrcodeCreaterId = getIntent().getStringExtra("qrcode_creater_id");
        // Names are looked up locally by ID. The check below may then replace the creator's name.
        operationMemberName = weixinService.getWeixinMenberNameByID(operationMemberId, context);
        qrcodeCreaterName = weixinService.getWeixinMenberNameByID(qrcodeCreaterId, context);
        // The intent must carry qrcode_creater_id, because equals is called on it. When the
        // current user created the code, R.string.you is shown instead of their name.
        if (qrcodeCreaterId.equals(LoginUtil.getMemberID())) {
            qrcodeCreaterName = getString(R.string.you);
        }
        groupId = getIntent().getLongExtra("group_id_", 0);
        isConfirmed = getIntent().getBooleanExtra("is_confirmed", false);
        chatId = getIntent().getIntExtra("chat_id", 0);

        // 获取个人头像信息
        String avatarURL = LoginUtil.getUserAvatar(qrcodeCreaterId);
        HeadIconLoader.getInstance().loadAvatar(qrcodeCreaterId, avatarURL, inviterAvatar);
        inviterName.setText(qrcodeCreaterName);

        // 绑定邀请某人进群的动作
        inviteNumText.setText(getString(R.string.invite_one_friend_to_group));

        String operationURL = LoginUtil.getUserAvatar(operationMemberId);
        HeadIconLoader.getInstance().loadAvatar(operationMemberId, operationURL, invitedAvatar);
        invitedName.setText(operationMemberName);

        /* 如果邀请已经被确认,将按钮标灰,不可点击 */
        if (isConfirmed) {
            confirmButton.setText(getString(R.string.confirmed));
            confirmButton.setBackgroundResource(R.drawable.bg_invite_success);
            confirmButton.setEnabled(false);
        }
    }

    /**
     * 页面初始化入口函数
     */
    private void initPage() {
        initViews();
        setListener();
    }

    /**
     * 将邀请标记为已确认,并关闭页面
     */
    private void markInviteConfirmed() {
        // Runs on the UI thread because it is reached from the network success callback as well as
        // from a click. It relabels the button but does not disable it, since the page finishes
        // right after. It also passes chatId to MessageManager and broadcasts a refresh for the
        // group ID as encoded by IMGroupUtil.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /* 确认按钮改为已经确认 */
                confirmButton.setText(getString(R.string.confirmed));
                confirmButton.setBackgroundResource(R.drawable.bg_invite_success);
                MessageManager.getInstance(context).updateProtrait(21, chatId);
                /* 刷新群信息 */
                new ChatManager(context).broadcastRefresh(IMGroupUtil.encodeGroupId(groupId));
                /* 关闭页面 */
                finish();
            }
        });
    }

    /**
     * 设置点击事件的监听
     */
    private void setListener() {
        // 返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePage();
            }
        });

        // "确认"按钮
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /*
                判断group在本地是否存在:
                如果不存在,Toast提示,并关闭页面
                 */
                GroupBean groupBean = new GroupsModel().getGroupById(groupId + "");
                // A group that is not in local storage cannot be checked here, so the page toasts
                // and closes.
                if (groupBean == null) {
                    showToast2(getString(R.string.group_not_exist));
                    finish();
                    return;
                }

                /*
                判断operationMemberId是否在群成员列表里面:
                如果已经在群成员列表里面,证明已经确认过了;
                如果还未在群成员列表里面,向后台发送验证请求;
                 */
                if (!java.util.Arrays.asList(groupBean.getGroupMembers().split(",")).contains(operationMemberId)) {
                    // The member list is a comma-separated string, so the split makes the match
                    // whole-ID only. For example, members "a,bc" with ID "b" split to [a, bc];
                    // there is no match, so the join request is sent.
                    presenter.validate(operationMemberId, qrcodeCreaterId, groupId);
                } else {
                    /* 如果已经在该群里 */
                    markInviteConfirmed();
                }
            }
        });
    }

    @Override
    public void showLoading() {
        // Dismisses the loading dialog. The presenter calls it after either result of the join
        // request.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void showToast2(final CharSequence s) {
        // Posted to the UI thread so that the presenter's failure callback can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(InviteDetailActivity.this, s, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void hideLoading() {
        // Shows the loading dialog. The presenter calls it just before sending the join request.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
            }
        });
    }

    /**
     * 网络请求成功后回调函数
     */
    public void onInviteSuccess() {
        /*
        发出邀请成功,刷新页面UI
         */
        markInviteConfirmed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_invite_detail);
        context = this;

        weixinService = new WeixinService();

        // The presenter and weixinService must exist before bindData and the confirm listener use
        // them.
        presenter = new ValidateParesenterImpl(this);

        // Views are looked up before bindData because bindData writes into them.
        initPage();
        bindData();
    }
}
