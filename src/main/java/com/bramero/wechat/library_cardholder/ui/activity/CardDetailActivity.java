/*
 * Shows one business card in detail and lets the user open an editor for it, dial or text a phone
 * number on it, or email an address on it. The card arrives as a serialized CardModel under the
 * "sortModel" extra. refreshData spreads it into plain text views and two lists built from the
 * filled-in phone and email slots. After an edit, the card model is rebuilt from the response body
 * and the screen is refreshed. A result flag is set so that back() reports RESULT_OK when the card
 * was changed or deleted.
 */
package com.bramero.wechat.library_cardholder.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.wechat.library_cardholder.R;
import com.bramero.wechat.library_cardholder.model.InterfaceService;
import com.bramero.wechat.library_cardholder.model.PhoneTypeTool;
import com.bramero.wechat.library_cardholder.model.to.resp.UpdBusiCardRespBody;
import com.bramero.wechat.library_cardholder.model.vo.CardInfo;
import com.bramero.wechat.library_cardholder.ui.adapter.CardInfoListAdapter;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.CardModel;
import com.bramero.wechat.library_cardholder.util.TitleBarUtil;
import com.bramero.wechat.library_cardholder.util.ViewResetUtil;

import java.util.ArrayList;

/**
 * 功  能：名片详情界面
 */
public class CardDetailActivity extends Activity {

	// 编辑名片界面的请求码
	private final int REQ_CODE_EDIT = 10001;
	/**
	 * These view references stay null until findView runs from initView, so no method may use them
	 * before onCreate has set the layout.
	 */
	private ImageButton backIbtn;
	private Button editBtn;
	private TextView titleTxt;
	private TextView nameTxt;
	private TextView orgTxt;
	private TextView deptTxt;
	private TextView posiTxt;
	private TextView addrTxt;
	private TextView postTxt;
	private ListView contactsList;
	private ListView emailsList;
	/**
	 * Every init method reads this card. It is replaced as a whole after a successful edit, so
	 * readers must not keep their own copy of it.
	 */
	private CardModel sortModel;
	// 联系方式集合
	private ArrayList<CardInfo> contactInfos;
	/**
	 * A new adapter over a new list is made on every refresh rather than updating the old one.
	 */
	private CardInfoListAdapter contactAdapter;
	// 邮箱集合
	private ArrayList<CardInfo> emailInfos;
	private CardInfoListAdapter emailAdapter;
	// 返回是否修改标识
	private boolean isDataChanged = false;

	/**
	 * 功  能：页面返回
	 */
	private void back(){
		// RESULT_OK is only sent when an edit or a delete happened, so a plain view-and-return
		// leaves the caller's result as canceled.
		if(isDataChanged){ // 返回修改标识
			setResult(Activity.RESULT_OK);
		}
		this.finish();
	}
	
	/**
	 * 功  能：查找控件
	 */
	private void findView(){
		backIbtn = (ImageButton) findViewById(R.id.ib_topbar_back);
		titleTxt = (TextView) findViewById(R.id.tv_topbar_title);
		editBtn = (Button) findViewById(R.id.btn_edit);
		nameTxt = (TextView) findViewById(R.id.tv_name);
		orgTxt = (TextView) findViewById(R.id.tv_org);
		deptTxt = (TextView) findViewById(R.id.tv_dept);
		posiTxt = (TextView) findViewById(R.id.tv_posi);
		addrTxt = (TextView) findViewById(R.id.tv_addr);
		postTxt = (TextView) findViewById(R.id.tv_post);
		contactsList = (ListView) findViewById(R.id.lv_contacts);
		emailsList = (ListView) findViewById(R.id.lv_emails);
	}
	
	/**
	 * 功  能：初始化地址信息
	 */
	private void initAddrDataInfo(){
		addrTxt.setText(sortModel.getAddr());
		postTxt.setText(sortModel.getPostCode());
	}
	
	/**
	 * 功  能：初始化基本信息
	 */
	private void initBaseDataInfo(){
		String name = sortModel.getName();
		String org = sortModel.getCompany();
		String dept = sortModel.getDepartment();
		String posi = sortModel.getTitle();
		this.nameTxt.setText(name);
		this.orgTxt.setText(org);
		this.deptTxt.setText(dept);
		this.posiTxt.setText(posi);
	}
	
