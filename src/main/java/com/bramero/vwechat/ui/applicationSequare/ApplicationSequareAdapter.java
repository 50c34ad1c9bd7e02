/*
 * Binds a list of ApplicationSquareInfo entries to rows inflated from application_square_item, and
 * keeps each row's child views in a ViewHolder stored as the row tag. The context must be an
 * ApplicationSquareActivity, because rows use its inflater. Tapping a row opens AppDetailActivity
 * with the app's fields and the activity's FTP settings. Tapping the button passes the position
 * back to the activity's onItemClick. The button label comes from the category or from matching
 * the item's down/watch string against localized strings, and the logo is loaded with Glide over a
 * default picture.
 */
package com.bramero.vwechat.ui.applicationSequare;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.applicationSequare.more.AppDetailActivity;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;

public class ApplicationSequareAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ApplicationSquareInfo> applicationList;

	/**
	 * Shared across getView calls: each call reassigns it to the holder of the row being bound, so
	 * it only ever refers to the last row bound.
	 */
	public ViewHolder viewHolder = null;

	public ApplicationSequareAdapter(Context context, ArrayList<ApplicationSquareInfo> applicationList) {
		this.context = context;
		this.applicationList = applicationList;
	}

	/**
	 * Only swaps the list reference and notifies no observers, so the list redraws only after
	 * notifyDataSetChanged is called.
	 */
	public void setApplicationList(ArrayList<ApplicationSquareInfo> applicationList) {
		this.applicationList = applicationList;
	}

	@Override
	public int getCount() {

		return applicationList.size();
	}

	@Override
	public Object getItem(int position) {

		return applicationList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Read before the view is reused so that the listeners below capture this position's item
		// as a final local.
		final ApplicationSquareInfo applicationInfo = applicationList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();

			// The cast throws ClassCastException if the adapter was built with any context other
			// than an ApplicationSquareActivity.
			convertView = ((ApplicationSquareActivity) context).inflater.inflate(
					R.layout.application_square_item, null);

			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.applicationImageView);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.applicationNameTextView);
			viewHolder.typeTextView = (TextView) convertView.findViewById(R.id.applicationTypeTextView);
			viewHolder.downloadButton = (Button) convertView.findViewById(R.id.downLoadButton);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The listener is set on every call, not only when the row is inflated, so a recycled row
		// opens the item now at its position.
		convertView.setOnClickListener(new View.OnClickListener() {
			  @Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AppDetailActivity.class);
				ApplicationSquareActivity activity = ((ApplicationSquareActivity)context);
				intent.putExtra("app_id", applicationInfo.getId());
				intent.putExtra("app_name", applicationInfo.getName());
				intent.putExtra("app_status", applicationInfo.getDownOrWatch());
				intent.putExtra("app_type", false);
				intent.putExtra("FTP_INFO_IP", activity.ftpIp);
				intent.putExtra("FTP_INFO_PORT", activity.ftpPort);
				intent.putExtra("FTP_INFO_USER", activity.ftpUsername);
				intent.putExtra("FTP_INFO_PWD", activity.ftpPassword);
				context.startActivity(intent);
			}
		});
		
		viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ApplicationSquareActivity as = ((ApplicationSquareActivity) context);
				as.onItemClick(position);
			}
		});
		
		if (applicationInfo != null) {
			String downOrwatch = applicationInfo.getDownOrWatch();
			// Category "1" always shows the watch label, whatever the down/watch value says.
			if ("1".equals(applicationInfo.getCategory())) {
				viewHolder.downloadButton.setText(R.string.watch);
			}else {
				// The down/watch value is compared with localized text; if none of the three
				// strings matches, the button keeps whatever label it had before.
				if (context.getResources().getString(R.string.downLoad).equals(downOrwatch)) {
					viewHolder.downloadButton.setText(R.string.downLoad);
				} else if (context.getResources().getString(R.string.watch).equals(downOrwatch)) {
					viewHolder.downloadButton.setText(R.string.watch);
				} else if (context.getResources().getString(R.string.install).equals(downOrwatch)) {
					viewHolder.downloadButton.setText(R.string.install);
				}
			}
			// If the entry is null these holder fields keep the previous row's values.
			viewHolder.logo = applicationInfo.getLogo();
			viewHolder.name = applicationInfo.getName();
			viewHolder.type = applicationInfo.getType();
			viewHolder.ftpUrl = applicationInfo.getFtpUrl();
		}

		String logoUrl = viewHolder.logo;
		if (logoUrl != null) {
			// Trims and then removes every space, so " a b.png " becomes "ab.png".
			logoUrl = logoUrl.trim().replaceAll(" ", "");
		} 
		// Resets to the default picture first, so a recycled row never shows the old logo while
		// Glide loads or when there is no logo.
		viewHolder.imageView.setImageResource(R.drawable.default_pic);
		if (StringUtils.isNotEmpty(logoUrl)) {
			String http_url = URLConnect.createNewFileUrl(logoUrl);
			Glide.with(context).load(http_url).into(viewHolder.imageView);
		}
		
		// A null or empty name sets empty text, so a recycled row does not keep the old name.
		if (viewHolder.name != null && !"".equals(viewHolder.name)) {
			viewHolder.nameTextView.setText(viewHolder.name.trim());
		}else {
			viewHolder.nameTextView.setText("");
		}
		if (viewHolder.type != null && !"".equals(viewHolder.type)) {
			viewHolder.typeTextView.setText(viewHolder.type.trim());
		}else {
			viewHolder.typeTextView.setText("");
		}
		return convertView;
	}

	public final class ViewHolder {
		public ImageView imageView;
		public TextView nameTextView;
		public TextView typeTextView;
		public Button downloadButton;
		public String logo;
		public String name;
		public String type;
		public String ftpUrl;
	}

}
