/*
 * Wraps one WeixinInfo contact as a FastAdapter row. The constructor derives a pinyin sort key,
 * and bindView fills name, phone, department and avatar into a ViewHolder made by a shared
 * factory. Row taps are reported by posting a flagged position on the default EventBus, not
 * through the adapter. Equality and hash combine the superclass's with the wrapped data.
 */
package com.bramero.vwechat.ui.contact;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.address.weixin.adpter.AddressPartSharedPre;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class CommonContactItem extends AbstractItem<CommonContactItem, CommonContactItem.ViewHolder> implements Serializable {

    /**
     * One factory instance is shared by every item of this class.
     */
    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemFactory();
    public WeixinInfo data;
    /**
     * Spell of the contact, or the pinyin of the member name when spell is null or empty. If
     * pinyin conversion throws, it keeps whatever getSpell returned.
     */
    String sort;

    /**
     * data must be non-null, because getSpell is called on it right away.
     */
    public CommonContactItem(WeixinInfo data) {
        this.data = data;
        try {
            sort = data.getSpell();
            if (Nulls.isNullOrEmpty(sort)) {
                sort = PinyinUtil.toPinyin(data.getMemberName());
            }
        } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
            badHanyuPinyinOutputFormatCombination.printStackTrace();
        }
    }

    /**
     * Equal only when classes match exactly, the superclass equality holds and the wrapped data
     * are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CommonContactItem that = (CommonContactItem) o;
        return Objects.equals(data, that.data) && super.equals(o);

    }

    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return FACTORY;
    }

    /**
     * Folds the data hash into the superclass hash, so items equal under equals get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public void bindView(CommonContactItem.ViewHolder holder, List payloads) {
        super.bindView(holder, payloads);
        holder.nameView.setText(data.getMemberName());
        holder.numberView.setText(data.getTelNum());
        // The number line is hidden when the phone is null or empty, which includes contacts whose
        // number a visibility check blanked to "".
        holder.numberView.setVisibility(Nulls.isNullOrEmpty(data.getTelNum()) ? View.GONE : View.VISIBLE);
        // Department text comes from stored part info keyed by org number, falling back to part
        // name when that is empty. With several "/" segments the second is shown:
        // "Corp/Sales/East" displays "Sales". A single segment is shown whole.
        String info = asp.getPartInfo(data.getOrgNum());
        if (StringUtils.isEmpty(info)) {
            holder.partNameView.setText(data.getPartName());
        } else {
            String[] split = info.split("/");
            if (split.length == 1) {
                holder.partNameView.setText(info);
            } else {
                holder.partNameView.setText(split[1]);
            }

        }
        // A default head built from phone and name is drawn first; an avatar is then loaded into
        // the same view only when one exists.
        DefaultHeadUtil.getInstance().showHeadWithName(data.getTelNum(), data.getMemberName(), holder.personalImage);
        if (!TextUtils.isEmpty(data.getAvatar())) {
            HeadIconLoader.getInstance().loadAvatar(data.getAvatar(),holder.personalImage);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.weixin_address_person_item2;
    }

    /**
     * All rows of this class share this view type id, so they recycle each other's holders.
     */
    @Override
    public int getType() {
        return android.R.id.button1;
    }

    /**
     * Initialised as a field, so every item creates its own AddressPartSharedPre when constructed.
     */
    AddressPartSharedPre asp = new AddressPartSharedPre(VWeChatApplication.getApplication());

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        protected SwipeLayout swipeLayout;
        protected LinearLayout surfaceWrapper;
        protected LinearLayout bottomWrapper;
        protected CheckBox checkBox;
        protected ImageView personalImage;
        protected TextView nameView, numberView, partNameView;

        public ViewHolder(View itemView) {

            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_layout);
            surfaceWrapper = (LinearLayout) itemView.findViewById(R.id.surface_wrapper);
            bottomWrapper = (LinearLayout) itemView.findViewById(R.id.bottom_wrapper);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            personalImage = (ImageView) itemView.findViewById(R.id.personal_image);
            nameView = (TextView) itemView.findViewById(R.id.personal_name);
            numberView = (TextView) itemView.findViewById(R.id.personal_number);
            partNameView = (TextView) itemView.findViewById(R.id.part_name);
            setListeners();
        }

        private void setListeners() {
            surfaceWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Events combine a flag bit with the row position: 0x40000000 marks a surface
                    // click and 0x80000000 a bottom click. Row 3 on the surface posts 0x40000003.
                    EventBus.getDefault().post(0x40000000 | getAdapterPosition());
                }
            });
            bottomWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The 0x80000000 flag sets the int sign bit, so bottom-click values are
                    // negative. Row 3 posts 0x80000003.
                    EventBus.getDefault().post(0x80000000 | getAdapterPosition());
                }
            });
        }
    }

    /**
     * Builds the ViewHolder, whose constructor looks up the row views and attaches both click
     * listeners.
     */
    public static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        @Override
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }
}
