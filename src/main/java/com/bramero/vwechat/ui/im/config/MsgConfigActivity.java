/*
 * Shows the settings screen for a chat: the launch extra TYPE picks a one-to-one layout ("1") or a
 * group layout ("2"), and any other value closes the activity. onCreate builds the matching inner
 * view class. Its constructor sets the content view, finds its widgets, wires clicks and creates a
 * presenter bound to taskId. The activity keeps only that presenter, as a
 * MsgConfigContextPresenter, forwarding activity results to it and releasing it on finish. Shared
 * helper methods build member tiles laid out in rows of four weighted slots, and a broadcast
 * receiver registered in onCreate closes the screen when a close broadcast names the same taskId.
 */
package com.bramero.vwechat.ui.im.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.DensityUtils;
import com.rennodor.utils.StringUtils;

import java.util.List;

/**
 * 群信息页面与单人聊天信息页面UI结构一致,但是子item的展示类型 前者为多选,后者为单选
 * 客户端只需要通过start静态方法启动该类即可
 */
public class MsgConfigActivity extends BaseActivity{

    // 界面更新的presenter
    private MsgConfigContextPresenter presenter;
    // 窗口依附属性ID
    private String taskId;

    /**
     * Wraps a plus-icon button in a weight-1 vertical column so it fills one of the four slots of
     * a member row; callers reach the button as child 0 of the returned container to attach its
     * click handler.
     */
    private View createAddMemberButtonLayout() {
        View memberButton = createMemberButton();
        memberButton.setBackgroundResource(R.drawable.group_add_member);

        LinearLayout memberContainer = createMemberContainer();
        memberContainer.addView(memberButton);

        return memberContainer;
    }

    /**
     * Same structure as the add layout but with the minus icon; callers likewise set the click
     * listener on child 0 of the returned container.
     */
    private View createRemoveMemberButtonLayout() {
        View memberButton = createMemberButton();
        memberButton.setBackgroundResource(R.drawable.group_minus_member);

        LinearLayout memberContainer = createMemberContainer();
        memberContainer.addView(memberButton);

        return memberContainer;
    }

    /**
     * The button keeps its intrinsic size, is centred in its column and gets a top margin of 5 dp
     * converted to pixels for the current screen density.
     */
    private ImageButton createMemberButton() {
        ImageButton memberButton = new ImageButton(this);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.CENTER;
        buttonParams.setMargins(0, DensityUtils.dp2px(this, 5.0f), 0, 0);
        memberButton.setLayoutParams(buttonParams);
        return memberButton;
    }

    /**
     * Width 0 with weight 1.0 means the column's width comes only from the row's weight sum of 4,
     * so each column is a quarter of the row whatever its content.
     */
    private LinearLayout createMemberContainer() {
        LinearLayout memberContainer = new LinearLayout(this);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        memberContainer.setLayoutParams(containerParams);
        memberContainer.setOrientation(LinearLayout.VERTICAL);
        return memberContainer;
    }

    /**
     * The select_sender layout is inflated without a parent, so its layout params are replaced
     * here by a weight-1 quarter-width slot; the avatar view is handed to HeadIconLoader with the
     * id, name and image URL, and the label shows userName.
     */
    private View createMemberItem(String userName, String userId, String imgUrl) {
        LayoutInflater inflater = LayoutInflater.from(this);
        RelativeLayout result = (RelativeLayout) inflater.inflate(R.layout.select_sender, null);
        LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        result.setLayoutParams(linParams);

        ImageView avatarImage = (ImageView) result.findViewById(R.id.senderImg);

        HeadIconLoader.getInstance().loadHeadWithName(userId, userName, imgUrl, avatarImage);

        TextView nameText = (TextView) result.findViewById(R.id.senderNam);
        nameText.setText(userName);
        return result;
    }

    /**
     * Horizontal row with a weight sum of 4, so four weight-1 children fill it exactly; the
     * padding of 5 is in raw pixels, not dp.
     */
    private LinearLayout createMemberRow() {
        LinearLayout members = new LinearLayout(this);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        members.setLayoutParams(param);
        members.setOrientation(LinearLayout.HORIZONTAL);
        members.setWeightSum(4);
        members.setPadding(5, 5, 5, 5);
        return members;
    }

