/*
 * Sends chat messages to the server and tracks burn-after-reading countdowns, behind one shared
 * instance. sendMsgTask runs on a three-thread pool: it builds a VWTProtocol.ImMessage from a
 * ChatEntity, then reqServerByResp sends it through ChatConnection and polls msgState for the
 * Response stored under the message UUID. The ResultCallback built in sendMsgTask turns the
 * outcome into database updates through MessageManager and broadcasts on the V3 action.
 * startFireMsgDel, stopOneThread and the MyCountDown timers share countDownMap, keyed by member ID
 * plus message ID. quiteExecutor tears all of this down and drops the instance.
 */
package com.bramero.vwechat.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.VWTProtocol.ImMessage.Builder;
import com.bramero.vwechat.netty.VWTProtocol.Packet.Head;
import com.bramero.vwechat.netty.VWTProtocol.Response;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.message.db.MsgRelatedSharedPre;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatType;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.ui.im.model.IMTypeMach;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatOp {
    /**
     * Three worker threads, so at most three messages can be sending and polling at the same time;
     * any further tasks wait in the pool's queue.
     */
    private ExecutorService executorService = null;
    private static volatile ChatOp instance;
    /**
     * Checked on every pass of the reqServerByResp loop; quiteExecutor clears it so running loops
     * exit on their next pass and report the timeout error.
     */
    boolean isNormal = true;  //是否正在运行
    /**
     * Upper bound on how long reqServerByResp waits for a response: 60,000 ms, after which it
     * calls onError with -9999.
     */
    private final long NETTY_WAIT = 60 * 1000;
    private final Context ctx;
    /**
     * Responses keyed by message UUID; reqServerByResp removes an entry as soon as it reads it,
     * and also on timeout, so each response is used at most once.
     */
    public ConcurrentHashMap<String, VWTProtocol.Response> msgState = new ConcurrentHashMap<String, VWTProtocol.Response>();
    MessageManager imDao;
    /**
     * Limit tested by isMaxFireSize: once five countdowns are tracked it reports true.
     */
    private final static int maxSize = 5;
    /**
     * Keys are LoginUtil.getMemberID() followed by the message ID, the same form used by
     * startFireMsgDel, stopOneThread and MyCountDown.onFinish.
     */
    Map<String,MyCountDown> countDownMap = new HashMap<>();
    /**
     * Keeps the application context rather than the caller's context, so the singleton does not
     * hold on to the Context object it was created with.
     */
    private ChatOp(Context context){
        ctx = context.getApplicationContext();
        imDao = MessageManager.getInstance(ctx);
        executorService = Executors.newFixedThreadPool(3);
        isNormal = true ;
    }
    
    /**
     * Double-checked locking on the volatile field; the context is used only when the instance is
     * first built, and later calls ignore it until quiteExecutor sets the instance back to null.
     */
    public static ChatOp getInstance(Context contexts){
        if(instance == null){
            synchronized (ChatOp.class){
                if(instance == null)
                    instance = new ChatOp(contexts);
            }
        }
        return instance;
    }
    /**
     * Normalises optional string fields before they go into the protobuf builder: null, any casing
     * of "null", blank and the select-prompt placeholder become "", and a leading lowercase "null"
     * is cut off, e.g. "nullabc " gives "abc".
     */
    private String doEmpty(String v) {
        if (v == null || v.equalsIgnoreCase("null") || v.trim().equals("")
                || v.trim().equals("－请选择－")) {
            v = "";
        } else if (v.startsWith("null"))
            v = v.substring(4);
        return v.trim();
    }

    /**
     * Runs when the server answers with code 0: content is JSON carrying serverTime, and for some
     * messages fileAddr and members. The entity is updated in the database, and a V3 broadcast of
     * type 1001 is always sent from the finally block.
     */
    private void onSuccessLogic(final ChatEntity chatEntity, final String content) {
        try {
            JSONObject resp = new JSONObject(content);
            long sndtim = resp.getLong("serverTime");
            chatEntity.setReserve1("200");
            chatEntity.setTvInfoTime(sndtim + "");
            // 发送成功
            String fileAddr = "";
            // The server's fileAddr is read only for image, voice, video and file messages; if the
            // key is missing, reserve2 is set to an empty string.
            if ((!ChatType.TEXT.getValue().equals(chatEntity.getReserve3()) || 3 != chatEntity.getProtrait())
                    && (ChatType.IMAGE.getValue().equals(chatEntity.getReserve3()) ||
                    ChatType.VOICE.getValue().equals(chatEntity.getReserve3())
                    || ChatType.VIDEO.getValue().equals(chatEntity.getReserve3()) || ChatType.FILE
                    .getValue().equals(chatEntity.getReserve3()))) {
                try {
                    fileAddr = resp.getString("fileAddr");
                } catch (JSONException e) {

                }
            }
            chatEntity.setReserve2(fileAddr);
            // updateMsg returning 0 means no row changed, in which case the same update is tried
            // exactly once more.
            if (imDao.updateMsg(chatEntity) == 0) {
                imDao.updateMsg(chatEntity);
            }
            //更新“未读人员”数据库数据
            if (2 == chatEntity.getProtrait()) {
                // For protrait 2, the only value that sendMsgTask sends with needAck set, the
                // unread member list is saved per message UUID in MsgRelatedSharedPre.
                String unReadPersons;
                try {
                    unReadPersons = resp.getString("members");
                } catch (JSONException e) {
                    // If the response has no members key, the list's stored reserve1 is used
                    // instead.
                    unReadPersons = imDao.getListInfoByListId(chatEntity.getListId(), chatEntity.getLoginNum()).getReserve1();
                }
                MsgRelatedSharedPre preMsgId = new MsgRelatedSharedPre(ctx);
                preMsgId.saveUnReadPersons(chatEntity.getUuid(), unReadPersons);
            }
        } catch (JSONException e) {
            // A malformed response, or one without serverTime, marks the message state as "false"
            // and keeps its existing time.
            e.printStackTrace();
            imDao.updateMsgState(chatEntity.getId(), "false", chatEntity.getTvInfoTime());
        } finally {
            // Sent on success and on parse failure alike so the screen listening for V3 refreshes
            // this message; isFire is added only for protrait 9.
            Intent toV3 = new Intent("com.bramero.vwechat.V3");
            toV3.putExtra("TASKID", chatEntity.getListId());
            toV3.putExtra("MSGID", chatEntity.getUuid());
            toV3.putExtra("type", 1001);
            if (chatEntity.getProtrait() == 9) {
                toV3.putExtra("isFire", true);
            }
            ctx.sendBroadcast(toV3);
        }
    }

    /**
     * Polls about every 10 ms for up to 60 s. A send is attempted on passes 0, 500, 1000 and so on
     * while nothing has gone out, so within the window there are at most about 12 attempts (6000
     * passes / 500). Exactly one of onSuccess, onError or the -2003 handling finishes the wait;
     * onRemind may come before it.
     */
    private void reqServerByResp(String msgUUID, boolean isFile, Builder responseBuilder, byte[] content, ResultCallback rscallback) {
        long time = System.currentTimeMillis();
        int loopCount = 0;
        boolean req = false;
        while (isNormal && System.currentTimeMillis() - time < NETTY_WAIT) {
           
            // req is true once sendMsgOrFile has reported that the request went out, so only then
            // is a response looked for.
            if (req) {
                Response response = msgState.get(msgUUID);
                if (null != response) {
                    msgState.remove(msgUUID);
                    // Code 0 is success, -2003 closes a conversation, other negative codes drop
                    // the connection and retry, and positive codes are final errors.
                    int state = response.getResponseCode() ;
                    if (state == 0) {
                        // 发送成功
                        rscallback.onSuccess(response.getResponseContent().toStringUtf8());
                        return;
                    } else if (state < 0) {
                        // For -2003 the content JSON names a taskId: onError runs, that list is
                        // deleted for the current member, and a V3 broadcast of type 100 with
                        // closeId is sent. A parse failure skips these steps silently, but the
                        // method still returns.
                        if(state == -2003){
                            try {
                                JSONObject jsonObject = new JSONObject(response.getResponseContent().toStringUtf8());
                                String taskId = jsonObject.getString("taskId");
                                rscallback.onError(response.getResponseCode(),
                                        response.getResponseContent().toStringUtf8());
                                imDao.deleteInfoByList(taskId, LoginUtil.getMemberID());
                                //发送广播
                                Intent v3i = new Intent("com.bramero.vwechat.V3");
                                v3i.putExtra("closeId", taskId);
                                v3i.putExtra("type", 100);
                                ctx.sendBroadcast(v3i);
                            }catch (Exception e){

                            }
                            return;
                        }
                        // Any other negative code is logged and the connection is dropped, and req
                        // is reset so the message is sent again.
                        LogFileUtil.getInstance().writeDefaultLog("errorConn连接异常：" + response.getResponseCode());
                        ChatConnection.getInstance().onDisconnected(ctx);
                        req = false;
                        // continue skips the sleep and the counter increment, so the next pass
                        // tests the same loopCount; if it is a multiple of 500 the message is
                        // re-sent at once.
                        continue;
                    } else {
                        rscallback.onError(response.getResponseCode(),
                                response.getResponseContent().toStringUtf8());
                        return;
                    }
                }else {
                    // Sent but with no response yet: file sends are never repeated, while other
                    // messages are re-sent every 500 passes (about 5 s).
                    req = isFile ? req : loopCount %500==0 ?sendMsgOrFile(isFile, responseBuilder, content) :req;//netty没有连上，条件符合直接加入广播发送等待，只对文本消息
                }
            } else {
                // Not yet sent: a new attempt is made only every 500 passes, with the first on
                // pass 0.
                if (loopCount % 500 == 0)
                    req = sendMsgOrFile(isFile, responseBuilder, content);
            }
            //大约200毫秒后仍未发送成功，提示用户
            if (loopCount == 20) {
                // Fired once, on pass 20, if no response has finished the loop by then; the
                // callback sends a V3 broadcast of type 1002.
                rscallback.onRemind();
            }

            try {
                // Interruption is ignored, so a pool shutdown does not end the wait; only isNormal
                // or the 60 s limit does.
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
            loopCount ++;
        }
        // Reached when the time runs out or isNormal was cleared; -9999 with empty content marks a
        // timeout.
        rscallback.onError(-9999,"");
        msgState.remove(msgUUID);
    }

    /**
     * Counts tracked countdowns, including ones already finished but not yet removed from the map.
     */
    public boolean isMaxFireSize(){
        if(countDownMap.size() >= maxSize){
            return true;
        }
        return false;
    }

    public void mapThreadClear(){
        countDownMap.clear();
    }

    /**
     * Clears pending responses and countdown entries and shuts down the pool; setting instance to
     * null lets the next getInstance build a new ChatOp, and isNormal false stops this instance's
     * polling loops.
     */
    public void quiteExecutor(){

        try {
            msgState.clear();
            executorService.shutdown();
            mapThreadClear();
            instance = null;
            isNormal = false;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * The file path sends content as a separate payload next to the serialized message; otherwise
     * only the message bytes are sent. The return value becomes req in the polling loop.
     */
    boolean sendMsgOrFile(boolean isFile, Builder responseBuilder, byte[] content){
        boolean res = true;
        if(isFile){
            res = ChatConnection.getInstance().sendFileRequest(ctx, Head.ImMessage, responseBuilder.build().toByteString(),
                    content);
        }else {
            res = ChatConnection.getInstance().sendRequest(ctx, Head.ImMessage, responseBuilder.build().toByteString());
        }
        return res;
    }

    /**
     * Queues the send on the pool and returns at once; the result is reported only through
     * database updates and V3 broadcasts from the callback.
     */
    public void sendMsgTask(final String type, final String calledPhone,
                            final ChatEntity chatEntity) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                boolean isFile = false;
                final String msgUUID = chatEntity.getUuid();
                final String ctn = chatEntity.getReserve3();
                Builder responseBuilder = VWTProtocol.ImMessage.newBuilder();
                responseBuilder.setRequestId(msgUUID);
                responseBuilder.setMsgUUID(msgUUID);
                // reserve3 must hold a numeric type; a non-numeric value throws inside the task
                // and ends it without any callback.
                responseBuilder.setType(Integer.valueOf(ctn));
                responseBuilder.setFrom(LoginUtil.getMemberID(ctx));
                responseBuilder.setUserName(LoginUtil.getLNName(ctx));
                // chatTime must parse as a long, otherwise the task ends the same way.
                responseBuilder.setTime(Long.parseLong(chatEntity.getChatTime()));
                responseBuilder.setAvatar(LoginUtil.getUserAvatar());
                responseBuilder.setDestinationType(1);
                responseBuilder.setNeedAck(false);
                // Only protrait 2 asks the server for an acknowledgement, which pairs with the
                // members list read in onSuccessLogic.
                if (chatEntity.getProtrait() == 2) {
                    responseBuilder.setNeedAck(true);
                }
                if (chatEntity.getProtrait() == 9) {
                    // Matches the 30,000 ms MyCountDown used locally for the same kind of message.
                    responseBuilder.setDestroyTime(30); // 30s销毁为固定数值
                }
                // 转发消息
                if (chatEntity.getProtrait() == 6
                        && !ChatType.SHARE.getValue().equals(ctn)) {
                    // Forwarded non-share messages reuse the stored file address in reserve2
                    // instead of uploading again.
                    responseBuilder.setIsForward(true);
                    responseBuilder.setFileAddr(chatEntity.getReserve2());
                } else {
                    responseBuilder.setIsForward(false);
                }
                responseBuilder.setTargetType(Integer.valueOf(type));
                // Type "1" sends to calledPhone, or else to the list ID without its first
                // character (for example "a1001" gives "1001"); type 3 sends to the decoded group
                // ID; every other type uses the raw list ID.
                if ("1".equals(type)) {
                    if (StringUtils.isEmpty(calledPhone)) {
                        responseBuilder.setTo(chatEntity.getListId().substring(1));
                    } else {
                        responseBuilder.setTo(calledPhone);
                    }
                }else if(IMTypeMach.mach(type) == 3){
                    responseBuilder.setTo(String.valueOf(IMGroupUtil.decodeGroupId(chatEntity.getListId())));
                } else {
                    responseBuilder.setTo(chatEntity.getListId());
                }
                byte[] buff = null;
                // Text, location and card messages carry everything in fields, so buff stays null
                // and isFile stays false.
                if (ChatType.TEXT.getValue().equals(ctn)
                        || ChatType.LOCATION.getValue().equals(ctn)
                        || ChatType.CARD.getValue().equals(ctn)) {
                    responseBuilder.setContent(chatEntity.getContent());
                    responseBuilder.setRemindUsers(chatEntity.getAudioInfo());
                    if (ChatType.CARD.getValue().equals(ctn)) {
                        responseBuilder
                                .setRelatedName(chatEntity.getTvInfoDes());
                    } else if (ChatType.LOCATION.getValue().equals(ctn)) {
                        responseBuilder.setCapacity(chatEntity.getShowImage());
                    } else if (ChatType.TEXT.getValue().equals(ctn)) {
                        responseBuilder.setEmoticon(
                                StringUtils.defaultIfEmpty(chatEntity.getTvInfoDes()));
                    }
                } else {
                    // isFile starts true and is cleared below for cases that refer to an already
                    // uploaded address, so only those left true send buff as a payload.
                    File file = null;
                    isFile = true;
                    if (ChatType.IMAGE.getValue().equals(ctn)) {
                        file = new File(chatEntity.getContent());
                        responseBuilder
                                .setCapacity(doEmpty(chatEntity.getShowImage()));
                        if(!StringUtils.isEmpty(chatEntity.getUpdateUrl())){
                            responseBuilder.setFileAddr(doEmpty(chatEntity.getUpdateUrl()));
                        }else {
                            responseBuilder.setFileAddr(doEmpty(chatEntity.getReserve2()));
                        }
                        // Original images, or images that already have a preview value, go as
                        // plain messages with isOriginalPic set; otherwise audioInfo becomes the
                        // content and the image bytes are sent.
                        if(chatEntity.getIsOriginalPic() || !StringUtils.isEmpty(chatEntity.getShowImage())){
                            responseBuilder.setIsOriginalPic(true);
                            isFile = false;
                        }else{
                            responseBuilder.setContent(chatEntity.getAudioInfo());
                        }
                        if (chatEntity.getProtrait() == 6) {
                            responseBuilder.setContent(chatEntity.getAudioInfo());
                        }
                    } else if (ChatType.VIDEO.getValue().equals(ctn)) {
                        file = new File(chatEntity.getContent());
                        // Video always goes without a payload, relying on the updateUrl or
                        // reserve2 address.
                        isFile = false;
                        if(!StringUtils.isEmpty(chatEntity.getUpdateUrl())){
                            responseBuilder.setFileAddr(doEmpty(chatEntity.getUpdateUrl()));
                        }else{
                            responseBuilder.setFileAddr(doEmpty(chatEntity.getReserve2()));
                        }
                        responseBuilder
                                .setCapacity(doEmpty(chatEntity.getShowImage()));
                        if (chatEntity.getProtrait() == 6) {
                            responseBuilder.setContent(chatEntity.getAudioInfo());
                        }
                    } else if (ChatType.VOICE.getValue().equals(ctn)) {
                        // Voice files are looked up by name under the app's .voice/ folder and
                        // always leave isFile true.
                        file = new File(
                                Constant.filePath() + ".voice/", chatEntity.getAudioInfo());
                        responseBuilder.setCapacity(chatEntity.getShowImage());
                    } else if (ChatType.FILE.getValue().equals(ctn)) {
                        isFile = false;
                        if(!StringUtils.isEmpty(chatEntity.getUpdateUrl())){
                            responseBuilder.setFileAddr(doEmpty(chatEntity.getUpdateUrl()));
                        }else{
                            responseBuilder.setFileAddr(doEmpty(chatEntity.getReserve2()));
                        }
                        file = new File(chatEntity.getAudioInfo());
                        responseBuilder.setCapacity(chatEntity.getShowImage());
                    }else if(ChatType.SHARE.getValue().equals(ctn)){
                        file = new File(chatEntity.getAudioInfo());
                        responseBuilder.setCapacity(chatEntity.getContent());
                        responseBuilder.setShortpath(chatEntity.getTvInfoDes());
                        responseBuilder.setFullpath(chatEntity.getShowImage());
                    } else {
                        isFile = false;
                    }
                    // The file is read and hashed for every non-text type, even when isFile has
                    // been cleared and the bytes will not be sent.
                    buff = FileUtils.readFileToBytes(file);
                    try {
                        // A failed MD5 leaves the field unset and the message is still sent.
                        responseBuilder.setFileMD5(FileUtils
                                .encodeFileMD5(file.getAbsolutePath()));
                    } catch (IOException e1) {
                    }
                    responseBuilder.setFileOriginalName(file.getName());

                    // Forwarded messages never upload bytes, and forwarded files take their
                    // display name from tvInfoDes instead of the local file name.
                    if ((chatEntity.getProtrait() == 6)
                            && !ChatType.SHARE.getValue().equals(ctn)) {
                        isFile = false;
                        if(ChatType.FILE.getValue().equals(ctn)){
                            responseBuilder.setFileOriginalName(chatEntity.getTvInfoDes());
                        }
                    }
                }
                reqServerByResp(msgUUID, isFile, responseBuilder, buff, new ResultCallback() {

                    @Override
                    public void onSuccess(String content) {
                        // The pending send record for this UUID is removed before the success
                        // handling updates the database.
                        VWeChatApplication.getInstance().removeSendInfo(msgUUID);
                        onSuccessLogic(chatEntity, content);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Every error marks the message as failed and sends a V3 broadcast of type
                        // 1001, the same type used on success.
                        imDao.updateMsgState(chatEntity.getId(), "false", chatEntity.getTvInfoTime());
                        Intent toV2V3 = new Intent("com.bramero.vwechat.V3");
                        toV2V3.putExtra("TASKID", chatEntity.getListId());
                        toV2V3.putExtra("MSGID", chatEntity.getUuid());
                        toV2V3.putExtra("type", 1001);
                        ctx.sendBroadcast(toV2V3);
                    }

                    @Override
                    public void onRemind() {
                        Intent toV2V3 = new Intent("com.bramero.vwechat.V3");
                        toV2V3.putExtra("TASKID", chatEntity.getListId());
                        toV2V3.putExtra("MSGID", chatEntity.getUuid());
                        toV2V3.putExtra("type", 1002);
                        ctx.sendBroadcast(toV2V3);
                    }
                });
            }
        });
    }
    /**
     * Starts the 30 s timer at once; a second call with the same message ID replaces the map entry
     * but does not cancel the earlier timer.
     */
    public void startFireMsgDel(String listID,String msgID){
        MyCountDown myCountDown = new MyCountDown(listID,msgID);
        myCountDown.start();
        countDownMap.put(LoginUtil.getMemberID()+msgID,myCountDown);
    }

    /**
     * Cancels and forgets the countdown only if it was registered under the current member's ID.
     */
    public void stopOneThread(String msgID){
        MyCountDown temp = countDownMap.get(LoginUtil.getMemberID()+msgID);
        if (temp != null) {
            countDownMap.remove(LoginUtil.getMemberID()+msgID);
            temp.cancel();
        }
    }

    /**阅后即焚倒计时,结束后删除该消息详情*/
    class MyCountDown extends CountDownTimer{
        private final String taskID,msgID;

        public MyCountDown(String taskId,String MsgId) {
            // 30,000 ms total with 1,000 ms ticks; onTick does nothing, so only onFinish matters.
            super(30000, 1000);
            this.taskID = taskId;
            this.msgID = MsgId;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Deletes the message detail, sends a V3 broadcast of type 1003 for the list, removes
            // the map entry, then sends a V2 broadcast of type 3.
            imDao.deleteDetailByMsgID(msgID, LoginUtil.getMemberID());
            Intent ii = new Intent("com.bramero.vwechat.V3");
            ii.putExtra("TASKID", taskID);
            ii.putExtra("type", 1003);
            ctx.sendBroadcast(ii);
            countDownMap.remove(LoginUtil.getMemberID() + msgID);
            ii = new Intent("com.bramero.vwechat.V2");
            ii.putExtra("type", 3);
            ctx.sendBroadcast(ii);
        }
    }
    /**
     * Used by reqServerByResp: onSuccess gets the UTF-8 response content; onError gets the server
     * code, or -9999 with empty content on timeout; onRemind reports a slow send.
     */
    public interface ResultCallback {
        public void onSuccess(String content);

        public void onError(int errorCode, String message);

        public void onRemind();
    }
}
