/*
 * Form for editing an existing device contact, which arrives as a serialized ContactBean under the
 * "contactBean" extra. onCreate runs initView, initDate and initEvent in that order. initDate
 * fills the avatar and the name, phone and email fields from the bean, and initEvent wires the
 * save button. Saving requires a non-empty name and phone, then passes the edited values with the
 * bean's contact id to AddressService.updateContact and finishes. User feedback goes through
 * mHandler, which turns each message's "toaName" string into a long toast.
 */
package com.bramero.vwechat.ui.address;

import android.app.Activity;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.model.ContactBean;
import com.bramero.vwechat.ui.address.service.AddressService;
import com.bramero.vwechat.ui.address.setting.MyLoadingDialog;

import java.io.IOException;
import java.io.InputStream;

/**
 * 编辑联系人
 */
public class PrivateDetailUpdateActivity extends Activity
{
	private Button private1button;
	private Button qiyebutton;
	
	private EditText detail_name,detail_phone,detail_email;
	private TextView detail_title;
	private ImageView detail_touxiang_image;//头像
	private Button bianji;
	private Button btn_edit;
	/**
	 * Set in initDate. Its contact id is passed to updateContact along with the typed values, so
	 * the save targets the contact this screen was opened for.
	 */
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
	
	/**
	 * The toast uses the application context, so it does not depend on this activity, which the
	 * success path has already finished before posting.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 通过Toast显示一些与用户交互的信息
			Toast.makeText(getApplicationContext(),
					msg.getData().getString("toaName"), Toast.LENGTH_LONG)
					.show();
		}
	};
	
	public void initView()
	{
		btn_edit = (Button) findViewById(R.id.btn_edit);
		private1button=(Button)findViewById(R.id.private1button);
		qiyebutton=(Button)findViewById(R.id.qiyebutton);
		
		detail_title=(TextView)findViewById(R.id.detail_title);
		bianji=(Button)findViewById(R.id.ll_deletes);
		
		detail_touxiang_image=(ImageView)findViewById(R.id.detail_touxiang_image);
		
		detail_name=(EditText)findViewById(R.id.detail_name);
		detail_phone=(EditText)findViewById(R.id.detail_phone);
		detail_email=(EditText)findViewById(R.id.detail_email);
	}

	public void initDate()
	{
		// Read before any field is filled; a missing extra leaves it null, and the getPhotoId call
		// below throws.
		contactBean=(ContactBean)getIntent().getSerializableExtra("contactBean");
		btn_edit.setVisibility(View.GONE);
		private1button.setVisibility(View.GONE);
		qiyebutton.setVisibility(View.GONE);
		detail_title.setVisibility(View.VISIBLE);
		bianji.setText("保存");
		//加载图片
		  if(0==contactBean.getPhotoId())
		  {//没有图片
			  detail_touxiang_image.setImageResource(R.drawable.address_touxaing) ;
		  }
		  else
		  {
		         // Same photo lookup as the read-only detail screen: photoId 0 selects the default
		         // avatar, and any other value loads the provider photo for the contact id.
		         Uri uri =ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactBean.getContactId());
		         InputStream input =ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), uri);
		         Bitmap contactPhoto=BitmapFactory.decodeStream(input);
		         detail_touxiang_image.setImageBitmap(contactPhoto);
		         if (input != null)
		         {
		             try
					{
						input.close();
					} catch (IOException e) {}
		         } 
		  }
		detail_title.setText("编辑联系人");
		detail_name.setText(contactBean.getDisplayName());
		// Fields start with the bean's current values, so saving unchanged text writes those same
		// values back.
		detail_phone.setText(contactBean.getPhoneNum());
		detail_email.setText(contactBean.getEmail());
	}
	
	public void initEvent()
	{
		
			bianji.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Name is checked first, then phone; email may be left empty.
					if(detail_name.getText().toString().equals("")){
						Message msg = new Message();
						Bundle bundle1 = new Bundle();
						bundle1.putString("toaName", "姓名不能为空!");
						msg.setData(bundle1);
						mHandler.sendMessage(msg);
					}else{
						if(detail_phone.getText().toString().equals("")){
							Message msg = new Message();
							Bundle bundle1 = new Bundle();
							bundle1.putString("toaName", "手机号码不能为空!");
							msg.setData(bundle1);
							mHandler.sendMessage(msg);
						}else{
							addressService.updateContact(PrivateDetailUpdateActivity.this,detail_name.getText().toString() , detail_phone.getText().toString(), detail_email.getText().toString(), contactBean.getContactId());
							// finish() runs before the success message is posted. The handler
							// receives the message later on the main thread, after this click
							// returns.
							finish();
							Message msg = new Message();
							Bundle bundle1 = new Bundle();
							bundle1.putString("toaName", "修改联系人成功!");
							msg.setData(bundle1);
							mHandler.sendMessage(msg);
						}
					}
				}
			});
	}
}
