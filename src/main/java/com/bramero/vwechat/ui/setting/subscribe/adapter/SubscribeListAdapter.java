/*
 * Shows a sorted, deduplicated list of subscribed apps in a pinned-section list view, with group
 * header rows, app rows and fixed rows, and opens the chosen app when a row is tapped. The
 * constructor builds the items through refreshItems, which also gives the alphabetic side bar each
 * first letter's start position. getView binds rows from the cache or a default icon and tags each
 * icon with its URL. The scroll callbacks then find those tagged icons to download images only
 * while the list is idle. Taps on HTML apps may go through openService, which fetches a token in
 * the background before launching a browser or another app.
 */
package com.bramero.vwechat.ui.setting.subscribe.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.PinYinUtils;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.im.serverno.ServiceNoIMActivity;
import com.bramero.vwechat.ui.im.util.CircleImageView;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.setting.subscribe.util.ImageDownLoader;
import com.bramero.vwechat.ui.setting.subscribe.util.Item;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.widget.PinnedSectionListView;
import com.bramero.vwechat.util.widget.QuickAlphabeticBar;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class SubscribeListAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter,AbsListView.OnScrollListener  {

	/** Remote image downloader */
	private final ImageDownLoader imageLoader;
	
	/** Whether the first visible images still need to be loaded */
	private boolean imagesPending = true;

	/** Inflater to use when creating views */
	protected LayoutInflater inflater = null;

	/** List of items in the adapter */
	private final List			 items = new ArrayList();
	
	public Context context;
	/**
	 * Updated by onScroll on every scroll, so onScrollStateChanged can load images for the range
	 * that is visible when scrolling stops.
	 */
	private int firstVisibleItem;
	private int visibleItemCount;
	PinnedSectionListView listView;
	
	LoadingDialog loadingDialog;
	/**
	 * Maps each first letter to the position of the first item with that letter; it is handed to
	 * the alphabetic bar so a tap on a letter can scroll there.
	 */
	private HashMap alphaIndexer;
	private String[] sections;

	public SubscribeListAdapter(final Context context,
			PinnedSectionListView listView, List firstList,List itemList,
			QuickAlphabeticBar alpha) {

		this.context = context;
		inflater = LayoutInflater.from(context);
		// 去重并排序后填充列表
		refreshItems(firstList,itemList,alpha);
		this.listView = listView;
		imageLoader = new ImageDownLoader(context);
		listView.setOnScrollListener(this);
		
	}

	/**
	 * @param startIndex
	 *            index of first list item visible
	 * @param count
	 *            number of list items visible
	 */
	private void loadVisibleImages(final int startIndex, final int count) {
		
		int maxIndex = startIndex + count;
		for(int i = startIndex; i < maxIndex; i++) {
			try {
				// A position past the end throws here, and the catch below ends the loop instead
				// of skipping one row.
				final Item item = (Item)items.get(i);
				final int type = item.getType();
				if (type == 0) {
					if (!StringUtils.isEmpty(item.getImageUrl())) {
						String url = imageUrlOf(item);
						// Finds only an icon that getView has currently bound and tagged with the
						// same URL from imageUrlOf; rows scrolled away or recycled to other URLs
						// return null and are skipped.
						final ImageView imageView = (ImageView) listView
								.findViewWithTag(url);
						if (imageView != null) {
							// Returns a bitmap at once if one is available; otherwise the listener
							// sets it on the same view when the download finishes.
							Bitmap bitmap = imageLoader.loadImage(url, new ImageDownLoader.onImageLoaderListener() {

								@Override
								public void onImageLoaded(Bitmap bitmap, String url) {
									if (bitmap != null) {
										imageView.setImageBitmap(bitmap);
									};
								}
							});
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}else{
								imageView.setImageResource("2".equals(item.getAppType())?R.drawable.work_default_2
										:("3".equals(item.getAppType())?R.drawable.work_default_3 : R.drawable.application_default_icon));
							}
						}
					}
				}
			} catch (Exception e) {
				// Any failure stops the whole pass; for example, startIndex 5 and count 8 try
				// positions 5 to 12, and an error at 9 leaves 10 to 12 unloaded.
				break;
			}
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// No row is enabled for the list's own item clicks, so taps are handled only by the
		// listener getView puts on each app row.
		return false;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// 分组标题类型固定显示
		return viewType == 1;
	}

	/**
	 * Cancels the running image download tasks.
	 */
	public void cancelImageTasks() {
		imageLoader.shutdown();
	}
	
	
	/**
	 * args[0] is either "HTML" or the package name to launch, args[1] is the app id used as the
	 * token's squareId and as the html5Param key, and the optional args[2] is the app name.
	 */
	public void openService(final String... args){
		
		loadingDialog=new LoadingDialog(context, R.style.dialogNeed, "请稍候...");
		loadingDialog.show();
		
		new AsyncTask<Void, Integer, String>(){
			
			protected String doInBackground(Void... unused) {

				HashMap param = new HashMap();
				ACache mCache = ACache.get(context);
				String SSOIP = mCache.getAsString("SSOURL");
				param.put("squareId", args[1]);
				param.put("telNum", LoginUtil.getLN());
				// If no SSO address is cached, the request goes to an empty URL, and an empty or
				// null reply shows the network toast below.
				String result = URLClientUtil.request(param, (SSOIP == null ? "" : SSOIP + "/SSO/SSO/getToken"));
				return result;
			};

			protected void onPostExecute(String result) {
				// Runs on the UI thread after the request, so the dialog is closed before any
				// result is judged.
				loadingDialog.dismiss();
				JSONObject resultJson;
				try {
					if("".equals(result) || null == result){
						UIHelper.showToast(context, "连接异常，请检查网络！");
						return;
					}
					resultJson = new JSONObject(result);
					if (resultJson.getString("result").equals("200")) {
						if("HTML".equals(args[0])){
							
							String[] param = VWeChatApplication.getInstance().html5Param.get(args[1]);
							// Writes the token-bearing URL into the array stored for this app id,
							// so later reads of html5Param see it; if that entry is missing, the
							// exception goes to the catch and shows the retry toast.
							param[0] = resultJson.getString("url");
							VWeChatApplication.getInstance().html5Param.put(args[1], param);
							
							Intent intent = new Intent(context, UnifiedBrowserActivity.class);
							intent.putExtra("app_id", args[1]);
							intent.putExtra("req_type", "system");
							if(args.length > 2){
								intent.putExtra("app_name", args[2]);
							}
							intent.putExtra("url", resultJson.getString("url"));
							
							context.startActivity(intent);
							
						}else{
							
							// The token, phone number and member id travel as extras to the
							// launched package's start intent.
							Intent i = AppUtils.getLaunchIntentForPackage(context, args[0]);
							i.putExtra("FromUserTelNum", LoginUtil.getLN());
							i.putExtra("FromUserId", LoginUtil.getMemberID(context));
							i.putExtra("token", resultJson.getString("token"));
							i.putExtra("src", "v");
							checkUpAddressUtil.openApp(context, i, "system", args[1]);
						}
					} else {
						UIHelper.showToast(context, "数据异常，请重试！");
					}
				} catch (Exception e) {
					UIHelper.showToast(context, "连接异常，请重试！");
				}
				
			}
			
		}.execute();
	
	}
	
	public void refreshItems(List firstList,List itemlist ,QuickAlphabeticBar alpha){
		// Duplicates are dropped according to Item's equals and hashCode, and the caller's list is
		// cleared and refilled, so its order changes too.
		Set set = new HashSet();
		set.addAll(itemlist);
		itemlist.clear();
		itemlist.addAll(set);
		
		// Sorting needs Item to be comparable; it puts rows with the same first letter together,
		// so each letter's first index is where its group starts.
		Collections.sort(itemlist);		
		items.clear();
		items.addAll(itemlist);

		//侧边栏点击进行相应的滚动显示。
		alphaIndexer = new HashMap<String, Integer>();  
		sections = new String[itemlist.size()];  
		  
		for (int i = 0; i < itemlist.size(); i++) {  
		    // 将汉字转换为拼音，并获取首字母  
		    String currentStr = PinYinUtils.getFirstLetter(((Item)itemlist.get(i))  
		            .getAppNamePY());  
		    // 汉字拼音首字母 不同，表示是新的分类  
		    if (!alphaIndexer.containsKey(currentStr)) {  
		        // Only the first occurrence is kept; for sorted letters A, A, B the map becomes
		        // {A: 0, B: 2}.
		        alphaIndexer.put(currentStr, i);  
		    }  
		}  
		  
		Set keySet = alphaIndexer.keySet();  
		Iterator it = keySet.iterator();  
		ArrayList keyList = new ArrayList();  
		while (it.hasNext()) {  
		    keyList.add(it.next());  
		}  
		  
		Collections.sort(keyList);  
		sections = new String[keyList.size()]; // 存储分组首字母的数组；  
		keyList.toArray(sections);  
		  
		  
		// 方法传递给右侧的quickAlphabeticBar;  
		alpha.setAlphaIndexer(alphaIndexer);  
	}

	
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	

	@Override
	public int getViewTypeCount() {
		// Must cover every value Item.getType returns, since getItemViewType passes that value
		// through: 0 for app rows, 1 for headers and 2 for fixed rows.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return ((Item)items.get(position)).getType();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}



	/**
	 * The image view's tag and load key. Spaces are removed, and paths without "http" are made
	 * absolute with the server base URL.
	 */
	private String imageUrlOf(Item item) {
		// Example: " /img/a b.png" becomes "/img/ab.png" and then the server base URL plus that
		// path; anything containing "http" is kept absolute.
		String url = item.getImageUrl().replaceAll(" ", "");
		if(!url.contains("http")){
			url = URLConnect.getUrl(context) + url;
		}
		return url;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatHolder holder = null;

		if (convertView == null) {
			holder = new ChatHolder();
			convertView = inflater.inflate(R.layout.subscribe_list_item, null);
			holder.llTitle = (LinearLayout) convertView.findViewById(R.id.ll_title);
			holder.itemTitle = (TextView) convertView
					.findViewById(R.id.item_title);
			holder.llInfo = (LinearLayout) convertView.findViewById(R.id.ll_info);
			holder.ivImage = (CircleImageView) convertView
					.findViewById(R.id.iv_image_info);
			holder.tvUsername = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.llLine = convertView.findViewById(R.id.ll_line);
			
			convertView.setTag(holder);
		} else {
			holder = (ChatHolder) convertView.getTag();
		}
		
		final Item item = (Item) items.get(position);

		// Type 2 rows show their name and a resource icon; the divider is hidden when the next row
		// is also type 2, or when this is the last row.
		if(item.getType() == 2){
			holder.llTitle.setVisibility(View.GONE);
			holder.llInfo.setVisibility(View.VISIBLE);
			holder.tvUsername.setText(item.toString());
			try{
				final Item item1 = (Item) items.get(position + 1);
				if(item1.getType() == 2){
					holder.llLine.setVisibility(View.GONE);
				}else{
					holder.llLine.setVisibility(View.VISIBLE);
				}
			}catch(IndexOutOfBoundsException e){
				holder.llLine.setVisibility(View.GONE);
			}
			
			
			// A zero resource id leaves whatever image the recycled view already showed.
			if(item.getImageResource() != 0){
				holder.ivImage.setImageResource(item.getImageResource());
			}
			
		} else {
			if(item.getType() == 1){//分组
				holder.llTitle.setVisibility(View.VISIBLE);
				holder.itemTitle.setText(item.toString());
				holder.llInfo.setVisibility(View.GONE);
	
			}else {
				// The rest are type 0 app rows; their divider is hidden when the next row is a
				// header (type 1) or when this is the last row.
				holder.llInfo.setTag("" + position);
				holder.llTitle.setVisibility(View.GONE);
				holder.llInfo.setVisibility(View.VISIBLE);
				holder.tvUsername.setText(item.toString());
				try{
					final Item item1 = (Item) items.get(position + 1);
					if(item1.getType() == 1){
						holder.llLine.setVisibility(View.GONE);
					}else{
						holder.llLine.setVisibility(View.VISIBLE);
					}
				}catch(IndexOutOfBoundsException e){
					holder.llLine.setVisibility(View.GONE);
				}
				
				String url = null;
				if(item.getImageUrl()!=null){  
					url = imageUrlOf(item);
				}else{
					url = "";
				}
				
				int defaultIcon = ("2".equals(item.getAppType()))?R.drawable.work_default_2
						:(("3".equals(item.getAppType()))?R.drawable.work_default_3 : R.drawable.application_default_icon);
				
				// This tag is the key loadVisibleImages uses with findViewWithTag, so it must
				// match imageUrlOf exactly.
				holder.ivImage.setTag(url);
				
				// Only the cache is checked while binding; any download waits for the scroll
				// listener, so fast scrolling does not start a request for every row.
				Bitmap bitmap = imageLoader.getCachedBitmap(url);
				if(bitmap != null){
					holder.ivImage.setImageBitmap(bitmap);
				}else{
					holder.ivImage.setImageResource(defaultIcon);
				}
				holder.llInfo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(item.getType() != 1 && item.getType() != 2){
							if(item.getType() == 0) {
								if("2".equals(item.getAppType())) {
									// App type "2" opens in the browser: a third parameter of "1"
									// means a fresh token URL is fetched through openService,
									// otherwise the stored URL in html5Param[0] is used, and with
									// no entry nothing happens.
									String[] html5Param= VWeChatApplication.getInstance().html5Param.get(item.getAppID());
									if(html5Param != null && html5Param.length > 2 && "1".equals(html5Param[2])) {
										openService("HTML", item.getAppID(), item.getAppName());
									} else if(html5Param != null) {
										Intent intent = new Intent(context, UnifiedBrowserActivity.class);
										intent.putExtra("app_id", item.getAppID());
										intent.putExtra("app_name", item.getAppName());
										intent.putExtra("req_type", "system");
										intent.putExtra("url", html5Param[0]);
										context.startActivity(intent);
									}
								} else if("3".equals(item.getAppType())){
									// App type "3" opens a service-number chat with the app's id,
									// name and image URL.
									Intent intent = new Intent(context, ServiceNoIMActivity.class);
									intent.putExtra("app_id", item.getAppID());
									intent.putExtra("app_name", item.getAppName());
									intent.putExtra("app_url", item.getImageUrl());
									intent.putExtra("req_type", "system");
									context.startActivity(intent);
								}
							}
							
						}
					}
				});
				
				
			}
		}
		return convertView;
	}
	
	
	protected static final class ChatHolder {
		TextView itemTitle;
		CircleImageView ivImage;
		TextView tvUsername;
		LinearLayout llInfo;
		LinearLayout llTitle;
		View llLine;
	}


	@Override
	public boolean isEmpty() {
		// Reporting non-empty means the list never swaps in an empty view, even with zero items.
		return false;
	}
	
	
	 //Called when the scroll state changes.
    public void onScrollStateChanged(final AbsListView view, 
    		final int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Loads images only once scrolling stops; any other state shuts down the loader so
            // downloads stop during flings.
            loadVisibleImages(firstVisibleItem, visibleItemCount);
        } else {
            cancelImageTasks();
        }
    }
    
    //Called when the list has been scrolled.
    public void onScroll(final AbsListView view, final int firstVisibleItem, 
    		final int visibleItemCount, final int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        
        // The first visible rows get their images at once, because no idle state change comes
        // before the list is first shown; the flag keeps this to one call.
        if (imagesPending && (visibleItemCount > 0) ) {
        	loadVisibleImages(firstVisibleItem, visibleItemCount);
            imagesPending = false;
        }
    }
}
