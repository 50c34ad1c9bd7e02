/*
 * Shows an enterprise department tree and a collapsible list of top contacts in two RecyclerViews,
 * both filled by an AddressBookPresenter through an anonymous VoipAddressBookView subclass.
 * onCreateView binds the views, then calls initAdapters, then initPresenter; that order matters
 * because the adapters need the RecyclerViews, and the presenter's callbacks use the adapters. A
 * click on a department with employees starts a ContactsBuilder query whose first result is posted
 * to the handler. A contact click arrives through EventBus as an Integer carrying flag 0x40 and is
 * posted the same way. The handler opens the VoIP call dialog, and EventBus delivery is limited to
 * the span between onStart and onStop.
 */
package com.bramero.vwechat.ui.voip.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.FastItemAdapter;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.AddressBookPresenter;
import com.bramero.vwechat.ui.contact.AddressDeptItem;
import com.bramero.vwechat.ui.contact.CommonContactItem;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.DeptItem;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.view.CallVoipDiloag;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class AddressBookFragment extends Fragment implements View.OnClickListener {

    // FastItem 企业
    private FastItemAdapter enterpriseAdapter;
    private RecyclerView enterpriseList;
    // FastItem 联系人
    private FastItemAdapter contactTopAdapter;
    private RecyclerView contactTopList;

    // 联系人列表展开状态箭头
    private View arrowView;

    private VoipAddressBookView addressBookView;

    /**
     * A Handler built with no Looper binds to the thread that creates the fragment, so
     * showCallDialog runs there; msg.obj must be a WeixinInfo or the cast throws.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final WeixinInfo weixinInfo = (WeixinInfo) msg.obj;
            showCallDialog(weixinInfo);
        }
    };

    private void showCallDialog (WeixinInfo weixinInfo) {
        // Mode 2 is the same mode CallLogFragment passes for enterprise members, and it is the
        // mode that carries a member id.
        CallVoipDiloag.newInstance().setDisplayName(weixinInfo.getMemberName()).setNumber(weixinInfo.getTelNum()).setMemberId(weixinInfo.getId()).makeCall(getActivity(), 2);
    }

    /**
     * 初始化Adapter
     */
    private void initAdapters () {
        // Each adapter is created only once per fragment instance. Only the enterprise list gets a
        // click listener; clicks on top-contact rows come in through onContactItemClick.
        if (enterpriseAdapter == null) {
            enterpriseAdapter = new FastItemAdapter();
            enterpriseAdapter.withOnClickListener(new FastAdapter.OnClickListener<AddressDeptItem>() {
                @Override
                public boolean onClick(View v, IAdapter<AddressDeptItem> adapter, AddressDeptItem item, int position) {
                    // Returning true consumes the click; AddressDeptItem is passed where a
                    // DeptItem is expected, so it must be a DeptItem.
                    onDeptClicked(item, position);
                    return true;
                }
            });
            enterpriseList.setAdapter(enterpriseAdapter);
        }

        if (contactTopAdapter == null) {
            contactTopAdapter = new FastItemAdapter();
            contactTopList.setAdapter(contactTopAdapter);
        }
    }

    /**
     * 初始化数据
     */
    private void initPresenter () {
        // Each override calls super first and then updates the UI. Callbacks that touch adapters
        // go through runOnUiThread after checking getActivity(), so a callback arriving after the
        // fragment is detached does nothing.
        addressBookView = new VoipAddressBookView(getActivity()) {
            @Override
            public void onResultState(int groupPosition, boolean open) {
                super.onResultState(groupPosition, open);
                FragmentActivity activity = AddressBookFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Expanding or collapsing is skipped while the tree is empty;
                        // groupPosition is used as an adapter position.
                        if (enterpriseAdapter.getAdapterItemCount() <= 0) {
                            return;
                        }

                        if (open) {
                            enterpriseAdapter.expand(groupPosition, true);
                        } else {
                            enterpriseAdapter.collapse(groupPosition, true);
                        }
                    }
                });
            }

            @Override
            public void refresh() {
                super.refresh();
                if (contactTopAdapter.getAdapterItemCount() <= 0) {
                    return;
                }
                if (contactTopList.getVisibility() == View.VISIBLE) {
                    contactTopList.setVisibility(View.GONE);
                    arrowView.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    contactTopList.setVisibility(View.VISIBLE);
                    arrowView.setBackgroundResource(R.drawable.arrow_up);
                }
            }

            @Override
            public void showContacts(List weixinInfoList) {
                super.showContacts(weixinInfoList);
                FragmentActivity activity = AddressBookFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces all enterprise items with the new list.
                        enterpriseAdapter.setNewList(weixinInfoList);
                    }
                });
            }

            @Override
            public void showSearchResults(List resultList) {
                // Empty or null results collapse the list, reset the arrow and clear the adapter.
                // Non-empty results replace the items but leave visibility unchanged, so the user
                // opens the list with the header. Any exception from super or from posting is
                // printed and swallowed.
                if (AddressBookFragment.this.getActivity() == null) {
                    return;
                }

                try {
                    super.showSearchResults(resultList);

                    AddressBookFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Nulls.isEmptyCollection(resultList)) {
                                arrowView.setBackgroundResource(R.drawable.arrow_down);
                                if (contactTopList != null) {
                                    contactTopList.setVisibility(View.GONE);
                                }
                                if (contactTopAdapter != null) {
                                    contactTopAdapter.clear();
                                }
                            } else {
                                contactTopAdapter.setNewList(resultList);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The presenter is kept only in this local variable; it refreshes and then loads contacts
        // once, when the view is created.
        AddressBookPresenter presenter = new AddressBookPresenter(addressBookView);
        presenter.refresh();
        presenter.loadContacts(true);
    }

    private void onContactClicked (CommonContactItem item, int position) {
        // item.data becomes msg.obj, so it must be a WeixinInfo for the handler's cast.
        handler.obtainMessage(0, item.data).sendToTarget();
    }

    private void onDeptClicked (DeptItem item, int position) {
        // Departments with no employees are ignored; for the rest, the department id is the search
        // keyword.
        if (item.employeeQuantity == 0) {
            return;
        }
        new ContactsBuilder()
                .addFlag(1)
                .addFlag(16)
                .addFlag(32)
                .setKeyword(item.data.getId())
                .setCallback(new ContactCallback.ContactCallbackImpl() {
                    @Override
                    public boolean waitAndCountDown(List pdt, CountDownLatch countDownLatch) {
                        if (pdt != null && !pdt.isEmpty()) {
                            // Only the first result is used, posted 500 ms later; it must be a
                            // WeixinInfo. The base class's return value is passed through, so
                            // latch handling stays there.
                            handler.sendMessageDelayed(handler.obtainMessage(0, pdt.get(0)), 500);
                        }
                        return super.waitAndCountDown(pdt, countDownLatch);
                    }
                })
                .start(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_head_layout:
                addressBookView.refresh();
                break;
        }
    }

    @NotProguard
    @Subscribe
    public void onContactItemClick(Integer position) {
        // Only Integers with bit 0x40 (64) set are handled, and the bit is stripped to get the
        // row, e.g. 0x43 (67) gives rpos 3; indexes at or beyond the item count are ignored.
        int flag = 0x40;
        if ((position & flag) != 0) {
            int rpos = position & ~flag;
            if (rpos < contactTopAdapter.getAdapterItemCount()) {
                CommonContactItem item = (CommonContactItem) contactTopAdapter.getAdapterItem(rpos);
                if (item != null) {
                    this.onContactClicked(item, rpos);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_voip_company, null);
        contactTopList  = root.findViewById(R.id.contact_top);
        // Item animations are switched off for both lists.
        contactTopList.setItemAnimator(null);// 禁用动画
        contactTopList.setLayoutManager(new LinearLayoutManager(getActivity()));
        contactTopList.addItemDecoration(ContactsBuilder.createDivider(getActivity()));
        contactTopList.setNestedScrollingEnabled(false);

        enterpriseList = root.findViewById(R.id.enterprise_list);
        enterpriseList.setItemAnimator(null);
        enterpriseList.setLayoutManager(new LinearLayoutManager(getActivity()));
        enterpriseList.setNestedScrollingEnabled(false);

        arrowView = root.findViewById(R.id.contact_arrow);

        // A tap on the header goes through onClick to addressBookView.refresh, which toggles the
        // top-contact list.
        root.findViewById(R.id.contact_head_layout).setOnClickListener(this);
        
        initAdapters();
        initPresenter();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means contact-click events are delivered
        // only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
