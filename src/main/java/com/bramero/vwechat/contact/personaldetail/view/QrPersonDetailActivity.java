/*
 * Shows a person's details that arrive as one JSON string in the launching intent, with a
 * drop-down menu for sharing, saving to contacts and adding a friend. onCreate reads the needed
 * strings, builds every view through initViews and only then calls loadUserInfo. loadUserInfo
 * parses the JSON into a WeixinInfo, fills the header and the phone/email list, and creates the
 * presenter. The order matters: loadUserInfo writes into views and into addContactLayout, which
 * initPopupWindow creates. The menu and share callbacks forward to the presenter, and the
 * presenter can call back through setLoadingVisible, setAddContactVisible and showToast.
 */
package com.bramero.vwechat.contact.personaldetail.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.icon.view.GroupBigheadImgActivity;
import com.bramero.vwechat.contact.personaldetail.bean.ReserveFieldforPerson;
import com.bramero.vwechat.contact.personaldetail.presenter.MyPopWindowListener;
import com.bramero.vwechat.contact.personaldetail.presenter.PersonReListAdapter;
import com.bramero.vwechat.contact.personaldetail.presenter.QrDetailPersonPresenter;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.im.util.MyListView;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码人员详情
 */
public class QrPersonDetailActivity extends BaseActivity{

	private LinearLayout moreLayout;
	private TextView titleView;
	private TextView nameView;
	private TextView partNameView;
	private TextView corpNameView;
	private TextView positionView;
	private ImageView headImage;
	private ImageView attestationIcon;
	private MyListView infoListView;
	private PersonReListAdapter infoAdapter;
	/**
	 * Rows of ReserveFieldforPerson for infoAdapter, filled once in initInfoList with at most a
	 * phone row and an email row.
	 */
	List reserveFields = new ArrayList();
	/**
	 * Stays null until loadUserInfo parses the intent; if parsing fails the activity finishes
	 * instead of showing anything.
	 */
	private WeixinInfo weixinInfo = null;
	private LinearLayout backLayout;
	private LinearLayout addContactLayout;
	private LinearLayout workLayout;
	private LinearLayout actionLayout;
	private FrameLayout ipPhoneLayout;
	private FrameLayout videoLayout;
	private FrameLayout sendMsgLayout;
	private LinearLayout line1Layout ;
	private LinearLayout line2Layout ;
	private ACache cache;
	
	private QrDetailPersonPresenter presenter;
	private LoadingDialog loadingDialog;
	private String loadingMessage;
	private String ipPhoneLoginMessage;
	private String titleText;
	
	
	/**
	 * Built in initPopupWindow; the "more" button in the title bar shows and hides it.
	 */
	private PopupWindow topPopup;
	private LinearLayout popupContentLayout;
	private LinearLayout functionOneLayout;
	private LinearLayout functionTwoLayout;

