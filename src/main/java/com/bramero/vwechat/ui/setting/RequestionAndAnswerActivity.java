/*
 * Shows the signed-in member's question-and-answer exchanges with a customer manager and lets the
 * member post a new question. onCreate binds the views and then starts fillDataAsync. That task
 * posts the account to the cached "sysUrl" plus the list path, keeps only entries that have both a
 * question and a reply, and hands them to the list adapter. submitAsync posts the trimmed input
 * text. The tasks share resultCode and resultMessage: each background step writes them and its
 * onPostExecute reads them, treating 200 as success.
 */
package com.bramero.vwechat.ui.setting;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.adapter.MeCustomerManager.RequestionAnswerListAdapter;
import com.bramero.vwechat.entity.RequestionAnswerInfo;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.applicationSequare.ParseJSONTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户经理留言
 * */
public class RequestionAndAnswerActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Collects each parsed entry that passes the content and reply filter; resultList receives a
	 * shallow clone of it for the adapter.
	 */
	private final ArrayList<RequestionAnswerInfo> infoList = new ArrayList<RequestionAnswerInfo>();
	private ArrayList<RequestionAnswerInfo> resultList = new ArrayList<RequestionAnswerInfo>();

	private String memberId;
	private String memberName;

	private RequestionAnswerListAdapter adapter;
	private ACache cache;
	private final String defaultAccount = "12345678";
	private RelativeLayout customerLayout;
	private Button retryButton;
	private RequestionAnswerInfo currentInfo;
	private ListView infoListView; 
	private RelativeLayout loadLayout;
	private String resultMessage;
	/**
	 * Server status shared by all tasks; 0 marks a failed or unparsed request and 200 marks
	 * success.
	 */
	private int resultCode = 0;
	public EditText msgContentEdit;
	public TextView userNameView;
	private ImageButton submitButton;
	public TextView userIntroductionView;
	private WeixinService weixinService;
	WeixinInfo weixinInfo;
	private int questId;

	@Override
	public void onClick(View v) {
		// Retry re-runs the list load, back closes the screen, and submit starts only when the
		// trimmed text is non-empty.
		switch(v.getId()){
		case R.id.retry_btn :
			try {
				new fillDataAsync().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case R.id.a_topbar_left_btn ://返回
			finish();
			break;
			
		case R.id.msg_submit://提交
			if (!TextUtils.isEmpty(msgContentEdit.getText()
					.toString().trim())) {
				new submitAsync().execute();
			}
			break;
			
		default:
			break;
		}
	
	
	}
	
	private void setupListeners() {
		customerLayout.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		// Swaps the submit button background by whether the raw text is empty, so whitespace-only
		// input shows the enabled look, yet onClick ignores it after trimming.
		msgContentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					submitButton
							.setBackgroundResource(R.drawable.requestion_submit_unenable);
				} else {
					submitButton
							.setBackgroundResource(R.drawable.requestion_submit_xml);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}
	
	/**
	 * Does nothing for an empty list, so rows shown earlier stay. The adapter is built once; later
	 * runs pass the new list through setItems and notifyDataSetChanged.
	 */
	private void fillToAdapter() {
		if (resultList != null && resultList.size() > 0) {
			if (adapter == null) {
				adapter = new RequestionAnswerListAdapter(this, resultList);
				infoListView.setAdapter(adapter);
			} else {
				adapter.setItems(resultList);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Also resolves memberId from the login state and memberName through WeixinService. The list
	 * task sends memberId, so this must run before that task starts.
	 */
	private void initViews() {
		customerLayout = (RelativeLayout) findViewById(R.id.myCustomerLayout);
		retryButton = (Button) findViewById(R.id.retry_btn);
		loadLayout = (RelativeLayout) findViewById(R.id.loadLayout);
		userNameView = (TextView) findViewById(R.id.userNameTextView);
		userIntroductionView = (TextView) findViewById(R.id.userIntroductionTextView);
		infoListView = (ListView) findViewById(R.id.businessInfoListView);
		msgContentEdit = (EditText) findViewById(R.id.msg_content);
		submitButton = (ImageButton) findViewById(R.id.msg_submit);
		weixinService = new WeixinService();
		memberId = LoginUtil.getMemberID(ctx);
		memberName = weixinService.getWeixinMenberNameByID(memberId, this);
		
	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.requestion_answer);
		

		cache = ACache.get(this);
		initViews();
		// Listeners attach to the views found in initViews, so this call must follow it.
		setupListeners();
		
		new fillDataAsync().execute();
	}

	class fillDataAsync extends
			AsyncTask<Object, Integer, ArrayList<RequestionAnswerInfo>> {

		@Override
		protected void onPreExecute() {
			// Shows the loading layout and hides retry while the request runs.
			loadLayout.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected ArrayList doInBackground(Object... args) {
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("account", memberId);

				String url = ACache.get(RequestionAndAnswerActivity.this)
						.getAsString("sysUrl")
						+ Constant.REQUESTION_LIST_URL;

				// The response must carry "resultMsg", "result" and "custList". A missing key
				// throws, and the catch resets the code to 0 so onPostExecute takes the failure
				// branch.
				String json = URLClientUtil.sendRequest(params, url);
				if (json != null) {
					JSONObject jsonObject = new JSONObject(json);
					resultMessage = jsonObject.getString("resultMsg");
					resultCode = jsonObject.getInt("result");
					JSONArray jsonArray = jsonObject.getJSONArray("custList");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray
									.optJSONObject(i);
							if (jsonObject2 != null) {
								currentInfo = new RequestionAnswerInfo();
								currentInfo = (RequestionAnswerInfo) ParseJSONTools
										.getInstance()
										.parseObject(null, jsonObject2,
												currentInfo
														.getClass());
								// An entry is kept only if both its content and its reply content
								// are non-null, non-blank after trimming, and not the text "null"
								// in any letter case. For example, a question whose reply is
								// "NULL" is dropped.
								if (currentInfo != null
										&& currentInfo.getContent() != null
										&& !""
												.equals(currentInfo
														.getContent()
														.trim())
										&& !"null".equalsIgnoreCase(currentInfo
												.getContent())
										&& currentInfo.getReply_Content() != null
										&& !""
												.equals(currentInfo
														.getReply_Content()
														.trim())
										&& !"null".equalsIgnoreCase(currentInfo
												.getReply_Content())) {

									infoList.add(currentInfo);

								}

							}
						}
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				resultCode = 0;
				resultMessage = null;
			}
			// Runs after an exception too, so the result holds whatever infoList had collected by
			// then.
			resultList = (ArrayList<RequestionAnswerInfo>) infoList.clone();
			return resultList;
		}

		@Override
		protected void onPostExecute(final ArrayList result) {
			// The loading layout is hidden before the detect check, so it clears even when the
			// method returns early.
			loadLayout.setVisibility(View.GONE);
			if (!detect(RequestionAndAnswerActivity.this)) {
				return;
			}
			// A 200 with no kept entries shows retry without a toast; any other code toasts "no
			// data fetched" and also shows retry.
			if (200 == resultCode) {
				if (result != null && result.size() > 0) {
					fillToAdapter();
				} else {
					retryButton.setVisibility(View.VISIBLE);
				}
			} else {
				if(detect(RequestionAndAnswerActivity.this)){
					Toast.makeText(RequestionAndAnswerActivity.this,
							"未请求到数据", Toast.LENGTH_SHORT).show();
				}
				retryButton.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}

	}
	
	class submitAsync extends
			AsyncTask<Object, Integer, ArrayList<RequestionAnswerInfo>> {

		String content;
		RequestionAnswerInfo info = null;

		@Override
		protected void onPreExecute() {
			// The dialog is cancelable. Cancelling it routes into onCancelled, which calls
			// cancel(true) and so asks the running request to be interrupted.
			showProgressDialog(RequestionAndAnswerActivity.this);
			if (getResourceDialog != null) {
				getResourceDialog.setCancelable(true);
				getResourceDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								submitAsync.this.onCancelled();
							}
						});
			}
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			this.cancel(true);
		}

		@Override
		protected ArrayList doInBackground(Object... args) {
			try {
				content = msgContentEdit.getText().toString().trim();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("account", memberId);
				params.put("content", content);
				// Resets the shared status before the request, so a 200 left by the list load
				// cannot be read as a submit success.
				resultCode = 0;
				resultMessage = null;

				String url = ACache.get(RequestionAndAnswerActivity.this)
						.getAsString("sysUrl")
						+ Constant.REQUESTION_SEND_URL;

				String json = URLClientUtil.sendRequest(params, url);
				if (json != null) {
					JSONObject jsonObject = new JSONObject(json);
					resultMessage = jsonObject.getString("resultMsg");
					resultCode = jsonObject.getInt("result");
					// questId changes only when the response has a non-null "quest_Id"; otherwise
					// it keeps its earlier value.
					if(!jsonObject.isNull("quest_Id")){
						questId = jsonObject.getInt("quest_Id");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				resultCode = 0;
				resultMessage = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(final ArrayList result) {
			dismissProgressDialog();
			if (!detect(RequestionAndAnswerActivity.this)) {
				return;
			}
			// On success the server's message is toasted and the input is cleared, which through
			// the text watcher turns the submit button back to its disabled look. Otherwise a
			// fixed "failed to submit question" toast appears.
			if (200 == resultCode) {
				Toast.makeText(RequestionAndAnswerActivity.this,
						resultMessage, Toast.LENGTH_SHORT).show();
				msgContentEdit.setText("");
			} else {
				Toast.makeText(RequestionAndAnswerActivity.this,
						"提交问题失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Fetches the manager's name and department for the header views. Its memberName field hides
	 * the activity's field of the same name.
	 */
	class loadCustomerAsync extends
	AsyncTask<Object, Integer, Void> {

String memberName;
String partName;
@Override
protected void onCancelled() {
	this.cancel(true);
}

@Override
protected void onPreExecute() {
}

@Override
protected Void doInBackground(Object... args) {
	try {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account", memberId);

		// Looks up defaultAccount, not the signed-in memberId.
		weixinInfo = weixinService.getMemberInfo(defaultAccount,RequestionAndAnswerActivity.this);
		if(weixinInfo != null){
			memberName = weixinInfo.getMemberName();
			partName= weixinInfo.getPartName();
		}
		// Set whenever getMemberInfo returns without throwing, so a null weixinInfo still takes
		// the success branch and the header views receive null text.
		resultCode = 200;
	} catch (Exception e) {
		e.printStackTrace();
		resultCode = 0;
		resultMessage = null;
	}
	return null;
}

@Override
protected void onPostExecute(final Void result) {
	dismissProgressDialog();
	if (200 == resultCode) {
		userNameView.setText(memberName);
		userIntroductionView.setText(partName);
	} else {
		Toast.makeText(RequestionAndAnswerActivity.this,
				"获取客户经理信息失败", Toast.LENGTH_SHORT).show();
	}
	super.onPostExecute(result);
}

}

}
