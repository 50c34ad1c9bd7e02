/*
 * Lets the user pick a city by first picking a province. onCreate loads the province groups and
 * the full province list from ProvinceDataStore, importing the bundled area data first if either
 * is empty. The groups are laid out as a four-column table and the provinces as a list sized to
 * show every row. Tapping a province loads its cities and shows them in a dialog table. Both
 * tables report a choice to onCityNameSelected, which returns names and ids to the caller with
 * result code 1002.
 */
package com.zentezo.yellowpage.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentezo.yellowpage.adapter.ProvinceListAdapter;
import com.zentezo.yellowpage.data.CityDataStore;
import com.zentezo.yellowpage.data.ProvinceDataStore;
import com.zentezo.yellowpage.search.SearchHelper;
import com.zentezo.yellowpage.entity.CityEntity;
import com.zentezo.yellowpage.entity.ProvinceEntity;
import com.zentezo.yellowpage.utils.InitLocalData;
import com.zentezo.yellowpage.view.CityTableLayout;
import com.zentezo.yellowpage.view.CustomActionBar;
import com.zentezo.yellowpage.view.ProvinceTableLayout;

import java.util.ArrayList;

public class ChooseCityActivity extends CustomActionBarActivity implements CityTableLayout.ICityName {

	private CustomActionBar customActionBar;
	/**
	 * Sent back with the chosen city. It keeps this default, and provinceId keeps 0, when the
	 * choice comes from the province table without a list tap first.
	 */
	String provinceName = "广东省";
	String cityKey;
	int provinceId;
	ProvinceEntity selectedProvince;
	ArrayList<ProvinceEntity> provinces;
	ProvinceListAdapter provinceAdapter;
	private ListView cityListView;
	ArrayList<ProvinceEntity> provinceGroups;
	ArrayList<ProvinceEntity> municipalities;
	private LinearLayout municipalityLayout;
	private boolean loaded = false;
	ArrayList<CityEntity> cities;
	private TextView popupTitleText;
	SearchHelper dataManager;
	/**
	 * Main-thread receiver keyed by msg.what: 1 starts an async city load and marks loaded, 2
	 * stores the province groups and rebuilds the view, 3 stores the province list, and 4 stores a
	 * city list.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				loadCitiesAsync();

				loaded = true;
				break;
			case 2:
				provinceGroups = (ArrayList<ProvinceEntity>) msg.obj;

				initView();
				break;
			case 3:
				provinces = (ArrayList<ProvinceEntity>) msg.obj;
				break;
			case 4:
				cities = (ArrayList<CityEntity>) msg.obj;
				break;

			default:
				break;
			}
		}

	};

	private void initActionBar() {
		customActionBar = getCustomActionBar();
		customActionBar.setTextTitle("选择城市");
		customActionBar.setBackListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void loadData() {
		// 初始化数据，如果不存在，则加载本地数据

		provinceGroups = ProvinceDataStore.getInstance(this).getProvinces(1);
		provinces = ProvinceDataStore.getInstance(this).getProvinces(0);

		// Either list being null or empty triggers the import, after which both lists are read
		// again.
		if (provinces == null || provinces.size() <= 0 || provinceGroups == null || provinceGroups.size() <= 0) {
			final InitLocalData d = new InitLocalData(this);
			d.importAreas();
			provinceGroups = ProvinceDataStore.getInstance(this).getProvinces(1);
			provinces = ProvinceDataStore.getInstance(this).getProvinces(0);
		}

		// loaded starts false, so the call from onCreate skips this. The load also needs
		// selectedProvince to be set, because loadCitiesAsync reads its id.
		if (loaded) {
			loadCitiesAsync();
		}
	}

	final void showCityDialog() {

		android.view.WindowManager manager = getWindowManager();
		Display d = manager.getDefaultDisplay();
		// Dialog width is 92% of the display width, truncated, e.g. 1080 px gives 993 px.
		int width = (int) (d.getWidth() * 0.92);

		final LayoutInflater layoutInflater = LayoutInflater.from(this);
		final View view = layoutInflater.inflate(R.layout.asp_yp_popup_city_layout, null);

		final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.layout_item_expand);
		popupTitleText = (TextView) view.findViewById(R.id.tv_popup_province_title);
		popupTitleText.setText(selectedProvince.getName());

		CityTableLayout cityTableLayout = new CityTableLayout(this);
		cityTableLayout.setItemTextSize(17);
		cityTableLayout.setCityNameListener(this);
		cityTableLayout.setItemTextColor(getResources().getColor(R.color.asp_city_item_text_color));
		cityTableLayout.setLineColor(getResources().getColor(R.color.asp_city_item_line_color));
		// Cities are laid out four per row, and the table reports a tap back through
		// onCityNameSelected because this activity is its listener.
		final TableLayout tableLayout = cityTableLayout.buildTable(cities, 4);

		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The window's gravity, size and content are set after show(), replacing the default
		// content with the inflated popup.
		dialog.show();
		linearLayout.addView(tableLayout);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setContentView(view);
	}

	private void loadCitiesAsync() {
		App.executor.execute(new Runnable() {

			@Override
			public void run() {
				// Reads the selected province's cities off the main thread and hands the list to
				// mHandler as what 4.
				cities = CityDataStore.getInstance(App.getContext()).getCities(selectedProvince.getProvinceId());

				Message msg = mHandler.obtainMessage(4, cities);

				mHandler.sendMessage(msg);
			}
		});
	}

	private void initView() {
		municipalityLayout = (LinearLayout) findViewById(R.id.layout_municipality);
		ProvinceTableLayout provinceTable = new ProvinceTableLayout(this);
		provinceTable.setItemTextSize(18);
		provinceTable.setCityNameListener(this);
		provinceTable.setItemTextColor(getResources().getColor(R.color.asp_city_item_text_color));
		provinceTable.setLineColor(getResources().getColor(R.color.asp_city_item_line_color));
		TableLayout tableLayout = provinceTable.buildTable(provinceGroups, 4);

		municipalityLayout.addView(tableLayout);

		ScrollView sv = (ScrollView) findViewById(R.id.sv_provinces);
		sv.smoothScrollTo(0, 0);

		cityListView = (ListView) findViewById(R.id.lv_city_list);
		provinceAdapter = new ProvinceListAdapter(this, provinces);
		cityListView.setAdapter(provinceAdapter);
		setListViewHeight(cityListView);

		// Asks the ancestors of the list, which sits inside the province ScrollView, not to
		// intercept its touch events.
		cityListView.requestDisallowInterceptTouchEvent(true);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedProvince = (ProvinceEntity) provinces.get(position);

				provinceId = selectedProvince.getProvinceId();
				provinceName = selectedProvince.getName();

				// This load runs on the main thread, and an empty or null result shows a toast
				// instead of the dialog.
				cities = CityDataStore.getInstance(App.getContext()).getCities(selectedProvince.getProvinceId());
				if (cities != null && cities.size() > 0) {
					showCityDialog();
				} else {
					Toast.makeText(ChooseCityActivity.this, "正在更新城市信息...", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Makes the list tall enough to show every row so the outer ScrollView does the scrolling.
	 * Each item view is built and measured unconstrained, the heights are summed, and the dividers
	 * between rows are added, e.g. three 100 px rows with 2 px dividers give 300 + 2 × 2 = 304 px.
	 */
	public void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);

	}

	/**
	 * 结束时使用退出动画
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.asp_yp_activity_finish_in, R.anim.asp_yp_activity_finish_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_choose_city_layout);

		loadData();

		initActionBar();

		initView();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.asp_yp_activity_start_in, R.anim.asp_yp_activity_start_out);
	}

	@Override
	public void onCityNameSelected(String cityName, int cityId) {
		Intent intent = new Intent();

		intent.putExtra("cityName", cityName);
		intent.putExtra("cityId", cityId);
		intent.putExtra("provinceName", provinceName);
		intent.putExtra("provinceId", provinceId);

		// 设置返回码和返回携带的数据
		setResult(1002, intent);
		this.finish();
	}

}
