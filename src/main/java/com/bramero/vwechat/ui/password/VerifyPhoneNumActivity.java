/*
 * Shows a phone-number entry screen that opens SmsCodeActivity with the number in the "telNum"
 * extra, once the number passes UIHelper.isPhoneNumber and the service-terms checkbox is ticked.
 * onCreate runs the setup in a fixed order: it loads the ACache, seeds the "sysUrl" entry if
 * needed, binds views, then attaches listeners that rely on both the cache and the bound views.
 * While the user types, a per-number agreement flag in the cache restores the checkbox, and the
 * text watcher and the checkbox listener both keep the next button's enabled state in step. Two
 * spanned text views open the agreement and privacy pages in UnifiedBrowserActivity, and the
 * options menu lets the user overwrite the cached "sysUrl".
 */
package com.bramero.vwechat.ui.password;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.util.TextViewFixTouchConsume;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.version.model.VersionModel;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

/**
 * 类的用途：验证手机号<br/>
 */
public class VerifyPhoneNumActivity extends BaseLoginActivity {

	/**
	 * Assigned in onCreate before any other setup; holds "sysUrl" and the agreement flags keyed by
	 * LoginActivity's simple name plus the typed number.
	 */
	private ACache cache;
	public EditText phoneNumEdit;
	private LinearLayout clearLayout;
	private LinearLayout topLayout;
	public Button verifyCodeButton;
	private SharedPreferences preferences;
	private Context context;
	/**
	 * Overwritten from the "type" extra in initViews and may become null there; every comparison
	 * puts the literal first, so a missing extra is tolerated.
	 */
	private String type = "";
	private TextView titleText;
	EditText ipAddressEdit;
	private CheckBox serviceCheckBox;

	/**
	 * Enables the button and swaps its background only when the number is valid and the box is
	 * ticked. The text watcher below repeats the same test inline.
	 */
	private void updateNextButton() {
		if (UIHelper.isPhoneNumber(phoneNumEdit.getText().toString())
				&& serviceCheckBox.isChecked()) {
			verifyCodeButton.setEnabled(true);
			verifyCodeButton.setBackgroundResource(R.drawable.button_bg);
		} else {
			verifyCodeButton.setEnabled(false);
			verifyCodeButton.setBackgroundResource(R.drawable.btn_unable_bg);
		}
	}

	private void initPreferences() {
		preferences = getSharedPreferences("first", Context.MODE_PRIVATE);
	}

