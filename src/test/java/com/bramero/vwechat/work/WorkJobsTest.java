package com.bramero.vwechat.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static host.Await.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSONObject;
import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.R;
import com.bramero.vwechat.collection.db.CollectionDBHelper;
import com.bramero.vwechat.collection.util.CollectionUtils;
import com.bramero.vwechat.collection.view.CollectionActivity;
import com.bramero.vwechat.managecompany.bean.ContactDeptBean;
import com.bramero.vwechat.managecompany.view.impl.AddWorkerActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.im.model.TaskInfo;
import com.bramero.vwechat.ui.im.work.MyReciveTaskActivity;
import com.bramero.vwechat.ui.im.work.NewCreateTaskActivity;
import com.bramero.vwechat.ui.im.work.TaskDetail1Activity;
import com.bramero.vwechat.ui.im.work.TaskReplyActivity;
import com.bramero.vwechat.ui.im.workCircle.WorkCircleActivity;
import com.bramero.vwechat.ui.im.workCircle.publish.view.PostTalkActivity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.view.DragGrid;
import com.bramero.vwechat.work.beach.view.WorkBeachActivity;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;

import com.bramero.wechat.library_cardholder.ui.activity.CardHolderMainActivity;
import com.bramero.wechat.library_cardholder.ui.activity.EditCardActivity;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.CardModel;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import host.TabHostShadows;
import stubserver.StubServer;

