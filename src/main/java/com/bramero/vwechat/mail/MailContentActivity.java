/*
 * Displays one stored mail message, either from the inbox (type 2) or from the sent folder (type
 * 3), chosen by the intent extras that startForResult writes. onCreate reads the message row from
 * the local database and draws it, and when the stored body is empty it also refetches the message
 * from the mail server through a jodd ReceiveMailSession whose callbacks persist the message and
 * redraw it on the UI thread. The body is rendered in a WebView after viewport, style and table
 * script are injected, and attachments fill a list whose clicks open a menu dialog. Each menu
 * choice goes through handleAttachmentClick, which opens, saves or shares the file, downloading it
 * first if it is absent. The fields mailType, mailUid and selectedIndex, plus the downloading and
 * deleting flags, are shared across these paths: downloading allows one download at a time and
 * deleting keeps the page open during deletion.
 */
package com.bramero.vwechat.mail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.adapter.AttachmentAdapter;
import com.bramero.vwechat.mail.bean.AttachmentBean;
import com.bramero.vwechat.mail.bean.MailConfig;
import com.bramero.vwechat.mail.db.InboxModel;
import com.bramero.vwechat.mail.db.InboxModel_Table;
import com.bramero.vwechat.mail.db.OutboxModel;
import com.bramero.vwechat.mail.db.OutboxModel_Table;
import com.bramero.vwechat.mail.fragment.MailInboxFragment;
import com.bramero.vwechat.mail.fragment.MailOutboxFragment;
import com.bramero.vwechat.mail.fragment.OnDeleteEvent;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.model.MailDefaultConfigModel;
import com.bramero.vwechat.mail.service.MailReceiver;
import com.bramero.vwechat.mail.utils.CommonUtils;
import com.bramero.vwechat.mail.utils.DownloadNotification;
import com.bramero.vwechat.mail.utils.FastBlur;
import com.bramero.vwechat.mail.view.CommonDialog;
import com.bramero.vwechat.mail.view.EProgressDialog;
import com.bramero.vwechat.mail.view.ScrollWebView;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.MessageByShareActivity;
import com.bramero.vwechat.ui.im.operate.ShowImageActivity;
import com.bramero.vwechat.ui.im.workCircle.publish.view.PostTalkActivity;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import jodd.mail.ReceiveMailSession;
import jodd.mail.ReceivedEmail;

/**
 * 邮件内容显示
 */
public class MailContentActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        View.OnTouchListener {
    /**
     * Header text views for sender, date, subject and recipients, all bound in initViews; onCreate
     * must call initViews before anything writes to them.
     */
    private TextView sendView, nameView, companyView, addressView, dateView, subjectView, contentView;
    private TextView receiverView;
    private TextView rcInfoView, positionView, departmentView;
    private EProgressDialog progressDialog;
    private ListView attachmentList;
    private ScrollWebView webView;
    /**
     * Attachments are copied here under a shortened name before being shared; onDestroy deletes
     * the whole directory, so these copies last only as long as this screen.
     */
    private static final String tempShareDir = MailReceiver.getFileDir() + "/TempShare/";
    /*附件菜单*/
    private Dialog attachmentDialog;
    private View attachmentView;
    /**
     * One static formatter shared by both show methods; they call it only on the UI thread, which
     * keeps the non-thread-safe SimpleDateFormat from being used concurrently.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Button detailsButton;
    private View receiveLayout;
    private RelativeLayout scrollLayout;
    ACache cache;
    /**
     * Measured height of scrollLayout, captured once on the first global layout; it stays 0 until
     * that layout pass runs.
     */
    private int scrollHeight;
    private ScrollView scrollView;
    private PopupWindow morePopup;
    /**
     * Message UID as a string; it is parsed with Long.valueOf for database queries and with
     * Integer.parseInt for server requests, so a non-numeric value throws NumberFormatException on
     * either path.
     */
    private String mailUid;
    private int mailType;// 2.收件箱 3.已发送
    private LinearLayout attLayout, shareLayout;
    AttachmentAdapter attachmentAdapter;
    /**
     * Set while deleteMail runs; finish() returns early while this is true, so the back button and
     * touch-to-close leave the page open.
     */
    private boolean deleting;
    /**
     * Created in initViews; it also owns the download notification that the attachment paths
     * cancel once a file is on disk.
     */
    MyHandler handler;

    /**
     * 附件打开菜单呈现后选中的附件索引
     */
    private int selectedIndex = 0;

    /**
     * Directory of body files named by UID; when fileDir + mailUid exists, the body is loaded from
     * that file and the database query reads the narrower inboxProperties column set.
     */
    final String fileDir = VWeChatApplication.getApplication().getApplicationInfo().dataDir + File.separator + "MailFile"
            + File.separator;

    /**
     * Inbox columns without the content column, so a body already saved on disk is not pulled from
     * the database as well; the row returned then has no body text, and only the file branch of
     * showInboxMail uses it.
     */
    IProperty<?>[] inboxProperties = new IProperty<?>[]{
            InboxModel_Table._id, InboxModel_Table.headers, InboxModel_Table.addr,
            InboxModel_Table.uid, InboxModel_Table.from_addr, InboxModel_Table.to_addrs, InboxModel_Table.cc_addrs, InboxModel_Table.bcc_addrs,
            InboxModel_Table.size, InboxModel_Table.subject, InboxModel_Table.send_time, InboxModel_Table.recv_time,
            InboxModel_Table.has_attachment, InboxModel_Table.mime, InboxModel_Table.attachments,
            InboxModel_Table.unread
    };

    /**
     * Inserted right after the body's opening head tag so that images fill the width and the text
     * gets 15px side margins and wraps long words.
     */
    String cssStyle = "<style type='text/css'> img {width:100%;height:auto;} body {margin-right:15px;margin-left:15px;margin-top:15px;word-wrap:break-word;}</style>";
    /**
     * Viewport tag that fixes the page at device width with zoom off, plus styles that cap image
     * size and strip blockquote margins.
     */
    String viewportHead = "<meta name='viewport' content='width=device-width, " +
            "initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no'>" +
            "<style>img{max-width:100%;max-height:100%;width:auto !important;height:auto !important;}" +
            "blockquote {display: block;-webkit-margin-before: 0em;-webkit-margin-after: 0em;-webkit-margin-start: 0px;" +
            "-webkit-margin-end: 0px;margin:0px !important;}</style>";
    /**
     * Inserted before the closing head tag; on window load it sets each table's parent to 100%
     * width with horizontal scrolling, so wide tables scroll inside the page instead of widening
     * it.
     */
    String tableScript = "<script type='text/javascript'>" +
            "window.onload=function(){" +
            "Array.prototype.slice.call(document.getElementsByTagName('table')).forEach(" +
            "function(e) {e.parentNode.style.width='100%';e.parentNode.style.overflowX='auto';})}" +
            "</script>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: setContentView must run before initViews binds the views, and
        // initViews must run before the switch because it is what reads mailType and mailUid from
        // the intent.
        super.onCreate(savedInstanceState);
        new TitleBar().init(this);
        setContentView(R.layout.email_mailcontent);
        cache = ACache.get(MailContentActivity.this);
        initViews();
        System.out.println("MailContentActivity onCreate");
        LogFileUtil.getInstance().log("MailContentActivity onCreate");

