// Stand-in for the Baidu location SDK (com.baidu.location): one fix, taken from Android's own location service.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final Location location;

    public BDLocation(Location location) {
        this.location = location;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    /** The stand-in does no reverse geocoding: no address. */
    public String getAddrStr() {
        return null;
    }
}
