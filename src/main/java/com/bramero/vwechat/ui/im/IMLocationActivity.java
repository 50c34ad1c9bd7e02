/*
 * Lets the user pick a location on a Baidu map and hands it back to the calling screen. Device
 * fixes from LocationClient and the end of a marker drag both go through updateLocationMarker,
 * which stores the latitude and longitude fields. Fixes also refresh the address field, and a drag
 * refreshes it through reverseGeocode. Tapping the submit layout snapshots the map, crops and
 * saves it as a JPEG, and returns the coordinates, address and image path with result code 5.
 * onCreate must run initView before initMap, because location callbacks enable submitLayout.
 */
package com.bramero.vwechat.ui.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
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
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.rennodor.utils.ImageUtils;

import java.io.File;

public class IMLocationActivity extends BaseActivity {
	private BaiduMap baiduMap;
	private MapView mapView;
	private Marker locationMarker;
	private BitmapDescriptor markerIcon;
	LocationClient locationClient;
	private double latitude;
	private double longitude;
	private LinearLayout submitLayout;
	/**
	 * Registered with the LocationClient in initMap; every fix it receives moves the marker to the
	 * device position, which replaces any spot the user dragged to.
	 */
	public MyLocationListenner myLocationListener = new MyLocationListenner();// 创建定位对象
	MyLocationData myLocationData = null;
	/**
	 * Starts empty, so submitLayout stays disabled until a fix brings a non-empty address;
	 * drag-end geocoding also overwrites it.
	 */
	String address = "";

	// 信息窗口，设置在覆盖物的上方
	private InfoWindow infoWindow;
	// 信息窗口是否被显示
	private boolean infoWindowShown = false;