	/**
	 * 功  能：初始化联系方式信息
	 */
	private void initContactDataInfo(){
		contactInfos = new ArrayList<CardInfo>();
		
		// 联系方式1  有填写才添加
		String type1Str = sortModel.getTelType1();
		// A slot is listed only when both its type and its number are non-empty. Each getter must
		// return a non-null string, because length() is called on it directly.
		if (type1Str.length() > 0) {
			if (sortModel.getTelNum1().length() > 0) {				
				// A non-empty type must be a decimal integer, or parseInt throws. Its value picks
				// both the row label and the info type.
				int type1 = Integer.parseInt(type1Str);
				CardInfo cardInfo = new CardInfo();
				String title = PhoneTypeTool.getTypeName(type1);
				cardInfo.setTitle(title);
				cardInfo.setCont(sortModel.getTelNum1());
				cardInfo.setInfoType(PhoneTypeTool.getInfoType(type1));
				contactInfos.add(cardInfo);
			}
		}
		
		// 联系方式2  有填写才添加
		String type2Str = sortModel.getTelType2();
		if (type2Str.length() > 0) {
			if (sortModel.getTelNum2().length() > 0) {				
				int type2 = Integer.parseInt(type2Str);
				CardInfo cardInfo = new CardInfo();
				String title = PhoneTypeTool.getTypeName(type2);
				cardInfo.setTitle(title);
				cardInfo.setCont(sortModel.getTelNum2());
				cardInfo.setInfoType(PhoneTypeTool.getInfoType(type2));
				contactInfos.add(cardInfo);
			}
		}
		
		// 联系方式3  有填写才添加
		String type3Str = sortModel.getTelType3();
		if (type3Str.length() > 0) {
			if (sortModel.getTelNum3().length() > 0) {				
				int type3 = Integer.parseInt(type3Str);
				CardInfo cardInfo = new CardInfo();
				String title = PhoneTypeTool.getTypeName(type3);
				cardInfo.setTitle(title);
				cardInfo.setCont(sortModel.getTelNum3());
				cardInfo.setInfoType(PhoneTypeTool.getInfoType(type3));
				contactInfos.add(cardInfo);
			}
		}
		
		// 联系方式4  有填写才添加
		String type4Str = sortModel.getTelType4();
		if (type4Str.length() > 0) {
			if (sortModel.getTelNum4().length() > 0) {				
				int type4 = Integer.parseInt(type4Str);
				CardInfo cardInfo = new CardInfo();
				String title = PhoneTypeTool.getTypeName(type4);
				cardInfo.setTitle(title);
				cardInfo.setCont(sortModel.getTelNum4());
				cardInfo.setInfoType(PhoneTypeTool.getInfoType(type4));
				contactInfos.add(cardInfo);
			}
		}
		
		// 联系方式5  有填写才添加
		String type5Str = sortModel.getTelType5();
		if (type5Str.length() > 0) {
			if (sortModel.getTelNum5().length() > 0) {				
				int type5 = Integer.parseInt(type5Str);
				CardInfo cardInfo = new CardInfo();
				String title = PhoneTypeTool.getTypeName(type5);
				cardInfo.setTitle(title);
				cardInfo.setCont(sortModel.getTelNum5());
				cardInfo.setInfoType(PhoneTypeTool.getInfoType(type5));
				contactInfos.add(cardInfo);
			}
		}
		
		// The list order matches slot order with empty slots skipped. For example, filled slots 1
		// and 3 become positions 0 and 1, which is the order call and sendSms index by.
		contactAdapter = new CardInfoListAdapter(this, contactInfos);
		contactsList.setAdapter(contactAdapter);
		ViewResetUtil.setListViewHeightBasedOnChildren(contactsList);
	}
	
	/**
	 * 功  能：初始化数据
	 */
	private void initData(){
		// With no card extra the method returns early, so the views stay blank and sortModel stays
		// null.
		sortModel = (CardModel) getIntent().getSerializableExtra("sortModel");
		if (sortModel == null) {
			return ;
		}
		
		// The flag is cleared here so a freshly opened screen reports no change until an edit
		// result arrives.
		this.isDataChanged = false;
		refreshData();
	}
	
	/**
	 * 功  能：初始化邮箱信息
	 */
	private void initEmailDataInfo(){
		emailInfos = new ArrayList<CardInfo>();
		
		// 邮箱1 有填写才添加
		if (sortModel.getEmail1().length() > 0) {			
			CardInfo cardInfo = new CardInfo();
			cardInfo.setTitle("邮箱");
			cardInfo.setCont(sortModel.getEmail1());
			cardInfo.setInfoType(CardInfo.InfoType.EMAIL);
			emailInfos.add(cardInfo);
		}
				
		// 邮箱2 有填写才添加
		if (sortModel.getEmail2().length() > 0) {			
			CardInfo cardInfo = new CardInfo();
			cardInfo.setTitle("邮箱");
			cardInfo.setCont(sortModel.getEmail2());
			cardInfo.setInfoType(CardInfo.InfoType.EMAIL);
			emailInfos.add(cardInfo);
		}
		
		// Positions in emailInfos line up with the rows shown, which sendEmail relies on.
		emailAdapter = new CardInfoListAdapter(this, emailInfos);
		emailsList.setAdapter(emailAdapter);
		ViewResetUtil.setListViewHeightBasedOnChildren(emailsList);
	}
	
	/**
	 * 功  能：初始化组件、控件
	 */
	private void initView(){
		// 设置标题栏的颜色
		TitleBarUtil titleBarUtil = new TitleBarUtil();
		int colorRes = R.color.color_5da8de;
		titleBarUtil.getTitleBarColor(this, colorRes);
		
		// findView must come before setListener, because the listeners attach to the views it
		// looks up.
		findView();
		setListener();
		titleTxt.setText("名片详情");
	}
	
