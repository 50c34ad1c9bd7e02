/*
 * Lets a customer manager publish a business message. The submit button runs check, which trims
 * the title and content inputs into fields and toasts on the first empty one, and only then starts
 * submitAsync. The task shows a progress dialog, sends the cached userName with the title and
 * content to the cached sysUrl plus Constant.CUSTOMERMANAGER_SEND_URL, and parses result and
 * resultMsg from the JSON reply. Those values are kept in JSHStatus and JSHStatusMsg and read back
 * on the main thread. On 200 the screen shows the server message and closes; otherwise it shows a
 * generic failure toast.
 */
package com.bramero.vwechat.ui.clientManager;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.netty.util.ACache;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * 发布业务信息
 *
 */
public class CustomerServiceMsgActivity extends BaseActivity {
    TextView a_topbar_title_text;
    Button servie_msg_subbmit;
    private EditText servie_msg_title;
    private EditText servie_msg_content;
    private int JSHStatus=0; //0默认,200成功,其他失败
    private String JSHStatusMsg;//提示信息
    private String userAccount;
    private ACache cache;
    /**
     * title and content are written by check on the main thread before the task starts, and are
     * only read by doInBackground afterwards.
     */
    private String title;
    private String content;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_service_msg);
        cache = ACache.get(this);
        initView();
        initEevet();
    }

    private void initEevet() {
        servie_msg_subbmit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(check()){
                    new submitAsync().execute();
                }
                
            }
        });
        
    }

    /**
     * view初使化
     */
    private void initView() {
        findViewById(R.id.a_topbar_left_btn).setVisibility(View.GONE);
        findViewById(R.id.a_topbar_right_btn).setVisibility(View.GONE);
        a_topbar_title_text = (TextView) findViewById(R.id.a_topbar_title_text);
        a_topbar_title_text.setText("发布业务信息");
        servie_msg_subbmit=(Button) findViewById(R.id.servie_msg_subbmit);
        servie_msg_title=(EditText) findViewById(R.id.servie_msg_title);
        servie_msg_content=(EditText) findViewById(R.id.servie_msg_content);
        
        
    }
    
    /**
     * 
     *  检测标题和内容是否已填写
     */
    private boolean  check() {
        boolean checkIn = false;
        title = servie_msg_title.getText().toString().trim();
        content = servie_msg_content.getText().toString().trim();
        // The title is tested first, so when both are empty only the title prompt appears.
        // Whitespace-only input counts as empty because of the trim above.
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this,"请您输入标题", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(content)) {
            Toast.makeText(this,"请您输入内容", Toast.LENGTH_LONG).show();
        } else {
            checkIn = true;
        }
        return checkIn;
    }
    
    
    class submitAsync extends AsyncTask<Object, Integer, Void>{
        @Override
        protected void onPreExecute() {
            showProgressDialog(CustomerServiceMsgActivity.this);
            // Making the dialog cancelable lets the back key dismiss it, and the cancel listener
            // then routes into onCancelled.
            if (getResourceDialog != null) {
                getResourceDialog.setCancelable(true);
                getResourceDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                onCancelled();
                            }
                        });
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object... params) {
            try {
                userAccount=cache.getAsString("userName");
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("userAccount", userAccount);
                param.put("content", content);
                param.put("title", title);
                
                // The base address comes from the cache entry sysUrl, with the send path from
                // Constant appended.
                String resultJson = URLClientUtil.AccessWeb(param,ACache.get(CustomerServiceMsgActivity.this).getAsString("sysUrl")
                        +Constant.CUSTOMERMANAGER_SEND_URL);
                if(resultJson != null){
                    JSONObject json = new JSONObject(resultJson);//解析出来需要的信息
                    if( json != null){
                       JSHStatusMsg = json.getString("resultMsg");
                       JSHStatus = json.getInt("result");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                JSHStatus = 0;
                JSHStatusMsg = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissProgressDialog();
            // Only an exact result of 200 counts as success, in which case the server's resultMsg
            // is shown and the activity finishes. Otherwise the user stays on the form, with the
            // inputs intact and a fixed failure message.
            if(200==JSHStatus){
                Toast.makeText(CustomerServiceMsgActivity.this,JSHStatusMsg, Toast.LENGTH_LONG)
                .show();
                finish();
            }else{
                Toast.makeText(CustomerServiceMsgActivity.this,"发布业务信息失败", Toast.LENGTH_LONG)
                .show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            cancel(true);
        }
        
    }
    
}
