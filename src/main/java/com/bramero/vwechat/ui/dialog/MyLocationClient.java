/*
 * Wraps a Baidu LocationClient so that each start produces at most one result for the listener.
 * The registered callback stops the client as soon as any location arrives. It then reports either
 * a JSON string with latitude, longitude and address, or a failure. A listener set after the
 * result arrives misses it, because the result is dropped when none is set.
 */
package com.bramero.vwechat.ui.dialog;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Takes one location fix and hands it to the listener as JSON {latitude, longitude, address}
 * (onFail when there is no fix).
 */
public class MyLocationClient {
    private final LocationClient client;
    private IRecordLisener listener;

    public MyLocationClient(Context context) {
        client = new LocationClient(context.getApplicationContext());
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stopping first, even when no listener is set, makes each start deliver a single
                // result rather than a stream of updates.
                client.stop();
                if (listener == null) {
                    return;
                }
                // Only GPS, network, offline and cache fixes count as success; a null location or
                // any other type code goes to onFail.
                if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
                        && location.getLocType() != BDLocation.TypeNetWorkLocation
                        && location.getLocType() != BDLocation.TypeOffLineLocation
                        && location.getLocType() != BDLocation.TypeCacheLocation)) {
                    listener.onFail("no location");
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("latitude", location.getLatitude());
                json.put("longitude", location.getLongitude());
                json.put("address", location.getAddrStr());
                listener.onSuccess(json.toJSONString());
            }
        });
    }

    public void setRecordLisener(IRecordLisener listener) {
        this.listener = listener;
    }

    public void getLocation(Context context) {
        client.start();
    }
}
