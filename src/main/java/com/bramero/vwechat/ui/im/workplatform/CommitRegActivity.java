/*
 * Registration screen for the feature named by the "voipfuns" intent extra, which is either
 * "vwtIpMeeting" or "vwtIpCall". onCreate inflates the layout, then initViews reads both extras
 * and builds either the default apply screen or an error screen. After that, initListeners lets
 * the protocol checkbox enable the OK button and attaches the link to VoipProtocolActivity.
 * Pressing OK runs submitRegistration, which sends the request on a background AsyncTask. Its
 * UI-thread result turns the screen into a success, quota or failure state, and each of these
 * reassigns OK to finish the activity.
 */
package com.bramero.vwechat.ui.im.workplatform;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommitRegActivity extends BaseActivity {
	LinearLayout backButton;
	LinearLayout bottomLayout;
	LinearLayout regCheckLayout;
	TextView okButton;
	TextView msgText1;
	TextView msgText2;
	TextView protocolText;
	ImageView msgImage1;
	ImageView msgImage2;
	CheckBox protocolCheckBox;
	LoadingDialog loadingDialog;
	/**
	 * Captured by the AsyncTask callbacks and the result screens for toasts and singleton lookups.
	 */
	Context context = this;
	/**
	 * Holds the "msgerror" extra, normalised to "" when absent. "notqiye" and "wrongnum" select
	 * error screens, and any non-empty value stops the submit listener from being attached.
	 */
	private String msgError = "";
	/**
	 * Holds the "voipfuns" extra, normalised to "". Only "vwtIpMeeting" and "vwtIpCall" change
	 * images and texts; other values keep the layout defaults.
	 */
	private String voipFunction = "";

	private String reserved = "";

	/**
	 * Must run after initViews, because it uses the views found there and reads msgError to decide
	 * whether OK submits.
	 */
	private void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		protocolCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton checkBox,
							boolean isChecked) {
						// Checking the box enables OK in blue; unchecking greys it and makes it
						// unclickable again.
						if (isChecked) {
							protocolCheckBox
									.setButtonDrawable(R.drawable.form_checkbox_1);
							okButton.setClickable(true);
							okButton.setBackgroundColor(Color
									.parseColor("#5da8de"));
							okButton.setTextColor(Color.parseColor("#ffffff"));
						} else {
							protocolCheckBox
									.setButtonDrawable(R.drawable.form_checkbox_2);
							okButton.setClickable(false);
							okButton.setBackgroundColor(Color
									.parseColor("#e6e6e6"));
							okButton.setTextColor(Color.parseColor("#000000"));
						}
					}
				});
		// The clickable link covers the last 9 characters of the two concatenated strings. For a
		// 30-character text, the span is characters 21 to 30.
		String text = getResources().getString(R.string.regist_protocol)
				+ getResources().getString(R.string.vwt_services_protocols);
		SpannableString ss = new SpannableString(text);
		ss.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(CommitRegActivity.this,
						VoipProtocolActivity.class);
				startActivity(intent);
			}
		}, text.length() - 9, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Overrides updateDrawState to turn underlining off over the same range as the link.
		ss.setSpan(new UnderlineSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		}, text.length() - 9, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.color_4271e2)), text.length() - 9, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		protocolText.setText(ss);
		// Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
		protocolText.setMovementMethod(LinkMovementMethod.getInstance());
		// Only the default screen submits, because the error screens set OK to finish().
		if (msgError.equals("")) {
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					submitRegistration();
				}
			});
			// setOnClickListener makes the view clickable, so this restores the disabled state
			// until the checkbox is checked.
			okButton.setClickable(false);
		}
	}

	private void initViews() {
		// Missing extras come back null and become "". Without this, the equals() calls here and
		// later would throw NullPointerException.
		msgError = getIntent().getStringExtra("msgerror");
		if (msgError == null)
			msgError = "";
		voipFunction = getIntent().getStringExtra("voipfuns");
		if (voipFunction == null)
			voipFunction = "";
		backButton = (LinearLayout) findViewById(R.id.llback);
		bottomLayout = (LinearLayout) findViewById(R.id.laybtm1);
		regCheckLayout = (LinearLayout) findViewById(R.id.layregcheck);
		okButton = (TextView) findViewById(R.id.pok);
		protocolCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		protocolCheckBox.setButtonDrawable(R.drawable.form_checkbox_2);
		protocolText = (TextView) findViewById(R.id.checkBox1Txt);
		okButton.setClickable(false);
		okButton.setBackgroundColor(Color.parseColor("#e6e6e6"));
		okButton.setTextColor(Color.parseColor("#000000"));
		msgText1 = (TextView) findViewById(R.id.txtmsg1);
		msgText2 = (TextView) findViewById(R.id.txtmsg2);
		msgImage1 = (ImageView) findViewById(R.id.imgmsg);
		msgImage2 = (ImageView) findViewById(R.id.imgmsg2);
		if (voipFunction.equals("vwtIpMeeting")) {
			msgImage1.setBackgroundResource(R.drawable.unregistered_meet_pic);
		} else if (voipFunction.equals("vwtIpCall")) {
			msgImage1.setBackgroundResource(R.drawable.unregistered_ip_pic);
		}
		// Default state: message texts hidden, button reads "apply now", checkbox row shown.
		msgImage2.setVisibility(View.GONE);
		msgText1.setVisibility(View.GONE);
		msgText2.setVisibility(View.GONE);
		okButton.setText(R.string.apply_now);
		regCheckLayout.setVisibility(View.VISIBLE);
		if (msgError.equals("notqiye")) {
			showNotEnterpriseUser();
		} else if (msgError.equals("wrongnum")) {
			showUnsupportedNumber();
		}
	}

	// 提交注册请求
	private void submitRegistration() {
		loadingDialog = new LoadingDialog(CommitRegActivity.this,
				R.style.dialogNeed, getBaseContext().getString(
						R.string.applying_please_wait));
		loadingDialog.show();
		new AsyncTask<Void, Integer, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String ret = "";
				HashMap requestParams = new HashMap<String, String>();
				ret = HttpUtil.getInstance().requestNormal(requestParams,
						"2302");
				return ret;
			}

			@Override
			protected void onPostExecute(String ret) {
				// The dialog is dismissed only while the app is in the foreground.
				if (AppUtils.isForeground(context)) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
				}
				try {
					// A null or empty reply is treated as a network failure.
					if (ret != null && !"".equals(ret)) {
						JSONObject object = new JSONObject(ret);
						// "0000" means success; "-1007" and "-1008" show the quota screen with
						// response_body; any other code shows the failure screen.
						if (object.getString("response_code").equals("0000")) {
							showRegisterSuccess();
						} else if (object.getString("response_code").equals(
								"-1008")
								|| object.getString("response_code").equals(
										"-1007")) {
							showQuotaError(object.getString("response_body"));
						} else {
							showRegisterFailed();
						}
					} else {
						Toast.makeText(context,
								R.string.connection_error_check_network,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(context, R.string.submit_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * Failure screen: it picks the image by function, hides the checkbox row, and turns OK into a
	 * close button.
	 */
	private void showRegisterFailed() {
		if (voipFunction.equals("vwtIpMeeting")) {
			msgImage1.setBackgroundResource(R.drawable.meet_failure_pic);
		} else if (voipFunction.equals("vwtIpCall")) {
			msgImage1.setBackgroundResource(R.drawable.top_up_pic);
		}
		msgImage2.setVisibility(View.GONE);
		msgText1.setVisibility(View.VISIBLE);
		msgText2.setVisibility(View.VISIBLE);
		msgText1.setText(R.string.registration_failed_try_again);
		msgText2.setText("");
		regCheckLayout.setVisibility(View.GONE);
		okButton.setClickable(true);
		okButton.setBackgroundColor(Color.parseColor("#5da8de"));
		okButton.setTextColor(Color.parseColor("#ffffff"));
		okButton.setText(R.string.close);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	private void showRegisterSuccess() {
		// Deletes the last stored message content before updating the screen.
		MessageManager.getInstance(context).deleteLastContent();
		if (voipFunction.equals("vwtIpMeeting")) {
			msgImage1.setBackgroundResource(R.drawable.registered_meet_pic);
			msgText1.setText(R.string.congratulations_telephone_conference_success);
			msgText2.setText(R.string.click_to_experience);
			// The registered flag is set only for the two known functions. Another value gets the
			// common success layout without setting it.
			CommonReq.getInstance(context).putIsRegisteDHHY(true);
		} else if (voipFunction.equals("vwtIpCall")) {
			msgImage1.setBackgroundResource(R.drawable.registered_ip_pic);
			msgText1.setText(R.string.congratulations_business_phone_success);
			msgText2.setText(R.string.click_to_experience);
			CommonReq.getInstance(context).putIsRegisteDHHY(true);
		}
		msgImage2.setVisibility(View.GONE);
		// msgImage2 receives its image but stays GONE from the line above.
		msgImage2.setBackgroundResource(R.drawable.hand_pic);
		msgText1.setVisibility(View.VISIBLE);
		msgText2.setVisibility(View.VISIBLE);
		regCheckLayout.setVisibility(View.GONE);
		okButton.setClickable(true);
		okButton.setBackgroundColor(Color.parseColor("#5da8de"));
		okButton.setTextColor(Color.parseColor("#ffffff"));
		okButton.setText(R.string.experience_now);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tells the caller that registration succeeded before closing.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * Splits msg on "#": the first part goes to the headline and the second to the detail line.
	 * For "A#B" the screen shows "A" and "B".
	 */
	private void showQuotaError(String msg) {
		if (voipFunction.equals("vwtIpMeeting")) {
			msgImage1.setBackgroundResource(R.drawable.meet_failure_pic);
		} else if (voipFunction.equals("vwtIpCall")) {
			msgImage1.setBackgroundResource(R.drawable.top_up_pic);
		}
		msgImage2.setVisibility(View.GONE);
		msgText1.setVisibility(View.VISIBLE);
		msgText2.setVisibility(View.VISIBLE);
		// split never yields null elements, so a non-null msg always takes the first branch. For
		// "#B" the headline is empty.
		if (msg != null && msg.split("#")[0] != null) {
			msgText1.setText(msg.split("#")[0]);
		} else {
			msgText1.setText(R.string.sorry_monthly_quota_gone);
		}
		try {
			// With no "#", the split has one element and [1] throws
			// ArrayIndexOutOfBoundsException. The catch then shows the whole msg, so for "A" both
			// lines read "A". A null msg falls back to the default detail text.
			if (msg != null && msg.split("#")[1] != null) {
				msgText2.setText(msg.split("#")[1]);
			} else {
				msgText2.setText(R.string.grab_available_first_day_of_month);
			}
		} catch (Exception e) {
			msgText2.setText(msg);
		}

		msgText2.setTextSize(16f);
		msgText2.setTextColor(Color.parseColor("#1a458c"));
		regCheckLayout.setVisibility(View.GONE);
		okButton.setClickable(true);
		okButton.setBackgroundColor(Color.parseColor("#5da8de"));
		okButton.setTextColor(Color.parseColor("#ffffff"));
		okButton.setText(R.string.close);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void showNotEnterpriseUser() {
		if (voipFunction.equals("vwtIpMeeting")) {
			msgImage1.setBackgroundResource(R.drawable.meet_failure_pic);
		} else if (voipFunction.equals("vwtIpCall")) {
			msgImage1.setBackgroundResource(R.drawable.top_up_pic);
		}
		msgImage2.setVisibility(View.GONE);
		msgText1.setVisibility(View.VISIBLE);
		msgText2.setVisibility(View.VISIBLE);
		// The headline is assembled as prefix + application name + suffix.
		msgText1.setText(getString(R.string.not_enterprise_user_prefix)
				+ VWeChatApplication.getApplication().getString(
						R.string.app_name)
				+ getString(R.string.not_enterprise_user_suffix));
		msgText2.setText(R.string.please_join_enterprise_first);
		regCheckLayout.setVisibility(View.GONE);
		okButton.setClickable(true);
		okButton.setBackgroundColor(Color.parseColor("#5da8de"));
		okButton.setTextColor(Color.parseColor("#ffffff"));
		okButton.setText(R.string.close);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void showUnsupportedNumber() {
		if (voipFunction.equals("vwtIpMeeting")) {
			msgImage1.setBackgroundResource(R.drawable.meet_failure_pic);
		} else if (voipFunction.equals("vwtIpCall")) {
			msgImage1.setBackgroundResource(R.drawable.top_up_pic);
		}
		msgImage2.setVisibility(View.GONE);
		msgText1.setVisibility(View.VISIBLE);
		msgText2.setVisibility(View.VISIBLE);
		// For other function values the headline keeps its layout text, while the detail line is
		// still replaced.
		if (voipFunction.equals("vwtIpMeeting")) {
			msgText1.setText(R.string.sorry_telephone_conference_service);
		} else if (voipFunction.equals("vwtIpCall")) {
			msgText1.setText(R.string.sorry_business_phone_service);
		}
		msgText2.setText(R.string.only_support_roya_users);
		regCheckLayout.setVisibility(View.GONE);
		okButton.setClickable(true);
		okButton.setBackgroundColor(Color.parseColor("#5da8de"));
		okButton.setTextColor(Color.parseColor("#ffffff"));
		okButton.setText(R.string.close);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Layout inflation must precede initViews, or findViewById returns null. initViews must
	 * precede initListeners, which reads msgError.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commit_reg_voip);
		initViews();
		initListeners();
	}
}
