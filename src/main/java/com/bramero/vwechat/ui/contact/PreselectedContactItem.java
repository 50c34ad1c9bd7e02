/*
 * Contact row for a member who is already chosen. After ContactItem.view it forces the checkbox
 * visible, checked and disabled, whatever pickMode or disNeedSelf set. It then shows the name and
 * a department line, highlights matches and loads the avatar. It keeps ContactItem's layout and
 * equality.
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
public class PreselectedContactItem extends ContactItem
    implements Serializable
{
    public static final int VIEW_TYPE = android.R.id.text1;

    public PreselectedContactItem()
    {
    }

    public PreselectedContactItem(WeixinInfo weixinInfo)
    {
        super(weixinInfo);
    }

    public PreselectedContactItem(WeixinInfo weixinInfo, PickMode pickMode)
    {
        super(weixinInfo, pickMode);
    }

    @Override
    public boolean equals(Object o)
    {
        return super.equals(o);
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

    @Override
    public void view(GenericContactItem.ViewHolder holder, List payloads)
    {
        // The base binding runs first, and most of its checkbox and secondary-line settings are
        // overwritten below.
        super.view(holder, payloads);
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setEnabled(false);
        holder.checkBox.setChecked(true);
        holder.checkBox.setClickable(false);
        holder.personalName.setText(data.getMemberName());
        // The department line is always shown here, unlike in ContactItem, which hides it when
        // there is no duty.
        holder.partName.setVisibility(View.VISIBLE);
        // The department path is looked up by orgNum, not by the parent ID that ContactItem uses
        // for search rows.
        String partInfo = asp.getPartInfo(data.getOrgNum());
        if (StringUtils.isEmpty(partInfo))
        {
            holder.partName.setText(data.getPartName());
        }
        else
        {
            // A path "A/B/C" shows "B". A path without a slash is shown whole.
            String[] parts = partInfo.split("/");
            if (parts.length == 1)
                holder.partName.setText(partInfo);
            else
                holder.partName.setText(parts[1]);
        }
        if (!Nulls.isNullOrEmpty(highlight))
        {
            holder.personalName.setHighlightText(highlight);
            holder.personalNumber.setHighlightText(highlight);
            // Unlike in ContactItem, the department line is highlighted too.
            holder.partName.setHighlightText(highlight);
        }
        HeadIconLoader.getInstance().loadAvatar(data.getTelNum(), data.getMemberName(), data.getAvatar(), holder.personalImage);
    }

    @Override
    public int viewType()
    {
        return android.R.id.text1;
    }
}
