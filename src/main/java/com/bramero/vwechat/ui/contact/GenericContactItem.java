/*
 * Base row for FastAdapter lists of contacts. getType, getLayoutRes and bindView forward to the
 * viewType, layoutRes and view hooks that subclasses override. A single shared factory builds the
 * ViewHolder, which looks up every view id any row layout may contain. Each row carries its
 * WeixinInfo record, pick state, search highlight and sort key, and equality follows the record.
 */
package com.bramero.vwechat.ui.contact;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.address.weixin.adpter.AddressPartSharedPre;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.bean.PickMode;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

@NotProguard
public class GenericContactItem extends AbstractItem<GenericContactItem, GenericContactItem.ViewHolder>
        implements Serializable {
    /**
     * One static factory serves all subclasses, because the holder binds by id and leaves fields
     * null for ids a layout lacks.
     */
    private static final ViewHolderFactory<ViewHolder> FACTORY = new ItemFactory();

    public static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        @Override
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }

    /**
     * Built per item on the application context; subclasses read department paths from it while
     * binding.
     */
    public AddressPartSharedPre asp = new AddressPartSharedPre(VWeChatApplication.getApplication());

    public WeixinInfo data;
    public PickMode pickMode;
    public String highlight;
    public String sort;
    /**
     * Copied from the record's sort value when the two-argument constructor runs; the no-argument
     * constructor leaves it 0 and leaves data null.
     */
    public long sortField;

    public GenericContactItem() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Once the class and parent checks pass, two rows are equal when their WeixinInfo records
        // are equal; hashCode mixes in the same record so that equal rows hash alike.
        if (!super.equals(o)) return false;
        GenericContactItem that = (GenericContactItem) o;
        return Objects.equals(data, that.data);
    }

    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return FACTORY;
    }

    @Override
    public int getLayoutRes() {
        return layoutRes();
    }

    @Override
    public int getType() {
        return viewType();
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (data != null ? data.hashCode() : 0);
    }

    /**
     * Writes straight into the PickMode object, so any item holding that same instance sees the
     * change.
     */
    public void setPicked(boolean isPicked) {
        this.pickMode.isPicked = isPicked;
    }

    @Override
    public void bindView(ViewHolder holder, List payloads) {
        super.bindView(holder, payloads);

        // The parent's bindView runs first, then the subclass hook fills the views.
        view(holder, payloads);
    }

    public GenericContactItem(WeixinInfo data) {
        this(data, null);
    }

    protected GenericContactItem(WeixinInfo data, PickMode pickMode) {
        this.data = data;
        // A null pick mode becomes a fresh PickMode, and data must be non-null because its sort
        // value is read here.
        this.pickMode = (pickMode == null) ? new PickMode() : pickMode;

        sortField = data.getSort();
    }

    /**
     * Subclasses return their own type and layout; both defaults are 0.
     */
    protected int viewType() {
        return 0;
    }

    protected int layoutRes() {
        return 0;
    }

    protected void view(final ViewHolder holder, List payloads) {
    }

    static protected class ViewHolder extends RecyclerView.ViewHolder {
        protected CheckBox checkBox;
        protected ImageView personalImage;
        protected HighlightTextView personalName;
        protected HighlightTextView personalNumber;
        protected HighlightTextView partName;
        protected ImageView arrowImage;
        protected ImageView iconImage;
        protected ImageView authBadge;
        protected HighlightTextView groupName;
        protected Button manageButton;
        protected ImageView groupImage;
        protected View topSplitter;
        protected ImageView headIcon;
        protected ImageView emailIcon;

        public ViewHolder(View view) {
            super(view);

            // Views absent from the inflated layout stay null, so a subclass may touch only the
            // fields its own layout provides.
            checkBox = view.findViewById(R.id.checkbox);
            personalImage = view.findViewById(R.id.personal_image);
            personalName = view.findViewById(R.id.personal_name);
            personalNumber = view.findViewById(R.id.personal_number);
            partName = view.findViewById(R.id.part_name);
            arrowImage = view.findViewById(R.id.img_arrow);
            iconImage = view.findViewById(R.id.img_icon);
            authBadge = view.findViewById(R.id.renzhen);
            groupName = view.findViewById(R.id.group_name);
            manageButton = view.findViewById(R.id.btn_management);
            groupImage = view.findViewById(R.id.group_image);
            topSplitter = view.findViewById(R.id.top_spliter);
            headIcon = view.findViewById(R.id.head_icon);
            emailIcon = view.findViewById(R.id.email_icon);
        }
    }
}
