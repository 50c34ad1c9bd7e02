/*
 * Hosts a contacts screen that walks a department tree, searches contacts and can pick contacts
 * for a caller. A static ContactsPresenter must be set before launch; it loads the data and drives
 * the screen back through the IContactsView callbacks, most of which post their work to the UI
 * thread. Department pages fill memberList, and search results or search history fill contactList;
 * only one of the two is shown at a time. Selected contacts appear as chips in a horizontal list.
 * A breadcrumb bar is rebuilt from (id, name) pairs. Its second entry gives the top corp id, which
 * controls an invite-to-activate banner.
 */
package com.bramero.vwechat.ui.contact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.FastItemAdapter;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.common.search.SearchHistoryRecyclerAdpter;
import com.bramero.vwechat.common.search.SearchHistoryView;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenter;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenterImpl;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.contact.userinvite.view.impl.UserInviteActivity;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.WeixinImGroupSelectorActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.setting.GetMemberGoActivateUtil;
import com.bramero.vwechat.ui.setting.ShareInfoActivity;
import com.bramero.vwechat.util.Nulls;
import com.rennodor.utils.Tuple2;
import com.bramero.wechat.library_cardholder.ui.view.Toaster;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ContactsActivity extends BaseActivity implements IContactsView, SearchHistoryView, OnItemClick {

    private RecyclerView contactList;
    /**
     * One divider instance is added to both memberList and contactList. It is removed from
     * contactList while search history is shown.
     */
    private RecyclerView.ItemDecoration contactDecoration;
    private FastItemAdapter contactAdapter;
    RecyclerView memberList;
    private FastItemAdapter memberAdapter;
    private RecyclerView selectedMembers;
    private FastItemAdapter selectedAdapter;
    private LinearLayout navLayout;
    /**
     * Holds the divider taken off contactList by showHistory. A non-null value means contactList
     * currently has no divider, and showQuery adds it back.
     */
    private RecyclerView.ItemDecoration savedDecoration;
    private SearchWithHistoryPresenter searchPresenter;

    private CommonSearchLayout searchLayout;
    /**
     * Adapter for past search terms; showHistory swaps it into contactList in place of
     * contactAdapter.
     */
    private final SearchHistoryRecyclerAdpter searchHistoryAdapter = new SearchHistoryRecyclerAdpter(this);
    /**
     * Static so that setPresenter can hand it over before the activity exists. onDestroy sets it
     * back to null, so each launch needs a fresh setPresenter call.
     */
    private static ContactsPresenter presenter;
    private LinearLayout queryLayout;

    /**
     * Registered in onCreate on the local broadcast manager, with the class name as the action.
     * Any local broadcast with that action closes this screen.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    private LoadingDialog loadingDialog;
    private TextView confirmButton;
    private LinearLayout activateRemindLayout;
    private TextView activateInfo;
    private ImageView cancelActivateIcon;
    private TextView gotoActivateButton;
    /**
     * Id from the second breadcrumb pair, or "" when the path has fewer than two entries. It is
     * compared against the member's top corp id to decide whether the activate banner appears.
     */
    private String topCorpId = "";
    /**
     * Id from the last breadcrumb pair, which is the department now shown. openShareInfo passes it
     * on.
     */
    private String deptId = "";


    private int getColorRes(int resId) {
        return ContextCompat.getColor(this, resId);
    }

    private void hideActivateRemind() {
        activateRemindLayout.setVisibility(View.GONE);
    }

    /**
     * The close icon does not hide the banner directly. It opens a confirm dialog, and only the
     * positive choice there hides the banner.
     */
    private void bindClickListeners() {
        // 提示框关闭
        cancelActivateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActivateDialog();
            }
        });
        // 前往激活
        gotoActivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInviteActivity.startInviteByLink(ctx);
            }
        });
    }

    /**
     * Each adapter is created only while its field is null, so a repeat call keeps the existing
     * adapters. Search hits and department rows go to different handlers. A click on a selected
     * chip removes that contact from the presenter and refreshes the count on the confirm button.
     */
    private void setupAdapters() {
        if (contactAdapter == null) {
            contactAdapter = new FastItemAdapter<>();
            contactAdapter.withOnClickListener(new FastAdapter.OnClickListener<GenericContactItem>() {
                @Override
                public boolean onClick(View view, IAdapter adapter, GenericContactItem item, int position) {
                    onSearchItemClick(item, position);
                    return true;
                }
            });
            contactList.setAdapter(contactAdapter);
        }
        if (memberAdapter == null) {
            memberAdapter = new FastItemAdapter<>();
            memberAdapter.withOnClickListener(new FastAdapter.OnClickListener<GenericContactItem>() {
                @Override
                public boolean onClick(View view, IAdapter adapter, GenericContactItem item, int position) {
                    onMemberItemClick(item, position);
                    return true;
                }
            });
            memberList.setAdapter(memberAdapter);
        }
        if (selectedAdapter == null) {
            selectedAdapter = new FastItemAdapter<>();
            selectedAdapter.withOnClickListener(new FastAdapter.OnClickListener<SelectedHeadItem>() {
                @Override
                public boolean onClick(View view, IAdapter adapter, SelectedHeadItem item, int position) {
                    presenter.removeSelected(item);
                    updateConfirmText();
                    return true;
                }
            });
            selectedMembers.setAdapter(selectedAdapter);
        }

    }

    /**
     * Hides the shared top bar controls this screen does not use, then decides on the manage or
     * more entry and the title. It reads the static presenter, so it must run after the null check
     * in onCreate.
     */
    private void setupTopBar() {
        findView(R.id.qiyebutton).setVisibility(View.GONE);
        findView(R.id.private1button).setVisibility(View.GONE);
        findView(R.id.ll_topsearch).setVisibility(View.GONE);
        findView(R.id.ll_topimback).setVisibility(View.GONE);
        findView(R.id.top_bar_head_iv).setVisibility(View.GONE);
        findView(R.id.arrow_down).setVisibility(View.GONE);
        findView(R.id.unread_tv).setVisibility(View.GONE);
        findView(R.id.ll_upadte).setVisibility(View.GONE);
        findView(R.id.ll_manager).setVisibility(View.GONE);

        queryLayout = findViewById(R.id.ll_query);
        // The query entry is handled only when the launching intent carries is_show_query_btn set
        // to true.
        if (getIntent().hasExtra("is_show_query_btn") && getIntent().getBooleanExtra("is_show_query_btn", false)) {
            queryLayout.setVisibility(View.GONE);
            queryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toaster.show(ctx, "进入查询");
                }
            });
        }

        // The manage or more entry appears only outside select mode. It also needs the current
        // department's corp id to equal the corp id of the logged-in enterprise.
        if (!presenter.isSelectMode()) {
            EnterpriseInfo enterpriseInfo = LoginUtil.getEnterpriseInfo();
            // An internet manager gets the manage label, and its click calls confirmExit(true).
            // The other branch uses the more label and calls confirmExit(false).
            if (enterpriseInfo != null && enterpriseInfo.getInternetManager()) {
                WeixinInfo currentWeixinInfo = presenter.weixinService.getDeptById(presenter.deptId, false);
                if (currentWeixinInfo != null && enterpriseInfo.getCorpId().equals(currentWeixinInfo.getCorpId())) {
                    findView(R.id.ll_manager).setVisibility(View.VISIBLE);
                    ((TextView) findView(R.id.ll_manager_tv)).setText(getString(R.string.manage));
                    findView(R.id.ll_manager_tv).setVisibility(View.GONE);
                    findView(R.id.ll_manager).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            presenter.confirmExit(true);
                        }
                    });
                }
            } else {
                WeixinInfo currentWeixinInfo = presenter.weixinService.getDeptById(presenter.deptId, false);
                // Every corp id is null-checked before the comparison, and the enterprise must
                // also report isInternet.
                if (enterpriseInfo != null && enterpriseInfo.getCorpId() != null && currentWeixinInfo != null && currentWeixinInfo.getCorpId() != null && enterpriseInfo.getCorpId().equals(currentWeixinInfo.getCorpId()) && enterpriseInfo.isInternet()) {

                    findView(R.id.ll_manager).setVisibility(View.VISIBLE);
                    ((TextView) findView(R.id.ll_manager_tv)).setText(getString(R.string.more));
                    findView(R.id.ll_manager).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            presenter.confirmExit(false);
                        }
                    });
                }
            }


        }
        findView(R.id.top_bar_head_rl).setVisibility(View.VISIBLE);
        TextView detailTitle = (TextView) findObjectView(R.id.detail_title);
        detailTitle.setVisibility(View.VISIBLE);
        // Uses the presenter title when it is non-empty. Otherwise it uses select_contacts in
        // select mode and address_book outside it. The outer else belongs to the first if.
        if (Nulls.isNullOrEmpty(presenter.getTitle()))
            if (presenter.isSelectMode())
                detailTitle.setText(getString(R.string.select_contacts));
            else detailTitle.setText(getString(R.string.address_book));
        else
            detailTitle.setText(presenter.getTitle());

        // The edit button acts as back through onBackPressed, so it closes search first and climbs
        // departments before it finishes.
        View finishView = findView(R.id.btn_edit);

        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactsActivity.this.onBackPressed();
            }
        });
    }


    /**
     * Opens the share screen for the department at the end of the breadcrumb path, which is the
     * deptId saved by appendItems.
     */
    private void openShareInfo(View view) {
        Intent intent = new Intent(this, ShareInfoActivity.class);
        intent.putExtra("deptId", deptId);
        startActivity(intent);
    }

    /**
     * Binds the views and wires search. It also opens voice or keyboard search when the presenter
     * is dirty, and sets up the group entrance. setupAdapters depends on the lists bound here, so
     * it runs after this method.
     */
    private void setupViews() {

        contactList = (RecyclerView) findObjectView(R.id.contact_list);
        // Item animators are turned off on all three lists, so the setNewList and set calls redraw
        // rows without animation.
        contactList.setItemAnimator(null);
        contactList.setLayoutManager(new LinearLayoutManager(this));
        contactDecoration = ContactsBuilder.createDivider(this);
        contactList.addItemDecoration(contactDecoration);

        //组织列表
        memberList = (RecyclerView) findObjectView(R.id.member_list);
        memberList.setItemAnimator(null);
        memberList.setLayoutManager(new LinearLayoutManager(this));
        memberList.addItemDecoration(contactDecoration);

        selectedMembers = (RecyclerView) findObjectView(R.id.selected_members);
        selectedMembers.setItemAnimator(null);
        // Selected contacts scroll left to right as a single row of chips.
        selectedMembers.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        searchLayout = (CommonSearchLayout) findObjectView(R.id.search_layout);
        navLayout = (LinearLayout) findObjectView(R.id.contact_nav_layout);
        confirmButton = (TextView) findObjectView(R.id.btn_confirm);
        activateRemindLayout = (LinearLayout) findObjectView(R.id.ll_activate_remind);
        activateInfo = (TextView) findObjectView(R.id.tv_activate_info);
        cancelActivateIcon = (ImageView) findObjectView(R.id.iv_cancel_activate);
        gotoActivateButton = (TextView) findObjectView(R.id.tv_goto_activate);
        findView(R.id.ll_add_member).setOnClickListener(this::openShareInfo);

        // The selected area and confirm button are kept only when isSingleSelect returns true. In
        // every other case the whole area is hidden and no confirm listener is attached.
        if (!presenter.isSingleSelect()) {
            findView(R.id.selected_layout).setVisibility(View.GONE);
        } else {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (presenter != null) {
                        presenter.confirmSelection();
                    }
                }
            });
            // Each style value is applied only when it is non-zero or non-empty, so a partly
            // filled style keeps the layout defaults for the rest.
            ContactConfirmButtonStyle style = presenter.getConfirmButtonStyle();
            if (style != null) {
                if (style.getBackgroundColor() != 0) {
                    confirmButton.setTextAppearance(this, style.getBackgroundColor());
                }
                if (style.getTextColor() != 0) {
                    confirmButton.setBackgroundResource(style.getTextColor());
                }
                if (!Nulls.isNullOrEmpty(style.getText())) {
                    confirmButton.setText(style.getText());
                }

            }
        }

        searchLayout.requestInputFocus();
        // The search presenter starts from the presenter's saved search text. It also serves as
        // the search listener of the layout, which is why the cast is made.
        searchPresenter = new SearchWithHistoryPresenterImpl(this, presenter.getSearchText());
        searchLayout.setSearchListener((SearchWithHistoryPresenterImpl) searchPresenter);

        searchLayout.setInputListener(searchClickListener);
        searchLayout.setVoiceListener(searchClickListener);

        // When the presenter is dirty, a selectable screen goes straight to voice input.
        // Otherwise, after a 400 ms delay, the keyboard is shown and search starts. The Timer runs
        // its task on a background thread, so the view work is posted to the UI thread.
        if (presenter.isDirty()) {
            if (presenter.isSelectable()) {
                searchLayout.onVoiceRequested();
            } else {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) getSystemService(
                                        INPUT_METHOD_SERVICE);
                                imm.showSoftInput(searchLayout.findFocus(), 0);
                                searchPresenter.start();
                            }
                        });

                    }
                }, 400);
            }
        }
        // The click does nothing when the presenter reports isNoTreeNav. Visibility is set on its
        // own below from isGroupEntranceVisible.
        View button = (TextView) findObjectView(R.id.group_entrance);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!presenter.isNoTreeNav()) {
                    Intent myIntent = new Intent(ContactsActivity.this, WeixinImGroupSelectorActivity.class);
                    startActivity(myIntent);
                }
            }
        });

        int visibility = presenter.isGroupEntranceVisible() ? View.VISIBLE : View.GONE;
        button.setVisibility(visibility);

    }

    /**
     * Created as a field initializer, so it exists before onCreate passes it to the search layout.
     * Both the input and the voice triggers start search mode.
     */
    private final View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchPresenter.start();
        }
    };

    /**
     * Runs last in onCreate, so the loaded data reaches adapters that already exist.
     */
    private void startPresenter() {
        presenter.loadContacts();
    }

    /**
     * Records the current search term first. A ContactItem is picked in select mode, and the
     * confirm count is updated, or its detail page opens outside select mode. Any other item is
     * treated as a department: the first visible row is saved so the list can return there, and
     * then that department opens.
     */
    private void onMemberItemClick(final GenericContactItem item, int position) {
        if (presenter == null)
            return;
        searchPresenter.record();
        if (item instanceof ContactItem) {
            if (presenter.isSelectMode()) {
                presenter.onItemPicked((ContactItem) item, position);
                updateConfirmText();
            } else {
                PersonalDetailActivity.launch(this, item.data.getId());
            }
        } else {
            if (memberList != null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) memberList.getLayoutManager();
                int left = layoutManager.findFirstVisibleItemPosition();
                // A first visible row of 0 is never saved, so the presenter keeps whatever
                // position it held before.
                if (left != 0) {
                    presenter.savePosition(left);
                }
            }
            String id = item.data.getId();
            presenter.openDept(id);

        }
    }

    /**
     * Works like onMemberItemClick for rows in the search results. Opening a department from
     * search also hides the keyboard, clears the search box and turns search mode off, so the tree
     * page shows again.
     */
    private void onSearchItemClick(final GenericContactItem item, int position) {
        if (presenter == null)
            return;
        searchPresenter.record();
        if (item instanceof ContactItem) {
            if (presenter.isSelectMode()) {
                presenter.onItemPicked((ContactItem) item, position);
                updateConfirmText();
            } else {
                PersonalDetailActivity.launch(this, item.data.getId());
            }
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            searchLayout.clearInput();
            if (memberList != null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) memberList.getLayoutManager();
                int left = layoutManager.findFirstVisibleItemPosition();
                if (left != 0) {
                    presenter.savePosition(left);
                }
            }
            String id = item.data.getId();
            presenter.openDept(id);
            searchPresenter.setSearchActive(false);
        }
    }

    /**
     * Must be called before the activity starts. Otherwise onCreate finds no presenter and
     * finishes at once.
     */
    static void setPresenter(ContactsPresenter presenter) {
        ContactsActivity.presenter = presenter;
    }

    /**
     * Builds the banner text from invited members who have not yet activated, loaded only when
     * getActivateTime returns true. One member gives "A" plus the suffix. Two or more give "A，B"
     * plus the suffix; for three members A, B and C, only A and B are named. An empty or null list
     * returns early and leaves the banner as it was.
     */
    private void showActivateRemind() {
        String text = "";
        List<WeixinInfo> infos = new ArrayList<>();

        GetMemberGoActivateUtil.getInstant().getActivateTime();
        if (GetMemberGoActivateUtil.getInstant().getActivateTime()) {
            infos = GetMemberGoActivateUtil.getInstant().getInviteMemberList(topCorpId);
        }

        String text_ = "还未激活" + VWeChatApplication.getApplication().getString(R.string.app_name) + "，邀请一起来使用吧！还有好礼赠送哦！";

        if (infos != null && infos.size() == 1) {
            text = infos.get(0).getMemberName() + text_;
        } else if (infos != null && infos.size() == 2) {
            text = infos.get(0).getMemberName() + "，" + infos.get(1).getMemberName() + text_;
        } else if (infos != null && infos.size() > 2) {
            text = infos.get(0).getMemberName() + "，" + infos.get(1).getMemberName() + text_;
        } else {
            return;
        }

        activateRemindLayout.setVisibility(View.VISIBLE);
        activateInfo.setText(text);
    }

    /**
     * The positive choice hides the banner, saves the activate time, then resets the util's
     * in-memory data. The negative choice only closes the dialog. The dialog is not shown while
     * the activity is finishing.
     */
    private void showActivateDialog() {
        AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.friendly_reminder));
        builder.setMessage(getString(R.string.close_contacts_prompt)).setCancelable(false)
                .setPositiveButton(getString(R.string.common_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                activateRemindLayout.setVisibility(View.GONE);
                                GetMemberGoActivateUtil.getInstant().saveActivateTime();
                                GetMemberGoActivateUtil.getInstant().reset();//存储一次时间后需要清掉内存中保存的值
                            }
                        })
                .setNegativeButton(getString(R.string.common_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        Dialog alertDialog = builder.create();
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Does nothing unless isDisableCheck is true. Otherwise it shows the style text, or the
     * confirm string, followed by the count; with 3 selected and the default text this gives
     * "Confirm(3)" in the app's wording.
     */
    private void updateConfirmText() {
        if (!presenter.isDisableCheck())
            return;
        String defaultText = getString(R.string.confirm);
        ContactConfirmButtonStyle style = presenter.getConfirmButtonStyle();
        if (style != null && !Nulls.isNullOrEmpty(style.getText()))
            defaultText = style.getText();
        confirmButton.setText(String.format("%s(%d)", defaultText, presenter.getSelectedCount()));
    }

    private View findView(int id) {
        return findViewById(id);
    }

    /**
     * Returns Object so that callers cast to the concrete widget type themselves.
     */
    private Object findObjectView(int id) {
        return findViewById(id);
    }


    /**
     * Here hiding the loading state only clears the search box.
     */
    @Override
    public void hideLoading() {
        searchLayout.clearInput();
    }

    /**
     * Replaces the selected-chip list, or clears it for a null or empty list. It returns quietly
     * when the adapters were never set up or were already released.
     */
    @Override
    public void showItems(final List items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (selectedAdapter == null) {
                    return;
                }
                if (Nulls.isEmptyCollection(items)) {
                    selectedAdapter.clear();
                } else {
                    selectedAdapter.setNewList(items);
                }
            }
        });
    }

    /**
     * The dialog is created once, with the text from the first call, and is reused later. The text
     * of later calls is therefore not applied. It is shown or dismissed only when its state
     * differs from the request. Any exception is printed and not thrown.
     */
    @Override
    public void showError(final boolean show, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog == null)
                        loadingDialog = new LoadingDialog(ContactsActivity.this, R.style.dialogNeed, text);
                    if (show && !loadingDialog.isShowing() && loadingDialog != null)
                        loadingDialog.show();
                    else if (!show && loadingDialog.isShowing() && loadingDialog != null)
                        loadingDialog.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Reports true whenever the search box holds any text.
     */
    @Override
    public boolean isLoading() {
        return searchLayout.getText().length() != 0;
    }

    /**
     * Gives contactList back its divider and the results adapter after history was shown. An empty
     * query refreshes the tree view. Otherwise the tree views are hidden and a lowercased query is
     * searched, so "Ann" searches "ann".
     */
    @Override
    public void showQuery(String query) {

        if (savedDecoration != null) {
            contactList.addItemDecoration(savedDecoration);
            savedDecoration = null;
        }
        contactList.setAdapter(contactAdapter);

        if (Nulls.isNullOrEmpty(query)) {
            presenter.refreshView();
        } else {
            setRefreshing(false);
            presenter.search(query.toLowerCase());
        }
    }

    @Override
    public String getQuery() {
        return searchLayout.getText().toString();
    }

    /**
     * Takes the divider off contactList and remembers it so showQuery can restore it, hides the
     * tree views, and shows the history terms in contactList.
     */
    @Override
    public void showHistory(List list) {

        searchHistoryAdapter.setItems(list);
        setRefreshing(false);
        savedDecoration = contactDecoration;
        contactList.removeItemDecoration(contactDecoration);
        contactList.setVisibility(View.VISIBLE);
        contactList.setAdapter(searchHistoryAdapter);
    }

    @Override
    public void clear() {
        searchLayout.clearInput();
        presenter.refreshView();
    }


    /**
     * The bounds are checked against the item count at call time, before the update is posted. An
     * index past the end, a negative index or a null item is ignored.
     */
    @Override
    public void updateItem(final int position, final GenericContactItem item) {
        if (position >= memberAdapter.getAdapterItemCount())
            return;
        if (item == null || position < 0)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                memberAdapter.set(position, item);
            }
        });

    }

    /**
     * Hides the search results and shows one department page. An empty list hides memberList.
     * Otherwise the rows are replaced and the row at index page is scrolled to the top, which
     * restores a position saved by savePosition.
     */
    @Override
    public void showPage(final List items, final int page) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (memberList == null || memberAdapter == null)
                    return;
                if (contactList.getVisibility() == View.VISIBLE) {
                    contactList.setVisibility(View.GONE);
                }
                if (Nulls.isEmptyCollection(items)) {
                    memberList.setVisibility(View.GONE);
                    memberAdapter.clear();
                } else {
                    memberList.setVisibility(View.VISIBLE);
                    memberAdapter.setNewList(items);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) memberList.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(page, 0);
                }
            }
        });
    }

    /**
     * Here hiding progress closes the screen.
     */
    @Override
    public void hideProgress() {
        finish();
    }

    /**
     * True shows the add-member row, the department list and the breadcrumb bar; false hides them
     * and the banner. When shown outside select mode, the banner is checked again if topCorpId
     * equals the member's top corp id.
     */
    @Override
    public void setRefreshing(final boolean refreshing) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findView(R.id.ll_add_member).setVisibility(refreshing ? View.VISIBLE : View.GONE);
                memberList.setVisibility(refreshing ? View.VISIBLE : View.GONE);
                navLayout.setVisibility(refreshing ? View.VISIBLE : View.GONE);
                if (refreshing) {
                    // 邀请入组织的信息，只在个人通讯录中弹出
                    if (!presenter.isSelectMode()) {
                        if (GetMemberGoActivateUtil.getInstant().getTopCorpid(LoginUtil.getMemberID()) != null
                                && topCorpId.equals(GetMemberGoActivateUtil.getInstant().getTopCorpid(LoginUtil.getMemberID()))) {
                            showActivateRemind();
                        }
                    }
                } else {
                    hideActivateRemind();
                }
            }
        });
    }

    /**
     * A tapped history entry is copied into the search box. The cast expects the entry to be a
     * CharSequence.
     */
    @Override
    public void onItemClick2(Object item) {
        searchLayout.setText((CharSequence) item);
    }

    /**
     * Only rebinds every department row so the check marks match the presenter's selection.
     */
    @Override
    public void clearSelection() {
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the breadcrumb bar from Tuple2 pairs of (id string, label). For example, [root,
     * corpX, deptA] sets topCorpId to corpX's id and deptId to deptA's id, and shows root > corpX
     * > deptA. Only the last label is highlighted, and it cannot be clicked. A null or empty list
     * only hides the bar and leaves both ids unchanged.
     */
    @Override
    public void appendItems(final List items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == items || items.isEmpty()) {
                    navLayout.setVisibility(View.GONE);
                    return;
                }

                navLayout.setVisibility(View.VISIBLE);
                navLayout.removeAllViews();

                int l = items.size();
                if (l >= 2) {
                    topCorpId = (String) ((Tuple2) items.get(1)).data1;
                } else {
                    topCorpId = "";
                }
                if (items.size() > 0) {
                    deptId = (String) ((Tuple2) items.get(items.size() - 1)).data1;
                }
                // The presenter can already be null after onDestroy, so the banner and the crumbs
                // are skipped. The two ids are still updated.
                if (presenter == null) {
                    return;
                }
                // The banner shows only outside select mode, with at least two crumbs, and when
                // the second crumb's id matches the member's top corp id. In every other case it
                // is hidden.
                if (!presenter.isSelectMode() && l >= 2
                        && GetMemberGoActivateUtil.getInstant().getTopCorpid(LoginUtil.getMemberID()) != null
                        && ((String) ((Tuple2) items.get(1)).data1).equals(GetMemberGoActivateUtil.getInstant().getTopCorpid(LoginUtil.getMemberID()))) {
                    showActivateRemind();
                } else {
                    hideActivateRemind();
                }
                for (int i = 0; i < l; i++) {
                    Tuple2 item = (Tuple2) items.get(i);
                    // Every crumb after the first gets an arrow placed before it.
                    if (i != 0) {
                        ImageView arrowView = new ImageView(ContactsActivity.this);
                        arrowView.setBackgroundResource(R.drawable.arrow_right);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        navLayout.addView(arrowView, params);
                    }

                    TextView textView = new TextView(ContactsActivity.this);
                    textView.setTag(item.data1);
                    textView.setText((CharSequence) item.data2);

                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                    // The padding is in raw pixels, unlike the text size, which is given in sp.
                    textView.setPadding(20, 10, 20, 10);
                    if (i == l - 1)
                        textView.setTextColor(getColorRes(R.color.color_5da8de));
                    else {
                        textView.setTextColor(getColorRes(R.color.color_696b6f));
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The department id comes from the view tag set above, so each
                                // earlier crumb opens its own department.
                                String value = (String) textView.getTag();
                                presenter.openDept(value);
                            }
                        });
                    }

                    navLayout.addView(textView);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls the bar to its right end so the newest crumb stays in view on
                        // deep paths.
                        HorizontalScrollView sv = (HorizontalScrollView) findObjectView(R.id.contact_nav);
                        sv.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                    }
                });

            }
        });

    }

    /**
     * Only rebinds the search result rows; the list content is not changed here.
     */
    @Override
    public void showEmpty() {
        contactAdapter.notifyDataSetChanged();

    }


    /**
     * Back first closes search mode when end() reports it handled the press. Next it climbs one
     * department. Only at the top does it return the selection result and leave. With no
     * presenter, back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (presenter == null)
            return;
        if (this.searchPresenter.end())
            return;
        if (!presenter.goUp()) {
            presenter.finishWithResult();
            super.onBackPressed();
        }
    }

    /**
     * When no presenter was set, it still calls super.onCreate, as the platform requires, and then
     * finishes. Otherwise the view is attached before the layout is built. The top bar and views
     * are set up before the adapters, which need the bound lists, and loading starts only after
     * that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (presenter == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        this.presenter.attachView(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_activity);
        setupTopBar();
        setupViews();
        setupAdapters();
        startPresenter();

        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter(ContactsActivity.class.getName()));
        EventBus.getDefault().register(this);
        bindClickListeners();
    }

    /**
     * Hides the keyboard, unregisters the receiver and the event bus, and releases both list
     * adapters. It sets the static presenter to null, so a later instance that gets no new
     * presenter finishes in onCreate. It also resets the activate util's cached data.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        if (contactAdapter != null) {
            contactAdapter.clear();
            contactAdapter = null;
        }
        if (memberAdapter != null) {
            memberAdapter.clear();
            memberAdapter = null;
        }
        presenter = null;
        EventBus.getDefault().unregister(this);
        GetMemberGoActivateUtil.getInstant().reset();
    }

    /**
     * Runs for every String event on the EventBus, and the event's value is not read. The banner
     * is shown outside select mode when the current top corp id equals the util's stored top corp
     * id.
     */
    @Subscribe
    @NotProguard
    public void onEventMainThread(String event) {
        if (!presenter.isSelectMode()) {
            if (topCorpId.equals(GetMemberGoActivateUtil.mineTopCrop.data1)) {
                showActivateRemind();
            }
        }
    }

    /**
     * Shows or hides the whole search bar on the UI thread.
     */
    @Override
    public void setEditable(boolean isEditable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                searchLayout.setVisibility(isEditable ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Mirror of showPage for search: it hides the department list and fills contactList, or hides
     * and clears it for an empty result.
     */
    @Override
    public void showSearchResults(final List list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (contactList == null || contactAdapter == null)
                    return;
                if (memberList.getVisibility() == View.VISIBLE) {
                    memberList.setVisibility(View.GONE);
                }
                if (Nulls.isEmptyCollection(list)) {
                    contactList.setVisibility(View.GONE);
                    contactAdapter.clear();
                } else {
                    contactList.setVisibility(View.VISIBLE);
                    contactAdapter.setNewList(list);
                }
            }
        });

    }

    /**
     * The confirm button is enabled only when multi-pick is on.
     */
    @Override
    public void setMultiPick(final boolean multi) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                confirmButton.setEnabled(multi);
            }
        });
    }

    /**
     * Same guards as updateItem, applied to the search result list.
     */
    @Override
    public void updateContactAt(final int position, final ContactItem item) {
        if (position >= contactAdapter.getAdapterItemCount())
            return;
        if (item == null || position < 0)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contactAdapter.set(position, item);
            }
        });
    }


    @Override
    public Context getContext() {
        return this;
    }
}
