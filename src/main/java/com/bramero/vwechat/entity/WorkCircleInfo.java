/*
 * Holds a work-circle post as strings, with separate lists for picture URLs, replies and reminders
 * and an object for its limited receivers. equals and hashCode use only
 * String.valueOf(pk_message), so posts with the same id match in lists and hash sets whatever
 * their content. compareTo sorts newest first. It uses the same String.valueOf form, so a missing
 * time or id is compared as the text "null" and no comparison throws.
 */
package com.bramero.vwechat.entity;

import com.bramero.vwechat.NotProguard;
import java.util.ArrayList;

/**
 * A work-circle post (1401/1409): sender, text, pictures ("thumb,big;..." in image), link, attachments, and its
 * comments, likes, reminded members and limited receivers.
 */
@NotProguard
public class WorkCircleInfo implements Comparable<WorkCircleInfo> {
    private String pk_message;
    private String sender;
    private String senderPhoneNumber;
    private String avatar;
    private String content;
    private String sendtime;
    private String sendtype;
    private String image;
    private String attachment;
    private String urlLink;
    private String reserve1;
    private String mapPhone;
    private String mapResult;
    /**
     * A primitive boolean, false until set.
     */
    private boolean del;
    /**
     * These two lists are set on their own; nothing in this class fills them from the image string
     * or keeps them in step with it.
     */
    private ArrayList<String> imageUrls;
    private ArrayList<String> thumbImageUrls;
    /**
     * Starts null, unlike replyInfoListNull, which starts as an empty list, so callers check this
     * one for null before adding to it.
     */
    private ArrayList<ReplyInfo> replyInfoList;
    private ArrayList<ReplyInfo> replyInfoListNull = new ArrayList<ReplyInfo>();   // replies sent here that the server gave no id yet
    /**
     * Both start null and stay null until a setter fills them.
     */
    private ArrayList<RemindInfo> remindInfoList;
    private SecretInfo secretInfo;


    public String getPk_message() {
        return pk_message;
    }

    public void setPk_message(String pk_message) {
        this.pk_message = pk_message;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderPhoneNumber() {
        return senderPhoneNumber;
    }

    public void setSenderPhoneNumber(String senderPhoneNumber) {
        this.senderPhoneNumber = senderPhoneNumber;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public String getSendtype() {
        return sendtype;
    }

    public void setSendtype(String sendtype) {
        this.sendtype = sendtype;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getUrlLink() {
        return urlLink;
    }

    public void setUrlLink(String urlLink) {
        this.urlLink = urlLink;
    }

    public String getReserve1() {
        return reserve1;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public String getMapPhone() {
        return mapPhone;
    }

    public void setMapPhone(String mapPhone) {
        this.mapPhone = mapPhone;
    }

    public String getMapResult() {
        return mapResult;
    }

    public void setMapResult(String mapResult) {
        this.mapResult = mapResult;
    }

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public ArrayList<String> getThumbImageUrls() {
        return thumbImageUrls;
    }

    public void setThumbImageUrls(ArrayList<String> thumbImageUrls) {
        this.thumbImageUrls = thumbImageUrls;
    }

    public ArrayList<ReplyInfo> getReplyInfoList() {
        return replyInfoList;
    }

    public void setReplyInfoList(ArrayList<ReplyInfo> replyInfoList) {
        this.replyInfoList = replyInfoList;
    }

    public ArrayList<ReplyInfo> getReplyInfoListNull() {
        return replyInfoListNull;
    }

    public void setReplyInfoListNull(ArrayList<ReplyInfo> replyInfoListNull) {
        this.replyInfoListNull = replyInfoListNull;
    }

    public ArrayList<RemindInfo> getRemindInfoList() {
        return remindInfoList;
    }

    public void setRemindInfoList(ArrayList<RemindInfo> remindInfoList) {
        this.remindInfoList = remindInfoList;
    }

    public SecretInfo getSecretInfo() {
        return secretInfo;
    }

    public void setSecretInfo(SecretInfo secretInfo) {
        this.secretInfo = secretInfo;
    }

    /** One post is one pk_message. */
    @Override
    public boolean equals(Object o) {
        // Posts with no id on either side give "null" on both sides and so are equal to each
        // other.
        return o instanceof WorkCircleInfo && String.valueOf(pk_message).equals(String.valueOf(((WorkCircleInfo) o).pk_message));
    }

    @Override
    public int hashCode() {
        // Uses the same string as equals, so equal posts always share a hash code.
        return String.valueOf(pk_message).hashCode();
    }

    /**
     * Newest first: by send time ("yyyy-MM-dd HH:mm:ss"), later before earlier, and within one
     * second by pk_message, the later before the earlier, as the feed lists them. The screen picks
     * a post by its place in the shown list, so posts of one second keep the feed's order.
     */
    @Override
    public int compareTo(WorkCircleInfo other) {
        // The operands are reversed, other before this, which gives descending order: if this
        // post's time ends 10:00:03 and the other's ends 10:00:05, the result is positive and this
        // post sorts after the other.
        int byTime = String.valueOf(other.sendtime).compareTo(String.valueOf(sendtime));
        // Ids are compared as text, not as numbers: of ids "9" and "10" within the same second,
        // "9" comes first here.
        return byTime != 0 ? byTime : String.valueOf(other.pk_message).compareTo(String.valueOf(pk_message));
    }
}
