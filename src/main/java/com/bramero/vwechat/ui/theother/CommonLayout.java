/*
 * Custom RelativeLayout that inflates a given layout to fill itself and fills a contact card with
 * the logged-in member's head image, name, department, duty, company name and company icon.
 * Everything is looked up and set synchronously in the constructor through initView.
 */
package com.bramero.vwechat.ui.theother;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.model.CorpCustomModel;
import com.bramero.vwechat.netty.util.PinYinUtils;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.view.HeadIconLoader;
import com.bramero.vwechat.view.UserHeadUtil;
import com.rennodor.utils.StringUtils;

public class CommonLayout extends RelativeLayout {
	Context context;
	private LinearLayout contentLayout;

	public CommonLayout(Context context, int layoutReaId) {
		super(context);
		this.context = context;
		initView(layoutReaId);
	}

	private void initView(int layoutReaId) {
		LayoutParams contentParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The inflated root is cast to LinearLayout, so the layout passed in must have a
		// LinearLayout root and contain the concat_* views looked up below.
		contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				layoutReaId, null);
		addView(contentLayout, contentParams);

		TextView tv_name = (TextView) findViewById(R.id.concat_name);
		TextView tv_org = (TextView) findViewById(R.id.concat_org);
		TextView tv_duty = (TextView) findViewById(R.id.concat_duty);
		ImageView iv_pic = (ImageView) findViewById(R.id.concat_img);
		TextView tvQiye = (TextView) findViewById(R.id.concat_qiye);
		ImageView iv_icon = (ImageView) findViewById(R.id.concat_icon);
		WeixinService service = new WeixinService();
		// Member details are read through WeixinService for the current member ID on the calling
		// thread, during construction.
		WeixinInfo memberInfo = service.getMemberInfo(LoginUtil.getMemberID(),
				context);
		UserHeadUtil.setHeadImage(iv_pic);
		// When no member info is found, only the head image is set and every text view keeps its
		// text from the layout.
		if (memberInfo != null) {
			tv_name.setText(memberInfo.getMemberName());
			tv_org.setText(PinYinUtils.stripPrefixBeforeSlash(memberInfo.getPartFullName()));
			tv_duty.setText(memberInfo.getDuty());
			EnterpriseInfo enterpriseInfo = LoginUtil.getEnterpriseInfo();
			if (enterpriseInfo != null) {
				tvQiye.setText(enterpriseInfo.getCompanyName());
			}

			// If a custom corp icon URL exists for the current corp it is loaded into the icon
			// view; an empty URL falls back to the default drawable, set as the background.
			String path = CorpCustomModel.getInstance().getCorpUrl(LoginUtil.getCorpID());
			if (StringUtils.isNotEmpty(path)) {
				HeadIconLoader.getInstance().loadIcon(path, iv_icon);
			} else {
				iv_icon.setBackgroundResource(R.drawable.icon_v);
			}
		}
	}
}
