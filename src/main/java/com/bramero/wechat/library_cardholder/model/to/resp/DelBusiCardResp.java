/*
 * Holds the outcome of a delete as a code string and a description string, each stored unchanged.
 * Unlike the query and update replies, it carries no body.
 */
package com.bramero.wechat.library_cardholder.model.to.resp;

public class DelBusiCardResp
{
    private String response_code;
    private String response_desc;

    public String getResponse_code()
    {
        return response_code;
    }

    public String getResponse_desc()
    {
        return response_desc;
    }

    public void setResponse_code( String response_code )
    {
        this.response_code = response_code;
    }

    public void setResponse_desc( String response_desc )
    {
        this.response_desc = response_desc;
    }
}
