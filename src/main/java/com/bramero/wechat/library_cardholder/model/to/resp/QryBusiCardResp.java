/*
 * Wraps a query reply as three strings: a code, a description and a body. The body is held as a
 * String rather than as a typed object, so any parsing happens outside this class.
 */
package com.bramero.wechat.library_cardholder.model.to.resp;

public class QryBusiCardResp
{
    private String response_body;
    private String response_code;
    private String response_desc;

    public String getResponse_body()
    {
        return response_body;
    }

    public String getResponse_code()
    {
        return response_code;
    }

    public String getResponse_desc()
    {
        return response_desc;
    }

    public void setResponse_body( String response_body )
    {
        this.response_body = response_body;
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
