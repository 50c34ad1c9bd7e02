/*
 * Shows a file inside a WebView, using the URL passed in the "file_url" intent extra. onCreate
 * lets the window draw behind a transparent status bar and sizes a placeholder to the bar's
 * height. It then wires the title buttons, configures the WebView, and either loads the URL or
 * finishes when the URL is empty. FileWebChromeClient drives the progress bar, records page
 * titles, and swaps the WebView for a full-screen video container. FileWebViewClient adjusts the
 * title width and replaces a failed page with an offline page or a 404 layout. The back button
 * destroys the WebView and deletes webview-related caches and databases before finishing; the
 * close button only finishes.
 */
package com.bramero.library_tbs.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bramero.library_tbs.R;
import com.bramero.library_tbs.webutil.WebStringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 预览文件
 */
public class PreviewFileWebView extends Activity{
    private ProgressBar mBar;                   // h5加载loading
    /**
     * Set to true by onReceivedError when the failing URL equals lastUrlDownload.
     */
    public boolean isGoBackNo = false;
    /**
     * Compared in onReceivedError and reset to "" after a match, so only one failure per stored
     * address is counted.
     */
    public String lastUrlDownload = "";         // 最后一次下载地址
    /**
     * Key is the page URL without its fragment (or a title for http pages); value is shareTitle at
     * that moment.
     */
    private final Map<String, String> titleMap = new HashMap<>();

    FileWebChromeClient chromeClient = null;
    View titleBarPlaceholder;

    protected TextView txt_cancel;
    protected TextView btn_close;
    protected TextView detail_title;
    protected String shareTitle;

    private RelativeLayout line_webView;
    private LinearLayout mErrorLayout;
    private FrameLayout videoContainer;
    private WebView webView;