        // Only types 2 and 3 load anything; any other value leaves an empty page that is still
        // scrolled to the top.
        switch (mailType) {
            case 2:// 收件箱
                try {
                    InboxModel inbox = null;
                    // A body file on disk selects the narrow column query; with no file the full
                    // row, content included, is read.
                    File f = new File(fileDir + mailUid);
                    if (f.exists()) {
                        inbox = new Select(inboxProperties).from(InboxModel.class).where(InboxModel_Table.addr.eq(MailConfigModel.getUserName()),
                                InboxModel_Table.uid.eq(Long.valueOf(mailUid))).querySingle();
                    } else {
                        inbox = new Select().from(InboxModel.class).where(InboxModel_Table.addr.eq(MailConfigModel.getUserName()),
                                InboxModel_Table.uid.eq(Long.valueOf(mailUid))).querySingle();
                    }
                    if (inbox != null) {
                        String s = inbox.content;
                        // An empty stored body with no body file starts a server fetch; the fetch
                        // is asynchronous, so showInboxMail still draws the headers from the
                        // stored row right away and the fetch redraws when its part arrives.
                        if (s == null || (s != null && s.length() <= 0)) {
                            if (!f.exists()) {
                                this.fetchInboxMail();
                            }
                        }
                        showInboxMail(inbox);
                    } else {
                        Toast.makeText(MailContentActivity.this, "邮件加载失败", Toast.LENGTH_SHORT).show();
                        this.finish();
                    }
                } catch (Exception e) {
                    // A read failure whose message contains "Row too big" means the stored row was
                    // too large to load, and it gets its own toast; every other exception gets a
                    // general toast, and both cases close the screen.
                    String m = StringUtils.defaultIfBlank(e.getMessage());
                    if (m.contains("Row too big")) {
                        Toast.makeText(MailContentActivity.this, "邮件正文过大，无法加载显示！", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(MailContentActivity.this, "加载邮件异常！", Toast.LENGTH_SHORT).show();
                    }
                    LogFileUtil.getInstance().log(m);
                    e.printStackTrace();
                    this.finish();
                }
                break;
            case 3:// 已发送
                // Sent mail has no body file path, so the full row is always read.
                OutboxModel outbox = new Select().from(OutboxModel.class).where(OutboxModel_Table.addr.eq(MailConfigModel.getUserName()),
                        OutboxModel_Table.uid.eq(Long.valueOf(mailUid))).querySingle();
                if (outbox != null) {

                    String s = outbox.content;
                    if (s == null || (s != null && s.length() <= 0)) {
                        // As with the inbox, the fetch runs in the background while the stored row
                        // is shown at once.
                        this.fetchOutboxMail();
                    }
                    showOutboxMail(outbox);
                } else {
                    Toast.makeText(MailContentActivity.this, "邮件加载失败", Toast.LENGTH_SHORT).show();
                    this.finish();
                }
                break;
            default:
                break;
        }
        // Starts the page at the top once the content has been set.
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void onDestroy() {
        // The WebView is hidden before it is torn down, and super.onDestroy runs only after the
        // WebView and its databases are cleared.
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        CommonUtils.destroyWebView(webView);
        CommonUtils.clearWebViewDatabases(this);
        super.onDestroy();

        // Deleting the temp share copies is best effort; an IOException is dropped so that
        // destruction completes.
        try {
            // 清理分享用的临时文件
            FileUtils.deleteDirectory(new File(tempShareDir));
        } catch (IOException e) {
        }
    }

    private void initViews() {
        nameView = (TextView) this.findViewById(R.id.tv_name);
        positionView = (TextView) this.findViewById(R.id.tv_position);
        departmentView = (TextView) this.findViewById(R.id.tv_department);
        companyView = (TextView) this.findViewById(R.id.tv_company);
        addressView = (TextView) this.findViewById(R.id.tv_address);
        receiverView = (TextView) this.findViewById(R.id.tv_receiver);
        rcInfoView = (TextView) this.findViewById(R.id.tv_rc_info);
        // The handler exists before any download path calls handler.cancelNotification.
        handler = new MyHandler(this);

        // Extra keys must match the ones written by both startForResult overloads; the type
        // defaults to 0, which the load switch ignores.
        this.mailType = getIntent().getIntExtra("type_flag_email", 0);
        this.mailUid = getIntent().getStringExtra("type_flage_email_uid");

        // Menu dialog for the attachment chosen in the list; dismissing it restores the main menu
        // so the share submenu never shows first on the next open.
        attachmentDialog = new Dialog(this, R.style.add_att_dialog);
        attachmentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                shareLayout.setVisibility(View.GONE);
                attLayout.setVisibility(View.VISIBLE);
            }
        });
        attachmentView = LayoutInflater.from(this).inflate(R.layout.mail_pw_att, null);
        attLayout = (LinearLayout) attachmentView.findViewById(R.id.mail_att);
        shareLayout = (LinearLayout) attachmentView.findViewById(R.id.mail_share_ll);
        // Every menu and share button routes to onClick, which maps each one to a
        // handleAttachmentClick type.
        attachmentView.findViewById(R.id.mail_att_open).setOnClickListener(this);
        attachmentView.findViewById(R.id.mail_att_save).setOnClickListener(this);
        attachmentView.findViewById(R.id.mail_att_share).setOnClickListener(this);
        attachmentView.findViewById(R.id.mail_share_g).setOnClickListener(this);
        attachmentView.findViewById(R.id.mail_share_q).setOnClickListener(this);
        attachmentView.findViewById(R.id.mail_share_t).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        attachmentDialog.setContentView(attachmentView);
        attachmentDialog.setCanceledOnTouchOutside(true);
        detailsButton = (Button) this.findViewById(R.id.btn_details);
        receiveLayout = this.findViewById(R.id.rl_sc_receive);
        scrollLayout = (RelativeLayout) this.findViewById(R.id.rl_sc);

        scrollView = (ScrollView) this.findViewById(R.id.scrollView);
        sendView = (TextView) this.findViewById(R.id.tv_send);
        dateView = (TextView) this.findViewById(R.id.tv_date);
        subjectView = (TextView) this.findViewById(R.id.tv_mailsubject);
        contentView = (TextView) this.findViewById(R.id.tv_mailcontent);
        contentView.setVisibility(View.GONE);
        webView = (ScrollWebView) findViewById(R.id.wv_mailcontent);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");// 设置编码
        // These named interfaces are removed so the page cannot reach them through the WebView
        // bridge.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // The activity is exposed under two names; the image click script injected in
        // MyWebviewClient calls window.getImg.jsInvokeJava, and on API 17 and later only methods
        // marked @JavascriptInterface can be called from the page.
        webView.addJavascriptInterface(this, "MailContentActivity");
        webView.addJavascriptInterface(this, "getImg");

        // The back button appears and animates 100 ms after setup rather than at once.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_back).startAnimation(AnimationUtils.loadAnimation(MailContentActivity.this, R.anim.push_left_alpha_in));
                findViewById(R.id.iv_back).startAnimation(AnimationUtils.loadAnimation(MailContentActivity.this, R.anim.alpha_in));
            }
        }, 100);

        // One-shot listener: it removes itself on the first layout pass so later layouts do not
        // reset the state.
        scrollLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                scrollLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // The height is recorded while the layout is still visible, then the layout is
                // hidden; for example, a layout measured at 240 px stores 240 and becomes GONE,
                // and a later detail toggle shows it again.
                if (scrollHeight == 0) {
                    scrollHeight = scrollLayout.getMeasuredHeight();
                    scrollLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Called from the delete worker thread, so the overlay views are hidden through runOnUiThread.
     */
    private void showDeleteFailed(final ImageView deleteImage, final View deleteLayout, final View touchView) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                deleteImage.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.GONE);
                touchView.setVisibility(View.GONE);
                Toast.makeText(MailContentActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void dismissMorePopup() {
        if (morePopup != null) {
            morePopup.dismiss();
        }
    }

    /**
     * 收件箱邮件详情显示
     *
     * @param inbox
     */
    private void showInboxMail(InboxModel inbox) {
        // sendTime is a stored string parsed as epoch milliseconds, then formatted as yyyy-MM-dd
        // HH:mm:ss in the device time zone.
        dateView.setText(dateFormat.format(Long.valueOf(inbox.sendTime)));
        sendView.setText(inbox.fromAddr.toString());
        subjectView.setText(inbox.subject);
        String ccList = "", tos = "";
        // Recipients are joined with a trailing separator; two addresses a and b give "a;b;".
        for (int i = 0; i < inbox.toAddrs.length; i++) {
            tos += inbox.toAddrs[i].toString() + ";";
        }
        receiverView.setText(tos);
        // The same recipient text is shown in both the collapsed and the expanded header.
        rcInfoView.setText(receiverView.getText());
        File mailFile = null;
        mailFile = new File(fileDir + mailUid);
        // Without a body file the HTML comes from the stored content; with one, the file is loaded
        // directly by URL.
        if (mailFile.exists() == false) {
            String content = inbox.content;
            if (content == null)
                content = "";

            String result = "";
            if (!StringUtils.isEmpty(content)) {
                // Injection works only on literal tags: "<html><head></head>x" becomes
                // "<html><head>" + viewportHead + cssStyle + tableScript + "</head>x". A body with
                // no lowercase head tags is shown unchanged.
                result = content.replace("<head>", "<head>" + viewportHead + cssStyle).replace("</head>", tableScript + "</head>");
            } else result = content;
            // With a null base URL, relative links in the body have no origin to resolve against.
            webView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
        } else {
            // Loading by file URL lets the WebView read the saved body directly without copying it
            // into a string.
            webView.loadUrl("file:///" + mailFile.getAbsolutePath());
        }
        // The client set here runs onPageFinished for the load started just above, and that
        // callback attaches the image click handlers.
        webView.setWebViewClient(new MyWebviewClient());

        for (int i = 0; i < inbox.ccAddrs.length; i++) {
            ccList += inbox.ccAddrs[i].toString() + ";";
        }

        // The cc row is only ever made visible here and never hidden again, so a redraw after a
        // fetch keeps it.
        if (!StringUtils.isEmpty(ccList)) {
            this.findViewById(R.id.rl_cc).setVisibility(View.VISIBLE);
            ((TextView) this.findViewById(R.id.tv_cc_receiver)).setText(ccList);
        }

        // Attachments marked as inline are filtered out inside showInboxAttachments.
        if (inbox.attachments.length > 0) {
            showInboxAttachments(inbox.attachments);
        }
    }

    /**
     * 已发送邮件详情显示
     *
     * @param outbox
     */
    private void showOutboxMail(OutboxModel outbox) {
        dateView.setText(dateFormat.format(Long.valueOf(outbox.sendTime)));
        sendView.setText(outbox.fromAddr.toString());
        subjectView.setText(outbox.subject);
        String ccList = "", tos = "";
        for (int i = 0; i < outbox.toAddrs.length; i++) {
            tos += outbox.toAddrs[i].toString() + ";";
        }
        receiverView.setText(tos);

        rcInfoView.setText(receiverView.getText());
        String content = outbox.content;
        if (content == null)
            content = "";
        String result = "";
        if (!StringUtils.isEmpty(content)) {
            result = content.replace("<head>", "<head>" + viewportHead + cssStyle).replace("</head>", tableScript + "</head>");
        } else result = content;
        webView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
        webView.setWebViewClient(new MyWebviewClient());

        for (int i = 0; i < outbox.ccAddrs.length; i++) {
            ccList += outbox.ccAddrs[i].toString() + ";";
        }

        if (!StringUtils.isEmpty(ccList)) {
            this.findViewById(R.id.rl_cc).setVisibility(View.VISIBLE);
            ((TextView) this.findViewById(R.id.tv_cc_receiver)).setText(ccList);
        }

        if (outbox.attachments.length > 0) {
            showOutboxAttachments(outbox.attachments);
        }
    }

    /**
     * Attachments are shared from a temp copy with the stripped name, and the title extra is set
     * only if the copy step returns without throwing. The content extra packs path and size, for
     * example "/dir/report.pdf#2048", and the type is set to "file" both before and after the
     * action.
     */
    private void putShareExtras(Intent i, String item, int type, long fileSize) {
        i.setType("file");
        try {
            File tempFile = copyToTempShare(item, type);
            i.putExtra("title", tempFile.getName());
            item = tempFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        {

            i.setAction(Intent.ACTION_SEND);
            i.putExtra("shareType", 1);
            i.putExtra("content", item + "#" + fileSize);
            i.putExtra("url", item);
            i.putExtra("file", item);
            i.setType("file");
        }
    }

    /**
     * True only for null or a zero-length string; whitespace counts as non-empty.
     */
    private boolean isEmptyString(String str) {
        return str == null || "".equals(str);
    }

    /*
     * 需要打开附件时出现的ListView事件处理
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the position is stored here; the menu buttons read selectedIndex later, after the
        // dialog is shown.
        selectedIndex = position;
        attachmentDialog.show();
    }

    /*
     * 触摸时关闭页面
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch is not consumed, even though the screen is already finishing.
        this.finish();
        return false;
    }

    @Override
    public void finish() {
        // 删除邮件过程中不关闭页面
        if (deleting) {
            return;
        }
        super.finish();
        getIntent().getIntExtra("type_im_read_email", 0);
    }

    /**
     * 显示收件箱邮件的附件列表（内嵌资源除外）
     *
     * @param attachments 邮件附件
     */
    private void showInboxAttachments(InboxModel.Attachment[] attachments) {
        // Parts with a non-empty cid are inline resources and are skipped, so list positions count
        // only real attachments. For [inline image, report.pdf], report.pdf is at position 0, and
        // that position later becomes i in handleAttachmentClick and stripPrefix.
        if (attachments.length > 0) {
            this.findViewById(R.id.tv_attachment).setVisibility(View.VISIBLE);
            attachmentList = (ListView) this.findViewById(R.id.lv_mailattachment);
            attachmentList.setVisibility(View.VISIBLE);
            attachmentAdapter = new AttachmentAdapter(this);
            ArrayList<AttachmentBean> list = new ArrayList<>();
            for (InboxModel.Attachment inboxAttachment : attachments) {
                AttachmentBean b = new AttachmentBean();
                if(inboxAttachment.cid!=null&&!inboxAttachment.cid.isEmpty())
                    continue;
                b.setFileName(inboxAttachment.name.toString());
                b.setFileSize(inboxAttachment.size);
                b.setAttDoc(inboxAttachment.path);
                list.add(b);
            }
            // The adapter receives the activity as its item click listener as well, so clicks that
            // come from inside rows also land in onItemClick.
            attachmentAdapter.setAttachments(list);
            attachmentAdapter.setOnItemClickListener(this);

            attachmentList.setAdapter(attachmentAdapter);
            attachmentList.setOnItemClickListener(this);
        }
    }

    /**
     * Same as the inbox version but over the sent-mail attachment type: inline parts with a cid
     * are skipped and the rest go into the list.
     */
    private void showOutboxAttachments(OutboxModel.Attachment[] attachments) {
        if (attachments.length > 0) {
            this.findViewById(R.id.tv_attachment).setVisibility(View.VISIBLE);
            attachmentList = (ListView) this.findViewById(R.id.lv_mailattachment);
            attachmentList.setVisibility(View.VISIBLE);
            attachmentAdapter = new AttachmentAdapter(this);
            ArrayList<AttachmentBean> list = new ArrayList<>();
            for (OutboxModel.Attachment outboxAttachment : attachments) {
                AttachmentBean b = new AttachmentBean();
                if(outboxAttachment.cid!=null&&!outboxAttachment.cid.isEmpty()){
                    continue;
                }
                b.setFileName(outboxAttachment.name.toString());
                b.setFileSize(outboxAttachment.size);
                b.setAttDoc(outboxAttachment.path);
                list.add(b);
            }
            attachmentAdapter.setAttachments(list);
            attachmentAdapter.setOnItemClickListener(this);

            attachmentList.setAdapter(attachmentAdapter);
            attachmentList.setOnItemClickListener(this);
        }
    }

    /**
     * 打开附件（压缩包交给解压页面，其余按类型打开）
     *
     * @param file
     */
    private void openFile(File file) {
        // ".zip" and ".rar" are matched case-insensitively and handed to the archive screen by
        // class name; if starting it throws, the file falls back to the generic opener, as do all
        // other types.
        String f = file.getAbsolutePath();
        if (!isEmptyString(f)) {
            boolean openRar = false;
            if (f.toLowerCase().endsWith(".zip") || f.toLowerCase().endsWith(".rar")) {
                openRar = true;
            }
            if (openRar == true) {

                Intent intent = new Intent();
                intent.setClassName(MailContentActivity.this, "com.bramero.vwechat.ui.im.ZipActivity");
                try {
                    intent.putExtra("path", f);
                    startActivity(intent);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    FileUtils.openFile(this, file);
                }
            } else {
                FileUtils.openFile(this, file);
            }
        } else {
            FileUtils.openFile(this, file);
        }
    }

    /**
     * 点击删除按钮后二次确认是否删除
     */
    private void confirmDelete() {
        // Deletion starts only from the positive button; cancel just closes the dialog.
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_delete_email);
        builder.setMessage(R.string.dialog_msg_delete_email);
        builder.setPositiveButton(R.string.dialog_ok_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                deleteMail();
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel_btn, null);
        Dialog d = builder.create();
        d.show();
    }

    /**
     * 处理点击附件的事件
     *
     * @param i    当前点击的附件顺序
     * @param type 当前附件的打开类型：-1：保存到本地，0：本地打开，1、3：分享到会话，2：发布到工作圈
     */
    private void handleAttachmentClick(final int i, final int type) {
        // The path comes from the adapter item, so i must be a position in the filtered attachment
        // list.
        String f = attachmentAdapter.getItem(i).getFilePath();
        File file = new File(f);
        if (file.exists()) {
            // Once the file is on disk, any pending download notification is cleared before
            // acting.
            handler.cancelNotification();
            if (type == -1) {
                // Saving a file that already exists asks before downloading it again instead of
                // doing nothing.
                confirmOverwrite(i, f, attachmentAdapter.getItem(i).getFileName());
            } else {
                openAttachment(f, type, i, attachmentAdapter.getItem(i).getFileSize());
            }
        } else {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setTitle(R.string.dialog_title_download_email);
            builder.setMessage(R.string.dialog_msg_download_email);
            builder.setPositiveButton(R.string.dialog_ok_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // Existence is checked again when the user confirms, since a download started
                    // earlier may have finished while the dialog was open.
                    File file = new File(f);
                    if (file.exists()) {
                        openAttachment(f, type, i, attachmentAdapter.getItem(i).getFileSize());
                    } else
                        downloadAttachment(i, type, attachmentAdapter.getItem(i).getFileName());
                }
            });
            builder.setNegativeButton(R.string.dialog_cancel_btn, null);
            Dialog d = builder.create();
            d.setCancelable(true);
            d.show();
        }
    }

    /**
     * 本地已有同名文件时确认是否重新下载替换
     *
     * @param i        附件顺序
     * @param filePath 附件存储的路径
     * @param fileName 附件名
     */
    private void confirmOverwrite(final int i, String filePath, final String fileName) {
        // Confirming downloads the attachment again with type -1, so the download's success path
        // only reports where the file was saved.
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle("提示")
                .setMessage("同名文件已存在，确定要替换吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    @SuppressLint("NewApi")
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        downloadAttachment(i, -1, fileName);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        Dialog d = builder.create();
        d.setCancelable(true);
        d.show();
    }

    /**
     * 根据type类型打开或分享附件
     *
     * @param filePath 附件存储的路径
     * @param type     0：本地打开，1、3：分享到会话，2：发布到工作圈
     * @param i        附件顺序
     * @param fileSize 附件大小
     */
    final void openAttachment(String filePath, int type, int i, long fileSize) {
        // Every share type (1, 2, 3) is size-checked and stops early on failure; opening locally
        // (type 0) has no limit.
        if (type != 0) {
            if (!checkFileSize(new File(filePath))) {
                return;
            }
        }
        switch (type) {
            case 0:// 打开附件
                openFile(new File(filePath));
                break;
            case 1:// 分享到会话
            {
                Intent intent = new Intent(this, MessageByShareActivity.class);
                putShareExtras(intent, filePath, i, fileSize);
                startActivity(intent);
            }
            break;
            case 2:// 发布到工作圈
            {
                Intent intent = new Intent(this, PostTalkActivity.class);
                try {
                    // If the copy throws, the original path is posted unchanged.
                    filePath = copyToTempShare(filePath, i).getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The post screen receives path and size as one "path#size" string, for example
                // "/dir/a.pdf#1024".
                intent.putExtra("path", filePath + "#" + fileSize);// 文件路径
                startActivity(intent);
            }
            break;
            case 3:// 分享到会话
            {
                Intent intent = new Intent(this, MessageByShareActivity.class);
                putShareExtras(intent, filePath, i, fileSize);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * 下载附件
     *
     * @param i        下载的是第i个附件
     * @param type     打开附件的类型
     * @param fileName 附件名
     */
    private void downloadAttachment(int i, int type, String fileName) {
        // Download routing follows the message's folder; any type other than 2 or 3 downloads
        // nothing.
        switch (mailType) {
            case 2:// 收件箱
                downloadInboxAttachment(i, type, fileName);
                break;
            case 3:// 发件箱
                downloadOutboxAttachment(i, type, fileName);
                break;

            default:
                break;
        }
    }

    /**
     * 从服务器重新获取收件箱中的当前邮件并显示
     */
    private void fetchInboxMail() {

        // The progress dialog is shown before connecting; onPartReceived and onError dismiss it.
        showProgress();
        MailConfig mailConfig = MailDefaultConfigModel.getInstance().getMailConfig(MailConfigModel.getUserName());
        // SSL is used only when getReceivessl() is 1; the port is stored as a string and parsed
        // here, so a non-numeric port throws before any connection.
        ReceiveMailSession session = mailConfig.getReceivessl() == 1 ? ReceiveMailSession.createSSL(
                mailConfig.getReceiveadderss(), Integer.parseInt((mailConfig.getReceiveport())),
                MailConfigModel.getUserName(), MailConfigModel.getPassword())
                : ReceiveMailSession.create(mailConfig.getReceiveadderss(),
                Integer.parseInt((mailConfig.getReceiveport())), MailConfigModel.getUserName(),
                MailConfigModel.getPassword());
        // Callbacks that touch views or the database post their work through runOnUiThread, since
        // the listener may be called off the main thread.
        session.receiveUID(Integer.parseInt(mailUid), null, true, false, new ReceiveMailSession.MailRecvListener() {

            @Override
            public void onNoMail() {
                System.out.println("onNoMail");
                LogFileUtil.getInstance().log("onNoMail");
            }

            @Override
            public void onHeaderReceived(ReceivedEmail received) {
                System.out.println("onHeaderReceived");
                LogFileUtil.getInstance().log("onHeaderReceived");
            }

            @Override
            public void onError(Throwable t) {
                System.out.println("onError: " + t.getMessage());
                LogFileUtil.getInstance().log("onError: " + t.getMessage());

                // A fetch error closes the whole screen, not just the progress dialog.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(MailContentActivity.this, "邮件加载失败", Toast.LENGTH_SHORT).show();
                        dismissProgress();
                        MailContentActivity.this.finish();
                    }
                });

            }

            @Override
            public void onComplete() {
                System.out.println("onComplete");
                LogFileUtil.getInstance().log("onComplete");

            }

            @Override
            public void onPartReceived(final ReceivedEmail received) {
                System.out.println("onPartReceived");
                LogFileUtil.getInstance().log("onPartReceived");

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The received message is written to the database first and then read
                        // back, using the same file-or-full-row choice as onCreate.
                        MailInboxFragment.persistEmail(received, MailConfigModel.getUserName());
                        try {
                            InboxModel inbox = null;

                            File f = new File(fileDir + mailUid);
                            if (f.exists()) {
                                inbox = new Select(inboxProperties).from(InboxModel.class).where(InboxModel_Table.addr.eq(MailConfigModel.getUserName()),
                                        InboxModel_Table.uid.eq(Long.valueOf(mailUid))).querySingle();
                            } else {
                                inbox = new Select().from(InboxModel.class).where(InboxModel_Table.addr.eq(MailConfigModel.getUserName()),
                                        InboxModel_Table.uid.eq(Long.valueOf(mailUid))).querySingle();
                            }
                            if (inbox != null) {
                                // A still-null body becomes empty so that showInboxMail loads an
                                // empty page instead of keeping the old one.
                                if (inbox.content == null) {
                                    inbox.content = "";
                                }
                                showInboxMail(inbox);
                                dismissProgress();
                            } else {
                                Toast.makeText(MailContentActivity.this, "邮件加载失败", Toast.LENGTH_SHORT).show();
                                dismissProgress();
                                MailContentActivity.this.finish();
                            }
                        } catch (Exception e) {
                            // Same failure handling as in onCreate: an oversized row gets its own
                            // toast and the screen closes.
                            String m = StringUtils.defaultIfBlank(e.getMessage());
                            if (m.contains("Row too big")) {
                                Toast.makeText(MailContentActivity.this, "邮件正文过大，无法加载显示！", Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(MailContentActivity.this, "加载邮件异常！", Toast.LENGTH_SHORT).show();
                            }
                            LogFileUtil.getInstance().log(m);
                            e.printStackTrace();
                            MailContentActivity.this.finish();
                            return;
                        }
                    }
                });

            }
        });
    }

    /**
     * 以静默的方式下载附件
     *
     * @param i        下载的是第i个附件
     * @param type     打开附件的类型（-1：保存到本地，0：本地打开，1、3：分享到会话，2：发布到工作圈）
     * @param fileName 附件名
     */
    private void downloadInboxAttachment(final int i, final int type, final String fileName) {
        // One download at a time across both folders; the flag is cleared on error and once a part
        // has arrived, and a second request meanwhile only gets a toast.
        if (downloading) {
            Toast.makeText(this, "正在下载附件，请稍后再试。", Toast.LENGTH_SHORT).show();
            return;
        }
        downloading = true;

        Toast.makeText(this, "开始下载\"" + fileName + "\"", Toast.LENGTH_SHORT).show();
        MailConfig mailConfig = MailDefaultConfigModel.getInstance().getMailConfig(MailConfigModel.getUserName());
        ReceiveMailSession session = mailConfig.getReceivessl() == 1 ? ReceiveMailSession.createSSL(
                mailConfig.getReceiveadderss(), Integer.parseInt((mailConfig.getReceiveport())),
                MailConfigModel.getUserName(), MailConfigModel.getPassword())
                : ReceiveMailSession.create(mailConfig.getReceiveadderss(),
                Integer.parseInt((mailConfig.getReceiveport())), MailConfigModel.getUserName(),
                MailConfigModel.getPassword());
        // This overload passes the attachment file name, so only that attachment's part is
        // requested.
        session.receiveUID(Integer.parseInt(mailUid), null, fileName, new ReceiveMailSession.MailRecvListener() {

            @Override
            public void onNoMail() {
                System.out.println("onNoMail");
                LogFileUtil.getInstance().log("onNoMail");
            }

            @Override
            public void onHeaderReceived(ReceivedEmail received) {
                System.out.println("onHeaderReceived");
                LogFileUtil.getInstance().log("onHeaderReceived");
            }

            @Override
            public void onError(Throwable t) {
                System.out.println("onError: " + t.getMessage());
                LogFileUtil.getInstance().log("onError: " + t.getMessage());

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The flag is cleared before closing so the state stays consistent; a
                        // download error also closes the whole screen.
                        downloading = false;
                        Toast.makeText(MailContentActivity.this, "邮件加载失败", Toast.LENGTH_SHORT).show();
                        dismissProgress();
                        MailContentActivity.this.finish();
                    }
                });

            }

            @Override
            public void onComplete() {
                System.out.println("onComplete");
                LogFileUtil.getInstance().log("onComplete");

            }

            @Override
            public void onPartReceived(final ReceivedEmail received) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Writes only the named attachment. The inner runOnUiThread is already on
                        // the UI thread, so Activity.runOnUiThread runs it immediately instead of
                        // queuing it.
                        MailInboxFragment.persistSingleAttachment(received, MailConfigModel.getUserName(), fileName);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The path is read again from adapter item i. If the file is still
                                // absent after persisting, no message is shown; otherwise type -1
                                // reports the save path and other types go on to openAttachment.
                                downloading = false;
                                String filePath = attachmentAdapter.getItem(i).getFilePath();
                                File file = new File(filePath);
                                if (file.exists()) {
                                    handler.cancelNotification();
                                    if (type == -1) {
                                        Toast.makeText(MailContentActivity.this, "文件已保存至" + filePath, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(MailContentActivity.this, "附件下载成功", Toast.LENGTH_SHORT).show();
                                        Toast.makeText(MailContentActivity.this, "文件已保存至" + filePath, Toast.LENGTH_SHORT).show();
                                        openAttachment(filePath, type, i, attachmentAdapter.getItem(i).getFileSize());
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private void showProgress() {
        // A new dialog is made on each call, and dismissProgress cancels only the most recent one.
        progressDialog = new EProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("邮件加载中...");
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    private void showMorePopup() {
        // The popup is built once and reused; every button in it routes to onClick, which
        // dismisses it before acting.
        if (morePopup == null) {
            View view = getLayoutInflater().inflate(R.layout.email_popwindow, null);

            morePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            morePopup.setTouchable(true);
            morePopup.setFocusable(true);
            morePopup.setOutsideTouchable(true);
            // An empty background is set along with setOutsideTouchable because, on older platform
            // versions, a popup without a background does not close on outside touches.
            morePopup.setBackgroundDrawable(new BitmapDrawable());
            morePopup.setAnimationStyle(R.style.popwin_anim_style);
            morePopup.update();

            view.findViewById(R.id.btn_refresh).setOnClickListener(this);
            view.findViewById(R.id.btn_reply).setOnClickListener(this);
            view.findViewById(R.id.btn_reply_all).setOnClickListener(this);
            view.findViewById(R.id.btn_foward).setOnClickListener(this);
            view.findViewById(R.id.btn_rejection).setOnClickListener(this);
            view.findViewById(R.id.btn_delete).setOnClickListener(this);
            view.findViewById(R.id.btn_approve).setOnClickListener(this);
        }

        morePopup.showAsDropDown(findViewById(R.id.btn_more), 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Single dispatcher for page buttons, popup items and attachment menu items.
        int id = v.getId();

        switch (id) {
            case R.id.btn_back:
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.btn_details:
                // The view tag holds the toggle state: the first click sets the tag, shows the
                // receiver row and hides the details, and the next click clears the tag and does
                // the reverse.
                if (v.getTag() == null) {
                    v.setTag(id);
                    detailsButton.setText("显示详情");
                    receiveLayout.setVisibility(View.VISIBLE);
                    scrollLayout.setVisibility(View.GONE);
                } else {
                    v.setTag(null);
                    scrollLayout.setVisibility(View.VISIBLE);
                    detailsButton.setText("隐藏详情");
                    receiveLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_more:
                showMorePopup();
                break;
            case R.id.btn_refresh:
                dismissMorePopup();
                // Refresh always fetches from the server, even when a body is already stored.
                switch (mailType) {
                    case 2:// 收件箱
                        fetchInboxMail();
                        break;
                    case 3:// 已发送
                        fetchOutboxMail();
                        break;

                    default:
                        break;
                }
                break;
            case R.id.btn_reply:
                dismissMorePopup();
                try {
                    // Editor modes: 2 reply, 3 reply all, 1 forward, 4 edit; any exception while
                    // opening the editor is shown as the oversized body warning.
                    openEditor(2);
                } catch (Exception exception) {
                    showSizeWarning();
                }
                break;
            case R.id.btn_reply_all:
                dismissMorePopup();
                try {
                    openEditor(3);
                } catch (Exception exception) {
                    showSizeWarning();
                }
                break;
            case R.id.btn_foward:
                dismissMorePopup();
                try {
                    openEditor(1);
                } catch (Exception exception) {
                    showSizeWarning();
                }
                break;
            case R.id.btn_delete:
                dismissMorePopup();
                confirmDelete();
                break;
            case R.id.btn_edit:
                // 编辑
                try {
                    openEditor(4);
                } catch (Exception exception) {
                    showSizeWarning();
                }
                break;
            case R.id.mail_att_open:
                // 打开附件
                attachmentDialog.dismiss();
                handleAttachmentClick(selectedIndex, 0);
                break;
            case R.id.mail_att_save: {
                attachmentDialog.dismiss();
                // 保存附件
                handleAttachmentClick(selectedIndex, -1);
            }
            break;
            case R.id.mail_att_share:
                // 分享附件
                shareLayout.setVisibility(View.VISIBLE);
                attLayout.setVisibility(View.GONE);
                break;
            case R.id.mail_share_g:
                attachmentDialog.dismiss();
                // 分享附件
                handleAttachmentClick(selectedIndex, 2);
                break;
            case R.id.mail_share_q:
                attachmentDialog.dismiss();
                // 分享附件
                handleAttachmentClick(selectedIndex, 1);
                break;
            case R.id.mail_share_t:
                attachmentDialog.dismiss();
                // 分享附件
                handleAttachmentClick(selectedIndex, 3);
                break;
        }
    }

    private void openEditor(int mode) {
        // The editor is given this message's folder and UID and reloads the message itself from
        // them.
        MailEditActivity.startEditor(MailContentActivity.this, mailType, mailUid, mode);
        this.overridePendingTransition(R.anim.push_left_in, R.anim.translate_scale_to_bottom);
    }

    /**
     * 打开邮件详情页，requestCode同时作为来源标记传入
     */
    public static void startForResult(Activity activity, int requestCode, int mailType, String mailUid) {
        // The request code is also stored in the "type_im_read_email" extra, so the opened screen
        // can see its caller's code.
        Intent intent = new Intent(activity, MailContentActivity.class);
        intent.putExtra("type_flag_email", mailType);
        intent.putExtra("type_flage_email_uid", mailUid);
        intent.putExtra("type_im_read_email", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Fragment fragment, int requestCode, int mailType, String mailUid) {
        // Starting through the fragment sends the result back to that fragment's onActivityResult.
        Intent intent = new Intent(fragment.getActivity(), MailContentActivity.class);
        intent.putExtra("type_flag_email", mailType);
        intent.putExtra("type_flage_email_uid", mailUid);
        intent.putExtra("type_im_read_email", requestCode);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Shared by both download paths; every read and write of it happens on the UI thread.
     */
    boolean downloading = false;

    private void fetchOutboxMail() {

        showProgress();
        MailConfig mailConfig = MailDefaultConfigModel.getInstance().getMailConfig(MailConfigModel.getUserName());

        ReceiveMailSession session = mailConfig.getReceivessl() == 1 ? ReceiveMailSession.createSSL(
                mailConfig.getReceiveadderss(), Integer.parseInt((mailConfig.getReceiveport())),
                MailConfigModel.getUserName(), MailConfigModel.getPassword())
                : ReceiveMailSession.create(mailConfig.getReceiveadderss(),
                Integer.parseInt((mailConfig.getReceiveport())), MailConfigModel.getUserName(),
                MailConfigModel.getPassword());
        // Sent mail is fetched from the server folder named "已发送" rather than the default folder.
        session.folder("已发送");
        // Only onPartReceived acts; the other callbacks are empty, and the progress dialog is
        // dismissed only after a part has been persisted and reloaded.
        session.receiveUID(Integer.parseInt(mailUid), null, true, false, new ReceiveMailSession.MailRecvListener() {

            @Override
            public void onNoMail() {
            }

            @Override
            public void onHeaderReceived(ReceivedEmail received) {
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onPartReceived(final ReceivedEmail received) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The received message is stored first and then re-read, so the view shows
                        // the database state and not the raw message.
                        MailOutboxFragment.persistEmail(received, MailConfigModel.getUserName());
                        OutboxModel outbox = new Select().from(OutboxModel.class).where(OutboxModel_Table.addr.eq(MailConfigModel.getUserName()),
                                OutboxModel_Table.uid.eq(Long.valueOf(mailUid))).querySingle();
                        if (outbox != null) {
                            if (outbox.content == null) {
                                outbox.content = "";
                            }
                            showOutboxMail(outbox);
                            dismissProgress();
                        } else {
                            Toast.makeText(MailContentActivity.this, "邮件加载失败", Toast.LENGTH_SHORT).show();
                            dismissProgress();
                            MailContentActivity.this.finish();
                        }
                    }
                });
            }
        });
    }

    private void downloadOutboxAttachment(final int i, final int type, final String fileName) {
        if (downloading) {
            Toast.makeText(this, "正在下载附件，请稍后再试。", Toast.LENGTH_SHORT).show();
            return;
        }
        // The same single-download guard as the inbox path.
        downloading = true;

        Toast.makeText(this, "开始下载\"" + fileName + "\"", Toast.LENGTH_SHORT).show();
        MailConfig mailConfig = MailDefaultConfigModel.getInstance().getMailConfig(MailConfigModel.getUserName());
        ReceiveMailSession session = mailConfig.getReceivessl() == 1 ? ReceiveMailSession.createSSL(
                mailConfig.getReceiveadderss(), Integer.parseInt((mailConfig.getReceiveport())),
                MailConfigModel.getUserName(), MailConfigModel.getPassword())
                : ReceiveMailSession.create(mailConfig.getReceiveadderss(),
                Integer.parseInt((mailConfig.getReceiveport())), MailConfigModel.getUserName(),
                MailConfigModel.getPassword());
        // The folder must be selected before receiveUID so the UID is looked up in the sent
        // folder.
        session.folder("已发送");
        session.receiveUID(Integer.parseInt(mailUid), null, fileName, new ReceiveMailSession.MailRecvListener() {

            @Override
            public void onNoMail() {

            }

            @Override
            public void onHeaderReceived(ReceivedEmail received) {

            }

            @Override
            public void onError(Throwable t) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Unlike the inbox path, an error here only clears the flag and shows a
                        // toast; the screen stays open.
                        downloading = false;
                        Toast.makeText(MailContentActivity.this, "邮件加载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onPartReceived(final ReceivedEmail received) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The flag is cleared before persisting, so a new download can start on
                        // the next UI event.
                        downloading = false;
                        MailOutboxFragment.persistSingleFile(received, MailConfigModel.getUserName(), fileName);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The result is checked on disk at the adapter path; type -1 only
                                // reports the save location, and other types open or share the
                                // file.
                                String filePath = attachmentAdapter.getItem(i).getFilePath();
                                File file = new File(filePath);
                                if (file.exists()) {
                                    handler.cancelNotification();
                                    if (type == -1) {
                                        Toast.makeText(MailContentActivity.this, "文件已保存至" + filePath, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(MailContentActivity.this, "附件下载成功", Toast.LENGTH_SHORT).show();
                                        Toast.makeText(MailContentActivity.this, "文件已保存至" + filePath, Toast.LENGTH_SHORT).show();
                                        openAttachment(filePath, type, i, attachmentAdapter.getItem(i).getFileSize());
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 验证附件大小是否超限
     *
     * @param file 附件对象
     * @return true：小于等于5M，false：大于5M
     */
    private boolean checkFileSize(File file) {
        // A null or missing file passes the check. Example: 6 MB is 6291456 bytes, which exceeds 5
        // * 1024 * 1024 = 5242880 bytes, so the user gets a toast and false comes back.
        if (file != null && file.exists()) {
            if (file.length() > 5 * 1024 * 1024) {
                Toast.makeText(this, "附件分享不能大于5M", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    void showSizeWarning() {
        // Pressing the button also closes the more popup, which may still be showing.
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("邮件正文内容过大，无法发送");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissMorePopup();
            }
        });
        builder.create().show();
    }

    /**
     * 删除邮件
     */
    private void deleteMail() {
        // deleting is set first so that finish() is blocked while the overlay is up; the screen
        // capture excludes a top strip of padding_49 height before being blurred.
        deleting = true;
        Bitmap bitmap = blurBitmap(CommonUtils.captureScreen(this, getResources().getDimension(R.dimen.padding_49)));

        final View touchView = findViewById(R.id.iv_touch);
        touchView.setVisibility(View.VISIBLE);
        // Both overlay views consume every touch by returning true, so nothing underneath reacts
        // during deletion.
        touchView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        final View deleteLayout = findViewById(R.id.ll_delete);

        final ImageView deleteImage = (ImageView) findViewById(R.id.iv_delete_layout);
        deleteImage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        deleteImage.setVisibility(View.VISIBLE);
        deleteImage.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        deleteImage.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        deleteLayout.setVisibility(View.VISIBLE);

        // The config is read on the UI thread before the worker starts, so the thread uses a fixed
        // snapshot.
        final MailConfig config = MailDefaultConfigModel.getInstance().getMailConfig(MailConfigModel.getUserName());

        // Server deletion runs on a background thread; UI updates from it go through
        // runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (mailType == 2) {
                        MailInboxFragment.deleteEmail(Long.parseLong(mailUid), config.getReceiveadderss(),
                                Integer.parseInt((config.getReceiveport())), MailConfigModel.getUserName(),
                                MailConfigModel.getPassword(), config.getReceivessl() == 1, new OnDeleteEvent() {

                                    @Override
                                    public void onDeleted() {
                                        Intent intent = new Intent();
                                        intent.putExtra("uid", Long.parseLong(mailUid));
                                        setResult(RESULT_OK, intent);
                                        MailContentActivity.this.finish();
                                    }
                                });
                    } else if (mailType == 3) {
                        MailOutboxFragment.deleteEmail(Long.parseLong(mailUid), config.getReceiveadderss(),
                                Integer.parseInt((config.getReceiveport())), MailConfigModel.getUserName(),
                                MailConfigModel.getPassword(), config.getReceivessl() == 1, new OnDeleteEvent() {

                                    @Override
                                    public void onDeleted() {
                                        Intent intent = new Intent();
                                        intent.putExtra("uid", Long.parseLong(mailUid));
                                        setResult(RESULT_OK, intent);
                                        MailContentActivity.this.finish();
                                    }
                                });
                    }

                    // The flag is cleared when deleteEmail returns, whether or not onDeleted has
                    // already run.
                    deleting = false;
                } catch (Exception exception) {
                    deleting = false;
                    // 删除操作失败
                    if ("邮件加载中".equals(exception.getMessage())) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(MailContentActivity.this, "邮件加载中，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(MailContentActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // The overlay is removed in both failure cases, so the page can be used again.
                    showDeleteFailed(deleteImage, deleteLayout, touchView);
                }
            }
        }).start();

    }

    /**
     * 将bitmap缩小至原尺寸的1/5，再进行模糊处理
     *
     * @param bitmap 要进行模糊处理的源图片
     * @return 模糊后的图片，失败时为null
     */
    private Bitmap blurBitmap(Bitmap bitmap) {
        // The capture is scaled down to one fifth in each dimension before a radius-6 blur; for
        // example, 1080x1920 becomes 216x384. Any exception, including a null capture, returns
        // null.
        int ratioX = 5, ratioY = 5;
        int radius = 6;
        Bitmap blur = null;
        try {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 1.0f / ratioX),
                    (int) (bitmap.getHeight() * 1.0f / ratioY), true);
            blur = FastBlur.blur(scaledBitmap, radius, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blur;
    }


    /**
     * Copies the attachment under its stripped name, replacing any earlier copy. If the source is
     * missing or the copy throws IOException, the original file is returned unchanged.
     */
    private File copyToTempShare(String path, int i) {
        File ffile = new File(path);
        if (ffile.exists()) {
            String name = stripPrefix(ffile.getName(), i);
            File storeFile = new File(tempShareDir);
            if (!storeFile.exists()) {
                storeFile.mkdirs();
            }

            storeFile = new File(storeFile, name);
            if (storeFile.exists()) {
                storeFile.delete();
            }
            try {
                storeFile.createNewFile();
                FileUtils.copyFile(ffile, storeFile);
                return storeFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ffile;
    }

    /**
     * 去掉文件名中"_序号_"及其之前的部分
     */
    private String stripPrefix(String name, int i) {
        try {
            // Example: "123_0_a.txt" with i = 0 splits on "_0_" into ["123", "a.txt"] and returns
            // "a.txt"; a name with no match comes back whole as the only element.
            String[] ss = name.split("_" + i + "_");
            if (ss.length > 0) {
                return ss[ss.length - 1];
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().logException(e);
        }
        return name;
    }

    /**
     * Inner handler that holds the activity weakly and owns the download notification, which is
     * created when the handler is constructed.
     */
    class MyHandler extends Handler {
        private WeakReference<MailContentActivity> activityRef;
        private DownloadNotification notification;

        public MyHandler(MailContentActivity activity) {
            notification = new DownloadNotification(activity);
            activityRef = new WeakReference<MailContentActivity>(activity);
        }

        public void cancelNotification() {
            // Called on every path that finds the attachment file on disk, and also for message
            // code 2.
            notification.cancel();
        }

        @Override
        public void handleMessage(Message msg) {
            MailContentActivity activity = activityRef.get();
            // Message codes: 0 shows msg.obj as a toast with line breaks, tabs and spaces removed
            // ("a b\n" becomes "ab"); 1 re-binds the attachment list when status[0] is "完成"; 2
            // cancels the notification.
            switch (msg.what) {
                case 0:
                    LogFileUtil.getInstance().debug("downloading attachment");
                    String text = msg.obj.toString();
                    text = text.replaceAll("\r|\n|\t", "");
                    text = text.replaceAll(" ", "");
                    Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                    break;
                case 1:// 下载附件完成
                    String status[] = (String[]) msg.obj;
                    if ("完成".equals(status[0])) {
                        LogFileUtil.getInstance().debug("downloading attachment complete");
                        attachmentList.setAdapter(attachmentAdapter);
                        attachmentList.setOnItemClickListener(MailContentActivity.this);
                    }
                    break;
                case 2:
                    cancelNotification();
                    break;
                default:
                    break;
            }
        }
    }

    @JavascriptInterface
    public void jsInvokeJava(final String src) {
        Intent intent = new Intent(MailContentActivity.this, ShowImageActivity.class);
        intent.putExtra("img_src", src);
        startActivity(intent);
    }

    class MyWebviewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String action) {
            super.onPageFinished(webView, action);

            // Runs after every page load, including reloads after a fetch, and gives each img
            // element a click handler that calls jsInvokeJava through the "getImg" interface.
            webView.loadUrl("javascript:(function(){" +
                    "let imgs=document.getElementsByTagName('img');" +
                    " for(let i=0;i<imgs.length;i++){" +
                    "imgs[i].onclick=function(){" +
                    "window.getImg.jsInvokeJava(this.src);" +
                    "}" +
                    "}" +
                    "})()");
            // Keeps the loaded body read-only after each page load.
            MailContentActivity.this.webView.loadUrl("javascript:document.body.setAttribute('contentEditable','false');");
        }
    }
}