	/**
	 * 功  能：刷新数据信息
	 */
	private void refreshData(){
		// All four steps re-read sortModel, so calling this after swapping the model redraws the
		// whole screen.
		initBaseDataInfo();
		initContactDataInfo();
		initEmailDataInfo();
		initAddrDataInfo();
	}
	
	/**
	 * 功  能：设置监听器
	 */
	private void setListener(){
		this.backIbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				back();
			}			
		});
		
		this.editBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CardDetailActivity.this, EditCardActivity.class);
				Bundle bundle = new Bundle();
				// The current model goes under the same "sortModel" key this screen itself reads.
				// After a previous edit, that is the rebuilt model, not the original extra.
				bundle.putSerializable("sortModel", sortModel);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQ_CODE_EDIT);
			}			
		});
	}
	
	/**
	 * 功  能：拨号通知
	 * @param position
	 */
	public void call(int position) {
		// Position indexes the filtered contact list built in initContactDataInfo, not the five
		// raw phone slots.
		CardInfo info = this.contactInfos.get(position);
		String phoneNum = info.getCont();
		// ACTION_DIAL opens the dialer with the number filled in. It does not place the call
		// itself.
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + phoneNum));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * 功  能：处理回调
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == REQ_CODE_EDIT && resultCode == RESULT_OK){
			// A delete result ends this screen at once and reports the change to the caller.
			Boolean delCardSuccess = intent.getBooleanExtra("delCardSuccess", false);
			if (delCardSuccess) {
				this.isDataChanged = true; // 修改数据
				back();
			} else {
				// Without an update body, nothing is refreshed and the change flag stays as it
				// was.
				UpdBusiCardRespBody body = (UpdBusiCardRespBody) intent.getSerializableExtra("updBusiCardRespBody");
				if (body == null) {
					return;
				}
				
				/********************更新为最新的名片信息**********************/
				CardModel sortModel = new CardModel();
				// The new model is copied field by field from the response, so any CardModel field
				// not set here keeps its default.
				sortModel.setBusiCardId(body.getBusiCardId());
				sortModel.setName(body.getName());
				sortModel.setCompany(body.getCompany());
				sortModel.setDepartment(body.getDepartment());
				sortModel.setTitle(body.getTitle());
				sortModel.setTelNum1(body.getTelNum1());
				sortModel.setTelType1(body.getTelType1());
				sortModel.setTelNum2(body.getTelNum2());
				sortModel.setTelType2(body.getTelType2());
				sortModel.setTelNum3(body.getTelNum3());
				sortModel.setTelType3(body.getTelType3());
				sortModel.setTelNum4(body.getTelNum4());
				sortModel.setTelType4(body.getTelType4());
				sortModel.setTelNum5(body.getTelNum5());
				sortModel.setTelType5(body.getTelType5());
				sortModel.setAddr(body.getAddr());
				sortModel.setPostCode(body.getPostCode());
				sortModel.setEmail1(body.getEmail1());
				sortModel.setEmail2(body.getEmail2());
				sortModel.setSpell(body.getSpell());
				sortModel.setSpellFirst(body.getSpellFirst());
				sortModel.setChangeDate(body.getChangeDate());
				// The sort letter is the upper-cased first character of the spelling. For example,
				// "zhangsan" gives "Z", while "1abc" fails [A-Z] and gives "#". This step expects
				// a non-empty spelling.
				String sortSt = body.getSpell().substring(0, 1).toUpperCase();
				if(sortSt.matches("[A-Z]")){
					sortModel.setSortLetter(sortSt.toUpperCase());
				}else{
					sortModel.setSortLetter("#");
				}
				
				// The local model is installed before refreshData, because every init method reads
				// the field.
				this.sortModel = sortModel;
				
				refreshData();
				// The flag is set only after a successful refresh, so the next back() returns
				// RESULT_OK.
				this.isDataChanged = true;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views, and initView must run before
		// initData writes into them.
		setContentView(R.layout.activity_card_detail);
		initView();
		initData();
	}

	@Override
	public boolean onKeyDown(final int keyCode,
			final KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The hardware back key goes through back() so the change result is set before the
			// screen finishes.
			back();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 功  能：邮件发送通知
	 * @param position
	 */
	public void sendEmail(int position) {
		// The address is handed off to the listener from InterfaceService, and sending is left to
		// that listener.
		CardInfo info = this.emailInfos.get(position);
		String mailTo = info.getCont();
		InterfaceService.getListener().sendEmail(this, mailTo);
	}

	/**
	 * 功  能：短信发送通知
	 * @param position
	 */
	public void sendSms(int position) {
		CardInfo info = this.contactInfos.get(position);
		// The smsto: URI with ACTION_SENDTO opens a messaging app addressed to the number at that
		// contact position.
		String smsToUri = "smsto:" + info.getCont();
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(smsToUri));
		intent.putExtra("sms_body", android.R.id.message);
		startActivity(intent);
	}
}
