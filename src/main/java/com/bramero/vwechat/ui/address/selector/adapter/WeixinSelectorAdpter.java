/*
 * Backs a list of WeixinInfo rows, where type 0 rows draw as group headers and every other row
 * draws as a selectable person. getView recycles row views through a ViewHolder stored in each
 * view's tag. For a person row it decides whether to show the phone number, then sets the checkbox
 * from the hosting activity's selectedNames and loads the avatar. The public maps checkedStates
 * and avatarUrls fill up as rows are drawn. The context must be a WeixinSelectorAddressActivity,
 * because getView casts it to read selectedNames.
 */
package com.bramero.vwechat.ui.address.selector.adapter;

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
import com.bramero.vwechat.ui.address.weixin.WeixinSelectorAddressActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeixinSelectorAdpter extends BaseAdapter {
	private final LayoutInflater inflater;

	/**
	 * Raw list whose elements getView casts to WeixinInfo.
	 */
	private  List items= new ArrayList();

	private final Context context;

	/**
	 * Keyed by the member_no string built in getView; the value "1" means selected and "0" means
	 * not selected.
	 */
	public Map checkedStates= new HashMap();

	String filterText;
	/**
	 * Keyed by telNum followed directly by the avatar string, with the avatar string as the value.
	 */
	public Map avatarUrls= new HashMap();
	/**
	 * Swaps the list reference and resets filterText without calling notifyDataSetChanged, so the
	 * view only redraws once that is called.
	 */
	public void updateItems(List itms) {
		items = itms;
		filterText = "" ;
	}

	public static class ViewHolder {
		LinearLayout groupLayout;

		LinearLayout personLayout;

		TextView groupName;

		ImageView groupImage;

		ImageView personalImage;

		TextView personalName;

		TextView personalNumber;

		TextView partName;

		public CheckBox checkBox;
	}



	public WeixinSelectorAdpter(List obj,Context context) {
		inflater = LayoutInflater.from(context);
		items=obj;

		this.context=context;
	}

	@Override
	public int getCount() {
		return  items.size();
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever updateItems reorders
		// the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are inflated and their views looked up only for a new row; recycled rows take the
		// holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.weixin_address_list_item,null);

			viewHolder = new ViewHolder();
			viewHolder.groupLayout=(LinearLayout) convertView.findViewById(R.id.linear_group);
			viewHolder.personLayout=(LinearLayout) convertView.findViewById(R.id.linear_person);
			viewHolder.groupName = (TextView) convertView.findViewById(R.id.group_name);
			viewHolder.groupImage = (ImageView) convertView.findViewById(R.id.group_image);
			viewHolder.personalImage = (ImageView) convertView.findViewById(R.id.personal_image);
			viewHolder.personalName=(TextView) convertView.findViewById(R.id.personal_name);
			viewHolder.personalNumber=(TextView) convertView.findViewById(R.id.personal_number);

			viewHolder.checkBox=(CheckBox) convertView.findViewById(R.id.checkBox1);
			viewHolder.partName=(TextView) convertView.findViewById(R.id.part_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Type 0 marks a group header. Both layouts get an explicit visibility because a recycled
		// view may last have shown the other kind of row.
		if (((WeixinInfo)items.get(position)).getType() == 0) {
			viewHolder.groupLayout.setVisibility(View.VISIBLE);
			viewHolder.personLayout.setVisibility(View.GONE);
			viewHolder.groupName.setText(((WeixinInfo)items.get(position)).getMemberName());
		}else {
			viewHolder.groupLayout.setVisibility(View.GONE);
			viewHolder.personLayout.setVisibility(View.VISIBLE);
			viewHolder.personalName.setText(((WeixinInfo) items.get(position)).getMemberName());

			// A null member id becomes an empty string so the equals call below cannot throw.
			String remember = LoginUtil.getMemberID(context);
			if (remember == null) {
				remember = "";
			}
			// The signed-in member's own row always shows its phone number.
			if(remember.equals(((WeixinInfo) items.get(position)).getId()))
			{
				viewHolder.personalNumber.setText(((WeixinInfo) items.get(position)).getTelNum());
			}else
			{
				// Any other row shows the number only when getRuleInfo returns 0. Otherwise the
				// text is cleared, so a recycled view does not keep a previous row's number.
				int relation=LoginUtil.getRuleInfo(((WeixinInfo) items.get(position)).getCorpId(),((WeixinInfo) items.get(position)).getRoleAuth(),((WeixinInfo) items.get(position)).getVisitAuth(),((WeixinInfo) items.get(position)));
				if(relation==0)
				{
					viewHolder.personalNumber.setText(((WeixinInfo) items.get(position)).getTelNum());

				}else
				{
					viewHolder.personalNumber.setText("");

				}
			}



				// Builds the selection key by joining name, phone, id, avatar and email with "#".
				// For example, name "A", tel "123", id "7", avatar "a.png" and a null email give
				// "A#123#7#a.png#null".
				String member_no = ((WeixinInfo) items.get(position)).getMemberName()+ "#" + ((WeixinInfo) items.get(position)).getTelNum() + "#" + ((WeixinInfo) items.get(position)).getId()+ "#" + ((WeixinInfo) items.get(position)).getAvatar()+ "#" + ((WeixinInfo) items.get(position)).getEmail();
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				if (checkedStates.get(member_no) != null) {

					if (checkedStates.get(member_no).equals("0")) {

						viewHolder.checkBox.setChecked(false);
						viewHolder.checkBox.setButtonDrawable(R.drawable.check_unremember);
					} else {

						viewHolder.checkBox.setChecked(true);
						viewHolder.checkBox.setButtonDrawable(R.drawable.check_remember);
					}
				} else {

					viewHolder.checkBox.setChecked(false);
					viewHolder.checkBox.setButtonDrawable(R.drawable.check_unremember);
				}

				// The activity's selectedNames decides the final checkbox state and writes it
				// back, so checkedStates matches the activity's selection for every row drawn so
				// far.
				if (((WeixinSelectorAddressActivity) context).selectedNames.contains(member_no)) {

					checkedStates.put(member_no, "1");
					viewHolder.checkBox.setChecked(true);
					viewHolder.checkBox.setButtonDrawable(R.drawable.check_remember);
				} else {

					checkedStates.put(member_no, "0");
					viewHolder.checkBox.setChecked(false);
					viewHolder.checkBox.setButtonDrawable(R.drawable.check_unremember);
				}

				WeixinInfo org = (WeixinInfo) items.get(position);
				avatarUrls.put(org.getTelNum() + org.getAvatar(), org.getAvatar());
				viewHolder.partName.setText(org.getPartName());
				// A name-based default head is drawn first. It is then replaced below when a
				// non-empty avatar is recorded under the telNum + avatar key.
				DefaultHeadUtil.getInstance().showHeadWithName(org.getTelNum(),org.getMemberName(), viewHolder.personalImage);
				if (avatarUrls.get(org.getTelNum() + org.getAvatar()) == null
						|| "".equals(avatarUrls.get(org.getTelNum() + org.getAvatar()))) {

				} else {
					// 加载头像
					HeadIconLoader.getInstance().displayAvatar(org.getAvatar(),
							viewHolder.personalImage);

				}
			}
		return convertView;
	}
}