	/**
	 * Share sheet shown from the first menu entry; its choices reach popClickListener.
	 */
	private PersonButtomPopuwindow bottomPopup;
	//初始化头像
	private void initHeadViews() {
		headImage = (ImageView) findViewById(R.id.detail_headimg_IV);
		headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Without an avatar URL there is no large image to open, so the tap does
					// nothing and only the default head from bindUserInfo is shown.
					if(weixinInfo.getAvatar()==null||weixinInfo.getAvatar().isEmpty()){
						return ;
					}
					Intent avaterIntent = new Intent(QrPersonDetailActivity.this, GroupBigheadImgActivity.class);
					avaterIntent.putExtra("avater", weixinInfo.getAvatar());
					startActivity(avaterIntent);
			}
		});
		nameView = (TextView) findViewById(R.id.detail_name_TV);
		partNameView = (TextView) findViewById(R.id.detail_job_first_TV);
		corpNameView = (TextView) findViewById(R.id.detail_jbo_end_TV);
		attestationIcon = (ImageView) findViewById(R.id.detail_attestation_IV);
		positionView = (TextView)  findViewById(R.id.detail_job_zhiwei_TV);
	}
	//初始化行为按钮
	private void initActionViews() {
		line1Layout= (LinearLayout)findViewById(R.id.line_1);
		line2Layout= (LinearLayout)findViewById(R.id.line_2);
		actionLayout = (LinearLayout) findViewById(R.id.action_column_LL);
		ipPhoneLayout = (FrameLayout) findViewById(R.id.action_ipphone_FL);
		videoLayout = (FrameLayout) findViewById(R.id.action_startvideo_FL);
		sendMsgLayout = (FrameLayout) findViewById(R.id.action_sendmsg_FL);
		// The call, video and message row and both divider lines are hidden, so this screen offers
		// actions only through the top menu.
		line1Layout.setVisibility(View.GONE);
		line2Layout.setVisibility(View.GONE);
		actionLayout.setVisibility(View.GONE);
	}
	//初始化列表
	private void initListViews() {
		infoListView = (MyListView) findViewById(R.id.detail_reInfo_MLV);
		workLayout = (LinearLayout) findViewById(R.id.detail_linear_workquan);
		workLayout.setVisibility(View.GONE);
	}
	//初始化标题栏
	private void initTitleBar() {
		backLayout = (LinearLayout) findViewById(R.id.btn_edit);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView = (TextView) findViewById(R.id.detail_title);
		// titleText is set in onCreate before initViews runs; otherwise the title would be empty.
		titleView.setText(titleText);
		titleView.setVisibility(View.VISIBLE);
		moreLayout = (LinearLayout) findViewById(R.id.ll_more);
		moreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// initViews calls initPopupWindow right after initTitleBar, so topPopup exists by
				// the time a user can tap.
				if (topPopup != null && topPopup.isShowing()) {
					topPopup.dismiss();
				} else {
					topPopup.showAsDropDown(v);
				}
			}
		});
	}
	//初始化视图
	private void initViews() {
		// initPopupWindow must run before loadUserInfo because it creates addContactLayout and
		// loadingDialog. bottomPopup comes last and is wired to popClickListener.
		initTitleBar();
		initHeadViews();
		initListViews();
		initActionViews();
		initPopupWindow();
		bottomPopup = new PersonButtomPopuwindow(this, new popClickListener());
	}
	//加载用户信息
	private void loadUserInfo() {
		Intent intent = getIntent();
		try {
			// Phone, email, part, corp, name and avatar come from the JSON. org.json getString
			// throws JSONException when a key is absent, which leads to the failure toast and
			// finish().
			JSONObject chatJson = new JSONObject(intent.getStringExtra(this.getString(R.string.key_weixin_info)));
			weixinInfo = new WeixinInfo();
			weixinInfo.setCropName(chatJson.getString(this.getString(R.string.key_corp_name)));
			weixinInfo.setEmail(chatJson.getString(this.getString(R.string.key_email)));
			weixinInfo.setPartName(chatJson.getString(this.getString(R.string.key_part_name)));
			weixinInfo.setTelNum(chatJson.getString(this.getString(R.string.key_tel_num)));		
			weixinInfo.setMemberName(chatJson.getString(this.getString(R.string.key_member_name)));
			weixinInfo.setAvatar(chatJson.getString(this.getString(R.string.key_avatar_field)));
			// The member id and corp id come from their own intent extras, not from the JSON.
			weixinInfo.setId(intent.getStringExtra(this.getString(R.string.key_member_id)));
			weixinInfo.setCorpId(intent.getStringExtra(this.getString(R.string.key_crop_id)));
		} catch (JSONException exception) {
			weixinInfo = null;
			
		}
		if (weixinInfo == null) {
			Toast.makeText(QrPersonDetailActivity.this, this.getString(R.string.user_info_load_failed), Toast.LENGTH_LONG).show();
			finish();
			// Stops here so that bindUserInfo and the presenter never see a null weixinInfo.
			return;
		}
		bindUserInfo();
		initInfoList();
		// Adding a friend is offered only when the person's corp id equals the logged-in user's
		// corp id. setAddContactVisible can change this later.
		if(!LoginUtil.getCorpID().equals(weixinInfo.getCorpId())){
			addContactLayout.setVisibility(View.GONE);
		}
		presenter  = new QrDetailPersonPresenter(this, weixinInfo);
	}
	//绑定用户信息
	private void bindUserInfo() {
		// A default head built from phone and name is drawn first. It is then replaced by the
		// avatar when an avatar URL is present.
		DefaultHeadUtil.getInstance().showHeadWithName(weixinInfo.getTelNum(), weixinInfo.getMemberName(), headImage);
		if (StringUtils.isNotEmpty(weixinInfo.getAvatar())) {
			HeadIconLoader.getInstance().loadIcon(weixinInfo.getAvatar(), headImage);
		}
		attestationIcon.setVisibility(View.GONE);
		positionView.setVisibility(View.GONE);
		nameView.setText(StringUtils.defaultIfEmpty(weixinInfo.getMemberName()));//返回值为空时给个默认值
		if (StringUtils.isNotEmpty(weixinInfo.getPartName())) {
			partNameView.setVisibility(View.VISIBLE);
			partNameView.setText(weixinInfo.getPartName());
		} else {
			partNameView.setVisibility(View.GONE);
		}
		if(StringUtils.isNotEmpty(weixinInfo.getCropName())){
			corpNameView.setText(weixinInfo.getCropName());
			corpNameView.setVisibility(View.VISIBLE);
		} else {
			corpNameView.setVisibility(View.GONE);
		}
	}

	//初始化用户信息Listview
	private void initInfoList() {
		//信息列表
		if(StringUtils.isNotEmpty(weixinInfo.getTelNum())){
			// A row is added only for a non-empty phone or email, so the list holds 0, 1 or 2
			// rows.
			reserveFields.add(new ReserveFieldforPerson(this.getString(R.string.mobile_phone), weixinInfo.getTelNum()));
		}
		if(StringUtils.isNotEmpty(weixinInfo.getEmail())){
			reserveFields.add(new ReserveFieldforPerson(this.getString(R.string.email), weixinInfo.getEmail()));
		}
		
		infoAdapter = new PersonReListAdapter(this,reserveFields,weixinInfo,this);
		infoListView.setAdapter(infoAdapter);
		// The adapter is set first because setListViewHeight measures the rows through it.
		setListViewHeight(infoListView);
	}

	/**
	 * 显示loading
	 */
	public void setLoadingVisible(boolean isLoading){
		// Shows the dialog only when asked to load. Any other call dismisses it if it is showing,
		// and nothing happens if the dialog has not been built.
		if (loadingDialog != null && isLoading) {
			loadingDialog.show();
		} else if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

	}

	/**
	 * 初始化菜单栏
	 */
	public void initPopupWindow()
	{
		// loadingMessage must already be set, which onCreate does before initViews.
		loadingDialog = new LoadingDialog(QrPersonDetailActivity.this, R.style.dialogNeed,
				loadingMessage);
		// The popup content is inflated without a parent, so the three menu entries are looked up
		// inside it rather than in the activity layout.
		popupContentLayout = (LinearLayout) View.inflate(QrPersonDetailActivity.this,
				R.layout.popuwindow_layout_top_persondetail, null);
		topPopup = new PopupWindow(popupContentLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        topPopup.setFocusable(false);
        topPopup.setOutsideTouchable(true);
        topPopup.update();
		popupContentLayout.setFocusableInTouchMode(true);
		functionOneLayout = (LinearLayout) popupContentLayout.findViewById(R.id.ll_function_1);
		functionTwoLayout = (LinearLayout) popupContentLayout.findViewById(R.id.ll_function_2);
		addContactLayout = (LinearLayout) popupContentLayout.findViewById(R.id.ll_function_add_general_contact);
		functionOneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topPopup.dismiss();
				// The share sheet is anchored at the bottom centre of the rl_top11 view. Its focus
				// and touch flags are set after it is shown.
				bottomPopup.showAtLocation((View) findViewById(R.id.rl_top11),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				bottomPopup.setFocusable(true);
				bottomPopup.setTouchable(true);
				bottomPopup.setOutsideTouchable(false);
			}
		});

		functionTwoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each menu action goes to the presenter and then closes the menu.
				presenter.saveToContacts();
			    topPopup.dismiss();
			}
		});

		addContactLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.addFriend();
			    topPopup.dismiss();
			}
		});
	}

	//设置是否为本地联系人
	public void setAddContactVisible(boolean isMcontact){
		// true hides the add-friend entry and false shows it, overriding the corp check made in
		// loadUserInfo.
		if(isMcontact){
			addContactLayout.setVisibility(View.GONE);
		} else {
			addContactLayout.setVisibility(View.VISIBLE);
		}
	}

	//设置listviewheight
	public void setListViewHeight(ListView listView) { 
        // Gives a list its full height so every row shows at once. Each row is measured with
        // measure(0, 0), an unspecified size, and the row heights are summed with one divider
        // between each pair. For example, 2 rows of 60px with a 1px divider give 60 + 60 + 1 × 1 =
        // 121px.
        Adapter listAdapter = listView.getAdapter();  
        if (listAdapter == null) {  
            return;  
        }  
        int totalHeight = 0;  
        for (int i = 0; i < listAdapter.getCount(); i++) {  
            View listItem = listAdapter.getView(i, null, listView);  
            listItem.measure(0, 0);  
            totalHeight += listItem.getMeasuredHeight();  
        }  
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        listView.setLayoutParams(params);  
    } 
	/**
	 * popwindow点击事件
	 */
	class popClickListener implements MyPopWindowListener {   
	    /**
	     * Sends the share sheet choices to the presenter: message goes to sendSms and WeChat goes
	     * to shareToWeChat.
	     */
	    @Override   
	    public void onEmailClick() { }   
	    @Override   
	    public void onMessageClick() {
			presenter.sendSms();
	    }   
	    @Override  
	    public void onWechatClick() {
			presenter.shareToWeChat();
		}   
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Strings are read before initViews because the title bar and the loading dialog use them
		// at build time, and data loads only after all views exist.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personaldetail);
		cache = ACache.get(this);
		titleText = this.getString(R.string.personal_details);
		loadingMessage = this.getString(R.string.adding);
		ipPhoneLoginMessage = this.getString(R.string.ip_phone_logining);
		initViews();
		loadUserInfo();
	}
	@Override
	public void showToast(final String message) {
		// Posts to the UI thread so that callers on background threads can show a toast. It uses
		// the application context.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(QrPersonDetailActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		});

	}

	

}
