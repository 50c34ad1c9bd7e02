/*
 * Holds one page of emoji packages: the total, page and pageNum values as strings plus the package
 * items, as filled by JsonParseUtils.parsePkgList from the same-named JSON keys.
 */
package com.bramero.emotionpage.bean;

import java.util.List;

public class PkgList {
    private String total;
    private String page;
    /**
     * Stays null when parsing fails before or inside the items array, since parsePkgList only sets
     * it once every package has been read.
     */
    private List<EmPackage> items;
    private String pageNum;

    public PkgList() {
    }

    public List<EmPackage> getItems() {
        return items;
    }

    public String getPage() {
        return page;
    }

    public String getPageNum() {
        return pageNum;
    }

    public String getTotal() {
        return total;
    }

    public void setItems(List<EmPackage> items) {
        this.items = items;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "PkgList{" +
                "total=" + total +
                ", page=" + page +
                ", items=" + items +
                ", pageNum=" + pageNum +
                '}';
    }

    public PkgList(String total, String page, List<EmPackage> items, String pageNum) {
        this.total = total;
        this.page = page;
        this.items = items;
        this.pageNum = pageNum;
    }
}
