/*
 * Shows a form of server-defined parameters for one app, lets the user fill them in, and binds
 * them on the server before opening the app in the browser activity. onCreate reads the app id and
 * name from the intent, then loadParameters posts to getParams in the background. The parsed,
 * sorted ParameterSet list is turned into input rows by fillParameterViews via handler message 0.
 * Each row writes its text into the shared paramValues map, which submitParameters checks and
 * posts to bindParams with member fields added. On a 200 reply, message 1 opens
 * UnifiedBrowserActivity and closes this screen.
 */
package com.bramero.vwechat.ui.im.serverno;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.applicationSequare.ParseJSONTools;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.serverno.model.ParameterSet;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.DensityUtils;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParameterSettingActivity extends BaseActivity {

	private TextView titleView;
	private String currentUser;
	private Button retryButton;
	Button submitButton;
	private LinearLayout fullLayout;
	/**
	 * Raw list of ParameterSet objects filled by loadParameters and sorted by their natural
	 * ordering; fillParameterViews builds one row per entry in this order.
	 */
	private final List parameterSets = new ArrayList();
	private String appId;
	String appName = "";
	private ACache cache;
	LoadingDialog loadingDialog;
	protected InputMethodManager inputMethodManager;
	private LinearLayout customLayout;
	/**
	 * Created as a field initialiser, so it binds to the main thread's looper; both messages are
	 * sent from onPostExecute, so handling runs in a later pass of the UI loop.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Builds the input rows, then hides fullLayout, which stays visible during loading and
			// after any load error.
			case 0:
				fillParameterViews();
				fullLayout.setVisibility(View.GONE);
				break;
			// Sent only after a 200 bind reply; the browser gets the same app_id and app_name
			// extras this screen was started with, and this screen is finished so Back does not
			// return to it.
			case 1:
				Intent intent = new Intent();
				intent.setClass(ParameterSettingActivity.this,
						UnifiedBrowserActivity.class);
				intent.putExtra("app_id", appId);
				intent.putExtra("app_name", appName);
				startActivity(intent);
				finish();

				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
	/**
	 * Maps paramId to current text; it is seeded from the loaded values, updated by each row's
	 * TextWatcher on every edit and read by submitParameters.
	 */
	HashMap paramValues = new HashMap();

	private void loadParameters() {
		// Resets the screen to its loading state; the retry button stays hidden until a failure
		// path shows it again.
		fullLayout.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.GONE);
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed,
				getString(R.string.please_wait));
		loadingDialog.show();
		final AsyncTask asyncTask = new AsyncTask<Void, Integer, String>() {
			protected String doInBackground(Void... params) {
				// A local map separate from the paramValues field, so the request keys added here
				// never enter the form values.
				HashMap paramValues = new HashMap();

				paramValues.put("telNum", LoginUtil.getMemberID());
				paramValues.put("htmlId", IMServiceNoUtil.decode(appId));
				paramValues.put("corpId",
						cache.getAsString("ENTERPRISE_INFO"));
				String rs = URLClientUtil.request(
						paramValues,
						URLConnect
								.getUrl(ParameterSettingActivity.this.getApplicationContext())
								+ "biSquare.do?act=getParams");

				return rs;
			}

			protected void onPostExecute(String result) {
				loadingDialog.dismiss();
				try {
					// detect(this) is checked first; when it returns false, nothing more happens,
					// and the retry button stays hidden.
					if (!detect(ParameterSettingActivity.this)) {
						return;
					}
					if ("".equals(result) || result == null) {
						final String text = getString(R.string.connection_exception_please_check_network);
						UIHelper.showToast(ParameterSettingActivity.this, text);

						fullLayout.setVisibility(View.VISIBLE);
						retryButton.setVisibility(View.VISIBLE);
						return;
					}
					JSONObject jsonObject = new JSONObject(result);

					// getJSONArray throws when parameterList is missing rather than returning
					// null; that JSONException lands in the catch below and shows the
					// data-exception toast with the retry button.
					if (jsonObject.getString("result").equals("200")) {
						JSONArray parameterJSONArray = jsonObject
								.getJSONArray("parameterList");
						if (parameterJSONArray == null
								|| parameterJSONArray.length() <= 0) {
							showToast(getString(R.string.data_exception));

							fullLayout.setVisibility(View.VISIBLE);
							retryButton.setVisibility(View.VISIBLE);
							return;
						}

						// Null array entries are skipped; a non-null entry without a "value" key
						// makes getString throw, which goes to the same catch.
						for (int i = 0; i < parameterJSONArray.length(); i++) {
							JSONObject jsonObject1 = parameterJSONArray
									.optJSONObject(i);
							ParameterSet parameterSet = new ParameterSet();
							if (jsonObject1 != null) {
								parameterSet = ParseJSONTools
										.getInstance().parseObject(jsonObject1,
												ParameterSet.class);
								parameterSet.setValue(jsonObject1
										.getString("value"));
								parameterSets.add(parameterSet);
							}

						}
						// Sorting runs before message 0 so the rows appear in ParameterSet's
						// natural order rather than the server's order.
						Collections.sort(parameterSets);
						handler.sendEmptyMessage(0);
					} else {
						showToast(getString(R.string.data_exception));
						fullLayout.setVisibility(View.VISIBLE);
						retryButton.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					showToast(getString(R.string.data_exception));
					fullLayout.setVisibility(View.VISIBLE);
					retryButton.setVisibility(View.VISIBLE);
					return;

				}
			}
		};
		asyncTask.execute();
	}

	private void bindListeners() {
		// Leaves the screen without submitting; any typed values are discarded with the activity.
		findViewById(R.id.btn_edit).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						finish();
					}
				});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitParameters();
			}
		});
		retryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Runs the whole load again, including a new loading dialog and a new AsyncTask.
				loadParameters();
			}
		});
	}

	private void initViews() {
		this.titleView = ((TextView) this.findViewById(R.id.detail_title));
		// app_name and app_id come only from the launching intent; appId is decoded with
		// IMServiceNoUtil.decode before it is sent as htmlId.
		this.appName = getIntent().getStringExtra("app_name");
		this.appId = getIntent().getStringExtra("app_id");
		this.submitButton = (Button) this.findViewById(R.id.btn_submit);
		this.fullLayout = (LinearLayout) this.findViewById(R.id.full_ll);
		this.customLayout = (LinearLayout) this.findViewById(R.id.ll_custom);
		this.retryButton = (Button) this.findViewById(R.id.retry_btn);
		retryButton.setVisibility(View.GONE);
		this.titleView.setText(this.appName);
	}

	void fillParameterViews() {
		// Seeds the map before the rows are built; if two parameters share a paramId, the later
		// one's value wins and both rows write to the same key.
		for (Object parameterSet : parameterSets) {
			ParameterSet p = (ParameterSet) parameterSet;
			paramValues.put(p.getParamId(), p.getValue());
		}
		LinearLayout[] linearLayouts = new LinearLayout[parameterSets.size()];
		for (int i = 0; i < parameterSets.size(); i++) {
			final ParameterSet p = (ParameterSet) parameterSets.get(i);
			linearLayouts[i] = new LinearLayout(ParameterSettingActivity.this);
			linearLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
			linearLayouts[i].setGravity(Gravity.CENTER_VERTICAL);

			TextView textView = new TextView(this);
			// Width 0 with weights 1.3 for the label and 3 for the field splits the row space left
			// after the colon as 1.3 to 3, so the label gets about 30 percent.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					0, ViewGroup.LayoutParams.FILL_PARENT, 1.3f);
			layoutParams.setMargins(
					DensityUtils.dp2px(this, 5), 0, 0, 0);
			// TextView.setText runs its filters, so a parameter name longer than 10 characters is
			// cut to its first 10.
			textView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					10) });
			textView.setText(p.getParamName());
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(16f);
			// RIGHT and CENTER_VERTICAL use separate bits, so adding them gives the same flags as
			// OR-ing them.
			textView.setGravity(Gravity.RIGHT + Gravity.CENTER_VERTICAL);
			linearLayouts[i].addView(textView, layoutParams);
			TextView colonTextView = new TextView(ParameterSettingActivity.this);

			colonTextView.setText(getString(R.string.colon));
			colonTextView.setTextColor(Color.BLACK);
			linearLayouts[i].addView(colonTextView,
					new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));

			EditText editText = new EditText(ParameterSettingActivity.this);
			editText.setSingleLine(true);
			// A secret flag of exactly "1" masks the input; any other value, null included, leaves
			// the default text input.
			if ("1".equals(p.getSecretFlag())) {
				editText.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					0, ViewGroup.LayoutParams.WRAP_CONTENT, 3);
			layoutParams2.setMargins(0, 0,
					DensityUtils.dp2px(this, 20), 0);
			editText.setBackgroundResource(R.drawable.input_circle);
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					250) });
			editText.setPadding(
					DensityUtils.dp2px(this, 10),
					DensityUtils.dp2px(this, 8),
					DensityUtils.dp2px(this, 10),
					DensityUtils.dp2px(this, 8));
			// Prefills only non-empty values; an empty loaded value stays in the map as empty, so
			// submit is blocked until the user types in that field.
			if (!StringUtils.isEmpty((String) paramValues.get(p
					.getParamId()))) {
				editText.setText((String) paramValues.get(p.getParamId()));
			}
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence charSequence,
						int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence charSequence,
						int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
					// Every edit replaces the stored value, so clearing a field stores an empty
					// string that fails the submit check.
					paramValues.put(p.getParamId(),
							editable.toString());
				}
			});
			linearLayouts[i].addView(editText, layoutParams2);
			LinearLayout.LayoutParams layoutParam3 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					DensityUtils.dp2px(this, 55));
			// Each row is a fixed 55 dp high and spans the full width of customLayout.
			customLayout.addView(linearLayouts[i], layoutParam3);
		}
	}

	public void submitParameters() {

		// Blocks the request if any value is empty. The fixed request keys added below go into a
		// copy, so only the parameter values are checked here.
		Set<String> keys = paramValues.keySet();
		for (String key : keys) {
			if (StringUtils.isEmpty((String) paramValues.get(key))) {
				showToast(getString(R.string.fill_all_parameters));
				return;
			}
		}
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed,
				getString(R.string.please_wait));
		loadingDialog.show();
		final AsyncTask asyncTask = new AsyncTask<Void, Integer, String>() {
			protected String doInBackground(Void... params) {
				String result = "";
				String url = URLConnect.getUrl(getApplicationContext());
				String telNum = LoginUtil.getMemberID();
				// When no member info is returned, result stays "" and onPostExecute shows the
				// network-error toast without sending anything.
				WeixinInfo weixinInfo = new WeixinService().getMemberInfo(
						telNum, ParameterSettingActivity.this);
				if (weixinInfo != null) {
					// The fixed fields go into a copy of the parameter values, so a
					// parameter whose ID matches one of these keys is overwritten before sending.
					HashMap paramValues = new HashMap(ParameterSettingActivity.this.paramValues);
					paramValues.put("htmlId", IMServiceNoUtil.decode(appId));
					paramValues.put("userName", weixinInfo.getMemberName());
					paramValues.put("telPhone", LoginUtil.getLN());
					// Both telPhone and telNum are filled from LoginUtil.getLN(), while
					// loadParameters sent LoginUtil.getMemberID() as telNum.
					paramValues.put("telNum", LoginUtil.getLN());
					paramValues.put("shortNum", weixinInfo.getShortNum());
					paramValues.put("workNum", weixinInfo.getJobNum());
					paramValues.put("corpId",
							cache.getAsString("ENTERPRISE_INFO"));
					result = URLClientUtil.request(paramValues, url
							+ "biSquare.do?act=bindParams");
				}

				return result;
			}

			protected void onPostExecute(String result) {
				loadingDialog.dismiss();
				try {
					if (!detect(ParameterSettingActivity.this)) {
						return;
					}
					// StringUtils.isEmpty covers the empty result left when member info was
					// missing or the request returned nothing.
					if (StringUtils.isEmpty(result)) {
						final String text = getString(R.string.connection_exception_please_check_network);
						UIHelper.showToast(ParameterSettingActivity.this, text);
						return;
					}
					JSONObject jsonObject = new JSONObject(result);

					if (jsonObject.getString("result").equals("200")) {
						showToast(getString(R.string.bind_success));
						// The stored array pairs the returned ftpUrl with "2" under this appId in
						// the application-wide html5Param map, and message 1 is sent only after
						// that.
						String ftpUrl = jsonObject.getString("ftpUrl");
						String[] addr = new String[2];
						addr[0] = ftpUrl;
						addr[1] = "2";
						VWeChatApplication.getInstance().html5Param.put(appId,
								addr);
						handler.sendEmptyMessage(1);
					} else {
						showToast(getString(R.string.bind_failed));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					final String text = getString(R.string.bind_failed);
				}
			}
		};
		asyncTask.execute();
	}

	public void onCreate(Bundle onSavedInstanceState) {
		super.onCreate(onSavedInstanceState);
		// The layout must be set before initViews looks up views; cache must be assigned before
		// loadParameters, whose background task reads ENTERPRISE_INFO from it.
		setContentView(R.layout.parameter_set_list);
		cache = ACache.get(this);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		currentUser = getCurrentUser(currentUser);
		initViews();
		// bindListeners needs submitButton and retryButton from initViews, so this order is
		// required.
		bindListeners();
		loadParameters();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onRestart() {
		super.onRestart();
	}

	protected void onResume() {
		// currentUser is passed in and replaced with what getCurrentUser returns each time the
		// screen comes to the front.
		currentUser = getCurrentUser(currentUser);
		super.onResume();
	}
}
