/*
 * Sets up one WebView with JavaScript and DOM storage, wires the title bar buttons, and leaves
 * loading to subclasses through loadUrl or localHtml. Callbacks run in a fixed order: onCreate
 * ends with setOwnedTitle, every onStart calls onStartedMethod, and every finished page calls
 * onPageFinishMethed and then webViewLoaded. The title shown and shared is app_name when one is
 * given, else the page's own title. The page menu is built once and reports sharing to the host
 * through webListener.informApp.
 */
package com.bramero.library_tbs.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.library_tbs.R;
import com.bramero.library_tbs.WebInterfaceService;
import com.bramero.library_tbs.WebListener;
import com.bramero.library_tbs.webutil.MyWebViewDownLoadListener;
import com.bramero.library_tbs.webutil.WebStringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The in-app browser on android.webkit: a title bar (back, title, read count, more button), the page, a loading
 * overlay with a retry button, and the page menu (refresh, copy link, share, open in the system browser). The host
 * app answers through the WebListener set in WebInterfaceService. Subclasses hook in through onStartedMethod
 * (each start), moreGetMethod (the more button), webViewLoaded (page finished), reTry and setLastReadNum.
 */
public class BaseBrowserActivity extends Activity {
    protected Activity activity;
    /**
     * Read from WebInterfaceService once in onCreate; a listener set later isn't seen by this
     * activity.
     */
    protected WebListener webListener;
    public WebView webView;
    protected WebView webView1;
    protected String app_id;
    protected String app_name;
    protected String firstUrl;
    /**
     * Title used for sharing, copying and the chooser; it starts empty, then becomes app_name or
     * the page title.
     */
    protected String shareTitle = "";
    /**
     * Name of a page JavaScript function that the more button calls when getFunctionKey is true.
     */
    protected String keyNameTo = "";
    protected String personal_menu;
    protected String show_right_btn;
    protected boolean getFunctionKey = false;
    protected boolean moreVisible = false;
    /**
     * When true, back closes the activity instead of stepping back through history.
     */
    public boolean isGoBackNo = false;
    public String lastUrlDownload = "";

