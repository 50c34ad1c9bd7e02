/*
 * Bean for an image list and a selected position, filled from a JSON string by fastjson through
 * objectFromData, which maps the JSON keys index and picarr onto the matching properties.
 */
package com.bramero.library_tbs.imagebrowse;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class H5ImageInfo{

    private int index;
    private List<String> picarr;

    public static H5ImageInfo objectFromData(String str) {

        return JSON.parseObject(str, H5ImageInfo.class);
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
