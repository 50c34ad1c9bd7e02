/*
 * Holds a structured query payload: a list of QryBusiCardItem plus the swithFlag and swithFlagTip
 * strings.
 */
package com.bramero.wechat.library_cardholder.model.to.resp;

import java.util.List;

public class QryBusiCardRespBody
{
    private List<QryBusiCardItem> items;
    private String swithFlag;
    private String swithFlagTip;

    public List<QryBusiCardItem> getItems()
    {
        return items;
    }

    public String getSwithFlag()
    {
        return swithFlag;
    }

    public String getSwithFlagTip()
    {
        return swithFlagTip;
    }

    /**
     * This stores the caller's list reference itself, not a copy, so later changes to that list
     * show through getItems. The list stays null if it is never set.
     */
    public void setItems( List<QryBusiCardItem> items )
    {
        this.items = items;
    }

    public void setSwithFlag( String swithFlag )
    {
        this.swithFlag = swithFlag;
    }

    public void setSwithFlagTip( String swithFlagTip )
    {
        this.swithFlagTip = swithFlagTip;
    }
}
