/*
 * Builds and drives the yellow-page home screen. It shows an ad carousel, paged grids of services
 * and nearby services, a table of top-level catalogs, and a city selector and search entry.
 * onCreate loads preferences, and onCreateView inflates the layout and runs initViews. On API 23
 * and up, initViews first waits for storage and phone permissions, then loadCachedData either
 * binds cached database rows directly or starts a pull-to-refresh. Background work on App.executor
 * fills the shared catalogs, services and nearServices fields and posts message 1014. The handler
 * then redraws through refreshViews on the handler's thread. City changes from the chooser, from
 * onResume or from the GPS dialog each trigger a reload.
 */
package com.zentezo.yellowpage.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentezo.yellowpage.dao.CatalogDao;
import com.zentezo.yellowpage.dao.ConfigStore;
import com.zentezo.yellowpage.dao.NumberDao;
import com.zentezo.yellowpage.dao.ServiceDao;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.parser.IndexParser;
import com.zentezo.yellowpage.statistics.StatisticsReporter;
import com.zentezo.yellowpage.entity.ADsEntity;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.location.Location;
import com.zentezo.yellowpage.location.LocationUtils;
import com.zentezo.yellowpage.pullableview.PullToRefreshLayout;
import com.zentezo.yellowpage.pullableview.PullToRefreshListener;
import com.zentezo.yellowpage.pullableview.PullableScrollView;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.TelephonyUtils;
import com.zentezo.yellowpage.view.AutoImageCycleView;
import com.zentezo.yellowpage.view.CenterToast;
import com.zentezo.yellowpage.view.GridCycleView;
import com.zentezo.yellowpage.view.SvcTableLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 首页
 */
