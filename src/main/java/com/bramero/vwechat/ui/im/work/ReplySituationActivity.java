/*
 * Shows the receipt list for one task, passed in through the intent extra "TaskInfo". onCreate
 * builds the views, binds an adapter over the shared receivers list, shows the loading dialog and
 * starts GetReplySitution. That background task sends the task id and paging values with command
 * "1508". Its onPostExecute parses sendTaskReceiptList into ReciverInfo objects, appends them to
 * receivers and redraws the list. Pull-to-refresh resets pageIndex to 1, empties receivers and
 * runs the same request again, so the adapter and the task always work on that one list object.
 */
package com.bramero.vwechat.ui.im.work;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.adapter.ReplySituationAdapter;
import com.bramero.vwechat.ui.im.model.ReciverInfo;
import com.bramero.vwechat.ui.im.model.TaskInfo;
import com.bramero.vwechat.ui.other.PullToRefreshListView;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.URLConnect;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplySituationActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshListView.OnRefreshListener {

    private ReplySituationAdapter adapter;
    private LoadingDialog loadingDialog;

    private PullToRefreshListView receiverList;
    private TaskInfo taskInfo;
    /**
     * Handed to the adapter once in refreshView; this class only changes it in place with add and
     * clear and never reassigns it.
     */
    private List<ReciverInfo> receivers = new ArrayList<ReciverInfo>();
    // 该用户账号
    private String memberId;
    private WeixinService weixinService;
    /**
     * A 1-based page number sent to the server. onPostExecute advances it only when the list size
     * is an exact multiple of pageSize * pageIndex.
     */
    private int pageIndex = 1;
    private int pageSize = 100;
    private boolean hasMore = false;
    ACache cache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_situation);
        initViews();
        // Runs before any data arrives so the adapter already exists, still empty, when onRefresh
        // later calls notifyDataSetChanged on it.
        refreshView();
        loadingDialog.show();
        new GetReplySitution().execute();
    }

    /**
     * 更新最新刷新时间
     */
    private void refreshUpdateTime() {
        // Appends the current time, formatted for the device locale, to the localized prefix
        // string.
        receiverList.setLastUpdated(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
    }


    /**
     * Must run before refreshView and the request, because it reads taskInfo from the intent and
     * creates the list and dialog that both of them use.
     */
    private void initViews() {
        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "\u6b63\u5728\u52aa\u529b\u52a0\u8f7d.....");
        cache = ACache.get(this);
        memberId = LoginUtil.getMemberID(ctx);
        weixinService = new WeixinService();
        receiverList = (PullToRefreshListView) findViewById(R.id.reciver_list);
        receiverList.setOnItemClickListener(this);
        taskInfo = (TaskInfo) getIntent().getSerializableExtra("TaskInfo");
        receiverList.setOnRefreshListener(this);
    }

    private void refreshView() {
        // The first call creates and attaches the adapter; later calls only notify it that the
        // shared list changed. Both paths then rewrite the title and time header texts.
        if (adapter == null) {
            adapter = new ReplySituationAdapter(this, receivers);
            receiverList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        ((TextView) findViewById(R.id.task_detail_title)).setText(taskInfo
                .getTitle());
        ((TextView) findViewById(R.id.send_task_time_tv)).setText(taskInfo
                .getCreateTime1());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    class GetReplySitution extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            URLConnect.getUrl(getApplicationContext());
            Map<String, String> paraMap = new HashMap<String, String>();
            paraMap.put("sendTaskId", taskInfo.getId());
            paraMap.put("pageIndex", pageIndex + "");
            paraMap.put("pageSize", pageSize + "");
            // Every value goes as a string: for example, pageIndex 1 and pageSize 100 become "1"
            // and "100". This runs on the background thread, and its string result is passed to
            // onPostExecute.
            return HttpUtil.getInstance().requestNormal(paraMap, "1508");
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before any early return, so every outcome clears it, a null
            // result included.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // When detect returns false, nothing else happens, not even the list redraw.
            if (!detect(ReplySituationActivity.this)) {
                return;
            }

            // A null result shows a short toast and returns, the literal "offline" goes to
            // showOffLineTis, and anything else is parsed as JSON.
            if (result == null) {
                Toast.makeText(ReplySituationActivity.this, "\u8bbf\u95ee\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT)
                        .show();
                return;
            } else if (result.equals("offline")) {
                showOffLineTis(ReplySituationActivity.this);
                return;
            } else {

                try {
                    JSONObject obj = new JSONObject(result);
                    // response_body holds a JSON string, so it is parsed a second time to reach
                    // sendTaskReceiptList.
                    JSONObject body = new JSONObject(
                            obj.getString("response_body"));
                    JSONArray array = body.getJSONArray("sendTaskReceiptList");
                    for (int i = 0; i < array.length(); i++) {
                        ReciverInfo rec = new ReciverInfo();
                        JSONObject item = array.getJSONObject(i);

                        // Each field is copied only when its key is present, so a missing key
                        // leaves that field of the ReciverInfo unset.
                        if (item.has("content")) {
                            rec.setmReplyContent(item.getString("content"));
                        }

                        if (item.has("receiverName")) {
                            rec.setmReciverName(item.getString("receiverName"));
                        }
                        if (item.has("receiveTime1")) {
                            rec.setmTime(item.getString("receiveTime1"));
                        }
                        if (item.has("status")) {
                            rec.setmReadOrNot(item.getString("status"));
                        }
                        if (item.has("fromUserId")) {
                            rec.setmReciverAccount(item.getString("fromUserId"));
                        }
                        if (item.has("fromUserMobile")) {
                            rec.setReplyTelNum(item
                                    .getString("fromUserMobile"));
                        }

                        // The avatar is derived from the account set just above from fromUserId,
                        // so that step must come first.
                        rec.setmReciverPhotoUrl(LoginUtil.getUserAvatar(rec
                                .getmReciverAccount()));
                        receivers.add(rec);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // With pageSize 100 and pageIndex 1, 100 rows give 100 % 100 == 0, so pageIndex
            // becomes 2 and hasMore false. 37 rows give 37, so hasMore becomes true and pageIndex
            // stays at 1. An empty list gives 0 % 100 == 0 and also advances pageIndex.
            if(receivers.size() % (pageSize * pageIndex) == 0) {
                hasMore = false;
                pageIndex++;
            }else {
                hasMore = true;
            }
            refreshView();
            refreshUpdateTime();
        }
    }


    @Override
    public void onRefresh() {
        // Resetting to page 1 and clearing before the request keeps new rows from being appended
        // after the old ones. Notifying now empties the visible list at once.
        pageIndex = 1;
        receivers.clear();
        adapter.notifyDataSetChanged();
        new GetReplySitution().execute();
    }
}
