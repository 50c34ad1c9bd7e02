/*
 * Backs a list of SquareInfoDTO app entries shown inside WorkAppStoreActivity. updateItems
 * replaces the whole list from a Set, and getView binds each row's icon, title, type label,
 * description and action button. The constructor loads default icons that serve as Glide
 * placeholder and error image for types 1 to 3. For Android apps the button reads Open, Install or
 * Download, based on the activity's installedApps map and on whether isApkDownloaded finds a
 * readable APK on disk. H5 and service entries read Open or Follow and hide the button for certain
 * preset apps, and taps are reported by position to the registered listeners.
 */
package com.bramero.vwechat.ui.im.workplatform.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.glide.CommonGlide;
import com.bramero.vwechat.ui.im.workplatform.model.SquareInfoDTO;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.work.appstore.view.WorkAppStoreActivity;
import com.rennodor.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ChannelsAdapter extends BaseAdapter {

	/**
	 * Public and raw; every element is cast to SquareInfoDTO, and updateItems replaces its
	 * contents in place.
	 */
	public List items;
	private final LayoutInflater inflater;
	private final Context context;
	private int             displayMode   = 1;
	private OnBtnClick      btnClickListener;
	private OnItemClick     itemClickListener;
	// 按应用类型使用的默认图标
	private final Drawable[] defaultIcons;

	public ChannelsAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList();
		this.inflater = LayoutInflater.from(context);

		Resources res = context.getResources();
		// The index is type minus one: 0 for Android, 1 for H5, 2 for service accounts.
		defaultIcons = new Drawable[3];
		defaultIcons[0] = res.getDrawable(R.drawable.work_default_1);
		defaultIcons[1] = res.getDrawable(R.drawable.work_default_2);
		defaultIcons[2] = res.getDrawable(R.drawable.work_default_3);
	}

	/**
	 * 获取文件包名 已下载为True 未下载为False
	 */
	private boolean isApkDownloaded(SquareInfoDTO bean) {
		// Returns true only when the ApplicationPreset folder exists or can be created and a
		// package name can be read from the file named by the FTP URL's last segment, e.g. a URL
		// ending in /demo.apk gives demo.apk.
		File dirFile = new File(Constant.myApplicationPath + "ApplicationPreset");
		if (!dirFile.exists()) {
			// 创建文件夹 ApplicationPreset
			boolean mkdirs = dirFile.mkdirs();
			if (!mkdirs) {// 文件夹创建失败
				return false;
			}
		}
		String fileName = "";
		if (bean != null) {
			fileName = bean.getFtpUrl();
			if (fileName != null && fileName.contains("/")) {
				fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
			}
		}
		File file = new File(dirFile.getAbsolutePath() + "/" + fileName);
		return AppUtils.getPackageNameArchive(context, file.getPath()) != null;
	}

	public void updateItems(Set list) {
		// The list takes the Set's iteration order, and the positions passed to the listeners
		// refer to that order.
		items.clear();
		items.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * 设置显示模式
	 */
	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SquareInfoDTO getItem(int i) {
		return (SquareInfoDTO) items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.item_main, null);

			viewHolder.container = (LinearLayout) view.findViewById(R.id.ll_app_container);
			viewHolder.icon = (ImageView) view.findViewById(R.id.img_app);
			viewHolder.titleView = (TextView) view.findViewById(R.id.tv_title);
			viewHolder.typeView = (TextView) view.findViewById(R.id.tv_type);
			viewHolder.detailView = (TextView) view.findViewById(R.id.tv_details);
			viewHolder.operaView = (TextView) view.findViewById(R.id.btn_opera);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		//列表item点击事件
		viewHolder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Listeners are set anew on each bind, so a reused row reports the position i it
				// now shows.
				itemClickListener.onItemClick(i);
			}
		});
		String imgUrl = URLConnect.createNewFileUrl(((SquareInfoDTO) this.items.get(i)).getLogo());
		// 按类型设置
		int iconType = ((SquareInfoDTO) this.items.get(i)).getType();
		// Types outside 1 to 3 get no fallback image; e.g. type 2 uses defaultIcons[1], while type
		// 4 gets null.
		Drawable logoDrawable = iconType >= 1 && iconType <= defaultIcons.length ? defaultIcons[iconType - 1] : null;
		CommonGlide.getInstance(context).loadCircle(imgUrl).placeholder(logoDrawable).error(logoDrawable)
				.into(viewHolder.icon);
		viewHolder.titleView.setText(((SquareInfoDTO) this.items.get(i)).getName());
		SquareInfoDTO info = (SquareInfoDTO) this.items.get(i);
		// The button is hidden first because a reused row may still show it; only the branches
		// below make it visible again.
		viewHolder.operaView.setVisibility(View.GONE);
		// 类型 1 android 2 h5 3 服务号 4 ios
		switch (((SquareInfoDTO) this.items.get(i)).getType()) {
			// Requires context to be a WorkAppStoreActivity; its installedApps map, looked up by
			// package name, decides Open before the disk check runs.
			case 1:
				viewHolder.typeView.setText(context.getString(R.string.apk));
				// 按钮文字
				if (((WorkAppStoreActivity) context).installedApps.get(info.getPackageName()) != null) {
					viewHolder.operaView.setText(context.getString(R.string.open));
				} else {
					if (isApkDownloaded(info)) {
						viewHolder.operaView.setText(context.getString(R.string.install));
					} else {
						viewHolder.operaView.setText(context.getString(R.string.download));
					}
				}
				viewHolder.operaView.setVisibility(View.VISIBLE);
				break;
			case 2:
				viewHolder.typeView.setText(context.getString(R.string.h5));
				// 按钮文字
				if (((SquareInfoDTO) this.items.get(i)).getIsAttend() == 1) {
					viewHolder.operaView.setText(context.getString(R.string.open));
				} else {
					viewHolder.operaView.setText(context.getString(R.string.follow));
				}
				// Shows the button unless the app is preset and either cannot be unfollowed
				// (isCancelAttention 0) or is flagged isSystemApp 2; this is the negation of the
				// hiding test in AppSearchListAdapter.
				if ((info.getPreset() != 1 || info.getIsCancelAttention() != 0)
						&& (info.getIsSystemApp() != 2 || info.getPreset() != 1)) {
					// 非预置应用显示按钮
					viewHolder.operaView.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				viewHolder.typeView.setText(context.getString(R.string.service));
				// 按钮文字
				if (((SquareInfoDTO) this.items.get(i)).getIsAttend() == 1) {
					viewHolder.operaView.setText(context.getString(R.string.open));
				} else {
					viewHolder.operaView.setText(context.getString(R.string.follow));
				}
				if ((info.getPreset() != 1 || info.getIsCancelAttention() != 0)
						&& (info.getIsSystemApp() != 2 || info.getPreset() != 1)) {
					// 非预置应用显示按钮
					viewHolder.operaView.setVisibility(View.VISIBLE);
				}
				break;
			// iOS and unknown types only set the label; their button stays hidden.
			case 4:
				viewHolder.typeView.setText(context.getString(R.string.ios));
				break;
			default:
				viewHolder.typeView.setText(context.getString(R.string.unknown));
		}
		viewHolder.detailView.setText(((SquareInfoDTO) this.items.get(i)).getDescription());
		//按钮点击
		viewHolder.operaView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnClickListener.onBtnClick(i);
			}
		});
		return view;
	}

	public void setBtnClickListener(OnBtnClick listener) {
		this.btnClickListener = listener;
	}


	public void setItemClickListener(OnItemClick listener) {
		this.itemClickListener = listener;
	}

	public interface OnBtnClick {
		public void onBtnClick(int i);
	}

	public interface OnItemClick {
		public void onItemClick(int i);
	}

	public class ViewHolder {

		public LinearLayout container;
		public ImageView    icon;
		public TextView     titleView;
		public TextView     typeView;
		public TextView     operaView;
		public TextView     detailView;
	}
}
