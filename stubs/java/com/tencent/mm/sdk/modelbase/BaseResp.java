// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, libammsdk), which no registry serves: the share requests
// the app builds; a request is handed to WeChat only where a WeChat app is installed (IWXAPI).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;
    public String errStr;
    public String transaction;
}
