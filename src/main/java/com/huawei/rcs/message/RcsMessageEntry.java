package com.huawei.rcs.message;

import android.content.Context;

/**
 * RCS messages entry
 */
public class RcsMessageEntry extends BaseMessageEntry{

    private String sender;
    
    private String receiver;
    
    private String globalMsgId;
    
    private String globalDate;
    
    private String body;
    
    private int retryCount;
    
    private String remark;
    
    private int status;
    
    private boolean read;
    
    /**
     * Protected, so only subclasses or classes in this package can create entries. Every field
     * keeps its default (null strings, zero counts, read false) until a setter runs.
     */
    protected RcsMessageEntry(Context context) {
        super(context);
    }
    
    /***
     * @return the sender
     */
    public String getSender() {
        return sender;
    }

    /**
     * @param sender the sender to set
     */
    protected void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * @param receiver the receiver to set
     */
    protected void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    /**
     * @param read the read to set
     */
    protected void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public String getGlobalMsgId() {
        return globalMsgId;
    }

    /**
     * Public, unlike most setters here, so callers outside the package can assign the global id.
     * The value is stored as given, with no check for null or empty.
     */
    @Override
    public void setGlobalMsgId(String globalMsgId) {
        this.globalMsgId = globalMsgId;
    }

    @Override
    public String getGlobalDate() {
        return globalDate;
    }

    /**
     * Kept as a string and never parsed here, so its format is whatever the caller supplies.
     */
    @Override
    public void setGlobalDate(String globalDate) {
        this.globalDate = globalDate;
    }

    /**
     * @return the body
     */
    protected String getBody() {
        return body;
    }

    /**
     * @param body the body to set
     */
    protected void setBody(String body) {
        this.body = body;
    }

    /**
     * @return the retryCount
     */
    protected int getRetryCount() {
        return retryCount;
    }

    /**
     * @param retryCount the retryCount to set
     */
    protected void setRetryCount(int retryCount) {
        // Stored without bounds; nothing here rejects a negative count.
        this.retryCount = retryCount;
    }

    public String getRemark() {
        return remark;
    }
    
    public void setRemark(String remark) {
        this.remark = remark;
    }
    
    public int getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    protected void setStatus(int status) {
        this.status = status;
    }

}
