/*
 * Shows a web page whose address comes from the launching Intent and adds a bottom share sheet to
 * it. In onCreate the activity registers a local broadcast receiver, reads its Intent extras, and
 * loads a fixed asset page when no_network is set or otherwise the URL returned by
 * webListener.getAppInfoString. It then builds mPopuWindow around pContentView. Later,
 * onStartedMethod wires the sheet's items, and the more button toggles the sheet. The items reload
 * the page, copy the link, share through webListener or WeChat invitations, open the link
 * externally, or bookmark it through a reflective call.
 */
package com.bramero.library_tbs.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bramero.library_tbs.InterfaceService;
import com.bramero.library_tbs.R;
import com.bramero.library_tbs.WebFlagCallback;
import com.bramero.vwechat.collection.util.CollectionUtils;

import java.lang.reflect.Method;

/**
 * Fields such as webView, webListener, activity, app_id, firstUrl, shareTitle, keyNameTo, full_ll,
 * retry_btn and getFunctionKey are inherited from BaseBrowserActivity. The empty onClick only
 * satisfies the View.OnClickListener interface.
 */
public class UnifiedBrowserActivity extends BaseBrowserActivity implements View.OnClickListener {
    // UI Components
    private ToggleButton airplane;
    private ToggleButton train;
    private ToggleButton bus;
    private PopupWindow mPopuWindow;
    private View pContentView;
    
    // Data Fields
    private String countInfo = "";
    private String url = "";
    private String app_name;
    private String ggID = "";
    private String fileName = "";
    /**
     * Read from the personalize extra; a null or empty extra is turned back into "0", and "-1"
     * hides the more button.
     */
    private String personalize = "0";
    
