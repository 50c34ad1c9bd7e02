/*
 * Runs the app-name search against the server off the main thread and hands the parsed result to
 * an IBusinessListener. searchApps calls onStart at once, then a GetAppListTask sends the query
 * with request code "1901" on the shared ioExecutor. Back on the main thread, the task unpacks the
 * app list and the FTP connection fields into a single onAppListLoaded call.
 */
package com.bramero.vwechat.work.search.model.impl;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.work.search.model.WorkAppSearchModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WorkAppSearchModelImpl implements WorkAppSearchModel {

    private final IBusinessListener listener;
    /**
     * Paging is fixed: each search asks for page 1 with a page size of 100 and never requests
     * another page.
     */
    private final int pageSize = 100;
    private final int pageIndex = 1;

    public WorkAppSearchModelImpl(IBusinessListener listener) {
        this.listener = listener;
    }

    @Override
    public void searchApps(String query) {
        // Runs on the caller's thread before the task is queued, so the loading state is set even
        // while the executor is still busy.
        listener.onStart();
        new GetAppListTask().executeOnExecutor(HomeTabHostAcitivity.ioExecutor, query);
    }

    class GetAppListTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("userId", LoginUtil.getMemberID());
            paramMap.put("pageIndex", pageIndex + "");
            paramMap.put("pageSize", pageSize + "");
            paramMap.put("appType", "Android");
            paramMap.put("appName", params[0]);
            paramMap.put("appLabelId", "");

            // Blocks on the ioExecutor thread; the returned string is parsed later in
            // onPostExecute.
            return HttpUtil.getInstance().requestAES(paramMap, "1901");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // The envelope's response_body holds JSON as a string, so it is parsed a second
                // time into body.
                JSONObject jsonObj = new JSONObject(result);
                String responseBody = jsonObj.getString("response_body");
                JSONObject body = new JSONObject(responseBody);

                List<CollectionAppDTO> appList = new ArrayList<>();
                appList.addAll(JSON.parseArray(body.getString("squareInfoList"), CollectionAppDTO.class));

                String ftpPassword = body.getString("ftpPassword");
                String ftpUsername = body.getString("ftpUsername");
                String ftpPort = body.getString("ftpPort");
                String ftpIp = body.getString("ftpIp");

                listener.onAppListLoaded(appList, ftpPassword, ftpUsername, ftpIp, ftpPort);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onAppListLoaded(new ArrayList<CollectionAppDTO>(), "", "", "", "");
            }
        }
    }

    public interface IBusinessListener {
        void onStart();

        void onAppListLoaded(List appList, String ftpPassword, String ftpUsername, String ftpIp, String ftpPort);
    }
}
