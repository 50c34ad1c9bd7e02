/*
 * Pairs an int defaultPic with an image URL, and treats two models as the same picture when their
 * URLs match.
 */
package com.bramero.vwechat.ui.im.workplatform.model;

import com.bramero.vwechat.NotProguard;

import java.util.Objects;

@NotProguard
public class PicModel {

    private int defaultPic;
    private String imgUrl;

    public PicModel(int defaultPic, String imgUrl) {
        super();
        this.defaultPic = defaultPic;
        this.imgUrl = imgUrl;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the getClass check, a subclass instance never equals a PicModel. defaultPic
        // is ignored, and two null URLs are equal, matching hashCode's 0.
        if (o == null || getClass() != o.getClass()) return false;
        PicModel picModel = (PicModel) o;
        return Objects.equals(imgUrl, picModel.imgUrl);
    }

    public int getDefaultPic() {
        return defaultPic;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    @Override
    public int hashCode() {
        return imgUrl != null ? imgUrl.hashCode() : 0;
    }

    public void setDefaultPic(int defaultPic) {
        this.defaultPic = defaultPic;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
