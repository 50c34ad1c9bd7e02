/*
 * Shows a group chat's detail page: a five-column grid of members with add and remove cells, the
 * group name, a pin toggle, an exit or dissolve button, and links to search, settings and the
 * group QR page. The activity is the view for two presenters, one for settings and one for
 * members, and forwards clicks and results to them. refreshData reloads both, in order, on create,
 * on every returning result and on data changes. Each finish first releases the member presenter
 * and sets the result, so quitting or returning from settings hands data back to the caller.
 */
package com.bramero.vwechat.chatgroup.chatdetial.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.chatdetial.presenter.ChatSettingPresenter;
import com.bramero.vwechat.chatgroup.chatdetial.presenter.ChatSettingPresenterImpl;
import com.bramero.vwechat.chatgroup.chatdetial.presenter.GroupChatMemberPresenterImpl;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.chatgroup.info.presenter.IGroupMemberPresenter;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;

import java.util.List;

public class GroupChatDetailActivity extends BaseActivity implements ChatSettingView, View.OnClickListener, GroupChatMemberView, OnItemClick {

    /**
     * Both presenters receive this in field initializers; they may only call view methods after
     * onCreate has set up the widgets.
     */
    private final ChatSettingPresenter settingPresenter = new ChatSettingPresenterImpl(this);
    private final IGroupMemberPresenter memberPresenter = new GroupChatMemberPresenterImpl(this);
    private GroupChatMemberAdpter adapter;
    private TextView exitButton;
    private TextView membersLabel;
    private TextView groupNameLabel;
    private TextView groupNameText;
    private TextView qrCodeText;
    private ImageView qrCodeImage;
    private CheckedTextView topChatCheck;

    private void refreshData() {
        // load must come first, because it reads the group that setGroup passes on; if none is
        // found the activity finishes and loadData receives null.
        settingPresenter.load();
        memberPresenter.setGroup(settingPresenter.getGroup());
        memberPresenter.loadData();
    }

    private void initViews() {
        RecyclerView memebrGrid = findViewById(R.id.group_members);
        membersLabel = findViewById(R.id.group_members_lable);
        groupNameText = findViewById(R.id.group_name);
        topChatCheck = findViewById(R.id.top_chat);
        exitButton = findViewById(R.id.exit_group);
        groupNameLabel = findViewById(R.id.group_name_lable);
        qrCodeText = findViewById(R.id.tv_grp_qr);
        qrCodeImage = findViewById(R.id.iv_grp_qr);

        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.group_chat_info));
        findViewById(R.id.toolbar_left).setOnClickListener(this);
        findViewById(R.id.search_history).setOnClickListener(this);
        findViewById(R.id.group_setting).setOnClickListener(this);
        findViewById(R.id.tv_complain).setOnClickListener(this);
        membersLabel.setOnClickListener(this);
        groupNameLabel.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        topChatCheck.setOnClickListener(this);
        qrCodeText.setOnClickListener(this);

        // Five columns, so the presenter's 20-cell cap gives at most four rows.
        RecyclerView.LayoutManager layout = new GridLayoutManager(this, 5);
        memebrGrid.setLayoutManager(layout);
        layout.setAutoMeasureEnabled(true);
        adapter = new GroupChatMemberAdpter();
        memebrGrid.setAdapter(adapter);
        adapter.setItemClickListener(this);
    }

    /**
     * Puts the decoded id under group_id, which ChatSettingPresenterImpl.load reads, and keeps the
     * encoded id under group_id_; the caller gets the result under requestCode.
     */
    public static void start(Activity context, String groupId, int requestCode) {
        Intent intent = new Intent(context, GroupChatDetailActivity.class);
        intent.putExtra("group_id", String.valueOf(IMGroupUtil.decodeGroupId(groupId)));
        intent.putExtra("group_id_", groupId);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setDissolveText() {
        exitButton.setText(getString(R.string.delete_dissolve));
    }

    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GroupChatDetailActivity.this.dismissLoadingDialog();
            }
        });
    }

    @Override
    public void showMembers(List list) {
        adapter.setMembers(list);
    }

    @Override
    public void disableGroupNameClick() {
        groupNameLabel.setClickable(false);
    }

    @Override
    public void hideExitButton() {
        exitButton.setVisibility(View.GONE);
    }

    @Override
    public void showToast2(final CharSequence charSequence) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GroupChatDetailActivity.this, charSequence, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void setGroupName(String groupName) {
        groupNameText.setText(groupName);
    }

    @Override
    public void quitGroup() {
        // The QuitGroup flag rides on the result intent, and finishWithResult adds members and
        // name to it.
        Intent intent = new Intent();
        intent.putExtra("QuitGroup", true);
        settingPresenter.setIntent(intent);
        finish();
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GroupChatDetailActivity.this.showLoadingDialog();
            }
        });
    }

    @Override
    public void finish() {
        // Release comes before setting the result, and both must come before super.finish so the
        // result is delivered.
        memberPresenter.release();
        settingPresenter.finishWithResult();
        super.finish();
    }

    @Override
    public void setTopChatChecked(boolean checked) {
        topChatCheck.setChecked(checked);
    }

    @Override
    public void setMemberCount(int size) {
        // Example: 12 members gives the label text followed by （12人）.
        membersLabel.setText(String.format("%s（%d人）", getString(R.string.group_all_members), size));
    }

    @Override
    public void onItemClick2(Object item) {
        // The adapter only passes GroupChatMemberBean items, which are GroupMemberInfoBean, so the
        // cast holds.
        memberPresenter.onMemberClick((GroupMemberInfoBean) item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 5 is the group settings screen; its data, possibly null, becomes the result, and an
        // OK result closes this page too.
        if (requestCode == 5) {
            settingPresenter.setIntent(data);
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every returning request, rename included, even after finish was called above.
        refreshData();
    }

    @Override
    public void onClick(View v) {
        // Routes each clickable view to the presenter that owns the action.
        switch (v.getId()) {
            case R.id.exit_group:
                memberPresenter.onExitClick();
                break;
            case R.id.group_members_lable:
                memberPresenter.onMembersClick();
                break;
            case R.id.group_name_lable:
                settingPresenter.renameGroup();
                break;
            case R.id.group_setting:
                settingPresenter.openGroupSettings();
                break;
            case R.id.search_history:
                settingPresenter.openFindChat();
                break;
            case R.id.toolbar_left:
                finish();
                break;
            case R.id.top_chat:
                settingPresenter.toggleTopChat();
                break;
            case R.id.tv_complain:
                settingPresenter.complain();
                break;
            case R.id.tv_grp_qr:
                settingPresenter.openAbout();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_group_chat_detail);
        // Views must exist before refreshData, since load writes the group name and pin state into
        // them.
        initViews();
        refreshData();
    }

    @Override
    public void onDataChanged() {
        // Called by the member presenter after request 17 returns OK.
        refreshData();
    }

    @Override
    public void hideQrcodeLayout() {
        qrCodeText.setVisibility(View.GONE);
        qrCodeImage.setVisibility(View.GONE);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
