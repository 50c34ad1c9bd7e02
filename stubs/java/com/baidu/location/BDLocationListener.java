// Stand-in for the Baidu location SDK (com.baidu.location), a vendor SDK with a native core that no registry serves.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
