/*
 * Turns a mixed list of T9 dial-pad search results into ListView rows of four kinds: section
 * titles, call-log entries, local contacts and enterprise contacts. getItemViewType maps each
 * item's ItemType to one of four fixed ints, getViewTypeCount reports four, and getView switches
 * on that int to inflate the matching layout, fill it and colour the matched characters. The item
 * list is read at every call, so it reflects whatever the caller has put in it by then. Every row
 * is inflated fresh; convertView is never reused, so no view state carries over between rows.
 */
package com.bramero.vwechat.ui.voip.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.voip.vo.T9CallLog;
import com.bramero.vwechat.ui.voip.vo.T9LocalContact;
import com.bramero.vwechat.ui.voip.vo.T9ResultItem;
import com.bramero.vwechat.ui.voip.vo.T9Title;
import com.bramero.vwechat.ui.voip.vo.T9VwtContact;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;

public class T9ListAdapter extends BaseAdapter{
	/**
	 * Every element must be a T9ResultItem whose ItemType matches its concrete class (TITLE to
	 * T9Title, CALLLOG to T9CallLog, LOCAL to T9LocalContact, VWT to T9VwtContact), otherwise the
	 * casts in getView throw ClassCastException.
	 */
	private final ArrayList items ;
	private final LayoutInflater inflater ;          // 转换载体  
	/**
	 * Must equal the number of type constants below (0 to 3), because ListView expects
	 * getItemViewType to return a value in the range [0, getViewTypeCount()).
	 */
	private final int typeCount = 4;// 个数
	/**
	 * These final fields have constant initializers, so they are compile-time constants and can be
	 * used as case labels in getView's switch.
	 */
	private final int titleType = 0;// 标签
	private final int callLogType = 1;// 通话记录
	private final int localType = 2;// 本地联系人
	private final int vwtType = 3;// 微讯通联系人
	/**
	 * Parsed again by Color.parseColor each time a highlight span is created.
	 */
	private final String highlightColor = "#5da8de";// 高亮颜色
	
	public T9ListAdapter( Activity context ,ArrayList items) {
		 inflater = LayoutInflater.from(context); // 用于把布局转换为界面显示的对象  
		 this.items = items;
	 } 
	@Override
	public T9ResultItem getItem(int position) {
		return (T9ResultItem) items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		T9ResultItem.ItemType type = ((T9ResultItem) items.get(position)).getItemType();
		if (type == T9ResultItem.ItemType.TITLE) 
			return titleType;
		else if(type == T9ResultItem.ItemType.CALLLOG)
			return callLogType;
		else if(type == T9ResultItem.ItemType.LOCAL)
			return localType;
		else if(type == T9ResultItem.ItemType.VWT)
			return vwtType;
		
		// Reached when the type is null or matches none of the four; getView turns this -1 into an
		// IllegalArgumentException.
		return -1;
	}
	
	@Override
	public int getViewTypeCount() {
		return typeCount;
	}
	
	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// convertView is ignored; each branch below inflates its own layout, so views hidden with
		// GONE never need to be made visible again.
		View view = null;
		
		switch (type) {
		case titleType: // 标签
			view = inflater.inflate(R.layout.item_list_voip_t9_title,null);

			TextView resultTitle = (TextView) view.findViewById(R.id.tv_t9_result_title);// 标签

			T9Title t9Title = (T9Title) items.get(position);

			resultTitle.setText(t9Title.getTitle());
			break;
			
		case callLogType: // 通话记录
			view = inflater.inflate(R.layout.item_list_voip_t9_calllog,null);

			ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar_calllog);// 头像
			TextView tvUserName = (TextView) view.findViewById(R.id.tv_name_calllog);// 用户名称
			TextView tvSpell = (TextView) view.findViewById(R.id.tv_spell_calllog);// 拼音
			TextView tvPhone = (TextView) view.findViewById(R.id.tv_phone_calllog);// 电话
			TextView tvTime = (TextView) view.findViewById(R.id.tv_time_calllog);// 时间

			T9CallLog t9CallLog = (T9CallLog) items.get(position);

