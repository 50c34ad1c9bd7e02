/*
 * Holds one CollectionAppDTO and turns actions on it into IBusinessListener callbacks.
 * loadApplication fills the app from SNManage when none was given, copies FTP connection values
 * from CommonReq, and reports onApplicationLoaded or onError. toggleAttend either removes an
 * attended type 1 app through WorkApputils or runs GetAppAttendTask on the shared ioExecutor. That
 * task posts the change to the server and, on success, flips isAttend, updates SNManage, ACache
 * and the IMTopModel shortcuts, and tells the listener; afterwards it broadcasts WorksEventBus and
 * AppStoreEvent.
 */
package com.bramero.vwechat.work.detail.model;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.common.FtpInfo;
import com.bramero.vwechat.ui.im.model.IMTopModel;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.WorksEventBus;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.work.appstore.bean.AppStoreEvent;
import com.bramero.vwechat.work.until.AppAttendListener;
import com.bramero.vwechat.work.until.WorkApputils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class WorkApplicationModelImpl implements WorkApplicationModel {

    /**
     * Set once in the constructor; every result, label change and toast of this model goes through
     * it.
     */
    private final IBusinessListener listener;

    /**
     * Starts null unless the constructor receives an app; a null handed to the constructor or
     * setApplication leaves the current value in place.
     */
    private CollectionAppDTO application;
    /**
     * These FTP values are overwritten with CommonReq's FtpInfo on each load.
     */
    private String ftpPassword;
    private String ftpUsername;
    private String ftpPort;

    public WorkApplicationModelImpl(CollectionAppDTO application,IBusinessListener listener) {
      this.listener = listener;
        if(application != null){
            this.application = application;
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void showDownloadUnsupported() {
        // Shows a fixed toast saying the download feature is not available for now.
        listener.showToast("下载功能暂不可用");
    }

    @Override
    public void loadApplication(String appId) {
        // If application is still null when getFtpUrl is called, the NullPointerException lands in
        // the catch and the listener gets onError with the requested id.
        try {
            // An app supplied earlier wins over appId; the id is used only for this SNManage
            // lookup and for onError.
            if (application == null) {
                application = SNManage.getInstance().getSNInfo(appId);
            }
            FtpInfo ftpInfo=CommonReq.getInstance(VWeChatApplication.getApplication()).getFtpInfo();
            ftpPassword=ftpInfo.getPassword();
            ftpUsername=ftpInfo.getUsername();
            ftpPort=ftpInfo.getPort();
            ftpIp=ftpInfo.getIp();
            ftpUrl = application.getFtpUrl();
            if (listener != null) {
                listener.onApplicationLoaded(application);
            }

        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(appId);
        }
    }

    /**
     * Callbacks the model makes; those from GetAppAttendTask come from onPostExecute, which
     * AsyncTask runs on the main thread.
     */
    public interface IBusinessListener {

        void onApplicationRemoved();

        void showToast(String message);

        void onApplicationLoaded(CollectionAppDTO application);

        void onError(String appId);

        void setAttendButtonText(String text);

        void onAttendChanged();

        void onAttendOpened();
    }

    @Override
    public void toggleAttend() {
        // Type 1 apps are only un-attended here, through WorkApputils; a type 1 app whose isAttend
        // is not 1 triggers nothing, and onAttendFailed fires no callback.
        if (application.getType() == 1) {
            if(application.getIsAttend()==1){
                WorkApputils.getInstance().removeAttend(application, new AppAttendListener() {
                    @Override
                    public void onAttendSuccess(CollectionAppDTO collectionAppDTO) {
                        listener.onAttendChanged();
                    }

                    @Override
                    public void onAttendFailed() {

                    }
                });
            }

        } else {
            // Uses HomeTabHostAcitivity.ioExecutor instead of AsyncTask's default executor;
            // doInBackground ignores the empty argument array.
            new GetAppAttendTask(application).executeOnExecutor(HomeTabHostAcitivity.ioExecutor, new String[]{});
        }
    }

    @Override
    public void setApplication(CollectionAppDTO application) {
        if(application != null){
            this.application = application;
        }
    }

    /**
     * Sends the attend toggle for app with request code 1902 and applies the reply. app is the
     * model's application at start, but success updates the model's current application field, so
     * a setApplication call before the reply redirects those changes to the new object.
     */
    class GetAppAttendTask extends AsyncTask<String, Integer, String> {
        CollectionAppDTO app;

        public GetAppAttendTask(CollectionAppDTO app) {
            this.app = app;
        }

        @Override
        protected String doInBackground(String... strings) {
            Map<String, String> map = new HashMap<>();
            map.put("userId", LoginUtil.getMemberID());
            // optType is the opposite of the current state: an attended app (isAttend 1) sends "0"
            // to remove it, anything else sends "1" to add it, matching AppOptBean's two
            // constants.
            map.put("optType", app.getIsAttend() == 1 ? "0" : "1");
            map.put("appId", app.getId());
            String json = null;
            if (app.getPreset() == 1) {
                json = HttpUtil.getInstance().requestAES(map, "1902");
            } else {
                json = HttpUtil.getInstance().requestAES(map, "1902");
            }
            return json;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A null or non-JSON reply throws here and the catch reports the failure; the reload
                // events after it are still sent.
                JSONObject jsonObject = JSON.parseObject(s);
                // Only response_code "0000" counts as success; any other code shows the failure
                // toast and leaves isAttend as it was.
                if (TextUtils.equals("0000", jsonObject.getString("response_code"))) {
                    listener.showToast("操作成功");

                    // The old isAttend decides the direction, and setIsAttend records the new
                    // state before any other step of that branch runs.
                    if (app.getIsAttend() == 1) {
                        application.setIsAttend(0);
                        // Types 2 and 3 relabel the button to "关注" and report the removal; type 3
                        // also drops the ACache entry stored under the app's bare id.
                        if (app.getType() == 2) {
                            listener.setAttendButtonText("关注");

                            listener.onApplicationRemoved();
                        } else if (app.getType() == 3) {
                            listener.setAttendButtonText("关注");
                            listener.onApplicationRemoved();
                            ACache.get().remove(application.getId());
                        }
                        // The three apps recognised by exact name each own an IMTopModel shortcut
                        // slot, which is cleared on un-attend.
                        if ("OA办公".equals(app.getName())) {
                            IMTopModel.getInstance().setOA(null);
                        } else if ("公司会议".equals(app.getName())) {
                            IMTopModel.getInstance().setCompanyMeeting(null);
                        } else if ("一线直通车".equals(app.getName())) {
                            IMTopModel.getInstance().setOneLineTrain(null);
                        }
                        // onAttendChanged fires for every type on removal, while the add path
                        // calls onAttendOpened only for types 2 and 3.
                        listener.onAttendChanged();
                        SNManage.getInstance().removeSNObject(application);
                    } else {
                        application.setIsAttend(1);
                        if (app.getType() == 2) {
                            listener.setAttendButtonText("打开");
                            listener.onAttendOpened();
                        } else if (app.getType() == 3) {
                            listener.setAttendButtonText("打开");
                            listener.onAttendOpened();
                            // For type 3, response_body is parsed for its squareMenuInfo string,
                            // cached under id + "_SN" and copied onto the app; a parse failure is
                            // only logged, so the attend still stands.
                            try {
                                JSONObject jsonResp = JSON.parseObject(jsonObject.getString("response_body"));
                                String squareMenuStr = jsonResp.getString("squareMenuInfo");
                                ACache.get().put(application.getId() + "_SN", squareMenuStr);
                                application.setSquareMenuVos(squareMenuStr);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Saved to SNManage for every type once attended, the counterpart of
                        // removeSNObject in the removal branch.
                        SNManage.getInstance().savaSNObject(application);
                        if ("OA办公".equals(application.getName())) {
                            IMTopModel.getInstance().setOA(application);
                        } else if ("公司会议".equals(application.getName())) {
                            IMTopModel.getInstance().setCompanyMeeting(application);
                        } else if ("一线直通车".equals(application.getName())) {
                            IMTopModel.getInstance().setOneLineTrain(application);
                        }
                    }
                } else {
                    listener.showToast("操作失败");
                }

            } catch (Exception e) {
                e.printStackTrace();
                listener.showToast("操作失败");
            }
            // Both broadcasts also go out after a failure code; AppStoreEvent then carries the
            // unchanged isAttend, so listeners see the state actually stored.
            EventBus.getDefault().post(new WorksEventBus());
            EventBus.getDefault().post(new AppStoreEvent(application.getId(), application.getIsAttend()));

        }
    }
    /**
     * Filled together with the other FTP fields; ftpUrl comes from the application, not from
     * FtpInfo.
     */
    private String ftpIp;
    private String ftpUrl;
    /**
     * Background form of loadApplication that works through model, which onPreExecute and
     * doInBackground both read, so it has to be assigned before execute. Its listener calls happen
     * inside doInBackground, so they run off the main thread.
     */
    class GetAppDetailTask extends AsyncTask<String, Integer, String> {
        WorkApplicationModelImpl model;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            IBusinessListener listener = model.listener;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                if (model.application == null) {
                    // strings[0] is the app id, used for the SNManage lookup and again for
                    // onError.
                    model.application = SNManage.getInstance().getSNInfo(strings[0]);
                }
                FtpInfo ftpInfo=CommonReq.getInstance(VWeChatApplication.getApplication()).getFtpInfo();
                model.ftpPassword=ftpInfo.getPassword();
                model.ftpUsername=ftpInfo.getUsername();
                model.ftpPort=ftpInfo.getPort();
               model.ftpIp=ftpInfo.getIp();
                model.ftpUrl = model.application.getFtpUrl();
                if (model.listener != null) {
                    model.listener.onApplicationLoaded(model.application);
                }

            } catch (Exception e) {
                e.printStackTrace();
                model.listener.onError(strings[0]);
            }
            // Always returns null and onPostExecute is empty, so results leave only through the
            // listener calls above.
            return null;
        }

        @Override
        protected void onPostExecute(String aLong) {
        }
    }
}
