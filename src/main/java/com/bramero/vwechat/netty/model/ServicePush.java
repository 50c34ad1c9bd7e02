/*
 * Holds one service-account message as plain fields, each with a getter and setter. No value is
 * checked, derived or defaulted, so a string the sender leaves out stays null. The class has no
 * logic that ties one field to another.
 */
package com.bramero.vwechat.netty.model;

/**
 * A service account's message, the JSON content of a ServicePushAction.
 */
public class ServicePush {
    private String msgUUID;
    private String serviceId;
    private String serviceName;
    private String serviceType;
    private String msgType;
    private String content;
    private String mainTitle;
    private String logoAddr;
    /**
     * The only primitive field: when the message leaves it out, it reads as 0, not null. Its unit
     * is not fixed here.
     */
    private long createTime;

    public String getMsgUUID() {
        return msgUUID;
    }

    public void setMsgUUID(String msgUUID) {
        this.msgUUID = msgUUID;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    public String getLogoAddr() {
        return logoAddr;
    }

    public void setLogoAddr(String logoAddr) {
        this.logoAddr = logoAddr;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
