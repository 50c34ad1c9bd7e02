/*
 * Holds one emoji: its id, name, position, thumbnail, picture and owning package id. Equality and
 * hashing combine emId and emPkgId, so the same emId under two packages counts as two emojis.
 * compareTo orders emojis by emPos read as an integer. The shorter constructors leave emPkgId, and
 * for the three-argument one also emPos and emThn, null, so emojis built that way need those set
 * before they are hashed, compared or serialized by JsonParseUtils.
 */
package com.bramero.emotionpage.bean;

import androidx.annotation.NonNull;

public class Emoji implements Comparable<Emoji>{

    private String emId;
    private String emName;
    private String emPos;
    private String emPic;
    private String emThn;
    private String emPkgId;

    public Emoji() {}

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        Emoji emoji = (Emoji) obj;

        // emId must be non-null on this emoji; it is compared with equals on the other's emId.
        if (!emId.equals(emoji.emId)) return false;
        // A null emPkgId on this emoji makes it unequal to any other object, even one with the
        // same emId and a null emPkgId.
        if (emPkgId == null || !emPkgId.equals(emoji.emPkgId)) return false;
        return true;
    }

    public String getEmId() {
        return emId;
    }

    public String getEmName() {
        return emName;
    }

    public String getEmPic() {
        return emPic;
    }

    public String getEmPkgId() {
        return emPkgId;
    }

    public String getEmPos() {
        return emPos;
    }

    public String getEmThn() {
        return emThn;
    }

    @Override
    public int hashCode() {
        // Mixes both fields that equals compares; for example, with ids "a" and "b" of hash 97 and
        // 98 the result is 31 * 97 + 98 = 3105.
        return 31 * emId.hashCode() + emPkgId.hashCode();
    }

    public void setEmId(String emId) {
        this.emId = emId;
    }

    public void setEmName(String emName) {
        this.emName = emName;
    }

    public void setEmPic(String emPic) {
        this.emPic = emPic;
    }

    public void setEmPkgId(String emPkgId) {
        this.emPkgId = emPkgId;
    }

    public void setEmPos(String emPos) {
        this.emPos = emPos;
    }

    public void setEmThn(String emThn) {
        this.emThn = emThn;
    }

    @Override
    public String toString() {
        return "Emoji{" +
                "emId='" + emId + '\'' +
                ", emName='" + emName + '\'' +
                ", emPos='" + emPos + '\'' +
                ", emThn='" + emThn + '\'' +
                ", emPic='" + emPic + '\'' +
                '}';
    }

    public Emoji(String emId, String emName, String emPic) {
        this.emId = emId;
        this.emName = emName;
        this.emPic = emPic;
    }

    @Override
    public int compareTo(@NonNull Emoji o) {
        // Sorts by emPos as an integer, so "2" comes before "10"; both positions must be decimal
        // integer strings.
        return Integer.parseInt(emPos) - Integer.parseInt(o.emPos);
    }

    public Emoji(String emId, String emName, String emPos, String emThn, String emPic) {
        this.emId = emId;
        this.emName = emName;
        this.emPos = emPos;
        this.emThn = emThn;
        this.emPic = emPic;
    }

    public Emoji(String emId, String emName, String emPos, String emThn, String emPic, String emPkgId) {
        this.emId = emId;
        this.emName = emName;
        this.emPos = emPos;
        this.emThn = emThn;
        this.emPic = emPic;
        this.emPkgId = emPkgId;
    }
}
