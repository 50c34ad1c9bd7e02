/*
 * Feeds an expandable list of departments, each holding contacts that initData generates in memory
 * when the adapter is built. Group rows show the department name and a fold or unfold arrow. Child
 * rows show a contact's name plus a phone number, or an email and a check mark when select mode is
 * on. Tapping a child's check mark adds or removes that contact in selectedContacts, which
 * getSelectedContacts hands out directly. Group taps go to a GroupClickListener and also record
 * the tapped group in selectedGroupPosition.
 */
package com.bramero.vwechat.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.bean.ContactBean;

import java.util.ArrayList;

/**
 * 联系人部门列表适配器
 */
public class ContactAdapter extends BaseExpandableListAdapter
{
    /**
     * Group names and child lists run in parallel: index i of groupNames names the contacts at
     * index i of childrenByGroup.
     */
    private ArrayList<String> groupNames;
    private ArrayList<ArrayList<ContactBean>> childrenByGroup;
    /**
     * Shared list of checked contacts; contains and remove decide membership through
     * ContactBean.equals.
     */
    private ArrayList<ContactBean> selectedContacts;
    private boolean selectMode;
    private String[] departments = {"信息部", "技术部", "产品部", "人力行政资源部", "财务部", "市场部"};
    private String[] contactNames = {"陈一", "赵二", "张三", "李四", "王五", "钱六"};
    private LayoutInflater inflater;
    /**
     * Position of the last group whose row was tapped, or -1 until one is; it is set only in the
     * group click handler.
     */
    int selectedGroupPosition = -1;
    private GroupClickListener groupClickListener;

    public ContactAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
        initData();
    }

    /**
     * 模拟联系人数据
     */
    private void initData()
    {
        groupNames = new ArrayList<>();
        childrenByGroup = new ArrayList<>();
        selectedContacts = new ArrayList<>();
        // Builds one group per department, so six departments give six groups of six contacts
        // each, every group reusing the same six names in order.
        for (int i = 0; i < departments.length; i++)
        {
            groupNames.add(departments[i]);
            ArrayList<ContactBean> contacts = new ArrayList<>();
            // The bound 6 must not exceed contactNames.length, since contactNames[j] is read for
            // each j.
            for (int j = 0; j < 6; j++)
            {
                ContactBean contact = new ContactBean();
                contact.setEmail("ceshi" + (j + 1) + "js@corp.example");
                contact.setPhone("1380000000" + j);
                contact.setName(contactNames[j]);
                contacts.add(contact);
            }
            childrenByGroup.add(contacts);
        }
    }

    /**
     * 返回联系人
     */
    @Override
    public ContactBean getChild(int groupPosition, int childPosition)
    {
        return childrenByGroup.get(groupPosition).get(childPosition);
    }

    @Override
    public String getGroup(int groupPosition)
    {
        return groupNames.get(groupPosition);
    }

    /**
     * 返回已选中的联系人
     */
    public ArrayList<ContactBean> getSelectedContacts()
    {
        return selectedContacts;
    }

    /**
     * Only getChildView reads this flag, so a change shows once rows are rebound, e.g. after the
     * caller calls notifyDataSetChanged.
     */
    public void setSelectMode(boolean selectMode)
    {
        this.selectMode = selectMode;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.email_childitem, null);
        }
        TextView child_text = (TextView) convertView.findViewById(R.id.child_text);
        final ContactBean bean = getChild(groupPosition, childPosition);
        child_text.setText(bean.getName());
        TextView emailOrPhoneText = (TextView) convertView.findViewById(R.id.child_text2);
        // In select mode the second line shows the email, and the check mark reflects whether the
        // contact is already in selectedContacts; otherwise the line shows the phone.
        if (selectMode)
        {
            emailOrPhoneText.setText(bean.getEmail());
            final ImageView checkView = (ImageView) convertView.findViewById(R.id.iv_check);
            checkView.setVisibility(View.VISIBLE);
            if (selectedContacts.contains(bean))
            {
                checkView.setImageResource(R.drawable.email_check_remember);
            }
            else
            {
                checkView.setImageResource(R.drawable.email_check_unremember);
            }

            // Toggles membership and updates the icon in place without notifying the list, e.g.
            // tapping an unchecked contact adds it and shows the checked icon.
            checkView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (selectedContacts.contains(bean))
                    {
                        selectedContacts.remove(bean);
                        checkView.setImageResource(R.drawable.email_check_unremember);
                    }
                    else
                    {
                        selectedContacts.add(bean);
                        checkView.setImageResource(R.drawable.email_check_remember);
                    }
                }
            });

        }
        else
        {
            emailOrPhoneText.setText(bean.getPhone());
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return childrenByGroup.get(groupPosition).size();
    }

    @Override
    public int getGroupCount()
    {
        return groupNames.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // Ids equal positions, which stays stable here because the groups never change after
        // initData.
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent)
    {
        GroupViewHolder holder = null;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.email_member_listview, null);
            holder = new GroupViewHolder();
            holder.groupLayout = (RelativeLayout) convertView.findViewById(R.id.rl_group);
            holder.groupIcon = (ImageView) convertView.findViewById(R.id.tubiao);
            holder.groupText = (TextView) convertView.findViewById(R.id.content_001);
            convertView.setTag(holder);
        }
        else
        {
            holder = (GroupViewHolder) convertView.getTag();
        }
        String gName = getGroup(groupPosition);
        holder.groupText.setText(gName);
        if (isExpanded)
        {
            holder.groupIcon.setImageResource(R.drawable.email_group_unfold_arrow);
        }
        else
        {
            holder.groupIcon.setImageResource(R.drawable.email_group_fold_arrow);
        }

        // The click handler is attached only when a listener exists, and it reports the isExpanded
        // value from this bind; expanding or collapsing the group is left to the listener.
        if(groupClickListener != null){
            holder.groupLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectedGroupPosition = groupPosition;
                    groupClickListener.onGroupClick(isExpanded, groupPosition);
                }
            });
        }

        return convertView;
    }

    public void setGroupClickListener(GroupClickListener l)
    {
        groupClickListener = l;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    class GroupViewHolder
    {
        TextView groupText;
        ImageView groupIcon;
        RelativeLayout groupLayout;
    }

    //定义组点击监听接口
    public interface GroupClickListener
    {
        void onGroupClick(boolean isExpand, int groupPosition);
    }
}
