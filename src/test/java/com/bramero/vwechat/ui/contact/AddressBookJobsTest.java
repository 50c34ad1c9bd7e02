package com.bramero.vwechat.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static host.Await.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.ErrorCorrectionActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.mikepenz.fastadapter.adapters.FastItemAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import host.TabHostShadows;
import stubserver.StubServer;
import stubserver.contacts.Contacts;

/** The address book's jobs, run as the app runs them against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
        TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class,
        TabHostShadows.ChildActivities.class})
public class AddressBookJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private HomeTabHostAcitivity home;

    @Before
    public void logInAndOpenTheMainScreen() throws Exception {
        server = StubServer.start(0);
        ACache cache = ACache.get(app);
        cache.put("sysUrl", server.url());
        // What the login keeps (AutoLoginPresenter.saveLoginData) for user 13800000001.
        cache.put("userName", "13800000001");
        cache.put("CURRENT_USER", "13800000001");
        cache.put("aesKey", server.gateway.issueAesKey("13800000001", "100001"));
        LoginUtil.parseEnterpriseInfo(Contacts.companyList(server.store, "13800000001"));
        // The main screen after a login runs the first address book sync.
        home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        // The sync has ended once its listener heard of the success (UpdateAddressBookDilog).
        waitFor(() -> "true".equals(ACache.get().getAsString("update_checkAddress")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginSyncsTheDepartmentsAndMembers() {
        WeixinInfo wang = new WeixinService().getMemberInfoDetail("400002", app);
        assertEquals("Wang Fang", wang.getMemberName());
        assertEquals("13800000002", wang.getTelNum());
        List<String> path = new ArrayList<>();
        for (BaseContactBean dept : new WeixinService().getAllSuperDeptbyMemberID("400002")) {
            path.add(dept.getName());
        }
        assertEquals("[Example Trading Co., Research, Mobile]", path.toString());
    }

    @Test
    public void theTabsUpdateBringsTheServersChangesAndDeletions() {
        Contacts.delete(server.store, "members", "400003");
        server.store.add("members", new JSONObject().fluentPut("id", "400004").fluentPut("orgNum", "300001")
                .fluentPut("telNum", "13800000004").fluentPut("memberName", "Sun Qi").fluentPut("corpId", "200001")
                .fluentPut("actTime", System.currentTimeMillis()).fluentPut("activateTime", 0));
        ACache.get().remove("update_checkAddress");
        addressBookTab().findViewById(R.id.ll_tvUpdate).performClick();
        waitFor(() -> "true".equals(ACache.get().getAsString("update_checkAddress")));
        assertNull(new WeixinService().getMemberInfoDetail("400003", app));
        assertEquals("Sun Qi", new WeixinService().getMemberInfoDetail("400004", app).getMemberName());
        assertEquals("Wang Fang", new WeixinService().getMemberInfoDetail("400002", app).getMemberName());
    }

    @Test
    public void tabShowsTheCompanyTree() {
        AddressBookActivity tab = addressBookTab();
        FastItemAdapter list = (FastItemAdapter) ((RecyclerView) tab.findViewById(R.id.enterprise_list)).getAdapter();
        waitFor(() -> list.getAdapterItemCount() > 0);
        AddressDeptItem company = (AddressDeptItem) list.getAdapterItem(0);
        assertEquals("Example Trading Co.", company.data.getMemberName());
        assertEquals("Sales", company.getSubItems().get(0).data.getMemberName());
    }

    @Test
    public void searchFindsAMemberByNameAndByNumber() {
        addressBookTab().findViewById(R.id.ll_topsearch).performClick();
        AddressSearchActivity search = startNext(AddressSearchActivity.class);
        CommonSearchLayout input = search.findViewById(R.id.search_layout);
        RecyclerView results = search.findViewById(R.id.contact_list);

        input.setText("Wang");
        waitFor(() -> shows(results, "400002"));
        input.setText("13800000003");
        waitFor(() -> shows(results, "400003") && !shows(results, "400002"));
    }

    @Test
    public void pickerReturnsTheChosenMembers() {
        List<WeixinInfo> picked = new ArrayList<>();
        new ContactsBuilder().addFlag(2).addFlag(16).setKeyword("300002")
                .setCallback(new ContactCallback.ContactCallbackImpl() {
                    @Override
                    public boolean isEnabled() {
                        return true;
                    }

                    @Override
                    public boolean processWithLatch(List<WeixinInfo> infos, CountDownLatch latch, Context context) {
                        picked.addAll(infos);
                        return super.processWithLatch(infos, latch, context);
                    }
                }).start(home);
        ContactsActivity picker = startNext(ContactsActivity.class);
        RecyclerView members = picker.findViewById(R.id.member_list);
        waitFor(() -> shows(members, "400003"));
        click(members, "400003");
        picker.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> !picked.isEmpty());
        assertEquals(1, picked.size());
        assertEquals("Zhao Lei", picked.get(0).getMemberName());
    }

    @Test
    public void memberDetailOpens() {
        PersonalDetailActivity.launch(home, "400002");
        PersonalDetailActivity detail = startNext(PersonalDetailActivity.class);
        assertEquals("Wang Fang", ((TextView) detail.findViewById(R.id.detail_name_TV)).getText().toString());
    }

    @Test
    public void generalContactAddedShowsOnTheNextLoad() {
        PersonalDetailActivity.launch(home, "400002");
        PersonalDetailActivity detail = startNext(PersonalDetailActivity.class);
        detail.findViewById(R.id.ll_more).performClick();
        menuItem(detail, R.id.ll_function_add_general_contact).performClick();
        waitFor(() -> VWeChatApplication.getInstance().getSpUtil().isCommonContact("400002"));
        assertEquals("13800000001", server.store.find("generalContacts", "memId", "400002").getString("telNum"));
        // A device that keeps no list of its own (a new login) fetches it from the server.
        VWeChatApplication.getInstance().getSpUtil().clearGeneralContacts();
        AddressBookActivity tab = addressBookTab();
        FastItemAdapter contacts = (FastItemAdapter) ((RecyclerView) tab.findViewById(R.id.contact_list)).getAdapter();
        waitFor(() -> contacts != null && contacts.getAdapterItemCount() > 0);
        assertEquals("400002", ((CommonContactItem) contacts.getAdapterItem(0)).data.getId());
    }

    @Test
    public void wrongDataIsReportedAndOwnRemovalIsAsked() {
        PersonalDetailActivity.launch(home, "400002");
        PersonalDetailActivity detail = startNext(PersonalDetailActivity.class);
        detail.findViewById(R.id.ll_more).performClick();
        menuItem(detail, R.id.ll_function_3).performClick();
        ErrorCorrectionActivity report = startNext(ErrorCorrectionActivity.class);
        ((EditText) report.findViewById(R.id.et_more_content)).setText("new number 13800000009");
        report.findViewById(R.id.btn_submit).performClick();
        waitFor(report::isFinishing);
        JSONObject sent = server.store.rows("errorReports").get(0);
        assertEquals("400001", sent.getString("sendTelNum"));
        assertEquals("400002", sent.getString("updateTelNum"));

        // Only the user's own card offers asking the admin to remove the account.
        PersonalDetailActivity.launch(home, "400001");
        PersonalDetailActivity own = startNext(PersonalDetailActivity.class);
        own.findViewById(R.id.ll_more).performClick();
        menuItem(own, R.id.ll_function_4).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.store.find("removeRequests", "memberId", "400001") != null);
    }

    private AddressBookActivity addressBookTab() {
        home.selectTab(1);
        idle();
        return (AddressBookActivity) home.getLocalActivityManager().getCurrentActivity();
    }

    /** An entry of the menu the screen shows in a popup window. */
    private static View menuItem(Activity activity, int id) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View root : windows.getViews()) {
            if (root.findViewById(id) != null) {
                return root.findViewById(id);
            }
        }
        throw new AssertionError("the menu shows no such entry");
    }

    /** Whether the list shows the member (the list may show another adapter, e.g. search history, meanwhile). */
    private static boolean shows(RecyclerView list, String memberId) {
        if (!(list.getAdapter() instanceof FastItemAdapter)) {
            return false;
        }
        FastItemAdapter adapter = (FastItemAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getAdapterItemCount(); i++) {
            Object item = adapter.getAdapterItem(i);
            if (item instanceof GenericContactItem && ((GenericContactItem) item).data != null
                    && memberId.equals(((GenericContactItem) item).data.getId())) {
                return true;
            }
        }
        return false;
    }

    /** Taps the row of the member, as a user would. */
    private static void click(RecyclerView list, String memberId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        FastItemAdapter adapter = (FastItemAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getAdapterItemCount(); i++) {
            GenericContactItem item = (GenericContactItem) adapter.getAdapterItem(i);
            if (item.data != null && memberId.equals(item.data.getId())) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row for " + memberId);
    }

    /** Starts the activity the app asked for last, as the system would. */
    private <T extends Activity> T startNext(Class<T> type) {
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null
                || !type.getName().equals(intent.getComponent().getClassName()))) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError(type.getSimpleName() + " was not started");
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
