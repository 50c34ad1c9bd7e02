/*
 * Names a card to delete by its busiCardId, together with a serviceNum, and bases equality on
 * busiCardId alone.
 */
package com.bramero.wechat.library_cardholder.model.to.req;

public class DelBusiCardReqBody
{
    private String busiCardId;
    private String serviceNum;

    /**
     * Only objects of exactly this class with an equal busiCardId match, and serviceNum is
     * ignored. This object's busiCardId must be non-null, or the call throws NullPointerException.
     */
    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }

        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        DelBusiCardReqBody that = (DelBusiCardReqBody)o;

        return busiCardId.equals( that.busiCardId );
    }

    public String getBusiCardId()
    {
        return busiCardId;
    }

    public String getServiceNum()
    {
        return serviceNum;
    }

    @Override
    public int hashCode()
    {
        return busiCardId.hashCode();
    }

    public void setBusiCardId( String busiCardId )
    {
        this.busiCardId = busiCardId;
    }

    public void setServiceNum( String serviceNum )
    {
        this.serviceNum = serviceNum;
    }
}
