/*
 * Drives the app's screens under Robolectric, at a 360dp by 640dp xhdpi configuration, against a
 * stub server started fresh for each test, and checks that the controls a user needs lie on the
 * window and act. logIn writes the values a finished login leaves in the app's cache, so each test
 * starts logged in. Each screen is then built from the intent the previous screen started, as
 * nextStarted hands it back. The helpers chain these walks: home waits for the first address book
 * sync, connectedHome also brings the IM connection up, and the chat, task form and group page
 * helpers open deeper screens from the home activity. Results are checked on the views through
 * Screen.shows, or on the rows the stub server stored.
 */
package com.bramero.vwechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static host.Await.nextStarted;
import static host.Await.settle;
import static host.Await.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.chatgroup.email.view.GroupEmailActivity;
import com.bramero.vwechat.chatgroup.info.view.GroupDetailActivity;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.contact.chatgroup.model.GroupsModel;
import com.bramero.vwechat.contact.chatgroup.view.MyGroupActivity;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.contact.select.view.SelectChatOrGroupActivity;
import com.bramero.vwechat.contact.select.view.SelectMembersActivity;
import com.bramero.vwechat.contact.userinvite.view.impl.UserInviteActivity;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.newmail.view.impl.MailLoginActivity;
import com.bramero.vwechat.netty.sharepre.LoginSharedPre;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.contact.AddressSearchActivity;
import com.bramero.vwechat.ui.contact.ContactsActivity;
import com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.file.FileSelectActivity;
import com.bramero.vwechat.ui.im.work.NewCreateTaskActivity;
import com.bramero.vwechat.ui.im.work.TaskMainActivity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.meeting.CreateMeettingActivity;
import com.bramero.vwechat.ui.meeting.MeetingMainActivity;
import com.bramero.vwechat.videomeeting.activity.VideoMainActivity;
import com.bramero.vwechat.videomeeting.activity.VideoReserveActivity;
import com.bramero.wechat.library_cardholder.ui.activity.CardDetailActivity;
import com.bramero.wechat.library_cardholder.ui.activity.CardHolderMainActivity;
import com.bramero.wechat.library_cardholder.ui.activity.EditCardActivity;
import com.chinamobile.ysx.YSXSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import host.Await;
import host.Find;
import host.Screen;
import host.TabHostShadows;
import stubserver.StubServer;
import stubserver.contacts.Contacts;
import stubserver.im.Im;

