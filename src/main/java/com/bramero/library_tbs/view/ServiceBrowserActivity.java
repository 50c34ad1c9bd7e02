/*
 * Hosts a web page on top of BaseBrowserActivity and adds a "more" menu with share, refresh,
 * copy-link, open-in-browser and collect actions, a three-way ticket selector and a read-count
 * display. onCreate reads the intent extras, loads the first URL and inflates the bottom popup.
 * onStartedMethod then decides whether ll_more is visible, wires the popup handlers and JavaScript
 * bridges, and picks a start path from the list webListener returns for code 60. Most work is
 * delegated to webListener through numeric codes, with results coming back through WebCallback or
 * WebFlagCallback. Callbacks write shared fields such as isAdd, bindingNum, countInfo and
 * shareTitle, which the menu handlers and the page bridge later read.
 */
package com.bramero.library_tbs.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bramero.library_tbs.InterfaceService;
import com.bramero.library_tbs.R;
import com.bramero.library_tbs.WebCallback;
import com.bramero.library_tbs.WebFlagCallback;
import com.bramero.library_tbs.webutil.WebStringUtils;

import java.util.List;

public class ServiceBrowserActivity extends BaseBrowserActivity implements OnClickListener {
    /**
     * Bottom popup inflated from share_personalcard_new in initTakePhotoPop; pContentView is its
     * root, and every menu handler looks up its items there, so both must exist before
     * initPopuWindow runs.
     */
    private PopupWindow mPopuWindow;
    private View pContentView;
    private String app_name;
    /**
     * Assigned only when the "ticket" extra is true and otherwise stay null; setButtonView tells
     * them apart by reference.
     */
    private ToggleButton train, bus, airplane;

    PopupWindow popup;
    /**
     * Root of the alternative menu layout; initPopuWindow inflates it from one of two layouts
     * depending on webListener flag 59.
     */
    LinearLayout popup_linear;
    LinearLayout ll_function_1;
    LinearLayout ll_function_2;
    LinearLayout ll_function_3;
    LinearLayout ll_function_3_all;
    /**
     * Comma-separated list of popup item numbers ("1" to "8") taken from the intent; "0" keeps the
     * layout's own visibility and "-1" hides the more button.
     */
    private String personalize = "0";
    private PopupWindow popupWindow;
    private PopupWindow sharePopupWindow;
    private LinearLayout rootLayout;

