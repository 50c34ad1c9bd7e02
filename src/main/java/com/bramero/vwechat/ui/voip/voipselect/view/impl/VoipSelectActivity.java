/*
 * Screen for picking telephone-conference members. Three tab fragments (group, local, custom) sit
 * in a ViewPager above a horizontal strip of chosen member heads and a confirm button. Shared
 * state lives in the VoipSelectModel singleton. onCreate seeds its extra members from the
 * "PickedList" extra, the model's item-click callback refreshes the strip and button count, and
 * onDestroy releases it. Confirm either logs in and starts a meeting through the handler, or, when
 * extra members exist and the user is logged in, returns the member list to the caller.
 */
package com.bramero.vwechat.ui.voip.voipselect.view.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.voip.voipselect.bean.VoipMemBean;
import com.bramero.vwechat.ui.voip.voipselect.fragment.adapter.VoipViewPagerAdapter;
import com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl.VoipCustomFragment;
import com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl.VoipGroupFragment;
import com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl.VoipLocalFragment;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;
import com.bramero.vwechat.ui.voip.voipselect.view.IvoipSelectView;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.util.VoipUseUtil;
import com.bramero.vwechat.view.CallMeetingUtil;
import com.bramero.wechat.library_cardholder.ui.view.Toaster;

import java.util.ArrayList;
import java.util.List;

public class VoipSelectActivity extends BaseActivity implements IvoipSelectView, View.OnClickListener {

    private TextView titleView;

    private TextView searchText;

    private LinearLayout editButton;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private CommonSearchLayout searchLayout;

    private RecyclerView membersView;

    private TextView commitButton;

    /**
     * Created in initViews; bindListeners, the handler and onClick all use it, so it must exist
     * before any of them run.
     */
    private VoipSelectAdapter selectAdapter;

    //Tab标签
    private final List<Fragment> fragments = new ArrayList<>();
    //群组
    private final VoipGroupFragment groupFragment = new VoipGroupFragment();
    //本地
    private final VoipLocalFragment localFragment = new VoipLocalFragment();

    private final VoipCustomFragment customFragment = new VoipCustomFragment();


    //广播管理器
    private LocalBroadcastManager broadcastManager;

    private IntentFilter filter;

    private LocalReceiver receiver;  // 广播接收器

    /**
     * Shown on the UI thread during login and dismissed after the polling thread ends.
     */
    private LoadingDialog loadingDialog;

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so messages
     * are handled there. What 2 starts the meeting, what 4 reports a failed login.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2: {
                    ArrayList<String> list = new ArrayList<>();
                    // Login is checked again, so a session lost between posting and handling
                    // starts nothing.
                    if (VoipUseUtil.isLoggedIn()) {
                        // Each selected member becomes name#phone followed by a comma, and an
                        // empty name becomes one space. Members Ann/111 and ""/222 give "Ann#111,
                        // #222,".
                        String phones = "";
                        // getSelectedMembers returns the model's extra members followed by the
                        // strip's own list.
                        for (VoipMemBean bean : selectAdapter.getSelectedMembers()) {
                            phones += ((bean.getName().length() == 0 ? " " : bean.getName()) + "#" + bean.getPhoneNum() + ",");
                        }
                        // Each strip member is encoded as name#phone#avatar; the same list is
                        // stored in CallMeetingUtil below.
                        for (VoipMemBean bean : selectAdapter.getExtraMembers()) {
                            list.add(bean.getName() + "#" + bean.getPhoneNum() + "#" + bean.getAvatar());
                        }
                        VoipUseUtil.startMeeting(ctx, VoipSelectActivity.class, LoginUtil.getLN(ctx), phones, list);
                        CallMeetingUtil.getInstance().setMembers(list);
                    }
                    break;
                }
                // Reached when the polling thread gives up; the screen closes after the toast.
                case 4: {  // 登陆超时
                    Toast.makeText(ctx, "\u7535\u8bdd\u4f1a\u8bae\u767b\u9646\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    VoipSelectActivity.this.finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * If already logged in, the start message is posted at once. Otherwise login is configured and
     * started, a loading dialog is shown, and a background thread polls the login state. That
     * thread then posts 2 on success or 4 on timeout, so the meeting always starts on the
     * handler's thread.
     */
    private void loginAndSend(Context context) {
        if (VoipUseUtil.isLoggedIn()) {
            android.os.Message msg = new android.os.Message();
            msg.obj = context;
            msg.what = 2;
            handler.sendMessage(msg);
        } else {
            // The dialog is a view object, so it is built and shown through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog = new LoadingDialog(context, R.style.dialogNeed,
                            getString(R.string.telephone_conference_logging_in));
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                }
            });
            VoipUseUtil.setAccountSuffix("_w");
            VoipUseUtil.setTimeout(6000);
            VoipUseUtil.setServerUrl("http://203.0.113.10:12020");
            VoipUseUtil.init(this, LoginUtil.getLN());
            VoipUseUtil.login(this, LoginUtil.getLN());

