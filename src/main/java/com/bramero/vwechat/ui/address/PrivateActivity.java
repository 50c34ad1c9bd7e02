/*
 * Loads the phone's contacts asynchronously, one row per phone number, sorted by sort key. Each
 * contact becomes a ContactBean with a pinyin name and initials, and is kept once per contact id.
 * Each query result appends only contacts whose id is not yet in contactIdMap. The first batch
 * creates the adapter and alphabet bar, and later batches feed the grown list to that adapter.
 * Search text filters through the adapter. Scrolling to the end, a broadcast on the registered
 * action, or updateList re-runs the query. The back key is turned into a broadcast.
 */
package com.bramero.vwechat.ui.address;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.model.ContactBean;
import com.bramero.vwechat.ui.address.adpater.ContactHomeAdapter;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.demoaddress.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 个人
 */
public class PrivateActivity extends Activity {

	private ListView personList;
	private QuickAlphabeticBar alpha;
	private AsyncQueryHandler asyncQuery;
	private List<ContactBean> list = new ArrayList<ContactBean>();// 此时list集合已经按照名字升序排列
	/**
	 * Ids already in list, so a repeated query adds only contacts not yet loaded.
	 */
	private Map<Integer, ContactBean> contactIdMap = new HashMap<Integer, ContactBean>();
	private ContactHomeAdapter adapter;
	private Broad broad;
	private ACache mCache;
	private EditText search_text;
	private IntentFilter disFilter;// 广播用到的
	int i = 0;
	String voipPhone = "";