    /**
     * Launches the screen for a result; type must be "1" for a single chat or "2" for a group,
     * otherwise onCreate finishes at once. The singleName argument is stored as TASK_ID, which
     * becomes taskId, is matched against close broadcasts and is sent out again when the screen is
     * destroyed.
     */
    public static void start(Activity from, String type, String singleName, int requestCode) {
        Intent intent = new Intent(from, MsgConfigActivity.class);
        intent.putExtra("TYPE", type);
        intent.putExtra("TASK_ID", singleName);
        from.startActivityForResult(intent, requestCode);
    }


    /**
     * The presenter is null when finish is reached before onCreate assigns it, as with an unknown
     * type; release runs before super.finish, while the activity is still alive.
     */
    @Override
    public void finish() {
        if (presenter != null) {
            presenter.release();
        }
        super.finish();
    }

    /**
     * Results go straight to the presenter, which acts as the IActivityResult handler for this
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("TYPE");
        this.taskId = getIntent().getStringExtra("TASK_ID");
        // On Android 13 and later the receiver is registered as not exported, so broadcasts from
        // other apps are not delivered to it; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(closeReceiver, new IntentFilter("My_Close_AboutInfo"),RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(closeReceiver, new IntentFilter("My_Close_AboutInfo"));
        // Each view constructor sets the content view and creates its presenter, so the layout is
        // chosen here; with an unknown type no presenter is created and the activity finishes.
        if ("1".equals(type)) {
            presenter = new PersonConfigView().getPresenter();
        } else if ("2".equals(type)) {
            presenter = new GroupConfigView().getPresenter();
        } else {
            finish();
        }
    }

    /**
     * After teardown a broadcast on the V2 action carries type 1 and this screen's taskId;
     * unregistering comes last and matches the registration that onCreate performs on every path,
     * including the unknown-type one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent broadCast = new Intent("com.bramero.vwechat.V2");
        broadCast.putExtra("type", 1);
        broadCast.putExtra("msgId", taskId);
        sendBroadcast(broadCast);
        unregisterReceiver(closeReceiver);
    }

    /**
     * One-to-one chat settings: uses the im_config layout, routes its clicks to a
     * MsgConfigPersonPresenter and shows the single contact followed by an add button.
     */
    private class PersonConfigView implements MsgConfigPersonView,
            View.OnClickListener {

        // 该场景下与用户有关的信息
        private String telNum = "";


        private final ImageView topImage;

        private final LinearLayout senderGroupLayout;

        private final MsgConfigPersonPresenter presenter;

        /**
         * Must run inside onCreate after super.onCreate, because it calls the activity's
         * setContentView and findViewById; the presenter is created last, with the activity's
         * taskId, after all listeners are set.
         */
        PersonConfigView() {
            setContentView(R.layout.im_config);
            topImage = (ImageView) findViewById(R.id.topChatImg);
            senderGroupLayout = (LinearLayout) findViewById(R.id.senderGroupLinear);

            topImage.setOnClickListener(this);

            findViewById(R.id.btn_edit).setOnClickListener(this);
            findViewById(R.id.setChatBg).setOnClickListener(this);
            findViewById(R.id.findChatItemRelative).setOnClickListener(this);
            findViewById(R.id.clearChatItemRelative).setOnClickListener(this);
            findViewById(R.id.complainChatItemRelative).setOnClickListener(this);

            this.presenter = new MsgConfigPersonPresenterImpl(this, taskId);
        }

        /**
         * The dialog is not cancelable, so only its buttons close it, and only yes clears the chat
         * through the presenter; it is shown only while the activity is not finishing, to avoid
         * attaching a window to an activity that is going away.
         */
        private void showClearChatDialog() {
            final AlertDialog.Builder builder = new MyAlertDialog.Builder(MsgConfigActivity.this);
            builder.setTitle(R.string.prompt);
            builder.setMessage(R.string.clear_chat_records_confirm)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int id) {
                            presenter.clear();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, final int id) {
                            dialog.cancel();
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            if (!isFinishing()) {
                alert.show();
            }
        }

        public MsgConfigContextPresenter getPresenter() {
            return presenter;
        }

        @Override
        public void setTopChecked(boolean checked) {
            // The top-chat toggle is drawn by swapping the image background between the on and off
            // drawables.
            topImage.setBackgroundResource(checked ? R.drawable.on : R.drawable.off);
        }

        /**
         * Every wired view shares this listener and is told apart by view id; btn_edit closes the
         * screen through finish, which also releases the presenter.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_edit:
                finish();
                break;
            case R.id.topChatImg:
                presenter.toggleTop();
                break;
            case R.id.setChatBg:
                presenter.openChatBackground();
                break;
            case R.id.findChatItemRelative:
                presenter.openFindChat();
                break;
            case R.id.clearChatItemRelative:
                showClearChatDialog();
                break;
            case R.id.complainChatItemRelative:
                presenter.onResume();
                break;
            default:break;
            }
        }

        @Override
        public Activity getActivity() {
            return MsgConfigActivity.this;
        }

        /**
         * Lets the presenter post UI updates from other threads through the activity.
         */
        @Override
        public void runOnUiThread(Runnable runnable) {
            MsgConfigActivity.this.runOnUiThread(runnable);
        }

        /**
         * Rebuilds the member area from scratch as one row holding the contact tile and an add
         * button, so two of the four slots are used. The contact's phone number is passed as the
         * user id for avatar loading and is kept in telNum; the add button is child 0 of its
         * container, and tapping it asks the presenter to start the member picker.
         */
        @Override
        public void showMemberInfo(WeixinInfo contact) {
            senderGroupLayout.removeAllViews(); // clear.

            LinearLayout memberRow = createMemberRow();
            memberRow.addView(createMemberItem(contact.getMemberName(),
                    contact.getTelNum(), contact.getAvatar()));
            ViewGroup addButton = (ViewGroup) createAddMemberButtonLayout();
            memberRow.addView(addButton);
            senderGroupLayout.addView(memberRow);


            telNum = contact.getTelNum();

            addButton.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.startMemberPicker();
                }
            });
        }
    }

    /**
     * Group chat settings: uses the im_config_group layout, routes clicks to a
     * MsgConfigGroupPresenter and lays members out in a four-column grid followed by an add tile
     * and, optionally, a remove tile.
     */
    private class GroupConfigView implements MsgConfigGroupView,
            View.OnClickListener {

        private final ImageView topImage;

        private final LinearLayout senderGroupLayout;

        private final MsgConfigGroupPresenter presenter;


        /**
         * Same ordering as the single-chat constructor: content view first, then view lookups and
         * listeners, then the presenter with taskId.
         */
        GroupConfigView() {
            setContentView(R.layout.im_config_group);

            topImage = (ImageView) findViewById(R.id.topChatImg);
            senderGroupLayout = (LinearLayout) findViewById(R.id.senderGroupLinear);

            topImage.setOnClickListener(this);

            findViewById(R.id.btn_edit).setOnClickListener(this);
            findViewById(R.id.changeGroupNameRelative).setOnClickListener(this);
            findViewById(R.id.twoDimRelative).setOnClickListener(this);
            findViewById(R.id.findChatItemRelative).setOnClickListener(this);
            findViewById(R.id.detailSettingRelative).setOnClickListener(this);
            findViewById(R.id.quitGroupButton).setOnClickListener(this);
            findViewById(R.id.detailComplainRelative).setOnClickListener(this);

            this.presenter = new MsgConfigGroupPresenterImpl(this, taskId);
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

        /**
         * Posts to the UI thread, so the presenter may call this from any thread.
         */
        @Override
        public void showToast2(final CharSequence msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(msg);
                }
            });
        }

        /**
         * Add-member tile whose inner button, child 0 of the column, forwards taps to
         * presenter.addMember.
         */
        View createAddMemberView() {
            ViewGroup memberLayout = (ViewGroup) createAddMemberButtonLayout();
            memberLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                   presenter.addMember();
                }
            });
            return memberLayout;
        }

        /**
         * A name that StringUtils reports as empty is replaced by a fixed placeholder label.
         */
        @Override
        public void setGroupName(String groupName) {
            TextView textView = (TextView) findViewById(R.id.groupNameTextView);
            textView.setText(StringUtils.isEmpty(groupName) ? "未命名" : groupName);
        }

        /**
         * Goes through finish, so the presenter is released as part of closing.
         */
        @Override
        public void closeView() {
            finish();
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

        /**
         * Remove-member tile whose inner button, child 0 of the column, forwards taps to
         * presenter.removeMember.
         */
        View createRemoveMemberView() {
            ViewGroup memberLayout = (ViewGroup) createRemoveMemberButtonLayout();
            memberLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.removeMember();
                }
            });
            return memberLayout;
        }

        @Override
        public void setMsgNotifyChecked(boolean isChecked) {
            topImage.setBackgroundResource(isChecked ? R.drawable.on : R.drawable.off);
        }

        @Override
        public Activity getActivity() {
            return MsgConfigActivity.this;
        }

        @Override
        public void setTitle(String title) {
            TextView titleText = (TextView) findViewById(R.id.title);
            titleText.setText(title);
        }

        @Override
        public void runOnUiThread(Runnable runnable) {
            MsgConfigActivity.this.runOnUiThread(runnable);
        }

        /**
         * Builds a grid of four slots per row: members first, then the add tile at index size,
         * then the remove tile at size + 1. Two button slots are counted once there is more than
         * one member, but the remove tile is added only when showDelete is true, so its slot may
         * stay empty. Example: 5 members give 7 children and ceil(7 / 4) = 2 rows; indexes 0 to 3
         * fill row 0, member 4 goes to row 1, add at 5, remove at 6. An empty list still yields
         * one row holding only the add tile.
         */
        @Override
        public void showMembers(List membersInfo, boolean showDelete) {
            senderGroupLayout.removeAllViews(); // clear.
            int size = membersInfo.size();
            int numButtons;
            if (size > 1) {
                numButtons = 2;
            } else {
                numButtons = 1;
            }
            int children = size + numButtons;
            // Rows are created up front so that the second loop can address row i / 4 directly.
            int rows = (int)Math.ceil(children * 1.0 / 4);
            for (int i = 0; i < rows; i++) {
                LinearLayout memberRow = createMemberRow();
                senderGroupLayout.addView(memberRow);
            }

            for (int i = 0; i < children; i++) {
                ViewGroup row = (ViewGroup) senderGroupLayout.getChildAt(i / 4);
                if (i < size) {
                    WeixinInfo contact = (WeixinInfo) membersInfo.get(i);
                    row.addView(createMemberItem(contact.getMemberName(),
                            contact.getTelNum(), contact.getAvatar()));
                } else if (i == size){
                    row.addView(createAddMemberView());
                } else if (i == size + 1 && showDelete){
                    row.addView(createRemoveMemberView());
                }
            }
        }

        /**
         * There is no default branch, so clicks from any other view are ignored.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_edit:
                    finish();
                    break;
                case R.id.topChatImg:
                    presenter.toggleTop();
                    break;
                case R.id.changeGroupNameRelative:
                    presenter.changeGroupName();
                    break;
                case R.id.twoDimRelative:
                    presenter.showQrCode();
                    break;
                case R.id.findChatItemRelative:
                    presenter.openSearch();
                    break;
                case R.id.detailSettingRelative:
                    presenter.openSettings();
                    break;
                case R.id.quitGroupButton:
                    presenter.quitGroup();
                    break;
                case R.id.detailComplainRelative:
                    presenter.complain();
                    break;
            }
        }

        public MsgConfigContextPresenter getPresenter() {
            return presenter;
        }
    }

    /**
     * Closes this screen only when a broadcast on the close action has type 1 and a closeId equal
     * to this screen's taskId; a missing type extra reads as 0 and is ignored.
     */
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                String msgId = intent.getStringExtra("closeId");
                if (taskId.equals(msgId)) {
                    finish();
                }
            }
        }
    };
}
