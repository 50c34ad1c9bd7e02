/*
 * Backs a search result list of work-platform apps. getView binds each CollectionAppDTO row to a
 * reused ViewHolder and loads its logo through CommonGlide, with a fallback icon chosen by type.
 * It then sets the action button's label and visibility from the app's type and flags. For Android
 * apps the label depends first on whether the package is installed, then on whether
 * getApkPackageName can read a package name from a stored APK. Row and button taps go to the
 * listeners set through the setters, by position, and an optional TextViewHighLightUtil highlights
 * the name after it is bound.
 */
package com.bramero.vwechat.ui.im.workplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.glide.CommonGlide;
import com.bramero.vwechat.common.search.HighlighterResult;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.AppUtils;

import java.io.File;
import java.util.List;

public class AppSearchListAdapter extends BaseAdapter implements HighlighterResult {

	private final Context context;
	/**
	 * Raw list; getView casts every element to CollectionAppDTO, so it must hold only that type.
	 */
	private final List items;
	private final LayoutInflater inflater;
	private OnBtnClick btnClickListener;
	private OnItemClick itemClickListener;
	private TextViewHighLightUtil highlightUtil;


	public AppSearchListAdapter(Context context, List list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = list;
	}

	/**
	 * 获取apk文件包名
	 */
	private String getApkPackageName(CollectionAppDTO bean) {
		// The APK is looked for in the ApplicationPreset folder under Constant.myApplicationPath,
		// which is created first if needed; if creation fails, null is returned and the row falls
		// back to Download.
		File dirFile = new File(Constant.myApplicationPath + "ApplicationPreset");
		if (!dirFile.exists()) {
			// 创建文件夹 ApplicationPreset
			boolean mkdirs = dirFile.mkdirs();
			if (!mkdirs) {// 文件夹创建失败
				return null;
			}
		}
		String fileName = "";
		// The file name is the last path segment of the FTP URL, e.g. a URL ending in
		// /apps/demo.apk gives demo.apk; a URL without a slash is used whole.
		if (bean != null) {
			fileName = bean.getFtpUrl();
			if (fileName != null && fileName.contains("/")) {
				fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
			}
		}
		File file = new File(dirFile.getAbsolutePath() + "/" + fileName);
		// A non-null package name means a readable APK is already on disk; getView uses this only
		// to choose Install over Download.
		String pkg = AppUtils.getPackageNameArchive(context, file.getPath());
		return pkg;
	}

	public void setHighlighter(TextViewHighLightUtil util) {
		highlightUtil = util;
	}

	public void setBtnClickListener(OnBtnClick btnListener) {
		btnClickListener = btnListener;
	}