	// 初始化BaiduMap
	private void initMap() {
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 设置为普通地图模式
		mapView.removeViewAt(1);// 删除百度地图的Logo

		// Zoom is set at once, while the centre move below is animated.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(19f);
		baiduMap.setMapStatus(u);
		baiduMap.setMyLocationEnabled(true);
		MapStatusUpdate status = MapStatusUpdateFactory
				.newLatLng(new LatLng(3.2045855E07, 1.18785736E08));
		baiduMap.animateMapStatus(status);
		locationClient = new LocationClient(this.getApplicationContext());
		locationClient.registerLocationListener(myLocationListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Sets how often automatic fixes repeat; the request button calls requestLocation for an
		// immediate one.
		option.setScanSpan(500000);
		option.setAddrType("all");// 返回的定位结果包含地址信息
		locationClient.setLocOption(option);
		locationClient.start();
		
		//给地图Marker设置点击事件
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			//点击marker出发此方法
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Each marker tap toggles the bubble, and infoWindowShown tracks which state is
				// showing.
				if (infoWindowShown) {
					infoWindowShown = false;
					baiduMap.hideInfoWindow();
				} else {
					showMarkerInfo(marker);
				}
				return false;
			}
		});
		//地图标记绑定拖拽事件
		baiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
			@Override
			public void onMarkerDragStart(Marker marker) {

			}
			@Override
			public void onMarkerDrag(Marker marker) {
			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				// updateLocationMarker clears and re-adds the marker at the dropped point and
				// stores its coordinates for submit; the address arrives later through the
				// asynchronous reverse geocode.
				LatLng location = marker.getPosition();
				updateLocationMarker(location.latitude, location.longitude);
				MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(location);
				baiduMap.animateMapStatus(status);
				reverseGeocode(location);
			}
		});
		// 地图点击事件
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				// Resets the flag as well as hiding the bubble, so the next marker tap shows it
				// again rather than toggling it off.
				infoWindowShown = false;
				baiduMap.hideInfoWindow();
			}

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});
		// 自定义my_location 地图点击事件
		baiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {

			@Override
			public boolean onMyLocationClick() {
				if (infoWindowShown) {
					infoWindowShown = false;
					baiduMap.hideInfoWindow();
				} else {
					// Shows the same bubble as a marker tap, anchored on the current
					// locationMarker.
					showMarkerInfo(locationMarker);
				}
				return false;
			}
		});
	}

	public class NotifyLister extends BDNotifyListener {
		public void onNotify(BDLocation mlocation, float distance) {
		}
	}

	/***
	 * 定位结果回调
	 *
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mapView == null)
				return;
			// 设置定位数据
			myLocationData = new MyLocationData.Builder()
					.accuracy(0)
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位数据
			baiduMap.setMyLocationData(myLocationData);
			// Replaced on every fix, even with null; the null and empty check below only decides
			// whether submit is enabled, and nothing here disables it again.
			address = location.getAddrStr();
			if (null != address && !"".equals(address)) {
				submitLayout.setEnabled(true);
			}
			// Recentres the map and redraws the marker on each fix, so the returned coordinates
			// follow the latest device position.
			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(ll);
			baiduMap.animateMapStatus(status); // 位置更新，移动到人工标注位置

			updateLocationMarker(ll.latitude, ll.longitude);
		}
	}

	// 请求定位
	private void requestLocation() {
		// An immediate fix is requested only once initMap has started the client; otherwise only
		// the failure toast appears.
		if (locationClient != null && locationClient.isStarted()) {
			showToast("正在定位......");
			locationClient.requestLocation();
		} else {
			showToast("定位失败");
		}
	}

	private void initView() {
		submitLayout = (LinearLayout) findViewById(R.id.ll_submit);
		// Stays disabled until a location callback supplies a non-empty address.
		submitLayout.setEnabled(false);
		findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		});
		submitLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled while the asynchronous snapshot runs so that a second tap cannot start
				// another; it is re-enabled only if cropping fails.
				submitLayout.setEnabled(false);
				final Intent intent = new Intent();
				// The extras are filled before the snapshot, from the coordinates that
				// updateLocationMarker last stored and the address at tap time.
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				intent.putExtra("dest", address);

				baiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
					public void onSnapshotReady(Bitmap bitmap) {
						// Keeps a centred region of at most 900 by 600 pixels; a null result comes
						// from a null bitmap or a failed crop.
						bitmap =IMLocationActivity. cropBitmap(bitmap, 900, 600);
						if (bitmap == null) {
							submitLayout.setEnabled(true);
							showToast("截图失败");
							return;
						}
						// A timestamp file name keeps each shot separate inside the shared image
						// directory.
						File file = new File(Constant.ImageValue.IMAGE_DIR, System.currentTimeMillis() + ".jpg");
						ImageUtils.save(bitmap, file,
								Bitmap.CompressFormat.JPEG, 50 * 1024);
						intent.putExtra("mapshotPath", file.getPath());
						setResult(5, intent);
						IMLocationActivity.this.finish();
					}
				});
			}
		});
		((Button) findViewById(R.id.request))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestLocation();
					}
				});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_location);
		// initView must come first: initMap starts location updates whose callback calls
		// submitLayout.setEnabled.
		initView();
		initMap();
	}

	@Override
	protected void onDestroy() {
		// 退出时destory定位
		if (locationClient != null)
			locationClient.stop();
		// 关闭定位图层
		baiduMap.setMyLocationEnabled(false);
		super.onDestroy();
		// mapView is nulled after destruction, so late location callbacks hit the null check in
		// onReceiveLocation and return.
		mapView.onDestroy();
		mapView = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the screen the same way as the edit button, with the same push animation and
		// no result set.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		mapView.onPause();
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/***
	 * 截图处理
	 * 
	 * @param bitmap1
	 * @param screenWidth
	 * @param screenHeight
	 */
	public static Bitmap cropBitmap(Bitmap bitmap1,int screenWidth,int screenHeight){
		// Crops the centre, or shrinks toward a 3:2 height. For example, a 1080x1920 source gives
		// x offset 90 and width 900, y offset 660 and height 600. A 720x500 source keeps width 720
		// and gets height min(500, 720/3*2=480)=480 from the top. The source is recycled only when
		// the crop succeeds.
		if (bitmap1 == null) {
			return null;
		}
		int w = bitmap1.getWidth(); // 得到图片的宽，高
		int h = bitmap1.getHeight();
		int retX = w;
		int retY = h;
		int wh = 0;
		int hh = 0;
		if (w > screenWidth) {
			wh = (w - screenWidth) / 2;
			retX = screenWidth;
		}else{
			wh = 0;
			retX = w;
		}
		if (h > screenHeight) {
			hh = (h - screenHeight) / 2;
			retY = screenHeight;
		}else{
			hh = 0; 
			retY = Math.min(h, retX/3*2);
		}
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(bitmap1, wh, hh, retX, retY);
			bitmap1.recycle();
		} catch (Exception e) {
			return null;
		}
		return bitmap;
	}

	/**
	 * Creates a new GeoCoder on each call and destroys it inside its own callback once the single
	 * reverse result has arrived.
	 */
	private void reverseGeocode(LatLng latLng) {
		// 初始化搜索模块，注册事件监听
		final GeoCoder geocoder = GeoCoder.newInstance();
		geocoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				}
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					// Updates the address and the marker title only; submit availability is left
					// as it was.
					address = result.getAddress();
					locationMarker.setTitle(address);
				} else {
					showToast("抱歉，未能找到结果");
				}
				geocoder.destroy();
			}
		});
		ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption().location(latLng);
		geocoder.reverseGeoCode(reverseGeoCodeOption);
	}

	/**
	 * 显示气泡信息
	 * 
	 * @param marker
	 */
	private void showMarkerInfo(Marker marker) {
		// Bubble text comes from the address field, not from the marker's title.
		final double latitude = marker.getPosition().latitude;
		final double longitude = marker.getPosition().longitude;
		View view = LayoutInflater.from(this).inflate(R.layout.popview, null);
		TextView titleInfoWindow = (TextView) view.findViewById(R.id.map_bubbleText);
		//再处理过程中，定位定到角上了，将坐标前移4米，在中间
		LatLng ll = new LatLng(latitude + 0.00004, longitude);
		titleInfoWindow.setText(address);
		infoWindow = new InfoWindow(view, ll, 0);
		baiduMap.showInfoWindow(infoWindow);
		infoWindowShown = true;
	}

	/**
	 * 更新定位图标
	 * 
	 * @param latitude
	 * @param longitude
	 */
	private void updateLocationMarker(double latitude, double longitude) {
		// These fields are what the submit handler returns, so every marker move goes through
		// here.
		this.latitude = latitude;
		this.longitude = longitude;
		// Clearing first means at most one marker exists, and locationMarker always refers to it.
		baiduMap.clear();
		LatLng llNew = new LatLng(latitude, longitude);
		// 构建Marker图标
		markerIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.location_mark);
		MarkerOptions markerOptions = new MarkerOptions().position(llNew)
				.icon(markerIcon).zIndex(999999).draggable(true);
		// 在地图上添加Marker，并显示
		locationMarker = (Marker) (baiduMap.addOverlay(markerOptions));
		locationMarker.setTitle(address);
	}
}
