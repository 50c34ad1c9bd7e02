/*
 * Builds a screen of fifteen buttons and a back layout and attaches each one to its own numbered
 * listener class. Listeners $3 to $9 and $12 to $17 queue their work on App.executor. onCreate
 * sets the layout, creates the Handler and then wires the views, in that order. The numbers task
 * calls scaleBitmap to resize each downloaded logo, and finish and startActivity apply this
 * screen's transition animations.
 */
package com.zentezo.yellowpage.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zentezo.yellowpage.helper.SearchHelper;

public class MoreActivity extends CustomActionBarActivity {
	private LinearLayout backLayout;	
	private Button rechargeButton;	
	private Button searchButton;
	private Button getByIdButton;
	private Button getCityButton;
	private Button getProvinceButton;
	private Button getSvcButton;
	private Button searchFromDDButton;
	private Button jsCallBackButton;
	private Button checkMoneyButton;
	private Button uploadLogsButton;
	private Button getBalanceButton;
	private Button getFlowButton;
	private Button getProvCodeButton;
	private Button getNumbersButton;
	private Button getActivitiesButton;
	/**
	 * Created in initHandler from MoreActivity$1 before any button is wired.
	 */
	private Handler handler;	
	SearchHelper searchHelper;
	String text;
	
	private void initHandler() {
		handler = new MoreActivity$1(this);
	}
	
	private void initView() {

		// initView depends on setContentView having already run; otherwise findViewById returns
		// null and the setOnClickListener calls throw.
		backLayout = (LinearLayout)findViewById(R.id.layout_back);
		backLayout.setOnClickListener(new MoreActivity$2(this));
		
		rechargeButton = (Button)findViewById(R.id.rukou);
		// Set in code, so this replaces whatever text the layout gives the button.
		rechargeButton.setText("充流量");
		searchButton = (Button)findViewById(R.id.search);
		getByIdButton = (Button)findViewById(R.id.getbyid);
		getCityButton = (Button)findViewById(R.id.getcity);
		getProvinceButton = (Button)findViewById(R.id.getprovince);
		getSvcButton = (Button)findViewById(R.id.getsvc);
		searchFromDDButton = (Button)findViewById(R.id.searchfromDD);
		jsCallBackButton = (Button)findViewById(R.id.jsCallBack);
		checkMoneyButton = (Button)findViewById(R.id.checkmoney);
		uploadLogsButton = (Button)findViewById(R.id.uploadlogs);
		getBalanceButton = (Button)findViewById(R.id.getBalance);
		getFlowButton = (Button)findViewById(R.id.getFlow);
		getProvCodeButton = (Button)findViewById(R.id.getProvcode);
		getNumbersButton = (Button)findViewById(R.id.getnumbers);
		getActivitiesButton = (Button)findViewById(R.id.getActivities);
		rechargeButton.setOnClickListener(new MoreActivity$3(this));
		searchButton.setOnClickListener(new MoreActivity$4(this));
		getByIdButton.setOnClickListener(new MoreActivity$5(this));
		getCityButton.setOnClickListener(new MoreActivity$6(this));
		getProvinceButton.setOnClickListener(new MoreActivity$7(this));
		getSvcButton.setOnClickListener(new MoreActivity$8(this));
		searchFromDDButton.setOnClickListener(new MoreActivity$9(this));
		jsCallBackButton.setOnClickListener(new MoreActivity$10(this));
		checkMoneyButton.setOnClickListener(new MoreActivity$11(this));
		uploadLogsButton.setOnClickListener(new MoreActivity$12(this));
		getBalanceButton.setOnClickListener(new MoreActivity$13(this));
		getFlowButton.setOnClickListener(new MoreActivity$14(this));
		getProvCodeButton.setOnClickListener(new MoreActivity$15(this));
		getActivitiesButton.setOnClickListener(new MoreActivity$16(this));
		// This listener starts the catalog text dump and the logo export in MoreActivity$17$1.
		getNumbersButton.setOnClickListener(new MoreActivity$17(this));
		
	}
	
	/**
	 * Returns a new bitmap stretched by separate horizontal and vertical factors, so the aspect
	 * ratio is kept only when height is 0. With target 90x90, a 180x120 source gets factors 0.5
	 * and 0.75 and comes out 90x90; with height 0 it gets 0.5 on both axes and comes out 90x60.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap,int width,int height){
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scale = width/(float)w;
		// A zero target width gives scale 0, so the height ratio is used instead.
		if(scale==0f)
			scale = height/(float)h;
		
		float scaleWidth = scale;
		// Without a target height the vertical scale follows the horizontal one
		float scaleHeight = scale;
		if(height!=0){
			scaleHeight=(height/(float)h);
		}
		matrix.postScale(scaleWidth, scaleHeight);
		// Filtering is on so the resample is smoothed; the source bitmap is not recycled here.
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		return newbmp;
	}
	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish so the exit uses the app's own finish animations instead
		// of the default.
		overridePendingTransition(R.anim.asp_yp_activity_finish_in,R.anim.asp_yp_activity_finish_out);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_more_layout);
		// The handler is created before initView attaches any listener that could be clicked.
		initHandler();
		initView();
	}


	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Called right after super.startActivity so each launch from this screen uses the app's
		// start animations.
		overridePendingTransition(R.anim.asp_yp_activity_start_in,R.anim.asp_yp_activity_start_out);
	}

}
