/*
 * Person row in search results. It shows the pick checkbox in multi-pick mode, the name, a
 * shortened department path, the phone number when present, search highlighting and a head image.
 * The head starts as a name-based default and is replaced by the avatar when the record has one.
 */
package com.bramero.vwechat.ui.contact;

import android.text.TextUtils;
import android.view.View;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

@NotProguard
public class SearchContactItem extends GenericContactItem implements Serializable {
    /**
     * Framework id reused as a distinct int view-type key.
     */
    public static final int VIEW_TYPE = android.R.id.button1;
    private boolean isIdCard = false;

    public SearchContactItem(WeixinInfo weinxinData) {
        super(weinxinData);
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
        return VIEW_TYPE;
    }

    @Override
    public int layoutRes() {
        return R.layout.weixin_address_person_item;
    }

    @Override
    public void view(GenericContactItem.ViewHolder holder, List payloads) {
        super.view(holder, payloads);

        holder.checkBox.setVisibility(pickMode.isMultiPickMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setEnabled(!pickMode.isPickedDisabled);
        holder.checkBox.setChecked(pickMode.isPicked);

        // The checkbox only mirrors pick state; making it unclickable leaves taps to the row.
        holder.checkBox.setClickable(false);

        holder.personalName.setText(data.getMemberName());

        // The stored part path is slash-separated: "A" shows as it is, "A/B" shows B, and "A/B/C"
        // shows B plus a slash and the record's own part name; with no stored path, the record's
        // part name is used.
        String partPath = asp.getPartInfo(data.getParentId());
        if (!StringUtils.isEmpty(partPath)) {
            String[] partName = partPath.split("/");
            if (partName.length==1) {
                holder.partName.setText(partPath);
            } else if (partName.length==2) {
                holder.partName.setText(partName[1]);
            } else {
                holder.partName.setText(partName[1] + "/" + data.getPartName());
            }
        }else {
            holder.partName.setText(data.getPartName());
        }
        String telNum = data.getTelNum();
        holder.personalNumber.setText(telNum);
        // An empty number hides the field with GONE instead of leaving an empty gap.
        if(Nulls.isNullOrEmpty(telNum)){
            holder.personalNumber.setVisibility(View.GONE);
        }else{
            holder.personalNumber.setVisibility(View.VISIBLE);
        }

        // Highlighting runs after both texts are set, because it spans matches in the current
        // text.
        if (!Nulls.isNullOrEmpty(highlight)) {
            holder.personalName.setHighlightText(highlight);
            holder.personalNumber.setHighlightText(highlight);
        }
        // The default head is set first, so a recycled holder shows this row's default instead of
        // the previous image when no avatar exists.
        DefaultHeadUtil.getInstance().showHeadWithName(telNum, data.getMemberName(), holder.personalImage);
        if(!TextUtils.isEmpty(data.getAvatar())){
            HeadIconLoader.getInstance().load(data.getAvatar(),holder.personalImage);
        }
    }


    public boolean isIdCard() {
        return isIdCard;
    }

    public void setIdCard(boolean idCard) {
        isIdCard = idCard;
    }

    protected SearchContactItem(WeixinInfo weinxinData, PickMode pickMode) {
        super(weinxinData, pickMode);
    }

}
