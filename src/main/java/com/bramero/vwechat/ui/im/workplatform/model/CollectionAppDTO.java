/*
 * Extends AppDTO with display data for the work platform: a show type, a local image resource, a
 * delete flag, and version and image fields. Most constructors set showType to 1. The AppDTO
 * constructor reuses the parent's copy constructor, so it copies only the fields that constructor
 * copies and none of this class's own. Equality, hashing, sort order and parcel writing are all
 * inherited, so two instances match by id alone and a parcel carries only AppDTO fields.
 */
package com.bramero.vwechat.ui.im.workplatform.model;

import com.bramero.vwechat.NotProguard;

/**
 * 扩展的应用，供显示部分扩展信息
 */
@NotProguard
public class CollectionAppDTO extends AppDTO {

    /**
     * 定制
     */
    public static final int CUSTOMIZED_CUSTOMER = 1;
    private int workType;

    /**
     * 程序当前的版本
     */
    private String version;

    /**
     * 应用的创建时间
     */
    private long createTime;
    private int securityTelNum;
    private int status;
    private String publicImage1;
    private String publicImage2;
    private String publicImage3;
    private String publicImage4;
    private String squareMenuVos;

    /**
     * 本地图片资源
     */
    private int imgUrlLocal;
    /**
     * 是否定制 1是定制 0是非定制
     */
    private int customized;

    /**
     * Set to 1 by the no-arg, name/resource/id, id and AppDTO constructors. The other two
     * constructors take it from the caller.
     */
    private int showType;
    /**
     * Starts false and is never set by a constructor; only setIsShowDel changes it.
     */
    private boolean isShowDel = false;

    public CollectionAppDTO() {
        showType = 1;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getCustomized() {
        return customized;
    }

    public int getImgUrlLocal() {
        return imgUrlLocal;
    }

    public String getPublicImage1() {
        return publicImage1;
    }

    public String getPublicImage2() {
        return publicImage2;
    }

    public String getPublicImage3() {
        return publicImage3;
    }

    public String getPublicImage4() {
        return publicImage4;
    }

    public int getSecurityTelNum() {
        return securityTelNum;
    }

    public int getShowType() {
        return showType;
    }

    public String getSquareMenuVos() {
        return squareMenuVos;
    }

    public int getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    public int getWorkType() {
        return workType;
    }

    public boolean isShowDel() {
        return isShowDel;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCustomized(int customized) {
        this.customized = customized;
    }

    public void setImgUrlLocal(int imgUrlLocal) {
        this.imgUrlLocal = imgUrlLocal;
    }

    public void setIsShowDel(boolean isShowDel) {
        this.isShowDel = isShowDel;
    }

    public void setPublicImage1(String publicImage1) {
        this.publicImage1 = publicImage1;
    }

    public void setPublicImage2(String publicImage2) {
        this.publicImage2 = publicImage2;
    }

    public void setPublicImage3(String publicImage3) {
        this.publicImage3 = publicImage3;
    }

    public void setPublicImage4(String publicImage4) {
        this.publicImage4 = publicImage4;
    }

    public void setSecurityTelNum(int securityTelNum) {
        this.securityTelNum = securityTelNum;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setSquareMenuVos(String squareMenuVos) {
        this.squareMenuVos = squareMenuVos;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWorkType(int workType) {
        this.workType = workType;
    }

    /**
     * Builds an entry backed by a local image resource instead of a logo URL, with type fixed at
     * 0. The explicit showType = 1 is needed because super() leaves it at 0.
     */
    public CollectionAppDTO(String name, int imgResId, String id) {
        super();
        showType = 1;
        this.setName(name);
        this.setImgUrlLocal(imgResId);
        this.setId(id);
        this.setType(0);
    }

    public CollectionAppDTO(int showType) {
        super();
        this.showType = showType;
    }

    /**
     * Only sort is set beyond showType, so compareTo places this entry by that value. Its null id
     * makes it equal to any other null-id entry.
     */
    public CollectionAppDTO(int showType, float sort) {
        super();
        this.showType = showType;
        this.setSort(sort);
    }

    public CollectionAppDTO(String id) {
        super();
        showType = 1;
        this.setId(id);
    }

    /**
     * A null appDTO is accepted and yields an entry with default fields and showType 1.
     */
    public CollectionAppDTO(AppDTO appDTO) {
        super(appDTO);
        showType = 1;
    }


}
