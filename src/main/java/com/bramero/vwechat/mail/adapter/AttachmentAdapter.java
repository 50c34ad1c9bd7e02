/*
 * Lists email attachments in a simple row layout, showing each file's name and human-readable size
 * with a download icon. It builds on CommonAdapter, which inflates the row and calls
 * ViewHolder.bind. bind reads the attachment through getItem from the list given to
 * setAttachments. A tap on the download icon goes to the listener given to setOnItemClickListener,
 * if one is set, along with the row position.
 */
package com.bramero.vwechat.mail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.bean.AttachmentBean;
import com.rennodor.utils.FileUtils;

import java.util.ArrayList;

public class AttachmentAdapter extends CommonAdapter
{
    private AdapterView.OnItemClickListener itemClickListener;

    private ArrayList<AttachmentBean> attachments;

    public AttachmentAdapter(Context context)
    {
        super(context, R.layout.email_simple_textview_item);
        initList();
    }

    private void initList()
    {
        attachments = new ArrayList<>();
    }

    @Override
    public BaseViewHolder createViewHolder(View view)
    {
        return new ViewHolder(view);
    }

    @Override
    public AttachmentBean getItem(int i)
    {
        return attachments.get(i);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show after the
     * next notifyDataSetChanged; the list must not be null, because getCount calls size on it.
     */
    public void setAttachments(ArrayList<AttachmentBean> lists)
    {
        attachments = lists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return attachments.size();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener)
    {
        this.itemClickListener = onItemClickListener;
    }

    class ViewHolder extends BaseViewHolder
    {

        private TextView nameView;

        private TextView sizeView;

        /**
         * download button
         */
        private TextView downloadView;

        public ViewHolder(View convertView)
        {
            super(convertView);

            downloadView = (TextView) convertView.findViewById(R.id.iv_download);
            nameView = (TextView) convertView.findViewById(R.id.tv_name);
            sizeView = (TextView) convertView.findViewById(R.id.tv_size);
        }

        @Override
        protected void bind(int position, View convertView, ViewGroup parent)
        {
            final AttachmentBean attachment = getItem(position);
            nameView.setText(attachment.getFileName());
            sizeView.setText(FileUtils.byteCountToDisplaySize(attachment.getFileSize()));
            // Text is cleared because the icon is drawn as the view's background, so a recycled
            // row keeps no stale text.
            downloadView.setText("");
            downloadView.setBackground(downloadView.getResources().getDrawable(R.drawable.email_icon_download));
            // Position and parent are copied into finals so the anonymous listener can capture
            // them; they belong to this bind, and each rebind replaces the listener.
            final int clickedPosition = position;
            final ViewGroup clickedParent = parent;
            downloadView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The field is read at click time, so a listener set after binding still
                    // receives clicks.
                    if (itemClickListener != null)
                    {
                        // The parent is passed only when it is an AdapterView, otherwise null; the
                        // position doubles as the id argument, e.g. a tap on the third row reports
                        // 2 and 2.
                        AdapterView<?> adapterView = clickedParent instanceof AdapterView ? (AdapterView<?>) clickedParent : null;
                        itemClickListener.onItemClick(adapterView, v, clickedPosition, clickedPosition);
                    }
                }
            });
        }
    }
}
