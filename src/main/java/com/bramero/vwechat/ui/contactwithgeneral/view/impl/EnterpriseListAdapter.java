/*
 * Backs an expandable list whose groups are the enterprise keys of a map and whose children are
 * the contact lists stored under each key. Every group or child position is resolved by indexing
 * the group list built in the constructor, then looking up that enterprise in the map. Tapping a
 * child, or releasing on the right part of a group row, writes an id into the shared
 * ContactsBuilder's keyword and launches it with the view's added members. Releasing on the left
 * part of a group row instead asks the expand listener to toggle that group.
 */
package com.bramero.vwechat.ui.contactwithgeneral.view.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bramero.vwechat.R;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.model.CorpCustomModel;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.HighlightTextView;
import com.bramero.vwechat.ui.contactwithgeneral.view.IContactWGeneralView;
import com.bramero.vwechat.ui.contactwithgeneral.view.ItemExplandListener;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EnterpriseListAdapter extends BaseExpandableListAdapter {
    /**
     * Group order is fixed at construction from the map's key set, and position N in the list is
     * element N here.
     */
    private ArrayList groups = null;
    /**
     * Held by reference, so child lists are read live from the map on each call, while the set of
     * groups stays as captured in groups.
     */
    private Map childrenMap;
    private final ItemExplandListener expandListener;
    private final Context context;
    private final ContactsBuilder contactsBuilder;
    private final IContactWGeneralView view;
    /**
     * X coordinate of the latest touch on any group row. One field is shared by all rows and is
     * overwritten on every event before the UP branch reads it.
     */
    float lastTouchX = 0;

    public EnterpriseListAdapter(ItemExplandListener listener, Map childrenMap, Context context, IContactWGeneralView view, ContactsBuilder contactsBuilder) {
        expandListener = listener;
        this.context = context;
        this.contactsBuilder = contactsBuilder;
        this.view = view;
        this.childrenMap = childrenMap;
        // The iteration order of the map's keys becomes the on-screen group order.
        Set set = childrenMap.keySet();
        groups = new ArrayList(set);
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Resolves the enterprise for the group, then takes the child from the list stored under
        // that enterprise. Each map value must be a List or the cast fails.
        EnterpriseInfo enterprise = (EnterpriseInfo) groups.get(groupPosition);
        return ((List) childrenMap.get(enterprise)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so they are unique within one group but shift when items are
        // inserted or removed.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        EnterpriseInfo groupName = (EnterpriseInfo) groups.get(groupPosition);
        List childList = (List) childrenMap.get(groupName);
        final BaseContactBean contact = (BaseContactBean) childList.get(childPosition);
        ChildViewholder viewholder;
        // Standard view recycling: the sub-views are inflated and cached once in a holder stored
        // as the tag, then reused for later rows.
        if (convertView == null) {
            viewholder = new ChildViewholder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Children use the same row layout as groups, with the image hidden and the org line
            // shown.
            convertView = inflater.inflate(R.layout.weixin_address_person_item3, null);
            viewholder.nameView = (HighlightTextView) convertView.findViewById(R.id.personal_name);
            viewholder.imageView = (ImageView) convertView.findViewById(R.id.personal_image);
            viewholder.orgLine = (LinearLayout) convertView.findViewById(R.id.org_line);

            convertView.setTag(viewholder);
        } else {
            viewholder = (ChildViewholder) convertView.getTag();
        }

        viewholder.nameView.setText(contact.getName());
        // Set on every bind, not only at inflation, because a recycled view keeps whatever state
        // its last bind left.
        viewholder.imageView.setVisibility(View.GONE);
        viewholder.orgLine.findViewById(R.id.org_line).setVisibility(View.VISIBLE);

        // A new listener is attached on each bind, so the tap acts on the contact now shown rather
        // than the one the recycled view held before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The builder is shared with group rows, so the contact id written here replaces
                // any corp id left by a group tap.
                contactsBuilder.keyword = contact.getId();
                contactsBuilder.launch(context, view.getAddedMembers());
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        EnterpriseInfo groupName = (EnterpriseInfo) groups.get(groupPosition);
        return ((List) childrenMap.get(groupName)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        final ParentViewholder viewholder;
        if (convertView == null) {
            viewholder = new ParentViewholder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.weixin_address_person_item3, null);
            viewholder.nameView = (HighlightTextView) convertView.findViewById(R.id.personal_name);
            viewholder.itemClickPoint = (LinearLayout) convertView.findViewById(R.id.ItemClickPoint);
            viewholder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
            viewholder.arrowClickPoint = (LinearLayout) convertView.findViewById(R.id.arrowClickPoint);
            viewholder.iconView = (ImageView) convertView.findViewById(R.id.personal_image);
            viewholder.allLayout = (LinearLayout) convertView.findViewById(R.id.allLayout);

            convertView.setTag(viewholder);
        } else {
            viewholder = (ParentViewholder) convertView.getTag();
        }

        viewholder.nameView.setText(((EnterpriseInfo) groups.get(groupPosition)).getCompanyName());

        // Starts with the up arrow and switches to the down arrow when the group is collapsed.
        viewholder.arrowView.setBackground(context.getResources().getDrawable(R.drawable.arrow_up));
        if (!isExpanded) {
            viewholder.arrowView.setBackground(context.getResources().getDrawable(R.drawable.arrow_down));
        }

        // Returning true consumes every event on this layout, so touches there do not reach the
        // list's own group click handling. Expansion then happens only through expandListener.
        viewholder.allLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                motionEvent.getX();
                lastTouchX = motionEvent.getX();

                // DOWN tints the row yellow as press feedback, while UP and CANCEL restore the
                // default color. A cancelled gesture therefore never triggers an action.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundResource(R.color.A_default);
                    // Releases near the left edge toggle the group; elsewhere open the enterprise
                    if (lastTouchX < 100) {
                        // Passes the opposite of the current state; for example, a collapsed group
                        // (isExpanded false) requests expansion with true.
                        expandListener.onItemExpand(!isExpanded, groupPosition);
                    } else {
                        // Group taps search by the enterprise's corp id rather than a contact id.
                        contactsBuilder.keyword = ((EnterpriseInfo) groups.get(groupPosition)).getCorpId();
                        contactsBuilder.launch(context, EnterpriseListAdapter.this.view.getAddedMembers());
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.color.need_yellow);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setBackgroundResource(R.color.A_default);
                }
                return true;
            }
        });
        // Enterprises with a custom icon URL load it with icon_td as placeholder, and those
        // without one get icon_td directly.
        String certPath = CorpCustomModel.getInstance().getCorpUrl(((EnterpriseInfo) groups.get(groupPosition)).getCorpId());
        if (Nulls.isNullOrEmpty(certPath)) {
            viewholder.iconView.setImageResource(R.drawable.icon_td);
        } else {
            HeadIconLoader.getInstance().loadWithPlaceholder(R.drawable.icon_td, certPath, viewholder.iconView);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private final class ChildViewholder {
        HighlightTextView nameView;
        ImageView imageView;
        LinearLayout orgLine;
    }

    private final class ParentViewholder {
        HighlightTextView nameView;
        LinearLayout itemClickPoint;
        ImageView arrowView;
        LinearLayout arrowClickPoint;
        ImageView iconView;
        LinearLayout allLayout;
    }
}
