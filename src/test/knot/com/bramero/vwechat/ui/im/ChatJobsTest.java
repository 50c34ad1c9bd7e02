package com.bramero.vwechat.ui.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.create.view.CreateGroupActivity;
import com.bramero.vwechat.chatgroup.info.view.GroupDetailActivity;
import com.bramero.vwechat.contact.chatgroup.view.MyGroupActivity;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.VWTProtocol.Packet;
import com.bramero.vwechat.netty.service.BuildConnectionService;
import com.bramero.vwechat.netty.sharepre.LoginSharedPre;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ConnUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.list.MsgListActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.google.protobuf.ByteString;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import host.TabHostShadows;
import stubserver.StubServer;
import stubserver.im.Im;

/**
 * The chat part's jobs against the server stand-in: the app is Li (13800000001, member 400001); Wang
 * (13800000002, member 400002) is a socket client of the test's speaking the IM protocol to the same server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VWeChatApplication.class, shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
        TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
public class ChatJobsTest {
    private static final String LI = "400001";
    private static final String WANG = "400002";
    private static final String ZHANG = "400003";

    private StubServer server;
    private Application app;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        ACache cache = ACache.get(app);
        cache.put("sysUrl", server.url());
        cache.put("userName", "13800000001");
        cache.put("MEMBERID", LI);
        cache.put("ENTERPRISE_INFO", "200001");
        new LoginSharedPre(app).saveLoginState();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,            // what the user allows
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);                       // the phone's storage
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    @After
    public void stop() throws Exception {
        new LoginSharedPre(app).removeLogin();      // logged out: the connection isn't made again
        server.stop();
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "netty_server".equals(t.getName())));
    }

    @Test
    public void wangsMessageShowsUnreadInTheListAndLisAnswerReachesHim() throws Exception {
        connectApp();
        Client wang = new Client("13800000002", WANG);
        wang.send(text(WANG, LI, "Hello Li"));

        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        home.selectTab(0);
        Activity list = home.getLocalActivityManager().getCurrentActivity();
        assertTrue(list instanceof MsgListActivity);
        ListView rows = list.findViewById(R.id.lv_list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0
                && "1".equals(text(rows, R.id.im_main_unread)));
        assertEquals("Hello Li", text(rows, R.id.im_main_content));

        rows.getAdapter().getView(0, null, rows).performClick();
        MsgDetailActivity chat = Robolectric.buildActivity(MsgDetailActivity.class, nextStarted(MsgDetailActivity.class))
                .setup().get();
        ((EditText) chat.findViewById(R.id.msg_content)).setText("Hello Wang");
        chat.findViewById(R.id.msg_submit).performClick();
        VWTProtocol.ImMessage got = wang.message();
        assertEquals(LI, got.getFrom());
        assertEquals("Hello Wang", got.getContent());

        chat.showCameraPicker();                                     // the grid's "picture" entry
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);   // from the album
        File picture = picture("cat.png");
        Shadows.shadowOf(chat).receiveResult(Shadows.shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        got = wang.message();
        assertEquals(2, got.getType());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), fetch(got.getFileAddr()));

        wang.send(image(WANG, LI, Files.readAllBytes(picture.toPath())));
        waitFor(() -> chatShows(chat, "2"));
    }

    @Test
    public void liMakesAGroupWithWangAndZhangAndTheyTalkInIt() throws Exception {
        connectApp();
        Client wang = new Client("13800000002", WANG);

        MyGroupActivity groups = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
        groups.findViewById(R.id.toolbar_right).performClick();
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class,
                nextStarted(CreateGroupActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.group_name)).setText("Project");
        create.findViewById(R.id.next_step).performClick();
        nextStarted(ContactWithGeneralActivity.class);
        pick(member(WANG), member(ZHANG));                                  // the colleagues picked
        VWTProtocol.MyGroup made = VWTProtocol.MyGroup.parseFrom(wang.next(Packet.Head.MyGroup, Packet.MessageType.REQUEST).getBody());
        assertEquals("Project", made.getGroupName());
        assertTrue(create.isFinishing());

        RecyclerView list = groups.findViewById(R.id.groups);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        click(list, 0);
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                nextStarted(GroupDetailActivity.class)).setup().get();
        detail.findViewById(R.id.group_chat).performClick();
        MsgDetailActivity chat = Robolectric.buildActivity(MsgDetailActivity.class, nextStarted(MsgDetailActivity.class))
                .setup().get();
        ((EditText) chat.findViewById(R.id.msg_content)).setText("Hi all");
        chat.findViewById(R.id.msg_submit).performClick();
        VWTProtocol.ImMessage got = wang.message();
        assertEquals(3, got.getTargetType());
        assertEquals(made.getGroupId(), got.getTaskId());
        assertEquals("Hi all", got.getContent());

        wang.send(text(WANG, String.valueOf(made.getGroupId()), "Hello team").toBuilder().setTargetType(3).build());
        waitFor(() -> chatShows(chat, "1"));
    }

    @Test
    public void aMessageSentWhileLiIsOfflineArrivesAtHisNextLogin() throws Exception {
        Client wang = new Client("13800000002", WANG);
        wang.send(text(WANG, LI, "Are you there?"));

        connectApp();
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        home.selectTab(0);
        ListView rows = home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lv_list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0
                && "Are you there?".equals(text(rows, R.id.im_main_content)));
        assertEquals("1", text(rows, R.id.im_main_unread));
    }

    // ---- the app's side

    /** What the app does after login: the connection service (the job the system runs) logs in to the IM server. */
    private void connectApp() throws Exception {
        ConnUtil.startConnectionIfNeeded(app);
        Robolectric.buildService(BuildConnectionService.class).create();
        waitFor(() -> Im.of(server).isOnline(LI));
    }

    /** A tap on a row of a list. */
    @SuppressWarnings("unchecked")
    private static void click(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        row.itemView.performClick();
    }

    private static WeixinInfo member(String id) {
        WeixinInfo info = new WeixinInfo();
        info.setId(id);
        return info;
    }

    /** What the contact picker hands its caller when the user confirms these colleagues. */
    private static void pick(WeixinInfo... picked) throws Exception {
        Field f = ContactWithGeneralActivity.class.getDeclaredField("contactsBuilder");
        f.setAccessible(true);
        ((ContactsBuilder) f.get(null)).callback.processWithLatch(new ArrayList<>(Arrays.asList(picked)), null,
                RuntimeEnvironment.getApplication());
    }

    private static Intent nextStarted(Class<?> screen) {
        Intent intent;
        do {
            intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !screen.getName().equals(intent.getComponent().getClassName()));
        assertNotNull(screen.getSimpleName() + " not started", intent);
        return intent;
    }

    /** Whether the chat shows a message of that kind (ChatType value). */
    private static boolean chatShows(BaseIMActivity chat, String type) {
        for (ChatEntity e : chat.chatEntities) {
            if (type.equals(e.getReserve3()) && "true".equals(e.getIsComeMsg())) {
                return true;
            }
        }
        return false;
    }

    private File picture(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A file the IM server keeps (its path as a message names it, "," for "/"). */
    private byte[] fetch(String fileAddr) throws Exception {
        try (InputStream in = new URL(Im.of(server).fileUrl() + fileAddr.replace(',', '/')).openStream()) {
            return in.readAllBytes();
        }
    }

    private static String text(ListView rows, int id) {
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    // ---- Wang's side: the IM protocol over a plain socket

    private static VWTProtocol.ImMessage image(String from, String to, byte[] picture) {
        String id = UUID.randomUUID().toString();
        return VWTProtocol.ImMessage.newBuilder().setRequestId(id).setMsgUUID(id).setFrom(from).setTo(to)
                .setType(2).setTargetType(1).setFileOriginalName("dog.png").setIsOriginalPic(true)
                .setContent(Base64.getEncoder().encodeToString(picture)).setTime(System.currentTimeMillis()).build();
    }

    private static VWTProtocol.ImMessage text(String from, String to, String content) {
        String id = UUID.randomUUID().toString();
        return VWTProtocol.ImMessage.newBuilder().setRequestId(id).setMsgUUID(id).setFrom(from).setTo(to)
                .setType(1).setTargetType(1).setContent(content).setTime(System.currentTimeMillis()).build();
    }

    private class Client {
        private final Socket socket;
        private final OutputStream out;
        private final BlockingQueue<Packet> received = new LinkedBlockingQueue<>();

        Client(String tel, String memberId) throws Exception {
            socket = new Socket("127.0.0.1", Im.of(server).port());
            out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        Packet p = Packet.parseDelimitedFrom(in);
                        if (p == null) {
                            return;
                        }
                        if (p.getMessageType() == Packet.MessageType.REQUEST) { // a push: acknowledged
                            write(Packet.newBuilder().setMessageType(Packet.MessageType.RESPONSE).setHead(p.getHead())
                                    .setBody(ByteString.copyFromUtf8(requestId(p))).build());
                        }
                        received.add(p);
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            reader.setDaemon(true);
            reader.start();
            write(Packet.newBuilder().setMessageType(Packet.MessageType.REQUEST).setHead(Packet.Head.LOGIN)
                    .setBody(VWTProtocol.Login.newBuilder().setRequestId(UUID.randomUUID().toString()).setLoginName(tel)
                            .setToken(Im.of(server).issueToken(tel)).setRoleIds(memberId).build().toByteString()).build());
            Packet answer = next(Packet.Head.LOGIN);
            assertEquals(0, VWTProtocol.Response.parseFrom(answer.getBody()).getResponseCode());
        }

        void send(VWTProtocol.ImMessage message) throws Exception {
            write(Packet.newBuilder().setMessageType(Packet.MessageType.REQUEST).setHead(Packet.Head.ImMessage)
                    .setBody(message.toByteString()).build());
            Packet answer = next(Packet.Head.ImMessage);
            assertEquals(0, VWTProtocol.Response.parseFrom(answer.getBody()).getResponseCode());
        }

        /** The next chat message pushed to this client. */
        VWTProtocol.ImMessage message() throws Exception {
            return VWTProtocol.ImMessage.parseFrom(next(Packet.Head.ImMessage, Packet.MessageType.REQUEST).getBody());
        }

        /** The next packet of that head (others are dropped). */
        Packet next(Packet.Head head) throws Exception {
            return next(head, Packet.MessageType.RESPONSE);
        }

        Packet next(Packet.Head head, Packet.MessageType kind) throws Exception {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                Packet p = received.poll(50, TimeUnit.MILLISECONDS);
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                if (p != null && p.getHead() == head && p.getMessageType() == kind) {
                    return p;
                }
            }
            throw new AssertionError("no " + head);
        }

        private synchronized void write(Packet p) throws Exception {
            p.writeDelimitedTo(out);
            out.flush();
        }

        private String requestId(Packet p) throws Exception {
            switch (p.getHead()) {
                case ImMessage:
                    return VWTProtocol.ImMessage.parseFrom(p.getBody()).getRequestId();
                default:
                    return "";
            }
        }
    }
}
