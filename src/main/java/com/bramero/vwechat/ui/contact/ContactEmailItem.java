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
 * Row for picking e-mail recipients. It uses the e-mail layout, and the checkbox depends on
 * whether the member has an address.
 */
@NotProguard
public class ContactEmailItem extends ContactItem
    implements Serializable
{
    public static final int VIEW_TYPE = android.R.id.text1;
    private boolean disNeedSelf;

    public ContactEmailItem()
    {
        disNeedSelf = false;
    }

    public ContactEmailItem(WeixinInfo paramWeixinInfo)
    {
        super(paramWeixinInfo);
        disNeedSelf = false;
    }

    public ContactEmailItem(WeixinInfo paramWeixinInfo, PickMode paramPickMode)
    {
        super(paramWeixinInfo, paramPickMode);
        disNeedSelf = false;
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
        return R.layout.weixin_address_person_item_email;
    }

    public boolean isDisNeedSelf()
    {
        return this.disNeedSelf;
    }

    @Override
    public void setDisNeedSelf(boolean paramBoolean)
    {
        this.disNeedSelf = paramBoolean;
    }

    @Override
    public void view(GenericContactItem.ViewHolder paramViewHolder, List paramList)
    {
        super.view(paramViewHolder, paramList);
        // 0 is View.VISIBLE and 8 is View.GONE. The e-mail check below overrides this visibility
        // in every case.
        paramViewHolder.checkBox.setVisibility(pickMode.isMultiPickMode ? 0 : 8);
        paramViewHolder.checkBox.setEnabled(!pickMode.isPickedDisabled);
        paramViewHolder.checkBox.setChecked(pickMode.isPicked);
        paramViewHolder.checkBox.setClickable(false);
        paramViewHolder.personalName.setText(data.getMemberName());
        // Members without an e-mail address cannot be picked
        if (StringUtils.isEmpty(data.getEmail()))
        {
            paramViewHolder.emailIcon.setVisibility(8);
            // INVISIBLE (4) keeps the checkbox's space, so the row's layout does not shift.
            paramViewHolder.checkBox.setVisibility(4);
        }
        else
        {
            paramViewHolder.emailIcon.setVisibility(0);
            // Shown even outside multi-pick mode, overriding the pick-mode visibility set above.
            paramViewHolder.checkBox.setVisibility(0);
        }
        // The department line is always hidden in this layout, although it still gets highlighted
        // below.
        paramViewHolder.partName.setVisibility(8);
        if (!Nulls.isNullOrEmpty(highlight))
        {
            paramViewHolder.personalName.setHighlightText(highlight);
            paramViewHolder.personalNumber.setHighlightText(highlight);
            paramViewHolder.partName.setHighlightText(highlight);
        }
        HeadIconLoader.getInstance().loadAvatar(data.getTelNum(), data.getMemberName(), data.getAvatar(), paramViewHolder.personalImage);
        // Runs last, so the disabled, pre-checked state wins over every pick-mode setting above.
        if (this.disNeedSelf)
        {
            paramViewHolder.checkBox.setEnabled(false);
            paramViewHolder.checkBox.setChecked(true);
            paramViewHolder.checkBox.setClickable(false);
        }
    }

    @Override
    public int viewType()
    {
        return android.R.id.text1;
    }
}
