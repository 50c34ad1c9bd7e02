/*
 * Backs a pickable contact list, where each row shows a letter header, a photo, an optional marker
 * icon, the name, the number and a checkbox. Each contact is identified by a key made of its
 * display name, phone number, contact id and photo id joined with "#". The public map stores "1"
 * or "0" under that key, and every toggle broadcasts an intent carrying the key. The constructor
 * and setAlpha build a map from each first letter to its first position and hand it to the
 * QuickAlphabeticBar. getFilter narrows the shown list by substring match against the full list.
 * The context must be a PrivateSelectorActivity, because it is cast to one.
 */
package com.bramero.vwechat.ui.address.selector.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.model.ContactBean;
import com.bramero.vwechat.ui.address.selector.PrivateSelectorActivity;
import com.bramero.vwechat.ui.demoaddress.QuickAlphabeticBar;
import com.bramero.vwechat.view.Util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class PrivateSelectorAdapter extends BaseAdapter implements Filterable{

	private Context ctx;

	private LayoutInflater inflater;

	/**
	 * The rows currently shown. It starts as the same object as allContactList, so remove() also
	 * shrinks the full list until a filter result replaces it.
	 */
	private List<ContactBean> list;

	/**
	 * Maps an uppercase letter, or "#", to the position of the first contact with that initial in
	 * the list it was built from.
	 */
	private HashMap<String,Integer> alphaIndexer;

	private String[] sections;
	/**
	 * Checkbox state per contact key: "1" means checked and "0" means unchecked. getView rewrites
	 * the entry for every row it binds.
	 */
	public Map<String, Object> map = new HashMap<String, Object>();
	private List<ContactBean> allContactList;
	/**
	 * Holds the last filter string; it is written from performFiltering, which Android runs on a
	 * worker thread.
	 */
	private String filterNum;
	/**
	 * Used only by delContact to reach the activity's updateList.
	 */
	WeakReference<PrivateSelectorActivity> weak;
	public PrivateSelectorAdapter(Context context, List<ContactBean> list, QuickAlphabeticBar alpha) {
		this.ctx = context;
		this.inflater = LayoutInflater.from(context);
		// Both fields refer to the same list object; no copy is made here.
		this.allContactList = list;
		this.list = allContactList;
		this.alphaIndexer = new HashMap<String, Integer>();
		this.sections = new String[list.size()];
		// Throws ClassCastException if the context is not a PrivateSelectorActivity.
		weak = new WeakReference<PrivateSelectorActivity>((PrivateSelectorActivity) context);
		for (int i = 0; i < list.size(); i++) {
			// 当前汉语拼音首字母
			String currentStr = getAlpha(list.get(i).getSortKey());
			// Only the first occurrence is kept. For example, sort keys "Anna", "Bob", "Alan" give
			// A→0 and B→1.
			if (!alphaIndexer.containsKey(currentStr)) {
				alphaIndexer.put(currentStr, i);
			}
		}
		Set<String> sectionLetters = alphaIndexer.keySet();
		// 将list里面的值放在一个ArrayList 对象当中
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		// 按首字母顺序由a~z排序
		Collections.sort(sectionList);
		// "#" sorts before the letters, so the result looks like ["#", "A", "B"]. The earlier
		// array sized to the list is discarded here.
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
		alpha.setAlphaIndexer(alphaIndexer);
	}
	/**
	 * Rebuilds the letter index for the given list without changing which list is displayed. Pass
	 * the same list that the adapter shows, or the positions will not match its rows.
	 */
	public void setAlpha(List<ContactBean> list, QuickAlphabeticBar alpha){
		this.alphaIndexer = new HashMap<String, Integer>();
		for (int i = 0; i < list.size(); i++) {
			// 当前汉语拼音首字母
			String currentStr = getAlpha(list.get(i).getSortKey());
			if (!alphaIndexer.containsKey(currentStr)) {
				alphaIndexer.put(currentStr, i);
			}
		}
		Set<String> sectionLetters = alphaIndexer.keySet();
		// 将list里面的值放在一个ArrayList 对象当中
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
		alpha.setAlphaIndexer(alphaIndexer);
	}
	/**
	 * Replaces only the shown list. allContactList is unchanged, so later filtering still searches
	 * the constructor's list.
	 */
	public void setAllContactList(List<ContactBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Does not notify observers; the caller must call notifyDataSetChanged for the view to update.
	 */
	public void remove(int position){
		list.remove(position);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and caches child views only when no recycled row is offered; otherwise it
		// reuses the holder stored in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.personal_address_list_selector_item, null);
			holder = new ViewHolder();
			holder.image_view = (ImageView) convertView.findViewById(R.id.image_view);
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.image_view2 = (ImageView) convertView.findViewById(R.id.image_view2);
			holder.linear2 = (LinearLayout) convertView.findViewById(R.id.linear2);
			holder.checkBox1 = (CheckBox) convertView.findViewById(R.id.checkBox1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactBean cb = list.get(position);
		String name = cb.getDisplayName();
		String number = cb.getPhoneNum();
		// A value of 1 shows the marker icon and any other value hides it. Both branches are
		// needed because recycled rows keep their previous visibility.
		if(cb.getIsVoip() == 1){
			holder.image_view2.setVisibility(View.VISIBLE);
			holder.image_view2.setBackgroundResource(R.drawable.v);
		}else{
			holder.image_view2.setVisibility(View.GONE);
		}
		holder.name.setText(name);
		holder.number.setText(number);
		convertView.setId(position);
		// A photo id of 0 means a default picture based on the number. Otherwise the photo is read
		// from the contacts provider by contact id and decoded on the UI thread for each bind.
		if (0 == cb.getPhotoId()){
			Util.SetDefaultPic(ctx,number, holder.image_view);
		} else {
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cb.getContactId());
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(), uri);
			Bitmap contactPhoto = BitmapFactory.decodeStream(input);
			holder.image_view.setImageBitmap(contactPhoto);
			// The stream is closed after decoding, and close errors are ignored.
			if (input != null){
				try {
					input.close();
				} catch (IOException e) {

				}
			}
		}

		// 当前汉语拼音首字母
		String currentStr = getAlpha(cb.getSortKey());
		// 上一个汉语拼音首字母，如果不存在为" "
		String previewStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).getSortKey()) : " ";
		// Shows a header when this row's initial differs from the previous row's. For rows "Anna",
		// "Alan", "Bob": row 0 compares against " " and shows "A", row 1 hides its header, and row
		// 2 shows "B". getAlpha never returns " ", so the first row always gets a header.
		if (!previewStr.equals(currentStr)) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(currentStr);
		} else {
			holder.alpha.setVisibility(View.GONE);
		}
		// Re-set on each bind so the listener captures this row's position. The key is rebuilt
		// from list at click time.
		holder.checkBox1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				if(cb.isChecked()){
					cb.setButtonDrawable(R.drawable.check_remember);
					map.put(list.get(position).getDisplayName()+"#"+list.get(position).getPhoneNum()+"#"+list.get(position).getContactId()+"#"+list.get(position).getPhotoId(),"1");
					Intent intent = new Intent("com.bramero.voipapp10");
					intent.putExtra("type", 0);
					intent.putExtra("event", 1);
					intent.putExtra("todo", 0);
					intent.putExtra("name",list.get(position).getDisplayName()+"#"+list.get(position).getPhoneNum()+"#"+list.get(position).getContactId()+"#"+list.get(position).getPhotoId());
					ctx.sendBroadcast(intent);
				}else{
					cb.setButtonDrawable(R.drawable.check_unremember);
					map.put(list.get(position).getDisplayName()+"#"+list.get(position).getPhoneNum()+"#"+list.get(position).getContactId()+"#"+list.get(position).getPhotoId(), "0");
					Intent intent = new Intent("com.bramero.voipapp10");
					intent.putExtra("type", 0);
					intent.putExtra("event", 1);
					intent.putExtra("todo", 1);
					intent.putExtra("name",list.get(position).getDisplayName()+"#"+list.get(position).getPhoneNum()+"#"+list.get(position).getContactId()+"#"+list.get(position).getPhotoId());
					ctx.sendBroadcast(intent);
				}
			}
		});

		// A row tap flips the checkbox by code and repeats the map update and broadcast itself,
		// because setChecked does not fire the checkbox's click listener.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHolder vhs = (ViewHolder) v.getTag();
				boolean checked = vhs.checkBox1.isChecked();				
				if (checked == false) {
					vhs.checkBox1.setChecked(true);
					vhs.checkBox1.setButtonDrawable(R.drawable.check_remember);
					map.put(list.get(position).getDisplayName()+"#"+list.get(position).getPhoneNum()+"#"+list.get(position).getContactId()+"#"+list.get(position).getPhotoId(), "1");
					Intent intent = new Intent("com.bramero.voipapp10");
					intent.putExtra("type", 0);
					intent.putExtra("event", 1);
					intent.putExtra("todo", 0);
					intent.putExtra("name",list.get(position).getDisplayName()+"#"+list.get(position).getPhoneNum()+"#"+list.get(position).getContactId()+"#"+list.get(position).getPhotoId());
					ctx.sendBroadcast(intent);
				} else {
					vhs.checkBox1.setChecked(false);
					vhs.checkBox1.setButtonDrawable(R.drawable.check_unremember);
					map.put(list.get(position).getDisplayName()+"#"+list.get(position).getPhoneNum()+"#"+list.get(position).getContactId()+"#"+list.get(position).getPhotoId(), "0");
					Intent intent = new Intent("com.bramero.voipapp10");
					intent.putExtra("type", 0);
					intent.putExtra("event", 1);
					intent.putExtra("todo", 1);
					intent.putExtra("name",list.get(position).getDisplayName()+"#"+list.get(position).getPhoneNum()+"#"+list.get(position).getContactId()+"#"+list.get(position).getPhotoId());
					ctx.sendBroadcast(intent);
				}	
			}
		});
		// Restores the checkbox from the map; a missing key means unchecked.
		if(map.get(list.get(position).getDisplayName()+"#"+list.get(position).getPhoneNum()+"#"+list.get(position).getContactId()+"#"+list.get(position).getPhotoId()) !=null){
			if(map.get(list.get(position).getDisplayName()+"#"+list.get(position).getPhoneNum()+"#"+list.get(position).getContactId()+"#"+list.get(position).getPhotoId()).equals("0")){
				holder.checkBox1.setChecked(false);
				holder.checkBox1.setButtonDrawable(R.drawable.check_unremember);					
			}else{
				holder.checkBox1.setChecked(true);
				holder.checkBox1.setButtonDrawable(R.drawable.check_remember);
			}
		}else{
			holder.checkBox1.setChecked(false);
			holder.checkBox1.setButtonDrawable(R.drawable.check_unremember);
		}
		// The activity's sendNames list then decides the final state. A key in it is checked and
		// stored as "1"; any other key is unchecked and stored as "0". This replaces the result of
		// the block above on every bind.
		List<String> sendNames = ((PrivateSelectorActivity)ctx).sendNames;
		boolean exist = sendNames.contains(list.get(position).getDisplayName()+"#"+list.get(position).getPhoneNum()+"#"+list.get(position).getContactId()+"#"+list.get(position).getPhotoId());
		if(exist){
			map.put(list.get(position).getDisplayName()+"#"+list.get(position).getPhoneNum()+"#"+list.get(position).getContactId()+"#"+list.get(position).getPhotoId(), "1");
			holder.checkBox1.setChecked(true);
			holder.checkBox1.setButtonDrawable(R.drawable.check_remember);
		}else{
			map.put(list.get(position).getDisplayName()+"#"+list.get(position).getPhoneNum()+"#"+list.get(position).getContactId()+"#"+list.get(position).getPhotoId(), "0");
			holder.checkBox1.setChecked(false);
			holder.checkBox1.setButtonDrawable(R.drawable.check_unremember);
		}
		// Re-stores the holder so the row click listener can read the checkbox through getTag.
		convertView.setTag(holder);
		return convertView;
	}


	/**
	 * Returns the uppercased first character of the trimmed string if it is an ASCII letter,
	 * otherwise "#". For example, " bob" gives "B", "3x" gives "#", and null or blank gives "#".
	 * The pattern is compiled on every call.
	 */
	private String getAlpha(String str) {
		String  sortStr = "#";
		if (str == null) {
			return sortStr;
		}
		if (str.trim().length() == 0) {
			return sortStr;
		}
		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			sortStr = (c + "").toUpperCase();
		}
		return sortStr;
	}

	/**
	 * 删除联系人
	 */
	private void delContact(Context context, String name){
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		long rawContactId = 1;
		ContentProviderOperation op1 = ContentProviderOperation.newDelete(
				ContentUris.withAppendedId(
						ContactsContract.RawContacts.CONTENT_URI, rawContactId) )
				.build();
		operations.add(op1);
		try{			
			// Deletes raw contacts whose _ID equals the name argument, then asks the activity to
			// refresh. Any exception from the delete or the refresh is swallowed.
			String where = ContactsContract.RawContacts._ID + " =?";
			String[] whereparams=new String[]{name};
			ctx.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, where, whereparams);
			weak.get().updateList();
		}catch(Exception e){

		}
	}
	/**
	 * Caches a row's child views in its tag so findViewById runs only on inflation.
	 */
	private static class ViewHolder{
		TextView name;
		TextView number;
		TextView alpha;		
		ImageView image_view;
		ImageView image_view2;
		LinearLayout linear2;
		CheckBox checkBox1;
	}
	@Override
	public Filter getFilter() {
		Filter filter = new Filter(){
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Runs on the UI thread and swaps in the filtered copy. From then on, remove() no
				// longer affects allContactList. An empty result invalidates the data set instead
				// of reporting a change.
				list = (ArrayList<ContactBean>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}				
			}
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Keeps each contact whose phone number, display name, pinyin or letter pinyin
				// contains the string. The match is case-sensitive. An empty string matches every
				// contact because indexOf("") is 0. For example, "13" keeps any contact whose
				// number contains "13".
				String filterString = constraint.toString();
				filterNum = filterString;
				FilterResults filterResults = new Filter.FilterResults();
				List<ContactBean> contactList = new ArrayList<ContactBean>();
				if(allContactList != null && allContactList.size() != 0){
					for(ContactBean cb:allContactList){
						if(cb.getPhoneNum().indexOf(filterString)>-1||
								cb.getDisplayName().indexOf(filterString)>-1||
								cb.getPinyin().indexOf(filterString)>-1||
								cb.getLetterPinyin().indexOf(filterString)>-1)
							contactList.add(cb);
					}
				}
				filterResults.values = contactList;
				filterResults.count = contactList.size();
				return filterResults;
			}			
		};
		return filter;
	}
}