	private void initListeners() {

		// setChecked calls made by the text watcher also fire this listener, so updateNextButton
		// runs during the watcher's own update.
		serviceCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						updateNextButton();
					}
				});

		// Clearing the field fires afterTextChanged with empty text, which hides this layout,
		// unticks the box and so disables the button.
		clearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneNumEdit.setText("");
			}
		});

		phoneNumEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 0) {
					clearLayout.setVisibility(View.GONE);
				} else {
					clearLayout.setVisibility(View.VISIBLE);
				}
				// For the input "12345" the lookup key is "LoginActivity12345". Only the exact
				// cached string "true" ticks the box; null or anything else unticks it. Every edit
				// therefore resets a tick the user made by hand.
				String userName = phoneNumEdit.getText().toString();
				if (userName.length() > 0) {
					String tempStr = cache.getAsString(LoginActivity.class
							.getSimpleName() + userName);
					if (tempStr != null && tempStr.equals("true")) {
						serviceCheckBox.setChecked(true);
					} else {
						serviceCheckBox.setChecked(false);
					}
				} else {
					serviceCheckBox.setChecked(false);
				}
				if (serviceCheckBox.isChecked()
						&& UIHelper.isPhoneNumber(userName)) {
					verifyCodeButton.setEnabled(true);
					verifyCodeButton.setBackgroundResource(R.drawable.button_bg);
				} else {
					verifyCodeButton.setEnabled(false);
					verifyCodeButton
							.setBackgroundResource(R.drawable.btn_unable_bg);
				}

			}
		});

		// The three spans below cover the last 9 characters of the joined text: for a 20-character
		// string that is 11 to 20. The joined text must be at least 9 characters long, or setSpan
		// gets a negative start and throws.
		String protocol = getResources().getString(R.string.regist_protocol)
				+ getResources().getString(R.string.vwt_services_protocols);
		SpannableString protocolSs = new SpannableString(protocol);
		protocolSs.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(VerifyPhoneNumActivity.this,
						UnifiedBrowserActivity.class);
				intent.putExtra("app_name", "");
                intent.putExtra("url", URLConnect.createHtmlUrl("/h5/html/agreeMent/index.html"));
                intent.putExtra("hideRight", true);
				startActivity(intent);
			}
		}, protocol.length() - 9, protocol.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Overrides the underline so it draws no line; the link then shows only the colour applied
		// by the next span.
		protocolSs.setSpan(new UnderlineSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		}, protocol.length() - 9, protocol.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		protocolSs.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.color_5da8de)), protocol.length() - 9, protocol
				.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView vwtProtocolTv = (TextView) findViewById(R.id.vwt_protocol_tv);
		vwtProtocolTv.setText(protocolSs);
		// Without a link movement method the ClickableSpan never receives taps.
		vwtProtocolTv.setMovementMethod(LinkMovementMethod.getInstance());

		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without the "isFirst" extra (false), the screen returns to LoginActivity before
				// finishing; with it set, it only finishes. onKeyDown repeats this for the
				// hardware back key.
				boolean isFirst = getIntent().getBooleanExtra("isFirst", false);
				if (!isFirst) {
					startActivity(new Intent(VerifyPhoneNumActivity.this,
							LoginActivity.class));
				}
				finish();
			}
		});
		verifyCodeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: empty, then format, then connectivity. Only when all three
				// pass does SmsCodeActivity start; each failure shows its own warning and stays on
				// the screen.
				if (phoneNumEdit.getText().toString().equals("")) {
					showWarning("请输入手机号码");
				} else if (!UIHelper.isPhoneNumber(phoneNumEdit.getText()
						.toString())) {
					showWarning("手机号码格式不正确，请重新输入");
				} else {
					if (!NetworkUtils.isConnected(VerifyPhoneNumActivity.this)) {
						showWarning("连接异常，请检查网络！");
					} else {
						Intent intent = new Intent(
								VerifyPhoneNumActivity.this,
								SmsCodeActivity.class);
						intent.putExtra("telNum", phoneNumEdit.getText()
								.toString());
						startActivity(intent);
					}
				}
			}
		});

		// 服务协议点击逻辑
		ClickableSpan protocolSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(VerifyPhoneNumActivity.this,
						UnifiedBrowserActivity.class);
				intent.putExtra("app_name", getResources()
						.getString(R.string.vwt_services_protocols));
                intent.putExtra("url", URLConnect.createHtmlUrl("/h5/html/agreeMent/index.html"));
                intent.putExtra("hideRight", true);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		};

		// 隐私政策点击逻辑
		ClickableSpan privacySpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(VerifyPhoneNumActivity.this,
						UnifiedBrowserActivity.class);
				intent.putExtra("app_name", getResources()
						.getString(R.string.vwt_services_privacy));
                intent.putExtra("url", URLConnect.createHtmlUrl("/h5/html/agreeMent/personalPrivacy.html"));
				intent.putExtra("hideRight", true);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		};

		TextView service_text = (TextView) findViewById(R.id.service_text);
		String strServiceAll = getBaseContext().getString(
				R.string.vwt_services_all);
		SpannableStringBuilder service_ssb = new SpannableStringBuilder(
				strServiceAll);
		String protocolStr = getBaseContext().getString(
				R.string.about_user_agreement);
		String privacyStr = getBaseContext().getString(
				R.string.about_privacy_policy);
		// indexOf gives -1 when a phrase is missing from the combined string. The end offsets are
		// computed anyway, but they are only used behind the >= 0 guards, so a missing phrase is
		// left plain and unclickable.
		int protocolStart = strServiceAll.indexOf(protocolStr);
		int protocolEnd = protocolStart + protocolStr.length();
		int privacyStart = strServiceAll.indexOf(privacyStr);
		int privacyEnd = privacyStart + privacyStr.length();

		if (protocolStart >= 0) {
			service_ssb.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.title_btn)), protocolStart, protocolEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			service_ssb.setSpan(protocolSpan, protocolStart, protocolEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (privacyStart >= 0) {
			service_ssb.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.title_btn)), privacyStart, privacyEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			service_ssb.setSpan(privacySpan, privacyStart, privacyEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// 末尾追加零宽空格
		service_ssb
				.append("\u200b");
		// Span clicks here go through TextViewFixTouchConsume's LocalLinkMovementMethod rather
		// than the platform LinkMovementMethod used above.
		service_text
				.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
						.getInstance());
		service_text.setText(service_ssb);
	}

	private void initViews() {
		serviceCheckBox = (CheckBox) findViewById(R.id.service_checkbox);
		// The "0x10" value is folded into "1", so later checks only need to tell "2" apart from
		// everything else.
		type = getIntent().getStringExtra("type");
		if ("0x10".equals(type)) {
			type = "1";
		}
		clearLayout = (LinearLayout) findViewById(R.id.login_delusername);
		topLayout = (LinearLayout) findViewById(R.id.top);
		titleText = (TextView) findViewById(R.id.title);
		verifyCodeButton = (Button) findViewById(R.id.to_verifycode_btn);
		phoneNumEdit = (EditText) findViewById(R.id.verify_phonenum_et);
		if ("2".equals(type)) {
			new TitleBar().init(VerifyPhoneNumActivity.this);
			titleText.setText(getString(R.string.forgot_password));
			topLayout.setVisibility(View.VISIBLE);
		} else {
			new TitleBar().init(VerifyPhoneNumActivity.this);
		}
		// Runs after the type branch, so a "login" flag replaces the forgot-password title set for
		// type "2".
		String flag = getIntent().getStringExtra("flag");
		if ("login".equals(flag)) {
			titleText.setText(getString(R.string.enter_phone_number));
		}
	}

	/**
	 * Writes the default address and records the installed version name only when the stored
	 * "sysUrl" is one that StringUtils.isEmpty reports as empty, so an address the user set in the
	 * network dialog survives later launches.
	 */
	private void initSystemUrl() {
		// 如果Cache中没有存储 系统地址
		if (StringUtils.isEmpty(cache.getAsString("sysUrl"))) {
			cache.put("sysUrl", "https://server.example/");
			VersionModel.getInstance().saveInstallVersion(
					AppUtils.getVersionName(this));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verifynum);
		// The cache must exist before initSystemUrl and initListeners, and initListeners must
		// follow initViews because its listeners use the fields bound there.
		cache = ACache.get(this);
		context = this;
		initSystemUrl();
		initViews();
		initPreferences();
		initListeners();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This is the only item added, which is why onMenuItemSelected does not check which item
		// was chosen.
		menu.add(getString(R.string.network_settings));
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Acting only when the repeat count is 0 keeps a held back key from starting
			// LoginActivity repeatedly.
			if (event.getRepeatCount() == 0) {
				boolean isFirst = getIntent().getBooleanExtra("isFirst", false);
				if (!isFirst) {
					startActivity(new Intent(VerifyPhoneNumActivity.this,
							LoginActivity.class));
				}
				finish();
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		showNetworkSettingsDialog();
		return true;
	}

	protected void showNetworkSettingsDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(
				R.layout.login_dialog_text_entry, null);
		ipAddressEdit = (EditText) textEntryView.findViewById(R.id.ip_edit);
		// Pre-fills the field with the cached address, or with the same default that initSystemUrl
		// writes when the cache holds none.
		String iPAddress = cache.getAsString("sysUrl");
		if (!(StringUtils.isEmpty(iPAddress))) {
			ipAddressEdit.setText(iPAddress);
		} else {
			ipAddressEdit.setText("https://server.example/");
		}
		new MyAlertDialog.Builder(this).setTitle(getString(R.string.network_settings)).setView(textEntryView)
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The trimmed text is stored without any format check. An entry that
						// StringUtils.isEmpty reports as empty is replaced by the default the next
						// time onCreate runs initSystemUrl.
						String ipAddress = ipAddressEdit.getText().toString().trim();
						cache.put("sysUrl", ipAddress);
					}
				}).create().show();
	}

}
