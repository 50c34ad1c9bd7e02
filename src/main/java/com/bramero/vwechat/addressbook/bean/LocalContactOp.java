/*
 * Keeps the phone's contacts in memory for search-as-you-type, one list per logged-in account.
 * initLocalContacts reads the system phone table on a single background thread and builds
 * ContactBeanTemp objects, whose setters derive the pinyin and T9 strings. It stores the list in
 * an LRU cache keyed by LoginUtil.getLN(), and getLocalContactsBySearch filters that list. A
 * search made before a list is stored for the current key returns an empty result.
 */
package com.bramero.vwechat.addressbook.bean;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import androidx.collection.LruCache;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.util.ToPinYin;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地联系人操作类
 * 
 */
@NotProguard
public class LocalContactOp {

	/**
	 * The application context is kept, so the singleton holds no Activity.
	 */
	private final Context ctx;

	private static volatile LocalContactOp instance = null;

	/**
	 * One worker thread, so contact loads run one after another and off the caller's thread.
	 */
	ExecutorService transThread = Executors.newSingleThreadExecutor();
    private final LruCache<String, ArrayList<ContactBeanTemp>> mMemoryCache;
	/**
	 * Set while a load runs so initLocalContacts ignores repeat calls; cleared in the finally
	 * block.
	 */
	private boolean isDoingSearch=false;


	private LocalContactOp(Context ctx) {
		if (ctx == null) {
			ctx = VWeChatApplication.getApplication();
		}
		this.ctx = ctx.getApplicationContext();
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The cache budget is an eighth of the heap limit in bytes, the same unit sizeOf returns.
        final int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, ArrayList<ContactBeanTemp>>(cacheSize) {
			@Override
            protected int sizeOf(String key, ArrayList<ContactBeanTemp> value) {
            	// An entry weighs the byte length of all its contacts' toString output joined, so
            	// the cache measures the text held rather than counting lists.
            	String valueStr = "";
            	for (int i = 0; i < value.size(); i++) {
					valueStr = valueStr + value.get(i).toString();
				}
                return valueStr.getBytes().length;
            }
        };
	}

	/**
	 * Double-checked locking on a volatile field; only the first call uses the context, and null
	 * falls back to the application.
	 */
	public static LocalContactOp getInstance(Context ctx) {
		if (instance == null) {
			synchronized (LocalContactOp.class) {
				if (instance == null) {
					instance = new LocalContactOp(ctx);
				}
			}
		}
		return instance;
	}

