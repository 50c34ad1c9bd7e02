/*
 * Feeds a GridView of workbench entries held as WorkModel items, building each cell and choosing a
 * click action by the item's type. getView inflates each position's cell once and caches it in
 * viewMap, then sets the title, the icon (a resource, a per-type placeholder later covered by a
 * remote image, or the model's own drawable) and, for type 0, a red-dot marker read from the
 * activity's wsp preferences. Clicks either start an activity, call back into WorkMainActivity
 * (receiveList, getInitInfo, startActivityForResult), or go through watch. watch launches an
 * installed package in a way chosen by the html5Param entry for the app id.
 */
package com.bramero.vwechat.ui.im.work.adapter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.address.selector.AddressMainSelectorActivity;
import com.bramero.vwechat.ui.applicationSequare.ApkUtils;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.im.serverno.ServiceNoIMActivity;
import com.bramero.vwechat.ui.im.serverno.ServiceWebViewActivity;
import com.bramero.vwechat.ui.im.util.CircleImageView;
import com.bramero.vwechat.ui.im.work.WorkMainActivity;
import com.bramero.vwechat.ui.im.workCircle.model.WorkModel;
import com.bramero.vwechat.ui.im.workplatform.AppDetailActivity;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.image.ImageLoaderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 需要实现点击GridView子目录事件监听器，才能响应用户操作
 * 
 */
public class WorkGridViewAdapter extends BaseAdapter {

	/**
	 * Holds a copy of the items; setWorkModelList replaces its contents, so the caller's list is
	 * never held.
	 */
	ArrayList<WorkModel> listItem = new ArrayList<WorkModel>();
	private LayoutInflater inflater = null;
	/**
	 * Cells keyed by position, used instead of convertView; an entry stays for the adapter's
	 * lifetime and is rebound to whatever item now sits at that position.
	 */
	private HashMap<Integer, View> viewMap = new HashMap<Integer, View>();

	WorkMainActivity mContext;

