// Stands in for the IM server that the app's netty client (netty/*, network/*) talks to: a TCP server speaking
// VWTProtocol (varint32 length prefix + one Packet each way). It logs users in with the token that gateway
// function 9007 hands out, routes each message to its receivers (pushed at once to those online, kept and sent as
// an offline batch at their next login), keeps groups and their members (in the Store's "imGroups" table), and
// answers history, read receipts, who-read lists and recall. Uploaded media are kept in a folder and served under
// group1/M00/ by the stand-in's HTTP server, which the login answer names as its FastDFSUrl (the gateway's login names
// the same server as the file url). Videos and files come on a plain TCP socket of their own (the port
// the app's setting ACache "sysSocket" names): one header line "Content-Length=N;filename=..;type=..;...\r\n", an
// answer line {"result":"200","result_message":<the file's path>}, then the bytes; the app sends its message with
// that path afterwards.
package stubserver.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.VWTProtocol.Packet;
import com.bramero.vwechat.netty.VWTProtocol.Packet.Head;
import com.google.protobuf.ByteString;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;
import io.netty.util.AttributeKey;
import stubserver.Store;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class ImServer {
    public static final String GROUPS = "imGroups";
    private static final AttributeKey<List<String>> ROLES = AttributeKey.valueOf("roleIds");

    private final Store store;
    private final File fileDir;
    private NioEventLoopGroup boss;
    private NioEventLoopGroup workers;
    private Channel serverChannel;
    private final String fileUrl;
    private ServerSocket uploadServer;
    private int port;
    /** path -> done once an upload's bytes are all kept */
    private final Map<String, CompletableFuture<Void>> uploads = new ConcurrentHashMap<>();
    /** UUID -> the answer to the meeting message first uploaded with it */
    private final Map<String, JSONObject> meetingUploads = new ConcurrentHashMap<>();

    /** login name -> the token 9007 gave it */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** roleId -> the channel it is logged in on */
    private final Map<String, Channel> online = new ConcurrentHashMap<>();
    private final Map<String, AtomicLong> sequences = new ConcurrentHashMap<>();
    /** roleId -> pushes not acknowledged yet, by requestId, in the order they were made */
    private final Map<String, Map<String, Packet>> pending = new ConcurrentHashMap<>();
    /** every message routed, for history, receipts and recall */
    private final List<Sent> sent = new CopyOnWriteArrayList<>();
    private final AtomicLong clock = new AtomicLong();
    private final AtomicLong groupIds = new AtomicLong(7000);

    static class Sent {
        VWTProtocol.ImMessage message;
        List<String> receivers;
        Set<String> readers = new LinkedHashSet<>();
    }

    public ImServer(Store store, File fileDir, String fileUrl) {
        this.store = store;
        this.fileDir = fileDir;
        this.fileUrl = fileUrl;
        fileDir.mkdirs();
    }

    /** Starts the socket on 127.0.0.1 (port 0 = a free one) and the upload socket; returns the socket's port. */
    public int start(int port) throws Exception {
        boss = new NioEventLoopGroup(1);
        workers = new NioEventLoopGroup(2);
        ServerBootstrap b = new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new ProtobufVarint32FrameDecoder());
                        ch.pipeline().addLast(new ProtobufDecoder(Packet.getDefaultInstance()));
                        ch.pipeline().addLast(new ProtobufVarint32LengthFieldPrepender());
                        ch.pipeline().addLast(new ProtobufEncoder());
                        ch.pipeline().addLast(new Handler());
                    }
                });
        serverChannel = b.bind("127.0.0.1", port).sync().channel();
        this.port = ((InetSocketAddress) serverChannel.localAddress()).getPort();

        uploadServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!uploadServer.isClosed()) {
                try {
                    Socket s = uploadServer.accept();
                    Thread t = new Thread(() -> upload(s), "im-upload");
                    t.setDaemon(true);
                    t.start();
                } catch (Exception e) {
                    // closed
                }
            }
        }, "im-upload-accept");
        accept.setDaemon(true);
        accept.start();
        return this.port;
    }

    public void stop() {
        if (serverChannel != null) {
            serverChannel.close();
        }
        if (boss != null) {
            boss.shutdownGracefully();
            workers.shutdownGracefully();
        }
        if (uploadServer != null) {
            try {
                uploadServer.close();
            } catch (Exception e) {
                // closed already
            }
        }
    }

    public int port() {
        return port;
    }

    /** The port of the upload socket (what the app's setting "sysSocket" holds). */
    public int uploadPort() {
        return uploadServer.getLocalPort();
    }

    /** The download base the login answer names (FastDFSUrl); media paths are relative to it. */
    public String fileUrl() {
        return fileUrl;
    }

    /** A media file by the path asked for under fileUrl (group1/M00/...), once its upload is through; none: empty. */
    public byte[] file(String path) throws Exception {
        String name = path.replaceFirst("^/+", "");
        CompletableFuture<Void> upload = uploads.get(name);
        if (upload != null) { // a file still coming in: its reader waits for it
            try {
                upload.get(30, java.util.concurrent.TimeUnit.SECONDS);
            } catch (Exception e) {
                // served as far as it came
            }
        }
        File f = new File(fileDir, name);
        boolean ok = f.isFile() && f.getCanonicalPath().startsWith(fileDir.getCanonicalPath());
        return ok ? Files.readAllBytes(f.toPath()) : new byte[0];
    }

    /** Gives a login name a fresh token (gateway function 9007); the socket login must show it. */
    public String issueToken(String loginName) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(loginName, token);
        return token;
    }

    public boolean isOnline(String roleId) {
        Channel ch = online.get(roleId);
        return ch != null && ch.isActive();
    }

    private long now() {
        return clock.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
    }

    private static List<String> ids(String commaList) {
        List<String> list = new ArrayList<>();
        if (commaList != null) {
            for (String id : commaList.split(",")) {
                if (!id.trim().isEmpty() && !list.contains(id.trim())) {
                    list.add(id.trim());
                }
            }
        }
        return list;
    }

    // ---- sending

    private static Packet packet(Packet.MessageType type, Head head, ByteString body, ByteString fileData) {
        Packet.Builder p = Packet.newBuilder().setMessageType(type).setHead(head).setBody(body);
        if (fileData != null) {
            p.setFileData(fileData);
        }
        return p.build();
    }

    private static void reply(ChannelHandlerContext ctx, Head head, VWTProtocol.Response response, ByteString fileData) {
        ctx.writeAndFlush(packet(Packet.MessageType.RESPONSE, head, response.toByteString(), fileData));
    }

    private static VWTProtocol.Response.Builder response(String requestId, int code) {
        return VWTProtocol.Response.newBuilder().setRequestId(requestId).setResponseCode(code);
    }

    /** Sends a push to roleId now if it is online; keeps it until acknowledged either way. */
    private void push(String roleId, String requestId, Packet packet) {
        pending.computeIfAbsent(roleId, r -> java.util.Collections.synchronizedMap(new LinkedHashMap<>())).put(requestId, packet);
        Channel ch = online.get(roleId);
        if (ch != null && ch.isActive()) {
            ch.writeAndFlush(packet);
        }
    }

    /**
     * A service account's message to a member: ServicePushAction type 1 carrying the ServicePush {msgUUID, serviceId,
     * serviceName, serviceType, msgType, content, mainTitle, logoAddr, createTime} as JSON; kept until acknowledged.
     */
    public void pushService(String roleId, JSONObject servicePush) {
        String requestId = UUID.randomUUID().toString();
        VWTProtocol.ServicePushAction action = VWTProtocol.ServicePushAction.newBuilder().setRequestId(requestId)
                .setToRoleId(roleId).setType(1).setServerTime(now()).setContent(servicePush.toJSONString()).build();
        push(roleId, requestId, packet(Packet.MessageType.REQUEST, Head.ServicePushAction, action.toByteString(), null));
    }

    /**
     * A work circle alert to a member who is online (none is kept for later): WorkCircleAction type 1 a new post, type
     * 2 a comment, its content a WorkCircleReply as JSON.
     */
    public void pushWorkCircle(String roleId, int type, String content) {
        Channel ch = online.get(roleId);
        if (ch != null && ch.isActive()) {
            VWTProtocol.WorkCircleAction action = VWTProtocol.WorkCircleAction.newBuilder().setRequestId(UUID.randomUUID().toString())
                    .setToRoleId(roleId).setType(type).setContent(content).build();
            ch.writeAndFlush(packet(Packet.MessageType.REQUEST, Head.WorkCircleAction, action.toByteString(), null));
        }
    }

    /** At login: the waiting chat messages as one offline batch, the other waiting pushes one by one. */
    private void sendPending(ChannelHandlerContext ctx, String roleId) throws Exception {
        Map<String, Packet> waiting = pending.get(roleId);
        if (waiting == null) {
            return;
        }
        VWTProtocol.ImMessageList.Builder batch = VWTProtocol.ImMessageList.newBuilder();
        List<Packet> others = new ArrayList<>();
        synchronized (waiting) {
            for (Packet p : waiting.values()) {
                if (p.getHead() == Head.ImMessage) {
                    batch.addImMessages(VWTProtocol.ImMessage.parseFrom(p.getBody()));
                } else {
                    others.add(p);
                }
            }
        }
        if (batch.getImMessagesCount() > 0) {
            VWTProtocol.RequestAction action = VWTProtocol.RequestAction.newBuilder()
                    .setRequestId(UUID.randomUUID().toString()).setType(3).setContent("").build();
            ctx.writeAndFlush(packet(Packet.MessageType.REQUEST, Head.RequestAction, action.toByteString(), batch.build().toByteString()));
        }
        for (Packet p : others) {
            ctx.writeAndFlush(p);
        }
    }

    private void acknowledged(ChannelHandlerContext ctx, String requestId) {
        for (String roleId : ctx.channel().attr(ROLES).get()) {
            Map<String, Packet> waiting = pending.get(roleId);
            if (waiting != null) {
                waiting.remove(requestId);
            }
        }
    }

    // ---- groups

    public JSONObject group(long groupId) {
        return store.find(GROUPS, "groupId", groupId);
    }

    /** A new group (kind "my" for MyGroup groups, "task" for TaskGroup ones) with its creator as a member. */
    public JSONObject createGroup(String kind, String name, String creator, List<String> members) {
        List<String> all = new ArrayList<>();
        all.add(creator);
        for (String m : members) {
            if (!all.contains(m)) {
                all.add(m);
            }
        }
        JSONObject g = new JSONObject();
        g.put("groupId", groupIds.incrementAndGet());
        g.put("kind", kind);
        g.put("groupName", name);
        g.put("createUserId", creator);
        g.put("groupMembers", String.join(",", all));
        g.put("announcement", "");
        g.put("announcementTime", 0L);
        g.put("avatar", "");
        g.put("deptId", "");
        g.put("isLeastOrganization", false);
        g.put("destroy", 0);
        g.put("serverTime", now());
        return store.add(GROUPS, g);
    }

    private VWTProtocol.MyGroup.Builder myGroup(JSONObject g, int type, String from, String toRoleId) {
        return VWTProtocol.MyGroup.newBuilder()
                .setRequestId(UUID.randomUUID().toString())
                .setGroupId(g.getLongValue("groupId"))
                .setGroupName(g.getString("groupName"))
                .setGroupMembers(g.getString("groupMembers"))
                .setCreateUserId(g.getString("createUserId"))
                .setAnnouncement(g.getString("announcement"))
                .setAnnouncementTime(g.getLongValue("announcementTime"))
                .setAvatar(g.getString("avatar"))
                .setDeptId(g.getString("deptId"))
                .setIsLeastOrganization(g.getBooleanValue("isLeastOrganization"))
                .setDestroy(g.getIntValue("destroy"))
                .setServerTime(g.getLongValue("serverTime"))
                .setActive(1)
                .setDestinationType(1)
                .setType(type)
                .setFrom(from)
                .setToRoleId(toRoleId)
                .setNoActives(type == 1 ? notActivated(g) : "");
    }

    /** The group's members who haven't activated the app (activateTime 0), comma-separated: a new group names them. */
    private String notActivated(JSONObject g) {
        List<String> none = new ArrayList<>();
        for (String m : ids(g.getString("groupMembers"))) {
            JSONObject member = store.find("members", "id", m);
            if (member != null && member.getLongValue("activateTime") == 0) {
                none.add(m);
            }
        }
        return String.join(",", none);
    }

    private VWTProtocol.TaskGroup taskGroup(JSONObject g, int type, String to) {
        return VWTProtocol.TaskGroup.newBuilder()
                .setRequestId(UUID.randomUUID().toString())
                .setTaskId(g.getLongValue("groupId"))
                .setTaskName(g.getString("groupName"))
                .setTaskMembers(g.getString("groupMembers"))
                .setCreateUserTel(g.getString("createUserId"))
                .setServerTime(g.getLongValue("serverTime"))
                .setDestinationType(1)
                .setType(type)
                .setTo(to)
                .build();
    }

    /** The group as the taskGroup JSON a group message carries (netty/model/TaskGroup). */
    private static String taskGroupJson(JSONObject g) {
        JSONObject tg = new JSONObject();
        tg.put("taskId", g.getLongValue("groupId"));
        tg.put("taskName", g.getString("groupName"));
        tg.put("taskMembers", g.getString("groupMembers"));
        tg.put("createUserTel", g.getString("createUserId"));
        tg.put("avatar", g.getString("avatar"));
        tg.put("firstActive", false);
        tg.put("type", "task".equals(g.getString("kind")) ? 2 : 3);
        return tg.toJSONString();
    }

    private void changeMembers(JSONObject g, List<String> add, List<String> remove) {
        List<String> members = ids(g.getString("groupMembers"));
        for (String m : add) {
            if (!members.contains(m)) {
                members.add(m);
            }
        }
        members.removeAll(remove);
        g.put("groupMembers", String.join(",", members));
    }

    private void pushMyGroup(JSONObject g, List<String> to, int type, String from, String operationMembers) {
        for (String member : to) {
            VWTProtocol.MyGroup push = myGroup(g, type, from, member).setOperationMembers(operationMembers).build();
            push(member, push.getRequestId(), packet(Packet.MessageType.REQUEST, Head.MyGroup, push.toByteString(), null));
        }
    }

    private String saveFile(String name, ByteString data) throws Exception {
        String path = newPath(name);
        File f = new File(fileDir, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data.toByteArray());
        return path;
    }

    private static String newPath(String name) {
        return "group1/M00/" + UUID.randomUUID().toString().replace("-", "") + "/" + new File(name.isEmpty() ? "file" : name).getName();
    }

    /**
     * One upload (BaseIMActivity.uploadFile): the header line's Content-Length, filename (Base64 for type 6) and
     * fromUserId (a member, or in a meeting's chat the login number); answered with the path the bytes are kept
     * under, which then follow.
     */
    private void upload(Socket socket) {
        String path = null;
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
                if (c != '\r') {
                    line.write(c);
                }
            }
            Map<String, String> header = new LinkedHashMap<>();
            for (String field : line.toString("UTF-8").split(";")) {
                String[] kv = field.split("=", 2);
                header.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            JSONObject answer = new JSONObject();
            String name = header.getOrDefault("filename", "");
            if ("6".equals(header.get("type"))) {
                name = new String(java.util.Base64.getDecoder().decode(name), StandardCharsets.UTF_8);
            }
            long length;
            try {
                length = Long.parseLong(header.get("Content-Length"));
            } catch (NumberFormatException e) {
                length = -1;
            }
            // The meeting chat (MeetingIMActivity) sends its user's login number; its second upload (sourceid 1) is
            // a message of the meeting taskId, which answers with its time and the path (Base64 for a file, type 6).
            // One message per UUID: a second upload with it (the chat uploads a file as its attachment and again as
            // the message) is answered as the first was, its bytes read and dropped.
            String from = header.get("fromUserId");
            boolean meeting = "1".equals(header.get("sourceid"));
            JSONObject first = meeting ? meetingUploads.get(String.valueOf(header.get("UUID"))) : null;
            if (length < 0 || (store.find("members", "id", from) == null && store.find("members", "telNum", from) == null)) {
                answer.put("result", "400");
                answer.put("result_message", "bad upload header");
            } else if (first != null) {
                answer = first;
            } else {
                path = newPath(name);
                if (meeting) {
                    answer = stubserver.meeting.Meetings.sendFile(store, header.get("taskId"), from, header.get("type"),
                            header.get("sendTime"), path);
                }
                if (!meeting || "200".equals(answer.getString("result"))) {
                    uploads.put(path, new CompletableFuture<>());
                    answer.put("result", "200");
                    answer.put("result_message", path);
                    answer.put("path", "6".equals(header.get("type"))
                            ? java.util.Base64.getEncoder().encodeToString(path.getBytes(StandardCharsets.UTF_8)) : path);
                    if (meeting) {
                        meetingUploads.put(String.valueOf(header.get("UUID")), answer);
                    }
                } else {
                    path = null;
                }
            }
            OutputStream out = s.getOutputStream();
            out.write((answer.toJSONString() + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            if (path != null) {
                File f = new File(fileDir, path);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), in.readNBytes((int) length));
            } else if (first != null) {
                in.readNBytes((int) length);
            }
        } catch (Exception e) {
            System.err.println("im upload: " + e);
        } finally {
            if (path != null) {
                uploads.remove(path).complete(null);
            }
        }
    }

    // ---- requests

    private void login(ChannelHandlerContext ctx, Packet p) throws Exception {
        VWTProtocol.Login login = VWTProtocol.Login.parseFrom(p.getBody());
        String token = tokens.get(login.getLoginName());
        if (token == null || !token.equals(login.getToken())) {
            reply(ctx, Head.LOGIN, response(login.getRequestId(), -1001).build(), null);
            return;
        }
        List<String> roles = new ArrayList<>();
        for (String roleId : ids(login.getRoleIds())) {
            JSONObject member = store.find("members", "id", roleId);
            if (member != null && login.getLoginName().equals(member.getString("telNum"))) {
                roles.add(roleId);
            }
        }
        ctx.channel().attr(ROLES).set(roles);
        for (String roleId : roles) {
            online.put(roleId, ctx.channel());
        }
        JSONObject content = new JSONObject();
        content.put("FastDFSUrl", fileUrl());
        content.put("leastNum", 3);
        reply(ctx, Head.LOGIN, response(login.getRequestId(), 0).setServerTime(now())
                .setResponseContent(ByteString.copyFromUtf8(content.toJSONString())).build(), null);
        for (String roleId : roles) {
            sendPending(ctx, roleId);
        }
    }

    private boolean loggedIn(ChannelHandlerContext ctx, String roleId) {
        List<String> roles = ctx.channel().attr(ROLES).get();
        return roles != null && roles.contains(roleId);
    }

    private void imMessage(ChannelHandlerContext ctx, Packet p) throws Exception {
        VWTProtocol.ImMessage m = VWTProtocol.ImMessage.parseFrom(p.getBody());
        String from = m.getFrom();
        if (!loggedIn(ctx, from)) {
            reply(ctx, Head.ImMessage, response(m.getRequestId(), -1).build(), null);
            return;
        }
        List<String> receivers;
        JSONObject g = null;
        if (m.getTargetType() == 1) {
            receivers = ids(m.getTo());
        } else {
            try {
                g = group(Long.parseLong(m.getTo()));
            } catch (NumberFormatException e) {
                g = null;
            }
            if (g == null || g.getIntValue("destroy") == 1 || !ids(g.getString("groupMembers")).contains(from)) {
                JSONObject closed = new JSONObject();
                closed.put("taskId", m.getTo());
                reply(ctx, Head.ImMessage, response(m.getRequestId(), -2003)
                        .setResponseContent(ByteString.copyFromUtf8(closed.toJSONString())).build(), null);
                return;
            }
            receivers = ids(g.getString("groupMembers"));
            receivers.remove(from);
        }
        long serverTime = now();
        String fileAddr = m.getFileAddr();
        if (!p.getFileData().isEmpty()) {
            fileAddr = saveFile(m.getFileOriginalName(), p.getFileData());
        }
        VWTProtocol.ImMessage.Builder kept = m.toBuilder().setMsgId(m.getMsgUUID()).setServerTime(serverTime).setFileAddr(fileAddr);
        if (g != null) {
            kept.setTaskId(g.getLongValue("groupId")).setTaskGroup(ByteString.copyFromUtf8(taskGroupJson(g)));
        }
        Sent s = new Sent();
        s.message = kept.build();
        s.receivers = receivers;
        sent.add(s);

        JSONObject answer = new JSONObject();
        answer.put("serverTime", serverTime);
        answer.put("fileAddr", fileAddr);
        answer.put("members", String.join(",", receivers));
        reply(ctx, Head.ImMessage, response(m.getRequestId(), 0).setServerTime(serverTime)
                .setResponseContent(ByteString.copyFromUtf8(answer.toJSONString())).build(), null);

        for (String to : receivers) {
            VWTProtocol.ImMessage out = kept.clone().setRequestId(UUID.randomUUID().toString()).setTo(to)
                    .setFileAddr(fileAddr.replace("/", ","))
                    .setSequence(sequences.computeIfAbsent(to, r -> new AtomicLong()).incrementAndGet()).build();
            push(to, out.getRequestId(), packet(Packet.MessageType.REQUEST, Head.ImMessage, out.toByteString(), p.getFileData()));
        }
    }

    private Sent findSent(String msgId) {
        for (Sent s : sent) {
            if (s.message.getMsgId().equals(msgId)) {
                return s;
            }
        }
        return null;
    }

    private void messageRelated(ChannelHandlerContext ctx, Packet p) throws Exception {
        VWTProtocol.MessageRelated r = VWTProtocol.MessageRelated.parseFrom(p.getBody());
        List<String> roles = ctx.channel().attr(ROLES).get();
        if (r.getType() == 1) { // "I read these": a JSON array of {msgId, roleId (the reader), ...}; each sender is told
            com.alibaba.fastjson.JSONArray read = new com.alibaba.fastjson.JSONArray();
            for (Object o : JSON.parseArray(r.getContent())) {
                JSONObject entry = (JSONObject) o;
                Sent s = findSent(entry.getString("msgId"));
                String reader = entry.getString("roleId");
                if (s == null || !roles.contains(reader) || !s.receivers.contains(reader)) {
                    continue;
                }
                read.add(entry);
                if (s.readers.add(reader)) {
                    JSONObject told = new JSONObject();
                    told.put("msgId", s.message.getMsgId());
                    told.put("roleId", reader);
                    told.put("userName", entry.getString("userName"));
                    VWTProtocol.MessageRelated note = VWTProtocol.MessageRelated.newBuilder()
                            .setRequestId(UUID.randomUUID().toString()).setType(1).setDestinationType(1)
                            .setTaskId(r.getTaskId()).setServerTime(now()).setToRoleId(s.message.getFrom())
                            .setContent(told.toJSONString()).build();
                    push(s.message.getFrom(), note.getRequestId(), packet(Packet.MessageType.REQUEST, Head.MessageRelated, note.toByteString(), null));
                }
            }
            // the reader hears which receipts were taken (its client stops waiting on them)
            VWTProtocol.MessageRelated taken = r.toBuilder().setContent(read.toJSONString()).setServerTime(now()).build();
            reply(ctx, Head.MessageRelated, response(r.getRequestId(), 0).setType(1).setServerTime(taken.getServerTime())
                    .setResponseContent(taken.toByteString()).build(), null);
        } else if (r.getType() == 2) { // recall
            JSONObject c = JSON.parseObject(r.getContent());
            Sent s = findSent(c.getString("msgId"));
            long serverTime = now();
            if (s == null || !s.message.getFrom().equals(c.getString("roleId")) || !roles.contains(c.getString("roleId"))) {
                reply(ctx, Head.MessageRelated, response(r.getRequestId(), -1).setType(3).build(), null);
                return;
            }
            sent.remove(s);
            reply(ctx, Head.MessageRelated, response(r.getRequestId(), 0).setType(3).setServerTime(serverTime).build(), null);
            JSONObject recall = new JSONObject();
            recall.put("msgId", s.message.getMsgId());
            recall.put("roleId", s.message.getFrom());
            recall.put("userName", c.getString("userName"));
            for (String to : s.receivers) {
                VWTProtocol.MessageRelated note = VWTProtocol.MessageRelated.newBuilder()
                        .setRequestId(UUID.randomUUID().toString()).setType(2).setDestinationType(1)
                        .setTaskId(r.getTaskId()).setServerTime(serverTime).setToRoleId(to)
                        .setContent(recall.toJSONString()).build();
                push(to, note.getRequestId(), packet(Packet.MessageType.REQUEST, Head.MessageRelated, note.toByteString(), null));
            }
        }
    }

    private void requestAction(ChannelHandlerContext ctx, Packet p) throws Exception {
        VWTProtocol.RequestAction a = VWTProtocol.RequestAction.parseFrom(p.getBody());
        JSONObject c = a.getContent().isEmpty() ? new JSONObject() : JSON.parseObject(a.getContent());
        List<String> roles = ctx.channel().attr(ROLES).get();
        switch (a.getType()) {
            case 4: { // numbers the client missed: send again what is still waiting
                Map<String, Packet> waiting = pending.get(c.getString("roleId"));
                List<String> seqs = ids(c.getString("seqs"));
                if (waiting != null && roles.contains(c.getString("roleId"))) {
                    for (Packet w : new ArrayList<>(waiting.values())) {
                        if (w.getHead() == Head.ImMessage
                                && seqs.contains(String.valueOf(VWTProtocol.ImMessage.parseFrom(w.getBody()).getSequence()))) {
                            ctx.writeAndFlush(w);
                        }
                    }
                }
                break;
            }
            case 8: { // who read a message
                Sent s = findSent(c.getString("msgId"));
                VWTProtocol.Response.Builder r = response(a.getRequestId(), s == null ? -1 : 0).setType(2);
                if (s != null) {
                    List<String> unread = new ArrayList<>(s.receivers);
                    unread.removeAll(s.readers);
                    JSONObject who = new JSONObject();
                    who.put("readRoleIds", String.join(",", s.readers));
                    who.put("NoReadRoleIds", String.join(",", unread));
                    r.setResponseContent(ByteString.copyFromUtf8(who.toJSONString()));
                }
                reply(ctx, Head.MessageRelated, r.build(), null);
                break;
            }
            case 9: { // a token for the group's QR code
                JSONObject g = group(c.getLongValue("taskId"));
                if (g == null || !ids(g.getString("groupMembers")).contains(c.getString("roleId"))) {
                    reply(ctx, Head.RequestAction, response(a.getRequestId(), -1).setType(9).build(), null);
                    break;
                }
                if (g.getString("token") == null) {
                    g.put("token", UUID.randomUUID().toString().replace("-", ""));
                }
                JSONObject t = new JSONObject();
                t.put("token", g.getString("token"));
                t.put("taskId", g.getLongValue("groupId"));
                reply(ctx, Head.RequestAction, response(a.getRequestId(), 0).setType(9).setServerTime(now())
                        .setResponseContent(ByteString.copyFromUtf8(t.toJSONString())).build(), null);
                break;
            }
            case 10: { // the groups of the logged-in roles
                VWTProtocol.MyGroupList.Builder list = VWTProtocol.MyGroupList.newBuilder();
                for (JSONObject g : store.rows(GROUPS)) {
                    for (String roleId : ids(c.getString("roleIds"))) {
                        if (roles.contains(roleId) && "my".equals(g.getString("kind")) && g.getIntValue("destroy") == 0
                                && ids(g.getString("groupMembers")).contains(roleId)) {
                            list.addMyGroups(myGroup(g, 99, g.getString("createUserId"), roleId));
                        }
                    }
                }
                reply(ctx, Head.RequestAction, response(a.getRequestId(), 0).setType(10).setServerTime(now()).build(),
                        list.build().toByteString());
                break;
            }
            case 11: { // the group of a department
                JSONObject g = store.find(GROUPS, "deptId", c.getString("deptId"));
                VWTProtocol.MyGroup group = g == null ? VWTProtocol.MyGroup.getDefaultInstance()
                        : myGroup(g, 99, g.getString("createUserId"), c.getString("roleId")).build();
                reply(ctx, Head.RequestAction, response(a.getRequestId(), g == null ? 1 : 0).setType(11).setServerTime(now())
                        .setResponseContent(group.toByteString()).build(), group.toByteString());
                break;
            }
            default: // 0/2 (un)subscribe: nothing to answer
                break;
        }
    }

    private void myGroupRequest(ChannelHandlerContext ctx, Packet p) throws Exception {
        VWTProtocol.MyGroup req = VWTProtocol.MyGroup.parseFrom(p.getBody());
        String from = req.getFrom();
        if (!loggedIn(ctx, from)) {
            reply(ctx, Head.MyGroup, response(req.getRequestId(), -1).build(), null);
            return;
        }
        JSONObject g = req.getType() == 1 ? null : group(req.getGroupId());
        if (req.getType() != 1 && (g == null || g.getIntValue("destroy") == 1)) {
            reply(ctx, Head.MyGroup, response(req.getRequestId(), -3001).build(), null);
            return;
        }
        boolean owner = g != null && from.equals(g.getString("createUserId"));
        List<String> ops = ids(req.getOperationMembers());
        List<String> notify; // who hears of the change besides the requester
        int pushType = req.getType();
        switch (req.getType()) {
            case 1:
                if (req.getIsLeastOrganization()) { // a department's team: one a department, named after it, its members in
                    g = store.find(GROUPS, "deptId", req.getDeptId());
                    if (g == null) {
                        JSONObject dept = store.find("departments", "id", req.getDeptId());
                        List<String> staff = new ArrayList<>(ops);
                        for (JSONObject m : store.all("members", "orgNum", req.getDeptId())) {
                            staff.add(m.getString("id"));
                        }
                        g = createGroup("my", dept == null || req.getGroupName().length() > 0 ? req.getGroupName()
                                : dept.getString("partName"), req.getCreateUserId(), staff);
                        g.put("deptId", req.getDeptId());
                        g.put("isLeastOrganization", true);
                    } else {
                        changeMembers(g, ids(req.getCreateUserId()), new ArrayList<>());
                    }
                } else {
                    g = createGroup("my", req.getGroupName(), from, ops);
                }
                notify = ids(g.getString("groupMembers"));
                break;
            case 2:
            case 7:
            case 6:
                if (!owner) {
                    reply(ctx, Head.MyGroup, response(req.getRequestId(), -3002).build(), null);
                    return;
                }
                if (req.getType() == 2) {
                    g.put("groupName", req.getGroupName());
                } else if (req.getType() == 7) {
                    g.put("announcement", req.getAnnouncement());
                    g.put("announcementTime", now());
                } else {
                    g.put("avatar", saveFile(g.getLongValue("groupId") + ".png", p.getFileData()));
                }
                notify = ids(g.getString("groupMembers"));
                break;
            case 3: // the creator quits: the group is dissolved
                if (!owner) {
                    reply(ctx, Head.MyGroup, response(req.getRequestId(), -3002).build(), null);
                    return;
                }
                notify = ids(g.getString("groupMembers"));
                g.put("destroy", 1);
                break;
            case 4:
            case 9:
            case 12:
                if (req.getType() != 9 && !owner) {
                    reply(ctx, Head.MyGroup, response(req.getRequestId(), -3002).build(), null);
                    return;
                }
                if (req.getType() == 12) { // those sent whom the company no longer has are taken out
                    List<String> gone = new ArrayList<>();
                    for (String m : ops) {
                        if (store.find("members", "id", m) == null) {
                            gone.add(m);
                        }
                    }
                    changeMembers(g, new ArrayList<>(), gone);
                } else {
                    changeMembers(g, ops, new ArrayList<>());
                }
                notify = ids(g.getString("groupMembers"));
                pushType = req.getType() == 9 ? 4 : req.getType();
                break;
            case 5: { // remove members (owner) or leave (oneself)
                if (!owner && !(ops.size() == 1 && ops.get(0).equals(from))) {
                    reply(ctx, Head.MyGroup, response(req.getRequestId(), -3002).build(), null);
                    return;
                }
                notify = ids(g.getString("groupMembers"));
                changeMembers(g, new ArrayList<>(), ops);
                if (ids(g.getString("groupMembers")).size() < 2) {
                    g.put("destroy", 1);
                }
                break;
            }
            case 14: { // a member asks the owner to let someone in by the group's QR code
                if (g.getString("token") == null || !g.getString("token").equals(req.getToken())) {
                    reply(ctx, Head.MyGroup, response(req.getRequestId(), -3003).build(), null);
                    return;
                }
                notify = ids(g.getString("createUserId"));
                VWTProtocol.MyGroup answer = myGroup(g, 14, from, from).setQRCodeCreater(req.getQRCodeCreater())
                        .setOperationMembers(req.getOperationMembers()).build();
                reply(ctx, Head.MyGroup, response(req.getRequestId(), 0).setServerTime(now())
                        .setResponseContent(answer.toByteString()).build(), null);
                for (String member : notify) {
                    VWTProtocol.MyGroup push = myGroup(g, 14, from, member).setQRCodeCreater(req.getQRCodeCreater())
                            .setOperationMembers(req.getOperationMembers()).build();
                    push(member, push.getRequestId(), packet(Packet.MessageType.REQUEST, Head.MyGroup, push.toByteString(), null));
                }
                return;
            }
            default:
                reply(ctx, Head.MyGroup, response(req.getRequestId(), -3004).build(), null);
                return;
        }
        g.put("serverTime", now());
        VWTProtocol.MyGroup answer = myGroup(g, pushType, from, from).setOperationMembers(req.getOperationMembers()).build();
        reply(ctx, Head.MyGroup, response(req.getRequestId(), 0).setServerTime(g.getLongValue("serverTime"))
                .setResponseContent(answer.toByteString()).build(), null);
        notify.remove(from);
        if (req.getType() == 5) { // those taken out hear type 8, the others type 5
            List<String> removed = new ArrayList<>(ops);
            removed.remove(from);
            notify.removeAll(removed);
            pushMyGroup(g, removed, 8, from, req.getOperationMembers());
        }
        pushMyGroup(g, notify, pushType, from, req.getOperationMembers());
    }

    private void taskGroupRequest(ChannelHandlerContext ctx, Packet p) throws Exception {
        VWTProtocol.TaskGroup req = VWTProtocol.TaskGroup.parseFrom(p.getBody());
        String from = req.getCreateUserTel();
        if (!loggedIn(ctx, from)) {
            reply(ctx, Head.TaskGroup, response(req.getRequestId(), -1).build(), null);
            return;
        }
        JSONObject g = req.getType() == 1 ? null : group(req.getTaskId());
        if (req.getType() != 1 && g == null) {
            reply(ctx, Head.TaskGroup, response(req.getRequestId(), -3001).build(), null);
            return;
        }
        List<String> ops = ids(req.getTaskMembers());
        List<String> before = g == null ? new ArrayList<>() : ids(g.getString("groupMembers"));
        switch (req.getType()) {
            case 1:
                g = createGroup("task", req.getTaskName().isEmpty() ? "群聊" : req.getTaskName(), from, ops);
                break;
            case 2:
                g.put("groupName", req.getTaskName());
                break;
            case 3: // the group as it stands
                reply(ctx, Head.TaskGroup, response(req.getRequestId(), 0).setServerTime(g.getLongValue("serverTime"))
                        .setResponseContent(ByteString.copyFromUtf8(taskGroupJson(g))).build(), null);
                return;
            case 4:
                changeMembers(g, ops, new ArrayList<>());
                break;
            case 5:
                changeMembers(g, new ArrayList<>(), ops);
                break;
            case 6: // join with the group's QR token
                if (g.getString("token") == null || !g.getString("token").equals(req.getToken())) {
                    reply(ctx, Head.TaskGroup, response(req.getRequestId(), -3003).build(), null);
                    return;
                }
                changeMembers(g, ids(from), new ArrayList<>());
                break;
            case 8:
                List<String> members = new ArrayList<>(ops);
                members.add(0, g.getString("createUserId"));
                g.put("groupMembers", String.join(",", new LinkedHashSet<>(members)));
                break;
            default:
                reply(ctx, Head.TaskGroup, response(req.getRequestId(), -3004).build(), null);
                return;
        }
        g.put("serverTime", now());
        reply(ctx, Head.TaskGroup, response(req.getRequestId(), 0).setServerTime(g.getLongValue("serverTime"))
                .setResponseContent(ByteString.copyFromUtf8(taskGroupJson(g))).build(), null);
        Set<String> notify = new LinkedHashSet<>(before);
        notify.addAll(ids(g.getString("groupMembers")));
        notify.remove(from);
        for (String member : notify) {
            VWTProtocol.TaskGroup push = taskGroup(g, req.getType(), member);
            push(member, push.getRequestId(), packet(Packet.MessageType.REQUEST, Head.TaskGroup, push.toByteString(), null));
        }
    }

    private void history(ChannelHandlerContext ctx, Packet p) throws Exception {
        VWTProtocol.ImMessageHis his = VWTProtocol.ImMessageHis.parseFrom(p.getBody());
        String roleId = his.getRoleId();
        if (!loggedIn(ctx, roleId)) {
            reply(ctx, Head.ImMessageHis, response(his.getRequestId(), -1).build(), null);
            return;
        }
        long since = System.currentTimeMillis() - his.getDays() * 24L * 3600 * 1000;
        VWTProtocol.ImMessageList.Builder messages = VWTProtocol.ImMessageList.newBuilder();
        for (Sent s : sent) {
            if (s.message.getServerTime() >= since && (s.message.getFrom().equals(roleId) || s.receivers.contains(roleId))) {
                messages.addImMessages(s.message.toBuilder().setTo(s.message.getTargetType() == 1 ? s.message.getTo() : roleId));
            }
        }
        VWTProtocol.ImGroupList.Builder groups = VWTProtocol.ImGroupList.newBuilder();
        for (JSONObject g : store.rows(GROUPS)) {
            if (g.getIntValue("destroy") == 0 && ids(g.getString("groupMembers")).contains(roleId)) {
                groups.addTaskGroups(taskGroup(g, "task".equals(g.getString("kind")) ? 2 : 3, roleId));
            }
        }
        VWTProtocol.ImMessageHisList list = VWTProtocol.ImMessageHisList.newBuilder()
                .setImGroupList(groups).setImMessageList(messages).build();
        reply(ctx, Head.ImMessageHis, response(his.getRequestId(), 0).setServerTime(now())
                .setResponseContent(list.toByteString()).build(), null);
    }

    private class Handler extends SimpleChannelInboundHandler<Packet> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Packet p) throws Exception {
            if (p.getMessageType() == Packet.MessageType.RESPONSE) { // an acknowledgement: body = the push's requestId
                if (ctx.channel().attr(ROLES).get() != null) {
                    acknowledged(ctx, p.getBody().toStringUtf8());
                }
                return;
            }
            if (p.getHead() == Head.LOGIN) {
                login(ctx, p);
                return;
            }
            if (ctx.channel().attr(ROLES).get() == null) { // nothing but a login before a login
                ctx.close();
                return;
            }
            switch (p.getHead()) {
                case HEARTBEAT:
                    VWTProtocol.HeartBeat beat = VWTProtocol.HeartBeat.parseFrom(p.getBody());
                    reply(ctx, Head.HEARTBEAT, response(beat.getRequestId(), 0).setServerTime(now()).build(), null);
                    break;
                case ImMessage:
                    imMessage(ctx, p);
                    break;
                case MessageRelated:
                    messageRelated(ctx, p);
                    break;
                case RequestAction:
                    requestAction(ctx, p);
                    break;
                case MyGroup:
                    myGroupRequest(ctx, p);
                    break;
                case TaskGroup:
                    taskGroupRequest(ctx, p);
                    break;
                case ImMessageHis:
                    history(ctx, p);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            List<String> roles = ctx.channel().attr(ROLES).get();
            if (roles != null) {
                for (String roleId : roles) {
                    online.remove(roleId, ctx.channel());
                }
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            System.err.println("im: " + cause);
            ctx.close();
        }
    }
}
