/*
 * Head-only item that draws a name-based default head, then loads the avatar over it when the
 * record has one.
 */
package com.bramero.vwechat.ui.contact;

import android.text.TextUtils;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.List;

@NotProguard
public class SelectedHeadItem extends GenericContactItem {
    public static final int VIEW_TYPE = android.R.id.button2;
    public int position;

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
        return R.layout.selected_head_item;
    }

    @Override
    public void view(GenericContactItem.ViewHolder holder, List payloads) {
        super.view(holder, payloads);
        // The default is built from phone number and name first, so a record without an avatar
        // still gets a head.
        DefaultHeadUtil.getInstance().showHeadWithName(data.getTelNum(), data.getMemberName(), holder.headIcon);
        if(!TextUtils.isEmpty(data.getAvatar())){
            HeadIconLoader.getInstance().load(data.getAvatar(), holder.headIcon);
        }

    }

    /**
     * Only this protected constructor exists, so instances come from subclasses or same-package
     * code.
     */
    protected SelectedHeadItem(WeixinInfo weinxinData, PickMode itemState) {
        super(weinxinData, itemState);
    }

}
