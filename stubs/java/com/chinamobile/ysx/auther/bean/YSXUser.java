package com.chinamobile.ysx.auther.bean;

/**
 * Stand-in for the YSX video meeting SDK: the logged-in YSX account.
 */
public class YSXUser {
    private String userId;
    private String token;
    private String apiTicket;
    private boolean trial;

    public YSXUser(String userId, String token, String apiTicket, boolean trial) {
        this.userId = userId;
        this.token = token;
        this.apiTicket = apiTicket;
        this.trial = trial;
    }

    public String getUserId() { return userId; }
    public String getToken() { return token; }
    public String getApiTicket() { return apiTicket; }
    public boolean isTrial() { return trial; }
}