    // Broadcast Receivers
    protected BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing isQuite extra defaults to true, so any broadcast on this filter closes the
            // screen unless it explicitly sends isQuite=false.
            if (intent.getBooleanExtra("isQuite", true)) {
                finish();
            }
        }
    };
    
    /**
     * Finishes the activity on every broadcast it receives, with no extra checked. onDestroy
     * unregisters it together with serviceReceiver.
     */
    BroadcastReceiver closeNowActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    
    // Handlers
    private Handler mHandler = new Handler() {
        // Built with the no-argument constructor during activity construction, so messages are
        // handled on the thread that created the activity.
        @Override
        public void handleMessage(Message msg) {
            // What 0 carries a page address in obj; string concatenation turns a null obj into the
            // text "null" rather than throwing.
            if (msg.what == 0) {
                loadUrl(msg.obj + "");
                // Hides the full_ll overlay that getCustomerInfo shows while it waits.
                full_ll.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The receiver is registered before any loading starts, so a close broadcast sent while
        // the first page loads is still received.
        registerReceivers();
        initializeUI();
        loadInitialUrl();
        
        // The share popup is built last; until this runs, mPopuWindow and pContentView are null,
        // and the more button handler and setupPopupClickListeners check for that.
        initTakePhotoPop();
    }
    
    /**
     * Registers required broadcast receivers
     */
    private void registerReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(
                serviceReceiver,
                new IntentFilter(UnifiedBrowserActivity.class.getName())
        );
    }
    
    /**
     * Initializes the UI components and data
     */
    private void initializeUI() {
        // app_id is an inherited field; when it stays null, the more button uses the web popup
        // instead of the share sheet.
        app_id = getIntent().getStringExtra("app_id");
        app_name = getIntent().getStringExtra("app_name");
        personalize = getIntent().getStringExtra("personalize");
        
        // This default must be set before setupMoreButton, which calls personalize.equals and
        // would throw on null.
        if (personalize == null || personalize.isEmpty()) {
            personalize = "0";
        }
        
        setupMoreButton();
        webListener.informApp(57, activity);
    }
    
    /**
     * Loads the initial URL
     */
    private void loadInitialUrl() {
        loadServiceBrowserUrl();
    }
    
    /**
     * URL loading for service browser
     */
    private void loadServiceBrowserUrl() {
        String url = getIntent().getStringExtra("url");
        // The no_network extra switches to a bundled offline page and skips the webListener lookup
        // entirely.
        if (getIntent().getBooleanExtra("no_network", false)) {
            loadUrl("file:///android_asset/no_page_h5.html");
        } else {
            // The Intent URL is passed through webListener, and the result, not the raw extra, is
            // saved as firstUrl and loaded.
            String r = webListener.getAppInfoString(188, activity, url);
            firstUrl = r;
            loadUrl(r);
        }
    }
    
    /**
     * Sets up more button visibility and content
     */
    private void setupMoreButton() {
        findViewById(R.id.more_icon).setBackgroundResource(R.drawable.share);
        
        // The more button is hidden, not removed, so the title bar layout keeps its space.
        if (getIntent().getBooleanExtra("no_network", false)) {
            findViewById(R.id.ll_more).setVisibility(View.INVISIBLE);
        }
        
        if (personalize.equals("-1")) {
            findViewById(R.id.ll_more).setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Event handler for more button clicks
     */
    @Override
    protected void moreGetMethod(View v) {
        handleServiceBrowserMore(v);
    }
    
    /**
     * Toggles the share popup, or falls back to the web popup
     */
    private void handleServiceBrowserMore(View v) {
        // When the inherited getFunctionKey flag is set, the base class handles the click and the
        // share sheet is never touched.
        if (getFunctionKey) {
            super.moreGetMethod(v);
        } else {
            int otherIcon = getIntent().getIntExtra("otherIcon", 0);
            
            // A null app_id or a true hideRight extra selects the web popup; otherwise the share
            // sheet is toggled: dismissed if it is showing, shown if it exists.
            if (app_id == null || getIntent().getBooleanExtra("hideRight", false)) {
                showOrDismissWebPop(v);
            } else {
                try {
                    if (mPopuWindow != null && mPopuWindow.isShowing()) {
                        mPopuWindow.dismiss();
                    } else if (mPopuWindow != null) {
                        showPopupWindow();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Retries by running the start flow again
     */
    @Override
    protected void reTry() {
        // Retry simply re-runs the activity's onStart logic, including whatever the base class
        // does there.
        onStart();
    }
    
    /**
     * Unregisters the broadcast receivers
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeNowActivityReceiver);
        super.onDestroy();
    }
    
    @Override
    protected void onStartedMethod() {
        super.onStartedMethod();
        
        // Runs after the base class startup so that pContentView, created in onCreate, can be
        // wired.
        initPopuWindow();
    }
    
    /**
     * Inflates the popup layout and sets up the popup click listeners
     */
    public void initPopuWindow() {
        // The inflated layout stays in a local variable; the listeners set up next are attached to
        // pContentView instead.
        LinearLayout layout = (LinearLayout) View.inflate(this,
                R.layout.web_popuwindow_layout, null);
        layout.setFocusableInTouchMode(true);
        
        setupPopupClickListeners();
    }
    
    /**
     * Sets up click listeners for all popup menu items
     */
    private void setupPopupClickListeners() {
        // Returns without attaching anything when the share sheet has not been inflated yet.
        if (pContentView == null) return;
        
        pContentView.findViewById(R.id.application_introduction_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webListener.informApp(62, UnifiedBrowserActivity.this, app_id, app_name);
                mPopuWindow.dismiss();
            }
        });
        
        pContentView.findViewById(R.id.refresh_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
                mPopuWindow.dismiss();
            }
        });
        
        pContentView.findViewById(R.id.copy_link_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard();
                mPopuWindow.dismiss();
            }
        });
        
        pContentView.findViewById(R.id.colleague_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before getScreenshot is called, and the URL, share title
                // and screenshot are sent on through webListener.
                mPopuWindow.dismiss();
                webListener.informApp(48, activity, webView.getUrl(), shareTitle, getScreenshot());
            }
        });
        
        pContentView.findViewById(R.id.share_system_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopuWindow.dismiss();
                shareToSystem();
            }
        });
        
        pContentView.findViewById(R.id.work_circle_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopuWindow.dismiss();
                shareToWorkCircle();
            }
        });
        
        pContentView.findViewById(R.id.the_browser_opens_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrlByWAP();
                mPopuWindow.dismiss();
            }
        });
        
        pContentView.findViewById(R.id.weixin_friends_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two WeChat items make the same call and differ only in the first argument, 0
                // here and 1 below.
                InterfaceService.getListener().weiXinInvitation(0, shareTitle, webView.getUrl());
                mPopuWindow.dismiss();
            }
        });
        
        pContentView.findViewById(R.id.weixin_friends_circle_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InterfaceService.getListener().weiXinInvitation(1, shareTitle, webView.getUrl());
                mPopuWindow.dismiss();
            }
        });
        
        pContentView.findViewById(R.id.cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopuWindow.dismiss();
            }
        });
        
        pContentView.findViewById(R.id.collect_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title falls back from the on-screen title text, to the WebView's own title,
                // to a fixed default label, so collectLink never gets an empty title.
                showOrDismissWebPop(v);
                String title = detail_title.getText().toString();
                if (TextUtils.isEmpty(title)){
                    title = webView.getTitle();
                }
                if (TextUtils.isEmpty(title)){
                    title = "网页收藏";
                }
                try {
                    // collectLink is looked up by name and by its four parameter types and invoked
                    // with a null receiver, so it must be static. Any failure, such as a missing
                    // method or an exception inside it, is caught and shows the failure toast
                    // instead of the success one.
                    Method method = CollectionUtils.class.getMethod("collectLink", Context.class, String.class, String.class, String.class);
                    method.invoke(null, UnifiedBrowserActivity.this, title, webView.getUrl(), null);
                    Toast.makeText(UnifiedBrowserActivity.this, "已添加到收藏", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(UnifiedBrowserActivity.this, "收藏功能暂不可用", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        // The collect item is made visible here whenever the listeners are wired.
        pContentView.findViewById(R.id.collect_view).setVisibility(View.VISIBLE);
    }
    
    /**
     * Shares the current page to the work circle
     */
    private void shareToWorkCircle() {
        // Sends the same URL, title and screenshot that the colleague item sends, but through a
        // different webListener request.
        webListener.informApp(49, activity, webView.getUrl(), shareTitle, getScreenshot());
    }
    
    /**
     * Show popup window
     */
    public void showPopupWindow() {
        // The sheet is shown only when keyNameTo is blank after trimming. For example, " " passes,
        // while "abc" returns at once; a null keyNameTo would throw.
        if (!"".equals(keyNameTo.trim())) return;
        
        if (!mPopuWindow.isShowing()) {
            show();
        }
    }
    
    @Override
    public void webViewLoaded() {
        super.webViewLoaded();
    }
    
    @Override
    public void onClick(View v) {
    }
    
    /**
     * Inflates share_personalcard_new into a full-width popup. Without a background drawable, some
     * Android versions would not dismiss the popup on outside touch or back. The nine item cells
     * are then resized in turn.
     */
    private void initTakePhotoPop() {
        LayoutInflater inflater = LayoutInflater.from(this);
        pContentView = inflater.inflate(R.layout.share_personalcard_new, null);
        mPopuWindow = new PopupWindow(pContentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopuWindow.setBackgroundDrawable(new ColorDrawable());
        
        int[] viewIds = {
                R.id.application_introduction_new,
                R.id.refresh_new,
                R.id.copy_link_new,
                R.id.colleague_new,
                R.id.work_circle_new,
                R.id.the_browser_opens_new,
                R.id.weixin_friends_new,
                R.id.weixin_friends_circle_new,
                R.id.collect_container
        };
        
        for (int viewId : viewIds) {
            setViewWidth(viewId);
        }
    }
    
    /**
     * Sets the width of a view to 1/4 of the screen width
     *
     * @param viewId The ID of the view to resize
     */
    private void setViewWidth(int viewId) {
        // Each call reads the display metrics again, so a rotation between calls would give the
        // cells different widths.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        int width = dm.widthPixels;
        // Every listed id must be a LinearLayout in the sheet layout, or this cast throws
        // ClassCastException.
        LinearLayout ll = (LinearLayout) pContentView.findViewById(viewId);
        
        ViewGroup.LayoutParams params = ll.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Four cells fill one row. For example, a 1080-pixel-wide screen gives 1080 / 4 = 270
        // pixels per cell, and the nine items wrap to three rows.
        params.width = width / 4;
        ll.setLayoutParams(params);
    }
    
    /**
     * Shows the popup window at specific location
     */
    private void show() {
        // rl_top11 serves only as the anchor that provides a window token; BOTTOM with
        // FILL_HORIZONTAL and zero offsets pins the sheet full-width to the bottom edge.
        mPopuWindow.showAtLocation((View) findViewById(R.id.rl_top11), Gravity.BOTTOM |
                Gravity.FILL_HORIZONTAL, 0, 0);
        
        mPopuWindow.setFocusable(true);
        mPopuWindow.setTouchable(true);
        mPopuWindow.setOutsideTouchable(false);
        
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole activity window to half opacity while the sheet is open; the dismiss
        // listener below restores it to 1.0 however the sheet closes.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        
        // Each show replaces the previous dismiss listener, so only one alpha-restoring listener
        // is ever attached.
        mPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }
    
    private void initTicketUI() {
    }
    
    /**
     * When registered with a WebView as a JavaScript interface, getRecord returns countInfo; the
     * annotation is what makes the method callable from page scripts on current Android versions.
     */
    class JSGetRecord {
        @JavascriptInterface
        public String getRecord() {
            return countInfo;
        }
    }
    
    /**
     * Gets customer information via interface call
     */
    private void getCustomerInfo() {
        // Shows the loading overlay with the retry button hidden until the webListener callback
        // reports a status.
        full_ll.setVisibility(View.VISIBLE);
        retry_btn.setVisibility(View.GONE);
        webListener.getAppInfoNeedFlagCallBack(56,
                activity, new WebFlagCallback() {
            @Override
            public void willWork(int status, Object r) {
                // Status 1 and status 3 show the retry button, and status 3 also shows a
                // connection-error toast. Status 2 forwards r to mHandler, which loads it and
                // hides the overlay. Any other status leaves the overlay up with no retry button.
                if (status == 1) {
                    full_ll.setVisibility(View.VISIBLE);
                    retry_btn.setVisibility(View.VISIBLE);
                } else if (status == 2) {
                    Message m = new Message();
                    m.obj = r;
                    m.what = 0;
                    mHandler.sendMessage(m);
                } else if (status == 3) {
                    showToast("连接异常，请重试！");
                    full_ll.setVisibility(View.VISIBLE);
                    retry_btn.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    
    private void addCountClickListener() {
        try {
            // The asset's text is handed to loadUrl only when it is non-empty and a WebView
            // exists; any exception from reading the asset is printed and otherwise ignored.
            String js = getFromAssets("countload.js");
            if (!TextUtils.isEmpty(js) && webView != null) {
                loadUrl(js);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
