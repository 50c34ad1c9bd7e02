// Stand-in for the Baidu map SDK (com.baidu.mapapi), a vendor SDK with a native map engine that no registry serves.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A named place on the map. */
public class MapPoi {
    public LatLng getPosition() {
        return null;
    }

    public String getName() {
        return null;
    }
}
