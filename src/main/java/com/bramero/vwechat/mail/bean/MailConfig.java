/*
 * Holds one mailbox account's settings: the mail type and address, the incoming server's protocol,
 * host, port and SSL flag, the outgoing SMTP host, port and SSL flag, and record fields for
 * creator, modifier, times and a delete mark. It only stores values through plain getters and
 * setters, with no checks or defaults of its own, so unset ints read 0 and unset strings read
 * null.
 */
package com.bramero.vwechat.mail.bean;

import com.bramero.vwechat.NotProguard;

/**
 * 邮件配置信息。
 */
@NotProguard
public class MailConfig {
    private String mailid;    //邮件编码
    private String corpid;
    private int mailtype;   //邮箱类型
    private String mailname;    //邮箱号
    private String maildomain;    //邮箱域名
    private String mailimg;    //邮箱图片
    private String receiveprotocol;    //接收协议
    private String receiveadderss;    //接收服务器
    /**
     * Ports are held as strings, so callers must parse them before use, and an unset port stays
     * null.
     */
    private String receiveport;    //接收端口
    /**
     * The SSL setting is an int, not a boolean; this class gives no meaning to any value and
     * leaves it at 0 when it is never set.
     */
    private int receivessl;    //接收是否使用SSL
    private String smtpaddress;    //发送服务器
    private String smtpport;    //发送端口
    /**
     * This uses the same int form as receivessl and likewise defaults to 0.
     */
    private int smtpssl;    //发送是否SSL
    private String remark;    //备注
    private String createid;    //创建人
    /**
     * Times are plain strings, and no format is enforced here.
     */
    private String createtime;    //创建时间
    private String updateid;    //修改人
    private String updatetime;    //修改时间
    /**
     * The delete mark is a string, unlike the int SSL flags, and nothing in this class reads it.
     */
    private String delflag;    //删除标记

    public String getMailid() {
        return mailid;
    }

    public void setMailid(String mailid) {
        this.mailid = mailid;
    }

    public String getCorpid() {
        return corpid;
    }

    public void setCorpid(String corpid) {
        this.corpid = corpid;
    }

    public int getMailtype() {
        return mailtype;
    }

    public void setMailtype(int mailtype) {
        this.mailtype = mailtype;
    }

    public String getMailname() {
        return mailname;
    }

    public void setMailname(String mailname) {
        this.mailname = mailname;
    }

    public String getMaildomain() {
        return maildomain;
    }

    public void setMaildomain(String maildomain) {
        this.maildomain = maildomain;
    }

    public String getMailimg() {
        return mailimg;
    }

    public void setMailimg(String mailimg) {
        this.mailimg = mailimg;
    }

    public String getReceiveprotocol() {
        return receiveprotocol;
    }

    public void setReceiveprotocol(String receiveprotocol) {
        this.receiveprotocol = receiveprotocol;
    }

    /**
     * The getter and setter keep the field's spelling, so property-name access must use
     * receiveadderss.
     */
    public String getReceiveadderss() {
        return receiveadderss;
    }

    public void setReceiveadderss(String receiveadderss) {
        this.receiveadderss = receiveadderss;
    }

    public String getReceiveport() {
        return receiveport;
    }

    public void setReceiveport(String receiveport) {
        this.receiveport = receiveport;
    }

    public int getReceivessl() {
        return receivessl;
    }

    public void setReceivessl(int receivessl) {
        this.receivessl = receivessl;
    }

    public String getSmtpaddress() {
        return smtpaddress;
    }

    public void setSmtpaddress(String smtpaddress) {
        this.smtpaddress = smtpaddress;
    }

    public String getSmtpport() {
        return smtpport;
    }

    public void setSmtpport(String smtpport) {
        this.smtpport = smtpport;
    }

    public int getSmtpssl() {
        return smtpssl;
    }

    public void setSmtpssl(int smtpssl) {
        this.smtpssl = smtpssl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreateid() {
        return createid;
    }

    public void setCreateid(String createid) {
        this.createid = createid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getUpdateid() {
        return updateid;
    }

    public void setUpdateid(String updateid) {
        this.updateid = updateid;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getDelflag() {
        return delflag;
    }

    public void setDelflag(String delflag) {
        this.delflag = delflag;
    }
}
