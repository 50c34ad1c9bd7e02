/*
 * Integer codes that mark a group message as a response, a request or a query result.
 */
package com.bramero.vwechat.chatgroup.common.bean;

public interface GroupMessageType {
    //response
    int RESPONSE = 0;
    //request
    int REQUEST = 1;
    //query_result
    int QUERY_RESULT = 2;
}
