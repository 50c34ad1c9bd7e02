package com.chinamobile.ysx.bean;

/**
 * Stand-in for the YSX video meeting SDK: the YSX cloud's plain answer (code and message).
 */
public class Result {
    private int Code;
    private String Msg;
    private String Message;

    public int getCode() { return Code; }
    public void setCode(int code) { this.Code = code; }
    public String getMsg() { return Msg; }
    public void setMsg(String msg) { this.Msg = msg; }
    public String getMessage() { return Message; }
    public void setMessage(String message) { this.Message = message; }
}