/**
 * What a phone's window (720x1280 px) shows of the screens whose jobs lay below it: the bench's cells, a chat's
 * last message and input after ten messages, the contacts tree, the meetings' time dialogs, the card editor's
 * numbers, emails and delete, the file chooser's send under ten files, the group and member pickers' confirm and the
 * contact picker's company row, whose name opens the company, the group mail's ticks and the invite screen's next
 * batch, select-all and invite under 20 colleagues.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
        TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
public class ScreenRoomTest {
    // The application Robolectric gives each test. The cache, the logout in tearDown and the read
    // of the SMS intent in invited all go through it.
    private final Application app = RuntimeEnvironment.getApplication();
    // Made in logIn and stopped in tearDown. Tests read what the app sent through server.store,
    // and drive the IM side through Im.of(server).
    private StubServer server;

    // Runs before each test. It writes the values the app reads at start as though a login had
    // finished, so no test walks through the login screens.
    @Before
    public void logIn() throws Exception {
        // getInstance builds a manager only while this static field is null. Clearing it makes the
        // next call build a manager with no receivers registered.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);   // a new process's: else the earlier tests' screens still receive each broadcast
        // With port 0 the system picks a free port. Every address written below comes from url(),
        // so each one matches that port.
        server = StubServer.start(0);
        // What the login keeps (AutoLoginPresenter.saveLoginData) for 13800000001.
        ACache cache = ACache.get(app);
        // sysUrl and newFileUrl both point at the stub server's root, so the app's requests and
        // file transfers reach the same server.
        cache.put("sysUrl", server.url());
        cache.put("ysxUrl", server.url() + "c20/meeting/");   // the meeting cloud's address, as the launcher sets it
        cache.put("newFileUrl", server.url());
        // userName and CURRENT_USER hold the same account, so code that reads either key finds the
        // same user.
        cache.put("userName", "13800000001");
        cache.put("CURRENT_USER", "13800000001");
        // The key is issued by the stub gateway for this account and the id 400001, the same id
        // that connectedHome later checks for online.
        cache.put("aesKey", server.gateway.issueAesKey("13800000001", "400001"));
        // Fills the app's enterprise info from the company list the stub store holds for this
        // account, in place of a login response.
        LoginUtil.parseEnterpriseInfo(Contacts.companyList(server.store, "13800000001"));
        ReflectionHelpers.setField(YSXSdk.getInstance(), "user", null);   // the meeting SDK's login lasts as long as the process
    }

    // The order matters. Pending work settles first, then the saved login is removed so no
    // reconnect starts, and only then does the server stop. The final wait keeps the next test
    // from starting while this server's netty thread still runs.
    @After
    public void tearDown() {
        settle();
        new LoginSharedPre(app).removeLogin();      // logged out: the IM connection isn't made again
        server.stop();
        // Polls the names of all live threads. waitFor returns once none of them is called
        // netty_server.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "netty_server".equals(t.getName())));
    }

    /** The main screen after the login, once its first address book sync has ended. */
    private HomeTabHostAcitivity home() {
        // setup() runs create, start and resume, so the tab host and its child activities exist
        // when this returns.
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        // The sync marks its end by writing the string true under update_checkAddress. This wait
        // passes 40 to waitFor, where most other waits use its default.
        waitFor(() -> "true".equals(ACache.get().getAsString("update_checkAddress")), 40);
        return home;
    }

    // The bench's pager must show a Mail cell with its label, the user grid must show, and tapping
    // the cell must start the mail login screen.
    @Test
    public void theBenchShowsItsCellsAndMailOpensFromThem() {
        HomeTabHostAcitivity home = home();
        // Index 2 is the bench tab here and in taskForm. Index 1 is the contacts tab.
        home.selectTab(2);
        Activity bench = home.getLocalActivityManager().getCurrentActivity();
        View pager = bench.findViewById(R.id.top_app_pager);
        // A lambda may capture only effectively final locals, so this one-element array lets the
        // poll store the cell it finds for use after the wait.
        View[] mail = new View[1];
        waitFor(() -> (mail[0] = Find.benchCell(pager, "Mail")) != null, 40);
        assertTrue(Screen.shows(bench.findViewById(R.id.userGridView)));
        // The label is looked up under the cell's parent, so this checks the text beside the found
        // cell rather than any text_item on the page.
        assertTrue(Screen.shows(((View) mail[0].getParent()).findViewById(R.id.text_item)));
        mail[0].performClick();
        // Takes the intent the tap started for MailLoginActivity. No activity is built from it
        // here.
        nextStarted(MailLoginActivity.class);
    }

    // Checks that each row of the contacts tree lies below the one before it. Then a chat with ten
    // sent messages must still show its last message, the input field and both buttons.
    @Test
    public void theContactsTreeListsItsDepartmentsOneUnderAnotherAndAChatShowsItsLastMessageAndInputAfterTen() {
        HomeTabHostAcitivity home = home();
        home.selectTab(1);
        Activity tab = home.getLocalActivityManager().getCurrentActivity();
        RecyclerView tree = tab.findViewById(R.id.enterprise_list);
        // More than one row is needed, because the company row alone leaves no order to check
        // beneath it.
        waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getItemCount() > 1);
        Screen.shows(tree);
        for (int i = 0, below = 0; i < tree.getAdapter().getItemCount(); i++) {   // the company, then its departments
            RecyclerView.ViewHolder row = tree.findViewHolderForAdapterPosition(i);
            // A row that is not laid out has no holder, so null fails the test just as a hidden
            // row does. below starts at 0, the list's top, and then takes each row's bottom. For
            // example, a row from 0 to 120 requires the next row's top to be at least 120.
            assertTrue(row != null && Screen.shows(row.itemView) && row.itemView.getTop() >= below);
            below = row.itemView.getBottom();
        }

        // Wang found by the tab's search, his page, his chat.
        MsgDetailActivity chat = chatWithWang(home);
        EditText field = chat.findViewById(R.id.msg_content);
        // The main looper is idled after each send so that whatever the send posted runs before
        // the next text replaces the field.
        for (int i = 1; i <= 10; i++) {
            field.setText("Message " + i);
            chat.findViewById(R.id.msg_submit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // chatEntities is the chat's own message list. Exactly ten entries means no send was lost
        // or doubled.
        assertEquals(10, chat.chatEntities.size());
        ListView messages = chat.findViewById(R.id.im_message_list);
        assertTrue(Screen.shows(messages));                                    // the last row is the last one sent
        // Takes the last laid-out child, not the last adapter item. Only a row the list has
        // actually placed can show.
        TextView last = messages.getChildAt(messages.getChildCount() - 1).findViewById(R.id.tv_content);
        assertEquals("Message 10", last.getText().toString());
        assertTrue(Screen.shows(last));
        assertTrue(Screen.shows(field));
        assertTrue(Screen.shows(chat.findViewById(R.id.msg_add)));
        field.setText("Message 11");                                           // send takes the place of "+"
        assertTrue(Screen.shows(chat.findViewById(R.id.msg_submit)));
    }

    /** The time dialog shown, its OK on the window, confirmed with 2030-05-01 09:30. */
    private static void pickTime() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The custom frame holds one group, whose first child is the date picker and second child
        // the time picker. The casts fail if that layout changes.
        ViewGroup pickers = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        ((DatePicker) pickers.getChildAt(0)).updateDate(2030, 4, 1);
        ((TimePicker) pickers.getChildAt(1)).setHour(9);
        ((TimePicker) pickers.getChildAt(1)).setMinute(30);
        // The OK button must be on the window before the click, because performClick alone would
        // click it even off screen.
        assertTrue(Screen.shows(dialog.getButton(AlertDialog.BUTTON_POSITIVE)));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();   // the dialog hands the picked time on from the main looper
    }

    // The new meeting is stored with the start time picked in its dialog, after one member is
    // chosen and the form is sent.
    @Test
    public void anEnterpriseMeetingIsMadeAtATimeConfirmedInItsDialog() {
        MeetingMainActivity meetings = Robolectric.buildActivity(MeetingMainActivity.class).setup().get();
        meetings.findViewById(R.id.a_topbar_right_btn).performClick();
        // Building from the started intent gives the create screen the same extras the meetings
        // screen sent.
        CreateMeettingActivity create = Robolectric.buildActivity(CreateMeettingActivity.class,
                nextStarted(CreateMeettingActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.meetting_title_et)).setText("周会");
        ((EditText) create.findViewById(R.id.meetting_content_et)).setText("本周进度");
        create.findViewById(R.id.ll_new_task_date).performClick();
        pickTime();
        create.findViewById(R.id.meetting_man_add_imagebtn).performClick();
        // The member picker is never built. The screen receives a result for the intent it
        // started, with sendNames holding one entry of #-joined fields.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, 4,
                new Intent().putStringArrayListExtra("sendNames", new ArrayList<>(Collections.singletonList("李四#13800000002#400002#"))));
        create.findViewById(R.id.send_btn).performClick();
        // The stored row is read only after the create screen has finished, so the send has
        // completed first.
        waitFor(create::isFinishing);
        // The picked minute comes back in startTime with seconds of :00 appended.
        assertEquals("2030-05-01 09:30:00", server.store.rows("meetings").get(0).getString("startTime"));
    }

    // Here the attendee is picked by search in the contact picker before the video meeting is
    // reserved at the time picked in the dialog.
    @Test
    public void aVideoMeetingIsMadeAtATimeConfirmedInItsDialog() {
        home();   // its first address book sync brings the colleagues the picker searches
        VideoMainActivity main = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        main.findViewById(R.id.date_meeting).performClick();
        ContactWithGeneralActivity general = Robolectric.buildActivity(ContactWithGeneralActivity.class,
                nextStarted(ContactWithGeneralActivity.class)).setup().get();
        // Tapping the search field starts the contact picker rather than taking text on this
        // screen.
        general.findViewById(R.id.search_layout).findViewById(R.id.common_search_input).performClick();
        ContactsActivity picker = Robolectric.buildActivity(ContactsActivity.class, nextStarted(ContactsActivity.class))
                .setup().get();
        ((CommonSearchLayout) picker.findViewById(R.id.search_layout)).setText("Wang");
        RecyclerView found = picker.findViewById(R.id.contact_list);
        // The wait is for exactly one hit, so position 0 below is the colleague searched for.
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        Screen.shows(found);
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        picker.findViewById(R.id.btn_confirm).performClick();
        VideoReserveActivity reserve = Robolectric.buildActivity(VideoReserveActivity.class,
                nextStarted(VideoReserveActivity.class)).setup().get();
        reserve.findViewById(R.id.meeting_time_select).performClick();
        pickTime();
        reserve.findViewById(R.id.create_meeting).performClick();
        // Polls the stub store until one video meeting exists, rather than waiting for the reserve
        // screen to finish.
        waitFor(() -> server.store.rows("video_meetings").size() == 1);
        assertEquals("2030-05-01 09:30:00", server.store.rows("video_meetings").get(0).getString("startTime"));
    }

    // A stored card opened from the holder list through its detail page gets a new first number.
    // The editor must show its numbers, an added email row, delete and save, and saving must reach
    // the stored card.
    @Test
    public void aCardsPhoneNumberIsEdited() {
        // A card as the holder's server keeps it (every field, empty where not filled in).
        JSONObject card = new JSONObject();
        for (String field : new String[]{"department", "title", "addr", "postCode", "email1", "email2", "telNum2", "telType2",
                "telNum3", "telType3", "telNum4", "telType4", "telNum5", "telType5"}) {
            card.put(field, "");
        }
        // Added to the store before the holder screen starts, so the list it loads holds this
        // single card.
        server.store.add("cards", card.fluentPut("busiCardId", "910001").fluentPut("owner", "13800000001")
                .fluentPut("name", "Zhao Lei").fluentPut("spell", "zhaolei").fluentPut("company", "Acme")
                .fluentPut("telNum1", "13900000005").fluentPut("telType1", "1"));
        // The extras carry the same account and id that logIn wrote to the cache.
        CardHolderMainActivity holder = Robolectric.buildActivity(CardHolderMainActivity.class,
                new Intent().putExtra("userPhoneNum", "13800000001").putExtra("USER_ID", "400001")).setup().get();
        ListView cards = holder.findViewById(R.id.lv_cards);
        waitFor(() -> cards.getAdapter().getCount() == 1);
        Screen.shows(cards);
        // With one card, the first laid-out child is that card's row.
        cards.getChildAt(0).performClick();
        Robolectric.buildActivity(CardDetailActivity.class, nextStarted(CardDetailActivity.class)).setup().get()
                .findViewById(R.id.btn_edit).performClick();
        EditCardActivity editor = Robolectric.buildActivity(EditCardActivity.class, nextStarted(EditCardActivity.class))
                .setup().get();
        // The first number row. The final wait reads telNum1, which shows this row is bound to it.
        EditText number = editor.findViewById(R.id.et_phone0_num);
        assertTrue(Screen.shows(number));
        number.setText("13900000009");
        editor.findViewById(R.id.tv_add_email).performClick();              // an email row, under the numbers
        assertTrue(Screen.shows(editor.findViewById(R.id.et_emial0_num)));
        assertTrue(Screen.shows(editor.findViewById(R.id.btn_del_card)));
        assertTrue(Screen.shows(editor.findViewById(R.id.btn_edit)));
        // On the editor, btn_edit saves. The wait below polls the stored card until telNum1 holds
        // the new number.
        editor.findViewById(R.id.btn_edit).performClick();
        waitFor(() -> "13900000009".equals(server.store.find("cards", "busiCardId", "910001").getString("telNum1")));
    }

    /** The main screen once the app is on the IM server: the system runs the connection job the login queued. */
    private HomeTabHostAcitivity connectedHome() {
        // The static map keeps one work enqueuer per service. Clearing it drops those made with an
        // earlier test's context, so the login's enqueue builds one for this test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();   // this test's JobScheduler
        // The IM socket port is set to the stub IM's upload port before home() starts, so the
        // connection job reads it.
        ACache.get(app).put("sysSocket", String.valueOf(Im.of(server).uploadPort()));
        HomeTabHostAcitivity home = home();
        // Each poll runs any queued connection job and then asks the stub IM whether id 400001 is
        // online. The loop ends on the first true.
        waitFor(() -> {
            Await.runQueuedConnectionJob();
            return Im.of(server).isOnline("400001");
        });
        return home;
    }

    /** Wang's chat, from the contacts tab's search and his page. */
    private static MsgDetailActivity chatWithWang(HomeTabHostAcitivity home) {
        home.selectTab(1);
        // ll_topsearch is the tab's search bar, and tapping it starts the search screen built
        // below.
        home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.ll_topsearch).performClick();
        AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class,
                nextStarted(AddressSearchActivity.class)).setup().get();
        ((CommonSearchLayout) search.findViewById(R.id.search_layout)).setText("Wang");
        RecyclerView found = search.findViewById(R.id.contact_list);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        Screen.shows(found);
        // One hit means position 0. Its row opens the person's page, and that page's send-message
        // button starts the chat.
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        Robolectric.buildActivity(PersonalDetailActivity.class, nextStarted(PersonalDetailActivity.class)).setup().get()
                .findViewById(R.id.action_sendmsg_FL).performClick();
        return Robolectric.buildActivity(MsgDetailActivity.class, nextStarted(MsgDetailActivity.class)).setup().get();
    }

    /** The bench's Tasks, a new task of that title, and its receivers' add, tapped: the task form. */
    private static NewCreateTaskActivity taskForm(HomeTabHostAcitivity home, String title) {
        home.selectTab(2);
        Activity bench = home.getLocalActivityManager().getCurrentActivity();
        View[] tasks = new View[1];
        // The bench cells fill in after the tab opens, so the lookup runs inside the poll rather
        // than once.
        waitFor(() -> (tasks[0] = Find.benchCell(bench.findViewById(R.id.top_app_pager), "Tasks")) != null, 40);
        tasks[0].performClick();
        Robolectric.buildActivity(TaskMainActivity.class, nextStarted(TaskMainActivity.class)).setup().get()
                .findViewById(R.id.a_topbar_right_btn).performClick();
        NewCreateTaskActivity create = Robolectric.buildActivity(NewCreateTaskActivity.class,
                nextStarted(NewCreateTaskActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.task_title_et)).setText(title);
        ((EditText) create.findViewById(R.id.task_content_et)).setText("Count the shelves");
        // Tapping add starts the receiver picker. Callers build it from the next started intent.
        create.findViewById(R.id.receiveMan_add_imagebtn).performClick();
        return create;
    }

    /** A finger's tap at the view's centre, on its window laid out at 720x1280 (the view shows). */
    private static void tap(View view) {
        assertTrue(Screen.shows(view));
        // Filled with x then y of the view's top left corner, in window coordinates.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A down and then an up at one point make a tap. Sent from the root view, the events reach
        // the view only if every parent routes them there, which performClick would skip.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both times and the meta state are 0. The point is the view's centre: a 200x40 view
            // at (20, 300) is tapped at (120, 320).
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
    }

    // A task's receiver is picked through the company row's name in the general picker, then
    // through the company's tree, and the stored task names that receiver.
    @Test
    public void aTasksReceiverIsPickedFromTheCompanyOpenedByItsNameInThePicker() {
        NewCreateTaskActivity create = taskForm(home(), "Inventory");
        ContactWithGeneralActivity picker = Robolectric.buildActivity(ContactWithGeneralActivity.class,
                nextStarted(ContactWithGeneralActivity.class)).setup().get();
        ExpandableListView companies = picker.findViewById(R.id.expandablelistview);
        Screen.shows(companies);
        // tap is used instead of performClick, so the touch must land where the name sits in the
        // window.
        tap(companies.getChildAt(0).findViewById(R.id.personal_name));         // the company's name
        ContactsActivity tree = Robolectric.buildActivity(ContactsActivity.class, nextStarted(ContactsActivity.class))
                .setup().get();
        RecyclerView rows = tree.findViewById(R.id.member_list);
        for (String id : new String[]{"300002", "300003", "400002"}) {          // Research, Mobile, Wang
            // Each id is polled for before its click, because rows may appear only after the
            // previous click.
            waitFor(() -> Find.contactRow(rows, id) != null);
            Find.contactRow(rows, id).performClick();
        }
        tree.findViewById(R.id.btn_confirm).performClick();
        // The general picker finishes once the tree confirms, and only then is the task sent.
        waitFor(picker::isFinishing);
        create.findViewById(R.id.send_btn).performClick();
        waitFor(() -> server.store.find("tasks", "title", "Inventory") != null);
        // userGroup holds only the person's id, not the two department ids clicked before.
        assertEquals("400002", server.store.find("tasks", "title", "Inventory").getString("userGroup"));
    }

    /** A list's row at that position, scrolled to as a user scrolls, laid out in its window. */
    private static View scrolledTo(RecyclerView list, int position) {
        // scrollToPosition only asks for a scroll. The layout that Screen.shows is called for is
        // what places the row, and findViewHolderForAdapterPosition returns null until that
        // happens.
        list.scrollToPosition(position);
        Screen.shows(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // A file in a folder of ten, scrolled to at the bottom of the chooser, is sent to a connected
    // chat and must appear as the chat's last row.
    @Test
    public void aFileIsSentFromAFolderOfTenFilesWithTheChoosersSend() throws Exception {
        MsgDetailActivity chat = chatWithWang(connectedHome());
        for (int i = 1; i <= 10; i++) {                                        // the folder the chooser opens
            // Ten names padded to two digits, notes01.txt to notes10.txt, inside the chooser's
            // root folder.
            File file = new File(FileSelectActivity.rootPath, String.format("notes%02d.txt", i));
            // Creates the root folder if it is missing, before the first write.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), ("Notes " + i + "\n").getBytes("UTF-8"));
        }
        Find.function(chat, "文件").performClick();
        Intent choosing = nextStarted(FileSelectActivity.class);
        FileSelectActivity chooser = Robolectric.buildActivity(FileSelectActivity.class, choosing).setup().get();
        ListView files = chooser.findViewById(R.id.lv_file_list);
        // fileRow gives a negative index until a row for notes10.txt exists.
        waitFor(() -> Find.fileRow(files, "notes10.txt") >= 0);
        int at = Find.fileRow(files, "notes10.txt");
        // setSelection scrolls the list so that the row becomes one of its laid-out children.
        files.setSelection(at);                                                // scrolled down to it
        Screen.shows(files);
        // Children are counted from the first visible position. With the file at 9 and the first
        // visible at 4, the row is child 5.
        View row = files.getChildAt(at - files.getFirstVisiblePosition());
        assertTrue(Screen.shows(row));
        // Goes through the list's item click listener, as a tap on the row would, with the
        // position passed as the id too.
        files.performItemClick(row, at, at);
        Button send = chooser.findViewById(R.id.send_btn);
        assertTrue(Screen.shows(chooser.findViewById(R.id.tv_desall_size)));  // the size picked
        assertTrue(Screen.shows(chooser.findViewById(R.id.btn_save)));        // close
        assertTrue(Screen.shows(send));
        send.performClick();
        // The chooser's result is handed to the chat as if the chooser had finished: the same
        // intent, its result code and its result intent.
        shadowOf(chat).receiveResult(choosing, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Waits until the last message's reserve1 reads 200 before reserve3 is checked.
        waitFor(() -> !chat.chatEntities.isEmpty() && "200".equals(chat.chatEntities.get(chat.chatEntities.size() - 1).getReserve1()));
        assertEquals("6", chat.chatEntities.get(chat.chatEntities.size() - 1).getReserve3());   // a file, taken by the server
        ListView messages = chat.findViewById(R.id.im_message_list);
        waitFor(() -> {   // the list's last row, once the chat has drawn the sent file's answer
            Screen.shows(messages);
            TextView sent = messages.getChildAt(messages.getChildCount() - 1).findViewById(R.id.tv_file_name);
            return sent != null && "notes10.txt".equals(sent.getText().toString()) && Screen.shows(sent);
        });
    }

    // A receiver is picked from the last of fourteen groups and from that group's fifteen members,
    // scrolling to reach each one, and the stored task names that receiver.
    @Test
    public void aTasksReceiverIsPickedFromTheLastOfFourteenGroupsAndItsFifteenMembers() {
        // Two members to start. The loop adds twelve, making fourteen, and each group's owner,
        // 400002, is the fifteenth.
        List<String> members = new ArrayList<>(Arrays.asList("400001", "400003"));
        // i from 10 to 21 is twelve values, each two digits long, giving ids 400110 to 400121.
        for (int i = 10; i < 22; i++) {                                        // twelve more colleagues
            // A copy of member 400003's row, parsed from its JSON, so setting fields on it leaves
            // the stored original unchanged.
            JSONObject colleague = JSONObject.parseObject(server.store.find("members", "id", "400003").toJSONString());
            server.store.add("members", colleague.fluentPut("id", "4001" + i).fluentPut("telNum", "139000001" + i)
                    .fluentPut("memberName", "Colleague " + i).fluentPut("shortNum", "61" + i).fluentPut("jobNum", "B0" + i));
            members.add("4001" + i);
        }
        for (int i = 1; i <= 14; i++) {                                        // Wang's groups with Li and the others
            Im.of(server).createGroup("my", "Team " + i, "400002", members);
        }
        HomeTabHostAcitivity home = connectedHome();
        waitFor(() -> new GroupsModel().getJoinedGroups().size() == 14);       // synced at the IM login
        NewCreateTaskActivity create = taskForm(home, "Stocktake");
        View byGroup = Robolectric.buildActivity(ContactWithGeneralActivity.class, nextStarted(ContactWithGeneralActivity.class))
                .setup().get().findViewById(R.id.group_entrance);
        assertTrue(Screen.shows(byGroup));
        byGroup.performClick();

        SelectChatOrGroupActivity groupPicker = Robolectric.buildActivity(SelectChatOrGroupActivity.class,
                nextStarted(SelectChatOrGroupActivity.class)).setup().get();
        RecyclerView groups = groupPicker.findViewById(R.id.groups);
        // All fourteen groups are in the adapter before any scroll.
        assertEquals(14, groups.getAdapter().getItemCount());
        // Position 13 is the last of fourteen, counting from 0.
        View last = scrolledTo(groups, 13);
        assertTrue(Screen.shows(last));
        assertTrue(Screen.shows(groupPicker.findViewById(R.id.btn_confirm)));
        last.performClick();

        SelectMembersActivity memberPicker = Robolectric.buildActivity(SelectMembersActivity.class,
                nextStarted(SelectMembersActivity.class)).setup().get();
        RecyclerView rows = memberPicker.findViewById(R.id.members);
        // Fifteen rows: the owner and the fourteen members.
        waitFor(() -> rows.getAdapter().getItemCount() == 15);
        // Every row is scrolled to and its name read, so the match is found wherever it sits. Only
        // the matching row is clicked.
        for (int i = 0; i < 15; i++) {
            View row = scrolledTo(rows, i);
            if ("Wang Fang".equals(((TextView) row.findViewById(R.id.personal_name)).getText().toString())) {
                assertTrue(Screen.shows(row));
                row.performClick();
            }
        }
        View confirm = memberPicker.findViewById(R.id.btn_confirm);
        assertTrue(Screen.shows(confirm));
        confirm.performClick();
        waitFor(memberPicker::isFinishing);
        create.findViewById(R.id.send_btn).performClick();
        waitFor(() -> server.store.find("tasks", "title", "Stocktake") != null);
        // userGroup holds the one member picked, the group's owner.
        assertEquals("400002", server.store.find("tasks", "title", "Stocktake").getString("userGroup"));
    }

    /** The page of the first of my groups, from the contacts tab's My groups. */
    private static GroupDetailActivity groupPage(HomeTabHostAcitivity home) {
        home.selectTab(1);
        // contact_head_layout1 opens My groups. Position 0 is its first group.
        home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.contact_head_layout1).performClick();
        RecyclerView groups = Robolectric.buildActivity(MyGroupActivity.class, nextStarted(MyGroupActivity.class)).setup().get()
                .findViewById(R.id.groups);
        scrolledTo(groups, 0).performClick();
        return Robolectric.buildActivity(GroupDetailActivity.class, nextStarted(GroupDetailActivity.class)).setup().get();
    }

    // A group's mail screen must tick a member who has a mail address, and one click must untick
    // him, in both state and look.
    @Test
    public void theGroupMailsMembersShowTheirTicks() {
        MailConfigModel.saveUserName("liming@example.com");                   // Li's mailbox, as its login leaves it
        MailConfigModel.markLoggedIn();
        Im.of(server).createGroup("my", "Budget", "400002", Arrays.asList("400001", "400003"));   // Wang's group with Li and Zhao
        HomeTabHostAcitivity home = connectedHome();
        waitFor(() -> new GroupsModel().getJoinedGroups().size() == 1);
        groupPage(home).findViewById(R.id.group_email).performClick();
        RecyclerView members = Robolectric.buildActivity(GroupEmailActivity.class, nextStarted(GroupEmailActivity.class))
                .setup().get().findViewById(R.id.group_members);
        Screen.shows(members);
        View wang = null;
        // Only laid-out children are scanned, so the member's row must be among them for its tick
        // to be checked.
        for (int i = 0; i < members.getChildCount(); i++) {
            if ("Wang Fang".equals(((TextView) members.getChildAt(i).findViewById(R.id.member_name_TV)).getText().toString())) {
                wang = members.getChildAt(i);
            }
        }
        CheckedTextView tick = wang.findViewById(R.id.member_name);
        assertTrue(tick.isChecked() && Screen.shows(tick));                   // he has an address: ticked
        // getCurrent gives the state drawable in use now. Comparing it before and after the click
        // shows that the look changed, not only the checked flag.
        Drawable ticked = tick.getCheckMarkDrawable().getCurrent();
        wang.performClick();
        assertTrue(!tick.isChecked() && Screen.shows(tick));
        assertNotSame(ticked, tick.getCheckMarkDrawable().getCurrent());       // unticked, he looks it
    }

    // A department's group chat shows a tip with an invite link. The invite screen must offer the
    // colleagues in batches of twenty, page to the rest, and let select-all untick and tick them
    // before sending SMS invites.
    @Test
    public void twentyFiveColleaguesAreInvitedFromTheGroupsTipThroughNextBatchAndSelectAll() {
        // i from 10 to 34 adds twenty-five members to department 300001, with ids 400210 to
        // 400234.
        for (int i = 10; i < 35; i++) {                                        // Li's department gets 25 not yet activated
            JSONObject colleague = JSONObject.parseObject(server.store.find("members", "id", "400003").toJSONString());
            server.store.add("members", colleague.fluentPut("id", "4002" + i).fluentPut("orgNum", "300001")
                    .fluentPut("telNum", "139000002" + i).fluentPut("memberName", "Colleague " + i).fluentPut("shortNum", "62" + i)
                    .fluentPut("jobNum", "C0" + i));
        }
        HomeTabHostAcitivity home = connectedHome();
        waitFor(() -> new GroupsModel().getOrgGroupList().size() == 1);        // the department's team, made at the IM login
        groupPage(home).findViewById(R.id.group_chat).performClick();
        MsgDetailActivity chat = Robolectric.buildActivity(MsgDetailActivity.class, nextStarted(MsgDetailActivity.class)).setup().get();
        ListView messages = chat.findViewById(R.id.im_message_list);
        TextView[] tip = new TextView[1];
        // Polls the laid-out rows for a description whose text is Spanned and shows. That is the
        // tip carrying the link.
        waitFor(() -> {
            Screen.shows(messages);
            for (int i = 0; i < messages.getChildCount(); i++) {
                TextView text = messages.getChildAt(i).findViewById(R.id.tv_desc_something);
                if (text != null && text.getText() instanceof Spanned && Screen.shows(text)) {
                    tip[0] = text;
                }
            }
            return tip[0] != null;
        });
        Spanned text = (Spanned) tip[0].getText();
        // Calls the first clickable span's onClick with the tip view, as a tap on the link would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(tip[0]);   // "not activated yet": its invite link
        UserInviteActivity invite = Robolectric.buildActivity(UserInviteActivity.class, nextStarted(UserInviteActivity.class))
                .setup().get();
        RecyclerView colleagues = invite.findViewById(R.id.memberRecyclerView);
        // The first batch holds twenty of the twenty-five.
        assertEquals(20, colleagues.getAdapter().getItemCount());
        // invited submits, so the first batch's numbers go out before the screen pages.
        assertEquals(20, invited(invite).size());                              // the first batch, all ticked
        View nextBatch = invite.findViewById(R.id.changeMore), selectAll = invite.findViewById(R.id.selectAllCheckLayout);
        assertTrue(Screen.shows(nextBatch));
        nextBatch.performClick();
        // 25 minus the 20 already shown leaves 5 in the next batch.
        assertEquals(5, colleagues.getAdapter().getItemCount());
        assertTrue(Screen.shows(selectAll));
        // The first tap leaves nothing selected, which shows the batch opened ticked. The second
        // tap ticks the batch again.
        selectAll.performClick();
        assertTrue(invite.getSelectedMembers().isEmpty());
        selectAll.performClick();                                              // all five
        // Sorted, these are the numbers of the colleagues made with i from 30 to 34.
        assertEquals(Arrays.asList("13900000230", "13900000231", "13900000232", "13900000233", "13900000234"), invited(invite));
    }

    /** The invite screen's invite, by SMS, with its charge confirmed: the numbers the SMS goes to. */
    private List<String> invited(UserInviteActivity invite) {
        View submit = invite.findViewById(R.id.btn_submit);
        assertTrue(Screen.shows(submit));
        // Submit opens a share dialog. share_sendmsg picks SMS, and the next dialog's positive
        // button confirms the charge.
        submit.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_sendmsg).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();                              // the dialog hands the click on from the main looper
        // The SMS goes out as an activity started on the application, read back from its shadow.
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The recipients are the data URI's scheme-specific part, split on semicolons. Sorting
        // them makes the comparison independent of order.
        List<String> to = new ArrayList<>(Arrays.asList(sms.getData().getSchemeSpecificPart().split(";")));
        Collections.sort(to);
        return to;
    }
}
