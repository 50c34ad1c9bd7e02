/*
 * Shows one device contact, passed in as a serialized ContactBean under the intent extra
 * "contactBean", and offers call, text and edit actions for it. onCreate runs initView, initDate
 * and initEvent in that order: initView binds the widgets, initDate fills them from the bean and
 * hides rows that don't apply, and initEvent wires the buttons. The bean is kept in contactBean so
 * the click handlers can read its phone number and contact id later. Call, text and edit hand off
 * to other apps through implicit intents, so this screen writes no contact data itself.
 */
package com.bramero.vwechat.ui.address;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.model.ContactBean;
import com.bramero.vwechat.ui.BaseActivity;

import java.io.IOException;
import java.io.InputStream;

public class PrivateDetailActivity extends BaseActivity{
	private Button private1button;
	private Button qiyebutton;
	
	private LinearLayout detail_linear_bg;
	private TextView detail_name,detail_phone,detail_email,detail_title;
	private ImageView detail_image,detail_touxiang_image;//头像
	private Button detail_bd,detail_message,detail_voip_bd,detail_voip_message;//button
	private LinearLayout detail_linear_voip,detail_linear_phone,detail_linear_email;
	private Button bianji;
	private LinearLayout btn_edit;
	ContactBean contactBean;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.andress_detail);
		// The order matters because initDate and initEvent use the fields initView assigns, and
		// the click handlers read contactBean, which initDate sets.
		initView();
		initDate();
		initEvent();
	}
	
	public void initView() {
		btn_edit = (LinearLayout) findViewById(R.id.btn_edit);
		// The btn_edit row works as a back control here: it closes the screen rather than editing.
		btn_edit.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		findViewById(R.id.ll_upadte).setVisibility(View.GONE);
		private1button=(Button)findViewById(R.id.private1button);
		qiyebutton=(Button)findViewById(R.id.qiyebutton);
		
		detail_title=(TextView)findViewById(R.id.detail_title);
		bianji=(Button)findViewById(R.id.ll_deletes);
		
		detail_touxiang_image=(ImageView)findViewById(R.id.detail_touxiang_image);
		
		detail_linear_bg=(LinearLayout)findViewById(R.id.detail_linear_bg);
		
		detail_name=(TextView)findViewById(R.id.detail_name);
		detail_image=(ImageView)findViewById(R.id.detail_image);
		
		detail_linear_voip=(LinearLayout)findViewById(R.id.detail_linear_voip);
		detail_voip_bd=(Button)findViewById(R.id.detail_voip_bd);
		detail_voip_message=(Button)findViewById(R.id.detail_voip_message);

		detail_linear_phone=(LinearLayout)findViewById(R.id.detail_linear_phone);
		detail_phone=(TextView)findViewById(R.id.detail_phone);
		
		detail_linear_email=(LinearLayout)findViewById(R.id.detail_linear_email);
		detail_email=(TextView)findViewById(R.id.detail_email);
		
		detail_bd=(Button)findViewById(R.id.detail_bd);
		detail_message=(Button)findViewById(R.id.detail_message);
	}

	public void initDate(){
		btn_edit.setVisibility(View.VISIBLE);
		private1button.setVisibility(View.GONE);
		qiyebutton.setVisibility(View.GONE);
		detail_title.setVisibility(View.VISIBLE);
		bianji.setText("编辑");
		// Precondition: the caller must put a ContactBean under "contactBean"; without it
		// contactBean is null and the getPhotoId call below throws.
		contactBean=(ContactBean)getIntent().getSerializableExtra("contactBean");
		//加载图片
		  if(0==contactBean.getPhotoId()){//没有图片
			  detail_touxiang_image.setImageResource(R.drawable.address_touxaing) ;
		  }else{
		         Uri uri =ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactBean.getContactId());
		         InputStream input =ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), uri);
		         Bitmap contactPhoto=BitmapFactory.decodeStream(input);
		         detail_touxiang_image.setImageBitmap(contactPhoto);
		         // The stream is closed after decoding; a failed close is ignored because the
		         // bitmap is already set.
		         if (input != null) {
		             try {
						input.close();
					} catch (IOException e) {}
		         } 
		  }
		detail_title.setText(contactBean.getDisplayName());
		detail_name.setText(contactBean.getDisplayName());
		
		// An empty phone number hides the whole phone row instead of showing a blank field.
		if(contactBean.getPhoneNum().length()>0){
			detail_phone.setText(contactBean.getPhoneNum());
		}else{
			detail_linear_phone.setVisibility(View.GONE);
		}
		// The email row stays hidden whatever the bean holds.
		detail_linear_email.setVisibility(View.GONE);
	}
	
	public void initEvent(){
		detail_voip_bd.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Both call buttons use ACTION_CALL on the same stored number, which places
					// the call directly instead of opening the dialer.
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+contactBean.getPhoneNum())));
				}
			});
			detail_voip_message.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			detail_bd.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+contactBean.getPhoneNum())));
				}
			});
			detail_message.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the messaging app addressed to the contact's number with an empty
					// prefilled body.
					Uri smsToUri = Uri.parse("smsto:"+contactBean.getPhoneNum());
					Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					intent.putExtra("sms_body", "");
					startActivity(intent);
				}
			});
			bianji.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i =new Intent(Intent.ACTION_EDIT) ;  
	                // Opens the system contact editor for this contact, addressed by the same
	                // contact-id URI used for the photo.
	                Uri uri=ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactBean.getContactId());
	                i.setData(uri);  
	                startActivity(i);  
				}
			});
	}
}
