// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, MSC): a vendor SDK with a native engine that no
// registry serves.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
