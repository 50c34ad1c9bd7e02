/*
 * Loads a page chosen from the launching intent and attaches a bottom action sheet to the more
 * button. onCreate calls extractUidFromUri, which takes the address from a data URI whose scheme
 * matches the one returned for request 55, or otherwise from the url extra. It then calls
 * initTakePhotoPop, which inflates the sheet into pContentView and sizes its cells.
 * initPopuWindow, called from onStartedMethod, wires the sheet's buttons and reads pContentView,
 * so initTakePhotoPop must have run first. moreGetMethod chooses, by intent flag and region,
 * whether the button requests an upload, runs the base handler or toggles the sheet.
 */
package com.bramero.library_tbs.view;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.bramero.library_tbs.InterfaceService;
import com.bramero.library_tbs.R;
import com.bramero.library_tbs.WebCallback;
import com.bramero.library_tbs.webutil.WebStringUtils;

public class MyBrowserActivity extends BaseBrowserActivity {
    /**
     * Bottom sheet holding pContentView. It is created in initTakePhotoPop and shown by show,
     * which also dims the window.
     */
    private PopupWindow mPopuWindow;
    private View pContentView;
    PopupWindow popup;
    LinearLayout popup_linear;
    LinearLayout ll_function_1, ll_function_2, ll_function_3, ll_function_3_all;
    /**
     * Starts empty. In the data-URI branch it stays empty when the schemes differ, and that empty
     * text is what goes to request 188.
     */
    String url = "";

    private void extractUidFromUri() {
        Uri uri = getIntent().getData();
        if (uri != null) {//通过 URI 打开
            // The address returned for request 55 sets the accepted scheme and the prefix stripped
            // from the incoming URI.
            Uri legalUri = Uri.parse(webListener.getAppInfoString(55, activity));
            String schemein = legalUri.getScheme();
            String schemeout = uri.getScheme();
            if (schemein.equals(schemeout)) {
                // Removes every occurrence of legalUri followed by "/?uid=" from the URI text,
                // leaving the wrapped address; a URI without that text is kept whole.
                url = uri.toString().replace(legalUri + "/?uid=", "");
            }
            if (url.toLowerCase().indexOf("www") == 0) {
                url = "http://" + url;
            } else if (url.toLowerCase().indexOf("https") == 0) {
                url = "https" + url.substring(5, url.length());
            }
            // The normalized address is passed through request 188, and the returned string is
            // what gets loaded.
            url = webListener.getAppInfoString(188, activity, url);
            loadUrl(url);
        } else {
            url = webListener.getAppInfoString(188, activity, url);
            // Without intent data, the url extra is the address loaded.
            url = getIntent().getStringExtra("url");
            loadUrl(url);
        }
    }