/**
 * The work part's jobs against the server stand-in, each as a user does it on the app's own screens: the work bench
 * and the app store, tasks between colleagues, the work circle, an H5 app in the browser, an admin adding a
 * member to a department, favourites synced to their account, and the business-card holder.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkJobsTest {
    private static final String LI = "400001";     // 13800000001, data/contacts.json
    private static final String WANG = "400002";   // 13800000002

    private StubServer server;

    @Before
    public void start() throws Exception {
        Field http = HttpUtil.class.getDeclaredField("instance");   // keeps the first test's Application
        http.setAccessible(true);
        http.set(null, null);
        server = StubServer.start(0);
        ACache.get(RuntimeEnvironment.getApplication()).put("sysUrl", server.url());
        ACache.get(RuntimeEnvironment.getApplication()).put("SSOURL", server.url());
        ACache.get(RuntimeEnvironment.getApplication()).put("newFileUrl", server.url());
        logIn("13800000001", LI);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void benchShowsStoredAppsAndAnAppFollowedFromItsDetailPage() throws Exception {
        Activity bench = workTab();
        waitFor(() -> topApps(bench).contains("Leave requests"));   // preset
        assertTrue(!names(((DragGrid) bench.findViewById(R.id.userGridView)).getAdapter()).contains("Expense claims"));

        Activity detail = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent().putExtra("appId", "300001")).setup().get();
        waitFor(() -> detailLoaded(detail));
        detail.findViewById(R.id.btn_start_app).performClick();   // "Follow" on an app not followed yet
        waitFor(() -> server.store.find("appFollows", "appId", "300001") != null);

        Activity again = workTab();
        waitFor(() -> names(((DragGrid) again.findViewById(R.id.userGridView)).getAdapter()).contains("Expense claims"));
    }

    @Test
    public void h5AppOpensInTheBrowserWithItsSingleSignOnToken() throws Exception {
        server.store.add("appFollows", new JSONObject().fluentPut("userId", LI).fluentPut("appId", "300001"));
        Activity detail = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent().putExtra("appId", "300001")).setup().get();
        waitFor(() -> detail.findViewById(R.id.btn_start_app).isEnabled()
                && server.store.rows("appTokens").isEmpty() && detailLoaded(detail));
        detail.findViewById(R.id.btn_start_app).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && UnifiedBrowserActivity.class.getName().equals(started[0].getComponent().getClassName()));
        Intent browser = started[0];
        String token = server.store.rows("appTokens").get(0).getString("token");
        assertEquals(server.url() + "h5/expense/index.html?token=" + token, browser.getStringExtra("url"));
        Robolectric.buildActivity(UnifiedBrowserActivity.class, browser).setup();
    }

    @Test
    public void taskGoesToTheColleagueWhoRepliesAndTheSenderFinishesIt() throws Exception {
        NewCreateTaskActivity create = Robolectric.buildActivity(NewCreateTaskActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.task_title_et)).setText("Quarterly report");
        ((EditText) create.findViewById(R.id.task_content_et)).setText("Please send the figures");
        pickReceiver(create, "Wang Fang#13800000002#" + WANG + "##wangfang@example.com");
        create.findViewById(R.id.send_btn).performClick();
        waitFor(() -> server.store.find("tasks", "title", "Quarterly report") != null);
        JSONObject task = server.store.find("tasks", "title", "Quarterly report");
        assertEquals(WANG, task.getString("userGroup"));

        logIn("13800000002", WANG);
        MyReciveTaskActivity received = Robolectric.buildActivity(MyReciveTaskActivity.class).setup().get();
        AdapterView<?> list = received.findViewById(R.id.my_recive_task_lv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        list.performItemClick(null, 1, 1);   // row 0 is the pull-to-refresh header
        Intent opened = Shadows.shadowOf(received).getNextStartedActivity();
        assertEquals("Quarterly report", ((TaskInfo) opened.getSerializableExtra("TaskInfo")).getTitle());
        waitFor(() -> server.store.find("taskReceipts", "sendTaskId", task.getString("id")) != null);   // read
        TaskDetail1Activity wangs = Robolectric.buildActivity(TaskDetail1Activity.class, opened).setup().get();
        wangs.findViewById(R.id.task_handle).performClick();
        clickInPopup(wangs, R.id.take_photo_ll);   // reply
        TaskReplyActivity reply = Robolectric.buildActivity(TaskReplyActivity.class,
                Shadows.shadowOf(wangs).getNextStartedActivity()).setup().get();
        ((EditText) reply.findViewById(R.id.task_reply_content_et)).setText("Figures attached");
        reply.findViewById(R.id.ll_deletes).performClick();   // send
        waitFor(() -> "Figures attached".equals(server.store.find("taskReceipts", "sendTaskId", task.getString("id")).getString("content")));

        logIn("13800000001", LI);
        TaskInfo mine = com.alibaba.fastjson.JSON.parseObject(task.toJSONString(), TaskInfo.class);
        mine.setListType("0");   // as the sent list hands it on
        mine.setSubject("0");
        TaskDetail1Activity detail = Robolectric.buildActivity(TaskDetail1Activity.class,
                new Intent().putExtra("TaskInfo", mine)).setup().get();
        detail.findViewById(R.id.task_handle).performClick();
        clickInPopup(detail, R.id.take_photo_ll);   // archive (finish)
        waitFor(() -> "1".equals(server.store.find("tasks", "title", "Quarterly report").getString("status")));
    }

    @Test
    public void postIsLikedAndRepliedToByAColleague() throws Exception {
        PostTalkActivity post = Robolectric.buildActivity(PostTalkActivity.class).setup().get();
        ((EditText) post.findViewById(R.id.post_talk_content_et)).setText("Team lunch on Friday");
        post.findViewById(R.id.btn_publish).performClick();
        waitFor(() -> server.store.find("posts", "content", "Team lunch on Friday") != null);
        String pk = server.store.find("posts", "content", "Team lunch on Friday").getString("pk_message");

        logIn("13800000002", WANG);
        WorkCircleActivity circle = Robolectric.buildActivity(WorkCircleActivity.class).setup().get();
        AdapterView<?> feed = circle.findViewById(R.id.workCircleListView);
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 1);
        circle.showReplyPopup(feed, 0);
        clickInPopup(circle, R.id.zan_icon_ImageView);
        waitFor(() -> server.store.find("postLikes", "pk_message", pk) != null);
        circle.showReplyPopup(feed, 0);
        clickInPopup(circle, R.id.coment_icon_ImageView);
        ((EditText) circle.findViewById(R.id.msg_content)).setText("Count me in");
        circle.findViewById(R.id.msg_submit).performClick();
        waitFor(() -> ((EditText) circle.findViewById(R.id.msg_content)).length() == 0);     // the reply is through

        assertEquals(WANG, server.store.find("postLikes", "pk_message", pk).getString("memberId"));
        assertEquals(pk, server.store.find("postReplies", "content", "Count me in").getString("pk_message"));
    }

    @Test
    public void adminAddsAMemberToADepartment() throws Exception {
        ContactDeptBean dept = new ContactDeptBean();
        dept.setId("300001");
        dept.setName("Sales");
        AddWorkerActivity form = Robolectric.buildActivity(AddWorkerActivity.class,
                new Intent().putExtra("worker", dept)).setup().get();
        ((EditText) form.findViewById(R.id.user_name)).setText("Chen Jie");
        ((EditText) form.findViewById(R.id.phone_num)).setText("13800000009");
        ((EditText) form.findViewById(R.id.job)).setText("Sales");
        form.findViewById(R.id.save).performClick();
        waitFor(() -> server.store.find("members", "telNum", "13800000009") != null);
        JSONObject member = server.store.find("members", "telNum", "13800000009");
        assertEquals("Chen Jie", member.getString("memberName"));
        assertEquals("300001", member.getString("orgNum"));
        assertEquals("200001", member.getString("corpId"));
    }

    @Test
    public void favouriteIsListedAndSyncedToTheUsersFavouritesAccount() throws Exception {
        CollectionUtils.collectLink(RuntimeEnvironment.getApplication(), "Travel policy", "http://example.com/travel", "work");
        waitFor(() -> CollectionDBHelper.getInstance(RuntimeEnvironment.getApplication()).countItems() == 1);
        CollectionActivity favourites = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        RecyclerView list = favourites.findViewById(R.id.rv_collection);
        assertEquals(1, list.getAdapter().getItemCount());
        waitFor(() -> server.store.find("favItems", "url", "http://example.com/travel") != null);
        JSONObject account = server.store.find("favUsers", "username", "13800000001");
        assertEquals(account.getString("id"), server.store.find("favItems", "url", "http://example.com/travel").getString("userId"));
    }

    @Test
    public void cardHolderListsTheCardsAndSavesAPhotographedCard() throws Exception {
        server.store.add("cards", new JSONObject().fluentPut("busiCardId", "910001").fluentPut("owner", "13800000001")
                .fluentPut("name", "Zhao Lei").fluentPut("spell", "zhaolei").fluentPut("company", "Acme")
                .fluentPut("telNum1", "13900000005").fluentPut("telType1", "1"));
        server.store.add("cardImages", new JSONObject().fluentPut("size", "300x180").fluentPut("name", "Sun Li")
                .fluentPut("company", "Globex").fluentPut("tel_cell", "13900000007"));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        CardHolderMainActivity holder = Robolectric.buildActivity(CardHolderMainActivity.class,
                new Intent().putExtra("userPhoneNum", "13800000001").putExtra("USER_ID", LI)).setup().get();
        android.widget.ListView cards = holder.findViewById(com.bramero.wechat.library_cardholder.R.id.lv_cards);
        waitFor(() -> cards.getAdapter().getCount() == 1);
        assertEquals("Zhao Lei", ((CardModel) cards.getAdapter().getItem(0)).getName());

        holder.findViewById(com.bramero.wechat.library_cardholder.R.id.ib_topbar_right).performClick();
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = Shadows.shadowOf(holder).getNextStartedActivity();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 180, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg",
                new java.io.File(ACache.get(RuntimeEnvironment.getApplication()).getAsString("theLargeThumb")));
        Shadows.shadowOf(holder).receiveResult(camera, Activity.RESULT_OK, null);
        Intent[] edit = new Intent[1];
        waitFor(() -> (edit[0] = Shadows.shadowOf(holder).getNextStartedActivity()) != null
                && EditCardActivity.class.getName().equals(edit[0].getComponent().getClassName()));
        EditCardActivity editor = Robolectric.buildActivity(EditCardActivity.class, edit[0]).setup().get();
        assertEquals("Sun Li", ((EditText) editor.findViewById(com.bramero.wechat.library_cardholder.R.id.et_name)).getText().toString());
        editor.findViewById(com.bramero.wechat.library_cardholder.R.id.btn_edit).performClick();
        waitFor(() -> server.store.find("cards", "name", "Sun Li") != null);
        assertEquals("13900000007", server.store.find("cards", "name", "Sun Li").getString("telNum1"));
    }

    /** The main screen's work tab, as the user opens it. */
    private static Activity workTab() {
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        home.selectTab(2);
        Activity tab = home.getLocalActivityManager().getCurrentActivity();
        assertTrue(tab instanceof WorkBeachActivity);
        return tab;
    }

    /**
     * Logs the member in as the login screen and the IM connection leave it: the number, the member id, the company,
     * the AES key, the apps' file server.
     */
    private void logIn(String tel, String memberId) {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("userName", tel);
        cache.put("MEMBERID", memberId);
        cache.put("ENTERPRISE_INFO", "200001");
        cache.put("aesKey", server.gateway.issueAesKey(tel, memberId));
        CommonReq.getInstance(RuntimeEnvironment.getApplication()).putFtpInfo("127.0.0.1", "21", "apps", "apps");
    }

    /** What the contact picker hands the task screen for one picked colleague ("name#tel#id##email"). */
    @SuppressWarnings("unchecked")
    private static void pickReceiver(NewCreateTaskActivity create, String picked) throws Exception {
        Field f = NewCreateTaskActivity.class.getDeclaredField("selectedNames");
        f.setAccessible(true);
        ((List<String>) f.get(create)).add(picked);
    }

    private static void clickInPopup(Activity activity, int id) {
        android.widget.PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }

    private static boolean detailLoaded(Activity detail) {
        return ((android.widget.TextView) detail.findViewById(R.id.tv_app_detail)).getText().length() > 0;
    }

    /** The apps on the pages of the bench's top pager (the preset apps). */
    private static List<String> topApps(Activity bench) {
        android.view.ViewGroup pager = bench.findViewById(R.id.top_app_pager);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof AdapterView) {
                names.addAll(names(((AdapterView<?>) pager.getChildAt(i)).getAdapter() instanceof ListAdapter
                        ? (ListAdapter) ((AdapterView<?>) pager.getChildAt(i)).getAdapter() : null));
            }
        }
        return names;
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO) {
                names.add(((com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO) item).getName());
            }
        }
        return names;
    }
}
