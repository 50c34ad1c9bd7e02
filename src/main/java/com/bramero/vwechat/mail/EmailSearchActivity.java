/*
 * Full-screen mail search driven by a SearchControlerBaseImpl passed in the "controler" extra.
 * initViews wires the search layout to a SearchWithHistoryPresenterImpl and starts it. It then
 * reads the controler, takes the toolbar title from it, focuses the input when getEnabled() is
 * true, and binds the controler to this activity. Empty search text restarts the presenter. Other
 * text asks the controler to search, stores the result with setData and shows
 * controler.getAdapter(); history records are shown without dividers. Row taps are saved to
 * history and then passed to the controler's item listener. The toolbar's left button finishes the
 * screen.
 */
package com.bramero.vwechat.mail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.common.search.SearchControler;
import com.bramero.vwechat.mail.control.SearchControlerBaseImpl;
import com.bramero.vwechat.common.search.SearchHistoryListAdpter;
import com.bramero.vwechat.common.search.SearchHistoryView;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenter;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenterImpl;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.network.view.IActivity;
import com.rennodor.utils.StringUtils;

import java.util.List;

public class EmailSearchActivity extends com.bramero.vwechat.ui.BaseActivity implements SearchHistoryView, OnItemClick, AdapterView.OnItemClickListener, IActivity,View.OnClickListener {

    private CommonSearchLayout searchLayout;
    private ListView resultList;
    private SearchControlerBaseImpl controler;
    private SearchHistoryListAdpter historyAdapter = new SearchHistoryListAdpter(this);
    /**
     * History is kept under its own key, separate from the contact picker's.
     */
    private SearchWithHistoryPresenter searchPresenter = new SearchWithHistoryPresenterImpl(this, "search_history_email_content");

    private void initViews() {
        searchLayout = (CommonSearchLayout) findViewById(R.id.search_layout);

        resultList = (ListView) findViewById(R.id.result);
        resultList.setOnItemClickListener(this);
        searchLayout.setSearchListener(searchPresenter);
        // The presenter is started before the controler is read; of the view callbacks, only
        // showQuery uses the controler.
        searchPresenter.start();

        // The extra must be present and be a SearchControlerBaseImpl, since the next lines call it
        // without a null check.
        controler = (SearchControlerBaseImpl) getIntent().getParcelableExtra("controler");
        findViewById(R.id.toolbar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.toolbar_title)).setText(controler.getTitle());
        // The input gets focus only when the controler reports itself enabled.
        if (controler.getEnabled()) {
            searchLayout.focusInput();
        }
        controler.bind(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_email_layout);
        initViews();
    }

    public static void start(Context context, SearchControler controler) {
        // A null controler starts nothing, since initViews uses it without a check.
        if(controler == null){
            return;
        }
        Intent intent = new Intent(context, EmailSearchActivity.class);
        intent.putExtra("controler", controler);
        context.startActivity(intent);
    }

    @Override
    public void showQuery(String search) {
        if (StringUtils.isEmpty(search)) {
            // Empty text ends and restarts the presenter, taking the list back to its start state.
            searchPresenter.end();
            searchPresenter.start();
        } else {
            // Results use 1dp dividers; history uses none.
            resultList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.dp_1));
            // The controler runs the search, keeps the result through setData, then supplies the
            // adapter that is shown.
            controler.setData(controler.search(search));
            resultList.setAdapter(controler.getAdapter());
        }
    }

    @Override
    public void clear() {

    }

    @Override
    public void showHistory(List<String> records) {
        historyAdapter.setRecords(records);
        resultList.setDividerHeight(0);
        resultList.setAdapter(historyAdapter);
    }

    @Override
    public String getQuery() {
        return searchLayout.getText().toString();
    }

    @Override
    public void onItemClick2(Object o) {
        searchLayout.setText((CharSequence) o);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The current query is saved to history before the controler handles the tap.
        searchPresenter.record();
        controler.getItemClickListener().onItemClick(parent, view, position, id);
    }

    @Override
    public Activity getActivity() {
        // Returns this screen for code that works through IActivity.
        return EmailSearchActivity.this;
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar's left button is handled; other clicks do nothing.
        switch (v.getId()){
            case R.id.toolbar_left:
                finish();
                break;
            default:
                break;
        }
    }
}
