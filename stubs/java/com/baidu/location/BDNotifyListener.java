// Stand-in for the Baidu location SDK (com.baidu.location): the callback for reaching a set place.
package com.baidu.location;

public abstract class BDNotifyListener {
    public void onNotify(BDLocation location, float distance) {
    }
}
