/*
 * Shows the detail page of one enterprise app and lets the user download its package over FTP,
 * install it, or launch it. onCreate registers a package add/remove receiver and reads the intent
 * extras in initView. loadDetail then fetches the detail JSON in the background, sends a result
 * code to mHandler to switch between the loading, error and content layouts, and calls initData to
 * fill the views. The shared field app holds a label (download, watch or install) that
 * setDownloadStatus copies onto both buttons, and handleAppAction picks the action from that same
 * label. DownLoadAsync saves the file into a directory chosen by presetApp and reports progress
 * through progressHandler; openApkFile builds the same path again to hand the file to the
 * installer.
 */
package com.bramero.vwechat.ui.im.serverno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.applicationSequare.ContinueFTP;
import com.bramero.vwechat.ui.applicationSequare.DownloadStatus;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.applicationSequare.ParseJSONTools;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.serverno.model.EnterpriseApp;
import com.bramero.vwechat.ui.im.serverno.util.AppDownButtonUtils;
import com.bramero.vwechat.ui.im.serverno.util.ServiceNoUtil;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.image.ImageLoaderUtil;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * View fields are bound in initView, so each stays null until onCreate has run it. The FTP fields
 * start from intent extras and are overwritten by a successful loadDetail response.
 */
public class EnterpriseAppDetailActivity extends BaseActivity {

	TextView detailTitle;
	
	ImageView appIcon;
	TextView  appName;
	TextView  appSize;
	TextView  appVersion;
	Button    downloadButton;
	TextView  desMore;
	ImageView menuTypeIcon;
	GridView  imageGrid;
	ScrollView scrollView;
	LinearLayout moreLayout;
	Button downBtn;
	LinearLayout firstLoadLayout;
	private ImageView loadingImage;          //首次加载图片
	AnimationDrawable loadingAnimation;	 //首次加载图片动画
	Button retryButton;
	LinearLayout showAnimLayout;
	LinearLayout contentLayout;
	LinearLayout bottomLayout;
	/**
	 * Obtained in onCreate; loadDetail reads the corp id under the ENTERPRISE_INFO key from it.
	 */
	ACache cache;
	/**
	 * Filled by initData in the order publicImage1..4, skipping empty entries; ImageLoaderAdapter
	 * indexes into it by grid position.
	 */
	List<String> imageUrls = new ArrayList<String>();
	/**
	 * Starts empty with only its label set from the app_status extra, then is replaced by the
	 * parsed detail and by AppDownButtonUtils after downloads and package broadcasts.
	 */
	EnterpriseApp app = new EnterpriseApp();
	/**
	 * Set by getCurrentUser in onCreate before loadDetail sends it with the request.
	 */
	String telNum = "";
	/**
	 * Result codes from loadDetail: 1 shows the content; 2 means the request failed while a
	 * network is present; 3 means the server answered offline; 4 means no network. Codes 2, 3 and
	 * 4 all show the retry button and hide the content, and differ only in the toast they show.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					firstLoadLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
					bottomLayout.setVisibility(View.VISIBLE);
					break;
				case 2:

					firstLoadLayout.setVisibility(View.VISIBLE);
					retryButton.setVisibility(View.VISIBLE);
					showAnimLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.GONE);
					Toast.makeText(EnterpriseAppDetailActivity.this, "连接异常,获取数据失败", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					firstLoadLayout.setVisibility(View.VISIBLE);
					retryButton.setVisibility(View.VISIBLE);
					showAnimLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.GONE);
					Toast.makeText(EnterpriseAppDetailActivity.this, "离线模式无法使用此功能，请恢复网络后重新登录！", Toast.LENGTH_SHORT).show();
					break;
				// No toast here, because detect has already reported that there is no network.
				case 4:
					firstLoadLayout.setVisibility(View.VISIBLE);
					retryButton.setVisibility(View.VISIBLE);
					showAnimLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.GONE);
					break;
			}
		}
	};
	/**
	 * From the app_id extra; sent as appId in the detail request.
	 */
	private String appId = null;
	
