/*
 * Shows a flat list of daily contacts with name, email, department, a check box and an
 * alphabetical section letter. The letter appears only where it changes from the previous row.
 * setContacts copies the given beans into the adapter's own list and refreshes, and getView binds
 * each row through a cached ViewHolder. When a TextViewHighLightUtil is set, it is applied to the
 * name and email of every bound row.
 */
package com.bramero.vwechat.mail.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.HighlighterResult;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.mail.bean.DailyContactBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 联系人一览适配器
 */
public class DailyContactAdapter extends BaseAdapter implements HighlighterResult
{
    private List<DailyContactBean> contacts;

    private TextViewHighLightUtil highlighter;

    public DailyContactAdapter()
    {
        contacts = new ArrayList<>();
    }

    /**
     * Maps a sort key's first character to a section label: an ASCII letter becomes its upper-case
     * form and anything else becomes '#', e.g. 'b' gives B and '7' gives #.
     */
    private String getSortLetter(char cs)
    {
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");

        if (pattern.matcher(cs + "").matches())
        {
            return (cs + "").toUpperCase();
        }
        else
        {
            return "#";
        }
    }

    /**
     * Copies the caller's list rather than keeping it, so later edits to that list are not seen
     * until setContacts is called again.
     */
    public void setContacts(List<DailyContactBean> beans)
    {
        contacts.clear();
        contacts.addAll(beans);
        notifyDataSetChanged();
    }

    public void setHighlighter(TextViewHighLightUtil highlighter)
    {
        this.highlighter = highlighter;
    }

    @Override
    public int getCount()
    {
        return contacts.size();
    }

    @Override
    public Object getItem(int position)
    {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    private class ViewHolder
    {
        TextView sortLetterView;
        TextView nameView;
        TextView emailView;
        TextView departmentView;
        CheckedTextView selectBox;
        LinearLayout itemLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.daily_contact_layout, null);
            holder.departmentView = (TextView) convertView.findViewById(R.id.daily_department);
            holder.emailView = (TextView) convertView.findViewById(R.id.daily_email_addr);
            holder.nameView = (TextView) convertView.findViewById(R.id.daily_name);
            holder.selectBox = (CheckedTextView) convertView.findViewById(R.id.daily_select_rb);
            holder.sortLetterView = (TextView) convertView.findViewById(R.id.daily_zimu);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.search_list_item);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        DailyContactBean contact = contacts.get(position);
        holder.emailView.setText(contact.getEmailAddr());
        if (!TextUtils.isEmpty(contact.getDepartment()))
        {
            holder.departmentView.setText(contact.getDepartment());
        }
        else
        {
            holder.departmentView.setText("");
        }

        // Falls back to the part of the address before the first '@' when no name is set; any
        // exception, such as one from a null address, shows a fixed placeholder instead.
        try
        {
            if (contact.getContactName() != null && !"".equals(contact.getContactName()))
            {
                holder.nameView.setText(contact.getContactName());
            }
            else
            {
                String[] splitName = contact.getEmailAddr().split("@");
                holder.nameView.setText(splitName[0]);
            }
        }
        catch (Exception e)
        {
            holder.nameView.setText("未知");
        }

        holder.selectBox.setChecked(contact.isSelect());
        // Each contact must have a non-empty sort key, because charAt(0) is read for this row and
        // for the row before it.
        String currentLetter = getSortLetter(contact.getSortKey().charAt(0));
        String preLetter;
        if (position - 1 >= 0)
        {
            preLetter = getSortLetter(contacts.get(position - 1).getSortKey().charAt(0));
        }
        else
        {
            // A single space never equals a letter or '#', so the first row always shows its
            // section letter.
            preLetter = " ";
        }

        // For sort keys abc, axe, box the rows show A, no header, then B: only the first row of
        // each run of the same letter shows the header.
        if (!preLetter.equals(currentLetter))
        {
            holder.sortLetterView.setVisibility(View.VISIBLE);
            holder.sortLetterView.setText(currentLetter);
        }
        else
        {
            holder.sortLetterView.setVisibility(View.GONE);
        }

        if (highlighter != null)
        {
            highlighter.highlight(holder.emailView);
            highlighter.highlight(holder.nameView);
        }
        return convertView;
    }
}
