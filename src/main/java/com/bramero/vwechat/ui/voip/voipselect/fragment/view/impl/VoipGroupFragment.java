/*
 * Builds the group tab of a VoIP participant picker: an expandable list of enterprise groups and a
 * recycler of general members. The presenter fills both through showGroups and showGeneralMembers,
 * and the updates run on the UI thread. A ContactsBuilder set up here decides which contacts can
 * be picked and sends picks back as a local broadcast. The same builder is shared with the group
 * adapter and with the group-selection activity opened from the entrance row. Selection state
 * lives in the VoipSelectModel singleton, which both filters candidates and tells this fragment to
 * resync the general list. The expandable list gets an explicit height from fixListHeight,
 * recomputed after every expand or collapse.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.select.view.SelectChatOrGroupActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.contactwithgeneral.view.ItemExplandListener;
import com.bramero.vwechat.ui.voip.voipselect.bean.VoipMemBean;
import com.bramero.vwechat.ui.voip.voipselect.fragment.adapter.VoipEnterpriseListAdapter;
import com.bramero.vwechat.ui.voip.voipselect.fragment.adapter.VoipGeneralAdapter;
import com.bramero.vwechat.ui.voip.voipselect.fragment.presenter.IGroupFragPresenter;
import com.bramero.vwechat.ui.voip.voipselect.fragment.presenter.impl.VoipGroupFragPresenter;
import com.bramero.vwechat.ui.voip.voipselect.fragment.view.IGroupFragView;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class VoipGroupFragment extends Fragment implements IGroupFragView {
    private Context context;

    private TextView groupEntrance;
    private ExpandableListView expandableListView;
    private RecyclerView generalRecycler;

    private VoipEnterpriseListAdapter enterpriseAdapter;
    private VoipGeneralAdapter generalAdapter;

    private ContactsBuilder contactsBuilder;

    private IGroupFragPresenter presenter;


    private void initViews(View view){
        groupEntrance = view.findViewById(R.id.group_entrance);
        expandableListView = view.findViewById(R.id.expandablelistview);
        generalRecycler = view.findViewById(R.id.general_members);
        // Non-focusable and with nested scrolling off, so it neither grabs focus nor scrolls apart
        // from the enclosing view.
        generalRecycler.setLayoutManager(new LinearLayoutManager(context));
        generalRecycler.setFocusable(false);
        generalRecycler.setNestedScrollingEnabled(false);

        // Adapters are kept across view recreation; the enterprise one reports expand taps through
        // expandListener, which is already set because field initialisers run before any lifecycle
        // call.
        if(enterpriseAdapter == null){
            enterpriseAdapter = new VoipEnterpriseListAdapter(expandListener,getActivity());
        }
        if(generalAdapter == null){
            generalAdapter = new VoipGeneralAdapter();
        }
        // Pull in numbers already chosen before the list is attached.
        generalAdapter.syncExistingPhones();
        expandableListView.setAdapter(enterpriseAdapter);
        generalRecycler.setAdapter(generalAdapter);
        // Size the list once for its initial, possibly empty, content.
        fixListHeight(expandableListView);


        // Flags and extras pass to the contacts component as given; the keyword is the signed-in
        // corp ID, and mLimit uses the same 8 that acceptInList checks.
        contactsBuilder = new ContactsBuilder()
                .addFlag(2)
                .addFlag(16)
                .addFlag(4096)
                .addFlag(64)
                .addFlag(16384)
                .addFlag(1024)
                .addFlag(2048)
                .addFlag(90112)
                .setTag("search_history_work")
                .putExtra("mLimit", 8)
                .putExtra("needGroup", Boolean.valueOf(true))
                .setKeyword(LoginUtil.getCorpID())
                .setCallback(new ContactCallback.ContactCallbackImpl() {
                    @Override
                    public boolean isEnabled() {
                        return true;
                    }
                    @Override
                    public boolean processWithLatch(List items,
                                                    CountDownLatch countDownLatch, Context context) {
                        // Release any waiting thread first, before IDs are gathered and the
                        // broadcast is sent.
                        if (countDownLatch != null) {
                            countDownLatch.countDown();
                        }
                        // A null or empty list still broadcasts, with an empty selected list.
                        ArrayList<String> ids = new ArrayList<>();
                        if (items != null && !items.isEmpty()) {
                            for (WeixinInfo item : (List<WeixinInfo>) items) {
                                ids.add(item.getId());
                            }
                        }
                        // Picked IDs go to whoever listens for this action on the app-wide
                        // LocalBroadcastManager, not to this fragment directly.
                        Intent broadcastIntent = new Intent("com.bramero.vwechat.ui.contact.ContactsActivity.back");
                        broadcastIntent.putStringArrayListExtra("selected", ids);
                        LocalBroadcastManager.getInstance(VWeChatApplication.getApplication()).sendBroadcast(broadcastIntent);
                        return true;
                    }
                    @Override
                    public boolean acceptInList(WeixinInfo member, List users) {
                        // There must be room: users plus the model's total must stay under 8. For
                        // example 3 + 4 = 7 passes, while 4 + 4 = 8 fails and shows a toast naming
                        // maxCount. A null users list also fails and also toasts.
                        boolean disNeedSelf = users != null && users.size()+VoipSelectModel.getInstance().getTotalCount() < 8;
                        if (!disNeedSelf){
                            Toast.makeText(context, "参会人数不能超过"+VoipSelectModel.getInstance().maxCount+"人！", Toast.LENGTH_SHORT).show();
                        }
                        // Later checks can only veto: the signed-in member, anyone with a non-zero
                        // getRuleInfo, and any phone already among the extra members are refused.
                        if (member.getId().equals(LoginUtil.getMemberID(VoipGroupFragment.this.context))) {
                            disNeedSelf = false;
                        }
                        if (LoginUtil.getRuleInfo(member.getCorpId(), member.getRoleAuth(), member.getVisitAuth(), member) != 0){
                            disNeedSelf = false;
                        }
                        List<VoipMemBean> members = VoipSelectModel.getInstance().getExtraMembers();
                        // Phones are compared exactly with equals, so each extra member's
                        // getPhoneNum must be non-null.
                        for(VoipMemBean item : members){
                            if(item.getPhoneNum().equals(member.getTelNum())){
                                disNeedSelf = false;
                                break;
                            }
                        }
                        return disNeedSelf;
                    }
                })
                .setItemProvider(new ContactsItemProviderImpl(){
                    @Override
                    public ContactItem createItem(WeixinInfo weixin, PickMode pickMode) {
                        ContactItem item = new ContactItem(weixin, pickMode);
                        if(weixin.getId().equals(LoginUtil.getMemberID(context))){
                            item.setDisNeedSelf(true);
                        }
                        if (LoginUtil.getRuleInfo(weixin.getCorpId(), weixin.getRoleAuth(), weixin.getVisitAuth(), weixin) != 0){
                            item.setDisNeedSelf(true);
                        }
                        List<VoipMemBean> members = VoipSelectModel.getInstance().getExtraMembers();
                        // Unlike acceptInList this loop doesn't stop at the first match; flagging
                        // twice gives the same result.
                        for(VoipMemBean member : members){
                            if(member.getPhoneNum().equals(weixin.getTelNum())){
                                item.setDisNeedSelf(true);
                            }
                        }
                        return item;
                    }
                });
        enterpriseAdapter.setContactsBuilder(contactsBuilder);
    }

    private void bindListeners(){

        // Consuming group clicks stops the list toggling groups on its own, so expansion comes
        // only from expandListener or showGroups.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
        // Expanding or collapsing changes the row count, so the height is refitted and the adapter
        // redrawn.
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                fixListHeight(expandableListView);
                enterpriseAdapter.notifyDataSetChanged();
            }
        });
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {
                fixListHeight(expandableListView);
                enterpriseAdapter.notifyDataSetChanged();
            }
        });
        groupEntrance.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opens the group picker with the current selected IDs and this same builder, so
                // its filters and broadcast apply there too.
                SelectChatOrGroupActivity.start(getActivity(), 1, VoipSelectModel.getInstance().getSelectedIds(), contactsBuilder);
            }
        });
    }

    /**
     * The adapter passes a group position and the wanted state; this expands or collapses that
     * group, then refits the height.
     */
    private final ItemExplandListener expandListener = new ItemExplandListener(){
        @Override
        public void onItemExpand(boolean isExpandable,int position){
            if(isExpandable){
                expandableListView.expandGroup(position);
                fixListHeight(expandableListView);
                enterpriseAdapter.notifyDataSetChanged();
            }else{
                expandableListView.collapseGroup(position);
                fixListHeight(expandableListView);
                enterpriseAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Sums the heights of every row the list adapter reports, each measured with no size limit,
     * plus one divider between each pair, and sets that as a fixed height. For example, 3 rows of
     * 40px with a 2px divider give 120 + 2 × 2 = 124px. ExpandableListView.getAdapter returns the
     * flattened rows, so expanded children count too.
     */
    public static void fixListHeight(ExpandableListView container){
        Adapter adapter = container.getAdapter();
        // Nothing to measure before an adapter is set.
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // No recycled view is passed, so each call builds a fresh view per row.
            View listItem = adapter.getView(i, null, container);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = totalHeight
                + (container.getDividerHeight() * (adapter.getCount() - 1));
        container.setLayoutParams(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs a non-null container; the application context is kept for toasts and the picker.
        context = container.getContext().getApplicationContext();
        View v = inflater.inflate(R.layout.fragment_voip_group, container, false);
        initViews(v);
        bindListeners();
        presenter = new VoipGroupFragPresenter(this);
        // When the shared selection changes, the general list resyncs its selected phones.
        VoipSelectModel.getInstance().setSelectGListener(new VoipSelectModel.iSelectGDatalistener(){
            @Override
            public void onDataChanged(){
                generalAdapter.syncSelectedPhones();
            }
        });
        return v;
    }

    @Override
    public void showGroups(final Map datas) {
        // Dropped if detached; otherwise groups are set on the UI thread and the first is opened
        // when any exist.
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    enterpriseAdapter.setGroups(datas);
                    if(datas.size() > 0){
                        expandableListView.expandGroup(0);
                    }
                }
            });
        }
    }

    @Override
    public void showGeneralMembers(final List datas) {
        // Dropped if detached; otherwise the items are replaced on the UI thread.
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    generalAdapter.setItems(datas);
                }
            });
        }
    }
}
