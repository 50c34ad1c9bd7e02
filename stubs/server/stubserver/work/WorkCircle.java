// Stands in for the backend of the work circle (1401-1411): posts with pictures ("posts"; the pictures of the
// uploaded zip are kept in "files" and served under {sysUrl}group1/), comments ("postReplies") and likes
// ("postLikes"), as the members of a company ("members") see them. A new post is told to the colleagues who see it, a
// comment to the post's sender and to the member replied to, over the IM socket to those online (ImServer.pushWorkCircle).
package stubserver.work;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.Gateway;
import stubserver.Store;
import stubserver.StubServer;
import stubserver.im.Im;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class WorkCircle {

    private WorkCircle() {}

    static void register(StubServer server) {
        // 1401 the company's feed {userName, corpId, pageIndex, pageSize, lastTime}; 1402 one member's posts
        // {senderPhoneNumber, userName, pageIndex, pageSize}
        server.gateway.on("1401", call -> feed(call, null));
        server.gateway.on("1402", call -> feed(call, call.body.getString("senderPhoneNumber")));
        // 1409 one post {pk_message, userName}
        server.gateway.on("1409", call -> {
            JSONObject post = call.store.find("posts", "pk_message", call.body.getString("pk_message"));
            if (post == null || !visible(call.store, post, call.body.getString("userName"))) {
                return new Gateway.Reply("-1010", "the post does not exist", null);
            }
            List<JSONObject> one = new ArrayList<>();
            one.add(post);
            return page(call.store, one, 0);
        });
        // 1403 publish (multipart, pictures zipped in part "fileName") {content, senderPhoneNumber, pk_corp, sendType,
        // urlLink?, reserve1?, scope 1 all / 2 chosen, receiver "a;b", reminderIds "a;b"}
        server.gateway.on("1403", call -> {
            JSONObject sender = call.store.find("members", "id", call.body.getString("senderPhoneNumber"));
            if (sender == null) {
                return new Gateway.Reply("-1", "not a member", null);
            }
            JSONObject post = new JSONObject();
            post.put("pk_message", call.store.nextId());
            post.put("sender", sender.getString("memberName"));
            post.put("senderPhoneNumber", sender.getString("id"));
            post.put("corpId", sender.getString("corpId"));
            post.put("sendtime", now());
            for (String k : new String[]{"content", "sendType", "urlLink", "reserve1", "scope", "receiver", "reminderIds"}) {
                post.put(k.equals("sendType") ? "sendtype" : k, call.body.getString(k));
            }
            byte[] zip = call.request.files.get("fileName");
            if (zip != null) {
                post.put("image", pictures(call.store, zip));
            }
            call.store.add("posts", post);
            for (JSONObject m : call.store.all("members", "corpId", post.getString("corpId"))) {   // the colleagues who see it
                if (!m.getString("id").equals(sender.getString("id")) && visible(call.store, post, m.getString("id"))) {
                    Im.of(call.server).pushWorkCircle(m.getString("id"), 1, "");   // a new post carries nothing
                }
            }
            return new JSONObject().fluentPut("pk_message", post.getString("pk_message"));
        });
        // 1405 delete a post {pk_message, userName}: its sender only
        server.gateway.on("1405", call -> {
            JSONObject post = call.store.find("posts", "pk_message", call.body.getString("pk_message"));
            if (post == null || !post.getString("senderPhoneNumber").equals(call.body.getString("userName"))) {
                return new Gateway.Reply("-1", "not your post", null);
            }
            call.store.rows("posts").remove(post);
            return new JSONObject();
        });
        // 1406 comment {pk_message, sendType 1, content, senderPhoneNumber, receiverPhoneNumber} -> {pk_reply}
        server.gateway.on("1406", call -> {
            JSONObject post = call.store.find("posts", "pk_message", call.body.getString("pk_message"));
            JSONObject sender = call.store.find("members", "id", call.body.getString("senderPhoneNumber"));
            if (post == null || sender == null) {
                return new Gateway.Reply("-1010", "the post does not exist", null);
            }
            JSONObject reply = new JSONObject();
            reply.put("pk_reply", call.store.nextId());
            reply.put("pk_message", post.getString("pk_message"));
            reply.put("sendType", "1");
            reply.put("content", call.body.getString("content"));
            reply.put("sender", sender.getString("memberName"));
            reply.put("senderPhoneNumber", sender.getString("id"));
            String to = call.body.getString("receiverPhoneNumber");
            JSONObject receiver = to == null || to.isEmpty() ? null : call.store.find("members", "id", to);
            reply.put("receiverPhoneNumber", receiver == null ? "" : receiver.getString("id"));
            reply.put("receiver", receiver == null ? "" : receiver.getString("memberName"));
            reply.put("sendTime", String.valueOf(System.currentTimeMillis()));   // ms, as the app reads it
            call.store.add("postReplies", reply);
            for (String id : new LinkedHashSet<>(Arrays.asList(post.getString("senderPhoneNumber"), reply.getString("receiverPhoneNumber")))) {
                if (!id.isEmpty() && !id.equals(sender.getString("id"))) {   // the post's sender and the member replied to
                    Im.of(call.server).pushWorkCircle(id, 2, alert(post, reply).toJSONString());
                }
            }
            return new JSONObject().fluentPut("pk_reply", reply.getString("pk_reply"));
        });
        // 1407 like / 1408 unlike {pk_message, senderPhoneNumber} -> the post's likers {memberName, memberPhone}
        server.gateway.on("1407", call -> like(call, true));
        server.gateway.on("1408", call -> like(call, false));
        // 1410 delete a comment {replyId}
        server.gateway.on("1410", call -> {
            JSONObject reply = call.store.find("postReplies", "pk_reply", call.body.getString("replyId"));
            if (reply == null) {
                return new Gateway.Reply("-1010", "the comment does not exist", null);
            }
            call.store.rows("postReplies").remove(reply);
            return new JSONObject();
        });
        // 1411 who a post went to {pkMessage, corpId} -> [{receiver, receiverName, content}]
        server.gateway.on("1411", call -> {
            JSONObject post = call.store.find("posts", "pk_message", call.body.getString("pkMessage"));
            JSONArray list = new JSONArray();
            if (post != null && post.getString("receiver") != null) {
                for (String id : post.getString("receiver").split(";")) {
                    JSONObject m = call.store.find("members", "id", id);
                    if (m != null) {
                        list.add(new JSONObject().fluentPut("receiver", id).fluentPut("receiverName", m.getString("memberName"))
                                .fluentPut("content", post.getString("content")));
                    }
                }
            }
            return list;
        });
    }

    /** Newest first, the page asked for, with how many posts came after lastTime. */
    private static Object feed(Gateway.Call call, String sender) {
        String member = call.body.getString("userName");
        JSONObject me = call.store.find("members", "id", member);
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject post : call.store.rows("posts")) {
            if (me != null && me.getString("corpId").equals(post.getString("corpId")) && visible(call.store, post, member)
                    && (sender == null || sender.equals(post.getString("senderPhoneNumber")))) {
                posts.add(post);
            }
        }
        posts.sort((a, b) -> {   // newest first; within one second the later post first
            int byTime = b.getString("sendtime").compareTo(a.getString("sendtime"));
            return byTime != 0 ? byTime : b.getString("pk_message").compareTo(a.getString("pk_message"));
        });
        String lastTime = call.body.getString("lastTime");
        int newer = 0;
        for (JSONObject post : posts) {
            newer += lastTime != null && !lastTime.isEmpty() && post.getString("sendtime").compareTo(lastTime) > 0 ? 1 : 0;
        }
        int size = call.body.getIntValue("pageSize");
        int from = size <= 0 ? 0 : Math.max(0, call.body.getIntValue("pageIndex") - 1) * size;
        List<JSONObject> shown = from >= posts.size() ? new ArrayList<>()
                : posts.subList(from, size <= 0 ? posts.size() : Math.min(posts.size(), from + size));
        return page(call.store, shown, newer);
    }

    /** A post for all (scope 1) is seen by the company; one for chosen members (scope 2) by its receivers. */
    private static boolean visible(Store store, JSONObject post, String member) {
        return !"2".equals(post.getString("scope"))
                || Arrays.asList(String.valueOf(post.getString("receiver")).split(";")).contains(member)
                || String.valueOf(member).equals(post.getString("senderPhoneNumber"));
    }

    /** {content, reply (comments, and one sendType 2 row of likers a post), remind, secret, refreshCount} */
    private static JSONObject page(Store store, List<JSONObject> posts, int refreshCount) {
        JSONArray replies = new JSONArray();
        JSONArray reminds = new JSONArray();
        JSONArray secrets = new JSONArray();
        for (JSONObject post : posts) {
            String pk = post.getString("pk_message");
            replies.addAll(store.all("postReplies", "pk_message", pk));
            JSONObject likes = likers(store, pk);
            if (!likes.getString("memberPhone").isEmpty()) {
                replies.add(new JSONObject().fluentPut("pk_message", pk).fluentPut("sendType", "2")
                        .fluentPut("memo", likes.getString("memberPhone")).fluentPut("memberName", likes.getString("memberName")));
            }
            String remind = post.getString("reminderIds");
            for (String id : remind == null ? new String[0] : remind.split(";")) {
                JSONObject m = store.find("members", "id", id);
                if (m != null) {
                    reminds.add(new JSONObject().fluentPut("pk_message", pk).fluentPut("pk_remind", pk + "_" + id)
                            .fluentPut("receiverid", id).fluentPut("receiver", m.getString("memberName"))
                            .fluentPut("senderid", post.getString("senderPhoneNumber")).fluentPut("sender", post.getString("sender"))
                            .fluentPut("createtime", post.getString("sendtime")));
                }
            }
            if ("2".equals(post.getString("scope"))) {
                secrets.add(new JSONObject().fluentPut("pkMessage", pk).fluentPut("isSecret", 1));
            }
        }
        JSONObject body = new JSONObject();
        body.put("content", posts);
        body.put("reply", replies);
        body.put("remind", reminds);
        body.put("secret", secrets);
        body.put("refreshCount", refreshCount);
        return body;
    }

    private static Object like(Gateway.Call call, boolean like) {
        String pk = call.body.getString("pk_message");
        String member = call.body.getString("senderPhoneNumber");
        if (call.store.find("posts", "pk_message", pk) == null) {
            return new Gateway.Reply("-1010", "the post does not exist", null);
        }
        synchronized (WorkCircle.class) {
            call.store.rows("postLikes").removeIf(l -> pk.equals(l.getString("pk_message")) && member.equals(l.getString("memberId")));
            if (like) {
                call.store.add("postLikes", new JSONObject().fluentPut("pk_message", pk).fluentPut("memberId", member));
            }
        }
        return likers(call.store, pk);
    }

    /** The post's likers: {memberPhone "id,id", memberName "name,name"} in the order they liked. */
    private static JSONObject likers(Store store, String pk) {
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (JSONObject l : store.all("postLikes", "pk_message", pk)) {
            JSONObject m = store.find("members", "id", l.getString("memberId"));
            ids.add(l.getString("memberId"));
            names.add(m == null ? "" : m.getString("memberName"));
        }
        return new JSONObject().fluentPut("memberPhone", String.join(",", ids)).fluentPut("memberName", String.join(",", names));
    }

    /**
     * A comment as the member told of it sees it (the app's WorkCircleReply): type 1 a comment, its id, text, sender,
     * the member it answers and its time (ms); the post's id, kind (sendType), text and first picture.
     */
    private static JSONObject alert(JSONObject post, JSONObject reply) {
        String image = post.getString("image");
        return new JSONObject().fluentPut("type", 1).fluentPut("replyId", reply.getString("pk_reply"))
                .fluentPut("replyContent", reply.getString("content")).fluentPut("sendPersonName", reply.getString("sender"))
                .fluentPut("sendPersonCell", reply.getString("senderPhoneNumber")).fluentPut("receiverPersonName", reply.getString("receiver"))
                .fluentPut("sendTime", reply.getString("sendTime")).fluentPut("messageId", post.getString("pk_message"))
                .fluentPut("sendType", post.getIntValue("sendtype")).fluentPut("content", post.getString("content"))
                .fluentPut("filePath", image == null || image.isEmpty() ? "" : image.split(";")[0].split(",")[0]);
    }

    /** Keeps each picture of the zip as a file and returns them as "thumb,big;..." (one file stands for both). */
    private static String pictures(Store store, byte[] zip) throws Exception {
        List<String> paths = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                if (e.isDirectory()) {
                    continue;
                }
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                in.transferTo(data);
                String name = e.getName().substring(e.getName().lastIndexOf('/') + 1);
                String path = "group1/circle/" + UUID.randomUUID().toString().replace("-", "") + "/" + name;
                store.add("files", new JSONObject().fluentPut("path", path).fluentPut("data", data.toByteArray()));
                paths.add(path + "," + path);
            }
        }
        return String.join(";", paths);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
