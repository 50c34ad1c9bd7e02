/*
 * Packs local log directories and database files into one zip, can ask the user to confirm, then
 * uploads it over HTTP and reports the result. The public Boolean flags choose the mode and are
 * set by the constructors. The Activity-only constructor starts nothing. The Context-plus-file one
 * runs as a Service with no dialogs and zips into the given path. The four-argument one starts
 * zipping at once with the chosen options. Each stage runs in an AsyncTask: zipping in the
 * background, then onPostExecute either shows the confirm dialog or calls startUpdate, whose post
 * step shows toasts and then deletes the zip or stops the Service.
 */
package com.bramero.vwechat.ui.im.webUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.weixin.db.EncryptSqliteUtil;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.util.ZipUtils;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.DeviceUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.library.GetData;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUpLoadingUtil {


    /**
     * Created only when LogTypeWithVip is set. Zipped whenever it exists. It sits under the
     * "/ylcontent" tree that vipPath points to, so it is removed after zipping.
     */
    private final String imsPath = VWeChatApplication.getInstance().commonDocumentDirPath() + "/ylcontent/lastvwtHrslog/";
    private final Context cxt;
    private Activity activity;
    /**
     * When true, the upload post step casts cxt to Service and stops it, and skips the success
     * toast and log cleanup.
     */
    public Boolean LogTypeIsService = false;
    /**
     * When true, initDataUpdate creates imsPath and sets vipPath, which marks the "/ylcontent"
     * tree for deletion after zipping.
     */
    public Boolean LogTypeWithVip = false;
    /**
     * When true, loading and confirmation dialogs and all toasts are shown, which needs a non-null
     * activity; when false, showToast does nothing.
     */
    public Boolean LogTypeDialog = true;
    public Boolean LogTypeCompanySql = false;
    /**
     * Shared by the zip and upload stages; each stage replaces it with its own loading dialog and
     * dismisses it in onPostExecute.
     */
    private LoadingDialog dlg = null;
    /**
     * Zip target path in service mode; it is used instead of the timestamped file name.
     */
    private String file;
    /**
     * Non-null only after the four-argument constructor with CompanySql true. It makes zipping add
     * the app's database directory, and it is deleted by deleteZipLog.
     */
    String sqlPath = null;
    String vipPath = null;

    /**
     * Uses the default flags (dialog mode) and starts no work, so the caller goes on with calls
     * such as updateMeeting.
     */
    public LogUpLoadingUtil(Activity cxt) {
        this.cxt = cxt;
        this.activity = cxt;
    }

    /**
     * Service mode: no dialogs, the extra "/ylcontent" handling is on, and zipping to the given
     * file starts at once, followed by upload without confirmation.
     */
    public LogUpLoadingUtil(Context cxt, String file) {
        this.cxt = cxt;
        LogTypeIsService = true;
        LogTypeDialog = false;
        LogTypeWithVip = true;
        this.file = file;
        initDataUpdate();

    }

    public LogUpLoadingUtil(Activity cxt, Boolean LogType, Boolean LogTypeVip, Boolean CompanySql) {
        this.cxt = cxt;
        this.activity = cxt;
        LogTypeDialog = LogType;
        LogTypeWithVip = LogTypeVip;
        LogTypeCompanySql = CompanySql;
        // The database is decrypted before the background task is started, so the copy zipped
        // later comes after this call. sqlPath points to app_log/<enterprise id> under the common
        // document directory.
        if (CompanySql) {
            EncryptSqliteUtil.decryptDatabase(cxt);
            sqlPath = VWeChatApplication.getInstance().commonDocumentDirPath()+ File.separator+"app_log/"+File.separator + URLConnect.getEnterpriseId(cxt);
        }
        initDataUpdate();
    }

    private void initDataUpdate() {
        // Named from the current epoch milliseconds, so each run writes a new zip in the common
        // document directory.
        final String filename = Calendar.getInstance().getTimeInMillis() + ".zip";
        final String path = VWeChatApplication.getInstance().commonDocumentDirPath() + File.separator;
        if (LogTypeWithVip) {
            if (!new File(imsPath).exists()) {
                new File(imsPath).mkdirs();
            }
            vipPath = VWeChatApplication.getInstance().commonDocumentDirPath() + "/ylcontent";
        }
        if(LogTypeDialog){
            // Gives up before any zipping if the Activity is closing, since the dialog and the
            // later confirm dialog need a live window.
            if(activity.isFinishing()){
                return;
            }
            dlg = new LoadingDialog(activity, R.style.dialogNeed, "正在压缩日志文件...");
            try {
                dlg.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    ArrayList<File> files = new ArrayList<>();
                    if (new File(path + "app_log").exists()) {
                        files.add(new File(path + "app_log"));
                    }
                    if (imsPath != null && new File(imsPath).exists()) {
                        files.add(new File(imsPath));
                    }
                    // With the enterprise option, the whole
                    // /data/data/<package>/vWechatMail/database directory is added whether it
                    // exists or not.
                    if (null != sqlPath) {
                        String dataPath = Environment.getDataDirectory().getAbsolutePath() + File.separator + "data" + File.separator + activity.getPackageName() + File.separator+"vWechatMail"+File.separator+"database" + File.separator;
                        files.add(new File(dataPath));
                    }
                    String filePath;
                    // Outside service mode, the chat_info.db of the logged-in number is added, and
                    // the output goes to the timestamped zip rather than to file.
                    if (!LogTypeIsService) {
                        String qmPath = cxt.getApplicationInfo().dataDir + "/databases/" + LoginUtil.getLN() + File.separator + "chat_info.db";
                        if (new File(qmPath).exists()) {
                            files.add(new File(qmPath));
                        }
                        filePath = path + filename;

                    } else {
                        filePath = file;
                    }
                    ZipUtils.zipFiles(files, new File(filePath));
                    return FileUtils.byteCountToDisplaySize(new File(filePath).length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "false";
            }

            @Override
            protected void onPostExecute(String s) {
                try {
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On failure, the partial timestamped zip is removed; the toast only appears in
                // dialog mode.
                if ("false".equals(s)) {
                    showToast("生成压缩文件失败，请检查本地存储权限是否开启");
                    Log.e("压缩日志","生成压缩文件失败，请检查本地存储权限是否开启");
                    DeleteFolder(path + filename);
                } else if (LogTypeDialog) {
                    // The size string is appended to the confirmation message so the user sees how
                    // large the upload is.
                    showUpLoad(s, path + filename);
                } else {
                    if (LogTypeIsService) {
                        startUpdate(file);
                    } else {
                        startUpdate(path + filename);
                    }
                }
                // Runs after every outcome, deleting the whole "/ylcontent" tree, including
                // imsPath, once its contents have been zipped.
                if (vipPath != null) {
                    DeleteFolder(vipPath);
                }
            }
        }.execute();
    }

    /**
     * Removes the enterprise log folder only once, since sqlPath is cleared after that, and then
     * removes the zip itself.
     */
    private void deleteZipLog(String filePath) {
        if (sqlPath != null) {
            DeleteFolder(sqlPath);
            sqlPath = null;
        }
        DeleteFolder(filePath);
    }

    /**
     * Non-cancelable dialog: "yes" starts the upload and "no" deletes the zip. If the Activity is
     * closing, the zip is deleted without asking.
     */
    private void showUpLoad(String s, final String filePath) {
        AlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.friendly_reminder));
        builder.setMessage(activity.getString(R.string.feedback_to_backend_message) + s).setCancelable(false).setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                startUpdate(filePath);
            }
        }).setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                deleteZipLog(filePath);
            }
        });
        AlertDialog alert = builder.create();
        if(activity!=null&&!activity.isFinishing()){
            alert.show();
        }else{
            deleteZipLog(filePath);
        }
    }

    private void showToast(String s) {
        if(LogTypeDialog){
            UIHelper.showToast(activity, s);
        }
    }

    /**
     * Uploads the zip in the background and then, in a finally block, either stops the Service or
     * deletes the zip and enterprise folder.
     */
    private void startUpdate(final String filePath) {
        if(LogTypeDialog){
            if(activity.isFinishing()){
                return;
            }
            dlg = new LoadingDialog(activity, R.style.dialogNeed, "正在上传...");
            try {
                dlg.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        new AsyncTask<Void, Integer, String>(){
            @Override
            protected String doInBackground(Void... voids) {
                // The form carries the cached enterprise info, the file's MD5 (left empty if
                // reading fails) and the login number. It goes to requestFile with "6014" and
                // "clientLogs", which returns the raw response string.
                HashMap<String , String> map = new HashMap<String, String>();
                String md5Str = "";
                try {
                    md5Str = FileUtils.encodeFileMD5(filePath);
                } catch (IOException e) {
                }
                map.put("corpId", ACache.get().getAsString("ENTERPRISE_INFO"));
                map.put("md5Str", md5Str);
                map.put("telNum",LoginUtil.getLN());
                LogFileUtil.getInstance().writeDefaultLog(DeviceUtil.getDeviceUuid(cxt) + "--" + DeviceUtil.getOrCreateUuid(cxt));
                return HttpUtil.getInstance().requestFile(map, "6014", "clientLogs",filePath);
            }

            @Override
            protected void onPostExecute(String s) {
                try {
                    if(dlg != null){
                        dlg.dismiss();
                    }
                    // An early return here still runs the finally block, so the zip is removed or
                    // the Service stopped even without a network.
                    if(!detect(cxt)){
                        return;
                    }
                    if (s == null || "".equals(s)) {
                        showToast(cxt.getString(R.string.network_error_check_connection));
                    } else {
                        JSONObject obj = new JSONObject(s);
                        // Success needs both response_code "0000" and uploadStatus "true" inside
                        // the JSON string held in response_body; any other mix shows a failure
                        // toast.
                        if (obj.getString("response_code").equals("0000")) {
                            JSONObject returnObj = new JSONObject(
                                    obj.getString("response_body"));
                            if ("true".equals(returnObj.getString("uploadStatus"))) {
                                // Local log files are cleaned only after a confirmed upload, and
                                // never in service mode.
                                if(!LogTypeIsService){
                                    showToast(activity.getString(R.string.log_upload_success));
                                    LogFileUtil.getInstance().cleanLogFiles();
                                }
                            } else {
                                showToast(cxt.getString(R.string.upload_failed_retry));
                            }
                        } else {
                            showToast("上传失败，请重新上传");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("上传失败，请重新上传");
                } finally {
                    if(LogTypeIsService){
                        try {
                            ((Service) cxt).stopSelf();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        deleteZipLog(filePath);
                    }
                }
            }
        }.execute();
    }


    //检测网络
    private boolean detect(Context context) {
        // Returns false and shows a toast when NetworkUtils reports no usable network; otherwise
        // it returns true.
        boolean flag_net = true;
        boolean avail = NetworkUtils.isAvailable(context);
        if (!avail) {
            showToast("当前网络不可用，请恢复网络后重试！");
            flag_net = false;
        }
        return flag_net;
    }


    /** 删除文件夹
     */
    public boolean DeleteFolder(String dirPath) {

        // Returns false for a missing path; otherwise it sends the path to deleteFile or
        // deleteDirectory by its type.
        File dir = new File(dirPath);
        if (!dir.exists()) {
            return false;
        }
        if (dir.isFile()) {
            return deleteFile(dirPath);
        } else {
            return deleteDirectory(dirPath);
        }
    }


    /** 删除目录
     */
    public boolean deleteDirectory(String dir) {
        //如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        // Deletes depth-first and stops at the first child that fails, leaving the rest in place.
        // The directory is removed only if all of its children were removed.
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        //删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /** 删除单个文件
     */
    public boolean deleteFile(String filePath) {
        // Returns false for directories and missing paths, and otherwise the result of
        // File.delete.
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }


    /**
     * 会议日志上传
     */
    public void updateMeeting(final String filePath) {
        // Same upload request and response checks as startUpdate, with hard-coded messages. In
        // non-service mode the finally block calls GetData.deleteTempDBFile instead of deleting
        // the uploaded file.
        if(LogTypeDialog){
            if(activity.isFinishing()){
                return;
            }
            dlg = new LoadingDialog(activity, R.style.dialogNeed, "正在上传...");
            try {
                dlg.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        new AsyncTask<Void, Integer, String>(){
            @Override
            protected String doInBackground(Void... voids) {
                HashMap<String , String> map = new HashMap<String, String>();
                String md5Str = "";
                try {
                    md5Str = FileUtils.encodeFileMD5(filePath);
                } catch (IOException e) {
                }
                map.put("corpId", ACache.get().getAsString("ENTERPRISE_INFO"));
                map.put("md5Str", md5Str);
                map.put("telNum",LoginUtil.getLN());
                LogFileUtil.getInstance().writeDefaultLog(DeviceUtil.getDeviceUuid(cxt) + "--" + DeviceUtil.getOrCreateUuid(cxt));
                return HttpUtil.getInstance().requestFile(map, "6014", "clientLogs",filePath);
            }

            @Override
            protected void onPostExecute(String s) {
                try {
                    if(dlg != null){
                        dlg.dismiss();
                    }
                    if(!detect(cxt)){
                        return;
                    }
                    if (s == null || "".equals(s)) {
                        showToast("连接异常，请检查网络！");
                    } else {
                        JSONObject obj = new JSONObject(s);
                        if (obj.getString("response_code").equals("0000")) {
                            JSONObject returnObj = new JSONObject(
                                    obj.getString("response_body"));
                            if ("true".equals(returnObj.getString("uploadStatus"))) {
                                if(!LogTypeIsService){
                                    showToast("日志上传成功");
                                    LogFileUtil.getInstance().cleanLogFiles();
                                }
                            } else {
                                showToast("上传失败，请重新上传");
                            }
                        } else {
                            showToast("上传失败，请重新上传");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("上传失败，请重新上传");
                } finally {
                    if(LogTypeIsService){
                        try {
                            ((Service) cxt).stopSelf();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        GetData.deleteTempDBFile();
                    }
                }
            }
        }.execute();
    }
}
