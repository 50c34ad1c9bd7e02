/*
 * Common base for the mailbox search controllers: bind stores the host activity and creates the
 * keyword highlighter, search hands the keyword to that highlighter, and an active flag is the
 * only field carried through a Parcel.
 */
package com.bramero.vwechat.mail.control;

import android.os.Parcel;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.bramero.vwechat.common.search.SearchControler;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.network.view.IActivity;

import java.util.List;

public abstract class SearchControlerBaseImpl implements SearchControler {
    protected TextViewHighLightUtil highlightUtil;
    protected IActivity activity;
    /**
     * 是否被激活
     */
    private boolean enabled;

    /**
     * Only sets the highlight keyword and returns null; subclasses call this first and then build
     * their own list. bind must have run first, since it creates highlightUtil.
     */
    public List search(String str) {
        highlightUtil.setKeyword(str);
        return null;
    }

    public boolean getEnabled() {
        return enabled;
    }

    @Override
    public void setActive(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract ListAdapter getAdapter();

    public abstract AdapterView.OnItemClickListener getItemClickListener();

    public abstract void setData(List result);

    public abstract String getTitle();

    public void bind(IActivity activity) {
        this.activity = activity;
        this.highlightUtil = new TextViewHighLightUtil();
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes one byte, 1 or 0, which the Parcel constructor reads back, so activity and
        // highlighter are not kept and a restored instance needs bind again.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    protected SearchControlerBaseImpl() {
    }

    protected SearchControlerBaseImpl(Parcel in) {
        this.enabled = in.readByte() != 0;
    }

}
