/*
 * Drives the app's mail features end to end under Robolectric: binding an account, reading,
 * searching, sending, drafting, deleting, background polling, notices and group mail. One
 * StubServer and the GreenMail instance reached through Mail are started in the first setUp and
 * shared by the rest of the class until stopServer. Before each test, setUp empties every mailbox,
 * rewrites the cached login values and registers a receiver that counts draft-saved broadcasts.
 * Most tests call bind to store settings aimed at GreenMail's IMAPS and SMTPS ports and deliver to
 * place mail in an inbox. They then click through real activities and waitFor the server folders,
 * the DBFlow tables or the visible list text to reach the expected state.
 */
package com.bramero.vwechat.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static host.Await.nextStarted;
import static host.Await.settle;
import static host.Await.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.email.view.GroupEmailActivity;
import com.bramero.vwechat.chatgroup.info.view.GroupDetailActivity;
import com.bramero.vwechat.contact.chatgroup.model.GroupsModel;
import com.bramero.vwechat.contact.chatgroup.view.MyGroupActivity;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.mail.bean.AttachmentBean;
import com.bramero.vwechat.mail.bean.DailyContactBean;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.bean.MailConfig;
import com.bramero.vwechat.mail.db.DatabaseContactService;
import com.bramero.vwechat.mail.db.DraftboxModel;
import com.bramero.vwechat.mail.db.DraftboxModel_Table;
import com.bramero.vwechat.mail.db.InboxModel;
import com.bramero.vwechat.mail.emailnotify.view.EmailNotifysActivity;
import com.bramero.vwechat.mail.db.InboxModel_Table;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.newmail.view.impl.MailLoginActivity;
import com.bramero.vwechat.mail.newmail.view.impl.MailMainActivity;
import com.bramero.vwechat.migushanpao.service.MailJobSchedulerService;
import com.bramero.vwechat.migushanpao.service.RegularlyLoopService;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.file.FileSelectActivity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.raizlabs.android.dbflow.sql.language.Select;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.mail.Flags;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;

import host.Await;
import host.Find;
import host.Screen;
import host.TabHostShadows;
import stubserver.StubServer;
import stubserver.contacts.Contacts;
import stubserver.im.Im;
import stubserver.mail.Mail;