    private void initTakePhotoPop() {
        pContentView = LayoutInflater.from(this).inflate(R.layout.share_personalcard_new, null);
        mPopuWindow = new PopupWindow(pContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopuWindow.setBackgroundDrawable(new ColorDrawable());
        //初始化，设置各个view的layoutparams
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
     * Makes the cell with viewId a quarter of the screen width and wraps its height. On a
     * 1080-pixel-wide screen each cell is 270 pixels; integer division drops any remainder, so
     * 1082 also gives 270. The cell must be a LinearLayout inside pContentView, so pContentView
     * has to be inflated before this is called.
     */
    private void setViewWidth(int viewId) {
        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        LinearLayout view = (LinearLayout) pContentView.findViewById(viewId);
        ViewGroup.LayoutParams ll = view.getLayoutParams();
        ll.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ll.width = screenWidth / 4;
        view.setLayoutParams(ll);
    }

    private void shareToWorkCircle() {
        webListener.informApp(49, activity, webView.getUrl(), shareTitle, getScreenshot());
    }

    private void show() {
        View v = findViewById(R.id.rl_top11);
        // Anchored to the window of rl_top11 and placed at the bottom edge across the full width,
        // with no offset.
        mPopuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        mPopuWindow.setFocusable(true);
        mPopuWindow.setTouchable(true);
        mPopuWindow.setOutsideTouchable(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to half opacity while the sheet is up; the dismiss listener
        // restores full opacity however the sheet is closed.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopuWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    public void initPopuWindow() {
        // Request 59 chooses which of two layouts to inflate for popup_linear; both must contain
        // the ll_function ids looked up below.
        if (webListener.getAppInfoBoolean(59)) {
            popup_linear = (LinearLayout) View.inflate(this, R.layout.web_popuwindow_layout_ole, null);
        } else {
            popup_linear = (LinearLayout) View.inflate(this, R.layout.web_popuwindow_layout, null);

        }
        popup_linear.setFocusableInTouchMode(true);
        ll_function_1 = (LinearLayout) popup_linear.findViewById(R.id.ll_function_1);
        ll_function_2 = (LinearLayout) popup_linear.findViewById(R.id.ll_function_2);
        // The hideFunction2 extra defaults to false, so ll_function_2 stays visible unless the
        // caller sets it.
        boolean hideFunction2 = getIntent().getBooleanExtra("hideFunction2", false);
        if (hideFunction2) {
            ll_function_2.setVisibility(View.GONE);
        }
        ll_function_3 = (LinearLayout) popup_linear.findViewById(R.id.ll_function_3);
        ll_function_3_all = (LinearLayout) popup_linear.findViewById(R.id.ll_function_3_all);

        pContentView.findViewById(R.id.application_introduction_new).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                webListener.informApp(62, MyBrowserActivity.this, app_id, app_name);
                mPopuWindow.dismiss();
            }
        });// 应用简介

        ll_function_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        pContentView.findViewById(R.id.refresh_new).setOnClickListener(new OnClickListener() {// 刷新页面
            @Override
            public void onClick(View v) {
                webView.reload();
                mPopuWindow.dismiss();
            }
        });

        pContentView.findViewById(R.id.copy_link_new).setOnClickListener(new OnClickListener() {// 复制连接
            @Override
            public void onClick(View v) {
                copyToClipboard();
                mPopuWindow.dismiss();
            }
        });

        pContentView.findViewById(R.id.colleague_new).setOnClickListener(new OnClickListener() {// 发送给同事
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before request 48 runs, so it is already closed when
                // getScreenshot is called; the work-circle button keeps the same order.
                mPopuWindow.dismiss();
                webListener.informApp(48, activity, webView.getUrl(), shareTitle, getScreenshot());
            }
        });

        pContentView.findViewById(R.id.work_circle_new).setOnClickListener(new OnClickListener() {// 分享到工作圈
            @Override
            public void onClick(View v) {
                mPopuWindow.dismiss();
                shareToWorkCircle();
            }
        });

        pContentView.findViewById(R.id.the_browser_opens_new).setOnClickListener(new OnClickListener() {// 默认浏览器打开
            @Override
            public void onClick(View v) {
                openUrlByWAP();
                mPopuWindow.dismiss();
            }
        });

        pContentView.findViewById(R.id.weixin_friends_new).setOnClickListener(new OnClickListener() {// 微信好友
            @Override
            public void onClick(View v) {
                InterfaceService.getListener().weiXinInvitation(0, shareTitle, webView.getUrl()); // 发给微信好友
                mPopuWindow.dismiss();
            }
        });

        pContentView.findViewById(R.id.weixin_friends_circle_new).setOnClickListener(new OnClickListener() {// 微信朋友圈
            @Override
            public void onClick(View v) {
                InterfaceService.getListener().weiXinInvitation(1, shareTitle, webView.getUrl()); // 发给微信朋友圈
                mPopuWindow.dismiss();
            }
        });

