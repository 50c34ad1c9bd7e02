/*
 * Search screen that switches one RecyclerView between two adapters: saved search history while
 * the query is empty, and contact results once it has text. Input from the search layout goes to
 * historyPresenter, and the showQuery, getQuery, showHistory and clear overrides serve it; a
 * non-empty query is passed on to VoipSearchPresenter, whose results come back through
 * showSearchResults. The divider is taken off while history shows and held in savedDecoration
 * until results return. Tapping a result records the query and opens that member's detail page,
 * while tapping a history entry puts its text back into the search box.
 */
package com.bramero.vwechat.ui.voip.search.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.common.search.SearchHistoryRecyclerAdpter;
import com.bramero.vwechat.common.search.SearchHistoryView;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenter;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenterImpl;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.groupmanage.view.RecycleViewDivider;
import com.bramero.vwechat.model.bean.VoipContactBean;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.voip.search.bean.VoipContactSearchBean;
import com.bramero.vwechat.ui.voip.search.presenter.IVoipSearchPresenter;
import com.bramero.vwechat.ui.voip.search.presenter.VoipSearchPresenter;
import com.rennodor.utils.StringUtils;

import java.util.List;

public class VoipSearchActivity extends BaseActivity implements IVoipSearchView, SearchHistoryView, View.OnClickListener, OnItemClick {

    private IVoipSearchPresenter presenter;
    private CommonSearchLayout searchLayout;

    private View emptyView;
    private RecyclerView resultRecyclerView;
    private VoipContactsAdapter contactsAdapter;

    /**
     * Built during field setup with this activity, before onCreate; its start() is only called
     * from initViews.
     */
    private final SearchWithHistoryPresenter historyPresenter = new SearchWithHistoryPresenterImpl(this, "search_history_work");
    private final SearchHistoryRecyclerAdpter historyAdapter = new SearchHistoryRecyclerAdpter(this);
    private final TextViewHighLightUtil searchHighLightUtil = new TextViewHighLightUtil();

    private RecyclerView.ItemDecoration dividerDecoration;
    /**
     * Non-null only while the divider is off the list, that is, after showHistory and before the
     * next non-empty query.
     */
    private RecyclerView.ItemDecoration savedDecoration;

    private void initViews(){

        resultRecyclerView = findViewById(R.id.search_result);

        // Horizontal divider, 0.5dp thick, drawn between result rows.
        dividerDecoration = new RecycleViewDivider(this,
                LinearLayoutManager.HORIZONTAL,
                (int) getResources().getDimension(R.dimen.value_0_5_dp),
                getResources().getColor(R.color.listview_divider_line));
        resultRecyclerView.addItemDecoration(dividerDecoration);

        LinearLayoutManager manager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL,false);
        resultRecyclerView.setLayoutManager(manager);

        contactsAdapter = new VoipContactsAdapter();
        resultRecyclerView.setAdapter(contactsAdapter);
        emptyView = findViewById(R.id.empty);

        searchLayout = findViewById(R.id.search_layout);
        searchLayout.setSearchListener(historyPresenter);

        presenter = new VoipSearchPresenter(this);

        contactsAdapter.setHighlighter(searchHighLightUtil);

        // Started only after the list, both adapters and the search presenter exist, since
        // showQuery and showHistory use them.
        historyPresenter.start();

        findViewById(R.id.toolbar_left).setOnClickListener(this);

        TextView toolBarTitle = findViewById(R.id.toolbar_title);
        toolBarTitle.setText(R.string.business_phone);

        contactsAdapter.setItemClickListener(new OnItemClick() {
            @Override
            public void onItemClick2(Object o) {
                historyPresenter.record();
                try {
                    // The search bean is used as a VoipContactBean for getMemberId; a failed cast
                    // or launch is caught and only printed, so the tap does nothing more.
                    VoipContactBean contactBean = (VoipContactSearchBean) o;
                    PersonalDetailActivity.launch(VoipSearchActivity.this, contactBean.getMemberId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setEmptyVisible(boolean toVisible){
        if(toVisible){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            // GONE, not INVISIBLE, so the empty view gives up its space when there is something to
            // list.
            emptyView.setVisibility(View.GONE);
        }
    }

    public static void start(Context context){
        Intent intent = new Intent(context,VoipSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void showQuery(String query) {
        // The pattern changes before either branch, so rows bound from now on highlight the
        // current query.
        searchHighLightUtil.setPattern(query);
        if(StringUtils.isEmpty(query)){
            // An empty query restarts the history presenter instead of searching.
            historyPresenter.end();
            historyPresenter.start();
        }else{
            if(savedDecoration!=null){
                // The divider goes back only once and savedDecoration is cleared, so repeated
                // queries never add it twice.
                resultRecyclerView.addItemDecoration(savedDecoration);
                savedDecoration = null;
            }
            // Swaps back from the history adapter, which showHistory may have put in place.
            resultRecyclerView.setAdapter(contactsAdapter);
            presenter.search(query);
        }
    }

    @Override
    public String getQuery() {
        return searchLayout.getText().toString();
    }

    @Override
    public void showHistory(List history) {
        // Keeps the divider so the next non-empty query can restore it; history rows are shown
        // without it.
        savedDecoration = dividerDecoration;
        resultRecyclerView.removeItemDecoration(dividerDecoration);
        historyAdapter.setItems(history);
        resultRecyclerView.setAdapter(historyAdapter);
        setEmptyVisible(history == null || history.isEmpty());
    }

    @Override
    public void onItemClick2(Object o) {
        // Items from historyAdapter are history strings, so this cast puts the chosen entry into
        // the search box.
        searchLayout.setText((CharSequence) o);
    }

    @Override
    public void showSearchResults(List contacts) {
        contactsAdapter.setContacts(contacts);
        // A null or empty result shows the empty view; setContacts(null) also leaves the list with
        // zero rows.
        setEmptyVisible(contacts == null || contacts.isEmpty());
    }

    @Override
    public void clear() {
    }

    @Override
    public void onClick(View v) {
        // Only toolbar_left registers this listener, so any click here closes the screen.
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.voip_search);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, including a return from the detail page, not just the first
        // launch.
        presenter.refresh();
    }
}
