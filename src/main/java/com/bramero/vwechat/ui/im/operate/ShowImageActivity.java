/*
 * Shows one local image from the "img_src" extra and closes on a tap.
 */
package com.bramero.vwechat.ui.im.operate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.rennodor.utils.ImageUtils;

/***
 * 展示图片的页面
 * 
 */
public class ShowImageActivity extends Activity {

	private ImageView imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the saved language applies to the layout inflated next.
		VWeChatApplication.applySavedLanguage(this); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image);
		imageView = (ImageView) this.findViewById(R.id.iv_image);
		String src = getIntent().getStringExtra("img_src").replaceFirst(
				"file://", "");
		Bitmap bm = ImageUtils.getBitmap(src,
				Constant.ImageValue.createRgbOptions(), 1024 * 1536L);
		imageView.setImageBitmap(bm);
		// 关闭查看图片页面
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowImageActivity.this.finish();
				overridePendingTransition(R.anim.push_in,
						R.anim.push_out);
			}
		});
	}
}