			String name = t9CallLog.getName();
			// 联系人类型（未知|本地|企业）
			int srcType = t9CallLog.getSrcType();
			// srcType 0 shows the name and a generic icon, 1 falls back to the phone when the name
			// is empty, 2 also tries a remote avatar; any other value leaves the name and avatar
			// as the layout defines them.
			switch (srcType) {
			case 0:
				// 未知
				tvUserName.setText(name);
				ivAvatar.setImageResource(R.drawable.people_unknow_icon);
				break;
			case 1:
				// 通话记录 本地，如果名称未查询到，则显示电话（显示姓名）
				if(name == null || name.length() <= 0){
					tvUserName.setText(t9CallLog.getPhone());
				}else{
					tvUserName.setText(name);
				}
				// 显示默认头像
				DefaultHeadUtil.getInstance().showHeadWithName(t9CallLog.getPhone(), name, ivAvatar);
				break;
			case 2:
				// 通话记录 企业
				tvUserName.setText(name);
				// 加载头像
				String photoUrl = LoginUtil.getUserAvatar(t9CallLog.getMemberId());
				// 显示默认头像
				DefaultHeadUtil.getInstance().showHeadWithName(t9CallLog.getPhone(), name, ivAvatar);
				// The generated head is set first, so the row still has an image when the avatar
				// URL is empty and loadAvatar is skipped.
				if(StringUtils.isNotEmpty(photoUrl))
					HeadIconLoader.getInstance().loadAvatar(photoUrl, ivAvatar);
				break;
			default:
				break;
			}
			// 电话
			tvPhone.setText(t9CallLog.getPhone());
			// 时间
			tvTime.setText(t9CallLog.getTime());

