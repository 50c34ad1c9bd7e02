package com.bramero.vwechat.ui.im.workplatform.dao;

import com.bramero.vwechat.NotProguard;

/**
 * A banner of the work bench (3101 advertisingList): picture or video, its link, the screen it shows on (bannerType) and its order.
 */
@NotProguard
public class BannerBean {
    private String bannerId;
    private String bannerName;
    private String bannerPic;
    private Integer bannerSort;
    private int bannerType;
    private String bannerUrl;
    private String videoCover;

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public String getBannerPic() {
        return bannerPic;
    }

    public void setBannerPic(String bannerPic) {
        this.bannerPic = bannerPic;
    }

    public Integer getBannerSort() {
        return bannerSort;
    }

    public void setBannerSort(Integer bannerSort) {
        this.bannerSort = bannerSort;
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    /** A banner with a video (videoCover holds its address) plays it; the others show bannerPic. */
    public boolean isVideo() {
        return videoCover != null && videoCover.length() > 0;
    }
}
