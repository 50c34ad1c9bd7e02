/*
 * RecyclerView adapter for the group list. It picks a row layout from each GroupBean's type and
 * binds the name, icon and a badge; search rows also show the announcement text and highlight
 * matches in it. The list, click listener and highlighter are all set from outside. The list is
 * held by reference, so the activity calls notifyDataSetChanged after setGroups. Taps go back
 * through the OnItemClick listener, carrying the bound GroupBean.
 */
package com.bramero.vwechat.contact.chatgroup.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.common.util.GroupCircleIconUtil;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.common.search.HighlighterResult;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.rennodor.utils.StringUtils;

import java.util.List;

class MyGroupAdapter extends RecyclerView.Adapter implements HighlighterResult {
    /**
     * This is the caller's list, kept as given; null means an empty adapter, and every entry is
     * cast to GroupBean.
     */
    private List        groups;
    private OnItemClick itemClickListener;
    private TextViewHighLightUtil highlighter;

    public void setGroups(List groups) {
        this.groups = groups;
    }

    public void setHighlighter(TextViewHighLightUtil highlighter) {
        this.highlighter = highlighter;
    }

    public void setItemClickListener(OnItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter is valid before setGroups runs.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's type doubles as the view type, so the cases in onCreateViewHolder must match
        // the type values stored on the beans.
        return ((GroupBean) groups.get(position)).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any failure while casting or binding is printed and swallowed, leaving that holder with
        // its earlier contents.
        try {
            ((BaseGroupViewHolder) holder).bind((GroupBean) groups.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0, 2, 4 and 5 share the plain row layout; type 6 uses the search-result layout,
        // which has an extra text line.
        switch (viewType) {
            case 0:
            case 2:
            case 4:
            case 5:
                // Inflated with a null parent, so the parent's layout params are not applied at
                // inflate time.
                return new BaseGroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_group_item, null));

            case 6:
                return new SearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_group_search_item, null));
        }

        return null;
    }

    private class BaseGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView, typeView;

        /**
         * The group last bound to this holder, which the click handler reports.
         */
        protected GroupBean group;
        protected TextView  nameView;

        BaseGroupViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            nameView = itemView.findViewById(R.id.group_name);
            iconView = itemView.findViewById(R.id.group_icon);
            typeView = itemView.findViewById(R.id.iv_my_group_item_type);
        }

        void bind(GroupBean group) {
            this.group = group;
            nameView.setText(group.getGroupName());
            // A fixed placeholder is shown first, and then the loader is given the view and the
            // group to set the real icon.
            iconView.setImageResource(R.drawable.per_group_address);
            GroupCircleIconUtil.getInstance().loadGroupIcon(iconView, group);

            // Reset first because holders are recycled; without it, a previous row's badge would
            // stay when none of the cases below match.
            typeView.setImageResource(R.color.transparent);
            // 1: created by me, 2: joined
            if (group.getType() == 0) {
                // Type 0 is checked before the create-or-join flag, so a type 0 group with flag 2
                // still gets the first badge.
                typeView.setImageResource(R.drawable.b1);
            } else if (1 == group.getmCreateOrJoin()) {
                typeView.setImageResource(R.drawable.b2);
            } else if (2 == group.getmCreateOrJoin()) {
                typeView.setImageResource(R.drawable.b3);
            }
        }

        @Override
        public void onClick(View view) {
            // Relies on setItemClickListener having been called before any tap; the activity does
            // this in initViews.
            itemClickListener.onItemClick2(group);
        }
    }

    private class SearchResultViewHolder extends BaseGroupViewHolder {
        /**
         * Despite its id, this view is filled with the group's announcement.
         */
        private final TextView membersView;

        SearchResultViewHolder(View itemView) {
            super(itemView);
            membersView = itemView.findViewById(R.id.group_members);
        }

        @Override
        void bind(GroupBean group) {
            super.bind(group);
            // A null or empty announcement writes an empty string, so a recycled row never keeps
            // another group's text.
            if(StringUtils.isNotEmpty(group.getAnnouncement())){
                membersView.setText( group.getAnnouncement());
            }else{
                membersView.setText( "");

            }
            // Highlighting runs after both texts are set, because the highlighter is given the
            // views themselves; with a null highlighter the text stays plain.
            if (highlighter != null) {
                highlighter.highlight(nameView);
                highlighter.highlight(membersView);
            }
        }
    }
}
