/*
 * Receives pushed chat messages on the shared XMPP connection while holding a partial wake lock
 * from onCreate to onDestroy. onCreate replaces every chat listener with pListeners.
 * onStartCommand adds pListeners only when none are registered, clears a pushType of 1, and shows
 * or hides the not-connected notice. Each message body is JSON with result and position. Positions
 * 8, 5, 9 and 12 carry no receipt, 8 is queued for offline handling, and 99 is a receipt. Other
 * positions go to casePosition in mode 0 and are acknowledged over XMPP, or over HTTP if that
 * fails.
 */
package com.bramero.vwechat.openfire.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.openfire.util.LoginUtil;
import com.bramero.vwechat.openfire.util.XmppConnectionManager;
import com.bramero.vwechat.ui.im.util.FileUtil;
import com.bramero.vwechat.util.URLConnect;

import java.util.Collection;
import java.util.HashMap;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

/**
 * 推送Service
 */
@SuppressLint("SimpleDateFormat")
public class IMChatService extends BaseMsgService {
    public static final String ACTION = "com.bramero.vwechat.openfire.service.IMChatService";

    /**
     * Acquired in onCreate and released in onDestroy.
     */
    private PowerManager.WakeLock mWakeLock;

    @Override
    public void onCreate() {
        super.onCreate();
        FileUtil.writeMyLog("IMChatService 启动-----------" + "onCreate");
        this.eeeeee = 0;
        // Names this service in log lines that shared message code writes with ACTIVITY_NAME.
        ACTIVITY_NAME = "IMChatService";
        initChatManager();
        setNeverSleep();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FileUtil.writeMyLog("IMChatService 启动-----------" + "onStartCommand");
        // pushType 1 is set while an offline fetch runs; starting this service puts it back to 0.
        if (XmppConnectionManager.getInstance().pushType == 1) {
            XmppConnectionManager.getInstance().pushType = 0;
        }
        processChatManager();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        this.eeeeee = -1;
        super.onDestroy();
        // The wake lock is released after the superclass teardown.
        setDefaultSleep();
    }

    /**
     * Adds pListeners only when no listener exists, so repeated start commands do not stack
     * listeners. If another listener is present, pListeners is not added here.
     */
    private void processChatManager() {
        XMPPConnection conn = XmppConnectionManager.getInstance().getConnection();
        if (conn != null) {
            @SuppressWarnings("deprecation")
            Collection<ChatManagerListener> collection = conn.getChatManager().getChatListeners();
            if (collection == null
                    || (collection != null && collection.size() == 0)) {
                conn.getChatManager().addChatListener(pListeners);
            }
            // The not-connected notice follows the connection state on each start command.
            if (conn.isConnected()) {
                LoginUtil.closeNotConn(this);
            } else {
                LoginUtil.showNotConn(this);
            }
        }
    }

    private void initChatManager() {
        XMPPConnection conn = XmppConnectionManager.getInstance().getConnection();
        if (conn != null) {
            @SuppressWarnings("deprecation")
            Collection<ChatManagerListener> collection = conn.getChatManager().getChatListeners();
            // Every existing listener is removed first, so pListeners ends up the only chat
            // listener.
            if (collection != null && !collection.isEmpty()) {
                for (ChatManagerListener listener : collection) {
                    conn.getChatManager().removeChatListener(listener);
                }
            }
            conn.getChatManager().addChatListener(pListeners);
        }
    }

    /**
     * 接收message，并处理
     */
    ChatManagerListener pListeners = new ChatManagerListener() {
        @Override
        public void chatCreated(final Chat chat, boolean createdLocally) {
            chat.addMessageListener(new MessageListener() {
                @Override
                public void processMessage(Chat chat, Message msg) {
                    eeeeee = 0;
                    String userName = LoginUtil.getLN();
                    // Messages are dropped when there is no login name or LoginUtil.isNormal is
                    // false.
                    if (userName != null && !userName.equals("")) {
                        boolean normal = LoginUtil.isNormal(IMChatService.this);
                        if (!normal) {
                            return;
                        }
                        String message = msg.getBody();
                        System.out.println("receive messgae:" + message);
                        try {
                            JSONObject jsonObject2 = new JSONObject(message);
                            int result = jsonObject2.getInt("result");
                            if (result == 200) {
                                String position = jsonObject2.getString("position");
                                String uuid = null;
                                // "falses" marks positions that never get a receipt; for 5, 9 and
                                // 12 casePosition still runs, but the uuid check below skips the
                                // receipt.
                                if (position.equals("8") || position.equals("5")
                                        || position.equals("9") || position.equals("12")) {
                                    uuid = "falses";
                                    // Position 8 is added to the app-wide allOfflineMsg list and
                                    // handed to LoginUtil.startOffline, skipping casePosition.
                                    if (position.equals("8")) {
                                        VWeChatApplication.getInstance().allOfflineMsg.add(jsonObject2);
                                        LoginUtil.startOffline(ctx);
                                        return;
                                    }
                                } else if (position.equals("99")) {
                                    theMsgReceipt(jsonObject2);
                                    return;
                                } else {
                                    uuid = jsonObject2.getString("uuid");
                                }

                                // Mode 0 marks live delivery here, while the offline path in
                                // pushOffline passes 1.
                                String temp = casePosition(jsonObject2,
                                        Integer.parseInt(position), uuid, 0);
                                if (temp != null && !"".equals(temp) && !temp.equals("false") && !temp.equals("falses")) {
                                    System.out.println("temp==123=" + temp);
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    System.out.println("temp=uuid=" + uuid);
                                    map.put("uuid", uuid);
                                    map.put("userName", userName);
                                    String temp2 = "";
                                    if (!uuid.equals("falses")) {
                                        // Tries to send the receipt over XMPP first and falls back
                                        // to the HTTP res_submit call when offline or when the
                                        // send fails.
                                        boolean isOnline = XmppConnectionManager.getInstance().getXMPPState();
                                        if (isOnline) {
                                            boolean issend = XmppConnectionManager.getInstance().sendResponseMsg(ctx, JSON.toJSONString(map));
                                            if (!issend) {
                                                temp2 = URLClientUtil.AccessWeb(map, URLConnect.getUrl(IMChatService.this) + "ImTalkInfoServlet?act=res_submit");
                                            }
                                        } else {
                                            temp2 = URLClientUtil.AccessWeb(map, URLConnect.getUrl(IMChatService.this) + "ImTalkInfoServlet?act=res_submit");
                                        }
                                    }
                                    // temp2 stays empty when the XMPP send succeeded, so this log
                                    // line shows no server reply in that case.
                                    FileUtil.writeMyLog("IMChatService 消息:回执" + temp2);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
    };

    @SuppressLint("Wakelock")
    private void setNeverSleep() {
        // A partial wake lock keeps the CPU running with the screen off; it is acquired with no
        // timeout, so it is held until setDefaultSleep.
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "HomeTab");
        mWakeLock.acquire();
        System.out.println("--------Start Never Sleep1---------");
    }

    private void setDefaultSleep() {
        // The lock is null only if setNeverSleep never ran.
        if (mWakeLock != null) {
            System.out.println("--------Exit Never Sleep1---------");
            mWakeLock.release();
        }
    }

}
