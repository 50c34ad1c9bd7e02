/*
 * Lists companies as groups and their departments as children of an expandable list, both drawn as
 * bare TextViews. setGroups turns a map from company to department list into two parallel lists
 * indexed by group position. Expanding is left to the ItemExplandListener given at construction,
 * which a group tap calls. A department tap needs a ContactsBuilder set beforehand through
 * setContactsBuilder.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contactwithgeneral.view.ItemExplandListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's company with its departments: tapping the company folds it in or out, tapping a
 * department opens the company picker there (with the conference's picking rules).
 */
public class VoipEnterpriseListAdapter extends BaseExpandableListAdapter {
    private final ItemExplandListener expandListener;
    private final Activity activity;
    /**
     * enterprises and departments stay in step: index i of each belongs to the same company,
     * because setGroups adds one entry to each per key.
     */
    private final List<EnterpriseInfo> enterprises = new ArrayList<EnterpriseInfo>();
    private final List<List<BaseContactBean>> departments = new ArrayList<List<BaseContactBean>>();
    private ContactsBuilder contactsBuilder;

    public VoipEnterpriseListAdapter(ItemExplandListener expandListener, Activity activity) {
        this.expandListener = expandListener;
        this.activity = activity;
    }

    public void setContactsBuilder(ContactsBuilder contactsBuilder) {
        this.contactsBuilder = contactsBuilder;
    }

    /**
     * The group order follows the map's key iteration order. Keys must be EnterpriseInfo and
     * values lists of BaseContactBean, since each is cast on the way in; both lists are cleared
     * first, so the map replaces all earlier groups.
     */
    public void setGroups(Map groups) {
        enterprises.clear();
        departments.clear();
        for (Object key : groups.keySet()) {
            enterprises.add((EnterpriseInfo) key);
            departments.add((List<BaseContactBean>) groups.get(key));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return enterprises.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return departments.get(groupPosition).size();
    }

    @Override
    public EnterpriseInfo getGroup(int groupPosition) {
        return enterprises.get(groupPosition);
    }

    @Override
    public BaseContactBean getChild(int groupPosition, int childPosition) {
        return departments.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView, which every view this adapter
        // builds is.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        // Padding is in pixels; children use a left padding of 60 against the groups' 30, so
        // departments sit indented under their company.
        view.setPadding(30, 30, 30, 30);
        view.setText(getGroup(groupPosition).getCompanyName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isExpanded is the state when the row was drawn, so the listener is asked for the
                // opposite state.
                expandListener.onItemExpand(!isExpanded, groupPosition);
            }
        });
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        final BaseContactBean dept = getChild(groupPosition, childPosition);
        view.setPadding(60, 30, 30, 30);
        view.setText(dept.getName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a builder the tap is ignored; with one, the picker starts from this
                // activity keyed by the department's id.
                if (contactsBuilder != null) {
                    contactsBuilder.setKeyword(dept.getId()).start(activity);
                }
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
