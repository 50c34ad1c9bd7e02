// Stand-in for the Baidu location SDK (com.baidu.location): one fix, taken from Android's own location service.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    /** Location types: a fix, or why there is none. */
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeCacheLocation = 65;
    public static final int TypeNetWorkException = 63;
    public static final int TypeServerError = 167;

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

    public int getLocType() {
        return TypeGpsLocation;
    }
}
