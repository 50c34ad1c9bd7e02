/*
 * Runs a contact search screen. Queries from the search layout go to a history presenter, and this
 * activity implements that presenter's view callbacks. An empty query shows saved history in the
 * shared RecyclerView; a non-empty one restores the result adapter and hands the text to the inner
 * Presenter. The Presenter searches on a two-thread pool, using either the in-memory contact items
 * or the database plus the business-card cache. It posts results to the UI thread only if their
 * query still equals the most recent one requested. Tapping a result opens a card detail, a
 * personal detail or ContactsBuilder.startSearch, depending on the item's type and flag.
 */
package com.bramero.vwechat.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.FastItemAdapter;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.common.search.SearchHistoryRecyclerAdpter;
import com.bramero.vwechat.common.search.SearchHistoryView;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenter;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenterImpl;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.util.Nulls;
import com.bramero.wechat.library_cardholder.model.CardCacheDataMgr;
import com.bramero.wechat.library_cardholder.ui.activity.CardDetailActivity;
import com.bramero.wechat.library_cardholder.ui.view.Toaster;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.CardModel;
import com.rennodor.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import java8.util.function.Predicate;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public class AddressSearchActivity extends BaseActivity implements SearchHistoryView, OnItemClick {
    /**
     * Result adapter, built once in initAdapter. showHistory swaps historyAdapter onto the same
     * RecyclerView, so showQuery puts this one back before every non-empty search.
     */
    private FastItemAdapter<GenericContactItem> adapter;
    private final SearchHistoryRecyclerAdpter historyAdapter = new SearchHistoryRecyclerAdpter(this);
    private RecyclerView recyclerView;
    private RecyclerView.ItemDecoration itemDecoration;
    private CommonSearchLayout searchLayout;
    /**
     * This activity is passed in as the SearchHistoryView whose callbacks (showHistory, getQuery,
     * showQuery) appear below, together with the history key string.
     */
    private final SearchWithHistoryPresenter searchHistoryPresenter = new SearchWithHistoryPresenterImpl(this, "search_history_contacts");
    private Presenter presenter;
    /**
     * Non-null only while the divider is detached for the history view. showQuery re-adds it and
     * resets this to null, so the divider is never attached twice.
     */
    private RecyclerView.ItemDecoration removedDecoration;

    /**
     * The unchecked cast lets callers assign straight to the concrete view type; a mismatched type
     * fails with ClassCastException at the assignment.
     */
    private <T> T findRawViewById(int id) {
        return (T) findViewById(id);
    }

    private View findView(int id) {
        return findViewById(id);
    }

    /**
     * Re-queries the card cache by the tapped item's member name and keeps only a card whose name
     * is exactly equal. If the list is null or empty, or no name matches, it shows a toast and
     * opens nothing.
     */
    private void showCardDetail(SearchContactItem item) {
        String memberName = item.data.getMemberName();
        List<CardModel> cardModels = CardCacheDataMgr.getInstance().searchCardList(ctx, memberName);
        if (cardModels == null || cardModels.size() == 0) {
            Toaster.show(ctx, "联系人不存在");
            return;
        }
        CardModel cardModel = null;
        // The loop has no break, so when several cards share the exact name, the last one in the
        // list is the one opened.
        for (CardModel candidate : cardModels) {
            if (candidate.getName().equals(memberName)) {
                cardModel = candidate;
            }
        }
        if (cardModel == null) {
            Toaster.show(ctx, "联系人不存在");
            return;
        }
        Intent intent = new Intent(ctx, CardDetailActivity.class);
        Bundle bundle = new Bundle();
        // The whole CardModel is passed as a Serializable extra under the key sortModel.
        bundle.putSerializable("sortModel", cardModel);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Required by SearchHistoryView; this screen does nothing when asked to clear.
     */
    @Override
    public void clear() {

    }

    /**
     * Must run after initViews, because it sets the adapter on recyclerView. The null check keeps
     * a second call from replacing the adapter, but the history presenter is started on every
     * call.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new FastItemAdapter<>();
            adapter.withOnClickListener(new FastAdapter.OnClickListener<GenericContactItem>() {
                // Every row click goes to onItemClicked; returning true marks the click as
                // consumed.
                @Override
                public boolean onClick(View v, IAdapter<GenericContactItem> adapter, GenericContactItem item, int position) {
                    onItemClicked(item, position);
                    return true;
                }
            });
            recyclerView.setAdapter(adapter);
        }
        searchHistoryPresenter.start();
    }

    /**
     * Reuses a shared top-bar layout: it hides the controls this screen does not use, shows the
     * title with the search string, and makes btn_edit act as the back button.
     */
    private void initTopBar() {
        findView(R.id.qiyebutton).setVisibility(View.GONE);
        findView(R.id.arrow_down).setVisibility(View.GONE);
        findView(R.id.private1button).setVisibility(View.GONE);
        findView(R.id.ll_topsearch).setVisibility(View.GONE);
        findView(R.id.ll_topimback).setVisibility(View.GONE);
        findView(R.id.top_bar_head_iv).setVisibility(View.GONE);
        findView(R.id.unread_tv).setVisibility(View.GONE);
        findView(R.id.ll_upadte).setVisibility(View.GONE);
        findView(R.id.top_bar_head_rl).setVisibility(View.VISIBLE);
        TextView titleView = findRawViewById(R.id.detail_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.search);
        findView(R.id.btn_edit).setOnClickListener(v -> {
            onBackPressed();
        });
    }

    /**
     * Sets up the list and search layout that initAdapter and showQuery depend on; both fields are
     * null until this runs.
     */
    private void initViews() {
        recyclerView = findRawViewById(R.id.contact_list);
        // With no item animator, each new result list replaces the old one without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        itemDecoration = ContactsBuilder.createDivider(this);
        recyclerView.addItemDecoration(itemDecoration);
        searchLayout = findRawViewById(R.id.search_layout);
        searchLayout.setSearchListener(searchHistoryPresenter);
        boolean startVoice = getIntent().getBooleanExtra("start_voice", false);
        if (startVoice) {
            // When the start_voice extra is true, voice input is requested 500 ms later on the
            // main looper instead of during onCreate.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchLayout.onVoiceRequested();
                }
            }, 500);
        }
    }

    /**
     * Dispatch rule: a SearchContactItem flagged as an id card opens the card detail by name. Any
     * other SearchContactItem records the query and opens the personal detail by id. Every other
     * GenericContactItem passes its data id to ContactsBuilder.startSearch.
     */
    private void onItemClicked(GenericContactItem item, int pos) {
        if (item instanceof SearchContactItem) {
            SearchContactItem contactItem = (SearchContactItem) item;
            if (contactItem.isIdCard()) {
                showCardDetail(contactItem);
            } else {
                // Only opening a personal detail saves the current query to history; card taps and
                // other items do not.
                searchHistoryPresenter.record();
                PersonalDetailActivity.launch(this, contactItem.data.getId());
            }
        } else {
            ContactsBuilder.startSearch(this, item.data.getId());
        }
    }

    /**
     * Takes a raw List because database results mix department and contact items. Posting through
     * runOnUiThread runs the update at once when already on the UI thread. The update is dropped
     * if the adapter was never created.
     */
    private void updateList(final List newList) {
        runOnUiThread(
            () -> {
                if (adapter == null) return;
                adapter.setNewList(newList);
            }
        );
    }

    public static void start(Context context) {
        startWithVoice(context, false);
    }

    /**
     * The start_voice extra set here is read back in initViews.
     */
    public static void startWithVoice(Context context, boolean autoStartVoice) {
        Intent intent = new Intent(context, AddressSearchActivity.class);
        intent.putExtra("start_voice", autoStartVoice);
        context.startActivity(intent);
    }

    /**
     * An empty query ends and restarts the history presenter to bring history back. Otherwise the
     * divider is re-added if it was detached, the result adapter is restored and the Presenter
     * searches. Example: typing "a" while history is showing re-attaches the divider, swaps
     * adapters and searches "a".
     */
    @Override
    public void showQuery(String query) {
        if (StringUtils.isEmpty(query)) {
            searchHistoryPresenter.end();
            searchHistoryPresenter.start();//show history
        } else {
            if (removedDecoration != null) {
                recyclerView.addItemDecoration(removedDecoration);
                removedDecoration = null;
            }
            recyclerView.setAdapter(adapter);
            presenter.search(query);
        }
    }

    /**
     * Reads the live text of the search layout on each call.
     */
    @Override
    public String getQuery() {
        return searchLayout.getText().toString();
    }

    /**
     * Detaches the divider and stores it for showQuery to restore, then shows history with its own
     * adapter. A second call in a row stores the same divider again, and removing it again has no
     * effect.
     */
    @Override
    public void showHistory(List items) {
        removedDecoration = itemDecoration;
        recyclerView.removeItemDecoration(removedDecoration);
        historyAdapter.setItems(items);
        recyclerView.setAdapter(historyAdapter);
    }

    /**
     * A tapped history entry is written back into the search box; the cast assumes history items
     * are Strings.
     */
    @Override
    public void onItemClick2(Object item) {
        searchLayout.setText((String) item);
    }

    /**
     * The Presenter is created before the views so it exists before any query arrives. initViews
     * must precede initAdapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_search);
        presenter = new Presenter(this);
        initTopBar();
        initViews();
        initAdapter();
    }

    /**
     * Releasing the Presenter shuts down its pool and drops its activity reference, so any later
     * search call returns early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null)
            adapter.clear();
        if (presenter != null) {
            presenter.release();
        }
    }

    /**
     * Runs searches off the UI thread. Because it is a non-static inner class, it can also reach
     * the activity directly, as searchInDatabase does for the card cache context.
     */
    private class Presenter {

        private ExecutorService executor;
        private WeakReference<AddressSearchActivity> activityRef;
        private final WeixinService weixinService;
        /**
         * Written in search before a task is queued and read on the UI thread when results arrive.
         * Volatile makes the newest value visible. Example: if "a" finishes after "ab" was
         * requested, its results are discarded.
         */
        private volatile String latestQuery;
        /**
         * Sorts ascending by sortField. It compares the longs explicitly rather than subtracting
         * and narrowing to int, which could overflow.
         */
        private final Comparator comparator = new Comparator<SearchContactItem>() {
            @Override
            public int compare(SearchContactItem o1, SearchContactItem o2) {
                long sum1 = o1.sortField;
                long sum2 = o2.sortField;
                return sum1 < sum2 ? -1 : (sum1 == sum2) ? 0 : 1;
            }
        };

        /**
         * A fixed pool of two threads, so at most two searches run at once and later ones queue.
         */
        private Presenter(AddressSearchActivity activity) {
            activityRef = new WeakReference<AddressSearchActivity>(activity);
            executor = Executors.newFixedThreadPool(2);
            weixinService = new WeixinService();
        }

        /**
         * Safe to call more than once. shutdownNow interrupts running tasks and drops queued ones,
         * and the nulled fields make search return early afterwards.
         */
        private void release() {
            if (activityRef != null) {
                activityRef.clear();
                activityRef = null;
            }
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        }

        /**
         * Returns without work if released, if the activity is gone or if the query is empty.
         * latestQuery is set before the task is queued, so older tasks still running will find
         * their query stale.
         */
        private void search(final String query) {
            if (activityRef == null || activityRef.get() == null) return;
            if (Nulls.isNullOrEmpty(query)) return;
            latestQuery = query;

            if (weixinService != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The cache is used only when it is enabled and non-empty; every other
                        // case falls back to the database.
                        if (VWeChatApplication.getApp().isContactCacheEnabled()) {
                            List<SearchContactItem> cachedItems = ContactModule.getInstance().getSearchItems();
                            if (!Nulls.isEmptyCollection(cachedItems)) {
                                Log.i("Search", "search from cache");
                                searchInCache(query, cachedItems);
                            } else {
                                Log.i("Search", "search from database");
                                searchInDatabase(query);
                            }
                        } else {
                            Log.i("Search", "search from database");
                            searchInDatabase(query);
                        }
                    }
                });
            }
        }

        /**
         * Digit-only queries match phone, short number or job number as substrings. Any other
         * query matches member name as given, or spell, first spell or id after lowercasing. The
         * query itself is not lowercased, so only its lowercase letters can match those three
         * fields.
         */
        private void searchInCache(String query, List<SearchContactItem> cachedItems) {
            final boolean digitsOnly = TextUtils.isDigitsOnly(query);
            // In stream order, at most 100 matches are taken, then duplicates are removed by
            // equals, then the rest are sorted by sortField. Sorting therefore reorders only those
            // first 100 matches.
            List<SearchContactItem> newList = (List<SearchContactItem>) StreamSupport.stream(cachedItems)
                    .filter(new Predicate<SearchContactItem>() {
                        @Override
                        public boolean test(SearchContactItem searchContactItem) {
                            return searchContactItem != null && searchContactItem.data != null;
                        }
                    })
                    .filter(new Predicate<SearchContactItem>() {
                        @Override
                        public boolean test(SearchContactItem searchContactItem) {
                            // These writes change the shared cached items themselves. canView runs
                            // before matching, so a number blanked for a hidden contact can no
                            // longer match a digit query.
                            searchContactItem.highlight = query;
                            WeixinInfo data = searchContactItem.data;
                            canView(data);
                            if (digitsOnly) {
                                if (data != null && data.getTelNum() != null && data.getTelNum().contains(query)) {
                                    return true;
                                }
                                if (data != null && data.getShortNum() != null && data.getShortNum().contains(query)) {
                                    return true;
                                }
                                if (data != null && data.getJobNum() != null && data.getJobNum().contains(query)) {
                                    return true;
                                }
                                return false;
                            } else {
                                if (data.getMemberName() != null && data.getMemberName().contains(query)) {
                                    return true;
                                }
                                if (data != null && data.getSpell() != null && data.getSpell().toLowerCase().contains(query)) {
                                    return true;
                                }
                                if (data != null && data.getFirstSpell() != null && data.getFirstSpell().toLowerCase().contains(query)) {
                                    return true;
                                }
                                if (data != null && data.getId() != null && data.getId().toLowerCase().contains(query)) {
                                    return true;
                                }
                                return false;
                            }
                        }
                    })
                    .limit(100L)
                    .distinct()
                    .sorted(comparator)
                    .collect(Collectors.toList());
            // Copied into a raw list so it can be passed to updateList's raw parameter; the
            // staleness check then runs on the UI thread before the update.
            List arr = new ArrayList();
            arr.addAll(newList);
            final AddressSearchActivity activity = activityRef != null ? activityRef.get() : null;
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    if (query.equals(latestQuery)) {
                        activity.updateList(arr);
                    }
                });
            }
        }


        /**
         * Result order is departments from queryCorpByTemp, then contacts from the full search,
         * then entries from the card cache, all concatenated without sorting.
         */
        private void searchInDatabase(String query) {
            ArrayList<DeptItem> deptItems = weixinService.queryCorpByTemp(query, null);
            // 搜索到的联系人
            List<SearchContactItem> searchContactItems = StreamSupport.stream(weixinService.getWeixinInfoBySearchByAll(query, 0, 0, null))
                    .map(weixinInfo -> {
                        // Only records with type 1 become items; all others map to null and are
                        // removed by the next filter, which also applies canView to each survivor.
                        if (weixinInfo != null && weixinInfo.getType() == 1) {
                            SearchContactItem searchContactItem = new SearchContactItem(weixinInfo, null);
                            searchContactItem.highlight = query;
                            return searchContactItem;
                        }
                        return null;
                    })
                    .filter(new Predicate<SearchContactItem>() {
                        @Override
                        public boolean test(SearchContactItem searchContactItem) {
                            if (searchContactItem != null && searchContactItem.data != null) {
                                canView(searchContactItem.data);
                                return true;
                            }
                            return false;
                        }
                    })
                    .distinct()
                    .collect(Collectors.toList());
            // Each matching card becomes a synthetic WeixinInfo holding name, department and one
            // phone. It is flagged as an id card, so a tap is resolved by name through
            // showCardDetail.
            List<CardModel> cardModelList = CardCacheDataMgr.getInstance().searchCardList(AddressSearchActivity.this, query);
            if (cardModelList != null && cardModelList.size() > 0) {
                for (CardModel cardModel : cardModelList) {
                    WeixinInfo weixinInfo = new WeixinInfo();
                    weixinInfo.setMemberName(cardModel.getName());
                    weixinInfo.setPartFullName(cardModel.getDepartment());
                    weixinInfo.setPartName(cardModel.getDepartment());
                    String telNum1 = cardModel.getTelNum1();
                    String telNum2 = cardModel.getTelNum2();
                    String telNum3 = cardModel.getTelNum3();
                    String telNum4 = cardModel.getTelNum4();
                    String telNum5 = cardModel.getTelNum5();
                    // Of telNum1 to telNum5, the last one containing the query wins. Example:
                    // query "138" with telNum1 "1380" and telNum3 "2138" keeps "2138".
                    if (telNum1 != null && telNum1.contains(query)) {
                        weixinInfo.setTelNum(telNum1);
                    }
                    if (telNum2 != null && telNum2.contains(query)) {
                        weixinInfo.setTelNum(telNum2);
                    }
                    if (telNum3 != null && telNum3.contains(query)) {
                        weixinInfo.setTelNum(telNum3);
                    }
                    if (telNum4 != null && telNum4.contains(query)) {
                        weixinInfo.setTelNum(telNum4);
                    }
                    if (telNum5 != null && telNum5.contains(query)) {
                        weixinInfo.setTelNum(telNum5);
                    }
                    // If no number contains the query, the first non-null number is shown; with
                    // all five null, the phone stays unset.
                    if (weixinInfo.getTelNum() == null) {
                        if (telNum1 != null) {
                            weixinInfo.setTelNum(telNum1);
                        } else if (telNum2 != null) {
                            weixinInfo.setTelNum(telNum2);
                        } else if (telNum3 != null) {
                            weixinInfo.setTelNum(telNum3);
                        } else if (telNum4 != null) {
                            weixinInfo.setTelNum(telNum4);
                        } else if (telNum5 != null) {
                            weixinInfo.setTelNum(telNum5);
                        }
                    }
                    SearchContactItem item = new SearchContactItem(weixinInfo);
                    item.setIdCard(true);
                    item.highlight = query;
                    searchContactItems.add(item);
                }
            }
            ArrayList arr = new ArrayList();
            arr.addAll(deptItems);
            arr.addAll(searchContactItems);
            final AddressSearchActivity activity = activityRef != null ? activityRef.get() : null;
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    if (query.equals(latestQuery)) {
                        activity.updateList(arr);
                    }
                });
            }
        }

        /**
         * A contact whose id equals the logged-in member id is always viewable. Otherwise any rule
         * result other than 0 blanks the phone number on the object itself and returns false. Both
         * callers here rely on that blanking.
         */
        boolean canView(WeixinInfo weixinInfo) {
            if (LoginUtil.getMemberID().equals(weixinInfo.getId())) {
                return true;
            }
            int can_view = LoginUtil.getRuleInfo(weixinInfo.getCorpId(),
                    weixinInfo.getRoleAuth(), weixinInfo.getVisitAuth(),
                    weixinInfo);
            if (can_view == 0) {// 可查看
                return true;
            } else {
                weixinInfo.setTelNum("");
                return false;
            }
        }
    }
}
