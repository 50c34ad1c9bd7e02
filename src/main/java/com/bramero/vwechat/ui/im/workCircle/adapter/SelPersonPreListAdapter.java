/*
 * Renders WeixinInfo entries as a selection list. Entries of type 0 show as a group header with
 * only their name. Any other type shows a person row with name, phone number, department name, a
 * checkbox mirroring the entry's checkBox flag, and a head image. The phone number appears only
 * for the logged-in member's own entry, or when LoginUtil.getRuleInfo returns 0 for that entry.
 */
package com.bramero.vwechat.ui.im.workCircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.ArrayList;
import java.util.List;

/** 展示选择人员 list列表 */ 
public class SelPersonPreListAdapter extends BaseAdapter	{
	private final LayoutInflater	inflater;
	private final Context context;
	 /**
	  * Holds the caller's list, assigned in the constructor; a cast to WeixinInfo on each access
	  * means every element must be one.
	  */
	 private	List					items								= new ArrayList();
	public SelPersonPreListAdapter(List	listData, Context	context) {
		inflater = LayoutInflater.from(context);
		this.items = listData;
		this.context = context;
	}

	@Override
	public int	getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long	getItemId(int position) {
		return	position;
	}

	@Override
	public View	getView(int position, View	convertView, ViewGroup	parent) {
		ViewHolder holder;
		if(	convertView ==	null)	{
			// All views for both row kinds are looked up once per inflation and kept in the tag,
			// so recycled rows skip findViewById.
			convertView =	inflater.inflate(R.layout.weixin_address_list_item,	null);
			holder	= new ViewHolder();
			holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.linear_group);
			holder.personLayout = (LinearLayout) convertView.findViewById(R.id.linear_person);
			holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
			holder.groupImage = (ImageView) convertView.findViewById(R.id.group_image);
			holder.personImage = (ImageView) convertView.findViewById(R.id.personal_image);
			holder.personName = (TextView) convertView.findViewById(R.id.personal_name);
			holder.personNumber = (TextView) convertView.findViewById(R.id.personal_number);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			holder.partName = (TextView) convertView.findViewById(R.id.part_name);
			convertView.setTag(holder);
		}	else	{
			holder	= (ViewHolder) convertView.getTag();
		}
		// Both layouts are set on every bind because a recycled view may last have shown the other
		// kind of row.
		if(((WeixinInfo)items.get(position)).getType()	==	0){
			holder.groupLayout.setVisibility(View.VISIBLE);
			holder.personLayout.setVisibility(View.GONE);
			holder.groupName.setText(((WeixinInfo)items.get(position)).getMemberName());
		}else{
			holder.groupLayout.setVisibility(View.GONE);
			holder.personLayout.setVisibility(View.VISIBLE);
			holder.personName.setText(((WeixinInfo)items.get(position)).getMemberName());

			// A null member ID becomes an empty string, so the equals call below cannot throw.
			String userMemberID = LoginUtil.getMemberID(context);
			if (userMemberID == null){
				userMemberID = "";
			}

			// The member's own entry always shows its phone number, skipping the rule check.
			if (userMemberID.equals(((WeixinInfo)items.get(position)).getId())){
				holder.personNumber.setText(((WeixinInfo)items.get(position)).getTelNum());
			} else {
				// getRuleInfo is given the entry's corp ID, role auth and visit auth plus the
				// entry itself. A result of 0 shows the number, and any other value blanks it.
				int mRuleInfo = LoginUtil.getRuleInfo(((WeixinInfo)items.get(position)).getCorpId(), ((WeixinInfo)items.get(position)).getRoleAuth(), ((WeixinInfo)items.get(position)).getVisitAuth(), (WeixinInfo)items.get(position));
				if (mRuleInfo == 0 ){
					holder.personNumber.setText(((WeixinInfo)items.get(position)).getTelNum());
				} else {
					// The text is cleared explicitly so a recycled row does not keep a number from
					// a previous entry.
					holder.personNumber.setText("");
				}
			}

			WeixinInfo weixinInfo	= ((WeixinInfo)items.get(position));
			// Both branches set the checked state and the matching drawable, so a reused checkbox
			// never keeps another entry's look.
			if(weixinInfo.getCheckBox()){
				holder.checkBox.setChecked(true);
				holder.checkBox.setButtonDrawable(R.drawable.check_remember);
			}else{
				holder.checkBox.setChecked(false);
				holder.checkBox.setButtonDrawable(R.drawable.check_unremember);
			}
			// Made visible on each person bind, so the checkbox shows however the inflated layout
			// leaves it.
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.partName.setText(weixinInfo.getPartName());

			DefaultHeadUtil.getInstance().showHeadWithName(weixinInfo.getTelNum(), weixinInfo.getMemberName(), holder.personImage);
			HeadIconLoader.getInstance().loadHead(weixinInfo.getAvatar(), holder.personImage);

		}
		return	convertView;
	}

	public static	class ViewHolder	{
		LinearLayout groupLayout,personLayout;
		TextView	groupName,personName,personNumber,partName;
		ImageView	groupImage,personImage;
		/**
		 * Public, unlike the other holder fields, so code outside this adapter can reach the
		 * checkbox through the view's tag.
		 */
		public	CheckBox checkBox;
	}

}
