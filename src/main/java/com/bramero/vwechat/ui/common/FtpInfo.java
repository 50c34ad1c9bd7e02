/*
 * Holds the address, port and login of an FTP server as four strings. The empty constructor and
 * setters let it be filled field by field, while the four-argument constructor builds it in one
 * step.
 */
package com.bramero.vwechat.ui.common;

import com.bramero.vwechat.NotProguard;

/**
 * The FTP server the work apps upload to (CommonReq.putFtpInfo / getFtpInfo keep it as JSON).
 */
@NotProguard
public class FtpInfo {
    private String ip;
    /**
     * The port is kept as text, so code that needs a numeric port must parse it first.
     */
    private String port;
    private String username;
    private String password;

    public FtpInfo() {
    }

    public FtpInfo(String ip, String port, String username, String password) {
        this.ip = ip;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