            new Thread(new Runnable() {
                @Override
                public void run() {
                    long startTime = System.currentTimeMillis();
                    // Polls every 500 ms for up to 8000 ms and stops early once logged in.
                    while (System.currentTimeMillis() - startTime < 8000) {
                        if (VoipUseUtil.isLoggedIn()) break;
                        else {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The null check covers the case where the dialog was never created.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (VoipUseUtil.isLoggedIn()) {
                        android.os.Message msg = new android.os.Message();
                        msg.obj = context;
                        msg.what = 2;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                }
            }).start();
        }
    }

    /**
     * Uses the views and selectAdapter, so it must run after initViews.
     */
    private void bindListeners() {

        editButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        searchText.setOnClickListener(this);

        // The search bar is not edited here; text input and voice both open the separate search
        // screen.
        searchLayout.setInputListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转搜索界面
                VoipSelectSearchActivity.launch(ctx);
            }
        });

        searchLayout.setVoiceListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoipSelectSearchActivity.launch(ctx);
            }
        });

        // Tapping a removable head in the strip drops that member from the shared model.
        selectAdapter.setDeletedListener(new VoipSelectAdapter.IDeletedListener() {
            @Override
            public void onDeleted(VoipMemBean bean) {
                VoipSelectModel.getInstance().removeSelected(bean);
            }
        });

        // Called by the model on selection changes. It copies the merged members, shows the count
        // on the confirm button ("(3)" for three members) and replaces the strip's list.
        VoipSelectModel.getInstance().setItemClickListener(new VoipSelectModel.itemClicklistener() {
            @Override
            public void onItemClick() {
                ArrayList<VoipMemBean> list = new ArrayList<>();
                list.addAll(VoipSelectModel.getInstance().getMergedMembers());
                commitButton.setText(getString(R.string.confirm) + "(" + list.size() + ")");
                selectAdapter.setExtraMembers(list);
            }
        });
    }

    /**
     * The ViewPager adapter is built from the fragments list, so onCreate fills that list first.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.detail_title);

        searchText = (TextView) findViewById(R.id.TV_topsearchtext);
        tabLayout = (TabLayout) findViewById(R.id.timeline_tablayout);
        viewPager = (ViewPager) findViewById(R.id.timeline_viewpager);
        searchLayout = findViewById(R.id.search_layout);
        // A limit of 5 keeps all three tab fragments alive when switching tabs.
        viewPager.setOffscreenPageLimit(5);
        VoipViewPagerAdapter mAdapter = new VoipViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(viewPager);

        //隐藏部分View
        titleView.setText(getString(R.string.telephone_conference));
        // The top search text stays hidden; the search layout is used instead.
        searchText.setVisibility(View.GONE);
        searchText.setText(getString(R.string.search));
        searchText.setVisibility(View.GONE);

        editButton = findViewById(R.id.btn_edit);
        membersView = findViewById(R.id.select_members_relayout);
        // Horizontal, non-reversed layout for the selected-heads strip.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        membersView.setLayoutManager(layoutManager);
        commitButton = findViewById(R.id.commit_Btn);

        selectAdapter = new VoipSelectAdapter();
        membersView.setAdapter(selectAdapter);
    }

    /**
     * Listens for the contacts screen's back action; onDestroy unregisters the receiver.
     */
    private void registerLocalReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        filter = new IntentFilter();
        filter.addAction("com.bramero.vwechat.ui.contact.ContactsActivity.back");

        receiver = new LocalReceiver();
        broadcastManager.registerReceiver(receiver, filter);
    }

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, VoipSelectActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int resourceId = v.getId();
        if (resourceId == R.id.TV_topsearchtext) {//搜索
            Toaster.show(ctx, getString(R.string.enter_search));
        } else if (resourceId == R.id.btn_edit) {
            finish();
        } else if (resourceId == R.id.commit_Btn) {
            // With no extra members, confirm starts a meeting; otherwise it hands the chosen list
            // back to the caller.
            if (Nulls.isEmptyList(VoipSelectModel.getInstance().getExtraMembers())) {
                loginAndSend(ctx);
            } else {

                ArrayList<String> list = new ArrayList<>();
                // When not logged in, this branch does nothing and the screen stays open.
                if (VoipUseUtil.isLoggedIn()) {
                    for (VoipMemBean member : selectAdapter.getExtraMembers()) {
                        String phone = member.getPhoneNum();
                        String name = member.getName();
                        // A missing name falls back to the phone's last four characters:
                        // 13800001234 gives "1234". A shorter phone is used whole.
                        if (Nulls.isEmpty(name)) name = phone.substring(Math.max(0, phone.length() - 4));
                        list.add(name + "#" + phone + "#" + member.getAvatar());
                    }
                    // An empty bundle is merged into the intent, so only "sendNames" carries data.
                    Bundle bundle = new Bundle();
                    Intent intent = VoipUseUtil.getMeetingIntent(ctx);
                    intent.putStringArrayListExtra("sendNames", list);
                    intent.putExtras(bundle);
                    // The caller receives RESULT_OK with the encoded member list, and the same
                    // list is stored in CallMeetingUtil.
                    setResult(RESULT_OK, intent);
                    CallMeetingUtil.getInstance().setMembers(list);
                    finish();
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_voipselect_layout);
        Intent intent = getIntent();
        // getStringArrayListExtra returns null when the extra is absent.
        VoipSelectModel.getInstance().setExtraMembers(intent.getStringArrayListExtra("PickedList"));

        fragments.add(groupFragment);
        fragments.add(localFragment);
        fragments.add(customFragment);

        initViews();
        bindListeners();
        registerLocalReceiver();
        VoipSelectModel.getInstance().notifyListeners();
    }

    @Override
    protected void onDestroy() {
        // Releases the shared model, tells the contacts screen via a local broadcast, then
        // unregisters the receiver.
        super.onDestroy();
        VoipSelectModel.getInstance().release();
        Intent intent = new Intent();
        intent.setAction("com.bramero.vwechat.ui.contact.ContactsActivity");
        broadcastManager.sendBroadcast(intent);
        broadcastManager.unregisterReceiver(receiver);

        receiver = null;
        broadcastManager = null;
    }

    /**
     * On the back action, loads full group-member records for the returned ids and stores them as
     * the model's selected members. It then notifies listeners so the strip and count refresh.
     */
    class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.bramero.vwechat.ui.contact.ContactsActivity.back":
                    ArrayList<String> selected = intent.getStringArrayListExtra("selected");
                    WeixinService service = new WeixinService(ctx);
                    List<WeixinInfo> memberInfos = service.getGroupMemberByIds(selected);
                    // Copied into a new raw list before being stored in the model.
                    List list = new ArrayList<>();
                    list.addAll(memberInfos);
                    VoipSelectModel.getInstance().selectedMembers = list;
                    VoipSelectModel.getInstance().notifyListeners();
                    break;
            }
        }
    }

}
