/*
 * Shows a contact's shared location on a Baidu map. onCreate reads latitude, longitude and a place
 * name from the intent, then initView hides the send controls and initMap sets up the map and a
 * location client. Each location callback serves only as a trigger: it sets the my-location data
 * to the intent coordinates, not the device fix. On the first callback, or whenever
 * recenterRequested is set, it centers the map there and adds a titled marker. Tapping the marker
 * or the my-location dot toggles a popup showing the marker title, and tapping the map hides it.
 * The activity forwards its lifecycle events to the MapView.
 */
package com.bramero.vwechat.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;

/**
 * 位置消息详情
 * 
 */
public class IMLocation2Activity extends BaseActivity {
	private BaiduMap map;
	private MapView mapView;
	private TextView titleView;
	private LinearLayout submitLayout;
	private BitmapDescriptor markerIcon;
	/**
	 * Last marker added by addMarker; stays null until the first location callback.
	 */
	private Marker marker;
	LocationClient locationClient;

	MyLocationData myLocationData = null;

	boolean recenterRequested = false;
	/**
	 * True until the first non-null callback, so the map is centered and the marker added once,
	 * not on every later update.
	 */
	boolean firstLocation = true;
	InfoWindow infoWindow;


	
	/**
	 * Taken from the intent in onCreate; missing extras default to 0.
	 */
	double latitude;
	double longitude;
	String destination;
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// mapView is nulled in onDestroy, so callbacks arriving after that are ignored.
			if (location == null || mapView == null) {
				return;
			}

			// The received location is not read; the intent coordinates are used, so the dot sits
			// on the contact's position.
			myLocationData = new MyLocationData.Builder().accuracy(0).direction(100).latitude(latitude).longitude(longitude)
					.build();

			map.setMyLocationData(myLocationData);

			String cityName = destination;
			markerTitle = cityName;
			if (recenterRequested || firstLocation) {
				recenterRequested = false;

				LatLng l = new LatLng(latitude, longitude);

				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(l);
				map.animateMapStatus(mapStatusUpdate);
				addMarker(l.latitude, l.longitude, destination);
			}

			firstLocation = false;
		}
	}

	private void initMap() {
		mapView = (MapView) findViewById(R.id.bmapView);
		map = mapView.getMap();
		map.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mapView.removeViewAt(1);
		// Zoom level 19 is a close street-level view.
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(19);
		map.setMapStatus(mapStatusUpdate);

		// 定位初始化
		locationClient = new LocationClient(this.getApplicationContext());
		locationClient.registerLocationListener(locationListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll makes the client report in Baidu's coordinate system. The scan span of 500000 ms
		// asks for an update about every eight minutes.
		option.setCoorType("bd09ll");
		option.setScanSpan(500000);
		option.setAddrType("all");
		locationClient.setLocOption(option);
		locationClient.start();

		map.setMyLocationEnabled(true);
		map.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// infoShown makes each tap alternate between showing and hiding the popup.
				if (infoShown) {
					infoShown = false;
					map.hideInfoWindow();
				} else {
					showMarkerPopup(marker);
				}
				return false;
			}
		});
		map.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				infoShown = false;
				map.hideInfoWindow();
			}

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});
		map.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
			@Override
			public boolean onMyLocationClick() {
				if (infoShown) {
					infoShown = false;
					map.hideInfoWindow();
				} else {
					// Uses the marker field, set by addMarker on the first location callback.
					showMarkerPopup(marker);
				}
				return false;
			}
		});

	}

	private void initView() {
		titleView = (TextView) findViewById(R.id.detail_title);
		submitLayout = (LinearLayout) findViewById(R.id.ll_submit);
		// 查看地图，去掉发送布局
		submitLayout.setVisibility(View.GONE);
		titleView.setText("联系人位置");
		// This button leaves the screen with the same push animation as the back key.
		findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		});
		findViewById(R.id.request).setVisibility(View.GONE);
	}

	private boolean infoShown = false;

	public MyLocationListenner locationListener = new MyLocationListenner();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		latitude = intent.getDoubleExtra("latitude", 0);
		longitude = intent.getDoubleExtra("longitude", 0);
		destination = intent.getStringExtra("dest");
		setContentView(R.layout.im_location);
		initView();
		initMap();
	}

	@Override
	protected void onDestroy() {
		// The location client is stopped before the map is destroyed; the nulled mapView then
		// makes any late callback return early.
		if (this.locationClient != null) {
			this.locationClient.stop();
		}

		map.setMyLocationEnabled(false);
		super.onDestroy();
		mapView.onDestroy();
		mapView = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event acts, so a held key does not finish twice. Other keys return
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onPause() {

		if (mapView != null) {
			mapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Lets the MapView save its own state with the activity's bundle.
		mapView.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	String markerTitle = "";

	/**
	 * Show the Marker infoRecord on popup window.
	 */
	private void showMarkerPopup(Marker marker) {
		double la = marker.getPosition().latitude;
		double ln = marker.getPosition().longitude;
		View popView = LayoutInflater.from(this).inflate(R.layout.popview, null);
		final TextView tv = (TextView) popView.findViewById(R.id.map_bubbleText);
		// The popup is placed 0.00004 degrees of latitude, roughly 4 m, north of the marker, so it
		// sits above the icon.
		LatLng ll = new LatLng(la + 0.00004, ln);
		tv.setText(marker.getTitle());

		InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick() {
				map.hideInfoWindow();
			}
		};
		infoWindow = new InfoWindow(popView, ll, 0);
		map.showInfoWindow(infoWindow);
		// Recorded so the next marker or dot tap hides the popup instead of opening another.
		infoShown = true;
	}

	private void addMarker(double la, double lo, String tl) {
		LatLng point = new LatLng(la, lo);
		// Each call adds a new overlay. It is reached only on the first callback or a recenter
		// request, so normally one marker exists.
		markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_mark);
		MarkerOptions ooA = new MarkerOptions().position(point).icon(markerIcon);
		marker = (Marker) map.addOverlay(ooA);
		marker.setTitle(tl);

		Bundle extraInfo = new Bundle();
		extraInfo.putSerializable("recore", "ddd");
		marker.setExtraInfo(extraInfo);
	}

}
