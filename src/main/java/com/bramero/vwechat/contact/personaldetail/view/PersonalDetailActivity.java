/*
 * Shows one contact's detail page and acts as the view for PersonalDetailPresenter through the
 * IPersonalDetailView callbacks. onCreate loads the strings, binds every view and listener, and
 * only then creates the presenter. The presenter fills in the name, avatar, positions, duty,
 * status icon and info list, and toggles sections on and off; taps are passed back to it. A top
 * drop-down menu offers share, refresh, error correction, a removal request and saving to common
 * contacts. The share entry opens a bottom popup whose choices reach popClickListener, and the
 * removal request runs on a plain thread and reports by toast on the UI thread.
 */
package com.bramero.vwechat.contact.personaldetail.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.contact.personaldetail.presenter.MyPopWindowListener;
import com.bramero.vwechat.contact.personaldetail.presenter.PersonReListAdapter;
import com.bramero.vwechat.contact.personaldetail.presenter.PersonalDetailPresenter;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.ErrorCorrectionActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.util.MyListView;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workCircle.PersonalWorkCircleActivity;
import com.bramero.vwechat.ui.setting.GetMemberGoActivateUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.Toast;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 个人/存储的详细信息
 */
public class PersonalDetailActivity extends BaseActivity implements IPersonalDetailView {
    //名字
    private TextView nameView;
    //头像
    private ImageView headImageView;
    /**
     * Status icon beside the name; updateStatus decides whether it is visible, which image it
     * shows and what a tap on it does.
     */
    private ImageView attestationView;
    /**
     * Position views: showList fills firstJobView and endJobView from the position list, while
     * showRemark fills dutyView.
     */
    private TextView titleView, firstJobView, endJobView, dutyView;
    /**
     * Assigned in onCreate only after initViews, so every listener bound in the init methods reads
     * it when tapped, not when it is set up.
     */
    private PersonalDetailPresenter presenter;
    private String title, remindTitle, remindMessage;
    /**
     * Bottom share popup opened from the first menu entry; its choices are handled by
     * popClickListener.
     */
    private PersonButtomPopuwindow bottomPopup;
    /**
     * Top drop-down menu built in initPopupWindow and toggled by moreButton.
     */
    private PopupWindow popupWindow;
    private MyListView infoListView;
    private LinearLayout workCircleLayout;
    private LinearLayout line1Layout;
    private LinearLayout line2Layout;
    private LinearLayout actionColumnLayout;
    private FrameLayout sendMsgLayout;
    private FrameLayout startVideoLayout;
    private PersonReListAdapter infoAdapter;
    /**
     * Dialog with the adding text, created in initPopupWindow and driven by showProgress; separate
     * from progressDialog, which showLoggingInDialog replaces with a new instance on every call.
     */
    private LoadingDialog loadingDialog;
    LoadingDialog progressDialog;
    /**
     * Entries inside popupView: function1 shares, function2 refreshes, function3 opens error
     * correction, function4 asks for removal, and addContactLayout saves to common contacts.
     */
    private LinearLayout moreButton, backButton, function1Layout,
            function2Layout, function3Layout, function4Layout,
            addContactLayout, popupView;
    private String addingText;
    private ACache cache;
    String loggingInText;

