/*
 * Screen for binding a mail account, which hands the login and help actions to MailLoginPresenter.
 * It pulls the typed account and password back through the IMailLoginView getters. If
 * MailConfigModel already reports a login, it forwards straight to MailMainActivity. Otherwise it
 * prefills the account and password from saved config, or the account from the member's profile
 * email. While the account field has focus, each edit rebuilds an address dropdown from known
 * domains and past addresses. defaultDomains, historyAddresses and suggestions are shared state:
 * the load step fills the first two, and updateSuggestions rewrites the third, which backs the
 * popup's adapter.
 */
package com.bramero.vwechat.mail.newmail.view.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.MailPointsUtils;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.model.MailDefaultConfigModel;
import com.bramero.vwechat.mail.newmail.presenter.impl.MailLoginPresenter;
import com.bramero.vwechat.mail.newmail.view.IMailLoginView;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MailLoginActivity extends BaseActivity implements IMailLoginView,View.OnClickListener
{
    private MailLoginPresenter presenter;
    private EditText accountEdit,passwordEdit;
    private TextView titleText;
    private ImageView titleImage;
    private ArrayAdapter suggestionAdapter;
    private ListPopupWindow popupWindow;
    /**
     * Insertion-ordered and duplicate-free, so the built-in domains keep their order and a
     * repeated host from config is dropped.
     */
    private Set<String> defaultDomains = new LinkedHashSet<>();
    private Set<String> historyAddresses = new LinkedHashSet<>();
    /**
     * Backing list of suggestionAdapter; mutate it in place and then notify the adapter, never
     * replace the reference.
     */
    private List<String> suggestions = new ArrayList<>();
    private String emailPattern = "^([a-z0-9A-Z]+[-|_|\\\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\\\.)+[a-zA-Z]{2,}$";
    private LinearLayout topbarRightBtn;

    /**
     * initViews must run before setupSuggestionPopup, which anchors the popup to accountEdit. The
     * presenter is built last, after loadAccountConfig may already have called finish.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_boundmail_activity);
        initViews();
        bindClickListeners();
        setupSuggestionPopup();
        loadDomainSuggestions();
        loadAccountConfig();
        initExtras();
        presenter = new MailLoginPresenter(this,this);
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.a_topbar_title_text);
        titleText.setText("添加邮箱账号");
        topbarRightBtn = findViewById(R.id.a_topbar_right_btn);
        topbarRightBtn.setVisibility(View.INVISIBLE);
        titleImage=(ImageView) findViewById(R.id.mail_title_img);
        titleImage.setImageResource(R.drawable.mail_back);
        accountEdit = findViewById(R.id.mail_user_name);
        passwordEdit = findViewById(R.id.user_pwd);
        // The "@139.com" prefill happens before the text watcher is attached, so it opens no
        // suggestions by itself.
        boolean mail139 = getIntent().getBooleanExtra("mail_139", false);
        if(mail139){
            accountEdit.setText("@139.com");
        }
    }

    private void initExtras() {
    }

    private void bindClickListeners() {
        findViewById(R.id.loginhelp).setOnClickListener(this);
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        findViewById(R.id.login_submit).setOnClickListener(this);
        CheckBox cbPd = (CheckBox)findViewById(R.id.cb_password);
        cbPd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    //选中状态 设置成明文显示
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    //不为选中时所以输入内容不可见
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Puts the cursor back at the end of the password after the input type changes.
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });
    }

    private void setupSuggestionPopup() {
        popupWindow = new ListPopupWindow(this);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
        popupWindow.setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fixed height of 600 pixels, whatever the number of suggestions.
        popupWindow.setHeight(600);
        popupWindow.setAnchorView(accountEdit);
        suggestionAdapter = new ArrayAdapter(this, R.layout.mail_edittext_item, R.id.tv, suggestions);
        popupWindow.setAdapter(suggestionAdapter);

        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = (String) parent.getItemAtPosition(position);
                if (StringUtils.isNotEmpty(selectedItem)) {
                    // setText fires the text watcher, which can reopen the popup, so the dismiss
                    // below comes after it.
                    accountEdit.setText(selectedItem);
                    accountEdit.setSelection(selectedItem.length());
                }
                popupWindow.dismiss();
            }
        });
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateSuggestions();
            }
        });
    }
    private void updateSuggestions() {
        // Skips programmatic text changes made while the field is unfocused, such as prefills, so
        // no popup appears then.
        if (!accountEdit.hasFocus()) {
            return;
        }
        String input = accountEdit.getText().toString();
        suggestions.clear();

        if (StringUtils.isNotEmpty(input)) {
            String suffix = null;
            int atIndex = input.indexOf("@");
            // Only an "@" after the first character splits the input; for "@139.com" the suffix
            // stays null, so every domain is appended to the whole text.
            if (atIndex > 0) {
                suffix = input.substring(atIndex);
                input = input.substring(0, atIndex);
            }
            for (String domain : defaultDomains) {
                if (suffix != null && !domain.startsWith(suffix)) continue;
                suggestions.add(input + domain);
            }
        }
        // Empty input still shows history, and a history address equal to a generated one appears
        // twice because suggestions is a List.
        if (historyAddresses != null && !historyAddresses.isEmpty()) {
            suggestions.addAll(historyAddresses);
        }
        try {
            // Shows the popup when there is something to list and hides it when the list is empty;
            // errors from show or dismiss are only printed.
            if (!suggestions.isEmpty()) {
                if (popupWindow != null && !popupWindow.isShowing()) {
                    popupWindow.show();
                }
            }
            else {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        suggestionAdapter.notifyDataSetChanged();
    }
    /**
     * 加载邮箱账号
     * */
    private void loadAccountConfig() {
        String account = MailConfigModel.getUserName();
        String password = MailConfigModel.getPassword();
        if (MailConfigModel.isLoggedIn()) {
            // The points request with code "02" is sent only when the first-bound flag is not the
            // string "true".
            if(!MailConfigModel.getFirstBoundMail().equals("true")){
                MailPointsUtils pointsUtils = new MailPointsUtils();
                pointsUtils.fetchPointsInfo("02");
            }
            Intent i = new Intent(this, MailMainActivity.class);
            startActivity(i);
            finish();
            // Returns so nothing is prefilled on an activity that is already finishing.
            return;
        }
        boolean mail139 = getIntent().getBooleanExtra("mail_139", false);
        if (!mail139) {
            if (StringUtils.isEmpty(account)) {
                WeixinService weixinService = new WeixinService();
                WeixinInfo weixinInfo = weixinService.getMemberInfo(LoginUtil.getMemberID(), null);
                if (weixinInfo != null) {
                    account = weixinInfo.getEmail();
                }
            }

            if (StringUtils.isNotEmpty(account)) {
                accountEdit.setText(account);
                accountEdit.setSelection(account.length());
                // Closes any popup the prefill's text watcher may have opened.
                popupWindow.dismiss();
            }
            passwordEdit.setText(password);
            loadDomainSuggestions();
        }
        NetworkUtils.isConnectedOrConnecting(VWeChatApplication.getApplication());
    }

    /**
     * 加载可用邮箱配置地址
     * */
    private void loadDomainSuggestions() {
        defaultDomains.clear();
        defaultDomains.addAll(Arrays.asList(
                "@carrier.example",
                "@139.com",
                "@vendor.example",
                "@qq.com",
                "@163.com",
                "@126.com",
                "@sina.com"));
        defaultDomains.addAll(MailDefaultConfigModel.getInstance().getHostList());
        historyAddresses.clear();
        try {
            List<String> usedEmails = MailDefaultConfigModel.getInstance().getUsedEmails();
            if (usedEmails != null && !usedEmails.isEmpty()) {
                for (String email : usedEmails) {
                    if (StringUtils.isNotEmpty(email)) {
                        historyAddresses.add(email);
                    }
                }
            }
            Set<String> mailHistory = MailDefaultConfigModel.getInstance().getMailHistory();
            if (mailHistory != null && !mailHistory.isEmpty()) {
                historyAddresses.addAll(mailHistory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String input = accountEdit.getText().toString();
        // Refreshes suggestions only for an empty field or one that matches emailPattern;
        // updateSuggestions still does nothing without focus.
        if (StringUtils.isEmpty(input) || input.matches(emailPattern))
            updateSuggestions();
    }

    public static void start(Context context){
        Intent intent = new Intent(context,MailLoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog();
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public String getAccount() {
        return accountEdit.getText().toString();
    }

    @Override
    public String getPassword() {
        return passwordEdit.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.a_topbar_left_btn:
                finish();
                break;
            case R.id.loginhelp:
                presenter.openHelp();
                break;
            case R.id.login_submit:
                presenter.login();
                break;
        }
    }
}
