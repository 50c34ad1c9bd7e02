/*
 * Reacts to a lost XMPP connection by tearing down the session and scheduling a re-login after
 * logintime (2000 ms) on a new Timer. The timer task reads the user name and password from the
 * cache and logs in again through XmppConnectionManager. On failure it waits a random 6 to 15
 * seconds on the timer thread and then calls myMethodReLogin, which schedules another attempt.
 * Retries continue until one succeeds, the credentials are missing, the manager's type is 0, or
 * the server reports the user as already logged in.
 */
package com.bramero.vwechat.openfire.util;

import android.util.Log;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.util.FileUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

public class TaxiConnectionListener implements ConnectionListener {
    /**
     * 自动登录 当账号密码为空的时候不可以重新登录
     */
    private String username;
    private String password;

    /**
     * Each scheduling assigns a fresh Timer to this field.
     */
    private Timer tExit;

    private int logintime = 2000;  //登录失败时重新连接的重试时间  毫秒


    /**
     * The timer task reads the credentials from here under the keys userName and passsww.
     */
    ACache mcache = ACache.get(VWeChatApplication.getInstance().getApplicationContext());


    public TaxiConnectionListener() {
    }

    /**
     * Shows the not-connected state, disconnects through the manager, stops chat through LoginUtil
     * and schedules one timetask after logintime.
     */
    @Override
    public void connectionClosed() {
        Log.i("TaxiConnectionListener", "receive m" + "连接关闭");
        LoginUtil.showNotConn(VWeChatApplication.getInstance());
        FileUtil.writeMyLog("TaxiConnectionListener connectionClosed" + "连接关闭");
        XmppConnectionManager.getInstance().disconnect();
        LoginUtil.stopOnlyChat();
        tExit = new Timer();
        tExit.schedule(new timetask(), logintime);

    }

    /**
     * Same recovery steps as connectionClosed.
     */
    @Override
    public void connectionClosedOnError(Exception e) {
        Log.i("TaxiConnectionListener", "receive m" + "连接关闭异常");
        LoginUtil.showNotConn(VWeChatApplication.getInstance());
        FileUtil.writeMyLog("TaxiConnectionListener connectionClosedOnError" + "连接异常关闭");
        XmppConnectionManager.getInstance().disconnect();
        LoginUtil.stopOnlyChat();
        tExit = new Timer();
        tExit.schedule(new timetask(), logintime);
    }


    /**
     * 出现登录异常，重新登录
     */
    void myMethodReLogin() {
        // Unlike the close callbacks, this disconnects the connection object directly and only if
        // one exists, then schedules the next attempt the same way.
        LoginUtil.showNotConn(VWeChatApplication.getInstance());
        Log.i("TaxiConnectionListener", "receive m" + "登录异常重新登录");
        XMPPConnection conn = XmppConnectionManager.getInstance().getConnection();
        if (conn != null) {
            conn.disconnect();
        }
        LoginUtil.stopOnlyChat();
        tExit = new Timer();
        tExit.schedule(new timetask(), logintime);
    }

    class timetask extends TimerTask {
        @Override
        public void run() {
            FileUtil.writeMyLog("TaxiConnectionListener " + "进入TimeTask：type=" + XmppConnectionManager.getInstance().type);
            // A manager type of 0 skips the attempt and schedules nothing further.
            if (XmppConnectionManager.getInstance().type != 0) {
                username = (String) mcache.getAsString("userName");
                password = (String) mcache.getAsString("passsww");
                // Missing credentials end the retry chain because no new timer is scheduled; this
                // return comes before the try, so pushType is left unchanged.
                if (username == null || password == null) {
                    return;
                }
                Log.i("TaxiConnectionListener", "receive m" + "尝试登陆--并且获取离线消息");
                FileUtil.writeMyLog("TaxiConnectionListener " + "尝试登陆");
                try {
                    // The connection is re-initialised, connected and then logged in; an exception
                    // from any of these steps goes to the catch below.
                    XmppConnectionManager.getInstance().init();
                    XmppConnectionManager.getInstance().getConnection().connect();
                    Boolean success = XmppConnectionManager.getInstance().loginAndChat(username, password);
                    if (success) {
                        Log.i("TaxiConnectionListener", "receive m" + "登录成功");
                    } else {
                        Log.i("TaxiConnectionListener", "receive m" + "登录失败重新登录");
                        FileUtil.writeMyLog("TaxiConnectionListener " + "尝试登陆--登录失败10S后重新登录" + "  用户名：" + username);

                        try {
                            // Math.random()*10 lies in [0,10), so after +1 and the int cast the
                            // value is 1 to 10, and +5 gives 6 to 15 seconds; e.g. 0.37 gives 4.7,
                            // cast to 4, plus 5 is 9 seconds.
                            int neddWaitSecond = (int) ((Math.random() * (10)) + 1) + 5;
                            Thread.sleep(neddWaitSecond * 1000);
                        } catch (InterruptedException e) {
                        }
                        myMethodReLogin();
                    }
                } catch (Exception xee) {
                    FileUtil.writeMyLog("TaxiConnectionListener " + "openfire 登录失败" + "  用户名：" + username + ",异常:" + xee.getMessage());
                    xee.printStackTrace();
                    // An "Already logged in to server." error is treated as connected and
                    // schedules no retry; any other error waits and retries.
                    if ("Already logged in to server.".equals(xee.getMessage())) {
                    } else {
                        try {
                            int neddWaitSecond = (int) ((Math.random() * (10)) + 1) + 5;
                            Thread.sleep(neddWaitSecond * 1000);
                        } catch (InterruptedException e) {
                        }
                        myMethodReLogin();
                    }
                } finally {
                    // Runs after every attempt that passed the credential check, whether it
                    // succeeded or not, resetting pushType to 0.
                    XmppConnectionManager.getInstance().pushType = 0;
                    FileUtil.writeMyLog("TaxiConnectionListener " + "openfire " + "pushType = 0" + "表示准备获取离线");
                }
            }
        }
    }

    /**
     * The reconnect callbacks do nothing; recovery runs through the timer task above.
     */
    @Override
    public void reconnectingIn(int seconds) {

    }

    @Override
    public void reconnectionFailed(Exception e) {
    }

    @Override
    public void reconnectionSuccessful() {
    }

}
