/*
 * Runs the group detail screen. onCreate builds the views, creates an info presenter first, and
 * hands that presenter's group to a function presenter and a member presenter. The activity
 * implements both the info and member view interfaces, so the presenters call back into it to
 * toggle buttons, notice and name views and to fill a grid of member icons. Clicks, member taps
 * and activity results are routed to whichever presenter owns them. onDataChanged re-syncs the
 * member presenter with the info presenter's current group and reloads it, and finish releases the
 * member presenter.
 */
package com.bramero.vwechat.chatgroup.info.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.common.util.GroupCircleIconUtil;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.chatgroup.info.presenter.GroupFunctionPresenter;
import com.bramero.vwechat.chatgroup.info.presenter.GroupInfoPresenter;
import com.bramero.vwechat.chatgroup.info.presenter.GroupMemberPresenter;
import com.bramero.vwechat.chatgroup.info.presenter.IGroupFunctionPresenter;
import com.bramero.vwechat.chatgroup.info.presenter.IGroupInfoPresenter;
import com.bramero.vwechat.chatgroup.info.presenter.IGroupMemberPresenter;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.ui.BaseActivity;

import java.util.List;

/**
 * 我的群聊Activity
 */
public class GroupDetailActivity extends BaseActivity implements IGroupInfoView,IGroupMemberView,
        View.OnClickListener, OnItemClick {

    /**
     * Column count for the member preview grid; a group owner gets two fewer columns (6 - 2 = 4),
     * as set in initViews.
     */
    private final int defaultSpanCount = 6;

    /**
     * 成员
     */
    private TextView membersLabel;
    /**
     * 成员列表
     */
    private GroupMemberAdapter memberAdapter;

    /**
     * 加群
     */
    private ImageView addMemberButton;

    /**
     * 删人
     */
    private ImageView deleteMemberButton;

    /**
     * 群名称
     */
    private TextView groupName;

    /**
     * 群名称标签
     */
    private TextView groupNameLabel;

    /**
     * 群头像
     */
    private ImageView groupIcon;

    /**
     * 群头像标签
     */
    private TextView groupIconLabel;

    /**
     * 提示群公告为空
     */
    private TextView noticeEmpty;

    /**
     * 群二维码
     */
    private RelativeLayout qrcodeLayout;

    /**
     * 群公告标签
     */
    private TextView noticeLabel;

    /**
     * 群公告内容
     */
    private TextView notice;

    /**
     * 文字聊天
     */
    private View chatView;

    /**
     * 邮件
     */
    private View emailView;

    /**
     * 短信
     */
    private View smsView;

    /**
     * 退出群
     */
    private Button exitButton;

    /**
     * 功能Presenter
     */
    private IGroupFunctionPresenter functionPresenter;

    /**
     * 基本信息Presenter
     */
    private IGroupInfoPresenter infoPresenter;

    /**
     * 成员Presenter
     */
    private IGroupMemberPresenter memberPresenter;
    
    /**
     * Every view is looked up and assigned before any presenter is built, so callbacks from
     * presenter constructors find the fields already set.
     */
    private void initViews() {
        membersLabel = findViewById(R.id.group_members_lable);
        RecyclerView members = findViewById(R.id.group_members);
        addMemberButton = findViewById(R.id.group_add_member);
        deleteMemberButton = findViewById(R.id.group_delete_member);
        groupName = findViewById(R.id.group_name);
        groupNameLabel = findViewById(R.id.group_name_lable);
        groupIcon = findViewById(R.id.group_icon);
        groupIconLabel = findViewById(R.id.group_icon_lable);
        noticeEmpty = findViewById(R.id.group_notice_empty);
        noticeLabel = findViewById(R.id.group_notice_lable);
        qrcodeLayout = findViewById(R.id.rl_grp_qrcode);
        notice = findViewById(R.id.group_notice);
        chatView = findViewById(R.id.group_chat);
        emailView = findViewById(R.id.group_email);
        smsView = findViewById(R.id.group_sms);
        exitButton = findViewById(R.id.exit_group);

        chatView.setOnClickListener(this);
        emailView.setOnClickListener(this);
        qrcodeLayout.setOnClickListener(this);
        smsView.setOnClickListener(this);
        noticeLabel.setOnClickListener(this);
        groupIconLabel.setOnClickListener(this);
        groupNameLabel.setOnClickListener(this);
        membersLabel.setOnClickListener(this);
        addMemberButton.setOnClickListener(this);
        deleteMemberButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        // Created before the grid and the other presenters, because the span count depends on
        // isGroupOwner and both other presenters take its getGroup().
        infoPresenter = new GroupInfoPresenter(this,this);
        // An owner gets 6 - 2 = 4 columns; any other member gets 6.
        int spanCount = infoPresenter.isGroupOwner() ? defaultSpanCount - 2 : defaultSpanCount;
        members.setLayoutManager(new GridLayoutManager(this,spanCount));
        memberAdapter = new GroupMemberAdapter();
        members.setAdapter(memberAdapter);
        memberAdapter.setItemClickListener(this);
        findViewById(R.id.toolbar_left).setOnClickListener(this);
        ((TextView)findViewById(R.id.toolbar_title)).setText(getString(R.string.group_detail));

        // Both presenters receive the group as it is at this moment; onDataChanged later pushes a
        // refreshed group to the member presenter only.
        functionPresenter = new GroupFunctionPresenter(this,infoPresenter.getGroup());
        memberPresenter = new GroupMemberPresenter(this,infoPresenter.getGroup());
    }

    /**
     * 跳转我的群聊
     */
    public static void start(Activity activity,String groupId){
        // The group id travels as the "group_id" extra, and the screen is started for a result
        // with request code 0, so the caller's onActivityResult hears back.
        Intent intent = new Intent(activity,GroupDetailActivity.class);
        intent.putExtra("group_id",groupId);
        activity.startActivityForResult(intent,0);
    }

    @Override
    public void showDeleteMemberButton() {
        deleteMemberButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void setDissolveText() {
        exitButton.setText(getString(R.string.group_dissolve));
    }

    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void showNoticeEmpty() {
        noticeEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void disableGroupName() {
        groupNameLabel.setEnabled(false);
        findViewById(R.id.group_name_more).setVisibility(View.GONE);
        findViewById(R.id.group_notice_more).setVisibility(View.GONE);
    }

    @Override
    public void onNoOp() {

    }

    @Override
    public void showNotice() {
        notice.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideExitButton() {
        exitButton.setVisibility(View.GONE);
    }

    @Override
    public void hideNoticeEmpty() {
        noticeEmpty.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showToast2(final CharSequence message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GroupDetailActivity.this,message,Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void disableGroupIcon() {
        groupIconLabel.setEnabled(false);
        findViewById(R.id.group_icon_more).setVisibility(View.GONE);
    }

    /**
     * A null or short list is passed whole, and a longer one is cut to its first limit items; for
     * example, 10 members with limit 4 shows indices 0 to 3. subList is a view on the caller's
     * list, not a copy.
     */
    @Override
    public void showMemberPreview(List members, int limit) {
        if (members == null || members.size() <= limit)
            memberAdapter.setMembers(members);
        else
            memberAdapter.setMembers(members.subList(0, limit));
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
            }
        });

    }

    @Override
    public void finish() {
        // The member presenter is released before the activity finishes; it is set in initViews,
        // so this expects onCreate to have run.
        memberPresenter.release();
        super.finish();
    }

    @Override
    public void hideNotice() {
        notice.setVisibility(View.GONE);
    }

    @Override
    public void setMemberCount(int count) {
		// Renders the label followed by the count in full-width parentheses; for example, count 5
		// gives "<label>（5）".
		membersLabel.setText(String.format("%s（%d）",
				getString(R.string.group_member_icon),
				count));
    }

    @Override
    public void onItemClick2(Object object) {
        // memberAdapter passes its bound GroupMemberInfoBean here, so the cast holds for taps
        // coming from the grid.
        memberPresenter.onMemberClick((GroupMemberInfoBean)object);
    }

    @Override
    public void loadGroupIcon(GroupBean group) {
        GroupCircleIconUtil.getInstance().loadGroupIcon(groupIcon,group);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 16 and 17 go to the member presenter and 32 goes to the info presenter; any other
        // code triggers a full reload through onDataChanged.
        if (requestCode == 16 ||
                requestCode == 17)
            memberPresenter.onActivityResult(requestCode,resultCode,data);
        else if (requestCode == 32)
            infoPresenter.onActivityResult(requestCode,resultCode,data);
        else
            onDataChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_left:
                // The back arrow goes through the overridden finish, so the member presenter is
                // released as well.
                finish();
                break;
            case R.id.group_chat:
                functionPresenter.reloadGroup();
                break;
            case R.id.group_email:
                functionPresenter.unregisterReceiver();
                break;
            case R.id.group_sms:
                functionPresenter.registerReceiver();
                break;
            case R.id.rl_grp_qrcode:
                infoPresenter.showGroupMembers();
                break;
            case R.id.group_notice_lable: //群公告
                // Tapping the notice label only shows a toast; no presenter is called.
                Toast.makeText(this, R.string.feature_coming_soon, Toast.LENGTH_SHORT).show();
                break;
            case R.id.group_icon_lable: //群头像
                infoPresenter.exitGroupChat();
                break;
            case R.id.group_name_lable: //群名称
                infoPresenter.refreshGroupInfo();
                break;
            case R.id.group_members_lable: //成员
                memberPresenter.onMembersClick();
                break;
            case R.id.group_add_member: //添加成员
                memberPresenter.onAddMemberClick();
                break;
            case R.id.group_delete_member: //删除成员
                memberPresenter.onDeleteMemberClick();
                break;
            case R.id.exit_group: //退出群
                memberPresenter.onExitClick();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.my_group_detail);
        initViews();
    }

    @Override
    public void hideAddMemberButton() {
        addMemberButton.setVisibility(View.GONE);
    }

    @Override
    public void hideDeleteMemberButton() {
        deleteMemberButton.setVisibility(View.GONE);
    }

    @Override
    public void setGroupName(String name) {
        groupName.setText(name);
    }

    @Override
    public void setNotice(String notice) {
        this.notice.setText(notice);
    }

    @Override
    public Activity getActivity() {
        // Lets presenters holding only the view interface use this screen as an Activity.
        return this;
    }

    @Override
    public void onDataChanged() {
        // Order matters: the receiver is registered first, then the member presenter receives the
        // info presenter's current group before loadData reads it.
        infoPresenter.registerGroupReceiver();
        memberPresenter.setGroup(infoPresenter.getGroup());
        memberPresenter.loadData();
    }

    @Override
    public void showAddMemberButton() {
        addMemberButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideQrcodeLayout() {
        qrcodeLayout.setVisibility(View.GONE);
    }
}
