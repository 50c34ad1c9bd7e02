/*
 * Shows an organization's contacts as a drill-down list of groups and members, for picking members
 * with a checkbox up to a limit. A stack of entered groups drives what is shown, and back
 * navigation pops it. A 500 ms debounced search box replaces the list with search results. Checks,
 * limits and bulk selection are kept in step with other screens through broadcasts: this activity
 * sends on one action and receives on another through its Broad receiver. The results list,
 * selectionStack, selectedNames and selectedCount are shared between the click handler, the search
 * path and the receiver.
 */
package com.bramero.vwechat.ui.address.weixin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.selector.adapter.WeixinSelectorAdpter;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.util.SharePreferenceUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 公司列表
 */
public class WeixinSelectorAddressActivity extends Activity {

    /**
     * Created in onCreate before initViews and setupAdapter, which both query it, so that order
     * must hold.
     */
    WeixinService weixinService;
    /**
     * The list on screen; item clicks index it by position, so it is replaced together with
     * adapter.updateItems.
     */
    List<WeixinInfo> results = new ArrayList<WeixinInfo>();
    private ListView listView;
    private EditText searchEditText;
    private ACache cache;
    private WeixinSelectorAdpter adapter;
    private LinearLayout groupLayout;
    /**
     * Default limit, replaced in onCreate by the cached "needCountStr" value or
     * Constant.personCount, or forced to 1 when alone.
     */
    private int maxCount = 100;
    /**
     * Subtracted from maxCount to give the remaining capacity; set from the launch intent and
     * overwritten by every received broadcast (0 when the extra is absent).
     */
    private int initCount = 0;
    public boolean alone = false;
    private Broad receiver;
    private IntentFilter filter;
    /**
     * The pending debounced search; each keystroke replaces both the task and its timer.
     */
    TimerTask searchTask;
    Timer searchTimer;
    /**
     * Built during construction on the main thread, so the no-arg Handler binds to the main Looper
     * and the list updates run there even though the Timer fires on its own thread.
     */
    private final Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // An empty query restores the group row (hidden when alone) and reloads the group
                // on top of the stack.
                if (searchEditText.getText().length() == 0) {
                    if (alone)
                        groupLayout.setVisibility(View.GONE);
                    else
                        groupLayout.setVisibility(View.VISIBLE);
                    reloadCurrent();
                } else {
                    searchContacts(searchEditText.getText().toString());
                    // After a non-empty search, a type 5 broadcast is sent with id "0" and isShow
                    // false.
                    Intent broad = new Intent("com.bramero.voipapp10");
                    broad.putExtra("type", 5);
                    broad.putExtra("id", "0");
                    broad.putExtra("isShow", false);
                    sendBroadcast(broad);
                }
                // Cancelling after firing ends the Timer's background thread.
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
                if (searchTask != null) {
                    searchTask.cancel();
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * When true, every loaded list passes through filterVisible and the hint count subtracts
     * stored general contacts.
     */
    private boolean addGeneralContact;
    // 从Intent获得的数据
    private boolean sendCarte;
    /**
     * Read from the launch intent (default 1) and passed on to the group selector activity.
     */
    private int type = 0;

    /**
     * 搜索
     *
     * @param keywords
     */
    private void searchContacts(String keywords) {
        // The group row stays hidden while results are shown; alone selects which search query the
        // service runs.
        groupLayout.setVisibility(View.GONE);
        results.clear();
        if (alone) {
            results = weixinService.getWeixinInfoBySearch(keywords, 0, 0, this);
        } else {
            results = weixinService.getWeixinInfoBySearch2(keywords, 0, 0, this);
        }

        if (addGeneralContact) {
            results = filterVisible(results);
        }
        adapter.updateItems(results);
        adapter.notifyDataSetChanged();

    }

    /**
     * 根据ParentUid重新搜索数据，并刷新列表
     */
    private void loadEnterContacts(String id) {
        // The broadcast's isShow comes from a separate unfiltered getWeixinAdressByEnterId call.
        // For example, a group whose members are all removed by filterVisible shows an empty list
        // but still sends isShow true.
        results.clear();
        if (alone) {
            results = weixinService.getWeixinAdressByEnterId(id, this);
        } else {
            results = weixinService.getWeixinAdressByEnterIdNoCurrentUser(id, this);
        }
        if (addGeneralContact) {
            results = filterVisible(results);
        }
        adapter.updateItems(results);
        adapter.notifyDataSetChanged();
        List<WeixinInfo> afterList = weixinService.getWeixinAdressByEnterId(id, this);
        if (afterList != null && !afterList.isEmpty()) {
            Intent broad = new Intent("com.bramero.voipapp10");
            broad.putExtra("type", 5);
            broad.putExtra("id", id);
            broad.putExtra("isShow", true);
            sendBroadcast(broad);
        } else {
            Intent broad = new Intent("com.bramero.voipapp10");
            broad.putExtra("type", 5);
            broad.putExtra("id", id);
            broad.putExtra("isShow", false);
            sendBroadcast(broad);
        }
    }

    /**
     * 从一个集合中排除另一个集合
     */
    private List<String> excludeListed(List<WeixinInfo> newInfos, List<String> oldInfos) {
        // Works on a copy, so the caller's list is untouched. Old [A,B,C] with new [B] gives
        // [A,C]; each key removes only the first equal string.
        List<String> result = new ArrayList<String>();
        result.addAll(oldInfos);
        // List.remove(Object) needs exact string equality with name#tel#id#avatar#email and drops
        // only the first equal entry.
        for (WeixinInfo info : newInfos) {
            result.remove(info.getMemberName() + "#" + info.getTelNum() + "#" + info.getId() + "#"
                    + info.getAvatar() + "#" + info.getEmail());
        }
        return result;
    }

    /**
     * Navigation path of entered groups; the top is the group on screen and the bottom is normally
     * the company entered in setupAdapter.
     */
    Stack<WeixinInfo> selectionStack = new Stack<WeixinInfo>();

    /**
     * 返回键
     */
    private void handleBack() {
        // With an empty query, back pops one level. Stack [company, dept] pops to [company] and
        // reloads the company. Stack [company] pops to empty, clears the shared message and sends
        // a type 4 broadcast. A non-empty query is only cleared, which the text watcher turns into
        // a debounced reload.
        if (searchEditText.getText() == null || "".equals(searchEditText.getText().toString().trim())) {
            if (!selectionStack.isEmpty()) {
                selectionStack.pop();
                if (!selectionStack.isEmpty()) {
                    reloadCurrent();
                    return;
                }
            }
            VWeChatApplication.getInstance().setmShareMsg(null);
            Intent intent = new Intent("com.bramero.voipapp10");
            intent.putExtra("type", 4);
            sendBroadcast(intent);
        } else {
            searchEditText.setText("");
        }
    }

    /**
     * 进入某个集团或部门
     */
    private void enterGroup(WeixinInfo info) {
        // Pushed before loading so that reloadCurrent and handleBack see the new group as current.
        selectionStack.add(info);
        loadEnterContacts(info.getId());
    }

    private void setupAdapter() {
        // The adapter starts empty and is filled only if a company of type 0 is found; otherwise
        // the list stays empty until a search.
        adapter = new WeixinSelectorAdpter(new ArrayList<WeixinInfo>(), this);
        listView.setAdapter(adapter);

        String corpId = LoginUtil.getCurrentCorpId(cache);
        WeixinInfo company = weixinService.getCompanyInfo(corpId);
        if (null != company && company.getType() == 0) {
            enterGroup(company);
        }
    }

    private void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Relies on results holding the same items in the same order as the adapter.
                WeixinInfo weixinInfo = results.get(position);
                if (weixinInfo == null)
                    return;
                // Type 0 rows are groups to drill into; any other type is a selectable member.
                if (weixinInfo.getType() == 0) {// 集团或部门
                    enterGroup(weixinInfo);
                } else {
                    WeixinSelectorAdpter.ViewHolder holder = (WeixinSelectorAdpter.ViewHolder) view.getTag();
                    if (!holder.checkBox.isChecked()) {
                        // Remaining capacity: maxCount 100 and initCount 10 give 90, so with
                        // selectedCount at 90 a new check is refused. selectedCount changes only
                        // in the Broad receiver, not in this click.
                        int max = maxCount - initCount;
                        if (selectedCount >= max) {
                            holder.checkBox.setChecked(false);
                            // 开始从选中列表中删除该项
                            adapter.checkedStates.put(results.get(position).getMemberName() + "#" + results.get(position).getTelNum()
                                    + "#" + results.get(position).getId() + "#" + results.get(position).getEmail(), "0");

                            Toast.makeText(WeixinSelectorAddressActivity.this,
                                    String.format(getString(R.string.selection_limit_exceeded), maxCount),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        holder.checkBox.setChecked(true);
                        holder.checkBox.setButtonDrawable(R.drawable.check_remember);
                        // Keys use name#tel#id#avatar#email, the same format as selectedNames and
                        // the type 11 path, so check states line up with receiver updates.
                        adapter.checkedStates.put(results.get(position).getMemberName() + "#" + results.get(position).getTelNum()
                                + "#" + results.get(position).getId() + "#" + results.get(position)
                                .getAvatar() + "#" + results.get(position).getEmail(), "1");

                        Intent broad1 = new Intent("com.bramero.voipapp10");
                        broad1.putExtra("type", 0);
                        broad1.putExtra("event", 1);
                        broad1.putExtra("todo", 0);
                        broad1.putExtra("name", results.get(position).getMemberName() + "#" + results.get(position).getTelNum()
                                + "#" + results.get(position).getId() + "#" + results.get(position).getAvatar() + "#" + results.get(position).getEmail());
                        sendBroadcast(broad1);

                    } else {
                        holder.checkBox.setChecked(false);
                        holder.checkBox.setButtonDrawable(R.drawable.check_unremember);
                        adapter.checkedStates.put(results.get(position).getMemberName() + "#" + results.get(position).getTelNum()
                                + "#" + results.get(position).getId() + "#" + results.get(position).getAvatar() + "#" + results
                                .get(position).getEmail(), "0");

                        Intent broad2 = new Intent("com.bramero.voipapp10");
                        broad2.putExtra("type", 1);
                        broad2.putExtra("event", 1);
                        broad2.putExtra("todo", 1);
                        broad2.putExtra("name", results.get(position).getMemberName() + "#" + results.get(position).getTelNum()
                                + "#" + results.get(position).getId() + "#" + results.get(position).getAvatar() + "#" + results.get(position).getEmail());
                        sendBroadcast(broad2);

                    }
                }
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Debounce: every change cancels the pending timer and schedules a new one for 500
                // ms, so typing "ab" quickly runs one search, for "ab".
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
                if (searchTask != null) {
                    searchTask.cancel();
                }
                searchTimer = new Timer();
                searchTask = new MyTimetask();
                searchTimer.schedule(searchTask, 500);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        groupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the group selector with request code 12345 and forwards the launch extras;
                // its reply is handled in onActivityResult.
                Intent i = new Intent(WeixinSelectorAddressActivity.this, WeixinImGroupSelectorActivity.class);
                i.putExtra("type", type);
                i.putExtra("isSendCarte", getIntent().getBooleanExtra("isSendCarte", false));
                i.putExtra("listID", getIntent().getStringExtra("listID"));
                i.putExtra("sendNames", getIntent().getStringExtra("sendNames"));
                // String.valueOf turns a missing parcelable into the string "null". The intent is
                // read from the hosting parent activity.
                i.putExtra("forwardContent", String.valueOf(getParent().getIntent().getParcelableExtra("forwardContent")));
                startActivityForResult(i, 12345);
            }
        });
    }

    private void initViews() {
        groupLayout = (LinearLayout) findViewById(R.id.linear_group);
        type = getIntent().getIntExtra("type", 1);
        // The hideGroup check that follows runs last, so it alone decides the final visibility.
        if (alone)
            groupLayout.setVisibility(View.GONE);
        else
            groupLayout.setVisibility(View.VISIBLE);
        if (getIntent().getBooleanExtra("hideGroup", false)) {
            groupLayout.setVisibility(View.GONE);
        } else {
            groupLayout.setVisibility(View.VISIBLE);
        }

        // The search box belongs to the parent activity's layout, so this activity only works
        // while hosted inside a parent.
        searchEditText = (EditText) getParent().findViewById(R.id.search_text);
        listView = (ListView) findViewById(R.id.lv_list);
        SharePreferenceUtil sp = VWeChatApplication.getInstance().getSpUtil();
        // Count shown in the search hint. Not alone, with addGeneralContact, 50 active contacts
        // and stored contacts "a,b,c": 50 − 1 − 3 = 46. The stored list is subtracted only when
        // its string contains a comma.
        int totalCont = 0;
        if (alone) {
            if (!addGeneralContact) {
                // 不去除关闭了的普通联系人
                totalCont = weixinService.getAllWeixinInfo(this);
            } else {
                if (sp.getGeneralContacts()
                        .contains(",")) {
                    totalCont = weixinService.getAllWeixinInfoRemoveUnActive(this)
                            - sp.getGeneralContacts().split(",").length;
                } else {
                    totalCont = weixinService.getAllWeixinInfoRemoveUnActive(this);
                }
            }

        } else {
            if (!addGeneralContact) {
                totalCont = weixinService.getAllWeixinInfo(this) - 1; // 去除自己
            } else {
                totalCont = weixinService.getAllWeixinInfoRemoveUnActive(this) - 1; // 去除自己
                if (sp.getGeneralContacts().contains(",")) {
                    totalCont = totalCont
                            - sp.getGeneralContacts().split(",").length;
                }
            }

        }
        searchEditText.setHint(getString(com.bramero.vwechat.R.string.search) + totalCont
                + getString(com.bramero.vwechat.R.string.enterprise_contacts));
    }

    /**
     * 根据个人设置过滤未激活的普通联系人
     *
     * @param res
     * @return
     */
    private List<WeixinInfo> filterVisible(List<WeixinInfo> res) {
        // Non-member rows (type other than 1) always pass. A member passes only if it is not the
        // logged-in user, its activation is non-empty and not "0", and it is not a stored general
        // contact. Null or empty input gives an empty list.
        List<WeixinInfo> filtited = new ArrayList<WeixinInfo>();
        if (res != null && res.size() > 0) {
            SharePreferenceUtil sp = VWeChatApplication.getInstance().getSpUtil();
            for (int i = 0; i < res.size(); i++) {
                WeixinInfo weixinInfo = res.get(i);
                if (weixinInfo.getType() == 1) {
                    if (LoginUtil.getMemberID(WeixinSelectorAddressActivity.this).equals(weixinInfo.getId()))
                        continue;
                    else if (!StringUtils.isEmpty(weixinInfo.getActivation())
                            && !"0".equals(weixinInfo.getActivation())) {
                        if (sp.containsGeneralContact(weixinInfo.getId()))
                            continue;
                        filtited.add(weixinInfo);
                    }
                } else {
                    filtited.add(weixinInfo);
                }
            }
        }
        return filtited;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result from the group selector with result code 12345 is handled; its names and
        // content are relayed as a type 6 broadcast.
        if (resultCode == 12345 && requestCode == 12345) {
            Intent intent = new Intent("com.bramero.voipapp10");
            intent.putExtra("type", 6);
            intent.putExtra("sendNames", data.getStringArrayListExtra("sendNames"));
            intent.putExtra("forwardContent", String.valueOf(data.getParcelableExtra("forwardContent")));
            sendBroadcast(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixin_list);
        cache = ACache.get(this);
        String countStr = cache.getAsString("needCountStr");
        // Extras are read before initViews, because the views and counts depend on alone and
        // addGeneralContact.
        sendCarte = getIntent().getBooleanExtra("isSendCarte", false);
        addGeneralContact = getIntent().getBooleanExtra("isAddGeneralContact", false);
        alone = getIntent().getBooleanExtra("isAlone", false);
        // Alone forces a limit of 1 regardless of the cache. A non-numeric cached value makes
        // Integer.valueOf throw NumberFormatException.
        if (alone)
            countStr = "1";
        initCount = getIntent().getIntExtra("initCount", 0);
        if (countStr != null && !"".equals(countStr)) {
            maxCount = Integer.valueOf(countStr);
        } else {
            maxCount = Constant.personCount;
        }

        receiver = new Broad();
        filter = new IntentFilter("com.bramero.weixin");
        // Android 13 特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a flag is required; RECEIVER_NOT_EXPORTED limits delivery to
            // broadcasts from this app.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        weixinService = new WeixinService(this);
        initViews();
        setupAdapter();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When sending a card, back closes the screen immediately; otherwise it clears the
            // query or navigates up. The event is always consumed.
            if (sendCarte) {
                this.finish();
            } else {
                if (searchEditText.getText() == null || "".equals(searchEditText.getText().toString().trim())) {
                    handleBack();
                } else {
                    searchEditText.setText("");
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 重新加载当前列表
     */
    protected void reloadCurrent() {
        // Does nothing when no group has been entered.
        if (!selectionStack.isEmpty()) {
            loadEnterContacts(selectionStack.peek().getId());
        }
    }

    /**
     * Keys are name#tel#id#avatar#email strings. selectedCount is kept by the receiver, not
     * recomputed from the list.
     */
    public int selectedCount = 0;
    public List<String> selectedNames = new ArrayList<String>();
    public List<String> pendingNames = new ArrayList<String>();

    /**
     * 接收转发消息时选择的条目
     */
    public class Broad extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This local shadows the activity's type field.
            int type = intent.getIntExtra("type", 0);
            initCount = intent.getIntExtra("initCount", 0);
            String name = intent.getStringExtra("name");
            if (type == 0) {// 选中
                // Duplicate keys are ignored, so the count rises once per distinct key.
                if (!selectedNames.contains(name)) {
                    selectedCount++;
                    selectedNames.add(name);
                }
            } else if (type == 1) {
                // 不是很理解为什么要两个remove
                selectedCount--;
                selectedNames.remove(name);
                selectedNames.remove(name);
            } else if (type == 2) {
                Toast.makeText(WeixinSelectorAddressActivity.this,
                        String.format(getString(R.string.selection_limit_exceeded), maxCount),
                        Toast.LENGTH_SHORT).show();
            } else if (type == 4) {
                // Change sub count at the same time
                selectedNames = intent.getStringArrayListExtra("sendName");
                selectedCount = selectedNames.size();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            if (type == 8) {// 一键选中
                // Appends the received list to selectedNames and sets the count to the received
                // list's size.
                pendingNames = intent.getStringArrayListExtra("sendName");
                selectedNames.addAll(pendingNames);
                selectedCount = pendingNames.size();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            // Returns before the check-state sync at the end of the method.
            if (type == 10) {// 后退
                WeixinSelectorAddressActivity.this.handleBack();
                return;
            }

            if (type == 11) {
                // Selects every member of group id: it loads the group, optionally filters it,
                // drops subgroups (type 0), checks capacity, then adds the new keys.
                String id = intent.getStringExtra("id");
                List<WeixinInfo> afterList = weixinService.getWeixinAdressByEnterId(id, WeixinSelectorAddressActivity.this);
                if (addGeneralContact) {
                    afterList = filterVisible(afterList);
                }

                StringBuffer isIds = new StringBuffer();
                if (afterList != null && afterList.size() > 0) {
                    List<WeixinInfo> needToRemove = new ArrayList<WeixinInfo>();
                    for (WeixinInfo info : afterList) {
                        if (info.getType() == 0) {
                            needToRemove.add(info);
                        }
                    }
                    afterList.removeAll(needToRemove);
                }

                // Union size. Selected [A,X] with group [A,B,C] gives anotherList [X] and newSize
                // 3 + 1 = 4. With maxCount 5 and initCount 2 the capacity is 3, so a toast shows
                // and nothing changes.
                int newSize = afterList.size();
                List<String> anotherList = excludeListed(afterList, selectedNames); // 去掉重复的
                newSize += anotherList.size();
                if (newSize > maxCount - initCount) {
                    Toast.makeText(WeixinSelectorAddressActivity.this,
                            String.format(getString(R.string.selection_limit_exceeded), maxCount),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                selectedCount = newSize;
                // Joins the current keys with ';' so each group member can be tested by substring
                // containment.
                Iterator<String> iterator = selectedNames.iterator();
                while (iterator.hasNext()) {
                    isIds.append(iterator.next() + ";");
                }
                for (WeixinInfo info : afterList) {
                    String toAdd = info.getMemberName() + "#" + info.getTelNum() + "#"
                            + info.getId() + "#" + info.getAvatar() + "#" + info.getEmail();
                    if (!isIds.toString().contains(toAdd)) {
                        selectedNames.add(toAdd);
                        Intent broad = new Intent("com.bramero.voipapp10");
                        broad.putExtra("type", 1);
                        broad.putExtra("event", 1);
                        broad.putExtra("todo", 0);
                        broad.putExtra("name", toAdd);
                        sendBroadcast(broad);
                    }
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            // Marks every selected key as checked in the adapter; keys already removed from
            // selectedNames are not unset here.
            if (adapter != null) {
                for (String sub : selectedNames) {
                    adapter.checkedStates.put(sub, "1");
                }
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Runs on the Timer thread and only posts message 1, leaving all view work to searchHandler on
     * the main thread.
     */
    class MyTimetask extends TimerTask {
        @Override
        public void run() {
            searchHandler.sendEmptyMessage(1);
        }
    }

}
