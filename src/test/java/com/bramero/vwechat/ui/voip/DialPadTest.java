package com.bramero.vwechat.ui.voip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static host.Await.nextStarted;
import static host.Await.settle;
import static host.Await.waitFor;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramero.voipapp.ui.call.VwtCallIPActivity;
import com.bramero.voipapp.util.URLConstant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.PersonSelectorAloneActivity;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.im.workplatform.CommitRegActivity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.huawei.rcs.call.CallApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.TabHostShadows;
import stubserver.StubServer;
import stubserver.contacts.Contacts;

/** The dial pad's T9 search finds the company's members the address book sync brought; a tap calls one over IP. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
        TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class,
        TabHostShadows.ChildActivities.class})
public class DialPadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @After
    public void tearDown() {
        settle();
        server.stop();
    }

    /** What the login keeps (AutoLoginPresenter.saveLoginData) for user 13800000001; the main screen runs the address book sync. */
    private void signIn() {
        ACache cache = ACache.get(app);
        cache.put("sysUrl", server.url());
        cache.put("userName", "13800000001");
        cache.put("CURRENT_USER", "13800000001");
        cache.put("aesKey", server.gateway.issueAesKey("13800000001", "100001"));
        LoginUtil.parseEnterpriseInfo(Contacts.companyList(server.store, "13800000001"));
        Robolectric.buildActivity(HomeTabHostAcitivity.class).setup();
        waitFor(() -> "true".equals(ACache.get().getAsString("update_checkAddress")));
    }

    /** The business call entry of the work bench (WorkGridActivity, message 11), its dial pad, keys w f, Wang's row. */
    private VwtCallIPActivity callWangFang() {
        Intent selector = new Intent(app, PersonSelectorAloneActivity.class).putExtra("isFromVoip", true);
        PersonSelectorAloneActivity people = Robolectric.buildActivity(PersonSelectorAloneActivity.class, selector)
                .setup().get();
        people.findViewById(R.id.ib_call).performClick();
        Intent dial = shadowOf(people).getNextStartedActivity();
        assertEquals(VoipMainActivity.class.getName(), dial.getComponent().getClassName());
        VoipMainActivity pad = Robolectric.buildActivity(VoipMainActivity.class, dial).setup().get();

        // "Wang Fang": initials w f on the keys 9 and 3.
        RecyclerView keys = pad.findViewById(R.id.keyboard_keys);
        keys.findViewHolderForAdapterPosition(8).itemView.performClick();
        keys.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));

        ListView results = pad.findViewById(R.id.lv_t9_results);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(2, results.getAdapter().getCount());
        View row = results.getAdapter().getView(1, null, results);
        assertEquals("Wang Fang", ((TextView) row.findViewById(R.id.tv_name_vwt)).getText().toString());
        assertEquals("13800000002", ((TextView) row.findViewById(R.id.tv_phone_vwt)).getText().toString());

        // A tap signs on to IMS (the loading dialog shows while it runs), then the IP call screen dials the member.
        results.performItemClick(row, 1, 1);
        Intent call = nextStarted(VwtCallIPActivity.class);
        assertEquals("13800000002", call.getStringExtra("phone"));
        return Robolectric.buildActivity(VwtCallIPActivity.class, call).setup().get();
    }

    /** The app's process starts (again): what it kept in memory is gone, the IMS part is on URLConstant's own values. */
    private static void newProcess() {
        ReflectionHelpers.setStaticField(CommonReq.class, "instance", null);
        URLConstant.freetimePerMonth = 60 * 60;
        URLConstant.isLoginIms = false;
    }

    @Test
    public void aMemberFoundByKeyedInitialsIsCalledOverIp() throws Exception {
        server = StubServer.start(0);
        signIn();
        callWangFang();
        assertEquals("+8613800000002", CallApi.getForegroudCallSession().getPeer());
    }

    @Test
    public void aPhoneThatRegistersHasTheServersFreeTimeThenAndAfterARestart() throws Exception {
        server = StubServer.start(0);
        // Li has not registered for calls: the app asks for the IMS settings (1608) while it has not.
        newProcess();
        signIn();
        waitFor(() -> URLConstant.freetimePerMonth == 6000);
        // He registers (the bench's IP call opens the registration): it asks no more.
        CommitRegActivity registration = Robolectric.buildActivity(CommitRegActivity.class,
                new Intent(app, CommitRegActivity.class).putExtra("voipfuns", "vwtIpCall")).setup().get();
        ((CheckBox) registration.findViewById(R.id.checkBox1)).setChecked(true);
        registration.findViewById(R.id.pok).performClick();
        waitFor(() -> CommonReq.getInstance(app).isRegistDHHY());
        TextView left = callWangFang().findViewById(com.bramero.voipapp.R.id.warntxt);
        assertEquals("剩余可用通话时长99分钟", left.getText().toString());   // 6000 s free, none used

        newProcess();
        signIn();
        left = callWangFang().findViewById(com.bramero.voipapp.R.id.warntxt);
        assertEquals("剩余可用通话时长99分钟", left.getText().toString());
    }
}