    /**
     * Listens on an action equal to this class's full name and closes the page unless the sender
     * explicitly puts isQuite=false; a broadcast without that extra also closes it, because the
     * default is true.
     */
    protected BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isQuite = intent.getBooleanExtra("isQuite", true);
            if (isQuite) {
                finish();
            }
        }
    };
    /**
     * Closes this page unconditionally whenever its action is broadcast locally.
     */
    BroadcastReceiver closeNowActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ServiceBrowserActivity.this.finish();
        }
    };


    /**
     * Reads countload.js from assets and hands its text to loadUrl; empty or missing content skips
     * loading, and any exception is printed and swallowed. setLastReadNum runs it after every
     * read-count update.
     */
    private void addCountClickListener() {
        String countload = getFromAssets("countload.js");
        Log.i("readNum", countload);
        if (!TextUtils.isEmpty(countload)) {
            try {
                loadUrl(countload);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the full_ll cover with the retry button hidden, then asks webListener (code 71) for
     * state and reacts to the result code: 1 shows retry, 2 parses and loads, 3 only updates
     * isAdd, 4 updates isAdd and closes, 5 shows a connection toast with retry. Other codes are
     * ignored.
     */
    private void get139Info() {
        full_ll.setVisibility(View.VISIBLE);
        retry_btn.setVisibility(View.GONE);
        webListener.getAppInfoNeedFlagCallBack(71, this, new WebFlagCallback() {
            @Override
            public void willWork(int errCode, Object info) {
                if (errCode == 1) {
                    full_ll.setVisibility(View.VISIBLE);
                    retry_btn.setVisibility(View.VISIBLE);
                } else if (errCode == 2) {
                    try {
                        // Info is colon-separated: flag, binding number, page. For example,
                        // "false:42:page" gives isAdd=false and bindingNum="42", and sends "page"
                        // to mHandler. Fewer than three fields throw, which lands in the catch and
                        // shows retry.
                        String[] countInfo = ((String) info).split(":");
                        isAdd = "true".equals(countInfo[0]);
                        bindingNum = countInfo[1];
                        // Going through mHandler (what=0) makes the load and the hiding of the
                        // cover run on the handler's thread instead of inside the callback.
                        Message message = new Message();
                        message.obj = countInfo[2];
                        message.what = 0;
                        mHandler.sendMessage(message);

                    } catch (Exception e) {
                        full_ll.setVisibility(View.VISIBLE);
                        retry_btn.setVisibility(View.VISIBLE);
                    }
                } else if (errCode == 3) {
                    // Updates only the flag; the cover and retry button keep whatever state they
                    // had.
                    isAdd = "true".equals((String) info);


                } else if (errCode == 4) {
                    isAdd = "true".equals((String) info);

                    full_ll.setVisibility(View.VISIBLE);
                    retry_btn.setVisibility(View.VISIBLE);
                    finish();
                } else if (errCode == 5) {
                    showToast("连接异常，请重试！");
                    full_ll.setVisibility(View.VISIBLE);
                    retry_btn.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Sent as "true"/"false" together with bindingNum to webListener code 63 when ll_function_3 is
     * tapped; get139Info updates both.
     */
    boolean isAdd = true;
    String bindingNum = "";
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread. Only what==0 is handled: it loads msg.obj as text and hides the cover. A null
     * obj becomes the string "null".
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loadUrl(msg.obj+"");
                full_ll.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds the bottom popup at full width and content height with a non-null empty background,
     * then gives each item a quarter of the screen width through setViewWidth.
     */
    private void initTakePhotoPop() {
        pContentView = LayoutInflater.from(this).inflate(R.layout.share_personalcard_new, null);
        mPopuWindow = new PopupWindow(pContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopuWindow.setBackgroundDrawable(new ColorDrawable());
        setViewWidth(R.id.application_introduction_new);
        setViewWidth(R.id.refresh_new);
        setViewWidth(R.id.copy_link_new);
        setViewWidth(R.id.colleague_new);
        setViewWidth(R.id.work_circle_new);
        setViewWidth(R.id.the_browser_opens_new);
        setViewWidth(R.id.weixin_friends_new);
        setViewWidth(R.id.weixin_friends_circle_new);

        setViewWidth(R.id.collect_container);

    }

    /**
     * Turns one personalize entry on, together with the row that holds it: 1, 2, 3 and 6 live in
     * the bottom row with the middle divider, and 4, 5, 7 and 8 in the top row. Unknown values are
     * ignored and duplicates are harmless. initPopuWindow hides everything first, so "2,7" ends
     * with only refresh_new and weixin_friends_new visible in their rows.
     */
    private void needShow(String number) {
        switch (number) {
            case "1":
                pContentView.findViewById(R.id.ll_share_bottom_views).setVisibility(View.VISIBLE);
                pContentView.findViewById(R.id.ll_mid_line).setVisibility(View.VISIBLE);
                pContentView.findViewById(R.id.application_introduction_new).setVisibility(View.VISIBLE);
                break;
            case "2":
                pContentView.findViewById(R.id.ll_share_bottom_views).setVisibility(View.VISIBLE);
                pContentView.findViewById(R.id.ll_mid_line).setVisibility(View.VISIBLE);
                pContentView.findViewById(R.id.refresh_new).setVisibility(View.VISIBLE);
                break;
            case "3":
                pContentView.findViewById(R.id.ll_share_bottom_views).setVisibility(View.VISIBLE);
                pContentView.findViewById(R.id.ll_mid_line).setVisibility(View.VISIBLE);
                pContentView.findViewById(R.id.copy_link_new).setVisibility(View.VISIBLE);
                break;
            case "4":
                pContentView.findViewById(R.id.ll_top_share).setVisibility(View.VISIBLE);
                pContentView.findViewById(R.id.colleague_new).setVisibility(View.VISIBLE);
                break;
            case "5":
                pContentView.findViewById(R.id.ll_top_share).setVisibility(View.VISIBLE);
                pContentView.findViewById(R.id.work_circle_new).setVisibility(View.VISIBLE);
                break;
            case "6":
                pContentView.findViewById(R.id.ll_share_bottom_views).setVisibility(View.VISIBLE);
                pContentView.findViewById(R.id.ll_mid_line).setVisibility(View.VISIBLE);
                pContentView.findViewById(R.id.the_browser_opens_new).setVisibility(View.VISIBLE);
                break;
            case "7":
                pContentView.findViewById(R.id.ll_top_share).setVisibility(View.VISIBLE);
                pContentView.findViewById(R.id.weixin_friends_new).setVisibility(View.VISIBLE);
                break;
            case "8":
                pContentView.findViewById(R.id.ll_top_share).setVisibility(View.VISIBLE);
                pContentView.findViewById(R.id.weixin_friends_circle_new).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 显示或隐藏默认底部按钮
     *
     * @param fragment
     * @param personal_menu
     */
    private void setShowOrHide2(LinearLayout fragment, String personal_menu) {
        //默认显示
        if (personal_menu == null) {
            // A null menu shows all six entries and then returns at the next check; an empty
            // string returns without changing anything.
            setIsVisible(fragment.findViewById(R.id.ll_function_refresh), true);
            setIsVisible(fragment.findViewById(R.id.ll_function_2), true);
            setIsVisible(fragment.findViewById(R.id.ll_function_copy_url), true);
            setIsVisible(fragment.findViewById(R.id.ll_function_share2friend), true);
            setIsVisible(fragment.findViewById(R.id.ll_function_share2circle), true);
            setIsVisible(fragment.findViewById(R.id.ll_function_open_url_by_wap), true);
        }
        if (personal_menu == null || personal_menu.equals("")) {
            return;
        }
        // contains() is a substring test, so separators are irrelevant and "12" shows both refresh
        // and copy. Note the mapping: digit "3" controls ll_function_2 and "2" controls copy_url.
        setIsVisible(fragment.findViewById(R.id.ll_function_refresh), personal_menu.contains("1"));
        setIsVisible(fragment.findViewById(R.id.ll_function_2), personal_menu.contains("3"));
        setIsVisible(fragment.findViewById(R.id.ll_function_copy_url), personal_menu.contains("2"));
        setIsVisible(fragment.findViewById(R.id.ll_function_share2friend), personal_menu.contains("4"));
        setIsVisible(fragment.findViewById(R.id.ll_function_share2circle), personal_menu.contains("5"));
        setIsVisible(fragment.findViewById(R.id.ll_function_open_url_by_wap), personal_menu.contains("6"));
    }

    //弹出框宽高
    private void setViewWidth(int res) {
        // Sets the item to a quarter of the screen width in pixels with WRAP_CONTENT height (-2),
        // so four items fill one row. For example, a 1080 px screen gives 270 px, and 1081 px also
        // gives 270 because of integer division. The id must name a LinearLayout inside
        // pContentView.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        int width = mScreenWidth / 4;
        LinearLayout tv_2 = pContentView.findViewById(res);
        ViewGroup.LayoutParams para = tv_2.getLayoutParams();
        para.height = -2;
        para.width = width;
        tv_2.setLayoutParams(para);
    }

    private void shareToWorkCircle() {
        // Sends the current URL, shareTitle and a screenshot to webListener code 49. Both the
        // work_circle_new item and share_circle_layout use it.
        webListener.informApp(49, activity, webView.getUrl(), shareTitle, getScreenshot());
    }


    private void show() {
        // Anchors the popup at the bottom of the screen through rl_top11, then dims the whole
        // activity window to half opacity; the dismiss listener puts it back to fully opaque.
        mPopuWindow.showAtLocation((View) findViewById(R.id.rl_top11),
                Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        mPopuWindow.setFocusable(true);
        mPopuWindow.setTouchable(true);
        mPopuWindow.setOutsideTouchable(false);
        WindowManager.LayoutParams il = getWindow().getAttributes();//获取此窗口的属性。
        il.alpha = 0.5f;//设置属性透明度
        getWindow().setAttributes(il);//设置窗口属性，修改透明度（0.0f-1.0f依次为透明-不透明）
        mPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {//恢复原来颜色
                WindowManager.LayoutParams il = getWindow().getAttributes();//获取此窗口的属性。
                il.alpha = 1f;
                getWindow().setAttributes(il);
            }
        });
    }


    /**
     * Makes the same window-alpha change as show() and the dismiss listeners, but with a
     * caller-chosen value.
     */
    public void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams il = getWindow().getAttributes();//获取此窗口的属性。
        il.alpha = alpha;//设置属性透明度
        getWindow().setAttributes(il);//设置窗口属性，修改透明度（0.0f-1.0f依次为透明-不透明）
    }


    @Override
    protected void moreGetMethod(View v) {
        // The more button's decision chain. When getFunctionKey is set, the base class handles the
        // click; admin or employee users get the share popup; the Anhui build with otherIcon=1
        // shares the banner extras through code 98; an ll_more tagged with the upload drawable
        // triggers codes 64 and 68; otherwise one of the two popups is toggled.
        if (!getFunctionKey) {
            if (isAdminOrEmployee()) {
                toggleSharePopupWindow();
            } else {

                if (getIntent().getIntExtra("otherIcon", 0) == 1 && WebStringUtils.isAnhui(this)) {
                    String shareTitle = getIntent().getStringExtra("banner_share_title");
                    String shareUrl = getIntent().getStringExtra("banner_share_url");
                    String sharePic = getIntent().getStringExtra("banner_share_icon");
                    String shareDesc = getIntent().getStringExtra("banner_share_desc");
                    webListener.informApp(98, webView, this, shareUrl,shareTitle,shareDesc, sharePic);
                } else {
                    // The tag must be a numeric string holding a drawable resource id, because it
                    // is parsed with Integer.parseInt and compared with R.drawable.upload; a
                    // non-numeric tag throws NumberFormatException.
                    if (findViewById(R.id.ll_more).getVisibility() == View.VISIBLE && findViewById(R.id.ll_more).getTag() != null && Integer.parseInt(findViewById(R.id.ll_more).getTag().toString()) == R.drawable.upload) {
                        webListener.informApp(64);
                        webListener.getAppInfoNeedCallBack(68, activity, new WebCallback() {
                            @Override
                            public void willWork(Object info) {
                            }
                        });
                    } else if(app_id != null && !getIntent().getBooleanExtra("hideRight", false)){
                        // The Anhui and Shandong checks are independent. When isAnhui is true and
                        // isShandong is false, both showOrDismissWebPop and the mPopuWindow toggle
                        // in the else branch run.
                        if (WebStringUtils.isAnhui(this)){
                            pContentView.findViewById(R.id.application_introduction_new);
                            showOrDismissWebPop(v);
                        }
                        if (WebStringUtils.isShandong(this)){
                            showOrDismissWebPop(v);
                        }else {
                            try {

                                // Toggle: a null popup does nothing, a hidden one is shown and a
                                // visible one is dismissed; exceptions are printed and ignored.
                                if (mPopuWindow == null || !mPopuWindow.isShowing()) {
                                    if (mPopuWindow != null) {
                                        showPopupWindow();
                                    }
                                } else {
                                    mPopuWindow.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }else {
                        showOrDismissWebPop(v);
                    }
                }
            }
        } else {
            super.moreGetMethod(v);
        }
    }


    /**
     * Guards against showing the popup twice; mPopuWindow must already be non-null.
     */
    public void showPopupWindow() {
        if (!mPopuWindow.isShowing()) {
            show();
        }
    }



    @Override
    public void onClick(View v) {
        // Segmented ticket selector: exactly one of the three buttons is highlighted, shareTitle
        // is set, and code 92 receives the mode key. The bus button sends "car".
        int id = v.getId();
        if (id == R.id.train) {
            setButtonView(train, true);
            setButtonView(bus, false);
            setButtonView(airplane, false);
            shareTitle = "我的出行";
            webListener.informApp(92,webView,ServiceBrowserActivity.this,"train");
        } else if (id == R.id.bus) {
            setButtonView(train, false);
            setButtonView(bus, true);
            setButtonView(airplane, false);
            shareTitle = "我的出行";
            webListener.informApp(92,webView,ServiceBrowserActivity.this,"car");
        } else if (id == R.id.airplane) {
            setButtonView(train, false);
            setButtonView(bus, false);
            setButtonView(airplane, true);
            shareTitle = "我的出行";
            webListener.informApp(92,webView,ServiceBrowserActivity.this,"airplane");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first receiver's action is this class's full name, so senders close every open
        // instance by broadcasting that name. Both receivers are removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(serviceReceiver, new IntentFilter(ServiceBrowserActivity.class.getName()));
        LocalBroadcastManager.getInstance(this).registerReceiver(closeNowActivityReceiver,
        		new IntentFilter("com.bramero.shandong.IMMAinActivity"));
        String url = getIntent().getStringExtra("url");
        app_id = getIntent().getStringExtra("app_id");
        app_name = getIntent().getStringExtra("app_name");
        // A missing or empty extra falls back to "0", so later equals() calls never see null.
        personalize = getIntent().getStringExtra("personalize");
        if (personalize == null || personalize.isEmpty()) {
            personalize = "0";
        }
        boolean no_page_h5 = getIntent().getBooleanExtra("no_network", false);
        // With no network the bundled no_page_h5.html page is shown instead of the remote URL, and
        // the more button is hidden.
        if (no_page_h5) { //无网络的时候，加载离线包
            loadUrl("file:///android_asset/no_page_h5.html");
            findViewById(R.id.ll_more).setVisibility(View.INVISIBLE);
        } else {
            // firstUrl is whatever webListener code 188 returns for the intent URL, not the raw
            // extra.
            firstUrl = webListener.getAppInfoString(188, activity, url);
            loadUrl(firstUrl);
        }

        // 如果更多点击事件为 -1 则不显示更多按钮
        if (personalize.equals("-1")) {
            findViewById(R.id.ll_more).setVisibility(View.INVISIBLE);
        }

        webListener.informApp(57, activity);
        // Must run before initPopuWindow, which dereferences pContentView.
        initTakePhotoPop();
        if (getIntent().getBooleanExtra("ticket", false)) {
            findViewById(R.id.ticket).setVisibility(View.VISIBLE);
            train = (ToggleButton) findViewById(R.id.train);
            train.setOnClickListener(this);
            bus = (ToggleButton) findViewById(R.id.bus);
            bus.setOnClickListener(this);
            airplane = (ToggleButton) findViewById(R.id.airplane);
            airplane.setOnClickListener(this);
        } else {
            findViewById(R.id.ticket).setVisibility(View.GONE);
        }
        // These boolean extras are keyed by Chinese labels, and the label becomes shareTitle; the
        // first match wins.
        if (getIntent().getBooleanExtra("视听休闲", false)) {
            shareTitle = "视听休闲";
        } else if (getIntent().getBooleanExtra("新闻速递", false)) {
            shareTitle = "新闻速递";
        }
    }

    @Override
    protected void onDestroy() {
        // Both receivers are unregistered from the same LocalBroadcastManager they were registered
        // with in onCreate, before the base teardown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeNowActivityReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStartedMethod() {
        super.onStartedMethod();
        // The visibility of ll_more is decided by a run of checks in which later ones override
        // earlier ones: non-Jiangsu shows it, hideRight and isAd hide it, Anhui decides only by
        // otherIcon, and Shandong shows it when moreVisible is set. For example, Anhui with
        // hideRight=true and otherIcon=1 ends visible.
        if (!WebStringUtils.isJiangsu(this)) {
            findViewById(R.id.ll_more).setVisibility(View.VISIBLE);
        }
        if (getIntent().getBooleanExtra("hideRight", false)) {
            findViewById(R.id.ll_more).setVisibility(View.INVISIBLE);
        }
        if (getIntent().getBooleanExtra("isAd", false)) {
            findViewById(R.id.ll_more).setVisibility(View.INVISIBLE);
        }
        int otherIcon = getIntent().getIntExtra("otherIcon", 0);
        if (WebStringUtils.isAnhui(this)) {
            if (otherIcon == 1) {
                findViewById(R.id.ll_more).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ll_more).setVisibility(View.INVISIBLE);
            }
        }
        if (WebStringUtils.isShandong(this)) {
            if (moreVisible) {
                findViewById(R.id.ll_more).setVisibility(View.VISIBLE);
            }
            ll_myfeedback.setVisibility(View.GONE);
            String app_name = getIntent().getStringExtra("app_name");
            if (!TextUtils.isEmpty(app_name)) {

                // Under Shandong, the app named "我的工分" always hides the more button, even when
                // moreVisible is set.
                if ("我的工分".equals(app_name)) {

                    findViewById(R.id.ll_more).setVisibility(View.INVISIBLE);
                }
            }

            ll_myfeedback.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only when show_right_btn is non-empty: it passes app_id and the button
                    // value to code 99, then refreshes the read count.
                    if (show_right_btn != null && show_right_btn.length() > 0) {
                        webListener.informApp(99,webView,ServiceBrowserActivity.this,app_id, show_right_btn);
                        setLastReadNum();
                    }
                }
            });
        }
        // Wires the popup handlers here; pContentView already exists from onCreate.
        initPopuWindow();
        findViewById(R.id.ll_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moreGetMethod(v);
            }
        });
        newsID = getIntent().getStringExtra("newsID");
        // Page scripts reach countInfo through window.recordlistener.getRecord() and ask for a
        // location through window.locationJS.getLocation(name).
        webView.addJavascriptInterface(new JSGetRecord(), "recordlistener");
        webView.addJavascriptInterface(new JSGetLocation(), "locationJS");
        // Pages opened from elsewhere skip the code-60 lookup and only refresh the read count.
        if (getIntent().getBooleanExtra("isFromOther", false)) {
            setLastReadNum();
        } else {
            // Code 60 yields [url, status]. Only lists with at least two entries and a non-empty
            // status are used; otherwise control falls through to the intent's url extra.
            List<String> list = webListener.getAppInfoList(60, app_id);
            if (list != null && list.size() >= 2 && !WebStringUtils.isEmpty(list.get(1))) {
                String url = list.get(0);
                String status = list.get(1);
                if ("0".equals(status)) {
                    // Compares against a fixed marker value; a match shows ll_function_3_all and
                    // starts get139Info, and any other URL hides it and refreshes the read count
                    // instead.
                    if ("PCoxMzllbWFpbCo+".equals(url)) {
                        ll_function_3_all.setVisibility(View.VISIBLE);
                        localHtml();
                        get139Info();
                        return;
                    } else {

                        ll_function_3_all.setVisibility(View.GONE);
                        localHtml();
                        setLastReadNum();
                        return;
                    }
                } else if ("2".equals(status)) {
                    if ("PCoxMzllbWFpbCo+".equals(url)) {
                        ll_function_3_all.setVisibility(View.VISIBLE);
                        localHtml();
                        get139Info();
                    } else {

                        ll_function_3_all.setVisibility(View.GONE);
                        localHtml();
                        setLastReadNum();
                    }
                } else {
                    // Any status other than "0" or "2" reports code 61 with the app id and name,
                    // then closes the page.
                    webListener.informApp(61, this, app_id, app_name);
                    finish();
                }
                return;
            }
            String url = getIntent().getStringExtra("url");
            // A missing URL toasts a parameter error, except on the Anhui build for the app
            // "工作审批", and then closes the page in every case.
            if (WebStringUtils.isEmpty(url)) {
                if (WebStringUtils.isAnhui(ServiceBrowserActivity.this)) {
                    if (!"工作审批".equals(getIntent().getStringExtra("app_name"))) {
                        showToast("参数错误！");
                    }
                }else {
                    showToast("参数错误！");
                }
                finish();
                return;
            }
            // In this fallback path a non-marker URL gets no immediate read-count call;
            // webViewLoaded refreshes the count after the page loads.
            if (url.equals("PCoxMzllbWFpbCo+")) {
                ll_function_3_all.setVisibility(View.VISIBLE);
                localHtml();
                get139Info();
            } else {
                ll_function_3_all.setVisibility(View.GONE);
                localHtml();
            }
        }
    }

    @Override
    protected void reTry() {
        //重试
        onStart();
    }

    @Override
    public void webViewLoaded() {
        super.webViewLoaded();
        // Refreshes the read count after every completed page load, so it can run several times
        // for one page.
        setLastReadNum();
    }

    /**
     * Bridge object for page scripts; getRecord returns the last count text stored by
     * setLastReadNum, which is "" before the first callback.
     */
    class JSGetRecord {
        @JavascriptInterface
        public String getRecord() {
            return countInfo;
        }
    }

    String countInfo = "";
    String newsID = "";

    /**
     * Holds the last method name the page passed to getLocation, starting from
     * "getLocationAndSignOut".
     */
    String methedName = "getLocationAndSignOut";

    class JSGetLocation {
        /**
         * JavascriptInterface methods are called on a WebView bridge thread, not the UI thread, so
         * the location request is posted with runOnUiThread.
         */
        @JavascriptInterface
        public void getLocation(String methedName) {
            ServiceBrowserActivity.this.methedName = methedName;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Asks webListener (code 28) for a location string and hands it to the page's
                    // setLocation function.
                    webListener.getAppInfoNeedCallBack(28, activity, new WebCallback() {
                        @Override
                        public void willWork(Object obj) {
                            String location = (String) obj;
                            loadUrl("javascript:setLocation('" + location + "')");
                        }
                    });
                }
            });
        }
    }



    /**
     * Wraps the statements in an immediately invoked function so they run in their own scope,
     * posted to the UI thread so any thread can call it. For example, "a=1;" becomes
     * "javascript:(function() { a=1;})()".
     */
    public void runJS(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadUrl("javascript:(function() { " + str + "})()");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Styles one segment by reference identity: the selected train, bus or airplane button gets
     * its left, middle or right drawable, and an unselected one turns transparent. Any other view
     * is left untouched.
     */
    public void setButtonView(ToggleButton view, boolean flag) {
        if (view == train) {
            if (flag) {
                view.setBackground(getResources().getDrawable(R.drawable.left_click));
                view.setTextColor(getResources().getColor(R.color.segment_text_color_selector));
            } else {
                view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                view.setTextColor(getResources().getColor(R.color.segment_text_color_select));
            }
        } else if (view == bus) {
            if (flag) {
                view.setBackground(getResources().getDrawable(R.drawable.middle));
                view.setTextColor(getResources().getColor(R.color.segment_text_color_selector));
            } else {
                view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                view.setTextColor(getResources().getColor(R.color.segment_text_color_select));
            }
        } else if (view == airplane) {
            if (flag) {
                view.setBackground(getResources().getDrawable(R.drawable.right_click));
                view.setTextColor(getResources().getColor(R.color.segment_text_color_selector));
            } else {
                view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                view.setTextColor(getResources().getColor(R.color.segment_text_color_select));
            }
        }
    }

    @Override
    protected void setLastReadNum() {
        // Runs the base behaviour first, then asks code 70 for the count for app_id and newsID;
        // the callback stores countInfo for the JS bridge, shows it in read_num_tv and runs
        // countload.js.
        super.setLastReadNum();
        webListener.getAppInfoNeedCallBack(70, activity, new WebCallback() {
            @Override
            public void willWork(Object info) {
                countInfo = (String) info;
                read_num_tv.setText(countInfo);
                addCountClickListener();
            }
        }, app_id, newsID);
    }

    @Override
    protected void setOwnedTitle() {
        // A non-empty titletext extra replaces both shareTitle and the header text; otherwise both
        // keep their earlier values.
        String titleStr = getIntent().getStringExtra("titletext");
        if (!WebStringUtils.isEmpty(titleStr)) {
            shareTitle = titleStr;
            detail_title.setText(titleStr);
        }
    }

    /**
     * 上传数据
     */
    @Override
    protected void uploadSilently() {
        // Fires code 69 with an empty callback; nothing in this activity reacts to the result.
        webListener.getAppInfoNeedCallBack(69, activity, new WebCallback() {
            @Override
            public void willWork(Object value) {
            }
        });
    }

    public void initPopuWindow() {
        // Webhook flag 59 chooses between the two menu layouts; both must contain the
        // ll_function_1/2/3 and ll_function_3_all ids used below.
        if (webListener.getAppInfoBoolean(59)) {
            popup_linear = (LinearLayout) View.inflate(this, R.layout.web_popuwindow_layout_ole, null);
        }else {
            popup_linear = (LinearLayout) View.inflate(this, R.layout.web_popuwindow_layout, null);
        }
        popup_linear.setFocusableInTouchMode(true);
        ll_function_1 = popup_linear.findViewById(R.id.ll_function_1);
        ll_function_2 = popup_linear.findViewById(R.id.ll_function_2);
        // The hideFunction2 extra removes the second function entry whatever the later
        // personal_menu rules say.
        if (getIntent().getBooleanExtra("hideFunction2", false)) {
            ll_function_2.setVisibility(View.GONE);
        }
        ll_function_3 = popup_linear.findViewById(R.id.ll_function_3);
        ll_function_3_all = popup_linear.findViewById(R.id.ll_function_3_all);
        //application_introduction_new
        pContentView.findViewById(R.id.application_introduction_new).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    webListener.informApp(62,ServiceBrowserActivity.this,app_id, app_name);
                    mPopuWindow.dismiss();
            }
        });
        ll_function_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes isAdd as the text "true" or "false" together with bindingNum, both filled
                // by get139Info; the default values are "true" and "".
                webListener.informApp(63,ServiceBrowserActivity.this,""+isAdd, bindingNum);
                if (popup != null) {
                    popup.dismiss();
                }
            }
        });
        pContentView.findViewById(R.id.refresh_new).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
                mPopuWindow.dismiss();
            }
        });
        pContentView.findViewById(R.id.copy_link_new).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard();
                mPopuWindow.dismiss();
            }
        });
        pContentView.findViewById(R.id.colleague_new).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopuWindow.dismiss();
                webListener.informApp(48,activity,webView.getUrl(), shareTitle, getScreenshot());
            }
        });
        pContentView.findViewById(R.id.work_circle_new).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopuWindow.dismiss();
                shareToWorkCircle();
            }
        });
        pContentView.findViewById(R.id.the_browser_opens_new).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrlByWAP();
                mPopuWindow.dismiss();
            }
        });
        pContentView.findViewById(R.id.weixin_friends_new).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The first argument tells the two weixin items apart: 0 for weixin_friends_new, 1
            	// for weixin_friends_circle_new; both share the current URL and shareTitle.
            	InterfaceService.getListener().weiXinInvitation(0, shareTitle,webView.getUrl());
            	mPopuWindow.dismiss();
            }
        });
        pContentView.findViewById(R.id.weixin_friends_circle_new).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	InterfaceService.getListener().weiXinInvitation(1, shareTitle,webView.getUrl());
            	mPopuWindow.dismiss();
            }
        });

        pContentView.findViewById(R.id.cancel_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopuWindow.dismiss();
            }
        });
        pContentView.findViewById(R.id.collect_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the header title and current URL to code 123; unlike the other items, it
                // leaves the popup open.
                webListener.informApp(123, ServiceBrowserActivity.this, detail_title.getText().toString(), webView.getUrl());
            }
        });
        // The collect entry is shown only when WebStringUtils.isNingxia is true.
        if (WebStringUtils.isNingxia(this)) {
            pContentView.findViewById(R.id.collect_view).setVisibility(View.VISIBLE);
        } else {
            pContentView.findViewById(R.id.collect_view).setVisibility(View.GONE);
        }
        // "0" and "-1" keep the layout's own visibility. Any other value hides every item and both
        // rows, then needShow turns back on each listed number. For example, "1,4" shows
        // application_introduction_new in the bottom row and colleague_new in the top row.
        if (personalize.equals("0") || personalize.equals("-1")) {
            // 不做处理
        } else {
            // 显示自定义景象"1,2,3,4,5,6"
            if (personalize != null) {
                String[] splits = personalize.split(",");
                pContentView.findViewById(R.id.application_introduction_new).setVisibility(View.GONE);
                pContentView.findViewById(R.id.refresh_new).setVisibility(View.GONE);
                pContentView.findViewById(R.id.copy_link_new).setVisibility(View.GONE);
                pContentView.findViewById(R.id.colleague_new).setVisibility(View.GONE);
                pContentView.findViewById(R.id.work_circle_new).setVisibility(View.GONE);
                pContentView.findViewById(R.id.the_browser_opens_new).setVisibility(View.GONE);
                pContentView.findViewById(R.id.weixin_friends_new).setVisibility(View.GONE);
                pContentView.findViewById(R.id.weixin_friends_circle_new).setVisibility(View.GONE);
                pContentView.findViewById(R.id.ll_top_share).setVisibility(View.GONE);
                pContentView.findViewById(R.id.ll_mid_line).setVisibility(View.GONE);
                pContentView.findViewById(R.id.ll_share_bottom_views).setVisibility(View.GONE);
                for (int i = 0; i < splits.length; i++) {
                    needShow(splits[i]);
                }
            }
        }
        if (WebStringUtils.isShandong(this)) {
            // Under Shandong, personal_menu "-1" removes the more button, "0", null or empty show
            // all six entries, and any other value filters entries by the digits it contains.
            if (personal_menu != null && !personal_menu.equals("")) {
                if (personal_menu.equals("-1")) {
                    findViewById(R.id.ll_more).setVisibility(View.GONE);
                } else if (personal_menu.equals("0")) {
                    setShowOrHide2(popup_linear, null);
                } else {
                    setShowOrHide2(popup_linear, personal_menu);
                }
            } else {
                setShowOrHide2(popup_linear, null);
            }
        }
    }

    /**
     * Builds the share popup once and caches it; later calls just toggle it. Each share item
     * dismisses the popup first, then calls code 65, 66 or 67 and toasts the returned text, or
     * shares to the work circle.
     */
    private void toggleSharePopupWindow() {
        if (sharePopupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(
                    R.layout.web_share_info_popup, null);
            contentView.findViewById(R.id.share_cancel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sharePopupWindow.dismiss();
                        }
                    });

            contentView.findViewById(R.id.share_weixin1_layout).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sharePopupWindow.dismiss();
                            // 分享JS到微信好友
                            webListener.getAppInfoNeedCallBack(65, activity, new WebCallback() {
                                @Override
                                public void willWork(Object info) {
                                    showToast((String) info);
                                }
                            });
                        }
                    });

            contentView.findViewById(R.id.share_weixin2_layout).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sharePopupWindow.dismiss();
                            // 分享JS到微信朋友圈
                            webListener.getAppInfoNeedCallBack(66, activity, new WebCallback() {
                                @Override
                                public void willWork(Object info) {
                                    showToast((String) info);
                                }
                            });
                        }
                    });

            contentView.findViewById(R.id.share_weibo_layout).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sharePopupWindow.dismiss();
                            // 分享JS到新浪微博
                            webListener.getAppInfoNeedCallBack(67, activity, new WebCallback() {
                                @Override
                                public void willWork(Object info) {
                                    showToast((String) info);
                                }
                            });
                        }
                    });

            contentView.findViewById(R.id.share_circle_layout).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sharePopupWindow.dismiss();
                            // 分享到工作圈
                            shareToWorkCircle();
                        }
                    });

            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, content height.
            sharePopupWindow = new PopupWindow(contentView,
                    -1, -2);
            sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            sharePopupWindow.setOutsideTouchable(false);
            sharePopupWindow.setFocusable(true);
            // Restores full window opacity however the popup closes, undoing the 0.6 dim applied
            // when it is shown.
            sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams il = getWindow().getAttributes();
                    il.alpha = 1f;
                    getWindow().setAttributes(il);
                }
            });
        }
        if (sharePopupWindow.isShowing()) {
            sharePopupWindow.dismiss();
        } else {
            // The anchor view is looked up once and cached; it only supplies the window token, and
            // Gravity.BOTTOM places the popup at the screen bottom.
            if (rootLayout == null) {
                rootLayout = (LinearLayout) findViewById(R.id.webviewLinearLayout);
            }
            sharePopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
            // 设置背景颜色变暗
            WindowManager.LayoutParams il = getWindow().getAttributes();
            il.alpha = 0.6f;
            getWindow().setAttributes(il);
        }
    }
}
