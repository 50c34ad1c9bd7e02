/*
 * Search-result row for a company or department record. It runs the ContactItem binding, then puts
 * the record's member name in the personal-name field and sets the icon. A record counts as an
 * enterprise when its parent id is "1". Enterprises get the corp logo from CorpCustomModel and
 * other records get the department icon, and each falls back to a bundled drawable when no URL is
 * stored.
 */
package com.bramero.vwechat.ui.contact;

import android.widget.ImageView;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.model.CorpCustomModel;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.List;

@NotProguard
public class CorpSearchContactItem extends ContactItem {
    public int employeeQuantity;

    public boolean isEnterprise;

    public CorpSearchContactItem(WeixinInfo part) {
        super(part);

        // "1".equals treats a null parent id as a non-enterprise record instead of throwing.
        isEnterprise = "1".equals(part.getParentId());
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public int viewType() {
        // android.R.id.text1 is used only as a distinct int key for FastAdapter's view-type
        // lookup.
        return android.R.id.text1;
    }

    @Override
    public void view(GenericContactItem.ViewHolder holder, List payloads) {
        super.view(holder, payloads);

        String id = data.getId();
        holder.personalName.setText(data.getMemberName());

        updateIcon(holder.personalImage);
    }

    protected CorpSearchContactItem(WeixinInfo part, PickMode itemState) {
        super(part, itemState);
    }

    private void updateIcon(ImageView iconImage) {
        if (isEnterprise) {
            String corpUrl = CorpCustomModel.getInstance().getCorpUrl(data.getCorpId());
            if (Nulls.isNullOrEmpty(corpUrl)) {
                iconImage.setImageResource(R.drawable.icon_td);
            } else {
                HeadIconLoader.getInstance().loadWithDefault(R.drawable.icon_td, corpUrl, iconImage);
            }
        } else {
            // When the runtime class has AddressDeptItem's simple name, non-enterprise rows keep
            // whatever icon the view already shows.
            if (getClass().getSimpleName().equals(AddressDeptItem.class.getSimpleName())) {
                return;
            }

            String coutsomUrl = CorpCustomModel.getInstance().getDeptUrl(data.getCorpId());
            if (Nulls.isNullOrEmpty(coutsomUrl)) {
                iconImage.setImageResource(R.drawable.per_depart_icon);
            } else {
                HeadIconLoader.getInstance().loadWithDefault(R.drawable.per_depart_icon, coutsomUrl, iconImage);
            }
        }
    }
}
