/*
 * Holds an image URL list and a start index, filled from a JSON string by Gson, which matches the
 * JSON keys to the index and picarr field names.
 */
package com.leaf.imagebrowse;

import com.google.gson.Gson;

import java.util.List;

public class H5ImageInfo {
    private int index;
    private List<String> picarr;
    public static H5ImageInfo objectFromData(String str) {
        return new Gson().fromJson(str, H5ImageInfo.class);
    }

    public int getIndex() {
        return index;
    }

    public List<String> getPicarr() {
        return picarr;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPicarr(List<String> picarr) {
        this.picarr = picarr;
    }
}
