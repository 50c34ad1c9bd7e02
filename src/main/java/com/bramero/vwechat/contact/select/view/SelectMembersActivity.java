/*
 * Runs a contact picker: a vertical list of members, a horizontal strip of the current picks and,
 * in mode 1, a search box, then hands the picks to the callback on a static ContactsBuilder.
 * onCreate reads the intent extras, and initViews wires the presenter and both adapters. The
 * presenter answers through showMembers, which sets the selection, and showSelectedMembers, which
 * sets the full list. The selectedMembers list is shared by the row clicks, strip deletions, the
 * select-all toggle and confirmation, and finishWithResult builds the returned ids from it.
 * setContactsBuilder has to be called before a filter check or a confirmation runs, because both
 * dereference the static builder.
 */
package com.bramero.vwechat.contact.select.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.contact.select.presenter.ChatOrGroupMembersPresenter;
import com.bramero.vwechat.contact.select.presenter.IChatOrGroupMembersPresenter;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contactwithgeneral.view.IGeneralMemberDeletedListener;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SelectMembersActivity extends BaseActivity implements ISelectMembersActivity, View.OnClickListener, TextWatcher {

    /**
     * title
     */
    private TextView titleView;
    /**
     * 最左侧的取消
     */
    private TextView leftButton;

    /**
     * 最右侧的取消
     */
    private TextView rightButton;

    /**
     * 通讯录列表
     */
    private RecyclerView membersList;

    /**
     * 底部选择列表
     */
    private RecyclerView selectedList;

    /**
     * 列表适配器
     */
    private SelectMembersAdapter membersAdapter;

    /**
     * 底部选择列表适配器
     */
    private BottomSelectedAdapter bottomAdapter;

    /**
     * 确定按钮
     */
    private TextView confirmButton;

    private EditText searchInput;

    private TextView cancelSearchButton;

    private RelativeLayout searchBackground;

    /**
     * Ids from the "ids2" extra; they are only used to decide whether refreshMembers runs, and are
     * passed to it.
     */
    private ArrayList excludedIds;

    /**
     * 默认选中，但并不能取消的成员ID
     */
    private List presetIds;

    /**
     * 当前列表的成员
     */
    private List allMembers;

    /**
     * 是否为单选模式
     */
    private boolean singleSelect;

    /**
     * From the "mModel" extra, default 1; only the value 1 shows and wires the search bar.
     */
    private int mode;

    /**
     * Five-thread pool; confirmSelection runs the picker callback here so it does not run on the
     * main thread.
     */
    ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * 当前已经选中的成员
     */
    private List selectedMembers;

    private IChatOrGroupMembersPresenter presenter;
    //传过来的成员ids
    private String memberIds;

    /**
     * Static, so it is shared by every instance and must be set through setContactsBuilder before
     * use; its callback and flags are read here and by the adapter.
     */
    private static ContactsBuilder contactsBuilder;

    private String title;

    private boolean hyMode;

    /**
     * From the "mLimit" extra; the default -1 means no limit, since every limit check needs a
     * value above 0.
     */
    private int maxSelect;

    private boolean emailRequired;
    /**
     * When true, confirmSelection passes its CountDownLatch to the callback; otherwise the
     * callback gets null.
     */
    private boolean latchCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_member);
        Intent intent=getIntent();
        // List extras are null when absent, so later uses of presetIds and excludedIds check for
        // null first.
        presetIds = intent.getStringArrayListExtra("ids1");
        excludedIds = intent.getStringArrayListExtra("ids2");
        singleSelect = intent.getBooleanExtra("isSingle", false);
        mode = intent.getIntExtra("mModel", 1);
        memberIds = intent.getStringExtra("members");
        title = intent.getStringExtra("title");
        hyMode = intent.getBooleanExtra("HY", false);
        maxSelect = intent.getIntExtra("mLimit",-1);
        emailRequired=intent.getBooleanExtra("email",false);
        latchCallback =intent.getBooleanExtra("isLatch",false);
        initViews();
    }

    /**
     * Collects the ids of selectedMembers in list order, or an empty list when nothing was loaded,
     * under "idList" in a bundle stored as "data", and returns it with result code 9.
     */
    private void finishWithResult() {
        ArrayList<String> ids = new ArrayList<>();
        if (selectedMembers != null) {
            List<WeixinInfo> members = selectedMembers;
            for (WeixinInfo weixinInfo : members) {
                ids.add(weixinInfo.getId());
            }
        }
        Intent i = new Intent();
        Bundle b = new Bundle();
        b.putStringArrayList("idList", ids);

        i.putExtra("data", b);
        setResult(9, i);
        finish();
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_at_member_toolbar_title);
        leftButton = findViewById(R.id.tv_at_member_toolbar_left);
        rightButton = findViewById(R.id.tv_at_member_toolbar_right);
        membersList = findViewById(R.id.members);

        selectedList = findViewById(R.id.selected_members);
        confirmButton = findViewById(R.id.btn_confirm);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // The presenter is given this activity as its view; its results arrive through showMembers
        // and showSelectedMembers.
        presenter = new ChatOrGroupMembersPresenter(this, getApplicationContext());

        membersList.setLayoutManager(new LinearLayoutManager(this));

        membersAdapter = new SelectMembersAdapter();
        membersAdapter.setSingleSelect(singleSelect);

        membersList.setAdapter(membersAdapter);

        membersAdapter.setOnItemClickListener(new OnItemClick());

        selectedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bottomAdapter = new BottomSelectedAdapter();
        selectedList.setAdapter(bottomAdapter);

        // A zero change duration makes notifyDataSetChanged redraw rows and checkboxes at once
        // instead of animating each change.
        membersList.getItemAnimator().setChangeDuration(0L);
        selectedList.getItemAnimator().setChangeDuration(0L);

        bottomAdapter.setDeletedListener(new GeneralMemberDeletedListener());
        searchBackground = (RelativeLayout) findViewById(R.id.search_background);

        searchInput = (EditText) findViewById(R.id.search);
        cancelSearchButton = (TextView) findViewById(R.id.cancel_search);
        findViewById(R.id.search_voice).setOnClickListener(this);

        // INVISIBLE, unlike GONE, keeps the search bar's space in the layout when search is off.
        if(mode == 1) {
            searchBackground.setVisibility(View.VISIBLE);
            cancelSearchButton.setOnClickListener(this);

            searchInput.addTextChangedListener(this);
            searchInput.setOnClickListener(this);

            resetSearch();
        }else {
            searchBackground.setVisibility(View.INVISIBLE);
        }
        // In single-select mode a row tap confirms immediately, so the picks strip and the
        // select-all button are hidden.
        if (singleSelect) {
            findViewById(R.id.ll_selected_bottom).setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        }
        showTitle(title);
        applyPresetIds();
        loadMembers();
    }

    private void showTitle(String title) {
        titleView.setText(getString(R.string.select_members_title));
    }

    private void loadMembers() {
        // Members are only requested when the "members" extra holds a non-empty id string.
        if(!StringUtils.isEmpty(memberIds) && memberIds != null)
            presenter.loadMembersByIds(memberIds);
    }


    private void applyPresetIds() {
        // refreshMembers runs only when the excluded id list is non-empty.
        if (excludedIds != null && !excludedIds.isEmpty()) {
            presenter.refreshMembers(excludedIds, presetIds);
        }
    }

    public static void setContactsBuilder(ContactsBuilder contactsBuilder) {
        SelectMembersActivity.contactsBuilder = contactsBuilder;
    }

    private void hideCancelButton() {
        cancelSearchButton.setVisibility(View.GONE);
    }
    @Override
    public void showMembers(List weixinInfos) {
        selectedMembers = weixinInfos;
        bottomAdapter.setDisabledIds(presetIds);
        bottomAdapter.setItems(weixinInfos);
    }

    @Override
    public void showSelectedMembers(List weixinInfos) {
        // Stores the full list as allMembers and pushes every setting to the adapter before
        // updateData, which also hands the adapter the same selectedMembers reference; a null list
        // is ignored.
        if ( membersAdapter != null && weixinInfos != null) {
            allMembers = weixinInfos;
            membersAdapter.setSingleSelect(singleSelect);
            membersAdapter.setEmailMode(emailRequired);
            membersAdapter.setHyMode(hyMode);
            membersAdapter.setMaxSelect(maxSelect);
            membersAdapter.setPresetIds(presetIds);
            membersAdapter.setContactsBuilder(contactsBuilder);
            membersAdapter.updateData(weixinInfos, selectedMembers);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Every edit re-filters through the presenter, and select-all then acts on whatever
        // allMembers holds.
        presenter.filterMembers(editable.toString());
    }

    public void resetSearch() {
        // Because the watcher is attached before the first call, clearing the text also fires
        // afterTextChanged with an empty filter.
        searchInput.setText("");
        searchInput.setEnabled(false);
        searchInput.setEnabled(true);
        cancelSearchButton.setVisibility(View.GONE);
    }

    public boolean hasSelection() {
        Boolean hasResult = false;
        if (selectedMembers != null) {
            if (selectedMembers.size() > 0) {
                return true;
            }
        }
        return hasResult;
    }

    @Override
    public void onBackPressed() {
            finishWithResult();
            super.onBackPressed();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_at_member_toolbar_left:
                finishWithResult();
                break;
            case R.id.tv_at_member_toolbar_right:
                // The button's text is the toggle state: the select-all label selects, and any
                // other label deselects.
                if (getString(R.string.select_all_text).equals(rightButton.getText())) {
                    List temp = new ArrayList();
                    temp.addAll(allMembers);

                    // 去掉已经选择的
                    for (int i = temp.size() - 1; i >= 0; i--) {
                        WeixinInfo w = (WeixinInfo) temp.get(i);
                        if (emailRequired&&(w.getEmail()==null||StringUtils.isEmpty
                                (w.getEmail()))) {
                            temp.remove(w);
                        }
                        if (selectedMembers.contains(w)) {
                            // 已选的，去掉
                            temp.remove(w);
                        }
                        if(hasFilterFlag() && !canSelectMember(w)){
                            temp.remove(w);
                        }
                        if(w.getId().equals(LoginUtil.getMemberID())){
                            temp.remove(w);
                        }
                    }
                    // Example: maxSelect 5 with 2 picked and 4 candidates gives 6, so a toast
                    // shows, removeAll undoes the batch and the button label stays as it was.
                    selectedMembers.addAll(temp);
					if(maxSelect > 0) {
						if (selectedMembers.size() > maxSelect) {
							Toast.makeText(this,
									getString(R.string.max_selected_persons, maxSelect),
									Toast.LENGTH_SHORT).show();
							selectedMembers.removeAll(temp);
							return;
						}
					}
                    rightButton.setText(getString(R.string.cancel_text));
                    membersAdapter.updateData(allMembers, selectedMembers);
                    bottomAdapter.setItems(selectedMembers);
                } else {
                    rightButton.setText(getString(R.string.select_all_text));
                    // Deselects only members in the current allMembers that are not preset. For
                    // example, presets [a], picks a,b,c and list a,b leave a and c.
                    for (int i = selectedMembers.size() - 1; i >= 0; i--) {
                        WeixinInfo w = (WeixinInfo) selectedMembers.get(i);
                        if (allMembers.contains(w)) {
                            if (presetIds == null || presetIds.size() < 1) {
                                selectedMembers.remove(w);
                            } else {
                                if (!presetIds.contains(w.getId())) {
                                    selectedMembers.remove(w);
                                }
                            }
                        }
                    }
                    membersAdapter.updateData(allMembers, selectedMembers);
                    bottomAdapter.setItems(selectedMembers);
                }
                break;
            case R.id.btn_confirm:
                confirmSelection(selectedMembers);
                break;
            case R.id.cancel_search:
                resetSearch();
                break;
            case R.id.search:
                cancelSearchButton.setVisibility(View.VISIBLE);
                break;
            case R.id.search_voice:
                hideCancelButton();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the executor or the callback is null. The callback's return value decides
     * the auto-finish, and if it throws, autoFinish stays true.
     */
    private void confirmSelection(final List members) {
        if (members != null && members.size() >= 1) {
            final CountDownLatch latch = new CountDownLatch(1);
            if (executor != null) {
                if(contactsBuilder.callback != null) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // 回调抛出异常时也视为完成
                            boolean autoFinish = true;
                            try {
                                autoFinish = contactsBuilder.callback.processWithLatch(members, latchCallback? latch: null, ctx);
                            } catch (Exception e) {
                                Log.e("ContactsPresenter", "contact pick complete, but callback has exception");
                            } finally {
                                // Finishing also requires selectedMembers to be non-empty at this
                                // moment. It broadcasts to close the chat chooser, returns the
                                // result, sends two local close broadcasts and finishes ctx, which
                                // is still finished if any step throws.
                                if (autoFinish&&hasSelection()) {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction("com.bramero.vwechat.contact.select.view" +
                                                ".selectChatOrGroupActivity");
                                        sendBroadcast(intent);
                                        finishWithResult();
                                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.bramero" +
                                                ".vwechat.ui" +
                                                "" +
                                                "" +
                                                "" +
                                                ".contactwithgeneral.view.impl.ContactWithGeneralActivity" +
                                                ".close"));
                                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.bramero.vwechat.ui.contact.ContactsActivity"));
                                        ((Activity) ctx).finish();
                                    } catch (Exception e) {
                                        ((Activity) ctx).finish();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        } else {
            // An empty or null list shows a long toast asking the user to pick at least one
            // person.
            Toast.makeText(ctx, "请至少选择一人", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removing a pick from the strip also refreshes the main list so that row's checkbox clears.
     */
    private class GeneralMemberDeletedListener implements IGeneralMemberDeletedListener {

        @Override
        public void onMemberDeleted(WeixinInfo member) {
            selectedMembers.remove(member);
            bottomAdapter.setItems(selectedMembers);
            membersAdapter.updateData(allMembers, selectedMembers);
        }
    }

    /**
     * In single-select mode the object is the adapter's selection list and is confirmed at once;
     * otherwise the adapter's list becomes the selection and the strip is redrawn.
     */
    private class OnItemClick implements IOnItemClick {

        @Override
        public void onItemClick(Object object) {
            if (singleSelect) {
                List weixinInfo = (List) object;
                confirmSelection(weixinInfo);
            } else {
                selectedMembers = membersAdapter.getSelectedMembers();
                bottomAdapter.setItems(selectedMembers);
            }
        }
    }

    boolean hasFilterFlag(){
        // True when any bit of mask 0x16000 is set in the builder's flags.
        return (contactsBuilder.flags & 0x16000) != 0;
    }

    /**
     * The logged-in member is always allowed, and other members are allowed when getRuleInfo
     * returns 0. A denied member's phone number is cleared on the shared object before false is
     * returned.
     */
    private boolean canSelectMember(WeixinInfo wx) {
        if(LoginUtil.getMemberID().equals(wx.getId()))
            return true;
        int result = LoginUtil.getRuleInfo(wx.getCorpId(),wx.getRoleAuth(),wx.getVisitAuth(),wx);
        if(result == 0)
            return true;
        wx.setTelNum("");
        return false;
    }

}