	public WorkGridViewAdapter(WorkMainActivity context, List<WorkModel> list) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		setWorkModelList(list);
	}

	/**
	 * The grid redraws only after notifyDataSetChanged is called on this adapter.
	 */
	public void setWorkModelList(List<WorkModel> list) {
		listItem.clear();
		listItem.addAll(list);
	}

	/**
	 * getView reads listItem directly instead of going through getItem or getItemId.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatHolder chatHolder;
		View view = null;
		// Each position inflates once; later binds reuse that view and the ChatHolder stored as
		// its tag.
		if (viewMap.containsKey(position) && viewMap.get(position) != null) {
			view = viewMap.get(position);
			chatHolder = (ChatHolder) view.getTag();
		} else {
			chatHolder = new ChatHolder();
			view = inflater.inflate(R.layout.menu_gridview_item, null);
			chatHolder.menu_GridView_icon = (CircleImageView) view
					.findViewById(R.id.menu_GridView_icon);
			chatHolder.meun_icon = (ImageView) view
					.findViewById(R.id.menu_GridView_warn_icon);
			chatHolder.menu_GridView_text = (TextView) view
					.findViewById(R.id.menu_GridView_text);
			view.setTag(chatHolder);
			viewMap.put(position, view);
		}

		// 先找出对应的条目数据
		final WorkModel model = listItem.get(position);
		chatHolder.menu_GridView_text.setText(model.getTitle());

		// Type 0 is a built-in entry whose icon is a resource id set as background; the marker
		// shows when the flag stored under current member id + "showTag" + workType is true.
		if (model.getType() == 0) {
			chatHolder.menu_GridView_icon.setBackgroundResource(model
					.getIcon());

			if (mContext.wsp.getTag(LoginUtil.getMemberID(mContext),
					model.getWorkType())) {
				chatHolder.meun_icon.setVisibility(View.VISIBLE);
			} else {
				chatHolder.meun_icon.setVisibility(View.GONE);
			}

		} else if (model.getType() == 1 || model.getType() == 2
				|| model.getType() == 3) {

			// Types 1 to 3 set a per-type placeholder first, so a rebound cell drops its previous
			// image before the remote icon loads.
			chatHolder.meun_icon.setVisibility(View.GONE);

			String address = model.getIconUril();
			if (address != null) {
				// Removes every space, e.g. " a b.png " becomes "ab.png", before the URL is built.
				address = address.trim().replaceAll(" ", "");
			}

			// 改变小图标
			if (model.getType() == 1) {
				chatHolder.menu_GridView_icon
						.setImageResource(R.drawable.work_default_1);
			} else if (model.getType() == 2) {
				chatHolder.menu_GridView_icon
						.setImageResource(R.drawable.work_default_2);
			} else if (model.getType() == 3) {
				chatHolder.menu_GridView_icon
						.setImageResource(R.drawable.work_default_3);
			} else {
				chatHolder.menu_GridView_icon
						.setImageResource(R.drawable.application_default_icon);
			}

			// Only a non-empty address is turned into a full URL and loaded; otherwise the
			// placeholder stays.
			if (StringUtil.isNotEmpty(address)) {
				address = URLConnect.createNewFileUrl(address);

				ImageLoaderUtil
						.displayCache(address, chatHolder.menu_GridView_icon);
			}

		} else {
			// Any other type shows the drawable carried by the model.
			chatHolder.meun_icon.setVisibility(View.GONE);
			chatHolder.menu_GridView_icon.setImageDrawable(model.getAppIcon());
		}

		// Set on every bind so the listener captures the current model, replacing the one left
		// from an earlier bind of this cached cell.
		initListener(chatHolder, model);

		return view;
	}

	/**
	 * Only the icon reacts to clicks; a click hides the marker on screen but does not change the
	 * stored flag.
	 */
	private void initListener(final ChatHolder chatHolder,
			final WorkModel model) {
		chatHolder.menu_GridView_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int type = model.getType();
				chatHolder.meun_icon.setVisibility(View.GONE);

				if (type == 0) {
					// workType 1003 opens the address selector with an emptied receiveList, type 2
					// and initCount 1; its result returns to WorkMainActivity under request code
					// 123.
					if (model.getWorkType() == 1003) {
						Intent addIntent = new Intent(mContext,
								AddressMainSelectorActivity.class);

						mContext.receiveList.clear();

						addIntent.putStringArrayListExtra("sendName",
								mContext.receiveList);
						addIntent.putExtra("type", 2);
						addIntent.putExtra("initCount", 1);

						mContext.startActivityForResult(addIntent, 123);

					} else {
						// Other built-in entries start the activity named by className, passing
						// position 0.
						Intent intent = new Intent();
						intent.putExtra("position", 0);
						intent.setClassName(mContext, model.getClassName());
						mContext.startActivity(intent);
					}
				} else if (type == 1) {
					// installType checks the package named by className against app_version; 0
					// launches it through watch, any other code opens the app detail screen.
					int returnCode = ApkUtils.getInstance(mContext)
							.installType(mContext.getPackageManager(),
									model.getClassName(),
									new Integer(model.getApp_version()));
					if (returnCode == 0) {
						watch(model.getClassName(), model.getApp_id());
					} else {

						Intent intent = new Intent(mContext,
								AppDetailActivity.class);
						intent.putExtra("appId", model.getApp_id());
						intent.putExtra("app_name", model.getTitle());
						mContext.startActivity(intent);
					}
				} else if (type == 2) {
					// html5Param maps an app id to a String array; "1" at index 2 routes through
					// getInitInfo with "HTML", otherwise the web view opens with params[0] as url,
					// or a null url when there is no entry.
					String [] params = VWeChatApplication.getInstance().html5Param.get(model.getApp_id());
					
					if (params != null && params.length > 2 && "1".equals(params[2])) {
						//getInitInfo
						mContext.getInitInfo("HTML", model.getApp_id(), model.getTitle());
					} else {
						//跳转到webView
						Intent intent = new Intent(mContext,
								ServiceWebViewActivity.class);
						intent.putExtra("app_id", model.getApp_id());
						intent.putExtra("app_name", model.getTitle());
						intent.putExtra("url", params != null ? params[0] : null);
						intent.putExtra("req_type", "corp");
						mContext.startActivity(intent);
					}
					
				} else if (type == 3) {
					// Type 3 opens the service chat screen, passing the icon URL as app_url.
					Intent intent = new Intent(mContext,
							ServiceNoIMActivity.class);
					intent.putExtra("app_id", model.getApp_id());
					intent.putExtra("app_name", model.getTitle());
					intent.putExtra("app_url", model.getIconUril());
					intent.putExtra("req_type", "corp");
					mContext.startActivity(intent);

				} else {
					// class
					watch(model.getClassName(), model.getApp_id());
				}

			}

		});
	}

	/**
	 * Views found once at inflation and kept as the cell's tag.
	 */
	private class ChatHolder {
		private CircleImageView menu_GridView_icon;
		private ImageView meun_icon;
		private TextView menu_GridView_text;
	}

	/**
	 * Toasts unless an SD path exists and the ApplicationSquare folder exists or can be created.
	 * Then params[0] decides: "0" plain launch, "1" getInitInfo(packageName, appID), anything else
	 * launch with identity extras; no entry or an empty array gives a plain launch. Every launch
	 * goes through startAPKLog with "corp".
	 */
	private void watch(String packageName, String appID) {
		String SDPath = EyouthTools.getInstance().getSDPath();
		if (SDPath == null) {
			UIHelper.ToastMessage(mContext, R.string.sd_null);
		} else {
			String local = Constant.myApplicationPath + "ApplicationSquare";
			File localFile = new File(local);
			// mkdirs runs only when the folder is missing.
			if (!localFile.exists() && !localFile.mkdirs()) {
				UIHelper.ToastMessage(mContext, "文件不存在");
			} else {

				String [] params = VWeChatApplication.getInstance().html5Param.get(appID);

				if (params != null && params.length > 0) {

					if ("0".equals(params[0])) {
						PackageManager packManager = mContext
								.getPackageManager();
						Intent intent = packManager
								.getLaunchIntentForPackage(packageName);
						checkUpAddressUtil.startAPKLog(mContext, intent, "corp",
								appID);

					} else if ("1".equals(params[0])) {
						mContext.getInitInfo(packageName, appID);
					} else {
						PackageManager packManager = mContext
								.getPackageManager();
						Intent intent = packManager
								.getLaunchIntentForPackage(packageName);

						// Extras are added only when a token sits at index 1, e.g. {"2","abc"}
						// adds phone number, token "abc", member id and src "v".
						if (params.length > 1) {
							intent.putExtra("FromUserTelNum", LoginUtil.getLN());
							intent.putExtra("token", params[1]);
							intent.putExtra("FromUserId",
									LoginUtil.getMemberID(mContext));
							intent.putExtra("src", "v");
						}
						checkUpAddressUtil.startAPKLog(mContext, intent, "corp",
								appID);
					}

				} else {
					PackageManager packManager = mContext.getPackageManager();
					Intent intent = packManager
							.getLaunchIntentForPackage(packageName);
					checkUpAddressUtil.startAPKLog(mContext, intent, "corp",
							appID);
				}
			}
		}
	}
}
