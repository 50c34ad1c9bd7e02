package com.chinamobile.ysx.responselistener;

import com.chinamobile.ysx.bean.Result;

/**
 * Stand-in for the YSX video meeting SDK: the callback of a YSX cloud request.
 */
public interface ResponseListenerCommon {
    void onResponse(Object response);

    void onFailure(Result result);
}
