/*
 * Edits a mail account's IMAP and SMTP server settings and credentials, then proves them by
 * opening an IMAP receive session before saving. The form is filled from stored settings on
 * creation. When the account field loses focus with both server fields empty, server defaults for
 * the typed address are filled in, and emptying the account field clears the whole form. Saving
 * validates all six fields, builds a MailConfig and tests the connection on a worker thread. The
 * result code then either persists everything, broadcasts CONNECT_FINISH and opens the mail main
 * screen, or shows an authentication or connection failure dialog on the UI thread.
 */
package com.bramero.vwechat.mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.bean.MailConfig;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.model.MailDefaultConfigModel;
import com.bramero.vwechat.mail.newmail.view.impl.MailMainActivity;
import com.bramero.vwechat.managecompany.utils.ValidateEmptyException;
import com.bramero.vwechat.managecompany.utils.ValidateUtils;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.util.Toast;
import com.rennodor.utils.StringUtils;

import jodd.mail.ReceiveMailSession;

public class MailSetupActivity extends com.bramero.vwechat.ui.BaseActivity implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener{
	private TextView topbarTitle;
	private TextView saveText;
	private LinearLayout rightBtn;
	private EditText imapServerName;
	private EditText imapPort;
	private CheckBox imapSsl;
	private EditText smtpServerName;
	private EditText smtpPort;
	private CheckBox smtpSsl;
	private EditText userName;
	private EditText password;