    /**
     * For a directory, recursively removes only the children whose lower-cased names contain
     * "webview", and returns false at the first failure. It then tries to delete the directory
     * itself, which fails whenever other children remain. Example: a cache dir holding "WebView"
     * and "images" loses "WebView", keeps "images", and returns false.
     */
    private boolean deleteDir(File file) {
        if (file != null && file.isDirectory()) {
            for (String subFile : file.list()) {

                // 只删除名称包含webview的子项
                if (subFile.toLowerCase().contains("webview")) {
                    if(!deleteDirChild(new File(file,subFile))){
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    /**
     * Deletes depth-first, children before the parent, because File.delete only removes empty
     * directories. Stops and returns false at the first entry that cannot be deleted.
     */
    private boolean deleteDirChild(File file){
        if(file != null &&file.isDirectory()){
            for(String subFile : file.list()){
                if(!deleteDirChild(new File(file,subFile))){
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * After destroy the WebView cannot be used again, so this is only called on the way out of the
     * page.
     */
    public static void destoryWebviewCache(WebView webView){
        webView.destroyDrawingCache();
        webView.removeAllViews();
        webView.destroy();
    }

    // 切换横竖屏
    private void fullScreen() {
        // Portrait switches to landscape; any other orientation hands control back to the system.
        // The same call therefore enters landscape for video and leaves it afterwards.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//检测屏幕的方向：纵向或横向
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置当前Activity为横屏
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);//由系统决定方向
        }
    }

    private void initView() {
        webView = findViewById(R.id.service_web);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mBar = findViewById(R.id.webView_progressbar);
        videoContainer = findViewById(R.id.videoContainer);
        titleBarPlaceholder = findViewById(R.id.title_bar_placeholder);
        detail_title = findViewById(R.id.detail_title);
        txt_cancel = findViewById(R.id.txt_cancel);
        txt_cancel.setVisibility(View.VISIBLE);
        txt_cancel.setText(getString(R.string.back));
        btn_close = findViewById(R.id.btn_close);
        btn_close.setVisibility(View.VISIBLE);
        mErrorLayout = findViewById(R.id.not_found);
        line_webView = findViewById(R.id.line_webview);
        // Back clears caches before closing, while close finishes straight away.
        txt_cancel.setOnClickListener(view -> btnCancel());
        btn_close.setOnClickListener(view -> finish());
    }

    // 清理WebView缓存后关闭页面
    protected void btnCancel() {
        // Exceptions from cleanup are swallowed, and finish sits in finally so the page still
        // closes when cleanup throws.
        try {
            destoryWebviewCache(webView);
            deleteWebViewDataBase(this);
            clearAllCache(this);
        } catch (Exception ignore) {

        } finally {
            finish();
        }
    }

    public void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        // External cache is only touched while external storage is mounted; the internal cache is
        // always cleaned.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * 本地WebView  database
     */
    public final void deleteWebViewDataBase(Context context) {
        // Only when webview.db exists under the app's databases folder are both webview.db and
        // webviewCache.db removed via deleteDatabase.
        String package_name = context.getApplicationContext().getPackageName();

        String databasePath = "/data/data/" + package_name + "/databases/";
        // 文件路径
        String wvd_path = databasePath + "webview.db";

        File wvd_f = new File(wvd_path);
        if (wvd_f.exists()) {
            try {
                context.deleteDatabase("webview.db");
                context.deleteDatabase("webviewCache.db");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        Resources resources = getResources();
        // An unknown name yields id 0, and getDimensionPixelSize then throws
        // Resources.NotFoundException.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);          // 设置图片加载
        // Lets an https page load http images and other resources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); // 设置加载http图片+https图片的情况
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSaveFormData(true);

        // 开启DOM存储
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setSupportZoom(true);

        // //设置出现缩放工具 是否使用webview内置的缩放组件，由浮动在窗口上的缩放控制和手势缩放控制组成，默认false
        webView.getSettings().setBuiltInZoomControls(true);
        //设置是否显示WebView的缩放工具
        webView.getSettings().setDisplayZoomControls(false);
        //设置WebView支持viewport
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setSavePassword(false);

        //设置编码格式
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new FileWebViewClient());
        // Servers see the default agent string with "; VWT/File" appended.
        webView.getSettings().setUserAgentString(webSettings.getUserAgentString() + "; VWT/File");
        webView.setDrawingCacheEnabled(true);
        chromeClient = new FileWebChromeClient();
        webView.setWebChromeClient(chromeClient);

        // Removes any JavaScript interfaces registered under these three names so page scripts
        // cannot call them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // Remote debugging is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    public void loadUrl(String url) {
        Intent intent = getIntent();
        // 包含catchFlag参数时不使用缓存
        if (intent != null && url != null && url.contains("catchFlag")) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        Log.e("FileWebView_URL", "URL+++:" + url);
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Content is laid out under the status bar; the placeholder sized below fills that strip.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_preview_file_web_view);

        titleBarPlaceholder = findViewById(R.id.title_bar_placeholder);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBarPlaceholder.getLayoutParams();
        // The placeholder is given exactly the status bar height, so the title bar sits just below
        // the bar.
        layoutParams.height = getStatusBarHeight();
        titleBarPlaceholder.setLayoutParams(layoutParams);
        setTitleColor();

        initView();
        initWebView(webView);
        Intent intent = getIntent();
        String fileUrl = intent.getStringExtra("file_url");
        // A missing or empty "file_url" closes the page immediately.
        if (WebStringUtils.isEmpty(fileUrl)) {
            finish();
        } else {
            loadUrl(fileUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * 设置状态栏占位的背景色
     */
    void setTitleColor() {
        titleBarPlaceholder.setBackgroundColor(ContextCompat.getColor(PreviewFileWebView.this, R.color.color_5da8de));
    }

    class FileWebChromeClient extends WebChromeClient implements DialogInterface.OnCancelListener {
        private WebChromeClient.CustomViewCallback myCallback = null;

        @Override
        public void onCancel(DialogInterface dialog) {
        }

        // 提供进度框
        @Override
        public void onProgressChanged(WebView view, int progress) {

            // Values below 100 show and advance the bar; reaching 100 hides it.
            if (progress < 100) {
                mBar.setProgress(progress);
                mBar.setVisibility(View.VISIBLE);
            } else {
                mBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // 记录每个页面的对应title
            String url = view.getUrl();
            if (WebStringUtils.isNotEmpty(url)) {
                String key = url.replaceAll("\\#(.*)?", "");
                if (key.length() > 0 && (key.startsWith("http") || key.startsWith("https"))) {
                    key = getString(R.string.details);
                    if (shareTitle != null && !shareTitle.equals("")) {
                        key = shareTitle;
                    }
                }

                titleMap.put(key, shareTitle);
            }
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        }

        /**
         * Show a custom view
         */
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            //横屏
            fullScreen();
            // Hides the page, title bar and status placeholder, and places the player view in
            // videoContainer. The callback is kept so the WebView can be told when the view is
            // closed.
            titleBarPlaceholder.setVisibility(View.GONE);
            videoContainer.setVisibility(View.VISIBLE);
            videoContainer.addView(view);
            webView.setVisibility(View.GONE);
            findViewById(R.id.rl_top11).setVisibility(View.GONE);
            myCallback = callback;
            chromeClient = FileWebChromeClient.this;
            super.onShowCustomView(view, callback);
        }

        /**
         * Hide the custom view.
         */
        @Override
        public void onHideCustomView() {
            // Runs fullScreen again, which returns a landscape screen to system-chosen
            // orientation.
            fullScreen();//竖屏
            titleBarPlaceholder.setVisibility(View.VISIBLE);
            if (myCallback != null) {
                // Tells the WebView its full-screen view was dismissed before the normal layout is
                // restored.
                myCallback.onCustomViewHidden();
            }
            webView.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_top11).setVisibility(View.VISIBLE);
            videoContainer.removeAllViews();
            videoContainer.setVisibility(View.GONE);
            super.onHideCustomView();
        }
    }

    protected class FileWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            url.replaceAll("\\#(.*)?", "");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // For a non-empty URL the close button is shown and the title minimum width is set:
            // 60dp for titles of at most two characters, 110dp otherwise. Returning the base
            // result lets the WebView load the URL itself.
            if (!TextUtils.isEmpty(url)) {
                btn_close.setVisibility(View.VISIBLE);
                //缩最小值
                if (detail_title.getText().length() <= 2) {
                    //如果title不超过两个字最小宽度60dp
                    detail_title.setMinWidth(WebStringUtils.dip2px(PreviewFileWebView.this, 60F));
                } else {
                    //如果title大于两个字最小宽度110dp
                    detail_title.setMinWidth(WebStringUtils.dip2px(PreviewFileWebView.this, 110F));
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        // 证书错误时不继续加载
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A failure on the stored download address only sets the flag; the page is left as it
            // is.
            if (failingUrl.equals(lastUrlDownload)) {
                isGoBackNo = true;
                lastUrlDownload = "";
            } else {
                // 错误码-10不处理
                if (errorCode == -10) {
                    return;
                }
                // Code -10 returns without change. Code -1 loads the bundled no_page_h5.html
                // through loadUrl and hides ll_more. Any other code blanks the page and shows the
                // 404 layout in place of line_webView.
                if (errorCode == -1) {
                    loadUrl("file:///android_asset/no_page_h5.html");
                    findViewById(R.id.ll_more).setVisibility(View.INVISIBLE);
                } else {
                    // Loading empty HTML clears the failed page from the WebView behind the error
                    // layout.
                    view.loadDataWithBaseURL(null,"","text/html","utf-8",null);
                    ImageView img_404 = findViewById(R.id.img_404);
                    img_404.setImageResource(R.drawable.error_404);
                    mErrorLayout.setVisibility(View.VISIBLE);
                    line_webView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Turns automatic image loading back on if anything switched it off during the load.
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }
            // Repeats the title minimum-width rule from shouldOverrideUrlLoading once the page
            // finishes, but only while the close button is visible.
            if (btn_close.getVisibility() == View.VISIBLE) {
                if (detail_title.getText().length() <= 2) {
                    detail_title.setMinWidth(WebStringUtils.dip2px(PreviewFileWebView.this, 60F));
                } else {
                    detail_title.setMinWidth(WebStringUtils.dip2px(PreviewFileWebView.this, 110F));
                }
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }
}
