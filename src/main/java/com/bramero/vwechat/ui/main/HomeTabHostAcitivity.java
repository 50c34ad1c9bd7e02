/*
 * Hosts the main screen: a TabHost of four child activities started by class name, each with an
 * indicator badge, and a left drawer listing the user's identities. onCreate sets the shared cache
 * and login name, builds the drawer and tabs, and registers one receiver for the V1 action both
 * locally and system-wide. It then starts background work: the permission task, the login-state
 * save and first address-book update, the VoIP package query, a periodic keep-alive job, the daily
 * sign-in check and the overlay prompt. Database counts and network calls run on the static
 * ioExecutor and return to the main thread through runOnUiThread or uiHandler before touching
 * views. The static instance lets child tabs and other code reach the live activity.
 */
package com.bramero.vwechat.ui.main;

import android.app.TabActivity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.ConnectionJob;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.StartPageActivity;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.webUtils.WebLibraryInit;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.component.alertwindow.FloatUtil;
import com.rennodor.component.alertwindow.view.FloatWindowManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Main screen: four tabs (messages, contacts, work bench, me) whose child activities reach it
 * through getParent(), and a left drawer listing the user's identities with their unread counts.
 * It listens to the app-wide "com.bramero.vwechat.V1" broadcast.
 */
public class HomeTabHostAcitivity extends TabActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
     * newer instance started by an identity switch is not cleared when the old one is torn down.
     */
    public static HomeTabHostAcitivity instance;
    /**
     * The job id is fixed, so scheduling again from a later onCreate replaces the existing
     * periodic job instead of adding a second one.
     */
    private static final int CONNECTION_JOB_ID = 98;
    public static final ExecutorService executorService = Executors.newFixedThreadPool(5);
    /**
     * Unbounded cached pool that runs this class's database counts and the sign-in request off the
     * main thread.
     */
    public static final ExecutorService ioExecutor = Executors.newCachedThreadPool();

    /**
     * Tab indices are fixed: 0 messages, 1 contacts, 2 work bench, 3 me. The broadcast cases and
     * showBadge address tabs by these numbers, so the three arrays must keep the same length and
     * order. Each class name also serves as its tab's tag.
     */
    private static final String[] TAB_CLASSES = {
            "com.bramero.vwechat.ui.im.list.MsgListActivity",
            "com.bramero.vwechat.ui.contact.AddressBookActivity",
            "com.bramero.vwechat.work.beach.view.WorkBeachActivity",
            "com.bramero.vwechat.ui.setting.MeActivity"};
    private static final int[] TAB_LABELS = {R.string.home_tab_msg, R.string.home_tab_contacts,
            R.string.home_tab_work, R.string.home_tab_me};
    private static final int[] TAB_ICONS = {R.drawable.home_tab_msg, R.drawable.home_tab_contacts,
            R.drawable.home_tab_work, R.drawable.home_tab_me};

    /**
     * Set in onCreate. Both checkSignIn and broadcast type 1008 read it, so neither may run before
     * onCreate.
     */
    public ACache cache;
    /**
     * Prefixes the per-user keys of the sign-in flag and of the overlay never-ask choice.
     */
    public String loginName;
    /**
     * Together with sliderIsOpen, this mirrors the drawer state; the drawer listener in initDrawer
     * sets both true on open and false on close.
     */
    public boolean drawerOpen;
    public boolean sliderIsOpen;
    /**
     * Main-looper handler. Message 18 comes from the sign-in worker thread and is turned into a
     * toast here, on the UI thread.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 18) {
                Toast.makeText(HomeTabHostAcitivity.this, R.string.home_sign_unavailable, Toast.LENGTH_SHORT).show();
            }
            // Returning false marks the message unhandled, so Handler.handleMessage is also
            // called, which is a no-op for a plain Handler.
            return false;
        }
    });

    private TabHost tabHost;
    /**
     * One badge view per tab, stored by index in initTabs; showBadge reads it by tab index.
     */
    private final TextView[] tabBadges = new TextView[TAB_CLASSES.length];
    private DrawerLayout drawerLayout;
    private ImageView drawerHead;
    private ArrayAdapter<String> identityAdapter;
    /**
     * Kept in the same order as identityAdapter's rows, so a click position maps to its
     * EnterpriseInfo. Both lists are replaced together on the UI thread in loadUnreadMessages.
     */
    private final List<EnterpriseInfo> identities = new ArrayList<>();

    /**
     * The same instance is registered with LocalBroadcastManager and as an ordinary receiver, so
     * the V1 action reaches it by either route. Every case touches views or the activity, so it
     * must stay registered only between onCreate and onDestroy.
     */
    private final BroadcastReceiver v1Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type defaults to 0, which no case handles, as with any other unknown type.
            switch (intent.getIntExtra("type", 0)) {
                case 1:
                    // nums becomes the messages-tab count; anything above 99 shows as 99+.
                    showBadge(0, intent.getIntExtra("nums", 0));
                    break;
                case 2:
                    // Sends the whole task to the background without finishing this activity.
                    moveTaskToBack(true);
                    break;
                case 11:
                    finish();
                    break;
                case 15:
                    // "no": the caller opens the login screen itself.
                    String tiShi = intent.getStringExtra("tiShi");
                    // Any other value, including a missing extra (null), opens LoginActivity with
                    // the tip text and isQuite=true before this activity finishes.
                    if (!"no".equals(tiShi)) {
                        Intent login = new Intent(HomeTabHostAcitivity.this, LoginActivity.class);
                        login.putExtra("isTiShi", tiShi);
                        login.putExtra("isQuite", true);
                        startActivity(login);
                    }
                    finish();
                    break;
                case 21:
                    // -1 shows a dot without a number on the work-bench tab; false hides it.
                    showBadge(2, intent.getBooleanExtra("isHasNew", false) ? -1 : 0);
                    break;
                case 24:
                    selectTab(0);
                    break;
                case 1008:
                    // Re-reads the cached newVersion flag; only the exact string "true" puts a dot
                    // on the me tab.
                    showBadge(3, "true".equals(cache.getAsString("newVersion")) ? -1 : 0);
                    break;
                case 1009:
                    // SIGN becomes the tag: "me" forces both the request and the popup, while
                    // anything else, null included, keeps the once-a-day check.
                    checkSignIn(intent.getStringExtra("SIGN"));
                    break;
                case 259:
                    // 全量更新 (address-book settings): the emptied book makes the check download everything. The
                    // application's lock keeps a check running meanwhile from closing the database under the delete.
                    synchronized (com.bramero.vwechat.VWeChatApplication.getInstance()) {
                        new com.bramero.vwechat.ui.address.weixin.service.WeixinService().clearAddressBook();
                    }
                    // Runs after the delete has finished and the lock has been released.
                    new com.bramero.vwechat.addressbook.view.UpdateAddressBookDilog().showCheckingDialog(HomeTabHostAcitivity.this);
                    break;
            }
        }
    };

    /**
     * Order matters here. cache and loginName are set before initTabs and checkSignIn read them,
     * and the drawer and tabs exist before the receiver is registered, because its cases touch
     * badges, tabs and the drawer list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        cache = ACache.get(this);
        loginName = LoginUtil.getLN();
        setContentView(R.layout.home_tab_host);
        initDrawer();
        initTabs();
        IntentFilter filter = new IntentFilter("com.bramero.vwechat.V1");
        LocalBroadcastManager.getInstance(this).registerReceiver(v1Receiver, filter);
        // From Android 13 a runtime receiver declares whether it is exported. Here it is not
        // exported, so only broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(v1Receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(v1Receiver, filter);
        }
        new CorpSystemPermisonTask().start();
        // isLogin defaults to true, so only a caller that passes false skips the login-state save
        // and the first address-book update.
        if (getIntent().getBooleanExtra("isLogin", true)) new com.bramero.vwechat.netty.sharepre.LoginSharedPre(this).saveLoginState();
        if (getIntent().getBooleanExtra("isLogin", true)) new com.bramero.vwechat.addressbook.view.UpdateAddressBookDilog().startFirstUpdate(this);
        // Runs on its own thread, sets Common.meetingStatute and then broadcasts getCorpAppList.
        QueryVoipPkgTool.query();
        // The keep-alive job (ConnectionJob wakes the keep-alive services) runs every 15 minutes while logged in.
        ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).schedule(new JobInfo.Builder(CONNECTION_JOB_ID,
                new ComponentName(this, ConnectionJob.class)).setPeriodic(15 * 60 * 1000).build());
        // An empty tag goes through the once-a-day check before any request.
        checkSignIn("");
        // Prompts for the overlay permission unless it is already granted or this user chose
        // never.
        showFloatPermissionDialog();
    }

    /**
     * Unregisters from both places onCreate registered; otherwise broadcasts could still reach the
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(v1Receiver);
        unregisterReceiver(v1Receiver);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Inflates one indicator per tab (icon, label, badge) against the tab widget without attaching
     * it, then adds a spec whose content is the child activity.
     */
    private void initTabs() {
        tabHost = getTabHost();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < TAB_CLASSES.length; i++) {
            View indicator = inflater.inflate(R.layout.home_tab_item, tabHost.getTabWidget(), false);
            ((ImageView) indicator.findViewById(R.id.home_tab_icon)).setImageResource(TAB_ICONS[i]);
            ((TextView) indicator.findViewById(R.id.home_tab_label)).setText(TAB_LABELS[i]);
            tabBadges[i] = (TextView) indicator.findViewById(R.id.home_tab_badge);
            Intent content = new Intent().setClassName(this, TAB_CLASSES[i]);
            tabHost.addTab(tabHost.newTabSpec(TAB_CLASSES[i]).setIndicator(indicator).setContent(content));
        }
        // A launch with path "address" opens on the contacts tab instead of the first.
        if ("address".equals(getIntent().getStringExtra("path"))) {
            selectTab(1);
        }
        // The work-tab dot comes from the launching intent's isHasNew flag, and the me-tab dot
        // from the cached newVersion flag.
        showBadge(2, getIntent().getBooleanExtra("isHasNew", false) ? -1 : 0);
        showBadge(3, "true".equals(cache.getAsString("newVersion")) ? -1 : 0);
    }

    /**
     * count > 0 shows the number, -1 a plain dot, 0 hides the badge.
     */
    private void showBadge(int tab, int count) {
        // Any negative count shows the badge empty, as a dot.
        TextView badge = tabBadges[tab];
        badge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        // Example: 5 shows "5", 150 shows "99+", -1 shows an empty visible badge, 0 hides it.
        badge.setText(count > 0 ? (count > 99 ? "99+" : String.valueOf(count)) : "");
    }

    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.home_drawer_layout);
        drawerHead = (ImageView) findViewById(R.id.home_drawer_head);
        ((TextView) findViewById(R.id.home_drawer_name)).setText(LoginUtil.getLNName());
        ListView list = (ListView) findViewById(R.id.home_drawer_list);
        // The adapter holds plain strings built in loadUnreadMessages. It stays empty until the
        // drawer first opens.
        identityAdapter = new ArrayAdapter<>(this, R.layout.home_drawer_item, R.id.home_drawer_item_name);
        list.setAdapter(identityAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes identities, which loadUnreadMessages fills in the same order as
                // the adapter rows.
                EnterpriseInfo info = identities.get(position);
                // Picking the identity already in use only closes the drawer; closeDrawer toggles,
                // and the drawer is open while a row can be clicked.
                if (info.getMemberID().equals(LoginUtil.getMemberID())) {
                    closeDrawer();
                    return;
                }
                // Switching identity reloads every tab for the chosen company.
                LoginUtil.changeIdentity(info);
                // The new instance claims instance in its onCreate, and the guard in onDestroy
                // keeps this one's teardown from clearing it.
                startActivity(new Intent(HomeTabHostAcitivity.this, HomeTabHostAcitivity.class));
                finish();
            }
        });
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                drawerOpen = true;
                sliderIsOpen = true;
                // Each opening reloads the identity rows and their unread counts.
                loadUnreadMessages();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerOpen = false;
                sliderIsOpen = false;
            }
        });
        // Puts the current member's avatar into the drawer head at start-up.
        updateHeadInfo(LoginUtil.getMemberID(), drawerHead);
    }

    public int getCurrentTab() {
        return tabHost.getCurrentTab();
    }

    public void selectTab(int index) {
        tabHost.setCurrentTab(index);
    }

    public void showLeftDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * The tabs call this from their head image: it closes an open drawer and opens a closed one.
     */
    public void closeDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            showLeftDrawer();
        }
    }

    /**
     * Locked keeps the drawer closed and ignores swipes; unlocked restores normal swiping.
     */
    public void setDrawerLocked(boolean locked) {
        drawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Same as setDrawerLocked.
     */
    public void LockDrawerLayout(boolean locked) {
        setDrawerLocked(locked);
    }

    public void loadUserHead(String memberId, ImageView imageView) {
        HeadIconLoader.getInstance().loadHeadWithDefault(LoginUtil.getLN(), LoginUtil.getUserAvatar(memberId), imageView);
    }

    /**
     * Loads the avatar into the given view and also into the drawer head, skipping the second load
     * when the caller passed the drawer head itself.
     */
    public void updateHeadInfo(String memberId, ImageView imageView) {
        loadUserHead(memberId, imageView);
        if (imageView != drawerHead) {
            loadUserHead(memberId, drawerHead);
        }
    }

    /**
     * The unread dot beside a tab's head image: count > 0 shows it, 0 hides it and -1 (no count
     * sent) counts again.
     */
    public void showOtherUnreadDot(TextView textView, int count) {
        // Example: -1 starts a database count on ioExecutor. Its result comes back into this
        // method and sets the dot, so the count runs once.
        if (count < 0) {
            getOtherUnreadNum(textView);
            return;
        }
        textView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Same as showOtherUnreadDot.
     */
    public void updateUnreadMsgNum(TextView textView, int count) {
        showOtherUnreadDot(textView, count);
    }

    /**
     * Counts on ioExecutor, then applies the result with runOnUiThread because views may only
     * change on the main thread.
     */
    public void getOtherUnreadNum(final TextView textView) {
        ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final int count = MessageManager.getInstance(HomeTabHostAcitivity.this).getOtherUnreadAll();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showOtherUnreadDot(textView, count);
                    }
                });
            }
        });
    }

    /**
     * Posts to the main looper first, so the count starts from the UI thread after whatever is
     * already queued there.
     */
    public void sendUnreadHandlerMessage(final TextView textView) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                getOtherUnreadNum(textView);
            }
        });
    }

    /**
     * Refills the drawer: each identity with its unread message count.
     */
    public void loadUnreadMessages() {
        // The identity list and each member's unread count are read on ioExecutor. The displayed
        // lists are swapped only on the UI thread.
        ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A null list leaves the drawer empty.
                final List<EnterpriseInfo> list = LoginUtil.parseEnterpriseInfo(null);
                final List<String> rows = new ArrayList<>();
                if (list != null) {
                    MessageManager messageManager = MessageManager.getInstance(HomeTabHostAcitivity.this);
                    for (EnterpriseInfo info : list) {
                        int unread = messageManager.getAllDetailInfosUnreadAll(info.getMemberID());
                        // Example: short name "Sales" with 3 unread gives "Sales  (3)"; with zero
                        // unread the row shows the name alone.
                        rows.add(info.getShortName() + (unread > 0 ? "  (" + unread + ")" : ""));
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // identities and the adapter are cleared and refilled in the same
                        // UI-thread run, keeping click positions aligned with rows.
                        identities.clear();
                        if (list != null) {
                            identities.addAll(list);
                        }
                        identityAdapter.clear();
                        identityAdapter.addAll(rows);
                    }
                });
            }
        });
    }

    /**
     * Another name for loadUnreadMessages.
     */
    public void getLastContent() {
        loadUnreadMessages();
    }

    /**
     * Runs the sign-in request (1302). Without a tag it runs at most once a day: a day already
     * signed is kept in the cache.
     */
    public void checkSignIn(final String requestTag) {
        // Only the "me" tag bypasses the cached day check.
        if (!"me".equals(requestTag)) {
            String flag = cache.getAsString(loginName + "_sign_flag");
            // A missing flag, or one without "&", skips the day check and goes straight to the
            // request.
            if (flag != null && flag.contains("&")) {
                SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                try {
                    // Compares calendar days, not 24 hours. A flag written just before midnight no
                    // longer matches just after it, so the request runs again.
                    if (day.format(new Date(Long.parseLong(flag.substring(0, flag.indexOf('&')))))
                            .equals(day.format(new Date()))) {
                        return;
                    }
                } catch (NumberFormatException e) {
                    // A damaged flag counts as not signed.
                }
            }
        }
        // The request runs even when no popup may follow, since whether the user has signed is
        // only known from the response.
        ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("telNum", LoginUtil.getLN());
                // A null result, such as from a failed request, ends the task without any message.
                String result = HttpUtil.getInstance().requestAES(params, "1302");
                if (result != null) {
                    try {
                        JSONObject json = JSON.parseObject(result);
                        // Only response_code "0000" reads the body; haveSigned is compared as a
                        // string.
                        if ("0000".equals(json.getString("response_code"))) {
                            final JSONObject body = JSON.parseObject(json.getString("response_body"));
                            String isSigned = body.getString("haveSigned");
                            if ("1".equals(isSigned)) {
                                // The cached value is "<millis>&<body JSON>" under loginName +
                                // "_sign_flag". It is written only when haveSigned is "1".
                                cache.put(loginName + "_sign_flag", ((new Date().getTime() + "") + "&") + body.toJSONString());
                            }
                            // The popup shows when the user is not yet signed in. It also shows whenever
                            // requestTag is "me", even if already signed.
                            if ("0".equals(isSigned) || "me".equals(requestTag)) {
                                // The body is passed on as a string, and showSignInPopup parses it
                                // again on the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSignInPopup(body.toJSONString(), requestTag);
                                    }
                                });
                            }
                        } else if ("-1099".equals(json.getString("response_code")) && "me".equals(requestTag)) {
                            // Message 18 is sent only for "-1099" with the "me" tag. Other codes are
                            // ignored.
                            uiHandler.sendEmptyMessage(18);
                        }
                    } catch (Exception e) {
                        // A malformed response or a missing field is only logged.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns without a dialog while the activity is finishing, since the worker thread can post
     * after finish.
     */
    public void showSignInPopup(String json, String tag) {
        if (isFinishing()) {
            return;
        }
        JSONObject body = JSON.parseObject(json);
        // haveSigned "1" shows only the total points; any other value shows this sign-in's points
        // and the new total. fastjson's getIntValue gives 0 for a missing field.
        String message = "1".equals(body.getString("haveSigned"))
                ? getString(R.string.home_sign_done, body.getIntValue("totalIntegral"))
                : getString(R.string.home_sign_success, body.getIntValue("integral"), body.getIntValue("totalIntegral"));
        new MyAlertDialog.Builder(this)
                .setTitle(R.string.home_sign_title)
                .setMessage(message)
                .setPositiveButton(R.string.common_confirm, null)
                .show();
    }

    /**
     * Asks once for the overlay permission the call popup and float window need, unless the user
     * chose not to be asked again.
     */
    private void showFloatPermissionDialog() {
        // The prefs file "first" holds the never-ask choice per user, under
        // <loginName>_float_no_prompt.
        final SharedPreferences prefs = getSharedPreferences("first", Context.MODE_PRIVATE);
        final String key = loginName + "_float_no_prompt";
        // Returns early when the overlay permission is already granted or the user chose never.
        // Otherwise the dialog shows on every onCreate.
        if (FloatUtil.setContext(this).commonROMPermissionCheck() || prefs.getBoolean(key, false)) {
            return;
        }
        new MyAlertDialog.Builder(this)
                .setTitle(R.string.home_float_title)
                .setMessage(R.string.home_float_message)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses first, then asks for the overlay permission. Only on Android 8.0+ HUAWEI
                        // devices does the notification dialog follow.
                        dialog.dismiss();
                        // Hands off to the float-window library to request the overlay permission.
                        FloatWindowManager.getInstance().applyPermissionNoDialog(HomeTabHostAcitivity.this);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && WebLibraryInit.getMobileType().equals("HUAWEI")) {
                            showNewMsgNotificationDialog();
                        }
                    }
                })
                .setNegativeButton(R.string.home_float_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Stores true under key before the follow-up. The HUAWEI, API 26+ check matches the other
                        // button's.
                        prefs.edit().putBoolean(key, true).apply();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && WebLibraryInit.getMobileType().equals("HUAWEI")) {
                            showNewMsgNotificationDialog();
                        }
                    }
                })
                .show();
    }

    /**
     * Opens this app's notification settings page. ACTION_APP_NOTIFICATION_SETTINGS exists from
     * API 26, which both callers check first.
     */
    public void showNewMsgNotificationDialog() {
        new MyAlertDialog.Builder(this)
                .setTitle(R.string.home_notify_title)
                .setMessage(R.string.home_notify_message)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }

    /**
     * The splash (StartPageActivity) shown when the app comes back to the foreground.
     */
    public void showWelcomePage() {
        // Starts the splash on top of this activity without finishing it.
        startActivity(new Intent(this, StartPageActivity.class));
    }
}
