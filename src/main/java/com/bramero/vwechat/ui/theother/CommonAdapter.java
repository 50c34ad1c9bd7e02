/*
 * Base ListView adapter that reuses row views. getView inflates the layout only for a new row and
 * asks the subclass for a holder; the holder's constructor stores itself in the view's tag, and a
 * recycled row gets its holder back from that tag. Either way the holder's bindView then fills the
 * row for the current position.
 */
package com.bramero.vwechat.ui.theother;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 基础的ListView适配器，封装新的写法
 * 
 */
public abstract class CommonAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int layoutResId;
	protected Context context;

	public CommonAdapter(Context context, int layoutResId) {
		inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
		this.context = context;
	}

	/**
	 * 创建ViewHolder
	 * 
	 * @param convertView
	 * @return
	 */
	public abstract BaseViewHolder createViewHolder(View convertView);

	/**
	 * Every position reports id 0, so item ids do not tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		BaseViewHolder holder = null;
		// A recycled view's tag must be the holder set in BaseViewHolder's constructor, so
		// createViewHolder must build its holder on the convertView it is given.
		if (null == convertView) {
			convertView = inflater.inflate(layoutResId, null);
			holder = createViewHolder(convertView);
		} else {
			holder = (BaseViewHolder) convertView.getTag();
		}
		holder.bindView(position, convertView, parent);
		return convertView;
	}

	public abstract class BaseViewHolder {

		public BaseViewHolder(View view) {
			view.setTag(this);
		}

		protected abstract void bindView(int position, View convertView,
				ViewGroup parent);
	}
}
