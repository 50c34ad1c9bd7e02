/*
 * Lists string-resource labels for a popup. The row at selectedIndex gets green text and the other
 * rows white. Row backgrounds depend on whether any row is selected.
 */
package com.bramero.vwechat.ui.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;

public class PopListAdapter extends BaseAdapter {
    public final class ViewHolder {
        public TextView label;
    }

    private Context context;
    //标签资源ID
    private int[] labelResIds;

    /**
     * Defaults to 0, so the first row is green until setSelectIndex is called; with -1 no row
     * matches, so none is green.
     */
    private int selectedIndex;

    public PopListAdapter() {
    }

    public PopListAdapter(Context context, int[] labelResIds) {
        this.context = context;
        this.labelResIds = labelResIds;
    }

    /**
     * Only stores the index; rows pick it up the next time getView runs for them.
     */
    public void setSelectIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return labelResIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the label's string resource id, boxed as an Integer.
        return labelResIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated through the application's shared inflater, not through one made from the
            // stored context.
            convertView = VWeChatApplication.getInstance().inflater.inflate(R.layout.list_popup_item, null);
            // 初始化
            holder.label = (TextView) convertView.findViewById(R.id.popTextView);
            //设置tag
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.label.setText(labelResIds[position]);

        if (selectedIndex == position) {
            holder.label.setTextColor(context.getResources().getColor(R.color.green));
        } else {
            holder.label.setTextColor(context.getResources().getColor(R.color.white));
        }
        // With -1, every row gets task_popitem_bg. Otherwise rows alternate: with selectedIndex 1,
        // rows 0 and 2 get the drawable and rows 1 and 3 a transparent background.
        if (-1 == selectedIndex) {
            holder.label.setBackgroundResource(R.drawable.task_popitem_bg);
        } else {
            if (position % 2 == 0) {
                holder.label.setBackgroundResource(R.drawable.task_popitem_bg);
            } else {
                holder.label.setBackgroundResource(R.color.transparent);
            }
        }
        return convertView;
    }
}
