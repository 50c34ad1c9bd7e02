/*
 * Screen for reporting wrong address-book details about one member. onCreate builds the views,
 * attaches the listeners, then reads the department, name, telephone and memberId extras, and
 * closes the screen if any of them is empty. Submitting sends the signed-in member id, the target
 * memberId and the typed text under request code "6013" on an AsyncTask while a loading dialog
 * shows. A response_code of "0000" closes the screen; any other reply shows a failure toast.
 */
package com.bramero.vwechat.ui.address.weixin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorCorrectionActivity extends BaseActivity {
    private LinearLayout leftButton, rightButton;// 导航条左右两侧 按钮
    private TextView titleText;// 导航条中间标题
    private TextView descText;// 纠错说明
    private EditText contentEdit;//纠错内容
    private Button submitButton;//提交按钮

    /**
     * Replaced in onCreate by the signed-in member id and sent as sendTelNum.
     */
    String senderId = "";
    String department;
    String userName;
    String telephone;
    String memberId;

    private ACache cache;
    private LoadingDialog loadingDialog;



    private void readIntentExtras() {
        Intent intent = getIntent();
        department = intent.getStringExtra("department");
        userName = intent.getStringExtra("name");
        telephone = intent.getStringExtra("telephone");
        memberId = intent.getStringExtra("memberId");
        // All four extras are required, including telephone, even though the request below does
        // not send it.
        if (StringUtils.isEmpty(department) || StringUtils.isEmpty(userName) || StringUtils.isEmpty(telephone) || StringUtils.isEmpty(memberId)) {
            // finish does not stop the current call, so the return is what skips filling in the
            // description.
            finish();
            return;
        }
        // Keeps only the text after the last "/". For example, "HQ/Sales/East" becomes "East"; a
        // value with no slash gives lastIndexOf -1 + 1 = 0, so it stays whole.
        department = department.substring(department.lastIndexOf("/")+1);
        // Department and user name are placed inside underlined red font tags, and Html.fromHtml
        // turns the markup into a styled Spanned.
        Spanned spanned = Html.fromHtml("\t\t今发现公司 <u><font color='red'>"
                + department + "</font></u> 员工 <u><font color='red'>" + userName + "</font></u>" + " 通讯录信息不准确，内容如下：");
        descText.setText(spanned);
    }

    private void setClickListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ErrorCorrectionActivity.this.finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appending "" turns the Editable into a String before the emptiness check.
                if (StringUtils.isEmpty(contentEdit.getText() + "")) {
                    showToast("请输入纠错内容");
                    return;
                }
                submitCorrection();
            }
        });

    }

    private void initViews() {
        leftButton = (LinearLayout) findViewById(R.id.a_topbar_left_btn);
        rightButton = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
        rightButton.setVisibility(View.INVISIBLE);

        titleText = (TextView) findViewById(R.id.a_topbar_title_text);
        titleText.setText(getString(R.string.i_want_to_correct));

        descText = (TextView) findViewById(R.id.tv_des_basic);
        contentEdit = (EditText) findViewById(R.id.et_more_content);

        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    private void submitCorrection() {
        // A new dialog is created for each submission; onPostExecute dismisses it first thing.
        loadingDialog = new LoadingDialog(ErrorCorrectionActivity.this, R.style.dialogNeed, "请稍候...");
        loadingDialog.show();
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("sendTelNum", senderId);
                map.put("updateTelNum", memberId);
                map.put("sendContent", contentEdit.getText() + "");
                // Blocking request on the worker thread. Its string result reaches onPostExecute,
                // where null or "" counts as a connection error.
                return HttpUtil.getInstance().requestNormal(map, "6013");
            }

            @Override
            protected void onPostExecute(String result) {
                loadingDialog.dismiss();
                try {
                    // If detect returns false the method stops quietly, without a toast, but the
                    // dialog is already dismissed.
                    if (!detect(ErrorCorrectionActivity.this)) {
                        return;
                    }
                    if (null == result || "".equals(result)) {
                        showToast("连接异常，请检查网络！");
                        return;
                    }

                    JSONObject jsonObj = new JSONObject(result);
                    // getString throws JSONException when response_code is missing, and the catch
                    // below reports that as a failed submit.
                    if (jsonObj.getString("response_code").equals("0000")) {
                        showToast("提交成功！");
                        ErrorCorrectionActivity.this.finish();
                    } else {
                        showToast("提交失败！");
                    }
                } catch (JSONException e) {
                    showToast("提交失败！");
                }

            }
        }.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_correction);
        cache = ACache.get(this);
        senderId = LoginUtil.getMemberID(this);
        // initViews must run first, because setClickListeners uses the buttons and
        // readIntentExtras writes into descText.
        initViews();
        setClickListeners();
        readIntentExtras();
    }
}
