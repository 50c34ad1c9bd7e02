/*
 * Default contact row in the picker. After GenericContactItem.view, it binds the checkbox from
 * pickMode, then the name, number, a secondary line and the avatar. The secondary line shows a
 * department for search results and the duty otherwise. disNeedSelf locks the checkbox without
 * changing its checked state. Subclasses call this binding through super.view and then adjust its
 * result.
 */
package com.bramero.vwechat.ui.contact;

import android.view.View;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

@NotProguard
public class ContactItem extends GenericContactItem
    implements Serializable
{
    public static final int VIEW_TYPE = android.R.id.text1;
    /**
     * This field is private, so a subclass that overrides setDisNeedSelf never changes it.
     */
    private boolean disNeedSelf = false;

    public ContactItem()
    {
    }

    public ContactItem(WeixinInfo info)
    {
        super(info);
    }

    public ContactItem(WeixinInfo info, PickMode pickMode)
    {
        super(info, pickMode);
    }

    @Override
    public boolean equals(Object other)
    {
        return super.equals(other);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    @Override
    public int layoutRes()
    {
        return R.layout.weixin_address_person_item;
    }

    public void setDisNeedSelf(boolean disNeedSelf)
    {
        this.disNeedSelf = disNeedSelf;
    }

    @Override
    public void view(GenericContactItem.ViewHolder holder, List payloads)
    {
        super.view(holder, payloads);
        // The checkbox appears only in multi-pick mode. It is made unclickable so it only shows
        // the pick state.
        holder.checkBox.setVisibility(pickMode.isMultiPickMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setEnabled(!pickMode.isPickedDisabled);
        holder.checkBox.setChecked(pickMode.isPicked);
        holder.checkBox.setClickable(false);
        holder.personalName.setText(data.getMemberName());
        holder.personalNumber.setText(data.getTelNum());
        if (data.isSearch())
        {
            // Search results show the department path instead of the duty
            String partPath = asp.getPartInfo(data.getParentId());
            // If the parent ID has no department path, the row falls back to the member's own
            // partName.
            if (StringUtils.isEmpty(partPath))
            {
                holder.partName.setText(data.getPartName());
            }
            else
            {
                // For a path "A/B/C" the row shows "B", the second segment. "A" is shown whole,
                // and so is "A/", because split drops the trailing empty string and leaves one
                // element.
                String[] parts = partPath.split("/");
                if (parts.length == 1)
                    holder.partName.setText(partPath);
                else
                    holder.partName.setText(parts[1]);
            }
        }
        else if (Nulls.isNullOrEmpty(data.getDuty()))
        {
            // Members without a duty lose the secondary line completely.
            holder.partName.setVisibility(View.GONE);
        }
        else
        {
            // Visibility is set in both branches, so a holder that was hidden for an earlier item
            // shows again.
            holder.partName.setVisibility(View.VISIBLE);
            holder.partName.setText(data.getDuty());
        }
        // Only the name and number are highlighted here. The department or duty line is not.
        if (!Nulls.isNullOrEmpty(highlight))
        {
            holder.personalName.setHighlightText(highlight);
            holder.personalNumber.setHighlightText(highlight);
        }
        HeadIconLoader.getInstance().loadAvatar(data.getTelNum(), data.getMemberName(), data.getAvatar(), holder.personalImage);
        // The checked state is left as pickMode set it. Only editing is locked.
        if (this.disNeedSelf)
        {
            holder.checkBox.setEnabled(false);
            holder.checkBox.setClickable(false);
        }
    }

    @Override
    public int viewType()
    {
        return android.R.id.text1;
    }
}
