/*
 * Loads one app-store list page by page and toggles an app's attend state, reporting the results
 * through IBusinessListener. loadMore starts a GetAppListTask thread for the current pageIndex and
 * then advances the index; resetPage sets it back to 1. For listType 3 the thread sends request
 * 1904 through RequestFactor, and the reply arrives at requestListener. Other types call request
 * 1901 synchronously and parse the reply in place. toggleAttend runs GetAppAttendTask on an
 * executor, which posts the reply to the main looper before it updates the app, the cache,
 * SNManage and EventBus.
 */
package com.bramero.vwechat.work.appstore.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.task.RequestFactor;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.SquareInfoDTO;
import com.bramero.vwechat.ui.im.workplatform.model.WorksEventBus;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.work.appstore.bean.AppStoreEvent;
import com.bramero.vwechat.work.common.bean.AppSearchBaseBean;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class WorkAppStoreModelImpl implements WorkAppStoreModel {
    /**
     * These ftp fields are static, so values from the latest parsed 1901 reply of any instance are
     * seen by all instances, including the listType 3 path, which does not set them.
     */
    private static String ftpPassword;

    private static String ftpUsername;

    private static String ftpPort;

    private static String ftpIp;
    /**
     * Next page to request; starts at 1 and grows by one on every loadMore.
     */
    private int pageIndex = 1;
    private final int pageSize = 15;
    private final IRequestListener requestListener;
    private final int listType;
    /**
     * Shared ACache where type 3 apps keep their menu data across attend changes.
     */
    protected ACache cache;
    private final IBusinessListener listener;

    public WorkAppStoreModelImpl(int listType, IBusinessListener listener) {
        this.listType = listType;
        this.listener = listener;
        // Receives the replies to the listType 3 desk request. On success the squareInfoList array
        // is parsed and noMore is set to true before the list is reported. On failure the list
        // from the last success, or null if there was none, is reported again.
        requestListener = new IRequestListener() {
            List list = null;

            @Override
            public void onFailed(Object data) {
                if (listener != null)
                    listener.onAppListLoaded(list, ftpPassword, ftpUsername, ftpPort, ftpIp);
            }

            @Override
            public void onSuccess(Object data) {
                JSONObject json = (JSONObject) data;
                list = JSON.parseArray(json.getString("squareInfoList"), SquareInfoDTO.class);
                if (listener != null) {
                    listener.onLoadingChanged(true);
                    listener.onAppListLoaded(list, ftpPassword, ftpUsername, ftpPort, ftpIp);
                }
            }
        };
        cache = ACache.get();
    }

    @Override
    public void init() {

    }

    @Override
    public void download(SquareInfoDTO app) {
        // Download is not carried out here; the call only shows a "download unavailable" toast.
        listener.showToast("下载功能暂不可用");
    }

    @Override
    public void toggleAttend(CollectionAppDTO app) {
        // Every call creates its own single-thread executor; the blocking request runs there, and
        // the result is handled later on the main looper.
        Executors.newSingleThreadExecutor().execute(new GetAppAttendTask(app));
    }

    @Override
    public void loadMore() {
        // The task captures the page before the increment, so two quick calls request pages n and
        // n+1. The increment happens at once, not when the response arrives, and it also happens
        // if the load fails.
        new GetAppListTask(pageIndex).start();
        pageIndex++;
    }

    @Override
    public void resetPage() {
        pageIndex = 1;
    }

    /**
     * Sends request 1904 carrying only the member id; the reply goes to the given listener, which
     * here is requestListener.
     */
    public void getDeskApplications(IRequestListener quickLoginHttpListener) {
        AppSearchBaseBean appSearchBaseBean = new AppSearchBaseBean();
        appSearchBaseBean.setUserId(LoginUtil.getMemberID());
        RequestFactor.sendRequest(quickLoginHttpListener, appSearchBaseBean, "1904");
    }

    public interface IBusinessListener {
        void onLoadStart();

        void onPageLoaded();

        void onAppListLoaded(List apps, String ftpPassword, String ftpUsername, String ftpPort, String ftpIp);

        void showToast(String message);

        /**
         * true means no further pages should be requested; false is sent when a first page starts
         * loading.
         */
        void onLoadingChanged(boolean noMore);

        void onAttendChanged(String appId, int attend);
    }

    class GetAppListTask extends Thread {
        int page;

        /**
         * The constructor runs on the caller's thread, so for page 1 onLoadingChanged(false) fires
         * synchronously, before the thread starts, and clears the no-more state.
         */
        GetAppListTask(int page) {
            this.page = page;
            if (this.page == 1) {
                listener.onLoadingChanged(false);
            }
        }

        @Override
        public void run() {
            super.run();
            listener.onLoadStart();

            Map<String, String> map = new HashMap<>();
            map.put("userId", LoginUtil.getMemberID());
            String pageIndex = String.valueOf(page);
            if (page == 0) {
                pageIndex = "1";
            }

            // Maps listType to applyType: 2 and 3 pass through unchanged, while 1 and any other
            // value fall back to "1" (personal apps).
            String type = "1";//个人应用
            if (listType == 1) {
                type = "1";
            } else if (listType == 2) {
                type = "2";//团队应用
            } else if (listType == 3) {
                type = "3";//已订购
            }

            map.put("pageIndex", pageIndex);
            map.put("pageSize", pageSize + "");
            map.put("appType", "Android");
            map.put("applyType", type);

            List list = null;
            // listType 3 only sends the request and returns; its results come later through
            // requestListener, so the local list is not used on this path.
            if (listType == 3) {
                //桌面总表
                getDeskApplications(requestListener);
            } else {
                //应用商店数据
                String exportVO = HttpUtil.getInstance().requestAES(map, "1901");
                // The reply is an envelope whose response_body string holds squareInfoList and the
                // four ftp fields; org.json's getString throws on a missing key, which lands in
                // the catch.
                try {
                    org.json.JSONObject json = new org.json.JSONObject(exportVO);
                    String body = json.getString("response_body");
                    org.json.JSONObject object = new org.json.JSONObject(body);
                    list = JSON.parseArray(object.getString("squareInfoList"), SquareInfoDTO.class);

                    ftpPassword = object.getString("ftpPassword");
                    ftpUsername = object.getString("ftpUsername");
                    ftpPort = object.getString("ftpPort");
                    ftpIp = object.getString("ftpIp");
                    // A non-empty first page makes the listener clear the old items first; an
                    // empty or absent list marks no more pages. A non-empty later page triggers
                    // neither call.
                    if (list != null && !list.isEmpty()) {
                        if (page == 1) {
                            listener.onPageLoaded();
                        }
                    } else {
                        if (list == null || list.size() != pageSize) {
                            listener.onLoadingChanged(true);
                        }
                    }
                } catch (Exception e) {
                    // On a parse failure noMore is set, and the list passed on is whatever was
                    // parsed before the exception (null if the array was not reached); the ftp
                    // fields keep their earlier values.
                    listener.onLoadingChanged(true);
                    e.printStackTrace();
                }
                // Runs for every load that is not listType 3, whether it succeeded or failed, and
                // runs on this worker thread.
                listener.onAppListLoaded(list, ftpPassword, ftpUsername, ftpPort, ftpIp);
            }
        }
    }

    class GetAppAttendTask implements Runnable {
        CollectionAppDTO app;

        public GetAppAttendTask(CollectionAppDTO app) {
            this.app = app;
        }

        @Override
        public void run() {

            Map<String, String> map = new HashMap<>();
            map.put("userId", LoginUtil.getMemberID());
            // optType "0" is sent when the app is currently attended (isAttend 1), and "1"
            // otherwise, so each call asks for the opposite state.
            map.put("optType", app.getIsAttend() == 1 ? "0" : "1");
            map.put("appId", app.getId());

            String response;
            if (app.getPreset() == 1)
                response = HttpUtil.getInstance().requestAES(map, "1902");
            else
                response = HttpUtil.getInstance().requestAES(map, "1902");

            // The request above blocks this executor thread; the handling is posted to the main
            // looper, so listener, cache and SNManage updates run on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handleAttendResponse(response);
                }
            });
        }

        private void handleAttendResponse(String response) {
            try {
                JSONObject json = JSON.parseObject(response);
                // Only response_code "0000" flips the local flag; any other code leaves it
                // unchanged and shows a failure toast.
                if (TextUtils.equals("0000", json.getString("response_code"))) {
                    listener.showToast("操作成功");
                    if (app.getIsAttend() == 1) {
                        app.setIsAttend(0);
                        if (app.getType() == 3) {
                            cache.remove(app.getId());
                        }

                        SNManage.getInstance().removeSNObject(app);
                    } else {
                        app.setIsAttend(1);
                        if (app.getType() == 3) {
                            // For type 3 apps the squareMenuInfo string from the reply body is
                            // cached under the id plus "_SN" and stored on the app before the app
                            // is saved to SNManage.
                            JSONObject object = JSON.parseObject(json.getString("response_body"));
                            String menu = object.getString("squareMenuInfo");
                            cache.put(app.getId() + "_SN", menu);
                            app.setSquareMenuVos(menu);
                        }

                        SNManage.getInstance().savaSNObject(app);
                    }
                    // Reports the new flag; for example, an app at 1 becomes 0 and the listener
                    // receives (id, 0).
                    listener.onAttendChanged(app.getId(), app.getIsAttend());
                } else {
                    listener.showToast("操作失败");
                }

                // Both events are posted even when the code was not "0000", in which case
                // AppStoreEvent carries the unchanged flag.
                EventBus.getDefault().post(new WorksEventBus());
                EventBus.getDefault().post(new AppStoreEvent(app.getId(), app.getIsAttend()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
