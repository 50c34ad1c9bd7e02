/*
 * Shows a grid of services chosen by the "serviceType" intent extra. onCreate stores the context,
 * lets loadServiceType fill the service list, title and nearService flag, and then builds the
 * action bar with that title. It then hands the list and the flag to a SvcGridViewAdapter on the
 * LineGridView. "near" loads services of type "near" and marks the grid as nearby, "quick" loads
 * getServices("1"), and any other value, or none, closes the screen.
 */
package com.zentezo.yellowpage.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zentezo.yellowpage.adapter.SvcGridViewAdapter;
import com.zentezo.yellowpage.dao.ServiceDao;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.view.CustomActionBar;
import com.zentezo.yellowpage.view.LineGridView;

import java.util.ArrayList;

public class MoreSvcTableActivity extends CustomActionBarActivity {

	private CustomActionBar actionBar5;
	private LineGridView gridView;
	private Context context;
	private String serviceType;
	private SvcGridViewAdapter adapter;
	/**
	 * Starts empty, so the adapter still gets a list when the extra is missing or unknown.
	 */
	private ArrayList<ServiceEntity> services = new ArrayList<ServiceEntity>();
	public int columnCount = 3;
	public int horizontalSpacing = 12;
	public int verticalSpacing = 12;
	public int horizontalPadding = 20;
	public int verticalPadding = 20;
	private String title="";
	/**
	 * Set only for "near" and passed to the adapter in initView.
	 */
	private boolean nearService = false;
	
	private void initActionBar() {
		actionBar5 = getCustomActionBar();
		actionBar5.setTextTitle(title);
		actionBar5.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void loadServiceType(){
		serviceType = getIntent().getStringExtra("serviceType");
		if(serviceType!=null){
			if(serviceType.equals("near")){
				services = ServiceDao.getInstance(context).getServicesByType("near");
				title = "我的附近";
				nearService = true;
			}else if(serviceType.equals("quick")){
				services = ServiceDao.getInstance(context).getServices("1");
				title = "快捷服务";
			}else{
				// finish does not end onCreate: the action bar and an empty grid are still built
				// before the screen closes.
				finish();
			}
		}else{
			finish();
		}
	}
	private void initView() {
		gridView = (LineGridView) findViewById(R.id.scv_table_view);
		adapter = new SvcGridViewAdapter(context, services,nearService);
		gridView.setAdapter(adapter);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.asp_yp_activity_finish_in,R.anim.asp_yp_activity_finish_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_svc_table_activity);
		// Must be set before loadServiceType, because the DAO lookups and the adapter take this
		// context.
		context = this;
		loadServiceType();
		// Runs after loadServiceType so the title is already filled in when it is shown.
		initActionBar();
		initView();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.asp_yp_activity_start_in,R.anim.asp_yp_activity_start_out);
	}
}
