/*
 * Screen listing the user's chat groups with a search box. It renders whatever list reaches
 * showGroups and forwards each user action (row tap, back, add, search, clear) to the presenter.
 * onCreate inflates the layout and then calls initViews, which builds the adapter, the presenter
 * and the listeners, so neither is usable before onCreate has run. A single TextViewHighLightUtil
 * is shared with the adapter: the activity sets its pattern, and the adapter applies it while
 * binding search rows.
 */
package com.bramero.vwechat.contact.chatgroup.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.common.util.GroupCircleIconUtil;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.common.search.SearchListener;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.chatgroup.presenter.IMyGroupPresenter;
import com.bramero.vwechat.contact.chatgroup.presenter.MyGroupPresenter;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.common.CommonReq;

import java.util.List;

/**
 * @description:我的群聊入口显示列表
 */
public class MyGroupActivity extends BaseActivity implements IMyGroupView, View.OnClickListener, OnItemClick, SearchListener {
    private IMyGroupPresenter presenter;
    private MyGroupAdapter adapter;
    private TextView         toolbarTitle, toolbarRight;
    /**
     * Handed to the adapter through setHighlighter, so a pattern set here takes effect on rows
     * bound afterwards.
     */
    private TextViewHighLightUtil highlightUtil = new TextViewHighLightUtil();

    private void initViews() {
        toolbarTitle = findViewById(R.id.toolbar_title);
        CommonSearchLayout search = findViewById(R.id.search_layout);
        RecyclerView       groups = findViewById(R.id.groups);
        groups.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no list, so it shows zero rows until showGroups runs.
        groups.setAdapter(adapter = new MyGroupAdapter());
        findViewById(R.id.toolbar_left).setOnClickListener(this);
        adapter.setItemClickListener(this);
        toolbarRight = (TextView) findViewById(R.id.toolbar_right);
		// Puts the add icon on the right edge of the right toolbar button; resource 0 leaves the
		// other three sides without a drawable.
		toolbarRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.im_add_person, 0);
        toolbarRight.setOnClickListener(this);
        // Created after the views and adapter are set up, so any view call the presenter makes
        // through this activity finds them ready.
        presenter = new MyGroupPresenter(this);
        search.setSearchListener(this);
        adapter.setHighlighter(highlightUtil);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MyGroupActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick2(Object item) {
        // Items arrive here as GroupBean objects, because each adapter holder passes the group it
        // last bound.
        presenter.onGroupClick((GroupBean) item);
    }

    @Override
    public void showGroups(List groups) {
        adapter.setGroups(groups);
        // notifyDataSetChanged redraws every row, since no per-item change is computed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setToolbarTitle(String title) {
        this.toolbarTitle.setText(title);
    }

    @Override
    public void showRightButton() {
        this.toolbarRight.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes whenever any started activity returns, whatever the request or result code.
        presenter.refresh();
    }

    @Override
    public void onBackPressed() {
        // There is no super call, so the default finish does not run here and back handling is
        // left to the presenter.
        presenter.onBackPressed();
    }

    @Override
    public void onClear() {
        // Clearing empties the highlight pattern and searches with an empty string, which is the
        // same path onSearch takes.
        highlightUtil.setPattern("");
        presenter.search("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left:
                presenter.onBackPressed();
                break;

            case R.id.toolbar_right:
                presenter.onCreateGroup();
                CommonReq.getInstance(this).reqLogIntf("23");
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_group_main);
        // Requests the icon loader's shared instance before initViews, ahead of the adapter's bind
        // calls that also use it.
        GroupCircleIconUtil.getInstance();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    @Override
    public void onSearch(String s) {
        // The pattern is set before searching, so rows bound for the results are highlighted with
        // the new text.
        highlightUtil.setPattern(s);
        presenter.search(s);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