	public void setItemClickListener(OnItemClick itemListener) {
		itemClickListener = itemListener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		CollectionAppDTO bean = (CollectionAppDTO) items.get(i);
		// Views are inflated once and then reused; the holder stored as the tag saves repeated
		// findViewById calls on reused rows.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.item_list_app_search, null);

			viewHolder.container = (LinearLayout) view.findViewById(R.id.ll_apps_container);
			viewHolder.icon = (ImageView) view.findViewById(R.id.img_app);
			viewHolder.nameView = (TextView) view.findViewById(R.id.tv_app_name);
			viewHolder.detailView = (TextView) view.findViewById(R.id.tv_details);
			viewHolder.operaButton = (Button) view.findViewById(R.id.btn_opera);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// 列表item点击事件
		viewHolder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Listeners are set anew on every bind, so a reused view reports the position it
				// now shows rather than the one it was created for.
				itemClickListener.onItemClick(i);
			}
		});
		// 按钮点击
		viewHolder.operaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnClickListener.onBtnClick(i);
			}
		});
		viewHolder.nameView.setText(bean.getName());
		viewHolder.detailView.setText(bean.getDescription());
		// 获取应用图标的url
		String url = URLConnect.getWorkNewFileUrl(context, bean.getLogo()) + bean
				.getLogo();
		// 按应用类型设置logo、如果下载失败则把默认图显示出来
		int defaultIcon = 0;
		// Types 1 to 3 each have a fallback drawable used as both placeholder and error image; any
		// other type leaves defaultIcon at 0.
		if (bean.getType() == 1) {
			defaultIcon = R.drawable.work_default_1;
		} else if (bean.getType() == 2) {
			defaultIcon = R.drawable.work_default_2;
		} else if (bean.getType() == 3) {
			defaultIcon = R.drawable.work_default_3;
		}
		CommonGlide.getInstance(context).loadCircle(url).placeholder(defaultIcon).error(defaultIcon)
				.into(viewHolder.icon);
		int type = bean.getType();
		// Service accounts (3) and H5 apps (2) show Open when followed and Follow otherwise.
		if (type == 3) {
			// 服务号
			if (bean.getIsAttend() == 1) {
				viewHolder.operaButton.setText(context.getString(R.string.open));
				viewHolder.operaButton.setTextColor(context.getResources().getColor(R.color.color_5da8de));
			} else {
				viewHolder.operaButton.setText(context.getString(R.string.follow));
				viewHolder.operaButton.setTextColor(context.getResources().getColor(R.color.color_5da8de));
			}
			// The button is hidden for preset apps that either cannot be unfollowed
			// (isCancelAttention 0) or are flagged isSystemApp 2; e.g. preset 1 with
			// isCancelAttention 1 and isSystemApp 1 still shows it.
			if ((bean.getPreset() == 1 && bean.getIsCancelAttention() == 0)
					|| (bean.getIsSystemApp() == 2) && bean.getPreset() == 1) {
				// 预置应用隐藏按钮
				viewHolder.operaButton.setVisibility(View.GONE);
			} else {
				viewHolder.operaButton.setVisibility(View.VISIBLE);
			}
		} else if (type == 2) {
			// h5
			if (bean.getIsAttend() == 1) {
				viewHolder.operaButton.setText(context.getString(R.string.open));
				viewHolder.operaButton.setTextColor(context.getResources().getColor(R.color.color_5da8de));
			} else {
				viewHolder.operaButton.setText(context.getString(R.string.follow));
				viewHolder.operaButton.setTextColor(context.getResources().getColor(R.color.color_5da8de));
			}
			if ((bean.getPreset() == 1 && bean.getIsCancelAttention() == 0)
					|| (bean.getIsSystemApp() == 2) && bean.getPreset() == 1) {
				// 预置应用隐藏按钮
				viewHolder.operaButton.setVisibility(View.GONE);
			} else {
				viewHolder.operaButton.setVisibility(View.VISIBLE);
			}
		} else if (type == 1) {
			// Android
			if (AppUtils.isInstalled(context, bean.getPackageName())) {
				viewHolder.operaButton.setText(context.getString(R.string.open));
				viewHolder.operaButton.setTextColor(context.getResources().getColor(R.color.color_5da8de));
			} else {
				if (getApkPackageName(bean) != null) {
					viewHolder.operaButton.setText(context.getString(R.string.install));
					viewHolder.operaButton.setTextColor(context.getResources().getColor(R.color.color_5da8de));
				} else {
					viewHolder.operaButton.setText(context.getString(R.string.download));
					viewHolder.operaButton.setTextColor(context.getResources().getColor(R.color.color_5da8de));
				}
			}
			// Android apps always show the button, labelled Open when installed, Install when a
			// stored APK can be parsed, and Download otherwise.
			viewHolder.operaButton.setVisibility(View.VISIBLE);
		}
		// Highlighting runs after the name is set, so it acts on this row's text rather than a
		// reused row's old text.
		if (highlightUtil != null) {
			highlightUtil.highlight(viewHolder.nameView);
		}
		return view;
	}

	private class ViewHolder {
		private LinearLayout container;
		private Button operaButton;
		private ImageView icon;
		private TextView nameView;
		private TextView detailView;
	}


	public interface OnBtnClick {
		public void onBtnClick(int i);
	}

	public interface OnItemClick {
		public void onItemClick(int i);
	}
}