	String ftpIp = "";
	String ftpPort = "";
	String ftpUser = "";
	String ftpPassword = "";
	/**
	 * From the app_type extra. It selects the ApplicationPreset or the CorpApp subdirectory in
	 * both doInBackground and openApkFile, so the two paths always agree.
	 */
	boolean presetApp = false;
	/**
	 * 0 means collapsed (3 lines) and 1 means expanded (100 lines); toggled by moreLayout.
	 */
	int descExpanded = 0;
	
	/**
	 * Hides the progress bar and shows downBtn, then copies the label onto both buttons only when
	 * it matches one of the three string resources. Any other value, including null, leaves the
	 * button text unchanged.
	 */
	void setDownloadStatus(String status){
		progressBar.setVisibility(View.GONE);
		downBtn.setVisibility(View.VISIBLE);
		if(getResources().getString(R.string.downLoad1).equals(status)){
			downloadButton.setText(R.string.downLoad1);
			downBtn.setText(R.string.downLoad1);
		}else if(getResources().getString(R.string.watch).equals(status)){
			downloadButton.setText(R.string.watch);
			downBtn.setText(R.string.watch);
		}else if(getResources().getString(R.string.install).equals(status)){
			downloadButton.setText(R.string.install);
			downBtn.setText(R.string.install);
		}
	}
	