        pContentView.findViewById(R.id.cancel_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopuWindow.dismiss();
            }
        });
        // 收藏
        pContentView.findViewById(R.id.collect_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request 123 receives the current title text and page URL; unlike the other
                // buttons, this one leaves the sheet open.
                webListener.informApp(123,
                        MyBrowserActivity.this, detail_title.getText().toString(), webView.getUrl());
            }
        });
        if (WebStringUtils.isNingxia(this)) {
            pContentView.findViewById(R.id.collect_view).setVisibility(View.VISIBLE);
        } else {
            pContentView.findViewById(R.id.collect_view).setVisibility(View.GONE);
        }
        //隐藏微信分享与应用简介入口
        pContentView.findViewById(R.id.weixin_friends_circle_new).setVisibility(View.GONE);
        pContentView.findViewById(R.id.weixin_friends_new).setVisibility(View.GONE);
        // The click listeners set above stay attached but cannot be reached while these views are
        // gone.
        pContentView.findViewById(R.id.application_introduction_new).setVisibility(View.GONE);
    }

    @Override
    protected void onStartedMethod() {
        // Runs the base start logic first, then wires the sheet's buttons, then adjusts the more
        // button by region and isUpload.
        super.onStartedMethod();
        initPopuWindow();
        // For Shandong, the upload icon is shown only when isUpload is set, and the method returns
        // before the other branches in either case.
        if (WebStringUtils.isShandong(this)) {
            if (getIntent().getBooleanExtra("isUpload", false)) {
                findViewById(R.id.more_icon).setBackgroundResource(R.drawable.upload);//显示 上传
            }
            return;
        }
        // With isUpload set elsewhere, the share icon is shown, and for Anhui the text 上传日志
        // replaces the icon.
        if (getIntent().getBooleanExtra("isUpload", false)) {
            findViewById(R.id.more_icon).setBackgroundResource(R.drawable.share);//显示 分享
            //显示“上传日志”文字代替图标
            if (WebStringUtils.isAnhui(this)) {
                findViewById(R.id.ll_more).setVisibility(View.VISIBLE);
                findViewById(R.id.more_icon).setVisibility(View.GONE);
                findViewById(R.id.more_title).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.more_title)).setText("上传日志");
            }
            return;
        }
        // Without isUpload, Anhui shows the 更多 icon instead of text.
        if (WebStringUtils.isAnhui(this)) {
            findViewById(R.id.ll_more).setVisibility(View.VISIBLE);
            findViewById(R.id.more_title).setVisibility(View.GONE);
            findViewById(R.id.more_icon).setVisibility(View.VISIBLE);
            findViewById(R.id.more_icon).setBackgroundResource(R.drawable.gengduo);//显示 更多
        }

    }

    public void showPopupWindow() {
        // Returns without showing when keyNameTo holds anything besides whitespace; otherwise the
        // sheet opens only if it is not already showing.
        if (!"".equals(keyNameTo.trim())) {// keyNameTo 非空时不弹出
            return;
        }
        if (!mPopuWindow.isShowing()) {
            show();
        }
    }

    /**
     * isUpload 为 true 时请求上传日志，否则显示更多操作
     */
    @Override
    protected void moreGetMethod(View view) {
        // With isUpload set, the button only issues request 54 and ignores its reply.
        if (getIntent().getBooleanExtra("isUpload", false)) {
            webListener.getAppInfoNeedCallBack(54, activity, new WebCallback() {
                @Override
                public void willWork(Object data) {
                }
            });
        } else {
            // Anhui runs the base handler and then still continues to the sheet logic below.
            if (WebStringUtils.isAnhui(this)) {
                super.moreGetMethod(view);
            }
            if (WebStringUtils.isShandong(this)) {
                showOrDismissWebPop(view);
            } else {
                // Outside Shandong the button toggles mPopuWindow, so a second press dismisses it.
                // A null sheet does nothing, and exceptions are printed and swallowed.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置更多按钮为分享图标
        if(!WebStringUtils.isShandong(this) && !WebStringUtils.isNingxia(this)){
            findViewById(R.id.more_icon).setBackgroundResource(R.drawable.share);
        }
        // The page load starts before the sheet is built, and initTakePhotoPop must come before
        // any call to initPopuWindow.
        extractUidFromUri();//解析URI
        initTakePhotoPop();//初始化弹出框
    }

}
