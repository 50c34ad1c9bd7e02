/*
 * Lets the user rename a group chat. The name field is filled from the "groupName" extra, and the
 * ok button works only while the text has at least two characters. Submitting shows a modal
 * loading dialog and asks GroupOp to rename the group whose id is taskId parsed as a long. On
 * success the name is saved in MessageManager, returned as RESULT_OK with the "groupName" extra,
 * and announced to the group through ChatManager. On error a toast chosen by the error code
 * appears. The Handler hides the dialog and shows the toasts.
 */
package com.bramero.vwechat.ui.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.operate.GroupOp;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.work.LoadingDialog;

/**
 * 修改群聊名称
 */
public class ChangeGroupNameActivity extends BaseActivity {
    private String taskId;
    private EditText                groupNameEdit;
    private TextView                tipTextView;
    MessageManager messageManager;
    /**
     * Captures the activity so the anonymous listeners and callbacks can use it as a Context.
     */
    Context context =this;
    LoadingDialog loadingDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_group_name);
        ((TextView)findViewById(R.id.a_topbar_title_text)).setText(getString(R.string.group_chat_name));
        tipTextView=(TextView)findViewById(R.id.ll_upadte_tv);
        taskId = getIntent().getStringExtra("taskId");
        messageManager=MessageManager.getInstance(this);
        String title="";
        groupNameEdit=(EditText) findViewById(R.id.groupNameEditText);
        title=getIntent().getStringExtra("groupName");
        // The watcher is attached before setText, so setting the first text already sets the ok
        // button's state; a one-character name starts disabled.
        groupNameEdit.addTextChangedListener(textWatcher);
        groupNameEdit.setText(title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before leaving, so it does not stay on screen over the
                // previous screen.
                imm.hideSoftInputFromWindow(groupNameEdit.getWindowToken(), 0);
                Intent intent=new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(groupNameEdit.getWindowToken(), 0);
                submitGroupName();
            }
        });
    }


    /**
     * Saves the trimmed name locally and returns it. The server request in submitGroupName sent
     * the text untrimmed.
     */
    private void saveGroupName(){
        String groupName=groupNameEdit.getText().toString().trim();
        messageManager.updateGroupName(groupName, taskId, LoginUtil.getMemberID(this));
        Intent intent=new Intent();
        intent.putExtra("groupName", groupName);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.push_in, R.anim.push_out);
    }
    private void submitGroupName(){
        String groupName=groupNameEdit.getText().toString();
        // Whitespace-only text counts as empty, so "   " shows the toast and sends nothing.
        if(groupName==null||"".equals(groupName.trim())){
            Toast.makeText(this, getString(R.string.group_chat_name_cannot_be_empty), Toast.LENGTH_SHORT).show();
        }else{
            loadingDialog = new LoadingDialog(this, R.style.dialogNeed, getString(R.string.loading));
            // Not cancelable, so the dialog stays up until the handler's message 1 removes it.
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            // taskId must be a decimal long here; a non-numeric value throws NumberFormatException
            // before any request is sent.
            long groupId=Long.valueOf(taskId);
            GroupOp.getInstance(context).renameGroup(groupId, LoginUtil.getMemberID(context), groupName, new GroupOp.ResultCallback() {
                @Override
                public void onSuccess(String data,long groupId) {
                    // Message 1 hides the loading dialog before the activity finishes in
                    // saveGroupName.
                    handler.sendEmptyMessage(1);
                    saveGroupName();
                    ChatManager chatManager = new ChatManager(context);
                    chatManager.sendGroupRenameMessage(2,0,taskId, LoginUtil.getMemberID(context),groupId+"", LoginUtil.getMemberID(context),groupName);
                }

                @Override
                public void onError(int action,String msg) {
                    handler.sendEmptyMessage(1);
                    Message message=new Message();
                    message.what=2;
                    // Error code 1 maps to a network error message, 2 to a timeout, and any other
                    // code to a generic rename failure.
                    if(1==action){
                        message.obj=getString(R.string.network_connection_error);
                    }else if(2==action) {
                        message.obj= getString(R.string.request_timeout);
                    }else{
                        message.obj= getString(R.string.change_group_name_failed);
                    }
                    handler.sendMessage(message);
                }
            });

        }
    }

    private final TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Counts every character, spaces included: "A" disables the button and "AB" enables
            // it.
            if(groupNameEdit.getText().toString().length()<2){
                disableOkButton();
            }else{
                enableOkButton();
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }
        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Created along with the activity, so it handles messages on the main thread: message 1
     * removes the loading dialog, and message 2 shows msg.obj as a toast.
     */
    private final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                        loadingDialog.dismiss();
                    }
                    break;
                case 2:
                    String reslut=msg.obj+"";
                    Toast.makeText(context, reslut, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void disableOkButton(){
        // Disabling only stops clicks. The tip text colour changes to show the state.
        findViewById(R.id.ok).setClickable(false);
        tipTextView.setTextColor(getResources().getColor(R.color.color_bad6ef));
    }
    private void enableOkButton(){
        findViewById(R.id.ok).setClickable(true);
        tipTextView.setTextColor(getResources().getColor(R.color.color_white));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 acts only on the first event of a held back key, so the activity
        // finishes once. Other keys return false and are left to the framework.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent=new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
            return true;
        }
        return false;
    }
}