	/**
	 * Created only in launchWithToken.
	 */
	LoadingDialog loadingDialog;
	/**
	 * The most recent download task; cancelDownload and the back key use it to stop the transfer.
	 */
	private DownLoadAsync downLoadTask;
	private ProgressBar progressBar;
	/**
	 * Built as a field, so it is bound to the main thread and can touch the bar. The percentage is
	 * computed in double so it is not truncated before the multiply: 2,500,000 of 10,000,000 bytes
	 * gives (int)(0.25 * 100) = 25.
	 */
	private Handler progressHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			ContinueFTP.MessageObj mo = (ContinueFTP.MessageObj) msg.obj;
			double total = mo.totalSize;
			double done = mo.downloadedSize;
			int curr = (int) (done / total * 100);
			progressBar.setProgress(curr);
		}
	};
	

	/**
	 * 描述：验证网络并开始下载
	 * */
	public void checkNetworkAndDownload(){
		// When offline, the buttons are restored to the app's label instead of starting a
		// download.
		if(!NetworkUtils.isConnected(EnterpriseAppDetailActivity.this)){
			setDownloadStatus(app.getDownOrWatch());
			return;
		}
		// Wi-Fi starts the download at once; any other connection asks first and names the mobile
		// network type.
		if(NetworkUtils.isWifi(EnterpriseAppDetailActivity.this)){
			startDownload();
		}else{
			String msg = NetworkUtils.getMobileNetworkName(EnterpriseAppDetailActivity.this);
			new MyAlertDialog.Builder(this).setTitle("温馨提示")
			.setMessage("您当前网络为"+msg+"，您确定要下载吗?")
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					startDownload();

				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Declining restores the buttons, since downBtn already switched to the
					// progress bar before this dialog was shown.
					setDownloadStatus(app.getDownOrWatch());
					
				}
			}).show();
		}
	}
	
	/**
	 * Without an SD card only a toast is shown, and the button state is left as the caller set it.
	 */
	private void startDownload(){
		//判断sd是否存在
		if(EyouthTools.getInstance().getSdCardDir() == null){
			UIHelper.showToastRes(EnterpriseAppDetailActivity.this, R.string.sd_null);
		}else {
			downBtn.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			// The main button shows 取消 so that its click listener routes to cancelDownload while
			// the task runs.
			downloadButton.setText("取消");
			downLoadTask = new DownLoadAsync();
			downLoadTask.execute();
		}
	}
	
	/**
	 * Picks the action from app's label: download goes through the network check, watch launches
	 * the app, and install opens the package. Any other label does nothing.
	 */
	public void handleAppAction(){
		if(app!=null){
			if(app.getDownOrWatch().equals(getResources().getString(R.string.downLoad1))){
				checkNetworkAndDownload();	
			}else if(app.getDownOrWatch().equals(getResources().getString(R.string.watch))){
				launchApp(app);
			}else if(app.getDownOrWatch().equals(getResources().getString(R.string.install))){
				openApkFile();
			}
		}
		
	}
	
	/**
	 * Clears the isGoon flag on the application instance, then disconnects and resets the bar
	 * through the task's onCancelled.
	 */
	void cancelDownload(){
		VWeChatApplication.getInstance().isGoon = false;
		if(downLoadTask!=null){
			downLoadTask.onCancelled();
		}
	}
	
	/**
	 * Connects with the FTP fields and saves the remote file, under its last path segment, into
	 * the app directory. It returns a DownloadStatus, or null when the port parse, connect or
	 * mkdirs fails.
	 */
	private class DownLoadAsync extends
		AsyncTask<Object, Integer, DownloadStatus>{
		/**
		 * The client gets progressHandler so its progress messages reach the main-thread bar.
		 */
		ContinueFTP ftpClient = new ContinueFTP(progressHandler);
				
			protected void onPostExecute(DownloadStatus status) {
				// A null status skips every toast; only the button reset below runs.
				if(status != null){
					if(status == DownloadStatus.Remote_File_Noexist){
						UIHelper.showToast(EnterpriseAppDetailActivity.this, "远程文件不存在");
					}else if(status == DownloadStatus.Local_Bigger_Remote){
						UIHelper.showToast(EnterpriseAppDetailActivity.this, "本地已经存在此文件");
						openApkFile();
					}else if(status == DownloadStatus.Download_From_Break_Success){
						UIHelper.showToast(EnterpriseAppDetailActivity.this, "断点续传下载成功");
						// After a successful download, app is refreshed through AppDownButtonUtils
						// first, so the label reflects the new file before the installer opens.
						AppDownButtonUtils adbu = new AppDownButtonUtils(
								EnterpriseAppDetailActivity.this);
						app = adbu.updateDownButtonState(app);
						openApkFile();
					}else if(status == DownloadStatus.Download_From_Break_Failed){
						// A failed resume still tries to open whatever is on disk.
						UIHelper.showToast(EnterpriseAppDetailActivity.this, "断点续传下载失败");
						openApkFile();
					}else if(status == DownloadStatus.Download_New_Success){
						UIHelper.showToast(EnterpriseAppDetailActivity.this, "下载成功");
						AppDownButtonUtils adbu = new AppDownButtonUtils(
								EnterpriseAppDetailActivity.this);
						app = adbu.updateDownButtonState(app);
						openApkFile();
					}else if(status == DownloadStatus.Download_New_Failed){
						UIHelper.showToast(EnterpriseAppDetailActivity.this, "下载失败");
					}
				}
				// Runs for every outcome, hiding the progress bar and restoring the button text.
				setDownloadStatus(app.getDownOrWatch());
				super.onPostExecute(status);
			}

		/**
		 * Called directly by cancelDownload and onKeyDown. Disconnect errors are ignored, and
		 * cancel(true) lets doInBackground be interrupted.
		 */
		protected void onCancelled() {
				try {
					ftpClient.disconnect();
				} catch (IOException e) {
				}
				progressBar.setProgress(0);
				this.cancel(true);
			}
			@Override
			protected DownloadStatus doInBackground(Object... params) {
				DownloadStatus downloadStatus = null;
				try{
					// ftpPort is a string; a parse failure falls into the catch and the task
					// returns null.
					Integer port= Integer.parseInt(ftpPort);
					ftpClient.connect(ftpIp, port, ftpUser, ftpPassword);
					
					// Must match the directory rule in openApkFile, or install would look in the
					// wrong place.
					String dir = presetApp? Constant.myApplicationPath+"ApplicationPreset": Constant.myApplicationPath+"CorpApp";
					File file = new File(dir);
					if(!file.exists()){
						if(!file.mkdirs()){
							return null;
						}
					}
					String fileName = "";
					String srcName = "";
					if(null != app){
						fileName = app.getFtpUrl();
						// For example, apps/corp/demo.apk becomes demo.apk; a URL without a slash
						// is used whole.
						if(fileName !=null && fileName.contains("/")){
							fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
						}
						srcName = app.getFtpUrl();
					}
				
					// The remote path keeps the full FTP URL, while only the local file uses the
					// last segment.
					File desFile = new File(file.getAbsolutePath() + "/" + fileName);
					downloadStatus = ftpClient.download(srcName, desFile.getAbsolutePath());
					ftpClient.disconnect();
				}catch(Exception e) {
					e.printStackTrace();
				}
				return downloadStatus;
			}
		}

	
	/**
	 * Builds the download path again with the same rules and opens it with ACTION_VIEW and the
	 * package-archive MIME type, so the system installer handles it.
	 */
	private void openApkFile(){
		if(EyouthTools.getInstance().getSdCardDir() == null){
			UIHelper.showToastRes(EnterpriseAppDetailActivity.this, R.string.sd_null);
		}else{
			String dir = presetApp? Constant.myApplicationPath+"ApplicationPreset": Constant.myApplicationPath+"CorpApp";
			File file = new File(dir);
			if(!file.exists()){
				// A directory that can't be created is reported as a missing file.
				if(!file.mkdirs()){
					UIHelper.showToast(EnterpriseAppDetailActivity.this, "文件不存在");
					return;
				}
			}
			String fileName = "";
			if(null != app){
				fileName = app.getFtpUrl();
				if(fileName !=null && fileName.contains("/")){
					fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
				}
			}
			File desFile = new File(file.getAbsolutePath() + "/" + fileName);

			Intent intent = new Intent(Intent.ACTION_VIEW);
			try {
				intent.setDataAndType(Uri.parse("file://" + desFile.toString()), "application/vnd.android.package-archive");
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
    //注册应用安装广播	
	private IntentFilter packageFilter;
	/**
	 * Reacts to every package add or remove broadcast. AppDownButtonUtils recomputes app's state,
	 * ServiceNoUtil records true for added and false for removed, and the buttons are then synced.
	 */
	BroadcastReceiver packageReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
				 AppDownButtonUtils adbu = new AppDownButtonUtils(
						 EnterpriseAppDetailActivity.this);
				 app = adbu.updateDownButtonState(app);
				 ServiceNoUtil.updateCorpInfoCache(true, app.getPackageName(), app.getVersionCode(),
							app.getId());	
			 }
			if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())){
				AppDownButtonUtils adbu = new AppDownButtonUtils(
						EnterpriseAppDetailActivity.this);
				 app = adbu.updateDownButtonState(app);
				 ServiceNoUtil.updateCorpInfoCache(false, app.getPackageName(), app.getVersionCode(),
							app.getId());
			 }
			setDownloadStatus(app.getDownOrWatch());
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_detail_info);
		// The package data scheme is required, because package broadcasts carry package: URIs and
		// a filter without that scheme would not match them.
		packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addDataScheme("package");
		registerReceiver(packageReceiver, packageFilter); //注册应用安装广播	
		cache = ACache.get(this);
		// telNum has to be set before loadDetail sends it.
		telNum = getCurrentUser(telNum);
		// initView must run first, because bindListeners and loadDetail dereference the view
		// fields it binds.
		initView();
		bindListeners();
		loadDetail();
		
		scrollView.smoothScrollTo(0, 20);
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(packageReceiver);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, is handled: it stops any download and
		// closes with the slide animation. Every other key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(downLoadTask!=null){
		    	downLoadTask.onCancelled();
		    }
			finish();
			overridePendingTransition(R.anim.push_in,R.anim.push_out);
			return true;
	    }
	    return false;
	}

	
	
	private void initView(){
		detailTitle = (TextView)findViewById(R.id.detail_title);
		appIcon = (ImageView)findViewById(R.id.iv_app_icon);
		appName = (TextView)findViewById(R.id.tv_app_name);
		
		// Reads the extras app_name, app_type, app_id, the four FTP_INFO_* values and, below,
		// app_status.
		String appNm = getIntent().getStringExtra("app_name");
		presetApp = getIntent().getBooleanExtra("app_type", false);
		detailTitle.setText(appNm);
		appName.setText(appNm);
		appId = getIntent().getStringExtra("app_id");
		ftpIp = getIntent().getStringExtra("FTP_INFO_IP");
		ftpPort = getIntent().getStringExtra("FTP_INFO_PORT");
		ftpUser = getIntent().getStringExtra("FTP_INFO_USER");
		ftpPassword = getIntent().getStringExtra("FTP_INFO_PWD");
		appSize = (TextView)findViewById(R.id.tv_app_size);
		appVersion = (TextView)findViewById(R.id.tv_app_version);
		downloadButton = (Button)findViewById(R.id.downLoadButton);
		desMore = (TextView)findViewById(R.id.tv_des_more);
		menuTypeIcon = (ImageView)findViewById(R.id.iv_menu_type);
		imageGrid = (GridView)findViewById(R.id.gv_des_app);
		scrollView = (ScrollView)findViewById(R.id.sv_all_scrollview);
		moreLayout = (LinearLayout)findViewById(R.id.ll_app_more);
		downBtn = (Button)findViewById(R.id.btn_down_app);
		progressBar = (ProgressBar)findViewById(R.id.pb_download);
		// app_status seeds both app's label and the buttons before the detail arrives.
		String dovnValue = getIntent().getStringExtra("app_status");
		app.setDownOrWatch(dovnValue);
		setDownloadStatus(dovnValue);
		firstLoadLayout		 = (LinearLayout)findViewById(R.id.ll_first_load);
		loadingImage 		 = (ImageView) 	 findViewById(R.id.welcomeLoading);
		// The loading image's background must be an AnimationDrawable, or this cast fails.
		loadingAnimation 	 = (AnimationDrawable) loadingImage.getBackground();
		showAnimLayout       =(LinearLayout)findViewById(R.id.ll_show_anani);
		retryButton          =(Button)findViewById(R.id.retry_btn);
		contentLayout        =(LinearLayout)findViewById(R.id.ll_content);
		bottomLayout         =(LinearLayout)findViewById(R.id.ll_bottom);
		// The default icon stays until initData loads the logo.
		Bitmap bm = ((BitmapDrawable) getResources().getDrawable(R.drawable.application_default_icon))
        .getBitmap(); 
		appIcon.setImageBitmap(bm);
	}
	
	/**
	 * Shows the loading animation, then posts appId, the cached corp id and telNum to the
	 * getBiSquareDetail action on the configured server.
	 */
	private void loadDetail(){
		firstLoadLayout.setVisibility(View.VISIBLE);
		showAnimLayout.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		loadingAnimation.start();		
		AsyncTask<Void, String, String> task = new AsyncTask<Void, String, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// error is the failure sentinel. A reply is kept only when its result field is
				// exactly 200.
				String result = "error";
				try {
					Map<String,String> map = new HashMap<String,String>();
					map.put("appId", appId);
					map.put("corpId",cache.getAsString("ENTERPRISE_INFO"));
					map.put("telNum",telNum);
					String serverUrl= URLConnect.getUrl(getApplicationContext());
					String url =serverUrl + "biSquare.do?act=getBiSquareDetail";
					String data = URLClientUtil.request(map,url);
					// The "".equals check comes first and is safe for null; the null test after it
					// is never needed to avoid a crash.
					if("".equals(data) || data == null){
						result = "error";
					}else if(data.equals("offline")){
						return data;
					}else{
						JSONObject js = new JSONObject(data);
						String rst = js.getString("result");
						if(rst!=null && !"".equals(rst)){
							if("200".equals(rst)){
								result = data;
							}
						}
					}
				} catch (Exception e) {
					result = "error";
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if(result==null || "error".equals(result)){
					// detect splits failures: no network sends the silent code 4, and a present
					// network sends code 2 with a toast.
					boolean isNet = detect(EnterpriseAppDetailActivity.this);
					if (!isNet) {
						mHandler.sendEmptyMessage(4);
					} else {
						mHandler.sendEmptyMessage(2);
					}
				}else  if(result.equals("offline")){
					mHandler.sendEmptyMessage(3);
				}else{
					mHandler.sendEmptyMessage(1);
					// Message 1 is sent before parsing, so a parse error leaves the content shown
					// with initView's defaults.
					try {
						JSONObject js = new JSONObject(result);
						// Server values replace the FTP extras; the username and password are
						// Base64-decoded into strings.
						ftpIp = js.getString("ip");
						ftpPort=js.getString("port");
						ftpUser=new String(com.bramero.vwechat.ui.im.util.Base64.decode(js.getString("username")));
						ftpPassword=new String(com.bramero.vwechat.ui.im.util.Base64.decode(js.getString("password")));
						JSONObject bidJson  = js.getJSONObject("biSquareDetail");
						EnterpriseApp appInfo = new EnterpriseApp();
						if(bidJson != null){
							appInfo = (EnterpriseApp) ParseJSONTools.getInstance()
								.parseObject(bidJson, appInfo.getClass());
						}
						if(appInfo!=null){
							AppDownButtonUtils downButtonUtils = new AppDownButtonUtils(
									EnterpriseAppDetailActivity.this);
							// app becomes the parsed detail only after AppDownButtonUtils has set
							// its label.
							app =downButtonUtils.updateDownButtonState(appInfo);
							initData();
						}
						
					} catch (Exception e) {
					}
				}
			}
		};
		task.execute();
	}
	
	private void initData(){
		// An empty version shows 暂无; otherwise a V is prefixed, so 2.1 becomes V2.1.
		appVersion.setText("".equals(app.getVersion())
				?"暂无" : ("V"+app.getVersion()));
		// A size of "0" shows 暂无; any other value is parsed as a byte count and formatted by
		// FileUtils.
		String appSize1 = "0".equals(app.getSize()) ? "暂无":
			FileUtils.byteCountToDisplaySize(
					Long.parseLong(app.getSize()));
		appSize.setText(appSize1);
		
		String des = "".equals(app.getDescription()) 
				? "暂无":app.getDescription();
		desMore.setText(des);
		
		if(!StringUtils.isEmpty(app.getPublicImage1())){
			imageUrls.add(app.getPublicImage1());
		}
		if(!StringUtils.isEmpty(app.getPublicImage2())){
			imageUrls.add(app.getPublicImage2());
		}
		if(!StringUtils.isEmpty(app.getPublicImage3())){
			imageUrls.add(app.getPublicImage3());
		}
		if(!StringUtils.isEmpty(app.getPublicImage4())){
			imageUrls.add(app.getPublicImage4());
		}
		
		ImageLoaderAdapter imgAdapter = new ImageLoaderAdapter(this);
		imageGrid.setAdapter(imgAdapter);
		int count = imageUrls.size();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		
		// Gives one 188 dp slot per image: 3 images at density 2.0 give 188 * 3 * 2 = 1128 px.
		// With one column per image, the images sit in a single row.
		int allWidth = (int)(188 * count * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		imageGrid.setLayoutParams(params);
		imageGrid.setColumnWidth((int)(180 * density));
		imageGrid.setHorizontalSpacing(10);
		imageGrid.setStretchMode(GridView.NO_STRETCH);
		imageGrid.setNumColumns(count);
		imageGrid.setFocusable(false);
		
		String logoUrl = app.getLogo();
		// Reset to the default before the asynchronous logo load, so a missing logo keeps it.
		appIcon.setImageResource(R.drawable.application_default_icon);
		
		if(StringUtils.isNotEmpty(logoUrl)){
			ImageLoaderUtil.displayImage(
					URLConnect.createNewFileUrl(logoUrl),
					appIcon);
		}
		
		setDownloadStatus(app.getDownOrWatch());
		
	}
	
	/**
	 * One cell per entry in imageUrls; getItem and getItemId aren't used, so they return
	 * placeholders.
	 */
	class ImageLoaderAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private LayoutInflater inflater = null;

		public ImageLoaderAdapter(Context context) {
			inflater = LayoutInflater.from(context);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatHolder holder;
			View itemView;

			// A new cell stores its ImageView in a holder tag; a recycled cell reuses it.
			if (convertView == null) {
				holder = new ChatHolder();
				itemView = inflater.inflate(R.layout.app_detail_info_item, null);
				holder.imageView  = (ImageView) itemView.findViewById(R.id.image);
				itemView.setTag(holder);
				
			} else {
				itemView = convertView;
				holder = (ChatHolder) itemView.getTag();
				
			}
			String imageUrl = imageUrls.get(position);	
			// The placeholder is set first so a recycled cell doesn't show its previous image
			// while the new one loads.
			holder.imageView.setImageResource(R.drawable.empty_photo);
			if(StringUtils.isNotEmpty(imageUrl)){
				ImageLoaderUtil.displayImage(URLConnect.createNewFileUrl(imageUrl),
						holder.imageView);
			}
			return itemView;
		}
		
		 private class ChatHolder {
			private ImageView imageView;
		 }
	}
	
	private void bindListeners(){
		findViewById(R.id.btn_edit).setOnClickListener(
				new OnClickListener(){

					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.push_in,R.anim.push_out);
					}
					
				}
		);
		
		moreLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Toggles descExpanded and switches both the arrow icon and the line limit
				// together.
				if(descExpanded == 0){
					menuTypeIcon.setBackgroundResource(R.drawable.ic_menu_up);
					desMore.setMaxLines(100);
					descExpanded = 1;
				}else{
					menuTypeIcon.setBackgroundResource(R.drawable.ic_menu_down);
					desMore.setMaxLines(3);
					descExpanded = 0;
				}
			}
			
		});
		
		// Acts only when the app type is "1". 下载 starts the action, 取消 cancels the download, and
		// any other label runs the launch or install action.
		downloadButton.setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String downWanted = downloadButton.getText().toString();
						if("1".equals(app.getType())){
							if("下载".equals(downWanted)){
								handleAppAction();
							}else if("取消".equals(downWanted)){
								downBtn.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.GONE);
								cancelDownload();
								downloadButton.setText("下载");
							}else{
								handleAppAction();
							}
						}
					}
				});
		
		// Reads downloadButton's text, not its own. For type "1" it behaves like the main button
		// but switches to the progress bar first. Other types open the FTP URL with ACTION_VIEW
		// and ignore failures.
		downBtn.setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String downWanted2 = downloadButton.getText().toString();
						if("1".equals(app.getType())){
							if("下载".equals(downWanted2)){
								downBtn.setVisibility(View.GONE);
								progressBar.setVisibility(View.VISIBLE);
								downloadButton.setText("取消");
								handleAppAction();
							}else if("取消".equals(downWanted2)){
								downBtn.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.GONE);
								cancelDownload();
								downloadButton.setText("下载");
							}else{
								handleAppAction();
							}
						}else{
							try{
								Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(app.getFtpUrl()));
								startActivity(intent);
							} catch(Exception e){
								
							}
						}
					}
				});
		
		// Tapping the bar cancels the download and restores the buttons, just like 取消.
		progressBar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downBtn.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				cancelDownload();
				downloadButton.setText("下载");
			}
		});
		
		// Retry runs the whole detail load again, loading layout included.
		retryButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadDetail();				
			}
		});
	}
	
	
	/**
	 * 打开APP
	 */
	private void launchApp(EnterpriseApp app){
		// After the SD card and install checks, getIsFreeLogin chooses the launch: empty or "0"
		// launches plainly, "1" fetches a token through launchWithToken, and any other value
		// launches with the app's stored token.
		if(EyouthTools.getInstance().getSdCardDir() == null){
			UIHelper.showToastRes(EnterpriseAppDetailActivity.this, R.string.sd_null);
		}else{
			String packageName = app.getPackageName();
			boolean installed = AppUtils.isInstalled(this, packageName); // 判断是否安装某一个应用的方法
			if (!installed) {
				UIHelper.showToast(EnterpriseAppDetailActivity.this, "此软件还未安装或者已经卸载掉");
			} else {
				String type = app.getIsFreeLogin();
				if(StringUtils.isEmpty(type)|| "0".equals(type)){
					//不需要用户名和密码登录的应用
					Intent intent = AppUtils.getLaunchIntentForPackage(this, packageName);
					checkUpAddressUtil.openApp(EnterpriseAppDetailActivity.this, intent,"corp",app.getId());					
				}else if("1".equals(type)){
					//用户名和密码单点登录的应用
					launchWithToken(packageName,app.getId());
				}else{
					//简单登录集成的应用
					Intent intent = AppUtils.getLaunchIntentForPackage(this, packageName);	
					// The same four extras that launchWithToken sends, here with the token taken
					// from app.
					intent.putExtra("FromUserTelNum", LoginUtil.getLN());
					intent.putExtra("FromUserId",LoginUtil.getMemberID(this));
					intent.putExtra("token", app.getToken());
					intent.putExtra("src", "v");
					checkUpAddressUtil.openApp(EnterpriseAppDetailActivity.this, intent,"corp",app.getId());
				}				
			}
		}
	}
	
	/**
	 * Shows a wait dialog and requests a token from the SSO URL cached under SSOURL, sending
	 * squareId and the member id as telNum. When the result is 200, it launches the package with
	 * that token.
	 */
	public void launchWithToken(String packageName,String squareId){
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
		loadingDialog.show();
		new AsyncTask<Void, Integer, String>()
		{

			@Override
			protected String doInBackground(Void... voids) 
			{
			    HashMap<String,String> params =new  HashMap<String,String>();
			    String serverUrl= ACache.get(EnterpriseAppDetailActivity.this).getAsString("SSOURL");
			    params.put("squareId", squareId);
				params.put("telNum", LoginUtil.getMemberID());
				// When SSOURL is not cached, an empty URL is passed to the request.
				String data = URLClientUtil.request(params, serverUrl==null?"":(serverUrl+"/SSO/SSO/getToken"));
				return data;
				
			}

			@Override
			protected void onPostExecute(String data) {
				// Dismissed before any branch, so the dialog closes on every outcome.
				loadingDialog.dismiss();
				try{
					if("".equals(data)||data==null){
						UIHelper.showToast(EnterpriseAppDetailActivity.this, 
								"连接异常，请检查网络！");
						return;
					}
					JSONObject js = new JSONObject(data);
					if(js.getString("result").equals("200")){
						Intent intent = AppUtils.getLaunchIntentForPackage(EnterpriseAppDetailActivity.this, packageName);
						intent.putExtra("FromUserTelNum", LoginUtil.getLN());
						intent.putExtra("FromUserId",LoginUtil.getMemberID(EnterpriseAppDetailActivity.this));
						intent.putExtra("token", js.getString("token"));
						intent.putExtra("src", "v");
						checkUpAddressUtil.openApp(EnterpriseAppDetailActivity.this, intent,"corp",squareId);
					}else{
						UIHelper.showToast(EnterpriseAppDetailActivity.this, "数据异常，请重试！");
					}
				}catch (Exception e) {
					// JSON parse errors and missing keys, such as token, all end here.
					UIHelper.showToast(EnterpriseAppDetailActivity.this, "连接异常，请重试！"); 
				}
			}
		}.execute();
		
	}
	
}
