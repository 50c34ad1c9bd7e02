/*
 * Finishes a login on the Android side. The task does no background work: doInBackground returns
 * 0, so onPostExecute posts message 10 to its handler. Message 10 leads to getAllSqlite, which
 * prepares the local database folder, marks the address book as loading and starts a worker thread
 * that fetches the app lists and custom fields from the server. The worker reports back only
 * through handler messages: 8 or 4 on failure, which show a toast and close the login dialog, and
 * 6 on success, which saves the user, picks the next screen and refreshes service-number data in
 * the background. The activity passed in must be a LoginActivity, because the handler and
 * LoginSuccess cast the context to it.
 */
package com.bramero.vwechat.openfire.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.vwechat.openfire.ui.AbsActivity;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.mypwd.SetPwdActivity;
import com.bramero.vwechat.ui.im.serverno.util.SNSharedUtil;
import com.bramero.vwechat.ui.im.serverno.util.ServiceNoUtil;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.URLConnect;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 登录后加载企业应用和自定义字段，异常提示和关闭提示 AsyncTask
 *
 * <br />
 */
public class LoginTask extends AsyncTask<String, Integer, Integer> {
    protected JSONObject body;
    private AbsActivity activitySupport;
    private Context context;
    private LoginConfig loginConfig;
    /**
     * Cache shared by the handler, the worker thread and removePreset; most keys carry the
     * typed-in user name (getInputUser) as a prefix, and the gesture key uses getUsername instead.
     */
    private ACache mcache;

