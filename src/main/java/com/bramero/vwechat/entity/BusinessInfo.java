/*
 * Holds one notice as plain strings with getters and setters and no logic. It is Serializable, so
 * a notice can be put into an Intent or Bundle whole.
 */
package com.bramero.vwechat.entity;

import com.bramero.vwechat.NotProguard;

import java.io.Serializable;

/**
 * One business notice of the customer manager (customerManagerServlet?act=queryBusinessInfo):
 * reserve2 holds its picture.
 */
@NotProguard
public class BusinessInfo implements Serializable {
    /**
     * Fixed at 1, so copies written earlier can still be read after changes that keep
     * serialization compatible.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String content;
    /**
     * Kept as the text the server sent; nothing here parses or formats it.
     */
    private String time;
    private String reserve2;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getReserve2() {
        return reserve2;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }
}
