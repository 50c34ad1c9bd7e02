/*
 * Binds a list of enterprise application entries to list rows and routes taps back to the hosting
 * screen. replaceData deduplicates and sorts the items into the adapter's own list, which
 * getCount, getItem and getView then read by position. getView inflates or recycles a row and
 * caches its child views in a ViewHolder. It fills those views according to the entry's type and
 * flags, and attaches click handlers that either open a detail screen or call the host activity.
 * The context must be an EnterpriseAppActivity, because getView and both click handlers cast it to
 * one.
 */
package com.bramero.vwechat.ui.im.serverno.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.serverno.EnterpriseAppActivity;
import com.bramero.vwechat.ui.im.serverno.model.EnterpriseApp;
import com.bramero.vwechat.ui.im.serverno.util.ServiceNoUtil;
import com.bramero.vwechat.ui.im.util.CircleImageView;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EnterpriseAppAdapter extends BaseAdapter {
	/**
	 * Adapter-owned copy of the items; a raw List whose elements getView casts to EnterpriseApp.
	 */
	private final List appList = new ArrayList();
	private final Context context;
	/**
	 * Holds the views of the row bound most recently; getView reassigns it on every call.
	 */
	public ViewHolder holder = null;

	public EnterpriseAppAdapter(Context context, List sl) {
		this.context = context;
		replaceData(sl);
	}

	/**
	 * The passed list is rewritten in place, so afterwards the caller's list holds the same
	 * deduplicated, sorted items as appList. Duplicates are judged by the elements' equals and
	 * hashCode, and sorting needs the elements to be mutually Comparable. Passing through a
	 * HashSet loses the original order, which is why the sort must follow.
	 */
	public void replaceData(List list) {
		// Drop duplicates, then sort before taking over the items
		Set s = new HashSet();
		s.addAll(list);
		list.clear();
		list.addAll(s);
		Collections.sort(list);
		appList.clear();
		appList.addAll(list);
	}

	@Override
	public int getCount() {
		return this.appList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids shift whenever replaceData reorders the items.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EnterpriseApp app = (EnterpriseApp) this.appList.get(position);
		// A new row is inflated only when no recycled view is offered; storing the holder as the
		// view's tag lets later binds skip the findViewById lookups.
		if (convertView == null) {
			this.holder = new ViewHolder();
			convertView = ((EnterpriseAppActivity) this.context).layoutInflater.inflate(R.layout.enterprise_app_item, null);
			this.holder.appIconView = (CircleImageView) convertView.findViewById(R.id.applicationImageView);
			this.holder.appNameView = (TextView) convertView.findViewById(R.id.applicationNameTextView);
			this.holder.appTypeView = (TextView) convertView.findViewById(R.id.applicationTypeTextView);
			this.holder.downloadButton = ((Button) convertView.findViewById(R.id.downLoadButton));

			this.holder.versionView = ((TextView) convertView.findViewById(R.id.app_version));
			this.holder.sizeView = ((TextView) convertView.findViewById(R.id.apk_size));
			convertView.setTag(this.holder);
		} else {
			this.holder = ((ViewHolder) convertView.getTag());
		}
		if (app != null) {
			this.holder.logoUrl = app.getLogo();
			this.holder.appName = app.getName();
			this.holder.appType = app.getType();
			this.holder.ftpUrl = app.getFtpUrl();
			this.holder.appNameView.setText(this.holder.appName);
			this.holder.appTypeView.setVisibility(View.GONE);
			this.holder.downloadButton.setTag(app.getType());
			// Type "1" rows show version, size and a download/watch/install label; other types
			// show an add or cancel label instead. In both branches a preset of "1" hides the
			// button.
			if ("1".equals(app.getType())) {
				if ("1".equals(app.getPreset())) {
					this.holder.downloadButton.setVisibility(View.GONE);
				} else {
					this.holder.downloadButton.setVisibility(View.VISIBLE);
				}
				this.holder.versionView.setVisibility(View.VISIBLE);
				this.holder.versionView.setText("V" + app.getVersion());
				this.holder.sizeView.setVisibility(View.VISIBLE);
				// The size string must parse as a long; a non-numeric value throws
				// NumberFormatException out of this bind.
				this.holder.sizeView.setText(FileUtils.byteCountToDisplaySize(Long.parseLong(app.getSize())));

				// The status is matched against localized string resources, so it must carry
				// exactly the text of one of them to set a label.
				String appStatus = app.getDownOrWatch();
				if (context.getResources().getString(R.string.downLoad1).equals(appStatus)) {
					this.holder.downloadButton.setText(R.string.downLoad1);
				} else if (context.getResources().getString(R.string.watch).equals(appStatus)) {
					this.holder.downloadButton.setText(R.string.watch);
					// Showing the watch label also refreshes the cached info for this package,
					// version code and id.
					ServiceNoUtil.updateCorpInfoCache(true, app.getPackageName(), app.getVersionCode(), app.getId());
				} else if (context.getResources().getString(R.string.install).equals(appStatus)) {
					this.holder.downloadButton.setText(R.string.install);
				}
			} else {
				if("1".equals(app.getPreset())){
					this.holder.downloadButton.setVisibility(View.GONE);
				}else{
					this.holder.downloadButton.setVisibility(View.VISIBLE);
				}
				this.holder.sizeView.setVisibility(View.GONE);
				this.holder.versionView.setVisibility(View.GONE);
				if("1".equals(app.getIsAttention())){
					this.holder.downloadButton.setText(context.getResources().getString(R.string.cancel));
				}else{
					this.holder.downloadButton.setText(context.getResources().getString(R.string.add));
				}
			}
		}
		// Spaces anywhere in the logo address are removed, not only at the ends.
		String logoUrl = this.holder.logoUrl;
		if (logoUrl != null) {
			logoUrl = logoUrl.trim().replaceAll(" ", "");
		}

		// A type-specific placeholder is set first so a recycled row does not keep the previous
		// entry's image while the logo loads or when there is none.
		if ("1".equals(app.getType())) {
			this.holder.appIconView.setImageResource(R.drawable.work_default_1);
		} else if ("2".equals(app.getType())) {
			this.holder.appIconView.setImageResource(R.drawable.work_default_2);
		} else if ("3".equals(app.getType())) {
			this.holder.appIconView.setImageResource(R.drawable.work_default_3);
		} else {
			this.holder.appIconView.setImageResource(R.drawable.application_default_icon);
		}
		
		// Only a non-empty logo is fetched; Glide then replaces the placeholder.
		if (StringUtils.isNotEmpty(logoUrl)) {
			String imgpath = URLConnect.createNewFileUrl(logoUrl);
			Glide.with(context).load(imgpath).into(this.holder.appIconView);
		}
		// Listeners are set on every bind so they capture this row's entry and position rather
		// than those of the row the view showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if("1".equals(app.getType())){
					intent.setClass(context, AppDetailActivity.class);
					// Only type "1" passes its download or watch status to the detail screen.
					intent.putExtra("app_status", app.getDownOrWatch());
				}else{
					intent.setClass(context, AppDetailActivity.class);
				}
				intent.putExtra("appId", app.getId());
				intent.putExtra("app_name", app.getName());
				context.startActivity(intent);
			}
		});
		this.holder.downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("1".equals(app.getType())){
					((EnterpriseAppActivity) context).onAppButtonClick(position, app.getId());
				}else{
					// Flips the attention flag: "1" becomes "0", anything else becomes "1".
					String val = "1".equals(app.getIsAttention())?"0":"1";
					((EnterpriseAppActivity) context).toggleAttention(app.getId(),val,app.getType(),app);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views plus text fields of the entry bound to it; it lives as the row
	 * view's tag.
	 */
	public final class ViewHolder {
		public CircleImageView appIconView;
		public TextView appNameView;
		public TextView appTypeView;
		public Button downloadButton;
		public String appType;
		public String appName;
		public String ftpUrl;
		public String logoUrl;
		public TextView versionView;
		public TextView sizeView;
	}
}
