/*
 * Carries one package's id, name, thumbnail and its emoji list as read by
 * JsonParseUtils.parsePkgInfo, which fills what it reaches before any JSON error, so fields can be
 * left null.
 */
package com.bramero.emotionpage.bean;

import java.util.List;

public class EmojiList {
    private String emPkgId;
    private String emPkgName;
    /**
     * parsePkgInfo fills this from the JSON key emPkgThn, not emPkgTh.
     */
    private String emPkgTh;

    private List<Emoji> emList;

    public EmojiList() {
    }

    public List<Emoji> getEmList() {
        return emList;
    }

    public String getEmPkgId() {
        return emPkgId;
    }

    public String getEmPkgName() {
        return emPkgName;
    }

    public String getEmPkgTh() {
        return emPkgTh;
    }

    public void setEmList(List<Emoji> emList) {
        this.emList = emList;
    }

    public void setEmPkgId(String emPkgId) {
        this.emPkgId = emPkgId;
    }

    public void setEmPkgName(String emPkgName) {
        this.emPkgName = emPkgName;
    }

    public void setEmPkgTh(String emPkgTh) {
        this.emPkgTh = emPkgTh;
    }

    @Override
    public String toString() {
        // Each emoji prints through Emoji.toString, which leaves out emPkgId.
        return "EmojiList{" +
                "emPkgId='" + emPkgId + '\'' +
                ", emPkgName='" + emPkgName + '\'' +
                ", emPkgTh='" + emPkgTh + '\'' +
                ", emList=" + emList +
                '}';
    }

    public EmojiList(String emPkgId, String emPkgName, String emPkgTh, List<Emoji> emList) {
        this.emPkgId = emPkgId;
        this.emPkgName = emPkgName;
        this.emPkgTh = emPkgTh;
        this.emList = emList;
    }
}
