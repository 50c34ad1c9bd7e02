/*
 * Binds BaseContactBean departments to rows, each with a radio button labelled by the department
 * name and an open view, and routes clicks on both to an IDeptSelectorPresenter. setDeptList
 * supplies the data and redraws the list. setPresenter should run before rows bind, because the
 * open-view listener is attached only if a presenter exists at bind time, while the radio listener
 * checks for the presenter at click time. Recycled rows keep their ViewHolder as the view tag.
 */
package com.bramero.vwechat.managecompany.view.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.presenter.IDeptSelectorPresenter;

import java.util.List;

/**
 * Department list where each row forwards a radio click to presenter.selectDept and a tap on the
 * open view to presenter.removeDept (which shows that department).
 */
public class DeptSelectorAdpter extends BaseAdapter
{
    /**
     * Null until setDeptList runs, and getCount then reports 0.
     */
    private   List<BaseContactBean> deptList;
    
    private IDeptSelectorPresenter presenter;

    @Override
    public BaseContactBean getItem(int position) {
        // Has no bounds or null check, so it relies on being asked only for positions below
        // getCount.
        return deptList.get(position);
    }

    public void setDeptList(List<BaseContactBean> users)
    {
        this.deptList = users;
        notifyDataSetChanged();
    }
    
    public void setPresenter(IDeptSelectorPresenter presenter)
    {
        this.presenter = presenter;
    }
    
    @Override
    public int getCount()
    {
    	return deptList == null ? 0 : deptList.size(); 
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView == null)
        {
            // The null parent means the row root's layout params from the XML are not applied.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dept_seletor_item, null);
            viewHolder = new ViewHolder();
            viewHolder.radioButton=convertView.findViewById(R.id.radio) ;
            viewHolder.openView = convertView.findViewById(R.id.open);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bind(getItem(position));
        return convertView;
    }

    class ViewHolder
    {
        /**
         * Reassigned on every bind, and both listeners read it at click time. As a result, a
         * recycled row acts on the department it currently shows, not the one it was first
         * inflated for.
         */
        BaseContactBean contact;
        View openView;
        RadioButton radioButton;
        public void bind(BaseContactBean bean)
        {
            contact = bean;
            if (null != openView && null != presenter)
            {
                // Each bind replaces the previous listener. If presenter was null at bind time, a
                // recycled view keeps its older listener, which still reads the current contact.
                openView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        presenter.removeDept(contact);
                    }
                });
            }
            if (null != radioButton)
            {
                radioButton.setText(bean.getName());
                radioButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Checked at click time, so a presenter set after binding still receives
                        // radio clicks.
                        if (null != presenter)
                        {
                            presenter.selectDept(contact);
                        }
                    }
                });
            }
        }
    }
}
