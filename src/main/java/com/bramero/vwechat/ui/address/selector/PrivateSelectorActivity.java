/*
 * Lists the phone's contacts for picking, with one row per contact. Each row carries its first
 * number, its pinyin, its initials and a VoIP flag set when the number appears in a cached string.
 * An AsyncQueryHandler loads rows off the main thread. Each completed query merges only contacts
 * not seen before into the shared list and id map, then binds or refreshes the adapter and the
 * alphabet side bar. Search text goes to the adapter's filter. Scrolling to the bottom re-runs the
 * query, and selection changes arrive by broadcast as in the enterprise picker.
 */
package com.bramero.vwechat.ui.address.selector;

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
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.model.ContactBean;
import com.bramero.vwechat.ui.address.selector.adapter.PrivateSelectorAdapter;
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

public class PrivateSelectorActivity extends  Activity{

	private QuickAlphabeticBar alpha; // 拼音检索
	private ListView personList;
	private EditText search_text;
	private PrivateSelectorAdapter adapter;
	private List<ContactBean> list = new ArrayList<ContactBean>();
	/**
	 * Every contact id already added to list, across all queries, so a re-run of initS never adds
	 * a contact twice.
	 */
	private Map<Integer, ContactBean> contactIdMap = new HashMap<Integer, ContactBean>();
	private AsyncQueryHandler asyncQuery;
	int i = 0;
	private ACache  mCache;
    /**
     * Cached text read once in onCreate. A contact counts as VoIP when its number is a substring
     * of it.
     */
    String voipPhone = "";
    /**
     * Page counter raised by the bottom-of-list scroll handler.
     */
    private int limit;
	private Broad broad;
	private IntentFilter disFilter;
	public int nums = 0;
	public List<String> sendNames = new ArrayList<String>();
	private int type;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_voip_list);
		personList = (ListView) findViewById(R.id.acbuwa_list);
		alpha = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		asyncQuery = new MyAsyncQueryHandler(getContentResolver());
		mCache = ACache.get(this);
		voipPhone= mCache.getAsString("test_key");
		
		broad = new Broad();
		disFilter = new IntentFilter("com.bramero.voipapp11");
		registerReceiver(broad, disFilter);
		initS();
		initView();
	}
	
	 @Override
		protected void onDestroy() {
			super.onDestroy();
			unregisterReceiver(broad);
		}
    
  //查询联系人数据 
    private void initS() { 
        Uri uri = Phone.CONTENT_URI;   
        String[] projection = { 
                Phone._ID, 
                Phone.DISPLAY_NAME, 
                Phone.NUMBER, 
                Phone.SORT_KEY_PRIMARY, 
                Phone.CONTACT_ID, 
                Phone.PHOTO_ID, 
                Phone.LOOKUP_KEY,
                
        };  
        // Token 0 and a null cookie are unused by onQueryComplete. The column order of projection
        // must match the fixed indexes 0 to 6 it reads.
        asyncQuery.startQuery(0, null, uri, projection, null, null,"sort_key COLLATE LOCALIZED asc"); 
    } 
    
    /**
     * For page 2: offset = 100, end = 150, giving " limit 150 offset 100".
     */
    String getLimt(int page){
    	int offset = page*50;
    	int end =(page+1)*50;
    	String  limit= " limit "+end+" offset "+offset; 
    	return limit;
    }  


	private void initView() {

		search_text = (EditText) findViewById(R.id.search_text); 

	}

	 
	/**
	 * Runs after each query that added rows, and from updateList. It needs the adapter to exist
	 * already, because a text change calls its filter.
	 */
	private void initEvent(){
		

		search_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				adapter.getFilter().filter(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		personList.setOnScrollListener(new AbsListView.OnScrollListener(){


			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				//滚动到底部加载数据
				if(!list.isEmpty()){
				  try{
					if(view.getLastVisiblePosition() == view.getCount()-1){
					   limit=limit+1;
					   initS();
					}
				 }catch(Exception e){
					 
				 }
			  }
				
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {


			}});
		
		
		
	}
	
	/**
	 * The first call creates the adapter and binds the alphabet bar to the list. Later calls hand
	 * the grown list to the same adapter. Both paths reset the bar and show the total count in the
	 * search hint.
	 */
	private void setAdapter(List<ContactBean> list) {
		if (adapter == null) {
			adapter = new PrivateSelectorAdapter(this, list, alpha);
			personList.setAdapter(adapter);
			alpha.init(PrivateSelectorActivity.this);
			alpha.setListView(personList);
			alpha.setHight(alpha.getHeight());
			alpha.setVisibility(View.VISIBLE);
			search_text.setHint("搜索" + list.size() + "位联系人");
		} else {
			adapter.setAllContactList(list);
			adapter.setAlpha(list, alpha);
			adapter.notifyDataSetChanged();
			alpha.init(PrivateSelectorActivity.this);
			alpha.setListView(personList);
			alpha.setHight(alpha.getHeight());
			alpha.setVisibility(View.VISIBLE);
			search_text.setHint("搜索" + list.size() + "位联系人");
		}
	}


	// 查询数据库
	private class MyAsyncQueryHandler extends AsyncQueryHandler { 
        public MyAsyncQueryHandler(ContentResolver cr) { 
            super(cr); 
        } 
        @Override 
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) { 
            // An empty or null result leaves the list, the adapter and the listeners untouched.
            if (cursor != null && cursor.getCount() > 0) { 
            	Map<Integer, ContactBean> contactIdMaps = new HashMap<Integer, ContactBean>();
                List<ContactBean> lists = new ArrayList<ContactBean>();
                cursor.moveToFirst(); // 游标移动到第一项
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i); // 游标移动到指定位置
                    String name = cursor.getString(1);
                    // Spaces are stripped so that the substring test against voipPhone compares
                    // digits only.
                    String number = cursor.getString(2).replace(" ", "");
                    String sortKey = cursor.getString(3);
                    int contactId = cursor.getInt(4);
                    Long photoId = cursor.getLong(5);
                    String lookUpKey = cursor.getString(6);
                    
                    // 同一联系人只保留第一个号码
                    if(!contactIdMap.containsKey(contactId) && !contactIdMaps.containsKey(contactId)){
                    	 ContactBean cb = new ContactBean();
                        cb.setDisplayName(name);
                        cb.setPhoneNum(number);
                        cb.setSortKey(sortKey);
                        cb.setContactId(contactId);
                        cb.setPhotoId(photoId);
                        cb.setLookUpKey(lookUpKey);
                        cb.setPinyin(getFullName(name));
                       try {
                    	if(voipPhone.indexOf(cb.getPhoneNum())>-1)
                    		cb.setIsVoip(1);
                    	
                        cb.setLetterPinyin(getFirstLetterFromChinese(name));
                        } catch (Exception e) {
                        	// Any exception in the VoIP test or the initials step leaves the raw
                        	// name as the letter key; the contact is still added.
                        	cb.setLetterPinyin(name);
                        }
                        lists.add(cb);
                        contactIdMaps.put(contactId, cb); 
                    }

                }
                // The shared list and map are changed only when this batch found new contacts, and
                // only then are the adapter and the listeners refreshed.
                if(lists.size()>0){
                	  list.addAll(lists);
                      contactIdMap.putAll(contactIdMaps);
                      setAdapter(list);
                      initEvent();
                }
                cursor.close();
            } 
        } 
    } 
	//加载数据
	public void updateList(){
		initS();
		initEvent();
		adapter.notifyDataSetChanged();
	}
	//获取汉语拼音
	public String getFullName(String name ) {
		HanyuPinyinOutputFormat spellFormat=new HanyuPinyinOutputFormat();//转换拼音类  
		String fullName="";
		try {
			fullName=PinyinHelper.toHanYuPinyinString(name, spellFormat,"", true).replaceAll("\\d","");
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		} 
		return fullName;
	}
	
	 //获取汉语首字母 多音字存在问题
	public static String getFirstLetterFromChinese(String chinese) {
		String hanyuPinYin="";
		char[] chars = chinese.toCharArray();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		// 设置不带声调的格式,如果想带声调，设置WITH_TONE_NUMBER,WITH_TONE_MARK
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] > 128) { // 判断中英文
				try {
					// 取拼音首字母
					String[] hanyuPinyinStringArray = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
					hanyuPinYin+=hanyuPinyinStringArray[0].charAt(0);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}

			} else {
				hanyuPinYin=hanyuPinYin+chars[i];
			}
		}
		return hanyuPinYin;
	}
	 
	 // ********退出键监听
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Consumes only the first back press and asks the parent screen, by broadcast, to
			// close.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				// 广播关闭界面
				Intent intent = new Intent("com.bramero.voipapp10");
				intent.putExtra("type", 0);
				sendBroadcast(intent);
				return true;
			} else
				return super.onKeyDown(keyCode, event);
		}
		
// 广播接受获取点击信息
		public class Broad extends BroadcastReceiver {

			@Override
			public void onReceive(Context ctx, Intent intent) {
				// Type 0 adds a name, 1 removes one, 2 shows the five-member limit, and 4 replaces
				// the list from "sendName". Afterwards every listed name is marked "1" in the
				// adapter map.
				int type = intent.getIntExtra("type", 0);
				String name = intent.getStringExtra("name");
				if (type == 0) {
					nums++;
					sendNames.add(name);

				} else if (type == 1) {
					nums--;
					sendNames.remove(name);
				} else if (type == 2) {
					Toast.makeText(PrivateSelectorActivity.this, "最多只能选择5个成员",
							1500).show();
				} else if (type == 4) {
					sendNames = intent.getStringArrayListExtra("sendName");
					nums = sendNames.size();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				if (adapter != null) {
					for (String sendName : sendNames) {
						adapter.map.put(sendName, "1");
					}
					adapter.notifyDataSetChanged();
				}

			}

		}

}
