/*
 * Represents one department row in the address book's expandable list, either a root with sub
 * departments or a leaf sub department. It keeps its own expanded flag and child list for the
 * FastAdapter IExpandable contract but never expands itself. An arrow click only reports the
 * adapter position and the toggled state to the view through the shared weak reference. view
 * styles the row from its list position and the inherited isEnterprise flag, using pixel sizes
 * read from dimension resources.
 */
package com.bramero.vwechat.ui.contact;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.IExpandable;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

@NotProguard
public class AddressDeptItem extends DeptItem implements Serializable, IExpandable {

    /**
     * Read when the class loads, so the application instance and its resources must exist before
     * any item is created. The int cast drops fractional pixels.
     */
    private static final int SPLITTER_MARGIN = (int) VWeChatApplication.getApplication().getResources().getDimension(R.dimen.dp_10);
    private static final int SPLITTER_MARGIN2 = (int) VWeChatApplication.getApplication().getResources().getDimension(R.dimen.dp_9_0);
    private static final int DEPT_MARGIN = (int) VWeChatApplication.getApplication().getResources().getDimension(R.dimen.dp_16);

    private static final int ICON_SIZE_L = (int) VWeChatApplication.getApplication().getResources().getDimension(R.dimen.dp_49);
    private static final int ICON_SIZE_S = (int) VWeChatApplication.getApplication().getResources().getDimension(R.dimen.dp_16);
    private static final int ICON_SIZE_M = (int) VWeChatApplication.getApplication().getResources().getDimension(R.dimen.dp_13);

    private static final int ORG_MARGIN_LEFT = (int) VWeChatApplication.getApplication().getResources().getDimension(R.dimen.dp_29);
    private static final int ORG_MARGIN_Right = (int) VWeChatApplication.getApplication().getResources().getDimension(R.dimen.dp_19);

    /**
     * True for roots built by AddressBookPresenter.loadAddressBook. It adds DEPT_MARGIN above the
     * row only in the middle-position branch of view.
     */
    private final boolean shouldMargin;

    /**
     * The presenter's own weak reference, shared by every item, so release clearing it also
     * silences arrow clicks.
     */
    private final WeakReference<IAddressBookView> wrapper;

    private boolean isExpanded;

    /**
     * Null until withSubItems is called. The presenter calls it only for roots that have at least
     * one sub department.
     */
    private List<AddressDeptItem> subItems;

    protected AddressDeptItem(WeixinInfo model, WeakReference<IAddressBookView> viewRef) {
        this(model, viewRef, false);
    }

    protected AddressDeptItem(WeixinInfo model, WeakReference<IAddressBookView> viewRef, boolean shouldMargin) {
        super(model);
        this.wrapper = viewRef;
        this.shouldMargin = shouldMargin;
    }

    @Override
    public AddressDeptItem withIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
        return this;
    }

    @Override
    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Takes a raw List, so its elements are not checked to be AddressDeptItem. The list is stored
     * as given.
     */
    @Override
    public AddressDeptItem withSubItems(List subItems) {
        this.subItems = subItems;
        return this;
    }

    @Override
    public List<AddressDeptItem> getSubItems() {
        return subItems;
    }

    /**
     * A click on the row does not expand it by itself. Expansion is left to whatever handles the
     * arrow callback.
     */
    @Override
    public boolean isAutoExpanding() {
        return false;
    }

    /**
     * Delegates to DeptItem. The presenter's list.contains check relies on this to drop duplicate
     * sub departments.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * True only when the department's parent id is "1", the enterprise info has internet manager
     * set, and both have the same corpId. False when there is no enterprise info or no department.
     */
    private boolean isManager(WeixinInfo deptModel) {
        EnterpriseInfo info = LoginUtil.getEnterpriseInfo();
        if (info == null) {
            return false;
        }
        if (deptModel == null) {
            return false;
        }
        return "1".equals(deptModel.getParentId())
                && info.getInternetManager()
                && info.getCorpId().equals(deptModel.getCorpId());
    }

    /**
     * Runs after DeptItem has bound the row. Position 0 gets the top-rounded background and no
     * margins. The last adapter position, checked only when the parent is a RecyclerView, gets the
     * bottom-rounded background and keeps its current margins. Other rows get the plain
     * background, plus a top margin when shouldMargin is set.
     */
    @Override
    public void view(final GenericContactItem.ViewHolder holder, List payloads) {
        super.view(holder, payloads);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();

        if (holder.getLayoutPosition() == 0) {
            holder.itemView.setBackgroundResource(R.drawable.me_corner_top_l_r);
            params.setMargins(0, 0, 0, 0);
        } else if (holder.itemView.getParent() instanceof RecyclerView
                && holder.getLayoutPosition() == ((RecyclerView) holder.itemView.getParent()).getAdapter().getItemCount() - 1) {
            holder.itemView.setBackgroundResource(R.drawable.me_corner_bottom_l_r);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.rect_xml_bg);
            params.setMargins(0, shouldMargin ? DEPT_MARGIN : 0, 0, 0);
        }

        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) holder.iconImage.getLayoutParams();

        // Enterprise rows show a large icon and an arrow matching isExpanded. Other rows show the
        // org-line icon at medium size, a group image and an invisible arrow that still takes up
        // its space.
        if (isEnterprise) {
            iconParams.height = iconParams.width = ICON_SIZE_L;
            iconParams.leftMargin = SPLITTER_MARGIN2;
            iconParams.rightMargin = 0;

            holder.arrowImage.setImageResource(isExpanded() ? R.drawable.arrow_up : R.drawable.arrow_down);
            holder.arrowImage.setVisibility(View.VISIBLE);
            holder.groupImage.setVisibility(View.GONE);
            holder.topSplitter.setVisibility(View.GONE);
        } else {
            holder.iconImage.setImageResource(R.drawable.org_line);
            iconParams.height = iconParams.width = ICON_SIZE_M;
            iconParams.leftMargin = ORG_MARGIN_LEFT;
            iconParams.rightMargin = ORG_MARGIN_Right;

            holder.arrowImage.setVisibility(View.INVISIBLE);
            holder.groupImage.setVisibility(View.VISIBLE);
            holder.topSplitter.setVisibility(View.GONE);
        }

        // Reports the current adapter position and the opposite of isExpanded. This item's flag
        // changes only through withIsExpanded, not here.
        holder.arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wrapper != null && wrapper.get() != null) {
                    wrapper.get().onResultState(holder.getAdapterPosition(), !isExpanded);
                }
            }
        });
    }
}
