/*
 * Fetches offline messages for the logged-in number over HTTP, hands each one to the base class's
 * casePosition, and posts a receipt of the handled uuids. daemonRunnable sets
 * XmppConnectionManager's pushType to 1, calls getIsKicking, then calls requetOffLine.
 * requetOffLine retries through its varargs: an empty first reply waits 35 s and asks once more,
 * while a failed or thrown request waits 10 s and retries once if the network is up. pushOffline
 * parses the reply, collects the uuids, posts the receipt, then signals the handler and calls
 * doReceive(1).
 */
package com.bramero.vwechat.openfire.service;

import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.vwechat.openfire.util.LoginUtil;
import com.bramero.vwechat.openfire.util.XmppConnectionManager;
import com.bramero.vwechat.ui.im.util.FileUtil;
import com.bramero.vwechat.util.URLConnect;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class CopyOfOfflineMsgService extends BaseMsgService {
    static final String TAG = "OfflineMsgService";
    public static final String ACTION = "com.bramero.vwechat.openfire.service.OfflineMsgService";
    /**
     * Sent as the "count" form value, so it is kept as a String for the String-to-String map.
     */
    final String getMessageCount = "300";
    /**
     * Written from worker threads in the finally block and by PollingThread, hence volatile.
     */
    volatile boolean isOver = true;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    void stopFuture(Future<?> fes) {
        fes.cancel(true);
    }

    /**
     * strs counts the retries: none on the first call, one after the 35 s empty-list wait, two
     * after a failure retry. Two arguments stop all further retries, so the chain is at most first
     * call, then 35 s retry, then 10 s retry.
     */
    protected void requetOffLine(String... strs) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("telNum", LoginUtil.getLN(ctx));
        map.put("count", getMessageCount);
        try {
            String temp = URLClientUtil.AccessWeb(map, URLConnect.getUrl(this) + "sendOfflineServlet?act=sendBatchOffMessage");
            if (!StringUtil.isEmpty(temp)) {
                JSONObject json = new JSONObject(temp);
                JSONArray jsonArray = json.getJSONArray("offlineList");
                String hasOffline = json.getString("hasOffline");
                // A "1" flag resets pushType to 0; every failure path below also resets it,
                // undoing the 1 set by daemonRunnable.
                if ("1".equals(hasOffline)) {
                    XmppConnectionManager.getInstance().pushType = 0;
                }
                FileUtil.writeMyLog(ACTIVITY_NAME + " 离线消息:有" + jsonArray.length() + "条");
                if (jsonArray.length() > 0) {
                    pushOffline(temp);
                } else if (jsonArray.length() == 0 && strs.length == 0) {
                    Thread.sleep(35000);
                    requetOffLine("true");
                }
            } else {
                XmppConnectionManager.getInstance().pushType = 0;
                FileUtil.writeMyLog(ACTIVITY_NAME + " 离线消息:请求失败：" + temp);
                // Retries once after 10 s, and only when LoginUtil reports a network; passing two
                // arguments makes that retry the last.
                if (strs.length < 2) {
                    Thread.sleep(10000);
                    if (LoginUtil.isNetworkAvailable(ctx)) {
                        requetOffLine("true", "true");
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            XmppConnectionManager.getInstance().pushType = 0;
            FileUtil.writeMyLog(ACTIVITY_NAME + " 离线消息:请求异常:" + e1.getMessage());
            if (strs.length < 2) {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                }
                if (LoginUtil.isNetworkAvailable(ctx)) {
                    requetOffLine("true", "true");
                }
            }

        }
    }

    /**
     * Each element's "message" is itself a JSON string. Only result 200 entries go to casePosition
     * in mode 1, and the returned ids are joined with ";" into one receipt.
     */
    public void pushOffline(String param) throws NumberFormatException, Exception {
        eeeeee = 0;
        JSONObject json = new JSONObject(param);
        JSONArray jsonArray = json.getJSONArray("offlineList");
        if (jsonArray == null || jsonArray.length() == 0)
            return;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
            try {
                String message = jsonObject2.getString("message");
                JSONObject jsonObject = new JSONObject(message);
                int result = jsonObject.getInt("result");
                // Checked per message; if the user stops qualifying, it returns at once with no
                // receipt, handler message or doReceive.
                boolean workedUser = LoginUtil.isWorkedUser(ctx);
                if (!workedUser) {
                    FileUtil.writeMyLog(ACTIVITY_NAME + " 用户异常：停止处理离线消息");
                    return;
                }
                if (result == 200) {
                    String position = jsonObject.getString("position");
                    String uuid = jsonObject.getString("uuid");
                    System.out.println("receive message offline:" + message + ",uuid=" + uuid);
                    try {
                        String temp2 = casePosition(new JSONObject(message), Integer.parseInt(position), uuid, 1);
                        System.out.println("temp==123=" + temp2);
                        // Empty results, "false" and "falses" are dropped, so only real ids reach
                        // the receipt.
                        if (temp2 != null && !"".equals(temp2) && !temp2.equals("false") && !temp2.equals("falses")) {
                            sb.append(temp2 + ";");
                        }
                    } catch (Exception e) {

                        FileUtil.writeMyLog(ACTIVITY_NAME + " 离线消息:获取异常:" + e.getMessage());
                    }

                }
            } catch (Exception e) {
                FileUtil.writeMyLog(ACTIVITY_NAME + " 离线消息:获取异常:" + e.getMessage() + " 异常JSON：" + jsonObject2.toString());
            }
        }

        String uuid = "";
        if (sb != null && !"".equals(sb.toString())) {
            // Removes the trailing separator, for example "a;b;" becomes "a;b".
            uuid = sb.substring(0, sb.length() - 1);
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uuid", uuid);
        map.put("userName", LoginUtil.getLN(this));
        String temp="";
        // Because "falses" entries were filtered out, this is normally true; with nothing
        // collected the receipt is still posted with an empty uuid.
        if (!uuid.equals("falses")) {
            boolean workedUser = LoginUtil.isWorkedUser(ctx);
            if (!workedUser) {
                FileUtil.writeMyLog(ACTIVITY_NAME + " 用户异常：停止离线消息回执");
                return;
            }
            temp  = URLClientUtil.AccessWeb(map, URLConnect.getUrl(this) + "ImTalkInfoServlet?act=res_submit");
        }

        FileUtil.writeMyLog(ACTIVITY_NAME + " 离线消息:回执" + temp);
        type1 = 0;
        type2 = 0;
        // Signals the handler with what=1 and then calls doReceive(1), which runs only after the
        // receipt request returns.
        Message m = new Message();
        m.what = 1;
        handler.sendMessage(m);
        doReceive(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Exceptions are swallowed, and the finally block always sets isOver back to true.
     */
    private final Runnable daemonRunnable = new Runnable() {

        @Override
        public void run() {
            Log.v(TAG, "t1=====守护线程DaemonThread正在执行");
            FileUtil.writeMyLog("OfflineMsgService 获取离线中---------");
            try {
                XmppConnectionManager.getInstance().pushType = 1;
                getIsKicking();
                requetOffLine();
            } catch (Exception e) {
            } finally {
                Log.v(TAG, "t1=====守护线程DaemonThread执行完毕");
                isOver = true;
            }
        }
    };

    /**
     * Runs daemonRunnable on a new single-thread executor, then calls stopSelf in its finally
     * block.
     */
    class PollingThread extends Thread {
        @Override
        public void run() {
            try {
                ExecutorService transThread = Executors.newSingleThreadExecutor();
                Log.v(TAG, "t2=====PollingThread正在执行-------");
                transThread.submit(daemonRunnable);
                isOver = true;
                Log.v(TAG, "t2=====守护线程daemonRunnable执行完毕--PollingThread终止");
            } catch (Exception e) {
            } finally {
                stopSelf();
                Log.v(TAG, "t2=====PollingThread执行完毕");
            }
        }
    }
}
