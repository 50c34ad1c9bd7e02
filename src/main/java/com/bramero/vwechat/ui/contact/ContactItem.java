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
 * General contact row with name, phone and a third line. Search results show the department there,
 * other rows show the duty.
 */
@NotProguard
public class ContactItem extends GenericContactItem
    implements Serializable
{
    public static final int VIEW_TYPE = android.R.id.text1;
    /**
     * When set, the checkbox is disabled but keeps the checked state that comes from the pick
     * mode.
     */
    private boolean disNeedSelf = false;

    public ContactItem()
    {
    }

    public ContactItem(WeixinInfo paramWeixinInfo)
    {
        super(paramWeixinInfo);
    }

    public ContactItem(WeixinInfo paramWeixinInfo, PickMode paramPickMode)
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

    public void setDisNeedSelf(boolean paramBoolean)
    {
        this.disNeedSelf = paramBoolean;
    }

    @Override
    public void view(GenericContactItem.ViewHolder paramViewHolder, List paramList)
    {
        super.view(paramViewHolder, paramList);
        paramViewHolder.checkBox.setVisibility(pickMode.isMultiPickMode ? 0 : 8);
        paramViewHolder.checkBox.setEnabled(!pickMode.isPickedDisabled);
        paramViewHolder.checkBox.setChecked(pickMode.isPicked);
        paramViewHolder.checkBox.setClickable(false);
        paramViewHolder.personalName.setText(data.getMemberName());
        paramViewHolder.personalNumber.setText(data.getTelNum());
        if (data.isSearch())
        {
            // Search results show the department path instead of the duty
            String localObject = asp.getPartInfo(data.getParentId());
            if (StringUtils.isEmpty(localObject))
            {
                paramViewHolder.partName.setText(data.getPartName());
            }
            else
            {
                // Example: "Corp/Sales/East" shows "Sales". A path without any slash is shown
                // whole.
                String[] parts = localObject.split("/");
                if (parts.length == 1)
                    paramViewHolder.partName.setText(localObject);
                else
                    paramViewHolder.partName.setText(parts[1]);
            }
        }
        else if (Nulls.isNullOrEmpty(data.getDuty()))
        {
            // The line is hidden rather than blanked, so the row shrinks for members with no duty.
            paramViewHolder.partName.setVisibility(8);
        }
        else
        {
            paramViewHolder.partName.setVisibility(0);
            paramViewHolder.partName.setText(data.getDuty());
        }
        if (!Nulls.isNullOrEmpty(highlight))
        {
            paramViewHolder.personalName.setHighlightText(highlight);
            paramViewHolder.personalNumber.setHighlightText(highlight);
        }
        HeadIconLoader.getInstance().loadAvatar(data.getTelNum(), data.getMemberName(), data.getAvatar(), paramViewHolder.personalImage);
        // Applied after the pick-mode state, so this row cannot be toggled whatever the mode is.
        if (this.disNeedSelf)
        {
            paramViewHolder.checkBox.setEnabled(false);
            paramViewHolder.checkBox.setClickable(false);
        }
    }

    @Override
    public int viewType()
    {
        return android.R.id.text1;
    }
}