	private Context context;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_setup_activity);
		LogFileUtil.getInstance().writeLog("MailSetupActivity onCreate");
		
		context = this;
		
		initViews();
		loadConfig();
	}

	private void loadConfig(){
		fillForm(MailConfigModel.getMailConfig());
		userName.setText(MailConfigModel.getUserName());
		password.setText(MailConfigModel.getPassword());
		// The listeners are attached only after the stored name is set above, so loading it cannot
		// fire afterTextChanged or the focus lookup and overwrite the loaded form.
		userName.addTextChangedListener(this);
		userName.setOnFocusChangeListener(this);
	}
	
	private void initViews() {
		topbarTitle = (TextView) findViewById(R.id.a_topbar_title_text);
		rightBtn = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
		saveText = (TextView) findViewById(R.id.ll_upadte_tv);

		saveText.setText("保存");
		topbarTitle.setText("服务器设置");

		rightBtn.setOnClickListener(this);
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
		
		imapServerName = (EditText) findViewById(R.id.imap_server_name);
		imapPort = (EditText) findViewById(R.id.imap_port);
		imapSsl = (CheckBox) findViewById(R.id.imap_ssl);

		smtpServerName = (EditText) findViewById(R.id.smtp_server_name);
		smtpPort = (EditText) findViewById(R.id.smtp_port);
		smtpSsl = (CheckBox)findViewById(R.id.smtp_ssl);
		
		userName = (EditText) findViewById(R.id.mail_user_name);
		password = (EditText) findViewById(R.id.mail_password);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.a_topbar_left_btn){
			finish();
		}
		else if(view.getId() == R.id.a_topbar_right_btn){
			saveConfig();
		}
	}
	/**
	 * A null config clears all six server widgets. SSL flags are stored as ints: 1 checks the box,
	 * and any other value leaves it unchecked.
	 */
	private void fillForm(MailConfig c){
		if (c != null){
			imapServerName.setText(c.getReceiveadderss());
			imapPort.setText(c.getReceiveport());
			imapSsl.setChecked((c.getReceivessl() == 1));

			smtpPort.setText(c.getSmtpport());
			smtpServerName.setText(c.getSmtpaddress());
			smtpSsl.setChecked((c.getSmtpssl() == 1));
		}
		else{
			imapServerName.setText(null);
			imapPort.setText(null);
			imapSsl.setChecked(false);

			smtpPort.setText(null);
			smtpServerName.setText(null);
			smtpSsl.setChecked(false);
		}
	}

	private void saveConfig(){
		// The values are validated as typed and trimmed only when they are stored.
		final String receiveAddress = imapServerName.getText().toString();
		final String receivePort = imapPort.getText().toString();
		final String smtpAddress = smtpServerName.getText().toString();
		final String smtpPort = this.smtpPort.getText().toString();
		final String account = userName.getText().toString();
		final String pwd = password.getText().toString();
		//空值验证
		try {
			ValidateUtils.checkNotEmpty(account, "请输入邮箱账号");
			ValidateUtils.checkNotEmpty(pwd, "请输入邮箱密码");
			ValidateUtils.checkNotEmpty(receiveAddress, "请输入收件服务器地址");
			ValidateUtils.checkNotEmpty(receivePort, "请输入收件服务器端口");
			ValidateUtils.checkNotEmpty(smtpAddress, "请输入发件服务器地址");
			ValidateUtils.checkNotEmpty(smtpPort, "请输入发件服务器端口");
		} catch (ValidateEmptyException e) {
			Toast.makeText(this, e.getMessage(), Toast.DEFAULT_DURATION).show();
			return;
		}
		// The credentials are stored before the connection test, so they persist even if the test
		// fails; on success they are stored again, untrimmed, from the UI callback.
		MailConfigModel.saveUserName(account.trim());
		MailConfigModel.savePassword(pwd.trim());

		// Drops the cached login-success flag before the new settings are tested.
		ACache.create().remove("is_email_login_success");

		final MailConfig c = new MailConfig();
		c.setReceiveadderss(receiveAddress.trim());
		c.setReceiveport(receivePort.trim());
		c.setSmtpaddress(smtpAddress.trim());
		c.setSmtpport(smtpPort.trim());

		// A checked box becomes 1 and an unchecked box 0, matching the "== 1" test in fillForm.
		int rssl = (imapSsl.isChecked()) ? 1 : 0;
		int sssl = (smtpSsl.isChecked()) ? 1 : 0;

		c.setReceivessl(rssl);
		c.setSmtpssl(sssl);

		// On either failure path, the dialog helpers dismiss this loading dialog; on success, the
		// activity finishes.
		showLoadingDialog();

		// The connection test does network I/O, so it runs on this worker thread, and every UI
		// change is posted back with runOnUiThread.
		new Thread(new Runnable(){

			@Override
			public void run() {
				int state = checkConnection(c,account, pwd);
				// 0: success, 1: authentication failed, 2: connection failed
				switch(state){
					case 0: {
						((Activity)ctx).runOnUiThread(new Runnable(){

							@Override
							public void run() {

								// Persisting the config only here means a failed test never
								// replaces the previously saved server settings.
								MailConfigModel.saveMailConfig(c);
								MailConfigModel.saveUserName(account);
								MailConfigModel.savePassword(pwd);
								//邮箱绑定积分计算
								if (!com.bramero.vwechat.mail.model.MailConfigModel.getFirstBoundMail().equals("true")) {
									// Points are requested with code "01" only while the
									// first-bound flag is not the string "true".
									new MailPointsUtils().fetchPointsInfo("01");
								}
								
								MailConfigModel.markLoggedIn();
								
								// Sent before this screen finishes, so MailSettingActivity, if it
								// is open, closes too and back navigation skips the old settings.
								MailSetupActivity.this.sendBroadcast(new Intent("com.bramero.vwechat.mail.constant.CONNECT_FINISH"));
								
								ctx.startActivity(new Intent(ctx, MailMainActivity.class));
								((Activity)ctx).finish();
							}

						});
						break;
					}
					case 1: {
						showAuthFailedDialog();
						break;
					}
					case 2: {
						// This is the last case, so no break is needed; a code other than 0, 1 or
						// 2 matches no case.
						showConnectFailedDialog();
					}
				}
			}
			
		}).start();
	}

	/**
	 * Emptying the account field clears the password and the server fields, so the settings of a
	 * previous address are not carried over to a new one.
	 */
	@Override
	public void afterTextChanged(Editable editable) {
		if (editable.length() == 0){
			password.setText(null);
			fillForm(null);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	/**
	 * Called from the worker thread in saveConfig. The receive port is parsed with
	 * Integer.parseInt, so it must hold decimal digits, for example "993". A receive SSL flag of 1
	 * selects an SSL session; any other value selects a plain one. The code from testConnection is
	 * returned unchanged for saveConfig's switch.
	 */
	public int checkConnection(MailConfig config,String username,String password) {
		LogFileUtil.getInstance().writeLog("checkConnection");
		// receive session, over SSL when enabled
		ReceiveMailSession receiveMailSession;
		if (config.getReceivessl() == 1){
			receiveMailSession = ReceiveMailSession.createSSL(config.getReceiveadderss(),Integer.parseInt(config.getReceiveport()),username,password);
		}else{
			receiveMailSession = ReceiveMailSession.create(config.getReceiveadderss(),Integer.parseInt(config.getReceiveport()),username,password);
		}
		
		int state = receiveMailSession.testConnection();
		
		LogFileUtil.getInstance().writeLog("checkConnection complete, state=" + state);
		return state;
	}
	
	/**
	 * Posted to the UI thread because it is called from the worker. A dialog is shown only while
	 * the activity is not finishing. setCancelable(false) stops outside touches from closing it,
	 * while the key listener still lets the back key dismiss it.
	 */
	public void showConnectFailedDialog() {
	    ((Activity)ctx).runOnUiThread(new Runnable(){

			@Override
			public void run() {
				dismissLoadingDialog();	
				if (!((Activity)ctx).isFinishing()){
					final MyAlertDialog.Builder builder = new MyAlertDialog.Builder(ctx);
					builder.setTitle("温馨提示");
					builder.setMessage("连接邮箱服务器失败。");
					builder.setCancelable(false)
			       			.setPositiveButton("确认",
			       			new android.content.DialogInterface.OnClickListener() {
			       				public void onClick(
			       						DialogInterface dialog,
			       						int which) {
			       					dialog.dismiss();
			       				}
			       			});
					builder.setOnKeyListener(new DialogInterface.OnKeyListener(){
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK){
								 dialog.dismiss();
								 return true;
							 }
							 return false;
						}									 	

					 }); 
					AlertDialog alertDailog = builder.create();
					alertDailog.show();
				}
			}
	    	
	    	
	    });
	    
	}
	
	/**
	 * Works the same way as showConnectFailedDialog, with a message asking the user to check the
	 * account and password.
	 */
	public void showAuthFailedDialog() {
	    ((Activity)ctx).runOnUiThread(new Runnable(){

			@Override
			public void run() {
				dismissLoadingDialog();	
				if (!((Activity)ctx).isFinishing()){
					final MyAlertDialog.Builder builder = new MyAlertDialog.Builder(ctx);
					builder.setTitle("温馨提示");
					builder.setMessage("连接邮箱服务器失败,请检查账号密码是否正确。");
					builder.setCancelable(false)
			       			.setPositiveButton("确认",
			       			new android.content.DialogInterface.OnClickListener() {
			       				public void onClick(
			       						DialogInterface dialog,
			       						int which) {
			       					dialog.dismiss();
			       				}
			       			});
					builder.setOnKeyListener(new DialogInterface.OnKeyListener(){
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK){
								 dialog.dismiss();
								 return true;
							 }
							 return false;
						}									 	

					 }); 
					AlertDialog alertDailog = builder.create();
					alertDailog.show();
				}
			}
	    	
	    	
	    });
	    
	}

	/**
	 * Defaults apply only when focus leaves the account field and both server names are empty, so
	 * hand-entered servers are never overwritten. For example, typing an address and moving to the
	 * next field fills both servers from MailDefaultConfigModel; if the lookup returns null,
	 * fillForm clears the fields.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (!hasFocus){
			if (StringUtils.isEmpty(imapServerName.getText().toString()) &&
					StringUtils.isEmpty(smtpServerName.getText().toString())){
				String mailAddress = userName.getText().toString();
				MailConfig mailConfig = MailDefaultConfigModel.getInstance().getMailConfig(mailAddress);
				fillForm(mailConfig);
			}
		}
	}
}
