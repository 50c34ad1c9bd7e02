/*
 * Invite screen: a RecyclerView lists candidates through the invite adapter, and a presenter
 * supplies the data and performs the actions, calling back into this activity through the view
 * interface. onCreate builds the adapter first, then finds views and wires click listeners, and
 * creates the presenter last, so the presenter gets a fully set-up view. All clicks go through one
 * onClick switch. Back finishes the screen, while the top image, change-more and submit controls
 * hand off to the presenter. The select-all row toggles the checkbox and the adapter's selection
 * together.
 */
package com.bramero.vwechat.contact.userinvite.view.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.contact.userinvite.presenter.IuserInvitePresenter;
import com.bramero.vwechat.contact.userinvite.presenter.impl.UserInvitePresenter;
import com.bramero.vwechat.contact.userinvite.view.IuserInviteView;
import com.bramero.vwechat.contact.userinvite.view.inviteAdapter;
import com.bramero.vwechat.ui.BaseActivity;

import java.util.List;

public class UserInviteActivity extends BaseActivity implements IuserInviteView, View.OnClickListener {
    private IuserInvitePresenter presenter;
    private LinearLayout actionBarLayout;
    private TextView titleView;
    private ImageView topImage;
    private RecyclerView memberRecyclerView;
    private inviteAdapter inviteAdapter;
    private RelativeLayout changeMoreLayout;
    private Button submitButton;
    private CheckBox selectAllCheckbox;
    private RelativeLayout selectAllLayout;
    private NestedScrollView scrollView;

    public UserInviteActivity() {
    }

    /**
     * Launches this screen with the "type" extra set to "1"; startInviteByLink differs only in
     * passing "2".
     */
    public static void startInviteByPhone(Context context) {
        Intent it = new Intent(context, UserInviteActivity.class);
        it.putExtra("type", "1");
        context.startActivity(it);
    }

    public static void startInviteByLink(Context context) {
        Intent it = new Intent(context, UserInviteActivity.class);
        it.putExtra("type", "2");
        context.startActivity(it);
    }

    private void initListeners() {
        actionBarLayout.setOnClickListener(this);
        topImage.setOnClickListener(this);
        changeMoreLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);
    }

    /**
     * Must run after the adapter is created, because the RecyclerView takes the adapter field as
     * it is at this point; if it were still null, the list would have no adapter.
     */
    private void initViews() {
        actionBarLayout = (LinearLayout) findViewById(R.id.btn_edit);
        titleView = (TextView) findViewById(R.id.detail_title);
        topImage = (ImageView) findViewById(R.id.TopImage);

        // 设置RecyclerView
        memberRecyclerView = (RecyclerView) findViewById(R.id.memberRecyclerView);
        memberRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Turned off so the enclosing NestedScrollView does the scrolling and the list moves as
        // part of the whole page.
        memberRecyclerView.setNestedScrollingEnabled(false);
        memberRecyclerView.setAdapter(inviteAdapter);

        changeMoreLayout = (RelativeLayout) findViewById(R.id.changeMore);
        selectAllLayout = (RelativeLayout) findViewById(R.id.selectAllCheckLayout);
        submitButton = (Button) findViewById(R.id.btn_submit);
        selectAllCheckbox = (CheckBox) findViewById(R.id.selectAllCheckbox);
        scrollView = (NestedScrollView) findViewById(R.id.SmoothScrollView);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public List getSelectedMembers() {
        return inviteAdapter.getSelectedPhones();
    }

    @Override
    public void showMembers(List members) {
        inviteAdapter.setItems(members);
        selectAllCheckbox.setChecked(true); // 请求新数据时，默认勾选
        inviteAdapter.selectAll();
        scrollView.smoothScrollTo(0, 0);

    }

    @Override
    public void setPagingEnabled(boolean enabled) {
        if (enabled) {
            changeMoreLayout.setVisibility(View.VISIBLE);
        } else {
            changeMoreLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit:
                finish();
                break;
            case R.id.TopImage:
                presenter.openShareActivity();
                break;
            case R.id.selectAllLayout:
                // The toggle keeps checkbox and adapter in step: if the box is unchecked, every
                // item is selected; if it is checked, the selection is cleared.
                if (!selectAllCheckbox.isChecked()) {
                    selectAllCheckbox.setChecked(true);
                    inviteAdapter.selectAll();
                } else {
                    selectAllCheckbox.setChecked(false);
                    inviteAdapter.clearSelection();
                }
                break;
            case R.id.changeMore:
                presenter.refreshPage();
                break;
            case R.id.btn_submit:
                presenter.inviteSelected();
                break;
            case R.id.selectAllCheckLayout:
                if (!selectAllCheckbox.isChecked()) {
                    selectAllCheckbox.setChecked(true);
                    inviteAdapter.selectAll();
                } else {
                    selectAllCheckbox.setChecked(false);
                    inviteAdapter.clearSelection();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinvite);
        // 初始化适配器
        inviteAdapter = new inviteAdapter(new selectAll() {
            @Override
            public void onSelectAll() {
                selectAllCheckbox.setChecked(true);
            }

            @Override
            public void onDeselectAll() {
                selectAllCheckbox.setChecked(false);
            }
        });

        initViews();
        initListeners();
        // 初始化P层
        presenter = new UserInvitePresenter(this, this);
    }

    @Override
    public void showToast(String res) {
        super.showToast(res);
    }

    /**
     * Callback handed to the adapter; onCreate implements it to set the select-all checkbox on or
     * off.
     */
    public interface selectAll {
        void onSelectAll();
        void onDeselectAll();
    }
}
