/*
 * Plain mutable bean for a group's settings and members, with only getters and setters. Its field
 * names overlap with those GroupOp sets on the protocol's TaskGroup builder, such as taskId, type,
 * requestId and taskMembers, but it is a separate class with no conversion of its own.
 */
package com.bramero.vwechat.netty.model;

@SuppressWarnings("unused")
public class TaskGroup {

    private String avatar;// 群组头像
    private String createUserTel;// 创建者Tel
    /**
     * Defaults to 0 when unset, while GroupOp always puts 1 in the protocol field of the same
     * name.
     */
    private int destinationType;// 群组类型
    /**
     * Both booleans default to false until their setters run.
     */
    private boolean firstActive;// 是否需要第一条给好友发送消息回来
    private boolean leastOrganization;// 表示群组最少按照组织结构创建，是为 true
    /**
     * GroupOp fills the matching protocol field with a fresh random UUID string for each request.
     */
    private String requestId;// 请求ID用于回执
    /**
     * Boxed Long, so unlike the primitive fields it can be null when no id has been set.
     */
    private Long taskId;// 群组ID
    /**
     * Held as one string, for example "A,B", not as a list.
     */
    private String taskMembers;// 群成员格式为，分割字符串
    private String taskName;// 群名称
    /**
     * Defaults to 0; GroupOp uses values such as 1, 2 and 4 in the protocol field of this name.
     */
    private int type;// 类型

    public String getAvatar() {
        return avatar;
    }

    public String getCreateUserTel() {
        return createUserTel;
    }

    public int getDestinationType() {
        return destinationType;
    }

    public String getRequestId() {
        return requestId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public String getTaskMembers() {
        return taskMembers;
    }

    public String getTaskName() {
        return taskName;
    }

    public int getType() {
        return type;
    }

    public boolean isFirstActive() {
        return firstActive;
    }

    public boolean isLeastOrganization() {
        return leastOrganization;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreateUserTel(String createUserTel) {
        this.createUserTel = createUserTel;
    }

    public void setDestinationType(int destinationType) {
        this.destinationType = destinationType;
    }

    public void setFirstActive(boolean firstActive) {
        this.firstActive = firstActive;
    }

    public void setLeastOrganization(boolean leastOrganization) {
        this.leastOrganization = leastOrganization;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public void setTaskMembers(String taskMembers) {
        this.taskMembers = taskMembers;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setType(int type) {
        this.type = type;
    }

}
