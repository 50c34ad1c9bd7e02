/*
 * Lets the user pick members of a group from a vertical list, shows the picked ones in a
 * horizontal strip, and offers a select-all toggle and a commit button. The activity itself only
 * wires views to a GroupEmailPresenter built from the "groupId" extra. The presenter receives this
 * activity as its IGroupEmailView, whose methods fill or read the two adapters. Each selection
 * change in the member adapter comes back through onMemberSelectionChanged, which asks the
 * presenter to load members again. onCreate must create views and adapters before the presenter,
 * and apply select-all only once the presenter exists, because each step calls into the one before
 * it.
 */
package com.bramero.vwechat.chatgroup.email.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.email.presenter.GroupEmailPresenter;
import com.bramero.vwechat.chatgroup.email.presenter.GroupMemberSelectForEmaliAdapter;
import com.bramero.vwechat.chatgroup.email.presenter.GroupMenberToSendAdapter;
import com.bramero.vwechat.ui.BaseActivity;

import java.util.List;

public class GroupEmailActivity extends BaseActivity implements IGroupEmailView, IGroupEmailMemberChangeListener {
    private LinearLayout backLayout;
    private TextView titleView;
    private LinearLayout selectAllLayout;
    private TextView selectAllText;
    private RecyclerView memberList;
    private RecyclerView selectedList;
    private Button commitButton;
    private GroupMemberSelectForEmaliAdapter memberAdapter;
    private GroupMenberToSendAdapter selectedAdapter;
    private GroupEmailPresenter presenter;

    /**
     * Tells the presenter to select or clear every member, then sets the label to the opposite
     * action, so the label always names what the next tap will do; onCreate calls this with true,
     * so the screen opens with all members selected and the label reading "deselect all".
     */
    private void applySelectAll(boolean selectAll) {
        this.selectAllText.setVisibility(View.VISIBLE);
        if (selectAll) {
            this.presenter.selectAll(selectAll);
            this.selectAllText.setText(this.getString(R.string.deselect_all_text));
        } else {
            this.presenter.selectAll(selectAll);
            this.selectAllText.setText(this.getString(R.string.select_all_text));
        }

    }

    /**
     * Returns RESULT_CANCELED (0) with an empty intent, finishes, and plays the push animation;
     * onKeyDown repeats these same steps for the back key.
     */
    private void closePage() {
        this.setResult(0, new Intent());
        this.finish();
        this.overridePendingTransition(R.anim.push_in, R.anim.push_out);
    }

    private void initAdapters() {
        this.memberAdapter = new GroupMemberSelectForEmaliAdapter();
        this.memberAdapter.setGroupMemberChanged(this);
        this.memberAdapter.getItemCount();
        this.memberList.setLayoutManager(new LinearLayoutManager(this));
        this.memberList.setAdapter(this.memberAdapter);
        this.selectedAdapter = new GroupMenberToSendAdapter();
        // Orientation 0 is RecyclerView.HORIZONTAL and the layout is not reversed, so chosen
        // members run left to right in selection order.
        LinearLayoutManager manager = new LinearLayoutManager(this, 0, false);
        this.selectedList.setLayoutManager(manager);
        this.selectedList.setAdapter(this.selectedAdapter);
    }

    private void initListeners() {
        this.selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current label text is the only toggle state: matching "select all" selects
                // everything, matching "deselect all" clears it, and a label that matches neither
                // makes the tap do nothing.
                if (GroupEmailActivity.this.selectAllText.getText().equals(GroupEmailActivity.this.getString(R.string.select_all_text))) {
                    GroupEmailActivity.this.presenter.selectAll(true);
                    GroupEmailActivity.this.selectAllText.setText(GroupEmailActivity.this.getString(R.string.deselect_all_text));
                } else if (GroupEmailActivity.this.selectAllText.getText().equals(GroupEmailActivity.this.getString(R.string.deselect_all_text))) {
                    GroupEmailActivity.this.presenter.selectAll(false);
                    GroupEmailActivity.this.selectAllText.setText(GroupEmailActivity.this.getString(R.string.select_all_text));
                }

            }
        });
        this.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupEmailActivity.this.closePage();
            }
        });
        this.commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commit does not send anything here; it is handed entirely to the presenter's
                // showRemovedNotice.
                GroupEmailActivity.this.presenter.showRemovedNotice();
            }
        });
    }

    private void initViews() {
        this.backLayout = (LinearLayout)this.findViewById(R.id.btn_edit);
        this.titleView = (TextView)this.findViewById(R.id.detail_title);
        this.titleView.setText(this.getString(R.string.select_contact));
        this.selectAllLayout = (LinearLayout)this.findViewById(R.id.ll_topsearchtext);
        this.selectAllText = (TextView)this.findViewById(R.id.TV_topsearchtext);
        // This starting label is replaced almost at once, because onCreate ends with
        // applySelectAll(true).
        this.selectAllText.setText(this.getString(R.string.select_all_text));
        this.selectAllText.setVisibility(View.VISIBLE);
        this.commitButton = (Button)this.findViewById(R.id.commit_Btn);
        this.memberList = (RecyclerView)this.findViewById(R.id.group_members);
        this.selectedList = (RecyclerView)this.findViewById(R.id.group_select_members);
    }

    @Override
    public void showMembers(List members) {
        this.memberAdapter.updateMembers(members);
    }

    @Override
    public void addSelectedMembers(List members) {
        this.selectedAdapter.setMembers(members);
        // Scrolls to the last item so the most recently added member stays in view in the
        // horizontal strip.
        this.selectedList.scrollToPosition(this.selectedAdapter.getItemCount() - 1);
    }

    @Override
    public void onMemberSelectionChanged() {
        // Rather than patching either list, the activity has the presenter reload all members
        // after every change.
        this.presenter.loadMembers();
    }

    /** The group mail screen of a group. */
    public static void start(Context context, String groupId) {
        // The group id travels under the "groupId" key, which onCreate reads back to build the
        // presenter; a missing extra reaches the presenter as null.
        Intent intent = new Intent(context, GroupEmailActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.group_email_selectmember);
        this.initViews();
        this.initAdapters();
        this.initListeners();
        // The presenter is built only after both adapters exist, because the view callbacks it may
        // invoke write into them.
        this.presenter = new GroupEmailPresenter(this, this, this.getIntent().getStringExtra("groupId"));
        this.applySelectAll(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a held back key closes the page, and the event is consumed;
        // every other key returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.setResult(0, new Intent());
            this.finish();
            this.overridePendingTransition(R.anim.push_in, R.anim.push_out);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this.ctx, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public List getSelectedMembers() {
        // Returns the member adapter's own list object, the same list that setSelectedMembers
        // replaces.
        return this.memberAdapter.getMembers();
    }

    @Override
    public void setSelectedMembers(List members) {
        this.memberAdapter.setMembers(members);
    }
}
