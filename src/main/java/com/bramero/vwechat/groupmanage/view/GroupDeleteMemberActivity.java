/*
 * Screen for picking group members to remove. It has a checkable member list, a horizontal strip
 * of chosen avatars, a commit button showing the count, and a search bar that swaps places with
 * the title. Selection changes flow from the adapters into this activity, on to the presenter, and
 * back as view updates. Every edit in the search field reruns the presenter's filter.
 */
package com.bramero.vwechat.groupmanage.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.groupmanage.presenter.GroupDeletePresenter;
import com.bramero.vwechat.groupmanage.presenter.IGroupDeletePresenter;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import java.util.List;

public class GroupDeleteMemberActivity extends BaseActivity implements IGroupDeleteMemberView,
        View.OnClickListener, IGroupMemberChanged, IGroupDeletedCancle, TextWatcher {
    private GroupMemberSelectAdapter selectAdapter;
    private GroupMemberToDeleteAdapter deleteAdapter;
    private RecyclerView deletedMembersView;
    private TextView commitButton;
    private IGroupDeletePresenter presenter;
    private View searchLine;
    private View searchLayout;
    private TextView titleView;
    private EditText searchText;

    private void initViews() {
        RecyclerView members = (RecyclerView) findViewById(R.id.group_members);
        deletedMembersView = (RecyclerView) findViewById(R.id.group_deleted_members);
        //找到提交按钮
        commitButton = (TextView) findViewById(R.id.commit_Btn);
        // Starts disabled with a zero count until showDeletedMembers sees a selection.
        commitButton.setText(getString(R.string.delete_zero_count));
        commitButton.setEnabled(false);
        commitButton.setOnClickListener(this);
        selectAdapter = new GroupMemberSelectAdapter();
        selectAdapter.setChangeListener(this);
        members.setLayoutManager(new LinearLayoutManager(this));
        members.setAdapter(selectAdapter);

        int top = (int) getResources().getDimension(R.dimen.textsize_72);
        int color = getResources().getColor(R.color.grayd);
        members.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, top, color));
        //删除框的头像Adapter
        deleteAdapter = new GroupMemberToDeleteAdapter();
        deleteAdapter.setListener(this);
        deletedMembersView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        deletedMembersView.setAdapter(deleteAdapter);
        // Created after both adapters, because the presenter's constructor immediately pushes the
        // member list into selectAdapter.
        presenter = new GroupDeletePresenter(this, this);
        titleView = (TextView) findViewById(R.id.detail_title);
        titleView.setText(getString(R.string.delete_members_title));
        findViewById(R.id.btn_edit).setOnClickListener(this);
        searchLayout = findViewById(R.id.ll_topsearch);
        searchLayout.setVisibility(View.VISIBLE);
        searchLayout.setOnClickListener(this);
        searchLine = findViewById(R.id.lineaSearch);
        searchText = (EditText) findViewById(R.id.search_text);
        // Each edit ends in afterTextChanged, which refilters the list.
        searchText.addTextChangedListener(this);
    }

    @Override
    public void onMemberDeselected(WeixinInfo info) {
        // A tap in the avatar strip goes to the presenter, which sends it back to deselectMember
        // here.
        presenter.deselectMember(info);
    }

    @Override
    public List getSelectedMembers() {
        // Returns the adapter's own selection list, so later selection changes show up in it.
        return selectAdapter.getSelectedMembers();
    }

    @Override
    public void deselectMember(WeixinInfo info) {
        // The adapter removes the member, fires onSelectionChanged and redraws the check marks.
        selectAdapter.removeSelected(info);
    }

    @Override
    public void showMembers(List members) {
        selectAdapter.setMembers(members);
    }

    @Override
    public void showLoading() {
        // This helper dismisses the loading dialog; posting to the UI thread lets it be called
        // from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void showToast2(final CharSequence text) {
        // Posted to the UI thread like the loading helpers; the text is cast to String before
        // display.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast((String) text);
            }
        });
    }

    @Override
    public void showDeletedMembers(List members) {
        deleteAdapter.setMembers(members);
        // Scrolls to the newest avatar, which sits last in the selection list.
        deletedMembersView.scrollToPosition(deleteAdapter.getItemCount() - 1);
        // Commit is usable only while at least one member is selected.
        commitButton.setEnabled(members != null && !members.isEmpty());
    }

    @Override
    public void showDeleteCount(int size) {
        // Puts the selection size into the delete label's format string.
        commitButton.setText(String.format(getString(R.string.delete_with_count), size));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Refilters on every edit; an empty field restores the full list.
        presenter.search(s.toString());
    }

    @Override
    public void hideLoading() {
        // This helper shows the loading dialog; the presenter calls it before sending the removal.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
            }
        });
    }

    @Override
    public void onSelectionChanged() {
        // Check mark taps and strip removals both end here, refreshing the count, the strip and
        // the commit state.
        presenter.loadSelectedMembers();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search mode; only a second back closes the screen.
        if (searchLine.isShown()) {//开启搜索
            // Clearing the text triggers afterTextChanged, which restores the full member list.
            searchText.setText("");
            searchLayout.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            searchLine.setVisibility(View.GONE);
            try {
                //隐藏搜索键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // getCurrentFocus can be null, so failures here are caught and only printed.
                imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit: {
                // The title bar's edit button behaves like back, including leaving search mode
                // first.
                onBackPressed();
                break;
            }
            case R.id.commit_Btn: {
                presenter.delete();
                break;
            }
            case R.id.ll_topsearch: {
                // Enters search mode: shows the search line and hides the entry and title, which
                // keep their space because they are INVISIBLE.
                searchLine.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.INVISIBLE);
                titleView.setVisibility(View.INVISIBLE);
                searchText.requestFocus(0);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_delete_member_layout);
        initViews();
    }
}
