package com.bramero.vwechat.ui.contact;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Row for a member already chosen. The checkbox is always shown, checked and disabled.
 */
@NotProguard
public class PreselectedContactItem extends ContactItem
    implements Serializable
{
    public static final int VIEW_TYPE = android.R.id.text1;

    public PreselectedContactItem()
    {
    }

    public PreselectedContactItem(WeixinInfo paramWeixinInfo)
    {
        super(paramWeixinInfo);
    }

    public PreselectedContactItem(WeixinInfo paramWeixinInfo, PickMode paramPickMode)
    {
        super(paramWeixinInfo, paramPickMode);
    }

    @Override
    public boolean equals(Object paramObject)
    {
        return super.equals(paramObject);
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
    public void view(GenericContactItem.ViewHolder paramViewHolder, List paramList)
    {
        // The parent fills in phone, third line and avatar first. This method then overrides the
        // checkbox and the department line.
        super.view(paramViewHolder, paramList);
        paramViewHolder.checkBox.setVisibility(0);
        paramViewHolder.checkBox.setEnabled(false);
        paramViewHolder.checkBox.setChecked(true);
        paramViewHolder.checkBox.setClickable(false);
        paramViewHolder.personalName.setText(data.getMemberName());
        paramViewHolder.partName.setVisibility(0);
        // Looked up by organisation number, whereas ContactItem uses the parent id. Example:
        // "A/B/C" shows "B".
        String str = asp.getPartInfo(data.getOrgNum());
        if (StringUtils.isEmpty(str))
        {
            paramViewHolder.partName.setText(data.getPartName());
        }
        else
        {
            String[] parts = str.split("/");
            if (parts.length == 1)
                paramViewHolder.partName.setText(str);
            else
                paramViewHolder.partName.setText(parts[1]);
        }
        // Unlike ContactItem, the department line is highlighted too.
        if (!Nulls.isNullOrEmpty(highlight))
        {
            paramViewHolder.personalName.setHighlightText(highlight);
            paramViewHolder.personalNumber.setHighlightText(highlight);
            paramViewHolder.partName.setHighlightText(highlight);
        }
        HeadIconLoader.getInstance().loadAvatar(data.getTelNum(), data.getMemberName(), data.getAvatar(), paramViewHolder.personalImage);
    }

    @Override
    public int viewType()
    {
        return android.R.id.text1;
    }
}
