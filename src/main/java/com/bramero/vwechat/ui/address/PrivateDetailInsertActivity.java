/*
 * Form for creating a new device contact from a name, a phone number and an email. onCreate calls
 * initView, initDate and initEvent in that order, and the later two use the widgets that initView
 * binds. An optional "num" string extra pre-fills the phone field. Saving checks that name and
 * phone are non-empty, then passes all three values to AddressService.insertContactsContract, sets
 * result code 100 for the caller and finishes.
 */
package com.bramero.vwechat.ui.address;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.model.ContactBean;
import com.bramero.vwechat.ui.address.service.AddressService;
import com.bramero.vwechat.ui.address.setting.MyLoadingDialog;

public class PrivateDetailInsertActivity extends Activity{
	private Button private1button;
	private Button qiyebutton;
	
	private LinearLayout detail_linear_bg;
	private EditText detail_name,detail_phone,detail_email;
	private TextView detail_title;
	private ImageView detail_touxiang_image;//头像
	private Button bianji;
	/**
	 * Unlike in PrivateDetailActivity, btn_edit is a Button here, and initDate hides it.
	 */
	private Button btn_edit;
	ContactBean contactBean;
	AddressService addressService=new AddressService();
	MyLoadingDialog dlg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.andress_detail_exit);
		initView();
		initDate();
		initEvent();
	}
	
	public void initView() {
		btn_edit = (Button) findViewById(R.id.btn_edit);
		private1button=(Button)findViewById(R.id.private1button);
		qiyebutton=(Button)findViewById(R.id.qiyebutton);
		
		detail_title=(TextView)findViewById(R.id.detail_title);
		bianji=(Button)findViewById(R.id.ll_deletes);
		
		detail_touxiang_image=(ImageView)findViewById(R.id.detail_touxiang_image);
		
		detail_linear_bg=(LinearLayout)findViewById(R.id.detail_linear_bg);
		
		detail_name=(EditText)findViewById(R.id.detail_name);
		detail_phone=(EditText)findViewById(R.id.detail_phone);
		
		detail_email=(EditText)findViewById(R.id.detail_email);
	}

	public void initDate(){
		btn_edit.setVisibility(View.GONE);
		private1button.setVisibility(View.GONE);
		qiyebutton.setVisibility(View.GONE);
		detail_title.setVisibility(View.VISIBLE);
		bianji.setText("保存");
		detail_title.setText("新建联系人");
		String num=getIntent().getStringExtra("num");
		// Only a non-null, non-empty "num" overwrites the phone field; otherwise the field keeps
		// what the layout gives it.
		if(num!=null&&!"".equals(num)){
			detail_phone.setText(num);
		}
	}
	
	public void initEvent(){
			bianji.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Name is checked before phone, so with both empty only the name message is
					// queued. The email field is never checked and may be empty.
					if(detail_name.getText().toString().equals("")){
						Message msg = new Message();
						Bundle bundle1 = new Bundle();
						bundle1.putString("toaName", "姓名不能为空!");
						msg.setData(bundle1);
						mHandler.sendMessage(msg);
					}else {
						if(detail_phone.getText().toString().equals("")){
							Message msg = new Message();
							Bundle bundle1 = new Bundle();
							bundle1.putString("toaName", "手机号码不能为空!");
							msg.setData(bundle1);
							mHandler.sendMessage(msg);
						}else {
							addressService.insertContactsContract(PrivateDetailInsertActivity.this, detail_name.getText().toString(), detail_phone.getText().toString(), detail_email.getText().toString());
							// Result code 100 lets the launching screen tell a saved contact from
							// a plain back press, which leaves the default cancelled result.
							setResult(100);
							finish();
							Message msg = new Message();
							Bundle bundle1 = new Bundle();
							bundle1.putString("toaName", "添加联系人成功!");
							msg.setData(bundle1);
							mHandler.sendMessage(msg);
						}
					}
					
				}
			});
	}

	/**
	 * Each message carries its text under the key "toaName", the same key that
	 * PrivateDetailUpdateActivity's handler reads for its toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() 
	{
        public void handleMessage(Message msg) 
        {
        	
        }
    };
}