/** The mail jobs against the server stand-in and its GreenMail, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class MailJobsTest {

    // One server for the class: the app keeps its mail connections (EmailStoreModel) as it runs.
    private static StubServer server;
    /**
     * Built from the shared server once, in the same branch that starts it. Its greenMail and port
     * fields are read by bind, deliver and every folder helper, so it has to stay paired with
     * server.
     */
    private static Mail mail;
    /**
     * Fetched again in each setUp; the cache, the receiver and the started-service queue read
     * through shadowOf(app) all hang off it.
     */
    private Application app;

    /**
     * JUnit builds a new instance for each test method, so this starts at zero in every test, and
     * a wait on get() > 0 only sees drafts saved by the running test.
     */
    private final AtomicInteger draftsSaved = new AtomicInteger();

    /**
     * Runs before every test, so the shared server is reused but its mail and the cached login
     * state are put back to a known point each time.
     */
    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);   // a new process's: else the earlier tests' screens still receive each broadcast
        // The server field is static and is null only before the class's first test and after
        // stopServer, so later tests reuse the running server and its mail accounts.
        if (server == null) {
            server = StubServer.start(0);
            mail = Mail.of(server);
        }
        // The server outlives single tests, so mail left by an earlier test would break checks
        // such as a folder size of exactly 1; purging every mailbox first makes those counts cover
        // only this test's mail.
        mail.greenMail.purgeEmailFromAllMailboxes();
        app = RuntimeEnvironment.getApplication();
        // The app reads its server address and the signed-in user from this cache; sysUrl points
        // it at the shared server, and the keys that follow are the ones a login would leave.
        ACache cache = ACache.get(app);
        cache.put("sysUrl", server.url());
        cache.put("userName", "13800000001");
        cache.put("MEMBERID", "400001");   // Li's member id, as his login leaves it (the home screen's company list keeps it)
        cache.put("ENTERPRISE_INFO", "200001");
        // logged in: the key a login hands out
        cache.put("aesKey", server.gateway.issueAesKey("13800000001", "100001"));
        // the draft task's announcement, sent from its own thread, counted on the main thread as the app gets it
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                draftsSaved.incrementAndGet();
            }
        }, new IntentFilter("com.bramero.vwechat.mail.constant.ACTION_ADD_DRAFTBOX"), Context.RECEIVER_EXPORTED);
    }

    /**
     * Runs after every test and before the next setUp resets the shared state.
     */
    @After
    public void tearDown() {
        settle();
    }

    /**
     * Nulling the field after stopping means a later run of this class in the same JVM starts a
     * new server in setUp instead of using a stopped one.
     */
    @AfterClass
    public static void stopServer() {
        server.stop();
        server = null;
    }

    /**
     * Types an address of the domain the server holds settings for, with the right password.
     * Success shows as the login screen finishing and handing on to the mailbox, with the stored
     * receive port equal to GreenMail's IMAPS port, which could only come from the server's
     * settings for that domain.
     */
    @Test
    public void bindsAnAccountFoundByItsDomain() throws Exception {
        MailLoginActivity login = Robolectric.buildActivity(MailLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mail_user_name)).setText("liming@example.com");
        ((EditText) login.findViewById(R.id.user_pwd)).setText("mail123");
        login.findViewById(R.id.login_submit).performClick();

        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MailMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(MailConfigModel.isLoggedIn());
        assertEquals("liming@example.com", MailConfigModel.getUserName());
        assertEquals(String.valueOf(mail.imapsPort), MailConfigModel.getMailConfig().getReceiveport());
        // Polled rather than asserted once, because the server record for the member id put in the
        // cache by setUp can appear after the login screen has finished.
        waitFor(() -> server.store.find("mailPoints", "userId", "400001") != null);
    }

    /**
     * Same account with a refused password: the error dialog's positive button must send the user
     * on to MailBoundOtherActivity, close the login screen and leave no account marked as logged
     * in.
     */
    @Test
    public void aRefusedPasswordLeadsToTheOtherWaysToBind() throws Exception {
        MailLoginActivity login = Robolectric.buildActivity(MailLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mail_user_name)).setText("liming@example.com");
        ((EditText) login.findViewById(R.id.user_pwd)).setText("wrong");
        login.findViewById(R.id.login_submit).performClick();

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the button click, such as starting the next screen and finishing
        // this one, before those results are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MailBoundOtherActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertFalse(MailConfigModel.isLoggedIn());
    }

    /**
     * Enters the IMAP and SMTP hosts, ports and SSL boxes by hand. A refused password first shows
     * a dialog and stores nothing; the same screen, given the right password, then finishes and
     * stores the account. This shows that a failed attempt does not block a retry.
     */
    @Test
    public void setsUpTheServersByHand() throws Exception {
        MailSetupActivity setup = Robolectric.buildActivity(MailSetupActivity.class).setup().get();
        ((EditText) setup.findViewById(R.id.imap_server_name)).setText("127.0.0.1");
        ((EditText) setup.findViewById(R.id.imap_port)).setText(String.valueOf(mail.imapsPort));
        ((CheckBox) setup.findViewById(R.id.imap_ssl)).setChecked(true);
        ((EditText) setup.findViewById(R.id.smtp_server_name)).setText("127.0.0.1");
        ((EditText) setup.findViewById(R.id.smtp_port)).setText(String.valueOf(mail.smtpsPort));
        ((CheckBox) setup.findViewById(R.id.smtp_ssl)).setChecked(true);
        ((EditText) setup.findViewById(R.id.mail_user_name)).setText("wangfang@example.com");
        ((EditText) setup.findViewById(R.id.mail_password)).setText("wrong");
        // The top bar's right button submits the hand-entered settings; the connection check runs
        // off the main thread, so the result is awaited as a dialog.
        setup.findViewById(R.id.a_topbar_right_btn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(MailConfigModel.isLoggedIn());

        ((EditText) setup.findViewById(R.id.mail_password)).setText("mail123");
        setup.findViewById(R.id.a_topbar_right_btn).performClick();
        waitFor(setup::isFinishing);
        assertTrue(MailConfigModel.isLoggedIn());
        assertEquals("wangfang@example.com", MailConfigModel.getUserName());
        assertEquals(String.valueOf(mail.smtpsPort), MailConfigModel.getMailConfig().getSmtpport());
    }

    /**
     * The list rows show each subject behind a fixed label, so the check looks for the label and
     * the subject joined, the same way every list check in this class does.
     */
    @Test
    public void showsMailDeliveredToTheInbox() throws Exception {
        bind("liming@example.com");
        deliver("wangfang@example.com", "liming@example.com", "周报", "本周进展", null);

        MailMainActivity main = Robolectric.buildActivity(MailMainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.inbox_list);
        // texts collects every TextView in the laid-out rows; the inbox is fetched off the main
        // thread, so the check is polled until the row appears.
        waitFor(() -> texts(list).contains("主题:周报"));
    }

    /**
     * Delivers two mails and searches for a word that appears in only one subject: "季度预算" contains
     * "预算" but "午餐" does not, so the result list must hold exactly one bean with the first
     * subject.
     */
    @Test
    public void findsStoredMailBySubject() throws Exception {
        bind("liming@example.com");
        deliver("wangfang@example.com", "liming@example.com", "季度预算", "附表", null);
        deliver("wangfang@example.com", "liming@example.com", "午餐", "十二点", null);
        MailMainActivity main = Robolectric.buildActivity(MailMainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.inbox_list);
        waitFor(() -> texts(list).contains("主题:午餐") && texts(list).contains("主题:季度预算"));

        // Tapping the search box starts EmailSearchActivity instead of typing in place, so the
        // started intent is replayed into a newly built search screen.
        main.findViewById(R.id.search_layout).findViewById(R.id.common_search_input).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        EmailSearchActivity search = Robolectric.buildActivity(EmailSearchActivity.class, open).setup().get();
        ((CommonSearchLayout) search.findViewById(R.id.search_layout)).setText("预算");
        ListView result = search.findViewById(R.id.result);
        waitFor(() -> result.getAdapter() != null && result.getAdapter().getCount() == 1
                && "季度预算".equals(((EmailBean) result.getAdapter().getItem(0)).getSubject()));
        // Still unread: the result shows its mark until tapped, and the tap marks the inbox row read too.
        assertEquals(View.VISIBLE, result.getAdapter().getView(0, null, result).findViewById(R.id.iv_unread).getVisibility());
        // getView is called with a null convertView, so each check inflates a new row from the
        // adapter's current bean and sees the read state after the tap, not a row drawn earlier.
        result.performItemClick(null, 0, 0);
        assertEquals(MailContentActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.INVISIBLE, result.getAdapter().getView(0, null, result).findViewById(R.id.iv_unread).getVisibility());
        // Reads the stored inbox row back from DBFlow: an unread value of 0 shows the tap from the
        // search result was written to the local store, not just to the on-screen row.
        assertEquals(0, inbox("季度预算").unread);
    }

    /**
     * Passing an attachment name makes deliver build a two-part multipart mail, so the reading
     * screen has one attachment to list, under the given file name.
     */
    @Test
    public void opensAMailWithItsAttachment() throws Exception {
        bind("liming@example.com");
        deliver("wangfang@example.com", "liming@example.com", "合同", "见附件", "合同.txt");
        MailMainActivity main = Robolectric.buildActivity(MailMainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.inbox_list);
        waitFor(() -> texts(list).contains("主题:合同"));

        // Only one mail is in the inbox, so the first child is its row.
        list.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        MailContentActivity content = Robolectric.buildActivity(MailContentActivity.class, open).setup().get();
        ListView attachments = content.findViewById(R.id.lv_mailattachment);
        waitFor(() -> attachments.getAdapter() != null);
        assertEquals("合同.txt", ((AttachmentBean) attachments.getAdapter().getItem(0)).getFileName());
        assertEquals("合同", ((TextView) content.findViewById(R.id.tv_mailsubject)).getText().toString());
    }

    /**
     * Sends through the editor and waits for the mail at both ends: in the recipient's INBOX on
     * GreenMail and as a copy in the sender's sent folder. It then opens the mailbox, switches to
     * the sent list through drawer row 3, and waits for that subject to appear.
     */
    @Test
    public void sendsAMailThatArrivesAndIsKeptInSent() throws Exception {
        bind("liming@example.com");
        MailEditActivity edit = compose("wangfang@example.com", "会议纪要", "明天十点开会");
        edit.findViewById(R.id.mail_edit_send).performClick();

        waitFor(() -> messages("wangfang@example.com", "INBOX").size() == 1);
        assertEquals("会议纪要", messages("wangfang@example.com", "INBOX").get(0).getMimeMessage().getSubject());
        // The copy in the sender's sent folder is made separately from the delivery, so it gets
        // its own wait rather than being checked right after the first one.
        waitFor(() -> messages("liming@example.com", "已发送").size() == 1);

        MailMainActivity main = Robolectric.buildActivity(MailMainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.lv_drawer)).performItemClick(null, 3, 3);
        waitFor(() -> texts(main.findViewById(R.id.inbox_list)).contains("主题:会议纪要"));
    }

    /**
     * The typed body holds angle brackets; in the HTML part that arrives they must be written as
     * entities, so "<b>" reaches the recipient as text and not as a bold tag.
     */
    @Test
    public void aSentMailShowsTheTypedBracketsAsText() throws Exception {
        bind("liming@example.com");
        MailEditActivity edit = compose("wangfang@example.com", "比较", "a <b> c");
        edit.findViewById(R.id.mail_edit_send).performClick();

        waitFor(() -> mail("wangfang@example.com", "INBOX", "比较") != null);
        String html = html(mail("wangfang@example.com", "INBOX", "比较").getMimeMessage());
        // The whole HTML body is passed as the message, so a failure shows what was actually sent.
        assertTrue(html, html.contains("a &lt;b&gt; c"));
    }

    /**
     * With the only mail deleted, the list holds just the load-more footer; tapping it must finish
     * loading and return the footer to its load-more label instead of leaving it loading.
     */
    @Test
    public void loadingMoreAfterDeletingEveryMailEnds() throws Exception {
        bind("liming@example.com");
        deliver("wangfang@example.com", "liming@example.com", "唯一", "一", null);
        MailMainActivity main = Robolectric.buildActivity(MailMainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.inbox_list);
        waitFor(() -> texts(list).contains("主题:唯一"));
        // Long-pressing the row whose texts hold the subject puts the list in selection mode with
        // that row selected; the delete button afterwards acts on the selection. The instanceof
        // check skips children that are not row layouts.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof ViewGroup && texts((ViewGroup) row).contains("主题:唯一")) {
                row.performLongClick();
            }
        }
        main.findViewById(R.id.delete_textview).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);   // "more" alone

        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));   // the footer redrawn as loading
        waitFor(() -> texts(list).contains("加载更多"));
    }

    /**
     * The draft button must put exactly one copy in the sender's drafts folder, flagged DRAFT, and
     * send nothing to the recipient. Drawer row 4 then lists the drafts folder, and the saved
     * subject has to appear there.
     */
    @Test
    public void savesADraftOnTheServer() throws Exception {
        bind("liming@example.com");
        MailEditActivity edit = compose("wangfang@example.com", "草稿一", "还没写完");
        edit.findViewById(R.id.mail_edit_draft).performClick();

        waitFor(() -> draftsSaved.get() > 0);
        // Asserted without a wait: the test relies on the draft already being on the server by the
        // time its broadcast has been counted.
        assertEquals(1, messages("liming@example.com", "草稿箱").size());
        StoredMessage draft = messages("liming@example.com", "草稿箱").get(0);
        assertEquals("草稿一", draft.getMimeMessage().getSubject());
        assertTrue(draft.getFlags().contains(Flags.Flag.DRAFT));
        assertTrue(messages("wangfang@example.com", "INBOX").isEmpty());

        MailMainActivity main = Robolectric.buildActivity(MailMainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.lv_drawer);
        drawer.performItemClick(null, 4, 4);
        waitFor(() -> texts(main.findViewById(R.id.inbox_list)).contains("主题:草稿一"));
    }

    /**
     * Two mails arrive and one is selected by long-press and deleted. The server INBOX must shrink
     * to one message, the kept one, and the list must lose the deleted row.
     */
    @Test
    public void deletesAMailFromTheServer() throws Exception {
        bind("liming@example.com");
        deliver("wangfang@example.com", "liming@example.com", "保留", "留着", null);
        deliver("wangfang@example.com", "liming@example.com", "删除我", "不要了", null);
        MailMainActivity main = Robolectric.buildActivity(MailMainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.inbox_list);
        waitFor(() -> texts(list).contains("主题:删除我") && texts(list).contains("主题:保留"));

        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof ViewGroup && texts((ViewGroup) row).contains("主题:删除我")) {
                row.performLongClick();
            }
        }
        main.findViewById(R.id.delete_textview).performClick();

        waitFor(() -> messages("liming@example.com", "INBOX").size() == 1);
        assertEquals("保留", messages("liming@example.com", "INBOX").get(0).getMimeMessage().getSubject());
        waitFor(() -> !texts(list).contains("主题:删除我"));
    }

    /**
     * Runs with the TabHostShadows set; every test in this class that opens HomeTabHostAcitivity,
     * directly or through mailbox or mailApp, carries it.
     */
    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void theRowBelowAMailDeletedOnItsPageOpensItsOwnMail() throws Exception {
        // Delivered oldest first, so the list shows them newest first: "新的", "中间", "旧的". After the
        // top row is deleted from its own reading screen, the row now at the top must open "中间",
        // its own mail, and not the deleted one's.
        bind("liming@example.com");
        deliver("wangfang@example.com", "liming@example.com", "旧的", "一", null);
        deliver("wangfang@example.com", "liming@example.com", "中间", "二", null);
        deliver("wangfang@example.com", "liming@example.com", "新的", "三", null);
        MailMainActivity main = mailbox();
        RecyclerView list = main.findViewById(R.id.inbox_list);
        waitFor(() -> texts(list).containsAll(Arrays.asList("主题:新的", "主题:中间", "主题:旧的")));
        assertEquals("中间", subjectOpenedBelowTheTopMailDeletedOnItsPage(main, list));
    }

    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void theRowBelowASentMailDeletedOnItsPageOpensItsOwnMail() throws Exception {
        // Each send is awaited in the sent folder before the next starts, so the three copies land
        // in loop order and the sent list orders them the same way the delivered inbox mails are
        // ordered in the test above.
        bind("liming@example.com");
        for (String subject : new String[] {"旧的", "中间", "新的"}) {
            MailEditActivity edit = compose("wangfang@example.com", subject, subject);
            edit.findViewById(R.id.mail_edit_send).performClick();
            waitFor(() -> mail("liming@example.com", "已发送", subject) != null);
        }
        MailMainActivity main = mailbox();
        ((ListView) main.findViewById(R.id.lv_drawer)).performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();   // the sent box in place of the inbox
        RecyclerView list = main.findViewById(R.id.inbox_list);
        waitFor(() -> texts(list).containsAll(Arrays.asList("主题:新的", "主题:中间", "主题:旧的")));
        assertEquals("中间", subjectOpenedBelowTheTopMailDeletedOnItsPage(main, list));
    }

    /**
     * Opening the mailbox fetches the first mail and starts RegularlyLoopService. Running that
     * service's start command schedules a job under VWeChatApplication.MailJobCode, handled by
     * MailJobSchedulerService. Running the job by hand must store the second mail, which arrived
     * after the mailbox had loaded.
     */
    @Test
    public void pollingStoresNewMailInTheBackground() throws Exception {
        bind("liming@example.com");
        deliver("wangfang@example.com", "liming@example.com", "第一封", "一", null);
        MailMainActivity main = Robolectric.buildActivity(MailMainActivity.class).setup().get();
        waitFor(() -> inbox("第一封") != null);
        deliver("wangfang@example.com", "liming@example.com", "第二封", "二", null);

        // getNextStartedService takes the oldest queued service start; this expects the mailbox
        // opening to have started the loop service.
        Intent loop = shadowOf(app).getNextStartedService();
        assertEquals(RegularlyLoopService.class.getName(), loop.getComponent().getClassName());
        Robolectric.buildService(RegularlyLoopService.class, loop).create().startCommand(0, 1);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(VWeChatApplication.MailJobCode);
        assertEquals(MailJobSchedulerService.class.getName(), job.getService().getClassName());

        // The scheduler here only records the pending job, so the test starts the job itself by
        // calling onStartJob with no parameters.
        Robolectric.buildService(MailJobSchedulerService.class).create().get().onStartJob(null);
        waitFor(() -> inbox("第二封") != null);
    }

    /**
     * No account is bound in this test. Picking a 30-minute reminder from the wheel dialog updates
     * the label, and the notices screen then has to carry a prompt to bind a mailbox; its
     * clickable span opens MailLoginActivity.
     */
    @Test
    public void noticeSettingsAndTheNoticeToBindAMailbox() throws Exception {
        MailSetNoticeActivity settings = Robolectric.buildActivity(MailSetNoticeActivity.class).setup().get();
        settings.findViewById(R.id.ll_email_remind_time).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup wheel = dialog.findViewById(R.id.wv_email_time_dialog);
        find(wheel, "30分钟").performClick();
        dialog.findViewById(R.id.tv_email_time_confirm_dialog).performClick();
        assertEquals("30分钟", ((TextView) settings.findViewById(R.id.tv_email_remind_time)).getText().toString());

        // no mailbox bound yet: turning the reminders on leaves a notice asking to bind one
        RecyclerView[] list = new RecyclerView[1];
        // Each attempt builds a new notices screen, so the wait sees notices stored after the
        // previous attempt; the one-slot array keeps the last list for use after the lambda.
        waitFor(() -> {
            list[0] = Robolectric.buildActivity(EmailNotifysActivity.class).setup().get().findViewById(R.id.email_notifys);
            return texts(list[0]).contains("您还没有绑定邮箱，立即绑定");
        });
        // The prompt is a link inside the text, so the test takes the first ClickableSpan of the
        // text and calls its onClick, instead of clicking the whole view.
        TextView notice = find(list[0], "您还没有绑定邮箱，立即绑定");
        ((Spanned) notice.getText()).getSpans(0, notice.length(), ClickableSpan.class)[0].onClick(notice);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MailLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * The reading screen's more-menu opens a popup whose reply button starts the editor with the
     * sender already in the To field. After the send, the reply subject, with its reply prefix,
     * must reach the original sender and the replier's sent folder.
     */
    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void repliesFromTheReadingScreensMenu() throws Exception {
        bind("liming@example.com");
        deliver("wangfang@example.com", "liming@example.com", "周会", "周五下午开会", null);
        MailMainActivity main = mailbox();
        RecyclerView list = main.findViewById(R.id.inbox_list);
        waitFor(() -> texts(list).contains("主题:周会"));
        list.getChildAt(0).performClick();
        // The intent from nextStarted is passed to buildActivity, so the reading screen gets
        // whatever extras the row click put in for the chosen mail.
        MailContentActivity content = Robolectric.buildActivity(MailContentActivity.class, nextStarted(MailContentActivity.class)).setup().get();

        content.findViewById(R.id.btn_more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_reply).performClick();
        MailEditActivity reply = Robolectric.buildActivity(MailEditActivity.class, nextStarted(MailEditActivity.class)).setup().get();
        assertEquals("wangfang@example.com", ((EditText) reply.findViewById(R.id.mail_edit_to)).getText().toString());
        ((EditText) reply.findViewById(R.id.mail_edit_content)).setText("收到");
        reply.findViewById(R.id.mail_edit_send).performClick();

        waitFor(() -> mail("wangfang@example.com", "INBOX", "回复：周会") != null
                && mail("liming@example.com", "已发送", "回复：周会") != null);   // sent, and the sending is through
    }

    /**
     * Saves a draft, opens it again from the drafts list, changes the body and saves again. The
     * server must then hold one draft whose Message-ID differs from the first copy's, which shows
     * it was replaced and not added. The list must show one row with the new text stored locally,
     * and reopening it must load "第二稿".
     */
    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void aDraftReopenedFromTheDraftsIsReplacedWhenSavedAgain() throws Exception {
        bind("liming@example.com");
        MailMainActivity main = mailbox();
        main.findViewById(R.id.btn_edit).performClick();
        MailEditActivity first = Robolectric.buildActivity(MailEditActivity.class, nextStarted(MailEditActivity.class)).setup().get();
        ((EditText) first.findViewById(R.id.mail_edit_to)).setText("wangfang@example.com");
        ((EditText) first.findViewById(R.id.mail_edit_subject)).setText("季度计划");
        ((EditText) first.findViewById(R.id.mail_edit_content)).setText("第一稿");
        first.findViewById(R.id.mail_edit_draft).performClick();
        waitFor(() -> draftsSaved.get() > 0);
        // A snapshot of the Message-IDs after the first save; equal lists later would mean the
        // server copy was never replaced.
        List<String> firstCopy = messageIds("liming@example.com", "草稿箱");

        ((ListView) main.findViewById(R.id.lv_drawer)).performItemClick(null, 4, 4);
        waitFor(() -> texts(main.findViewById(R.id.inbox_list)).contains("主题:季度计划"));
        ((RecyclerView) main.findViewById(R.id.inbox_list)).getChildAt(0).performClick();
        MailEditActivity again = Robolectric.buildActivity(MailEditActivity.class, nextStarted(MailEditActivity.class)).setup().get();
        assertEquals("第一稿", ((EditText) again.findViewById(R.id.mail_edit_content)).getText().toString());
        ((EditText) again.findViewById(R.id.mail_edit_content)).setText("第二稿");
        again.findViewById(R.id.mail_edit_draft).performClick();

        // one copy on the server, the new one, and one row in the list, which opens the new text
        waitFor(() -> messageIds("liming@example.com", "草稿箱").size() == 1
                && !messageIds("liming@example.com", "草稿箱").equals(firstCopy));
        // The wait also needs the DBFlow draft row with the new body, because the reopened editor
        // below reads the draft that the list row stands for.
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.inbox_list)).getAdapter().getItemCount() == 2   // the row and "more"
                && texts(main.findViewById(R.id.inbox_list)).contains("主题:季度计划")
                && new Select().from(DraftboxModel.class).where(DraftboxModel_Table.content.eq("第二稿")).querySingle() != null);
        ((RecyclerView) main.findViewById(R.id.inbox_list)).getChildAt(0).performClick();
        MailEditActivity third = Robolectric.buildActivity(MailEditActivity.class, nextStarted(MailEditActivity.class)).setup().get();
        assertEquals("第二稿", ((EditText) third.findViewById(R.id.mail_edit_content)).getText().toString());
    }

    /**
     * After the polling job stores a new mail, the home screen's message tab must show a
     * mail-reminder conversation. Its unread badge must equal the number of "给您发来邮件" lines on the
     * notices screen it opens; for example, two such lines need a badge reading "2".
     */
    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void newMailFoundByThePollingJobIsNoticedInTheMessageList() throws Exception {
        bind("liming@example.com");
        deliver("wangfang@example.com", "liming@example.com", "第一封", "一", null);
        mailbox();
        waitFor(() -> inbox("第一封") != null);
        deliver("wangfang@example.com", "liming@example.com", "新项目", "下周启动", null);
        // what the system does with the job the app schedules: runs it
        Robolectric.buildService(MailJobSchedulerService.class).create().get().onStartJob(null);

        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        // Each tab is a child activity, so the list is looked up in the current child rather than
        // in the home activity.
        home.selectTab(0);
        ListView rows = home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lv_list);
        View[] notices = new View[1];
        waitFor(() -> (notices[0] = Find.conversation(rows, "邮件提醒")) != null);
        String unread = ((TextView) notices[0].findViewById(R.id.im_main_unread)).getText().toString();
        notices[0].performClick();
        EmailNotifysActivity list = Robolectric.buildActivity(EmailNotifysActivity.class, nextStarted(EmailNotifysActivity.class)).setup().get();
        List<String> shown = texts(list.findViewById(R.id.email_notifys));
        assertTrue(shown.contains("wangfang@example.com 给您发来邮件：新项目"));
        // The count of matching lines is turned into a String so it can be compared with the badge
        // text as shown; the list of lines is the failure message.
        assertEquals(shown.toString(), String.valueOf(shown.stream().filter(t -> t.contains("给您发来邮件")).count()), unread);   // the row counts them
    }

    /**
     * Reaches the notice settings from the mailbox: drawer row 5 opens MailSettingActivity, then
     * the notice setup. Choosing a remind time there must on its own fetch the second mail into
     * the local store, with no polling job run by the test.
     */
    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void changingTheNoticeSettingsFetchesNewMail() throws Exception {
        bind("liming@example.com");
        deliver("wangfang@example.com", "liming@example.com", "第一封", "一", null);
        MailMainActivity main = mailbox();
        waitFor(() -> inbox("第一封") != null);
        deliver("wangfang@example.com", "liming@example.com", "第二封", "二", null);

        ((ListView) main.findViewById(R.id.lv_drawer)).performItemClick(null, 5, 5);
        MailSettingActivity settings = Robolectric.buildActivity(MailSettingActivity.class, nextStarted(MailSettingActivity.class)).setup().get();
        settings.findViewById(R.id.mail_noticesetup).performClick();
        MailSetNoticeActivity notices = Robolectric.buildActivity(MailSetNoticeActivity.class, nextStarted(MailSetNoticeActivity.class)).setup().get();
        notices.findViewById(R.id.ll_email_remind_time).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.findViewById(R.id.wv_email_time_dialog), "30分钟").performClick();
        dialog.findViewById(R.id.tv_email_time_confirm_dialog).performClick();
        waitFor(() -> inbox("第二封") != null);
    }

    /**
     * The To label opens a recipients dialog fragment; an address typed and added there fills the
     * To field on return. A file is then attached, and the sent mail must carry it as its second
     * body part.
     */
    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void theEditorPicksARecipientAndAFileThatGoOut() throws Exception {
        bind("liming@example.com");
        MailMainActivity main = mailbox();
        main.findViewById(R.id.btn_edit).performClick();
        MailEditActivity edit = Robolectric.buildActivity(MailEditActivity.class, nextStarted(MailEditActivity.class)).setup().get();

        edit.findViewById(R.id.mail_edit_to_label).performClick();   // the recipients' own screen
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));   // shown, with its keyboard
        // The dialog is found through the platform fragment manager under the tag "receivers"; the
        // short idle before it lets the fragment be shown so getDialog returns its dialog.
        android.app.Dialog receivers = ((android.app.DialogFragment) edit.getFragmentManager().findFragmentByTag("receivers")).getDialog();
        ((EditText) receivers.findViewById(R.id.edt_receiver)).setText("wangfang@example.com");
        receivers.findViewById(R.id.btn_add).performClick();
        receivers.findViewById(R.id.btn_return).performClick();
        assertEquals("wangfang@example.com", ((EditText) edit.findViewById(R.id.mail_edit_to)).getText().toString());

        attach(edit, "周报.txt");
        ((EditText) edit.findViewById(R.id.mail_edit_subject)).setText("周报");
        edit.findViewById(R.id.mail_edit_send).performClick();
        waitFor(() -> mail("wangfang@example.com", "INBOX", "周报") != null
                && mail("liming@example.com", "已发送", "周报") != null);   // sent, and the sending is through
        MimeMultipart parts = (MimeMultipart) mail("wangfang@example.com", "INBOX", "周报").getMimeMessage().getContent();
        // Part 0 is the text body and part 1 the file. A non-ASCII file name travels MIME-encoded
        // in the header, so it is decoded before being compared with the name that was picked.
        assertEquals("周报.txt", javax.mail.internet.MimeUtility.decodeText(parts.getBodyPart(1).getFileName()));
    }

    /**
     * A draft saved with a file, reopened from the drafts list, must still show the file name.
     * Once sent, the recipient gets the file as part 1, the drafts folder on the server is empty,
     * and the drafts list has no rows at all, not even the load-more row.
     */
    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void aDraftWithAFileReopenedAndSentTakesTheFileAlongAndLeavesTheDrafts() throws Exception {
        bind("liming@example.com");
        MailMainActivity main = mailbox();
        main.findViewById(R.id.btn_edit).performClick();
        MailEditActivity first = Robolectric.buildActivity(MailEditActivity.class, nextStarted(MailEditActivity.class)).setup().get();
        ((EditText) first.findViewById(R.id.mail_edit_to)).setText("wangfang@example.com");
        ((EditText) first.findViewById(R.id.mail_edit_subject)).setText("计划");
        attach(first, "计划.txt");
        first.findViewById(R.id.mail_edit_draft).performClick();
        waitFor(() -> draftsSaved.get() > 0);

        ((ListView) main.findViewById(R.id.lv_drawer)).performItemClick(null, 4, 4);
        waitFor(() -> texts(main.findViewById(R.id.inbox_list)).contains("主题:计划"));
        RecyclerView drafts = main.findViewById(R.id.inbox_list);
        drafts.getChildAt(0).performClick();
        MailEditActivity again = Robolectric.buildActivity(MailEditActivity.class, nextStarted(MailEditActivity.class)).setup().get();
        assertEquals("计划.txt", ((TextView) again.findViewById(R.id.mail_edit_attachments)).getText().toString());
        again.findViewById(R.id.mail_edit_send).performClick();

        // once sent, the draft is gone from the server and from the list, which reloads on the main thread
        waitFor(() -> mail("wangfang@example.com", "INBOX", "计划") != null && messages("liming@example.com", "草稿箱").isEmpty()
                && drafts.getAdapter().getItemCount() == 0 && drafts.getChildCount() == 0, 40);
        MimeMultipart parts = (MimeMultipart) mail("wangfang@example.com", "INBOX", "计划").getMimeMessage().getContent();
        assertEquals("计划.txt", javax.mail.internet.MimeUtility.decodeText(parts.getBodyPart(1).getFileName()));
    }

    /**
     * Sends to two addresses made unique for this run, then opens the daily contacts screen from a
     * new editor; both addresses must be listed there. The final wait for two copies in the sent
     * folder makes the test end only after both sends are through.
     */
    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void sentMailsRecipientsAreTheDailyContacts() throws Exception {
        bind("liming@example.com");
        MailMainActivity main = mailbox();
        // addresses of this run alone: the mail database outlives a test run here
        String[] recipients = {"a" + System.nanoTime() + "@example.com", "b" + System.nanoTime() + "@example.com"};
        for (String to : recipients) {
            main.findViewById(R.id.btn_edit).performClick();
            MailEditActivity edit = Robolectric.buildActivity(MailEditActivity.class, nextStarted(MailEditActivity.class)).setup().get();
            ((EditText) edit.findViewById(R.id.mail_edit_to)).setText(to);
            ((EditText) edit.findViewById(R.id.mail_edit_subject)).setText("通知");
            edit.findViewById(R.id.mail_edit_send).performClick();
        }
        main.findViewById(R.id.btn_edit).performClick();
        MailEditActivity edit = Robolectric.buildActivity(MailEditActivity.class, nextStarted(MailEditActivity.class)).setup().get();
        edit.findViewById(R.id.mail_edit_to_add).performClick();
        DailyContactsActivity daily = Robolectric.buildActivity(DailyContactsActivity.class, nextStarted(DailyContactsActivity.class)).setup().get();
        ListView contacts = daily.findViewById(R.id.contacts_lv);
        List<String> shown = new ArrayList<>();
        // When a ListView has headers, getAdapter returns a wrapper whose positions count them
        // too, so the loop starts after the headers; casting a header's item to DailyContactBean
        // would fail.
        for (int i = contacts.getHeaderViewsCount(); i < contacts.getAdapter().getCount(); i++) {
            shown.add(((com.bramero.vwechat.mail.bean.DailyContactBean) contacts.getAdapter().getItem(i)).getEmailAddr());
        }
        assertTrue(shown.toString(), shown.contains(recipients[0]) && shown.contains(recipients[1]));
        waitFor(() -> messages("liming@example.com", "已发送").size() == 2, 40);   // the sendings are through
    }

    /**
     * A daily contact stored with a name, then mailed again, must keep that name. The check runs
     * straight after the send click, so it covers whatever that click writes to the contact store
     * at once.
     */
    @Test
    public void aDailyContactsNameStaysWhenItIsMailedAgain() throws Exception {
        bind("liming@example.com");
        String to = "c" + System.nanoTime() + "@example.com";   // an address of this run alone
        DailyContactBean named = new DailyContactBean();
        named.setEmailAddr(to);
        named.setContactName("赵磊");
        DatabaseContactService.getInstance(app).insertContactListInfo("liming@example.com", new ArrayList<>(Arrays.asList(named)));
        compose(to, "通知", "明天开会").findViewById(R.id.mail_edit_send).performClick();

        assertEquals("赵磊", DatabaseContactService.getInstance(app).queryEmailInfo("liming@example.com", to).getContactName());
        waitFor(() -> messages("liming@example.com", "已发送").size() == 1, 40);   // the sending is through
    }

    /**
     * Typing a partial domain after focusing the account field opens a popup list of completed
     * addresses; picking one fills the field. That domain has no settings on the server, so the
     * login falls back to the app's built-in ones, cannot connect, shows the failure dialog and
     * then leads on to MailBoundOtherActivity.
     */
    @Test
    public void theLoginSuggestsAddressesAndTriesTheProvidersSettingsOfADomainTheServerDoesntHold() throws Exception {
        MailLoginActivity login = Robolectric.buildActivity(MailLoginActivity.class).setup().get();
        EditText account = login.findViewById(R.id.mail_user_name);
        account.requestFocus();
        account.setText("someone@16");
        shadowOf(Looper.getMainLooper()).idle();
        ListView suggestions = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        TextView suggestion = find(suggestions, "someone@163.com");
        // The matched TextView sits inside its row, so the row and its index among the list's
        // children are passed to performItemClick, which chooses the adapter item for that row.
        View row = (View) suggestion.getParent();
        suggestions.performItemClick(row, suggestions.indexOfChild(row), 0);
        assertEquals("someone@163.com", account.getText().toString());

        ((EditText) login.findViewById(R.id.user_pwd)).setText("mail123");
        login.findViewById(R.id.login_submit).performClick();
        // the server holds no settings for 163.com: the app's own for it (imap.163.com), not reached from here
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failed = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts((ViewGroup) failed.getWindow().getDecorView()).contains("连接邮箱服务器失败。"));
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        nextStarted(MailBoundOtherActivity.class);   // the other ways to bind
    }

    /**
     * An address with nothing after the at sign gives an empty domain; the login must still end at
     * the connection-failure dialog rather than hanging or failing in another way.
     */
    @Test
    public void anAddressEndingAtTheAtSignEndsAtTheFailedConnectionDialog() throws Exception {
        MailLoginActivity login = Robolectric.buildActivity(MailLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mail_user_name)).setText("liming@");
        ((EditText) login.findViewById(R.id.user_pwd)).setText("mail123");
        login.findViewById(R.id.login_submit).performClick();
        // an empty domain: no settings on the server nor built in, the ones made from it reach nothing
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failed = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts((ViewGroup) failed.getWindow().getDecorView()).contains("连接邮箱服务器失败。"));
    }

    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void anAddressOfADomainWithNoSettingsAnywhereEndsAtTheOtherWaysToBind() throws Exception {
        MailLoginActivity login = Robolectric.buildActivity(MailLoginActivity.class, mailApp()).setup().get();
        ((EditText) login.findViewById(R.id.mail_user_name)).setText("zhouqi@nowhere-corp.test");
        ((EditText) login.findViewById(R.id.user_pwd)).setText("mail123");
        login.findViewById(R.id.login_submit).performClick();
        // no settings on the server nor built in: the ones made from the domain (imap.nowhere-corp.test), which nothing answers
        AlertDialog[] failed = new AlertDialog[1];   // after the bench's sign-in dialog
        // The condition checks the dialog's text and not just that a dialog exists, so an earlier
        // dialog still being the latest one does not end the wait too soon.
        waitFor(() -> (failed[0] = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog()) != null
                && texts((ViewGroup) failed[0].getWindow().getDecorView()).contains("连接邮箱服务器失败。"));
        failed[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        nextStarted(MailBoundOtherActivity.class);
    }

    /**
     * Creates a group with three members and signs the member into IM, then reaches the group mail
     * screen from the contacts tab through my groups and the group detail. Select-all starts with
     * the members that have an address ticked, clears every tick on the first tap, and restores
     * the same ticks on the second; the third member is never ticked.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void theGroupMailsSelectAllTakesTheMembersWithAnAddressOutAndIn() throws Exception {
        bind("liming@example.com");
        Im.of(server).createGroup("my", "Budget", "400002", Arrays.asList("400001", "400003"));   // Wang's group with Li and Zhao
        ACache cache = ACache.get(app);                                       // Li logged in, as the login leaves him
        cache.put("CURRENT_USER", "13800000001");
        cache.put("aesKey", server.gateway.issueAesKey("13800000001", "400001"));
        LoginUtil.parseEnterpriseInfo(Contacts.companyList(server.store, "13800000001"));
        // The map is static and so outlives single tests; clearing it makes the next enqueue
        // create a new enqueuer instead of reusing one made in an earlier test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();   // this test's JobScheduler
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        // The IM login is queued work, so each attempt runs the queued connection job before
        // asking the server whether the member is online.
        waitFor(() -> {
            Await.runQueuedConnectionJob();                                    // the IM login brings his groups
            return Im.of(server).isOnline("400001");
        });
        // Waits until the joined groups are stored locally, so the groups screen opened next has
        // exactly the one group to list at position 0.
        waitFor(() -> new GroupsModel().getJoinedGroups().size() == 1);
        home.selectTab(1);
        home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.contact_head_layout1).performClick();   // my groups
        RecyclerView list = Robolectric.buildActivity(MyGroupActivity.class, nextStarted(MyGroupActivity.class)).setup().get()
                .findViewById(R.id.groups);
        Screen.shows(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Robolectric.buildActivity(GroupDetailActivity.class, nextStarted(GroupDetailActivity.class)).setup().get()
                .findViewById(R.id.group_email).performClick();
        GroupEmailActivity mail = Robolectric.buildActivity(GroupEmailActivity.class, nextStarted(GroupEmailActivity.class)).setup().get();

        RecyclerView members = mail.findViewById(R.id.group_members);
        View selectAll = mail.findViewById(R.id.ll_topsearchtext);
        assertTrue(Screen.shows(selectAll) && Screen.shows(mail.findViewById(R.id.TV_topsearchtext)));
        assertEquals("[true, true, false]", checked(members));                  // it opens with those with an address
        selectAll.performClick();
        assertEquals("[false, false, false]", checked(members));
        selectAll.performClick();
        assertEquals("[true, true, false]", checked(members));
        // Logs out of the IM connection this test opened, so later tests start without it.
        ChatConnection.getInstance().logout(app);
    }

    /** Whether the group mail's rows (Li, Wang, Zhao: by name) show their members ticked. */
    private static String checked(RecyclerView members) {
        Screen.shows(members);
        // Names are read from the laid-out children only, so all three member rows must be on
        // screen for the lookups below to find them.
        List<String> names = new ArrayList<>(), ticks = new ArrayList<>();
        for (int i = 0; i < members.getChildCount(); i++) {
            names.add(((TextView) members.getChildAt(i).findViewById(R.id.member_name_TV)).getText().toString());
        }
        // Rows are looked up by name, so the result has a fixed order whatever order the adapter
        // uses; if the rows run second, first, third, the first member's tick is still read from
        // index 1 and reported first.
        for (String name : new String[]{"Li Ming", "Wang Fang", "Zhao Lei"}) {
            ticks.add(String.valueOf(((CheckedTextView) members.getChildAt(names.indexOf(name)).findViewById(R.id.member_name)).isChecked()));
        }
        return ticks.toString();
    }

    /** Picks a file of that name, written where the file picker shows it, from the editor's attach button. */
    private static void attach(MailEditActivity edit, String name) throws Exception {
        // Written under FileSelectActivity.rootPath so the picker lists it. The picker loads its
        // rows off the main thread, so the row index is polled with Find.fileRow, then the row is
        // clicked and the send button sets the picker's result.
        File file = new File(FileSelectActivity.rootPath, name);
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), "本周完成三项".getBytes("UTF-8"));
        edit.findViewById(R.id.mail_edit_attach).performClick();
        Intent choose = nextStarted(FileSelectActivity.class);
        FileSelectActivity files = Robolectric.buildActivity(FileSelectActivity.class, choose).setup().get();
        ListView rows = files.findViewById(R.id.lv_file_list);
        int[] at = {-1};
        waitFor(() -> (at[0] = Find.fileRow(rows, name)) >= 0);
        rows.performItemClick(rows.getAdapter().getView(at[0], null, rows), at[0], at[0]);
        files.findViewById(R.id.send_btn).performClick();
        // The editor and the picker are built separately, so the picker's result is delivered to
        // the editor by hand, together with the intent that started it.
        shadowOf(edit).receiveResult(choose, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
    }

    /**
     * The mailbox as a user opens it: the work tab's mail app, whose login screen hands a bound
     * account on to the mailbox.
     */
    /** Deletes the top mail ("新的") on its page, then taps the row now at the top and gives the subject it opens. */
    private String subjectOpenedBelowTheTopMailDeletedOnItsPage(MailMainActivity main, RecyclerView list) throws Exception {
        // Opens the top row's mail, deletes it from the reading screen's popup and confirms. The
        // screen's result is then handed back to the mailbox, which must remove the row and leave
        // three children: two mails and the load-more row.
        list.getChildAt(0).performClick();   // the newest, at the top
        Intent open = nextStarted(MailContentActivity.class);
        MailContentActivity content = Robolectric.buildActivity(MailContentActivity.class, open).setup().get();
        content.findViewById(R.id.btn_more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(content::isFinishing);
        // The mailbox learns of the deletion only through this activity result, which is delivered
        // by hand because the reading screen was built separately.
        shadowOf(main).receiveResult(open, shadowOf(content).getResultCode(), shadowOf(content).getResultIntent());
        waitFor(() -> !texts(list).contains("主题:新的") && list.getChildCount() == 3);   // the two left and "more"

        list.getChildAt(0).performClick();
        content = Robolectric.buildActivity(MailContentActivity.class, nextStarted(MailContentActivity.class)).setup().get();
        return ((TextView) content.findViewById(R.id.tv_mailsubject)).getText().toString();
    }

    /**
     * Every caller binds an account first, so the login screen reached from the work tab has a
     * bound account and starts MailMainActivity itself; that started intent is then built into the
     * mailbox returned here.
     */
    private MailMainActivity mailbox() {
        Robolectric.buildActivity(MailLoginActivity.class, mailApp()).setup();
        return Robolectric.buildActivity(MailMainActivity.class, nextStarted(MailMainActivity.class)).setup().get();
    }

    /** The work tab's mail app tapped: the login screen it starts. */
    private static Intent mailApp() {
        // Tab 2 of the home screen holds the work bench. Its app cells load off the main thread,
        // so the Mail cell is polled for before it is clicked.
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        home.selectTab(2);
        Activity bench = home.getLocalActivityManager().getCurrentActivity();
        View[] cell = new View[1];
        waitFor(() -> (cell[0] = Find.benchCell(bench.findViewById(R.id.top_app_pager), "Mail")) != null, 40);   // the bench's loads
        cell[0].performClick();
        return nextStarted(MailLoginActivity.class);
    }

    /** The TextView showing this text. */
    private static TextView find(ViewGroup group, String text) {
        // Depth-first search in child order that returns the first TextView whose whole text
        // equals the given one, or null. Only children laid out at the time are searched, so list
        // rows off screen are not found.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
            TextView found = child instanceof ViewGroup ? find((ViewGroup) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The stored inbox row of the bound account with this subject, or null. */
    private static InboxModel inbox(String subject) {
        // Also filtered by the bound account's address, so rows left for other accounts in the
        // local store do not match; querySingle gives null when no row matches.
        return new Select().from(InboxModel.class).where(InboxModel_Table.addr.eq(MailConfigModel.getUserName()),
                InboxModel_Table.subject.eq(subject)).querySingle();
    }

    /** Opens the editor from the mailbox's write button and fills it in. */
    private MailEditActivity compose(String to, String subject, String text) {
        // Builds a new mailbox each time, so an account must already be bound; the editor is
        // returned filled in but not sent, leaving the caller to press send or draft.
        MailMainActivity main = Robolectric.buildActivity(MailMainActivity.class).setup().get();
        main.findViewById(R.id.btn_edit).performClick();
        Intent write = shadowOf(main).getNextStartedActivity();
        MailEditActivity edit = Robolectric.buildActivity(MailEditActivity.class, write).setup().get();
        ((EditText) edit.findViewById(R.id.mail_edit_to)).setText(to);
        ((EditText) edit.findViewById(R.id.mail_edit_subject)).setText(subject);
        ((EditText) edit.findViewById(R.id.mail_edit_content)).setText(text);
        return edit;
    }

    /** The HTML body of a mail. */
    private static String html(javax.mail.Part part) throws Exception {
        // Walks the parts depth-first and returns the first text/html one. For example, a
        // multipart with text/plain at 0 and text/html at 1 gets null from part 0 and returns part
        // 1's body; a mail with no HTML part gives null.
        if (part.isMimeType("text/html")) {
            return (String) part.getContent();
        }
        if (part.isMimeType("multipart/*")) {
            MimeMultipart parts = (MimeMultipart) part.getContent();
            for (int i = 0; i < parts.getCount(); i++) {
                String html = html(parts.getBodyPart(i));
                if (html != null) {
                    return html;
                }
            }
        }
        return null;
    }

    /** The mails in an account's folder on the server. */
    private List<StoredMessage> messages(String email, String folder) {
        // Folders are read straight from GreenMail's IMAP store, so the app's own folder names for
        // sent mail and drafts are looked up as they exist on the server.
        GreenMailUser user = mail.greenMail.getManagers().getUserManager().getUserByEmail(email);
        MailFolder box = mail.greenMail.getManagers().getImapHostManager().getFolder(user, folder);
        return box.getMessages();
    }

    /** The mail with this subject in an account's folder on the server, or null. */
    private StoredMessage mail(String email, String folder, String subject) {
        // A MessagingException from reading a subject is rethrown as an AssertionError, so
        // callers, including lambdas passed to waitFor, need not handle a checked exception.
        try {
            for (StoredMessage message : messages(email, folder)) {
                if (subject.equals(message.getMimeMessage().getSubject())) {
                    return message;
                }
            }
        } catch (javax.mail.MessagingException e) {
            throw new AssertionError(e);
        }
        return null;
    }

    /** The Message-IDs of the mails in an account's folder on the server. */
    private List<String> messageIds(String email, String folder) {
        // The ids keep the folder's message order, so two lists are equal only if they hold the
        // same ids in the same order.
        List<String> ids = new ArrayList<>();
        try {
            for (StoredMessage message : messages(email, folder)) {
                ids.add(message.getMimeMessage().getMessageID());
            }
        } catch (javax.mail.MessagingException e) {
            throw new AssertionError(e);
        }
        return ids;
    }

    /** Saves the account as a successful login does, pointing at GreenMail. */
    private void bind(String email) {
        // Stores what a successful login leaves: GreenMail's loopback host, its IMAPS and SMTPS
        // ports with SSL on for both, the user name, and the same password the login tests type
        // for a successful bind. It then marks the account logged in, which MailMainActivity and
        // the login screen check.
        MailConfig config = new MailConfig();
        config.setReceiveadderss("127.0.0.1");
        config.setReceiveport(String.valueOf(mail.imapsPort));
        config.setReceivessl(1);
        config.setSmtpaddress("127.0.0.1");
        config.setSmtpport(String.valueOf(mail.smtpsPort));
        config.setSmtpssl(1);
        MailConfigModel.saveMailConfig(config);
        MailConfigModel.saveUserName(email);
        MailConfigModel.savePassword("mail123");
        MailConfigModel.markLoggedIn();
    }

    /** Puts a mail (with a text attachment when attachmentName is given) in the recipient's INBOX. */
    private void deliver(String from, String to, String subject, String text, String attachmentName) throws Exception {
        // An empty Session is enough here, because the message is only built and then handed
        // straight to the recipient's GreenMail user, with no SMTP involved.
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress(from));
        message.setRecipients(javax.mail.Message.RecipientType.TO, to);
        // The subject is set with UTF-8 so the non-ASCII subjects survive encoding and compare
        // equal when the app reads them back.
        message.setSubject(subject, "UTF-8");
        message.setSentDate(new Date());
        if (attachmentName == null) {
            message.setText(text, "UTF-8");
        } else {
            // The body text goes first and the file second, which is the order the attachment
            // tests rely on.
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart body = new MimeBodyPart();
            body.setText(text, "UTF-8");
            multipart.addBodyPart(body);
            MimeBodyPart attachment = new MimeBodyPart();
            attachment.setContent("attached " + attachmentName, "text/plain");
            attachment.setFileName(attachmentName);
            multipart.addBodyPart(attachment);
            message.setContent(multipart);
        }
        // saveChanges fills in the derived headers, such as Message-ID and content types, before
        // the message is stored.
        message.saveChanges();
        mail.greenMail.getManagers().getUserManager().getUserByEmail(to).deliver(message);
    }

    /** The texts of every TextView in the list's rows. */
    static List<String> texts(ViewGroup group) {
        // Depth-first in child order: a TextView adds its text and any other ViewGroup is searched
        // in turn. For a RecyclerView or ListView this covers only rows laid out at the time.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                texts.add(((TextView) child).getText().toString());
            } else if (child instanceof ViewGroup) {
                texts.addAll(texts((ViewGroup) child));
            }
        }
        return texts;
    }
}