    /**
     * Built with no Looper argument, so messages run on the thread that constructs this task; the
     * worker thread in getAllSqlite depends on this to get back to that thread before it touches
     * dialogs or starts activities.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4: // 获取自定义字段报错
                    Toast.makeText(context, "登录参数获取错误！", Toast.LENGTH_SHORT).show();
                    // Clearing the update flag and closing the dialog leaves the login screen
                    // ready for another try; cases 8 and 9 do the same.
                    VWeChatApplication.getInstance().setUpdateData(false);
                    ((LoginActivity) context).cancelDialog();
                    break;
                case 6:
                    ((LoginActivity) context).setLoadingDialogStr("小V正在努力加载中...");
                    // LoginSuccess runs first, so the user names and credentials are stored before
                    // the next activity is launched below.
                    LoginSuccess();
                    // Marks this user's database as fully loaded; case 10 reads the same key back.
                    mcache.put(loginConfig.getInputUser() + ".SQLITE", "1");
                    mcache.put("isEnable", "true");
                    activitySupport.saveLoginConfig(loginConfig);
                    Intent intent = new Intent();
                    String g_Mark = (String) mcache
                            .getAsString(loginConfig.getUsername() + "_"
                                    + "ISUSEGESTURES");
                    VWeChatApplication.getInstance().setGoBack(false);
                    // The gesture flag is keyed by getUsername plus _ISUSEGESTURES; if it is
                    // missing or "false" the user goes to SetPwdActivity with isFirst true,
                    // otherwise straight to HomeTabHostAcitivity, and both intents carry taskOpen.
                    if (StringUtil.isEmpty(g_Mark) || "false".equals(g_Mark)) {
                        intent.putExtra("taskOpen", loginConfig.getTaskOpen());
                        intent.putExtra("isFirst", true);
                        intent.setClass(context, SetPwdActivity.class);
                        context.startActivity(intent);
                    } else {
                        intent.putExtra("taskOpen", loginConfig.getTaskOpen());
                        intent.setClass(context, HomeTabHostAcitivity.class);
                        context.startActivity(intent);
                    }
                    removePreset();
                    // Message 6 is only ever sent empty in this class, so obj is null here and
                    // saveParam1 receives false.
                    LoginUtil.saveParam1(msg.obj != null ? true : false);
                    LoginUtil.saveParam2(loginConfig.getTaskOpen());
                    break;
                case 7:
                    ((LoginActivity) context).setLoadingDialogStr("" + msg.obj);
                    break;
                case 8:
                    Toast.makeText(context, "获取预置信息失败", Toast.LENGTH_SHORT).show();
                    VWeChatApplication.getInstance().setUpdateData(false);
                    ((LoginActivity) context).cancelDialog();
                    break;
                case 9:
                    Toast.makeText(context, "通讯录加密失败", Toast.LENGTH_SHORT).show();
                    VWeChatApplication.getInstance().setUpdateData(false);
                    ((LoginActivity) context).cancelDialog();
                    break;
                case 10:
                    // Reads this user's load marker, which case 6 sets to "1", and passes it to
                    // getSqlite, which runs the full load whatever the value.
                    String isAll = (String) mcache.getAsString(loginConfig.getInputUser() + ".SQLITE");
                    getSqlite(isAll);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The activity serves both to save the login config and as the context for toasts, casts and
     * the cache.
     */
    public LoginTask(AbsActivity activitySupport, LoginConfig loginConfig) {
        this.activitySupport = activitySupport;
        this.loginConfig = loginConfig;
        this.context = activitySupport;
        mcache = ACache.get(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... params) {
        return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onPostExecute(Integer result) {


        // Only case 0 starts the load; cases 3 to 5 show a connection-error toast and close the
        // login dialog.
        switch (result) {
            case 0:
                mHandler.sendEmptyMessage(10);
                break;
            case 3:
                Toast.makeText(context, "无法连接到消息服务器", Toast.LENGTH_SHORT).show();
                ((LoginActivity) context).cancelDialog();
                break;
            case 4:
                Toast.makeText(context, "无法连接到消息服务器", Toast.LENGTH_SHORT).show();
                ((LoginActivity) context).cancelDialog();
                break;
            case 5:
                Toast.makeText(context, "无法连接到消息服务器", Toast.LENGTH_SHORT).show();
                ((LoginActivity) context).cancelDialog();
                break;

        }

        super.onPostExecute(result);
    }

    /**
     * Prepares the databases folder under the app's data directory, then hands the network work to
     * a new thread whose outcome comes back as handler message 4, 6 or 8.
     */
    public void getAllSqlite() {
        String temp = context.getApplicationInfo().dataDir;
        String base = "databases";
        String databaseName = URLConnect.getSqliteName(context);
        File infoFile = new File(temp + "/" + base, databaseName);
        // A missing databases folder is created (mkdir makes only that one level); if the folder
        // exists, the file named after the corp ID plus .sqlite is deleted instead, e.g. corp ID
        // 42 removes databases/42.sqlite.
        if (!new File(infoFile.getParent()).exists()) {
            new File(infoFile.getParent()).mkdir();
        } else {
            new File(temp + "/" + base, LoginUtil.getCorpID(mcache) + ".sqlite")
                    .delete();
        }

        // Stored organisation and member data are cleared when the database file named by
        // URLConnect.getSqliteName is absent or LoginUtil.isNormal returns false.
        if (!infoFile.exists() || !LoginUtil.isNormal(context)) {
            LoginUtil.removeOrgAndMem();
        }

        mcache.put("isEnable", "false"); // 通讯录正在加载，加载完毕后设置为true
        VWeChatApplication.getInstance().setUpdateData(false);

        // Sent through the handler like the worker's results, so the dialog text changes on the
        // handler's thread.
        Message msg = new Message();
        msg.what = 7;
        msg.obj = "小V正在努力加载中..";
        mHandler.sendMessage(msg);
        new Thread(new Runnable() {
            String resultStr;

            @Override
            public void run() {
                // The cached ENTERPRISE_INFO value serves as the corp ID for both the app-list
                // request and the custom-field check.
                String corpId = (String) mcache.getAsString("ENTERPRISE_INFO");
                // A false result (non-200 code or an unreadable reply) ends the load with message
                // 8 and skips the custom-field check.
                boolean resultCode = getCorpAppList();
                if (!resultCode) {
                    mHandler.sendEmptyMessage(8);
                } else {
                    resultStr = "";
                    // With no corp ID the check is skipped, resultStr stays empty and the load
                    // ends with message 4.
                    if (corpId != null && !"".equals(corpId)) {
                        resultStr = checkUpAddressUtil
                                .checkCustomField(corpId);
                    }
                    if (resultStr != null && !"".equals(resultStr)) {
                        JSONObject resultJo;
                        try {
                            resultJo = new JSONObject(resultStr);
                            String result = resultJo.getString("result");
                            // The result is compared as text; org.json's getString converts a
                            // numeric 200 to "200", so both forms match.
                            if ("200".equals(result)) {
                                // The raw reply is stored before message 6 is posted, so it is
                                // already in the preferences when the success branch runs.
                                saveCustomInfo(resultStr);
                                mHandler.sendEmptyMessage(6);
                            } else {
                                mHandler.sendEmptyMessage(4);
                            }
                        } catch (JSONException e) {
                            mHandler.sendEmptyMessage(4);
                        }
                    } else {
                        mHandler.sendEmptyMessage(4);
                    }

                }
            }
        }).start();
    }

    public void getSqlite(String isAll) {
        getAllSqlite();
    }

    /**
     * Overwrites the infostr entry of the CUSTOM_FIELD preferences with the raw custom-field JSON;
     * commit writes synchronously on the calling worker thread.
     */
    public void saveCustomInfo(String param) {
        SharedPreferences sharedPre = context.getSharedPreferences(
                "CUSTOM_FIELD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("infostr", param);
        editor.commit();
    }

    /**
     * Records the current user in the cache and the application object, saves the typed-in
     * credentials through LoginActivity, and fills a map for SaveUserInfo in which userName holds
     * the typed-in name and userNames the server name.
     */
    void LoginSuccess() {
        HashMap<String, String> userinfo = new HashMap<String, String>();
        userinfo.put("userNames", loginConfig.getUsername());
        userinfo.put("userName", loginConfig.getInputUser());
        mcache.put("CURRENT_USER", loginConfig.getUsername());
        VWeChatApplication.getInstance().setUserName(loginConfig.getInputUser());
        LoginActivity context = (LoginActivity) this.context;
        LoginActivity.saveLoginInfo(context, loginConfig.getInputUser(), loginConfig.getInputPwd());
        mcache.put("isAuto", "true");
        userinfo.put("passWord", loginConfig.getInputPwd());
        userinfo.put("AUTO_LOGIN_PASS", loginConfig.getInputPwd());
        userinfo.put("passsww", loginConfig.getPassword());
        checkUpAddressUtil.getRootInfo(this.context);
        ((LoginActivity) this.context).SaveUserInfo(userinfo);
        mcache.put("needCountStr", loginConfig.getNumberLimit());
    }

    // 保存登陆用户的信息 用户名
    public void saveLoginInfo(Context context, String username, String password) {
        SharedPreferences sharedPre = context.getSharedPreferences(
                "LOGIN_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("username", username);
        editor.commit();
    }

    /*
     * 获取企业应用下载列表
     */
    private boolean getCorpAppList() {
        // Returns false only for a non-200 result code or a reply that cannot be parsed or lacks
        // appInfo or systemAppInfo; on 200 both app lists are cached under keys prefixed with the
        // typed-in user name.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("memberId", loginConfig.getUsername());
        map.put("corpId",
                (String) mcache.getAsString("ENTERPRISE_INFO"));
        String temp = URLClientUtil
                .AccessWeb(
                        map,
                        URLConnect.getUrl(VWeChatApplication.getInstance()
                                .getApplicationContext())
                                + "biSquare.do?act=getAppInfoList");
        boolean resultCode = true;
        if (!"".equals(temp)) {// 空串表示网络异常
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(temp);
                // getInt throws if result is missing or cannot be read as an int, and the catch
                // below turns that into false.
                if (jsonObject.getInt("result") == 200) {
                    // 企业应用
                    mcache.put(
                            loginConfig.getInputUser() + "_CORPAPPLIST",
                            jsonObject.getJSONObject("appInfo"));
                    // 系统应用
                    mcache.put(
                            loginConfig.getInputUser() + "_SYSAPPLIST",
                            jsonObject.getJSONObject("systemAppInfo"));
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
            // customerInfo is optional: if it is absent the exception is dropped and the method
            // still returns true.
            try {
                mcache.put(
                        loginConfig.getInputUser() + "_CUSTOMERINFO",
                        jsonObject.getJSONObject("customerInfo"));
            } catch (Exception e) {
            }
        }

        return resultCode;
    }

    /**
     * Refreshes service-number data on a separate AsyncTask: it clears stored SN parameters,
     * rebuilds from the cached corp list (flag true) and system list (flag false), then removes
     * each service-number chat whose ID does not appear in the cached _SNINFO text.
     */
    void removePreset() {
        new AsyncTask<String, Integer, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                try {
                    SNSharedUtil sn = new SNSharedUtil(context);
                    sn.removeAllSNParam();
                    ServiceNoUtil.getCorpAppAbout(
                            (String) mcache.getAsString(loginConfig.getInputUser() + "_CORPAPPLIST"),
                            loginConfig.getInputUser(), true);
                    ServiceNoUtil.getCorpAppAbout(
                            (String) mcache.getAsString(loginConfig.getInputUser() + "_SYSAPPLIST"),
                            loginConfig.getInputUser(), false);
                    String appInfo = (String) mcache.getAsString(loginConfig.getInputUser() + "_SNINFO");
                    MessageManager imDao = MessageManager.getInstance(context);
                    List<ChatListInfo> list = imDao.getAllSNByType(loginConfig
                            .getInputUser());
                    for (int i = 0; i < list.size(); i++) {
                        // contains is a plain substring test on the cached text; if _SNINFO is
                        // null this throws and the catch ends the loop without removing anything
                        // further.
                        if (!appInfo.contains(list.get(i).getListID())) {
                            ServiceNoUtil.removeServiceNoAbout(list.get(i).getListID(), context);
                        }
                    }
                } catch (Exception e) {

                }
                return null;
            }
        }.execute();
    }
}