			// 考虑联系人高亮
			String t9Num = t9CallLog.getT9Num();
			// 查询结果为电话号码需要对号码高亮处理
			if(t9Num.startsWith("1")){
				// Digits starting with 1 are treated as a phone-number prefix, so the first
				// t9Num.length() characters of the phone are coloured, e.g. t9Num "138" on phone
				// "13812345678" colours "138"; the phone must be at least as long as t9Num or
				// setSpan throws IndexOutOfBoundsException.
				SpannableStringBuilder style = new SpannableStringBuilder(t9CallLog.getPhone());
				style.setSpan(new ForegroundColorSpan(Color.parseColor(highlightColor)), 0, t9Num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvPhone.setText(style);
				tvSpell.setVisibility(View.GONE);
			}else{// 拼音高亮
				// Otherwise single characters of the spelling are coloured, each index covering
				// [index, index+1), e.g. spell "zhang san" with positions [0, 6] colours 'z' and
				// 's'; a null position list hides the spelling line.
				String spell = t9CallLog.getSpell();
				SpannableStringBuilder style = new SpannableStringBuilder(spell);
				
				ArrayList<Integer> highPositions = t9CallLog.getHighPositions();
				if(highPositions != null){
					for (int index : highPositions) {
						style.setSpan(new ForegroundColorSpan(Color.parseColor(highlightColor)), index, index+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}    
					tvSpell.setText(style);
				}else{
					tvSpell.setVisibility(View.GONE);
				}
			}
			break;
			
		case localType: // 本地联系人
			view = inflater.inflate(R.layout.item_list_voip_t9_local,null);

			ImageView ivAvatarLocal = (ImageView) view.findViewById(R.id.iv_avatar_local);// 头像
			TextView tvUserNameLocal = (TextView) view.findViewById(R.id.tv_name_local);// 用户名称
			TextView tvPhoneLocal = (TextView) view.findViewById(R.id.tv_phone_local);// 电话
			TextView tvSpellLocal = (TextView) view.findViewById(R.id.tv_spell_local);// 拼音

			// The local-contact row follows the same name fallback and the same phone-or-spelling
			// highlight rule as the call-log row, without a time or a remote avatar.
			T9LocalContact t9LocalContact = (T9LocalContact) items.get(position);
			
			String nameLocal = t9LocalContact.getName();
			if(nameLocal == null || nameLocal.length() <= 0){
				tvUserNameLocal.setText(t9LocalContact.getPhone());
			}else{
				tvUserNameLocal.setText(nameLocal);
			}
			// 显示默认头像
			DefaultHeadUtil.getInstance().showHeadWithName(t9LocalContact.getPhone(), nameLocal, ivAvatarLocal);
			// 电话
			tvPhoneLocal.setText(t9LocalContact.getPhone());
			// 考虑联系人高亮
			String t9NumLocal = t9LocalContact.getT9Num();
			// 查询结果为电话号码需要对号码高亮处理
			if(t9NumLocal.startsWith("1")){
				SpannableStringBuilder style = new SpannableStringBuilder(t9LocalContact.getPhone());
				style.setSpan(new ForegroundColorSpan(Color.parseColor(highlightColor)), 0, t9NumLocal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvPhoneLocal.setText(style);
				tvSpellLocal.setVisibility(View.GONE);
			}else{// 拼音高亮
				String spell = t9LocalContact.getSpell();
				SpannableStringBuilder style = new SpannableStringBuilder(spell);
				
				ArrayList<Integer> highPositions = t9LocalContact.getHighPositions();
				if(highPositions != null){
					for (int index : highPositions) {
						style.setSpan(new ForegroundColorSpan(Color.parseColor(highlightColor)), index, index+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}    
					tvSpellLocal.setText(style);
				}else{
					tvSpellLocal.setVisibility(View.GONE);
				}
			}
			
			break;
		case vwtType: // 微讯通联系人
			view = inflater.inflate(R.layout.item_list_voip_t9_vwt,null);

			ImageView ivAvatarVwt = (ImageView) view.findViewById(R.id.iv_avatar_vwt);// 头像
			TextView tvUserNameVwt = (TextView) view.findViewById(R.id.tv_name_vwt);// 用户名称
			TextView tvPhoneVwt = (TextView) view.findViewById(R.id.tv_phone_vwt);// 电话
			TextView tvDeptName = (TextView) view.findViewById(R.id.tv_dept_vwt);// 部门
			TextView tvSpellVwt = (TextView) view.findViewById(R.id.tv_spell_vwt);// 拼音

			// The enterprise row adds a department line, and its avatar URL comes straight from
			// the item instead of being looked up by member id.
			T9VwtContact t9VwtContact = (T9VwtContact) items.get(position);

			String nameVwt = t9VwtContact.getName();
			if(nameVwt == null || nameVwt.length() <= 0){
				tvUserNameVwt.setText(t9VwtContact.getPhone());
			}else{
				tvUserNameVwt.setText(nameVwt);
			}
			// 显示默认头像
			DefaultHeadUtil.getInstance().showHeadWithName(t9VwtContact.getPhone(), nameVwt, ivAvatarVwt);
			if(StringUtils.isNotEmpty(t9VwtContact.getAvatar()))
				HeadIconLoader.getInstance().loadAvatar(t9VwtContact.getAvatar(), ivAvatarVwt);
			// 电话
			tvPhoneVwt.setText(t9VwtContact.getPhone());
			// 部门
			tvDeptName.setText(t9VwtContact.getDept());
			// 考虑联系人高亮
			String t9NumVwt = t9VwtContact.getT9Num();
			// 查询结果为电话号码需要对号码高亮处理
			if(t9NumVwt.startsWith("1")){
				SpannableStringBuilder style = new SpannableStringBuilder(t9VwtContact.getPhone());
				style.setSpan(new ForegroundColorSpan(Color.parseColor(highlightColor)), 0, t9NumVwt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvPhoneVwt.setText(style);
				tvSpellVwt.setVisibility(View.GONE);
			}else{// 拼音高亮
				String spell = t9VwtContact.getSpell();
				SpannableStringBuilder style = new SpannableStringBuilder(spell);
				
				ArrayList<Integer> highPositions = t9VwtContact.getHighPositions();
				if(highPositions != null){
					for (int index : highPositions) {
						style.setSpan(new ForegroundColorSpan(Color.parseColor(highlightColor)), index, index+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}    
					tvSpellVwt.setText(style);
				}else{
					tvSpellVwt.setVisibility(View.GONE);
				}
			}
			break;
		default:
			// Only a -1 from getItemViewType can reach this branch.
			throw new IllegalArgumentException();
		}
		
		
		return view;
	}

}