	private int count = 0;
	private int limit = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_voip_list);
		personList = (ListView) this.findViewById(R.id.acbuwa_list);
		alpha = (QuickAlphabeticBar) this.findViewById(R.id.fast_scroller);
		asyncQuery = new MyAsyncQueryHandler(getContentResolver());
		mCache = ACache.get(this);
		voipPhone = mCache.getAsString("test_key");
		broad = new Broad();
		disFilter = new IntentFilter("com.bramero.voipapp21");
		this.registerReceiver(broad, disFilter);

		initView();
		initS();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broad);
	}

	/**
	 * The query returns one row per phone number, and results arrive in onQueryComplete.
	 */
	private void initS() {
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = { ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY };
		// Token 0 and no selection; sorting by the localized sort key yields names in the order
		// the alphabet bar expects.
		asyncQuery.startQuery(0, null, uri, projection,
				null, null, "sort_key"
						+ " COLLATE LOCALIZED asc");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a limit/offset clause from a page index: i = 2 gives start 100, end 150 and " limit
	 * 150 offset 100".
	 */
	String getLimt(int i) {
		int start = i * 50;
		int end = (i + 1) * 50;
		String limit = " limit " + end + " offset " + start;

		return limit;
	}

	private void initView() {
		search_text = (EditText) this.findViewById(R.id.search_text);
	}

	private void initEvent() {
		// The watcher calls the adapter's filter, so initEvent runs only after setAdapter has
		// created it.
		search_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				adapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		personList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// An empty list triggers no reload.
				if (!list.isEmpty()) {
					try {
						// When the last row is visible the query re-runs; known ids are skipped,
						// so only unseen contacts are appended and otherwise nothing changes.
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							limit++;
							initS();
						}
					} catch (Exception e) {
					}
				}
			}

		});
	}

	/**
	 * 为ListView填充适配器
	 */
	private void setAdapter(List<ContactBean> list) {
		// The first batch creates the adapter and binds the alphabet bar to the list; later
		// batches hand the grown list to the existing adapter.
		if (adapter == null) {
			adapter = new ContactHomeAdapter(PrivateActivity.this,
					PrivateActivity.this, list, alpha);
			personList.setAdapter(adapter);
			alpha.init(PrivateActivity.this);
			alpha.setListView(personList);
			alpha.setHight(alpha.getHeight());
			alpha.setVisibility(View.VISIBLE);
			// 显示列表中共有多少项
			search_text.setHint("搜索" + list.size() + "位联系人");
		} else {
			adapter.setAllContactList(list);
			adapter.setAlpha(list, alpha);
			adapter.notifyDataSetChanged();
			alpha.init(PrivateActivity.this);
			alpha.setListView(personList);
			alpha.setHight(alpha.getHeight());
			alpha.setVisibility(View.VISIBLE);
			// 显示列表中共有多少项
			search_text.setHint("搜索" + list.size() + "位联系人");
		}
	}

	/** 通讯录的查询handler类 */
	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A null or empty cursor changes nothing; any non-null cursor is closed.
			if (cursor != null && cursor.getCount() > 0) {
				Map<Integer, ContactBean> contactIdMaps = new HashMap<Integer, ContactBean>();
				List<ContactBean> lists = new ArrayList<ContactBean>();
				cursor.moveToFirst(); // 游标移动到第一项
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String name = cursor.getString(1);
					// Spaces are stripped from the number, e.g. "12 34" becomes "1234".
					String number = cursor.getString(2).replace(" ", "");
					String sortKey = cursor.getString(3);
					int contactId = cursor.getInt(4);
					Long photoId = cursor.getLong(5);
					String lookUpKey = cursor.getString(6);
					// 已加载过的联系人不重复添加
					if (!contactIdMap.containsKey(contactId)
							&& !contactIdMaps.containsKey(contactId)) {
						// A contact with several numbers keeps only its first row in sort order,
						// since later rows share its id.
						ContactBean cb = new ContactBean();
						cb.setDisplayName(name);
						cb.setPhoneNum(number);
						cb.setSortKey(sortKey);
						cb.setContactId(contactId);
						cb.setPhotoId(photoId);
						cb.setLookUpKey(lookUpKey);
						cb.setPinyin(getFullName(name));
						// If extracting initials throws, e.g. for a character above 128 with no
						// reading, the full name is used instead.
						try {
							cb.setLetterPinyin(getFirstLetterFromChinese(name));
						} catch (Exception e) {
							cb.setLetterPinyin(name);
						}
						lists.add(cb);
						contactIdMaps.put(contactId, cb);
					}
				}
				// Only batches that add contacts update the list, and contactIdMap is extended in
				// the same step so the next query skips them.
				if (lists.size() > 0) {
					list.addAll(lists);
					contactIdMap.putAll(contactIdMaps);
					setAdapter(list);
					// Re-run after every batch that added contacts, once the adapter exists.
					initEvent();
				}
				cursor.close();
			} else if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * The query is asynchronous, so the notify redraws the current list before new rows arrive.
	 */
	public void updateList() {
		initS();
		initEvent();
		adapter.notifyDataSetChanged();
	}

	// 取得字符串的汉语拼音,例如:你好,则返回nihao
	public String getFullName(String chinese) {
		// The default format appends tone digits, which replaceAll removes; on a format error the
		// result is "".
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		String fullName = "";
		try {
			fullName = PinyinHelper
					.toHanYuPinyinString(chinese, format, "", true).replaceAll("\\d", "");
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return fullName;
	}

	/**
	 * @param chinese
	 *            传入的汉字
	 * @return 传入的汉字的拼音首字母
	 * */
	public static String getFirstLetterFromChinese(String chinese) {
		// 提取每个汉字的首字母
		String pinYin = "";
		char[] nameChar = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			// Characters above 128 become the first letter of their first reading, and others are
			// kept, e.g. "张a" gives "za".
			if (nameChar[i] > 128) {
				try {
					pinYin += PinyinHelper.toHanyuPinyinStringArray(
							nameChar[i], defaultFormat)[0].charAt(0);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pinYin += nameChar[i];
			}
		}
		return pinYin;
	}

	@Override
	public boolean onKeyDown(int keyCode,
			KeyEvent event) {
		// Every back key event, repeats included, is consumed and broadcast with type 5.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("131222231");
			Intent intent = new Intent("com.bramero.voipapp9");
			intent.putExtra("type", 5);
			sendBroadcast(intent);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);

		}
	}

	public class Broad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast on the registered action re-runs the query, appending only contacts
			// not yet in contactIdMap.
			initS();
		}

	}
}