public class MainFragment extends Fragment implements
		View.OnClickListener, LocationUtils.LocationCallBack {

	/**
	 * Message 1014 is the single redraw signal. Executor tasks post it so that view changes happen
	 * on the thread that created this handler rather than on the worker.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1014) {
				refreshViews(rootView);
			}
		};
	};

	/**
	 * 声明信息管理类
	 */
	YellowPageSharePreferences prefs;
	Intent intent;
	Context context;
	View rootView;
	PullToRefreshLayout refreshLayout;
	ArrayList<ServiceEntity> services;
	ArrayList<ServiceEntity> nearServices;
	private GridCycleView svcCycleView, nearSvcCycleView;
	private LinearLayout quickMoreLayout;
	private LinearLayout nearMoreLayout;

	// 查询
	private RelativeLayout searchLayout;
	private LinearLayout cityLayout;
	/**
	 * Default shown until initPreferences and onResume replace it with the stored city.
	 */
	String cityName = "广州";
	private String provinceName = "广东省";
	TextView cityNameView;
	private PullableScrollView scrollView;

	/**
	 * 声明控件变量
	 */

	private LinearLayout allSvcContainer;
	private TableLayout svcTable;
	private SvcTableLayout svcTableBuilder;

	/**
	 * 广告循环图片显示控件
	 */
	AutoImageCycleView adCycleView;

	/**
	 * 声明ADSEntity类变量集合
	 */
	ArrayList<ADsEntity> ads;

	/**
	 * 声明查询类型和查询条件变量
	 */

	String channelId = "1131";
	String successCode = "200";

	ArrayList<CatalogEntity> catalogs = new ArrayList<CatalogEntity>();
	/**
	 * Number of columns in the catalog table built by SvcTableLayout.
	 */
	private int columnCount = 2;

	/**
	 * Set to true when no cached data exists and an auto-refresh was started. While it is true,
	 * onResume skips its own city-change refresh. The city-change paths reset it to false.
	 */
	boolean needsReload = false;

	// 定位

	private LocationUtils locationUtils;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1002 is expected to carry the cityName and provinceName extras. The trimmed
		// name is stored and reported. A refresh only starts when the name differs from the one
		// currently shown.
		if (resultCode == 1002) {
			cityName = data.getStringExtra("cityName");
			provinceName = data.getStringExtra("provinceName");
			cityName = ApplicationUtils.trimCityName(cityName);
			String oldCity = cityNameView.getText().toString();
			cityNameView.setText(cityName);
			prefs.setCityName(cityName);
			prefs.setProvinceName(provinceName);
			StatisticsReporter.reportCityChange("firstpage", provinceName, cityName);
			if((cityName!=null) && !cityName.equals(oldCity)){
				needsReload=false;
				refreshLayout.autoRefresh();
			}

		}
	};

	// ///////////////////////////////动态权限申请 begin/////////////////////////////////////////

	private static final int LOCATION_PERMISSION_REQUEST_CODE = 100;
	private static final int READ_PHONE_STATE_REQUEST_CODE = 101;

	/**
	 * When the permission is already granted, location starts at once. Otherwise the answer comes
	 * back through handlePermissionResult under code 100.
	 */
	final void requestLocationPermission() {
		final String permission = Manifest.permission.ACCESS_COARSE_LOCATION;
		if (hasPermission(permission)) {
			startLocation();
		} else {
			requestPermissions(new String[]{permission}, LOCATION_PERMISSION_REQUEST_CODE);
		}
	}

	/**
	 * Cached data is only loaded once both permissions are held. They are requested together under
	 * code 101.
	 */
	private void requestStoragePermissions() {
		final String storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		final String phonePermission = Manifest.permission.READ_PHONE_STATE;
		if (hasPermission(storagePermission)
				&& hasPermission(phonePermission)) {
			loadCachedData();
		} else {
			requestPermissions(new String[]{storagePermission, phonePermission}, READ_PHONE_STATE_REQUEST_CODE);
		}
	}

	private void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// An empty result array gets only a toast, and nothing is loaded or started.
		if (grantResults.length <= 0 ) {
			Toast.makeText(context, "未获取到SD卡或手机状态权限，请手动开启~", Toast.LENGTH_LONG).show();
			return;
		}
		switch (requestCode) {
			case LOCATION_PERMISSION_REQUEST_CODE:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startLocation();
				} else {
					Toast.makeText(context, "未获取到定位权限，请手动开启定位权限~", Toast.LENGTH_LONG).show();
				}
				break;
			case READ_PHONE_STATE_REQUEST_CODE:
				// The grant indexes follow the order of the request array: storage is 0 and phone
				// state is 1. Denying either opens this app's system settings page.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					loadCachedData();
				} else {
					Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.parse("package:" + context.getPackageName()));
					startActivity(intent);
					Toast.makeText(context, "请手动开启应用需要的权限~", Toast.LENGTH_LONG).show();
				}
		}
	}

	// ///////////////////////////////动态权限申请 end/////////////////////////////////////////

	final boolean hasPermission(String permission) {
		return ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 绑定首页内容视图
	 * 
	 * @param v
	 */
	final void bindContentViews(View v) {
		// Any exception is printed and stops binding partway, so later sections such as the "more"
		// listeners may stay unset.
		try {
			
			// initViews hides the scroll view until content is first bound here.
			if (scrollView.getVisibility() == View.GONE
					|| scrollView.getVisibility() == View.INVISIBLE) {
				scrollView.setVisibility(View.VISIBLE);
			}

			adCycleView = (AutoImageCycleView) v.findViewById(R.id.slideShowView_ads);
			loadAds();
			// An empty or missing ad list leaves the carousel at its layout visibility, unlike
			// refreshViews, which hides it.
			if (ads != null && ads.size() > 0) {
				adCycleView.setImageResources(ads);
				adCycleView.setVisibility(View.VISIBLE);
			}

			// 索引
			svcCycleView = (GridCycleView) v.findViewById(R.id.slideShowView_svcs);
			svcCycleView.getRootView().setBackgroundColor(Color.parseColor("#ffffff"));
			ArrayList<ArrayList<ServiceEntity>> partitions = null;
			if (services != null && services.size() > 0) {
				// Eight or more services are split into pages of 8; fewer go on one page. For
				// example, 10 services give pages of 8 and 2.
				if (services.size() > 7) {
					partitions = partitionList(services, 8);
					svcCycleView.setDatas(partitions);
				} else {
					svcCycleView.setDatas(partitionList(services, services.size()));
				}
			}

			nearSvcCycleView = (GridCycleView) v.findViewById(R.id.slideShowView_near_svcs);
			nearSvcCycleView.getRootView().setBackgroundColor(Color.parseColor("#ffffff"));
			if (nearServices != null && nearServices.size() > 0) {
				// Nearby services page by 5. For example, 12 give pages of 5, 5 and 2, while 3
				// give a single page of 3.
				if (nearServices.size() > 4) {
					nearSvcCycleView.setDatas(partitionList(nearServices, 5));
				} else {
					nearSvcCycleView.setDatas(partitionList(nearServices, nearServices.size()));
				}
			}

			// 一级分类
			allSvcContainer = (LinearLayout) v.findViewById(R.id.ll_all_svc);
			// Old tables are cleared so that rebinding doesn't stack a second table.
			allSvcContainer.removeAllViews();
			svcTableBuilder = new SvcTableLayout(context);
			svcTableBuilder.setTextSize(15);
			svcTableBuilder.setTextColor(Color
					.parseColor("#3c3c3c"));
			svcTableBuilder.setLineColor(Color
					.parseColor("#dbdbdb"));
			svcTable = svcTableBuilder.buildTable(catalogs, columnCount);
			allSvcContainer.addView(svcTable);

			// 查看更多
			quickMoreLayout = (LinearLayout) v.findViewById(R.id.ll_quick_more_ll);
			// Returning true consumes the gesture so ACTION_UP is delivered. Down dims the first
			// two children, and up restores them and opens QuickServiceActivity.
			quickMoreLayout
					.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								setChildrenAlpha((ViewGroup) v, true);
								break;
							case MotionEvent.ACTION_UP:
								setChildrenAlpha((ViewGroup) v, false);

								intent = new Intent(getActivity(), QuickServiceActivity.class);
								startActivity(intent);

								break;
							}
							return true;
						}

					});

			nearMoreLayout = (LinearLayout) v.findViewById(R.id.ll_near_more_ll);
			nearMoreLayout
					.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								setChildrenAlpha((ViewGroup) v, true);
								break;
							case MotionEvent.ACTION_UP:
								setChildrenAlpha((ViewGroup) v, false);
								intent = new Intent(getActivity(), NearSvcActivity.class);
								startActivity(intent);
								break;
							}
							return true;
						}

					});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 检查城市更新
	 */
	private void refreshCatalogIfNeeded() {
		// Work is only scheduled while prefs report the city catalog as not yet loaded.
		if (!prefs.isCityCatalogLoaded()) {
			App.executor.execute(new Runnable() {
				public void run() {
				}
			});
		}
	}

	private void initViews(View v) {

		refreshLayout = (PullToRefreshLayout) v.findViewById(R.id.refresh_root);
		refreshLayout.setOnRefreshListener(new MainPullToRefreshListener());
		// Only pull-down refresh is used; loading more by pulling up is switched off.
		refreshLayout.setEnablePullUp(false);
		// 获取到scrollview控件
		scrollView = (PullableScrollView) v.findViewById(R.id.sv_layout);

		searchLayout = (RelativeLayout) v.findViewById(R.id.rl_main_search_click);
		searchLayout.setOnClickListener(this);

		cityLayout = (LinearLayout) v.findViewById(R.id.layout_city_press);
		cityLayout.setOnClickListener(this);
		cityNameView = (TextView)v.findViewById(R.id.tv_city_name);
		cityNameView.setText(cityName);

		// Hidden until bindContentViews makes it visible with real content.
		scrollView.setVisibility(View.GONE);
		
		// From API 23, runtime permissions gate the first data load. Below that, permissions are
		// granted at install, so the load runs directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestStoragePermissions();
		} else {
			loadCachedData();
		}
	}

	private void trackPageView() {
		StatisticsReporter.reportPage("firstpage", null, null, null);
	}

	final void refreshViews(View v) {
		try {
			// A null container means the views were never bound, so the full bind runs instead.
			// Otherwise the widgets found earlier are reused.
			if (allSvcContainer == null) {
				bindContentViews(v);
				return;
			}
			// 重绘广告显示图片
			if (ads != null) {
				if (ads.size() > 0) {
					adCycleView.setImageResources(ads);
					adCycleView.setVisibility(View.VISIBLE);
				} else {
					adCycleView.setVisibility(View.GONE);
				}
			}
			ArrayList<ArrayList<ServiceEntity>> partitions = null;
			// 索引
			if (services != null && services.size() > 0) {
				if (services.size() > 7) {
					partitions = partitionList(services, 8);
					svcCycleView.setDatas(partitions);
				} else {
					svcCycleView.setDatas(partitionList(services, services.size()));
				}
			}

			// 索引
			if (nearServices != null && nearServices.size() > 0) {
				if (nearServices.size() > 4) {
					nearSvcCycleView.setDatas(partitionList(nearServices, 5));
				} else {
					nearSvcCycleView.setDatas(partitionList(nearServices, nearServices.size()));
				}
			}

			// 一级分类
			allSvcContainer.removeAllViews();
			svcTableBuilder = new SvcTableLayout(context);
			svcTableBuilder.setTextSize(15);
			svcTableBuilder.setTextColor(Color
					.parseColor("#3c3c3c"));
			svcTableBuilder.setLineColor(Color.parseColor("#dbdbdb"));
			svcTable = svcTableBuilder.buildTable(catalogs, columnCount);
			allSvcContainer.addView(svcTable);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Runs on App.executor. It parses the index, re-reads catalogs with parent "0", services with
	 * "1" and nearby services, then assigns the shared fields from the worker thread. Posting 1014
	 * moves the redraw back to the handler's thread.
	 */
	final void reloadAsync() {
		App.executor.execute(new Runnable() {

			@Override
			public void run() {
				loadIndexFile();
				ArrayList<CatalogEntity> allCatalogs = CatalogDao.getInstance(
						context).queryCatalogs(
						"0");
				catalogs = allCatalogs;
				services = ServiceDao.getInstance(context).queryServices("1");
				nearServices = ServiceDao.getInstance(context).queryServicesByType("near");
				Message msg = handler.obtainMessage();
				msg.what = 1014;
				handler.sendMessage(msg);
			}
		});
	}

	private void showLocationSwitchDialog() {
		// Nothing happens when no located city is stored, or when it already matches the displayed
		// name. Confirming copies the located city, region and province into the current-city
		// prefs and starts reloadAsync.
		final String gpsCity = ApplicationUtils.trimCityName(prefs.getLocatedCityName());
		if (TextUtils.isEmpty(gpsCity)) {
			return;
		}
		if (!cityNameView.getText().toString().equals(gpsCity)) {

			AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);
			confirmDialog.setMessage("GPS定位到您当前在" + gpsCity + ",一键切换吗？");
			confirmDialog.setNegativeButton("取消", null);
			confirmDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cityName = gpsCity;
					cityNameView.setText(cityName);
					prefs.setCityName(prefs.getLocatedCityName());
					prefs.setCityRegion(prefs.getLocatedCityRegion());
					prefs.setProvinceName(prefs.getLocatedProvinceName());

					needsReload = false;
					reloadAsync();

					StatisticsReporter.reportCityChange("firstpage", prefs.getLocatedProvinceName(), prefs.getLocatedCityName());
				}
			});
			confirmDialog.show();
		}
	}

	final void refreshData() {
		// A row count of zero means nothing is stored yet and triggers syncDataNow. Otherwise the
		// views are redrawn from the current fields through message 1014. A network connection
		// only adds the catalog check.
		int catalogCount = NumberDao.getInstance(context).getCount();
		if (TelephonyUtils.isNetworkAvailable()) {
			refreshCatalogIfNeeded();
			// refresh service if first time launch
			if (catalogCount <= 0) {
				syncDataNow();
			} else {
				handler.sendEmptyMessage(1014);
			}
		} else {
			if (catalogCount <= 0) {
				syncDataNow();
			} else {
				handler.sendEmptyMessage(1014);
			}
		}
	}

	private class MainPullToRefreshListener implements PullToRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			refreshData();
			// The refresh indicator is finished as soon as refreshData returns, without waiting
			// for any work it scheduled.
			refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// Pull-up is disabled in initViews, but this still ends a load-more at once if one
			// fires.
			refreshLayout.loadMoreFinish(PullToRefreshLayout.SUCCEED);
		}
	}

	/**
	 * 保存屏幕分辨率信息
	 */
	private void saveScreenSize() {
		// Stores the window's pixel size in prefs. It needs getActivity to be attached, which
		// holds when called from onCreate.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		prefs.setScreenWidth(screenWidth);
		prefs.setScreenHeight(screenHeight);
	}

	private void loadCachedData() {
		trackPageView();
		// The NumberDao row count decides the path. With rows, cached catalogs and services are
		// bound and location starts (after a permission check from API 23). With none, needsReload
		// is set and autoRefresh leads to onRefresh and refreshData.
		int catalogCount = NumberDao.getInstance(context).getCount();
		if (catalogCount > 0) {
			catalogs = CatalogDao.getInstance(context).queryCatalogs("0");
			services = ServiceDao.getInstance(context).queryServices("1");
			nearServices = ServiceDao.getInstance(context).queryServicesByType("near");
			bindContentViews(rootView);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestLocationPermission();
			} else {
				startLocation();
			}
		} else {
			needsReload = true;
			refreshLayout.autoRefresh();
		}
	}

	private void syncDataNow() {
		// The stored time is the one syncWeeklyIfDue measures a week from.
		prefs.setLastSyncTime(System.currentTimeMillis());
		App.executor.execute(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = 1014;
				handler.sendMessage(msg);

			}
		});

	}

	// 加载广告图片信息
	final void loadAds() {
		// 从缓存里找
		String adData = ConfigStore.getInstance(context).read("ads.txt");
		// Empty cached text, or text containing "error", leaves ads at its previous value, which
		// may be null.
		if ((!TextUtils.isEmpty(adData)) && !adData.contains("error")) {
			IndexParser adsParser = new IndexParser();
			ads = adsParser.parseAds(adData);
		}
	}

	// 加载索引文件
	final void loadIndexFile() {
		// 先从缓存里找，没有则读取assets中的索引文件
		StringBuilder sb = new StringBuilder("");
		// A null or empty cache falls back to the bundled asset. Its lines are joined with no
		// separator, and read errors are swallowed, leaving result as the cache gave it.
		String result = ConfigStore.getInstance(context).read("asp_yp_index.txt");
		if ((result == null) || "".equals(result)) {
			try {
				InputStreamReader isr = new InputStreamReader(getResources()
						.getAssets().open("asp_yp_index.txt"));
				BufferedReader br = new BufferedReader(isr);
				String mimeTypeLine = null;
				while ((mimeTypeLine = br.readLine()) != null) {
					sb.append(mimeTypeLine);
				}
				result = sb.toString();
			} catch (Exception e) {
			}
		}
		IndexParser indexParser = new IndexParser();
		indexParser.parseIndex(result);
		indexParser.parseServices(result);
	}

	/**
	 * 初始化信息管理类
	 */
	private void initPreferences() {
		// prefs must exist before onCreateView, since onResume, onActivityResult and the load
		// paths all read it.
		prefs = YellowPageSharePreferences.getInstance(context);

		// 加载城市名
		cityName = prefs.getCityName();
		saveScreenSize();
	}

	@Override
	public void onClick(View v) {

		// Search receives the current city and "firstpage" as the page it came from.
		if (v.getId() == R.id.rl_main_search_click) {
			// 查询
			intent = new Intent(context, SearchActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("city", cityName);
			bundle.putString("lastPage",
					"firstpage");
			intent.putExtras(bundle);
			startActivity(intent);
		}

		if (v.getId() == R.id.layout_city_press) {
			// 城市列表触发
			intent = new Intent(context, ChooseCityActivity.class);
			// Started with request code 1000. onActivityResult matches only on result code 1002.
			startActivityForResult(intent, 1000);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here so it is ready before onCreateView and the later loads use it.
		context = getActivity();

		initPreferences();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching, since the fragment manager adds the returned view to the
		// container.
		rootView = inflater.inflate(R.layout.asp_yp_main_layout, container,
				false);
		
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onDestroy() {

		try {
			// Any error from stopping location is ignored so that super.onDestroy still runs.
			stopLocation();
		} catch (Exception e) {

		}

		super.onDestroy();

	}

	@Override
	public void onPause() {
		// Ad cycling is paused while the page is off screen and restarted in onResume.
		if (adCycleView != null)
			adCycleView.pauseCycle();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		handlePermissionResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		// The city may have been changed from another screen. The name is re-read and compared
		// with the displayed text, and a refresh starts only when it changed and no first-load
		// refresh is pending.
		cityName = prefs.getCityName();
		String oldCity = cityNameView.getText().toString();
		cityNameView.setText(cityName);
		cityNameView.requestFocus();
		super.onResume();
		if (adCycleView != null)
			adCycleView.startCycle();
		if(!needsReload &&(cityName!=null) && !cityName.equals(oldCity)){
			needsReload=false;
			refreshLayout.autoRefresh();
		}
	}

	/**
	 * 每周同步服务列表数据
	 */
	final void syncWeeklyIfDue() {
		/** 获取当前的系统时间 */
		long currentTimeMillis = System.currentTimeMillis();
		// A week is 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, which still fits in an int.
		SimpleDateFormat sdf = new SimpleDateFormat("dd");

		// 距上一次保存的更新时间已满一周
		if (currentTimeMillis >= prefs.getLastSyncTime() + 1000 * 60 * 60 * 24 * 7) {
			App.executor.execute(new Runnable() {
				public void run() {
				}
			});
		}
	}

	public void startLocation() {
		// 起始定位
		locationUtils = LocationUtils.getInstance(this);
		
		locationUtils.start();
	}

	// 控制文本,图标同时变化
	@SuppressLint("NewApi")
	protected void setChildrenAlpha(ViewGroup v, boolean flag) {
		// At least two children are needed. The first two are dimmed to 0.5 while pressed and set
		// to 0.9 on release.
		if (v == null) {
			return;
		}
		if (v.getChildCount() < 2) {
			return;
		}

		View tv = v.getChildAt(0);
		View iv = v.getChildAt(1);

		if (flag) {
			tv.setAlpha(0.5F);
			iv.setAlpha(0.5F);
		} else {
			tv.setAlpha(0.9F);
			iv.setAlpha(0.9F);
		}
	}

	@Override
	public void onLocationResult(boolean success, Location location) {
		// A successful fix may offer to switch to the located city, and a failure only shows a
		// toast.
		if (success) {
			showLocationSwitchDialog();
		} else {
			CenterToast.getInstance(context).show("定位失败，请检查GPS功能是否正常开启!");
		}

	}

	/**
	 * 关闭GPS定位
	 */
	public void stopLocation() {

		// locationUtils is null when location was never started, for example when the permission
		// was denied.
		if (locationUtils != null) {
			locationUtils.stop();
		}
	}

	/**
	 * countPerPage must be above zero, since it divides the size. Every page is full except a
	 * shorter last page. For 10 items at 8 per page: pageCount 1, more 2, so there are 2 pages,
	 * holding indexes 0–7 and 8–9. For 16 items, more is 0 and both pages are full, and an empty
	 * list gives no pages.
	 */
	private ArrayList<ArrayList<ServiceEntity>> partitionList(
			ArrayList<ServiceEntity> entities, int countPerPage) {
		ArrayList<ArrayList<ServiceEntity>> partitions = new ArrayList<ArrayList<ServiceEntity>>();
		int pageCount = entities.size() / countPerPage;
		int more = entities.size() % countPerPage;
		int mpc = (more > 0) ? 1 : 0;
		pageCount += mpc;
		for (int index = 0; index < pageCount; index++) {
			ArrayList<ServiceEntity> item = new ArrayList<ServiceEntity>();
			if (more <= 0 || index != pageCount - 1) {
				for (int j = 0; j < countPerPage; j++) {
					item.add(entities.get(index * countPerPage + j));
				}
			} else {
				for (int j = 0; j < more; j++) {
					item.add(entities.get(index * countPerPage + j));
				}
			}
			partitions.add(item);
		}
		return partitions;
	}

}
