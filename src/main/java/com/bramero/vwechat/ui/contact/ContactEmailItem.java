/*
 * Contact row used for e-mail picking. It reuses ContactItem's binding through super.view and then
 * rebinds the name, the e-mail icon, the checkbox and the avatar. The checkbox is visible only for
 * members who have an e-mail address. When disNeedSelf is set, the checkbox is forced disabled and
 * checked, and because this runs last it wins over the pick state. equals and hashCode defer to
 * ContactItem.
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
public class ContactEmailItem extends ContactItem
    implements Serializable
{
    public static final int VIEW_TYPE = android.R.id.text1;
    /**
     * This field is separate from ContactItem's private field of the same name. Because
     * setDisNeedSelf is overridden, only this copy changes, so the check inside ContactItem.view
     * sees its own default of false.
     */
    private boolean disNeedSelf;

    public ContactEmailItem()
    {
        disNeedSelf = false;
    }

    public ContactEmailItem(WeixinInfo info)
    {
        super(info);
        disNeedSelf = false;
    }

    public ContactEmailItem(WeixinInfo info, PickMode pickMode)
    {
        super(info, pickMode);
        disNeedSelf = false;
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
        return R.layout.weixin_address_person_item_email;
    }

    public boolean isDisNeedSelf()
    {
        return this.disNeedSelf;
    }

    @Override
    public void setDisNeedSelf(boolean disNeedSelf)
    {
        this.disNeedSelf = disNeedSelf;
    }

    @Override
    public void view(GenericContactItem.ViewHolder holder, List payloads)
    {
        // ContactItem.view runs first and also fills the number and part name. The lines below
        // overwrite whatever differs for e-mail rows.
        super.view(holder, payloads);
        // The e-mail check below overrides this visibility in every case.
        holder.checkBox.setVisibility(pickMode.isMultiPickMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setEnabled(!pickMode.isPickedDisabled);
        holder.checkBox.setChecked(pickMode.isPicked);
        holder.checkBox.setClickable(false);
        holder.personalName.setText(data.getMemberName());
        // Members without an e-mail address cannot be picked
        if (StringUtils.isEmpty(data.getEmail()))
        {
            holder.emailIcon.setVisibility(View.GONE);
            // INVISIBLE keeps the checkbox's space, so the row's layout does not shift.
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.emailIcon.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        // The part name is hidden even though ContactItem.view may have shown a duty or
        // department. Its highlight is still set below while it is hidden.
        holder.partName.setVisibility(View.GONE);
        if (!Nulls.isNullOrEmpty(highlight))
        {
            holder.personalName.setHighlightText(highlight);
            holder.personalNumber.setHighlightText(highlight);
            holder.partName.setHighlightText(highlight);
        }
        // The avatar is loaded a second time here, after ContactItem.view has already loaded it
        // with the same arguments.
        HeadIconLoader.getInstance().loadAvatar(data.getTelNum(), data.getMemberName(), data.getAvatar(), holder.personalImage);
        // This runs last, so a preselected member shows checked and disabled whatever pickMode
        // says. Visibility is not touched here, so a member without e-mail keeps an INVISIBLE
        // checkbox.
        if (this.disNeedSelf)
        {
            holder.checkBox.setEnabled(false);
            holder.checkBox.setChecked(true);
            holder.checkBox.setClickable(false);
        }
    }

    @Override
    public int viewType()
    {
        return android.R.id.text1;
    }
}
