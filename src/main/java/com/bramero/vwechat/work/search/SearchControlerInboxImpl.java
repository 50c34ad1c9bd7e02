/*
 * Fulfils the SearchControler contract without any state: setActive ignores its flag,
 * writeToParcel writes nothing, and CREATOR builds a new instance without reading the parcel, so
 * an instance passed through an Intent or Bundle comes back equivalent.
 */
package com.bramero.vwechat.work.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramero.vwechat.common.search.SearchControler;

public class SearchControlerInboxImpl implements SearchControler {
    @Override
    public void setActive(boolean active) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<SearchControlerInboxImpl> CREATOR = new Parcelable.Creator<SearchControlerInboxImpl>() {
        @Override
        public SearchControlerInboxImpl createFromParcel(Parcel source) {
            return new SearchControlerInboxImpl();
        }

        @Override
        public SearchControlerInboxImpl[] newArray(int size) {
            return new SearchControlerInboxImpl[size];
        }
    };
}
