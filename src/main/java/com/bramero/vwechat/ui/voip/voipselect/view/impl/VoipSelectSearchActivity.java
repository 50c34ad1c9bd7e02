/*
 * Search screen for picking conference-call participants. It switches one RecyclerView between two
 * modes. In history mode, showHistory installs the history adapter and removes the contact
 * decoration. In result mode, showQuery restores that decoration and the contact adapter, then
 * asks VoipSearchPresenter to search, and the results come back through showSearchResults. Tapping
 * a contact records the query in the history presenter and toggles the contact's selection in the
 * shared VoipSelectModel singleton, which refuses additions once its limit is reached.
 */
package com.bramero.vwechat.ui.voip.voipselect.view.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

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
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.voip.search.bean.VoipContactSearchBean;
import com.bramero.vwechat.ui.voip.search.view.IVoipSearchView;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;
import com.bramero.vwechat.ui.voip.voipselect.presenter.IVoipSearchPresenter;
import com.bramero.vwechat.ui.voip.voipselect.presenter.VoipSearchPresenter;
import com.rennodor.utils.StringUtils;

import java.util.List;

/**
 * 电话会议搜索界面
 *
 * @see VoipSearchPresenter
 */
public class VoipSelectSearchActivity extends BaseActivity implements
    IVoipSearchView, SearchHistoryView, View.OnClickListener, OnItemClick {
    /**
     * Drives the history list for this screen; it is started in initViews and ended and restarted
     * each time showQuery receives an empty query.
     */
    private final SearchWithHistoryPresenter historyPresenter
        = new SearchWithHistoryPresenterImpl(this, "search_history_work");
    private final SearchHistoryRecyclerAdpter historyAdapter = new SearchHistoryRecyclerAdpter(this);
    private final TextViewHighLightUtil highlightUtil = new TextViewHighLightUtil();
    private final Handler handler = new Handler();
    private VoipContactsAdapter contactsAdapter;
    private IVoipSearchPresenter presenter;
    private CommonSearchLayout searchLayout;
    /**
     * Decoration that showHistory detaches and parks in savedDecoration, and that showQuery
     * reattaches when results are shown again.
     */
    private RecyclerView.ItemDecoration contactDecoration;
    /**
     * 只有历史与搜索切换时才存在
     */
    private RecyclerView.ItemDecoration savedDecoration;
    private RecyclerView resultList;
    private View emptyView;

    /**
     * Every view is looked up by id, so this must run after setContentView. It also creates the
     * search presenter that onStart refreshes, which is why onCreate calls it before the activity
     * starts.
     */
    private void initViews() {
        resultList = findViewById(R.id.search_result);
        resultList.setLayoutManager(new LinearLayoutManager(ctx));
        contactsAdapter = new VoipContactsAdapter();
        resultList.setAdapter((RecyclerView.Adapter) contactsAdapter);
        emptyView = findViewById(R.id.empty);
        emptyView.setVisibility(View.INVISIBLE);
        searchLayout = findViewById(R.id.search_layout);
        searchLayout.setSearchListener(historyPresenter);
        presenter = new VoipSearchPresenter(this);
        contactsAdapter.setHighlighter(highlightUtil);
        historyPresenter.start();
        findViewById(R.id.toolbar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.telephone_conference));
        contactsAdapter.setOnItemClickListener(new VoipContactsAdapter.OnVoipSearchItemClick() {
            @Override
            public boolean onItemClick(Object o, boolean selected) {
                // The query is recorded on every tap, including one that the limit then rejects.
                historyPresenter.record();
                VoipContactSearchBean bean = (VoipContactSearchBean) o;
                try {
                    if(selected){
                        VoipSelectModel.getInstance().removeSelectedSearch(bean);
                    }else{
                        // An unselected contact is added only while the model reports room;
                        // otherwise a toast shows maxCount and the tap is refused.
                        if(VoipSelectModel.getInstance().isUnderLimit()){
                            VoipSelectModel.getInstance().addSelectedSearch(bean);
                        }else{
                            Toast.makeText(ctx,"参会人数不能超过"+VoipSelectModel.getInstance().maxCount+"人！",Toast.LENGTH_SHORT).show();
                            return  false;
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * Posts to the activity's handler so that, 60 ms later, the soft keyboard is toggled and the
     * search box takes focus.
     */
    private void focusSearchInput(final CommonSearchLayout searchLayout) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager service = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                service.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                searchLayout.requestFocus();
            }
        }, 60);
    }

    private void updateEmptyState(boolean show) {
    }
    /**
     * @param activity 上下文对象
     */
    public static void launch(Context activity) {
        activity.startActivity(new Intent(activity, VoipSelectSearchActivity.class));
    }

    /**
     * The highlight pattern is set before branching, so rows in either mode use the current query.
     * For a non-empty query, the parked decoration is reattached once and savedDecoration is
     * nulled so it is not added twice. The contact adapter is then put back in place of the
     * history adapter before the search runs.
     */
    @Override
    public void showQuery(final String q) {
        highlightUtil.setPattern(q);
        if (StringUtils.isEmpty(q)) {
            historyPresenter.end();
            historyPresenter.start();
        } else {
            if (savedDecoration != null) {
                resultList.addItemDecoration(savedDecoration);
                savedDecoration = null;
            }
            resultList.setAdapter(contactsAdapter);
            presenter.search(q);
        }
    }

    @Override
    public String getQuery() {
        return searchLayout.getText().toString();
    }

    /**
     * Parks the contact decoration so that the next non-empty query in showQuery can reattach it.
     */
    @Override
    public void showHistory(final List list) {
        savedDecoration = contactDecoration;
        resultList.removeItemDecoration(savedDecoration);
        historyAdapter.setItems(list);
        resultList.setAdapter(historyAdapter);
        updateEmptyState(list == null || list.isEmpty());
    }

    /**
     * A tapped history entry arrives here as text and is written into the search box.
     */
    @Override
    public void onItemClick2(Object item) {
        searchLayout.setText((CharSequence) item);
    }

    /**
     * Only replaces the contact adapter's items; the list shows them only after showQuery has
     * swapped that adapter back in.
     */
    @Override
    public void showSearchResults(final List searchResult) {
        contactsAdapter.setItems(searchResult);
        updateEmptyState(searchResult == null || searchResult.isEmpty());
    }

    @Override
    public void clear() {
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.toolbar_left:
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voip_search);
        initViews();
        focusSearchInput(searchLayout);
    }

    /**
     * Back always finishes at once and returns true, so the default back handling is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Refreshes the presenter each time the activity starts; the presenter exists by then because
     * onCreate ran initViews.
     */
    @Override
    protected void onStart() {
        super.onStart();
        presenter.refresh();
    }
}