	/**
	 * 按号码或T9拼音搜索本地联系人，最多返回100条
	 */
	public ArrayList<ContactBeanTemp> getLocalContactsBySearch(String key){
		// Reads the list for the current login; if none is stored, an empty list is searched.
		ArrayList<ContactBeanTemp> datas = mMemoryCache.get(LoginUtil.getLN());
		if (datas == null) {
			datas  = new ArrayList<ContactBeanTemp>();
		}
		ArrayList<ContactBeanTemp> result = new ArrayList<ContactBeanTemp>();
		if (key != null) {
			// Null keys and one-character keys give an empty list.
			if (key.length() < 2) {
				return result;
			}
			// A key starting with 1 is taken as a phone number and matched as a prefix of each
			// stored number.
			if (key.startsWith("1")) {
				for (ContactBeanTemp contactBean : datas) {
					// An exception from one contact is printed and that contact is skipped; the
					// loop goes on.
					try {
						if (contactBean.getNumber().startsWith(key)) {
							result.add(contactBean);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				for (ContactBeanTemp contactBean : datas) {
					try {
						// A contact matches if its first-letter T9 contains the key, or if it
						// contains the key's first character while the full T9 contains the whole
						// key.
						if ((contactBean
								.getSpellT9First().contains(
										key.substring(0, 1)) && contactBean
								.getSpellT9().contains(key))
								|| contactBean.getSpellT9First().contains(key)) {
							// Matched only by initials: resultIndex lists where each matched
							// character's syllable starts in spell. If 张 and 三 spell zhang and
							// san, spell is zhangsan, and the key matches both initials at 0, the
							// first syllable is found at 0 and the next sits at 0+5, giving 0-5.
							if (contactBean.getSpellT9First().contains(key)
									&& !contactBean.getSpellT9().contains(key)) {// 无全拼,有首拼.存name，仅display
								int first = contactBean.getSpellT9First()
										.indexOf(key);
								String index = "";
								int lastKey = 0;
								String pinY = "";
								for (int i = first; i < first + key.length(); i++) {// 遍历first
									String current = contactBean
											.getName()
											.replace(" ", "")
											.toCharArray()[i] + "";
									current = ToPinYin.getFullSpell(current);
									if (i == first) {
										lastKey = contactBean.getSpell()
												.indexOf(current);
									} else {
										lastKey = lastKey + pinY.length();
									}
									index = index
											+ lastKey
											+ "-";
									pinY = current;
								}
								if (index.endsWith("-")) {
									index = index.substring(0,
											index.lastIndexOf('-'));
								}
								contactBean.setResultIndex(index);
								result.add(contactBean);
							} else {// 有全拼.存spell，仅display
								// Matched in the full T9: resultIndex lists each matched position,
								// so a key of length 3 found at 2 gives 2-3-4.
								if (contactBean.getSpellT9().contains(key)) {
									int position = contactBean.getSpellT9()
											.indexOf(key);
									int length = key.length();
									String index = "";
									for (int i = position; i < length + position; i++) {
										index = index + i + "-";
									}
									if (index.endsWith("-")) {
										index = index.substring(0,
												index.lastIndexOf('-'));
									}
									contactBean.setResultIndex(index);
									result.add(contactBean);
								}
							}
							// Stops at 100 matches.
							if (result.size() == 100) {
								return result;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return result;
	}

	/**
	 * 初始化本地联系人数据
	 */
	public void initLocalContacts() {

		if(isDoingSearch){//避免重复请求联系人数据
			return;
		}
		transThread.submit(new Runnable() {
			@Override
			public void run() {
                isDoingSearch=true;
				try {
					// data1数据【_id,display_name,data1,sort_key,contact_id,photo_uri】
					ArrayList<ContactBeanTemp> contactList=new ArrayList<ContactBeanTemp>();
					Uri contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI; // 联系人的Uri
					String[] projection=new String[]{
							Phone._ID,
							Phone.DISPLAY_NAME,
							Phone.NUMBER,
							"sort_key",
							Phone.CONTACT_ID,
							"photo_uri"
					};
					// Each phone-table row is one number, so a contact with several numbers yields
					// several entries, ordered by sort_key with localized collation.
					Cursor cursor = VWeChatApplication.getApplication().getContentResolver().query(contactUri,
							projection,
							null, null, "sort_key" + " COLLATE LOCALIZED asc");
					while (cursor.moveToNext()) {
						ContactBeanTemp contact=new ContactBeanTemp();
						contact.setId(cursor.getString(cursor.getColumnIndex(Phone._ID)));
						// setName also fills spell, firstSpell and their T9 forms.
						contact.setName(cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME)));
						// Spaces are removed so that the number prefix search compares digits
						// only.
						contact.setNumber(cursor.getString(cursor.getColumnIndex(Phone.NUMBER)).replaceAll(" ",""));
						contact.setIcon(cursor.getString(cursor.getColumnIndex("photo_uri")));

						contactList.add(contact);
					}
					cursor.close();
					// The new list replaces whatever was cached for this login.
					putLocalContact(contactList);
				} catch (Exception e) {

				} finally {
                    // Cleared even after a failed load, so later calls are not blocked.
                    isDoingSearch=false;
				}
			}
		});
	}

	public void putLocalContact(ContactBeanTemp contactBean) {
		// Appends one contact to the current login's list and puts the list back, so the cache
		// weighs the grown entry again.
		ArrayList<ContactBeanTemp> datas = mMemoryCache.get(LoginUtil.getLN());
		if (datas == null) {
			datas  = new ArrayList<ContactBeanTemp>();
		}
		datas.add(contactBean);
		mMemoryCache.put(LoginUtil.getLN(), datas);
	}
	/**
	 * 填装数据
	 * @param datas
     */
	public void putLocalContact(ArrayList<ContactBeanTemp> datas) {
		// Replaces the current login's list outright.
		mMemoryCache.put(LoginUtil.getLN(), datas);
	}

}