    /**
     * Builds and shows a non-cancelable logging-in dialog on the UI thread.
     */
    void showLoggingInDialog() {
        // Posting to the UI thread lets background threads call this; each call builds a new
        // dialog and overwrites the earlier progressDialog reference.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new LoadingDialog(PersonalDetailActivity.this, R.style.dialogNeed, loggingInText);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    /**
     * Sends a removal request for the shown contact and reports the result by toast. When the
     * presenter holds no contact info it returns at once, so nothing is sent and no toast appears.
     */
    private void submitRemoveRequest(){
        if (presenter.getWeixinInfo()==null){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The contact id is the only parameter, and requestAES hands back the response
                // body directly, which is why the call runs off the UI thread.
                HashMap params = new HashMap<>();
                params.put("user_id", presenter.getWeixinInfo().getId());
                String body = HttpUtil.getInstance().requestAES(params,"130501");
                // Success is judged only by the body containing the substring "0000"; a null body,
                // an empty body or one without it takes the failure branch. Both toasts are posted
                // back to the UI thread because this code runs on the worker thread.
                if (body != null && !body.isEmpty() && body.contains("0000")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PersonalDetailActivity.this,ctx.getString(R.string.request_submitted_wait_for_admin_review), Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PersonalDetailActivity.this,ctx.getString(R.string.request_failed_please_retry_later), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Binds the avatar, name, position and duty views; a tap on the avatar goes to
     * presenter.showAvatar.
     */
    private void initHeadViews() {
        headImageView = findViewById(R.id.detail_headimg_IV);
        headImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.showAvatar();
            }
        });
        nameView = findViewById(R.id.detail_name_TV);
        // 岗位一
        firstJobView = findViewById(R.id.detail_job_first_TV);
        // 岗位二
        endJobView = findViewById(R.id.detail_jbo_end_TV);
        //认证图标
        attestationView = findViewById(R.id.detail_attestation_IV);
        //职务
        dutyView = findViewById(R.id.detail_job_zhiwei_TV);
    }

    /**
     * Binds the action column and the separator lines that setButtonsEnabled shows or hides
     * together.
     */
    private void initActionViews() {
        line1Layout = findViewById(R.id.line_1);
        line2Layout = findViewById(R.id.line_2);
        actionColumnLayout = findViewById(R.id.action_column_LL);
        //音视频
        startVideoLayout = findViewById(R.id.action_startvideo_FL);
        //发消息
        sendMsgLayout = findViewById(R.id.action_sendmsg_FL);
        startVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onCreateHook();
            }
        });
        sendMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The local broadcast is sent before presenter.openChat is called.
                notifyContactsActivity();
                presenter.openChat();
            }
        });
    }

    /**
     * Binds the info list that showMembersList fills and the work-circle entry that setRefreshing
     * toggles.
     */
    private void initWorkCircleViews() {
        infoListView = findViewById(R.id.detail_reInfo_MLV);
        workCircleLayout = findViewById(R.id.detail_linear_workquan);
        // 点击个人工作圈
        workCircleLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                presenter.openEditView();
            }
        });
    }

    /**
     * Reads the title field, so onCreate must load the strings before initViews runs.
     */
    private void initTitleViews() {
        backButton = findViewById(R.id.btn_edit);
        backButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              finish();
                                          }
                                      }
        );
        // 信息标题
        titleView = findViewById(R.id.detail_title);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        // 下拉按钮
        moreButton = findViewById(R.id.ll_more);
        // Toggles the top menu: dismisses it if it is showing, otherwise drops it down under the
        // tapped button.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(v);
                }

            }
        });
    }

    /**
     * Sends an empty local broadcast with the action string below; only receivers registered
     * through LocalBroadcastManager in this process for that action get it.
     */
    private void notifyContactsActivity() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent();
        intent.setAction("com.bramero.vwechat.ui.contact.ContactsActivity");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Each step only binds views and listeners. None of them calls the presenter, which does not
     * exist yet when onCreate runs this.
     */
    private void initViews(){
        initTitleViews();
        initHeadViews();
        initWorkCircleViews();
        initActionViews();
        initPopupWindow();
        bottomPopup = new PersonButtomPopuwindow(this, new popClickListener());
    }

    /**
     * Confirming calls presenter.sendInviteSms. The dialog is not cancelable, so back or an
     * outside touch can't close it and the user must pick yes or no.
     */
    private void showRemindDialog() {
        AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remind));
        builder.setMessage(remindMessage)
                .setCancelable(false)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                presenter.sendInviteSms();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Both launchers put the contact id under the "memberId" extra; launch takes an Activity and
     * launchFromContext takes any Context.
     */
    public static void launch(Activity activity, String contactId){
        Intent intent = new Intent(activity,PersonalDetailActivity.class);
        intent.putExtra("memberId",contactId);
        activity.startActivity(intent);
    }

    public static void launchFromContext(Context context, String contactId){
        Intent intent = new Intent(context,PersonalDetailActivity.class);
        intent.putExtra("memberId",contactId);
        context.startActivity(intent);
    }

    /**
     * Shows loadingDialog only when asked and when it exists; any other call dismisses it if it is
     * showing, so a false call with no dialog open does nothing.
     */
    @Override
    public void showProgress(boolean isShow) {
        if (loadingDialog != null && isShow){
            loadingDialog.show();
        }else if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds a new adapter on every call, then sets the list height to fit all rows so every row
     * is laid out at full height.
     */
    @Override
    public void showMembersList(List list, WeixinInfo weixinInfo) {
        // 加入adapter
        infoAdapter = new PersonReListAdapter(this, list, weixinInfo,this);
        infoListView.setAdapter(infoAdapter);
        setListViewHeight(infoListView);
    }

    /**
     * true shows the work-circle entry and its separator line; false hides both.
     */
    @Override
    public void setRefreshing(boolean isShow) {
        if (isShow){
            findViewById(R.id.workquanline).setVisibility(View.VISIBLE);
            workCircleLayout.setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.workquanline).setVisibility(View.GONE);
            workCircleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showWeixinInfo(WeixinInfo info) {
        nameView.setText(StringUtils.defaultIfEmpty(info.getMemberName()));
    }

    /**
     * A default head built from phone number and name is drawn first. A non-empty avatar url is
     * then loaded into the same view, so the default stays when there is no url.
     */
    @Override
    public void showEditedInfo(WeixinInfo info) {
        DefaultHeadUtil.getInstance().showHeadWithName(info.getTelNum(),info.getMemberName(),headImageView);
        String avatarUrl = info.getAvatar();
        if (StringUtils.isNotEmpty(avatarUrl)) {
            HeadIconLoader.getInstance().loadHead(avatarUrl, headImageView);
        }
    }

    /**
     * Maps the position list onto the two position views, reading from the end for the first one.
     * With four items A,B,C,D the first shows D/C and the second shows B. With A,B the first shows
     * B and the second A. With one item only the first is set and the second is hidden, and an
     * empty list sets nothing.
     */
    @Override
    public void showList(List list) {
        int length = list.size();
        if (length ==1){
            firstJobView.setText(((BaseContactBean) list.get(0)).getName());
            endJobView.setVisibility(View.GONE);
        }else if (length ==2){
            firstJobView.setText(((BaseContactBean) list.get(1)).getName());
            endJobView.setText(((BaseContactBean) list.get(0)).getName());
        }else if (length==3){
            firstJobView.setText(((BaseContactBean) list.get(2)).getName()+"/"+((BaseContactBean) list.get(1)).getName());
            endJobView.setText(((BaseContactBean) list.get(0)).getName());
        }else if (length>3){
            firstJobView.setText(((BaseContactBean) list.get(length-1)).getName()+"/"+((BaseContactBean) list.get(length-2)).getName());
            endJobView.setText(((BaseContactBean) list.get(1)).getName());
        }
    }

    @Override
    public void setFavoriteState(boolean isFavorite) {

    }

    /**
     * Hides the add-to-common-contacts menu entry once the contact is added and shows it
     * otherwise.
     */
    @Override
    public void onFriendAdded(boolean isAdded) {
        if (isAdded) {
            addContactLayout.setVisibility(View.GONE);
        }else {
            addContactLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true hides both separators, the third separator line and the action column; false shows all
     * of them.
     */
    @Override
    public void setButtonsEnabled(boolean isEnabled) {
        if (isEnabled){
            line1Layout.setVisibility(View.GONE);
            line2Layout.setVisibility(View.GONE);
            findViewById(R.id.lineline_3).setVisibility(View.GONE);
            actionColumnLayout.setVisibility(View.GONE);
        }else {
            line1Layout.setVisibility(View.VISIBLE);
            line2Layout.setVisibility(View.VISIBLE);
            findViewById(R.id.lineline_3).setVisibility(View.VISIBLE);
            actionColumnLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the personal work circle screen with the contact id under the "personalNum" extra.
     */
    @Override
    public void showContactDetail(WeixinInfo info) {
        Intent intent = new Intent(ctx, PersonalWorkCircleActivity.class);
        intent.putExtra("personalNum", info.getId());
        ctx.startActivity(intent);
    }

    @Override
    public void setDeleteEnabled(boolean isEnabled) {

    }

    /**
     * Handles choices from the bottom share popup: message sends the detail by SMS through the
     * presenter and WeChat shares text, while the email choice does nothing.
     */
    class popClickListener implements MyPopWindowListener {
        @Override
        public void onEmailClick() {
        }

        @Override
        public void onMessageClick() {
            presenter.sendDetailSms();
        }

        @Override
        public void onWechatClick() {
            presenter.shareTextByWeChat();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personaldetail);
        cache = ACache.get(this);
        // Strings are loaded before initViews because initTitleViews reads title and
        // initPopupWindow reads addingText.
        title = getString(R.string.personal_details);
        remindTitle = getString(R.string.remind);
        remindMessage = getString(R.string.message_toast);
        addingText = getString(R.string.adding);
        loggingInText = getString(R.string.ip_phone_logining);
        initViews();
        // Created only after initViews, so any view callback it makes finds the views already
        // bound.
        presenter = new PersonalDetailPresenter(this,this);
        if (presenter.getWeixinInfo()!=null){
            // The removal entry and its divider line_4_4 are shown only when LoginUtil.getLN()
            // equals the contact's phone number. With no contact info, both keep the state the
            // layout gave them.
            if (LoginUtil.getLN().equals(presenter.getWeixinInfo().getTelNum())){
                function4Layout.setVisibility(View.VISIBLE);
                popupView.findViewById(R.id.line_4_4).setVisibility(View.VISIBLE);
            }else {
                function4Layout.setVisibility(View.GONE);
                popupView.findViewById(R.id.line_4_4).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the top menu and its entries. It must run before onCreate's visibility check and
     * before moreButton is tapped, since both use popupView or popupWindow.
     */
    public void initPopupWindow() {
        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, addingText);
        popupView = (LinearLayout) View.inflate(this, R.layout.popuwindow_layout_top_persondetail, null);
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Not focusable but touchable outside, so a tap outside closes the menu while the page
        // keeps focus.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // 设置点击菜单以外其他地方以及返回键，PopupWindow会消失
        popupView.setFocusableInTouchMode(true);
        function1Layout = popupView.findViewById(R.id.ll_function_1);
        function2Layout = popupView.findViewById(R.id.ll_function_2);
        function3Layout = popupView.findViewById(R.id.ll_function_3);
        function4Layout = popupView.findViewById(R.id.ll_function_4);
        addContactLayout = popupView.findViewById(R.id.ll_function_add_general_contact);
        // 分享好友
        function1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the top menu first, then shows the bottom share popup at the bottom
                // centre relative to the rl_top11 view.
                popupWindow.dismiss();
                bottomPopup.showAtLocation((View) findViewById(R.id.rl_top11), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                bottomPopup.setFocusable(true);
                bottomPopup.setTouchable(true);
                bottomPopup.setOutsideTouchable(false);
            }
        });
        function2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the presenter to reload the contact, then closes the menu.
                presenter.refreshContactInfo();
                popupWindow.dismiss();
            }
        });
        function3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu, then stops if there is no contact info; otherwise it opens
                // error correction with the department, name, phone and id as extras.
                if (popupWindow!=null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                if (presenter.getWeixinInfo()==null){
                    return;
                }
                Intent intent = new Intent(PersonalDetailActivity.this,ErrorCorrectionActivity.class);
                intent.putExtra("department",presenter.getWeixinInfo().getPartName());
                intent.putExtra("name",presenter.getWeixinInfo().getMemberName());
                intent.putExtra("telephone",presenter.getWeixinInfo().getTelNum());
                intent.putExtra("memberId",presenter.getWeixinInfo().getId());
                PersonalDetailActivity.this.startActivity(intent);
            }
        });
        function4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow!=null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                // Asks for confirmation; only the confirm button calls submitRemoveRequest.
                new MyAlertDialog.Builder(PersonalDetailActivity.this)
                        .setMessage(getString(R.string.delete_account_confirm))
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                submitRemoveRequest();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        addContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Saving goes through the presenter; onFriendAdded decides whether this entry
                    // stays visible.
                    presenter.saveToCommonContacts();
                    popupWindow.dismiss();
            }
        });
    }

    @Override
    public void showToast(final String msg) {
        // Posted to the UI thread so the presenter may call it from any thread; it uses the
        // application context and the long duration.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 设置listview的高度
     *
     * @param listView
     */
    public void setListViewHeight(ListView listView) {
        // Sets the list height to the sum of all row heights plus the dividers between rows. For
        // example, 3 rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364 px. It returns
        // without change when no adapter is set.
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalheight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is created with no recycled view and measured with an unspecified (0) spec
            // to get its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalheight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        params.height = totalheight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * For a friend the icon becomes invisible but keeps its space. Otherwise a non-zero status
     * shows one icon whose tap opens the invite reminder dialog, and status 0 shows another whose
     * tap opens the activation dialog wired to activateDialogListener. Both taps close the top
     * menu first.
     */
    @Override
    public void updateStatus(boolean isFriend, int status) {
        if (!isFriend) {
            attestationView.setVisibility(View.VISIBLE);
            if (status != 0) {
                attestationView.setImageResource(R.drawable.weijihuo_icon_blue);
                attestationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != popupWindow && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        showRemindDialog();
                    }
                });
            } else {
                attestationView.setImageResource(R.drawable.invite_28);
                attestationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != popupWindow && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        // 弹出激活的对话框
                        GetMemberGoActivateUtil.getInstant().showActivateDialog(PersonalDetailActivity.this, activateDialogListener);
                    }
                });
            }
        } else {
            attestationView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the duty text only when it is neither null nor empty; otherwise the view is removed
     * from the layout.
     */
    @Override
    public void showRemark(WeixinInfo info) {
        if (info.getDuty() != null && !info.getDuty().isEmpty()) {
            dutyView.setVisibility(View.VISIBLE);
            dutyView.setText(info.getDuty());
        } else {
            dutyView.setVisibility(View.GONE);
        }
    }

    /**
     * true hides the work-circle separator line and false shows it; unlike setRefreshing, it
     * leaves the entry itself alone.
     */
    @Override
    public void setLoadingFinished(boolean isLoadingFinished) {
        if (isLoadingFinished){
            findViewById(R.id.workquanline).setVisibility(View.GONE);
        }else {
            findViewById(R.id.workquanline).setVisibility(View.VISIBLE);
        }
    }

    //激活对话框监听
    GetMemberGoActivateUtil.DialogOnclick activateDialogListener = new GetMemberGoActivateUtil.DialogOnclick() {

        @Override
        public void onSendMsg() {
            // Same reminder dialog as showRemindDialog, but confirming calls
            // presenter.sendAppInviteSms instead of sendInviteSms.
            android.app.AlertDialog.Builder builder = new MyAlertDialog.Builder(PersonalDetailActivity.this);
            builder.setTitle(remindTitle);
            builder.setMessage(getString(R.string.message_toast))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    presenter.sendAppInviteSms();
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                    dialog.dismiss();
                                }
                            });
            android.app.AlertDialog alert = builder.create();
            alert.show();
        }

        @Override
        public void onCopy() {
            presenter.copyShareUrl();
        }

        @Override
        public void onShareWeixin() {
            presenter.shareWebpageToWeChat(1, "");
        }
    };

}
