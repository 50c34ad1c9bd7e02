/*
 * Shows a contact list that can be browsed and searched. Opening a department pushes it onto a
 * history stack, and choosing a person either hands that person back to the caller or opens a call
 * dialog. onCreate registers a change receiver, reads the isFromVoip extra, and then calls
 * initViews, setupAdapter and bindListeners in that order, because the adapter and listeners use
 * the views that initViews finds. The shared results list is replaced by department loads and
 * keyword searches, and emptying the search text brings back the department on top of the history
 * stack. A background task and the change receiver both recount all contacts to set the search
 * hint and to send a broadcast whose type extra is 12 for zero contacts and 13 otherwise.
 */
package com.bramero.vwechat.ui.address.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.adpter.WeixinAdpter;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.voip.VoipMainActivity;
import com.bramero.vwechat.view.CallVoipDiloag;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class PersonSelectorAloneActivity extends BaseActivity {
    private EditText searchText;
    private LinearLayout topSearchLayout;
    protected InputMethodManager inputMethodManager;
    private ImageButton callButton;
    private LinearLayout searchLayout;
    private LinearLayout rightBtnLayout;
    private TextView titleText;

    RelativeLayout totalLayout;

    WeixinService weixinService;

    private ListView listView;

    private WeixinAdpter adapter;

    private ACache cache;

    /**
     * Registered in onCreate and unregistered in onDestroy, so change broadcasts reach the
     * activity for its whole lifetime.
     */
    private Broad changeReceiver;

    private IntentFilter filter;
    /**
     * Read from the isFromVoip extra before initViews runs. It decides whether the call button is
     * visible and whether choosing a person dials them or returns them to the caller.
     */
    private boolean fromVoip = false;

    /**
     * Any intent matching the filter's action refreshes the visible list and the contact count;
     * the intent's contents are ignored.
     */
    public class Broad extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onContactsChanged();
        }
    }

    /**
     * Holds the rows currently shown, with indices matching list positions. Each load assigns a
     * new list, so every load must pass it to adapter.setItems again.
     */
    List results = new ArrayList();

    /**
     * Stack of entered department entries; the top one is the level being shown, and an empty
     * stack means no department is loaded.
     */
    Stack history = new Stack();

    /**
     * Created on the main thread with the activity, so the count posted from the background task
     * (what 0, count in arg1) updates the hint on the UI thread.
     */
    private final Handler hintHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {

            if (msg.what == 0) {
                searchText.setHint(getString(R.string.search_enterprise_contacts, msg.arg1));
            }
            super.handleMessage(msg);
        }
    };

    private void showCallDialog(String memberId, String deptName, String selectedPerson, String telNum) {
        CallVoipDiloag.newInstance().setMemberName(selectedPerson).setNumber(telNum)
                .setMemberId(memberId).setDeptNames(deptName)
                .makeCall(PersonSelectorAloneActivity.this, 2);
    }

    /**
     * Keeps whatever the user is looking at: an empty search box reloads the top department,
     * otherwise the same keyword is searched again. It then recounts synchronously and updates the
     * hint and the broadcast the same way loadContactCount does.
     */
    private void onContactsChanged() {
        String searchString = searchText.getText().toString();
        if (searchString.length() == 0) {
            reloadCurrentLevel();
        } else {
            searchContacts(searchString);
        }
        int count = weixinService.getAllWeixinInfo(PersonSelectorAloneActivity.this);
        searchText.setHint(getString(R.string.search_enterprise_contacts, count));
        if (count == 0) {
            Intent broadcast = new Intent("com.bramero.voipapp9");
            broadcast.putExtra("type", 12);
            sendBroadcast(broadcast);
        } else {
            Intent broadcast = new Intent("com.bramero.voipapp9");
            broadcast.putExtra("type", 13);
            sendBroadcast(broadcast);
        }
    }

    private void searchContacts(String keyword) {
        results.clear();
        // Replaces the list reference, so the item-click handler reads the same list the adapter
        // now shows.
        results = weixinService.getWeixinInfoBySearch(keyword, 0, 0, PersonSelectorAloneActivity.this);
        adapter.setItems(results);
        adapter.notifyDataSetChanged();
    }

    private void loadEnterpriseContacts(String departmentId) {
        results.clear();
        results = weixinService.getWeixinAdressByEnterId(departmentId, PersonSelectorAloneActivity.this);
        adapter.setItems(results);
        adapter.notifyDataSetChanged();
    }

    /**
     * In VoIP mode opens the call dialog, falling back to a department lookup by phone number when
     * the contact has no department name. Otherwise it returns result code 4 with sendNames built
     * as name#phone#id, e.g. Ann#123#7, hides the keyboard and closes.
     */
    private void onPersonSelected(WeixinInfo contact) {
        if (fromVoip) {
            String name = contact.getMemberName();
            String phone = contact.getTelNum();
            String id = contact.getId();
            String departmentName = contact.getPartFullName();
            
            if (StringUtils.isEmpty(departmentName)) {
                departmentName = weixinService.getMemberDeptByNum(phone);
            }
            showCallDialog(id, departmentName, name, phone);
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("sendNames",
                    contact.getMemberName() + "#" + contact.getTelNum() + "#" + contact.getId());
            setResult(4, resultIntent);
            inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            finish();
        }
    }

    /**
     * Pushes before loading so that reloadCurrentLevel and goBack treat this department as the
     * current level.
     */
    private void enterDepartment(WeixinInfo department) {
        history.add(department);
        loadEnterpriseContacts(department.getId());
    }

    /**
     * Starts the count task first, binds the adapter to results, and only then loads the company
     * root, because loadEnterpriseContacts calls the adapter and needs it to exist.
     */
    private void setupAdapter() {
        loadContactCount();
        adapter = new WeixinAdpter(results, PersonSelectorAloneActivity.this);
        listView.setAdapter(adapter);
        loadCompanyInfo();
    }

    private void bindListeners() {
        topSearchLayout.setOnClickListener(new SearchButtonClickListener());
        findViewById(R.id.a_topbar_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes results, which is the list last handed to the adapter. Type
                // 0 rows are departments and every other type is treated as a person.
                WeixinInfo item = (WeixinInfo) results.get(position);
                if (item != null) {
                    if (item.getType() == 0) { // Department
                        enterDepartment(item);
                    } else { // Person
                        onPersonSelected(item);
                    }
                }
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box returns to the current department instead of showing matches, e.g.
                // deleting the last character restores the department listing.
                if (s.length() == 0) {
                    reloadCurrentLevel();
                } else {
                    searchContacts(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonSelectorAloneActivity.this, VoipMainActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Must run after fromVoip is read. The update row is hidden in both branches; only the call
     * button's visibility depends on the mode.
     */
    private void initViews() {
        totalLayout = (RelativeLayout) findViewById(R.id.weixin_list_total);
        totalLayout.requestFocus();
        searchText = (EditText) findViewById(R.id.search_text);

        topSearchLayout = (LinearLayout) findViewById(R.id.ll_topsearch);
        topSearchLayout.setVisibility(View.VISIBLE);

        searchLayout = (LinearLayout) findViewById(R.id.lineaSearch);
        rightBtnLayout = (LinearLayout) findViewById(R.id.a_topbar_right_btn);

        listView = ((ListView) findViewById(R.id.lv_list));
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any failure while hiding the keyboard, such as no view having focus, is
                    // caught so that goBack still runs.
                    InputMethodManager inputMethodManager = (InputMethodManager) PersonSelectorAloneActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                goBack();
            }

        });
        findViewById(R.id.a_topbar_right_btn).setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.a_topbar_title_text);
        titleText.setText(getString(R.string.address_book));
        callButton = (ImageButton) findViewById(R.id.ib_call);
        if (fromVoip) {
            callButton.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_upadte_tv).setVisibility(View.GONE);
        } else {
            callButton.setVisibility(View.GONE);
            findViewById(R.id.ll_upadte_tv).setVisibility(View.GONE);
        }
    }

    /**
     * Switches the header into search mode. Hiding the title is what goBack later uses to detect
     * search mode.
     */
    private class SearchButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            searchLayout.setVisibility(View.VISIBLE);
            rightBtnLayout.setVisibility(View.GONE);
            topSearchLayout.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            searchText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Handles three cases. In search mode it restores the header and clears the text, which the
     * watcher turns into a reload of the department. Outside search mode with empty text it pops a
     * level, e.g. history [root, A] pops A and shows root, and a second back pops root and
     * finishes. Otherwise it only clears the text.
     */
    void goBack() {
        if (titleText.getVisibility() == View.GONE) {
            searchLayout.setVisibility(View.GONE);
            rightBtnLayout.setVisibility(View.VISIBLE);
            topSearchLayout.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            searchText.setText("");
        } else if (searchText.getText() == null || "".equals(searchText.getText().toString().trim())) {
            if (!history.isEmpty()) {
                history.pop();
                if (!history.isEmpty()) {
                    reloadCurrentLevel();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            searchText.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.weixin_list_selector);

        // Source of the current corp id read in loadCompanyInfo.
        cache = ACache.get(this);
        changeReceiver = new Broad();
        filter = new IntentFilter();
        filter.addAction("com.bramero.WeixinAddressActivity");
        registerReceiver(changeReceiver, filter);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        weixinService = new WeixinService(this);

        // Must be set before initViews, which reads it.
        fromVoip = getIntent().getBooleanExtra("isFromVoip", false);

        initViews();
        setupAdapter();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(changeReceiver);
    }

    /**
     * Consumes every back press: with empty text it defers to goBack, otherwise it clears the
     * text, which makes the watcher reload the department. The system back action therefore never
     * closes the screen directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchText.getText() == null || "".equals(searchText.getText().toString().trim())) {
                goBack();
            } else {
                searchText.setText("");
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only a company entry of type 0 becomes the root level. If the lookup returns null or another
     * type, the list and history stay empty, and a later back press finishes the activity.
     */
    void loadCompanyInfo() {
        String companyId = LoginUtil.getCurrentCorpId(cache);
        WeixinInfo item = weixinService.getCompanyInfo(companyId);
        if (item != null) {
            if (item.getType() == 0) { // Department
                enterDepartment(item);
            }
        }
    }

    /**
     * Counts off the main thread. The hint update is routed through hintHandler because views must
     * be touched on the UI thread, while the broadcast is sent straight from the worker.
     */
    void loadContactCount() {
       new AsyncTask<Void, Integer, Void>() {


            @Override
            protected Void doInBackground(Void... params) {
                int count = weixinService.getAllWeixinInfo(PersonSelectorAloneActivity.this);
                Message msg = new Message();
                msg.what = 0;
                msg.arg1 = count;
                hintHandler.sendMessage(msg);
                if (count == 0) {
                    Intent broadcast = new Intent("com.bramero.voipapp9");
                    broadcast.putExtra("type", 12);
                    sendBroadcast(broadcast);
                } else {
                    Intent broadcast = new Intent("com.bramero.voipapp9");
                    broadcast.putExtra("type", 13);
                    sendBroadcast(broadcast);
                }
                return null;
            }

        }.execute();

    }

    /**
     * Peeks rather than pops, so the level is reloaded without leaving it. It does nothing when no
     * department has been entered.
     */
    protected void reloadCurrentLevel() {
        if (!history.isEmpty()) {
            WeixinInfo department = (WeixinInfo) history.peek();
            loadEnterpriseContacts(department.getId());
        }
    }
}