    protected TextView detail_title;
    protected TextView read_num_tv;
    protected View full_ll;
    protected View retry_btn;
    protected View ll_myfeedback;
    private PopupWindow webPop;
    private MyWebViewDownLoadListener downLoadListener;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_browser);
        activity = this;
        webListener = WebInterfaceService.getListener();
        app_id = getIntent().getStringExtra("app_id");
        app_name = getIntent().getStringExtra("app_name");
        webView = findViewById(R.id.service_web);
        webView1 = findViewById(R.id.service_web1);
        detail_title = findViewById(R.id.detail_title);
        read_num_tv = findViewById(R.id.read_num_tv);
        full_ll = findViewById(R.id.full_ll);
        retry_btn = findViewById(R.id.retry_btn);
        ll_myfeedback = findViewById(R.id.ll_myfeedback);
        // A supplied app_name fixes the title; the page's title is then ignored.
        if (app_name != null) {
            shareTitle = app_name;
            detail_title.setText(app_name);
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The subclass hook runs before webViewLoaded on every finished page, including
                // reloads and back navigation.
                onPageFinishMethed();
                webViewLoaded();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Only when app_name is empty does the page's title replace the bar text and the
                // share title.
                if (WebStringUtils.isEmpty(app_name) && WebStringUtils.isNotEmpty(title)) {
                    shareTitle = title;
                    detail_title.setText(title);
                }
            }
        });
        downLoadListener = new MyWebViewDownLoadListener(this);
        // The same listener object is released and unregistered in onDestroy.
        webView.setDownloadListener(downLoadListener);
        findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.ll_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreGetMethod(v);
            }
        });
        retry_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reTry();
            }
        });
        // Last step of onCreate, so subclasses can rely on every view and field above being set.
        setOwnedTitle();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from other screens, not only the first.
        onStartedMethod();
    }

    @Override
    public void onBackPressed() {
        // With history present and going back allowed, back steps to the previous page; otherwise
        // the activity closes.
        if (!isGoBackNo && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The download listener is released and unregistered before the WebView is destroyed and
        // super runs.
        downLoadListener.onDestroy();
        downLoadListener.unregisterReceiver(this);
        webView.destroy();
        super.onDestroy();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /** Loads the app's own page (firstUrl, or the "url" extra when no first url was set). */
    protected void localHtml() {
        // firstUrl wins when it isn't empty; otherwise the intent's "url" extra is loaded.
        loadUrl(WebStringUtils.isNotEmpty(firstUrl) ? firstUrl : getIntent().getStringExtra("url"));
    }

    /** The text of an asset file, "" when it can't be read. */
    protected String getFromAssets(String fileName) {
        // try-with-resources closes the asset whether reading succeeds or not; any error returns
        // "".
        try (InputStream in = getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = in.read(b)) != -1) {
                out.write(b, 0, n);
            }
            // Bytes are gathered first and decoded once as UTF-8, so multi-byte characters split
            // across 1 KB reads stay intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    protected void setIsVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void copyToClipboard() {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip carries the current page url, labelled with the share title.
        cm.setPrimaryClip(ClipData.newPlainText(shareTitle, webView.getUrl()));
        showToast(getString(R.string.copy_success));
    }

    /** Saves what the page shows to a picture in the cache folder and returns its path ("" when it fails). */
    protected String getScreenshot() {
        try {
            // Bitmap.createBitmap rejects a zero size, so a view not yet laid out gives a 1x1
            // picture instead.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, webView.getWidth()), Math.max(1, webView.getHeight()),
                    Bitmap.Config.ARGB_8888);
            webView.draw(new Canvas(bitmap));
            // The same file is used each time, so every screenshot overwrites the last one.
            File file = new File(getCacheDir(), "web_screenshot.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return "";
        }
    }

    protected void shareToSystem() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        // The text is the share title and the current url, separated by a space.
        intent.putExtra(Intent.EXTRA_TEXT, shareTitle + " " + webView.getUrl());
        startActivity(Intent.createChooser(intent, shareTitle));
    }

    protected void openUrlByWAP() {
        try {
            // Any exception here, e.g. when no app can open the url, shows the no-browser toast.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl())));
        } catch (Exception e) {
            showToast(getString(R.string.no_browser));
        }
    }

    protected boolean isAdminOrEmployee() {
        // False when the extra is absent.
        return getIntent().getBooleanExtra("isAdminOrEmployee", false);
    }

    /** The page menu under the more button: refresh, copy link, send to a colleague or the work circle, open outside. */
    protected void showOrDismissWebPop(View v) {
        // The menu is inflated and wired only once, then reused on every toggle.
        if (webPop == null) {
            View menu = View.inflate(this, R.layout.web_popuwindow_layout, null);
            // -2 is WRAP_CONTENT for both sides; the final true makes the popup focusable.
            webPop = new PopupWindow(menu, -2, -2, true);
            menu.findViewById(R.id.ll_function_refresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each item closes the menu before acting.
                    webPop.dismiss();
                    webView.reload();
                }
            });
            menu.findViewById(R.id.ll_function_copy_url).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    webPop.dismiss();
                    copyToClipboard();
                }
            });
            menu.findViewById(R.id.ll_function_share2friend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    webPop.dismiss();
                    // The colleague item sends 48 and the work circle item 49, each with the
                    // current url, the title and a fresh screenshot path ("" if the capture
                    // failed).
                    webListener.informApp(48, activity, webView.getUrl(), shareTitle, getScreenshot());
                }
            });
            menu.findViewById(R.id.ll_function_share2circle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    webPop.dismiss();
                    webListener.informApp(49, activity, webView.getUrl(), shareTitle, getScreenshot());
                }
            });
            menu.findViewById(R.id.ll_function_open_url_by_wap).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    webPop.dismiss();
                    openUrlByWAP();
                }
            });
        }
        // The more button toggles, so a second press closes the open menu.
        if (webPop.isShowing()) {
            webPop.dismiss();
        } else {
            webPop.showAsDropDown(v);
        }
    }

    /** A content:// uri of a picture file, added to the media store when it isn't there yet. */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String path = imageFile.getAbsolutePath();
        // Looks up the media store row whose file path matches; try-with-resources closes the
        // cursor and skips a null one.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Builds EXTERNAL_CONTENT_URI/<id> from the found row's id.
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
            }
        }
        // A file that is neither indexed nor on disk yields null.
        if (!imageFile.exists()) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        // Otherwise a new row is inserted with only the path, and its uri is returned (null if the
        // insert fails).
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The more button; the page's own function when it set one, else the page menu. */
    protected void moreGetMethod(View v) {
        if (getFunctionKey && WebStringUtils.isNotEmpty(keyNameTo)) {
            // E.g. keyNameTo "openMenu" runs javascript:openMenu() in the page instead of opening
            // the menu.
            loadUrl("javascript:" + keyNameTo + "()");
        } else {
            showOrDismissWebPop(v);
        }
    }

    /**
     * The empty methods below are hooks for subclasses; reTry reloads the page by default.
     */
    protected void onStartedMethod() {
    }

    protected void onPageFinishMethed() {
    }

    public void webViewLoaded() {
    }

    protected void reTry() {
        // Called by the retry button on the loading overlay.
        webView.reload();
    }

    protected void setLastReadNum() {
    }

    protected void setOwnedTitle() {
    }

    protected void uploadSilently() {
    }
}
