/*
 * Shows a list of GroupBean entries in a RecyclerView, with one row layout per entry. Each bean's
 * type chooses the row: type 6 uses the search-result row, which also shows an announcement line,
 * and every other type uses the plain group row. Binding fills in the group name, a placeholder
 * that the group icon loader then replaces, and a small badge picked from the type and the
 * create-or-join value. Tapping a row passes the bound bean to the OnItemClick listener's
 * onItemClick2.
 */
package com.bramero.vwechat.contact.select.view;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.common.util.GroupCircleIconUtil;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.rennodor.utils.StringUtils;

import java.util.List;

public class SelecteGroupAdapter extends RecyclerView.Adapter {
    private List groupList;
    private OnItemClick itemClickListener;

    public void setOnItemClickListener(OnItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A list that has not been set yet counts as zero rows, so the adapter can be attached
        // before setData is called.
        return this.groupList == null ? 0 : this.groupList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The same type value is used twice: here to pick the holder class in onCreateViewHolder,
        // and again in bind to pick the badge.
        return ((GroupBean) this.groupList.get(position)).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder made here is a GroupItemViewHolder or a subclass of it, so the cast holds.
        // Any exception, for example from an element that is not a GroupBean, is only printed, and
        // the row keeps what it showed before.
        try {
            ((SelecteGroupAdapter.GroupItemViewHolder) holder).bind((GroupBean) this.groupList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both rows are inflated without a parent, so layout parameters on each layout's root
        // element are not applied.
        return (viewType == 6 ? new SearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_group_search_item, (ViewGroup) null)) : new SelecteGroupAdapter.GroupItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_group_item, (ViewGroup) null)));
    }

    public void setData(List groupList) {
        this.groupList = groupList;
    }

    private class GroupItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView groupNameView;
        protected ImageView groupIconView;
        protected ImageView typeIconView;
        protected GroupBean group;

        GroupItemViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            this.groupNameView = (TextView) view.findViewById(R.id.group_name);
            this.groupIconView = (ImageView) view.findViewById(R.id.group_icon);
            this.typeIconView = (ImageView) view.findViewById(R.id.iv_my_group_item_type);
        }

        /**
         * Holders are recycled, so every bind first resets the icon to the placeholder and clears
         * the badge. Without this, a reused row could keep the previous group's badge.
         */
        void bind(GroupBean bean) {
            group = bean;
            this.groupNameView.setText(bean.getGroupName());
            this.groupIconView.setImageResource(R.drawable.per_group_address);
            this.typeIconView.setImageResource(R.color.transparent);
            GroupCircleIconUtil.getInstance().loadGroupIcon(this.groupIconView, bean);
            // Badge rules: type 0 gets b1, type 2 with create-or-join 1 gets b2, and type 2 with
            // create-or-join 2 gets b3. Every other combination keeps the transparent badge set
            // above.
            if (bean.getType() == 0) {
                this.typeIconView.setImageResource(R.drawable.b1);
            }

            if (2 == bean.getType()) {
                if (1 == bean.getmCreateOrJoin()) {
                    this.typeIconView.setImageResource(R.drawable.b2);
                } else if (2 == bean.getmCreateOrJoin()) {
                    this.typeIconView.setImageResource(R.drawable.b3);
                }
            }

        }

        @Override
        public void onClick(View v) {
            // Passes the bean from the most recent bind, not the adapter position at click time.
            itemClickListener.onItemClick2(group);
        }

    }

    /**
     * Holder for view type 6. It reuses the plain row's fields and adds the announcement text.
     */
    private class SearchResultViewHolder extends SelecteGroupAdapter.GroupItemViewHolder {
        private final TextView membersView;

        SearchResultViewHolder(View view) {
            super(view);
            this.membersView = (TextView) view.findViewById(R.id.group_members);
        }

        void bind(GroupBean bean) {
            super.bind(bean);

            // The name is set again as HTML so that markup in it is rendered. If parsing fails,
            // the plain text set by super.bind stays.
            try {
                this.groupNameView.setText(Html.fromHtml(bean.getGroupName()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.groupIconView.setImageResource(R.drawable.per_group_address);
            GroupCircleIconUtil.getInstance().loadGroupIcon(this.groupIconView, bean);
            // An empty announcement clears the text, so a recycled row does not show the previous
            // group's announcement.
            if (StringUtils.isNotEmpty(bean.getAnnouncement())) {
                this.membersView.setText(Html.fromHtml(bean.getAnnouncement()));
            } else {
                this.membersView.setText("");
            }

        }
    }

}
