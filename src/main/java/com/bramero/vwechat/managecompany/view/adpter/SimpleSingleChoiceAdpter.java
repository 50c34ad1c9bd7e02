/*
 * Adapter built through its Builder that shows each item of a raw List as text in one TextView per
 * row. build passes the items to the private constructor and replaces the default layout and
 * text-view id only with positive values. getView shows ISimpleString items via showString,
 * Strings as they are, other objects via toString, and null items as an empty string.
 */
package com.bramero.vwechat.managecompany.view.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.ISimpleString;

import java.util.List;

public class SimpleSingleChoiceAdpter extends BaseAdapter
{
	/**
	 * Holds the given reference as is, and getCount treats null as empty.
	 */
	private final List items;
	private int layoutRes = R.layout.simple_text_layout;
	private int textViewId = R.id.textId;

	private SimpleSingleChoiceAdpter(List items)
	{
		this.items = items;
	}
	
	/**
	 * Changes only the layout, passing the current text-view id back unchanged.
	 */
	private void setLayoutRes(int layoutRes)
	{
		setLayoutAndTextId(layoutRes, textViewId);
	}

	private void setLayoutAndTextId(int layoutRes, int textViewId)
	{
		this.layoutRes = layoutRes;
		this.textViewId = textViewId;
	}
	
	public static class Builder
	{
		private List items;
		private int layoutRes;
		private int textViewId;
		public Builder(List items)
		{
			super();
			this.items = items;
		}
		
		/**
		 * Leaves items null until setItems is called, and an adapter built with null items has
		 * zero rows.
		 */
		public Builder()
		{
			super();
		}
		
		public Builder setItems(List items)
		{
			this.items = items;
			return this;
		}
		
		public SimpleSingleChoiceAdpter build()
		{
			SimpleSingleChoiceAdpter result = new SimpleSingleChoiceAdpter(items);
			// Values of zero or less keep the defaults. A positive layout with no positive id
			// changes only the layout and keeps R.id.textId.
			if(layoutRes > 0 && textViewId > 0)
			{
				result.setLayoutAndTextId(layoutRes, textViewId);
			}
            else if (layoutRes>0)
            {
                result.setLayoutRes(layoutRes);
            }
			return result;
		}
	}
	
	@Override
	public int getCount()
	{
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh;
		if(convertView == null)
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, null);
			vh = new ViewHolder();
			// If the id names a view that is not a TextView, the cast throws. The catch prints the
			// error and leaves textView null, so that row's text is never set.
			try
			{
				vh.textView = (TextView)convertView.findViewById(textViewId);
			}
            catch (Exception e)
			{
				e.printStackTrace();
			}
			// The holder is stored even when textView is null, so the lookup is not retried when
			// the view is recycled.
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		if (vh.textView != null)
		{
			final Object data = getItem(position);
			String text = "";
			if (data != null)
			{
				// ISimpleString is tested first, so for a type that implements it, showString is
				// used rather than toString.
				if (data instanceof ISimpleString)
				{
					text = ((ISimpleString)data).showString();
				}
                else if (data instanceof String)
				{
					text = (String) data;
				}
                else
				{
					text = data.toString();
				}
			}
			vh.textView.setText(text);
		}
		return convertView;
	}

	private class ViewHolder
	{
		TextView textView;
	}
}
