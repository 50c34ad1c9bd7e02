/*
 * Searches a remote app list by name and lets the user open, install, or follow and unfollow each
 * result. A search request runs on a shared executor, decrypts the AES response body, and refills
 * the list that backs the adapter. The same response supplies the FTP host, port and credentials
 * that later downloads use. Tapping a row opens AppDetailActivity. The row's button either opens
 * an installed type-1 app, or downloads its package over FTP with a progress dialog and then
 * launches the installer, or sends a follow toggle that re-runs the search and updates local
 * caches.
 */
package com.bramero.vwechat.ui.im.workplatform;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.voipapp.ui.call.ImsUtils;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.applicationSequare.ContinueFTP;
import com.bramero.vwechat.ui.applicationSequare.DownLoadCustomDialog;
import com.bramero.vwechat.ui.applicationSequare.DownloadStatus;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.announcement.util.AESUtil;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workplatform.adapter.AppSearchListAdapter;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.SquareInfoDTO;
import com.bramero.vwechat.ui.im.workplatform.model.WorksEventBus;
import com.bramero.vwechat.ui.im.workplatform.util.ApkUtil;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.AllUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.migushanpao.network.utils.NetworkUtil;
import com.bramero.vwechat.util.UIHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppSearchActivity extends BaseActivity implements View.OnClickListener{
	private ListView lv_search_app;
	private EditText edt_search;
	protected InputMethodManager imm;
	private LinearLayout ll_topimback;
	private AppSearchListAdapter appSearchListAdapter;
	private LoadingDialog mLoadingDialog;
	/**
	 * Sent as the page index of every search and only ever set to 1, so each search asks for the
	 * first page of mPageSize results.
	 */
	private int mPageIndex = 1;
	private int mPageSize = 100;
	protected boolean isEnd = false;
	/**
	 * Shared with the adapter by reference, so every clear or refill must be followed by
	 * notifyDataSetChanged to keep the ListView in step.
	 */
	private ArrayList<SquareInfoDTO> squareInfoList = new ArrayList<SquareInfoDTO>();
	/**
	 * Item count of the last search response; a successful follow toggle resets it to 0 before
	 * searching again.
	 */
	private int NetInfoSize = 0;
	/**
	 * Row whose package is being downloaded. DownLoadAsync and install both derive the local file
	 * name from its FtpUrl, so it must not change between the two.
	 */
	private SquareInfoDTO app = new SquareInfoDTO();
	
	/** 进度条 */
	private ProgressBar progressBar;
	/** 已下载大小 */
	private TextView progressTextView;
	/** 远程文件大小 */
	private TextView remoteTextView;
	
	protected ACache mACache;
	/**
	 * These stay empty until a search returns at least one result. DownLoadAsync parses the port
	 * with Integer.parseInt, so a download before then throws inside its try block and ends with a
	 * null status.
	 */
	String FTP_INFO_IP  = "";
	String FTP_INFO_PORT = "";
	String FTP_INFO_USER = "";
	String FTP_INFO_PWD = "";
	
	/** 显示进度框 */
	private Dialog downLoadDialog;
	/** 异步线程 */
	private DownLoadAsync downLoadAsync;
	
	private DecimalFormat mFormat;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_search);
		initView();
		// Prints sizes with at most two decimals and no trailing zeros, so 3.456 shows as 3.46 and
		// 2.0 as 2.
		mFormat = new DecimalFormat("###.##");
		// Holds the per-app menu data that the follow task stores or removes.
		mACache = ACache.get(this);
		
	}
	
	
	private void initView(){
		mLoadingDialog = new LoadingDialog(this, R.style.dialogNeed, "搜索中.....", "", true);
		lv_search_app = (ListView) findViewById(R.id.lv_search_app);
		edt_search = (EditText) findViewById(R.id.edt_search);
		// Focuses the search box so the keyboard can be used at once; imm is kept for hiding it
		// after a search.
		edt_search.requestFocus();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
			     @Override  
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
			         // Only the keyboard's search action starts a query. Returning false leaves
			         // the event unconsumed, so the editor's default action handling still runs.
			         if (actionId == EditorInfo.IME_ACTION_SEARCH) { 
			            imm.hideSoftInputFromWindow(edt_search.getWindowToken(), 0);
			        	 if(TextUtils.isEmpty(edt_search.getText().toString().trim())){
			        		 Toast.makeText(AppSearchActivity.this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
			        	 }else{
			        		 // This exact untrimmed text calls ImsUtils.gethrslog instead of
			        		 // searching. Every other non-blank query is trimmed before it is
			        		 // sent.
			        		 if(edt_search.getText().toString().equals("123456....")){
			        			 ImsUtils.gethrslog();
			        		 }else{
			        			 doSearchApp(edt_search.getText().toString().trim());
			        		 }
			        		
			        	 }
			        	 
			         }  
			         return false;  
			     }  
			 });
		
		ll_topimback = (LinearLayout) findViewById(R.id.ll_topimback);
		ll_topimback.setOnClickListener(this);
		
		appSearchListAdapter = new AppSearchListAdapter(this, squareInfoList);
		appSearchListAdapter.setItemClickListener(new AppSearchListAdapter.OnItemClick() {
			
			@Override
			public void onItemClick(int position) {
				// Runs for every row before the type check. Type 1 passes the stored FTP fields,
				// FtpUrl and package name to the detail screen. Types 2 and 3 pass only the id and
				// name, and any other type opens nothing.
				VWeChatApplication.getInstance().exit();
				if(squareInfoList.get(position).getType() == 1){
					
					VWeChatApplication.getInstance().exit();
					startActivity(new Intent(AppSearchActivity.this,AppDetailActivity.class)
					.putExtra("appId", squareInfoList.get(position).getId())
					.putExtra("FTP_INFO_IP", FTP_INFO_IP)
					.putExtra("FTP_INFO_PORT", FTP_INFO_PORT)
					.putExtra("FTP_INFO_USER", FTP_INFO_USER)
					.putExtra("FTP_INFO_PWD", FTP_INFO_PWD)
					.putExtra("FtpUrl", squareInfoList.get(position).getFtpUrl())
					.putExtra("PackageName", squareInfoList.get(position).getPackageName())
					.putExtra("app_name", squareInfoList.get(position).getName()));
				
				}else if(squareInfoList.get(position).getType() == 2){
					startActivity(new Intent(AppSearchActivity.this,AppDetailActivity.class).putExtra("appId", squareInfoList.get(position).getId())
							.putExtra("app_name", squareInfoList.get(position).getName()));
				}else if(squareInfoList.get(position).getType() == 3){
					startActivity(new Intent(AppSearchActivity.this,AppDetailActivity.class).putExtra("appId", squareInfoList.get(position).getId()).
							putExtra("app_name", squareInfoList.get(position).getName()));
				}
				
			}
		});
		
		appSearchListAdapter.setBtnClickListener(new AppSearchListAdapter.OnBtnClick() {

			@Override
			public void onBtnClick(int position) {
				// Copies the row by serialising it to JSON and parsing the result as a
				// CollectionAppDTO. Fields with matching names carry over, and the DTO is an
				// object separate from the list item.
				CollectionAppDTO infp = JSON.parseObject(
						JSON.toJSONString(squareInfoList.get(position)),
						CollectionAppDTO.class);

				// A type 1 row whose package ApkUtil reports as present goes to SNManage.watch;
				// otherwise its package is downloaded. Every other type sends a follow toggle,
				// with the loading dialog shown until the follow-up search finishes.
				if (squareInfoList.get(position).getType() == 1) {
					if (ApkUtil.isAvilible(AppSearchActivity.this,
							squareInfoList.get(position).getPackageName())) {
						SNManage.getInstance().watch(AppSearchActivity.this,
								infp);
					} else {
						// Must be assigned before download, since the async task and install read
						// app and not the position.
						app = squareInfoList.get(position);
						download();
					}
				} else {

					// app Attend
					mLoadingDialog.show();
					new GetAppAttendTask(infp)
							.executeOnExecutor(HomeTabHostAcitivity.executorService);
				}
			
			}
		});
		
		lv_search_app.setAdapter(appSearchListAdapter);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_topimback:
			// Clears the query and hides the keyboard before closing the screen.
			edt_search.setText("");
			HideKeyboard(edt_search);
			finish();
			break;

		default:
			break;
		}
	}
	public void HideKeyboard(View v)   
	{   
	        InputMethodManager imm = ( InputMethodManager ) v.getContext( ).getSystemService( Context.INPUT_METHOD_SERVICE );      
	        // Hides the keyboard only while the input method is active, using this view's window
	        // token.
	        if (imm.isActive( ) ) { 
	                imm.hideSoftInputFromWindow(v.getApplicationWindowToken( ) , 0 );    
	        }      
	            
	}
	
	private void doSearchApp(String appName){
		// Empties the list first so stale results vanish while the request runs; new rows arrive
		// in GetAppListTask.onPostExecute on the UI thread.
		squareInfoList.clear();
		appSearchListAdapter.notifyDataSetChanged();
		new GetAppListTask().executeOnExecutor(HomeTabHostAcitivity.executorService, appName);
	}
	
	public void download() {
		// Network type 1 downloads at once, types 2 and 3 ask for confirmation first, and any
		// other type does nothing.
		int type = VWeChatApplication.getInstance().getNetworkType();
		if (type == 1) {
			downFile();
		} else if (type == 2 || type == 3) {
			AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
			builder.setTitle("温馨提示");
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// The confirmation appears only when an active, available network exists. A generation
			// value outside the listed cases leaves netName empty in the message.
			if (info != null && info.isAvailable()) {
				String netName = "";
				int netWork = NetworkUtil.getNetGeneration(this);
				switch (netWork) {
				case NetworkUtil.NETTYPE_NO:
					netName = "none";
					break;
				case NetworkUtil.NETTYPE_2G:
					netName = "2G网络";
					break;
				case NetworkUtil.NETTYPE_3G:
					netName = "3G网络";
					break;
				case NetworkUtil.NETTYPE_4G:
					netName = "4G网络";
					break;
				case NetworkUtil.NETTYPE_UNKOWN:
					netName = "unknown";
					break;
				}
				builder.setMessage("您当前网络为" + netName + "，您确定要下载吗?")
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										downFile();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		}
	}
	/** 下载应用安装包 */
	private void downFile() {
		// Without an SD path only a toast is shown, and no dialog or task is created.
		String SDPath = EyouthTools.getInstance().getSDPath();
		if (SDPath == null) {
			UIHelper.ToastMessage(this, R.string.sd_null);
		}else {
			showProgress();
			downLoadAsync =new DownLoadAsync();
			downLoadAsync.execute();
		}
	}
	
	private void install() {
		String sd = EyouthTools.getInstance().getSDPath();
		if (sd == null) {
			UIHelper.ToastMessage(this, R.string.sd_null);
		} else {
			// Rebuilds the path that DownLoadAsync wrote to: the ApplicationPreset folder plus the
			// part of app's FtpUrl after its last slash. For example, "apps/x/demo.apk" gives
			// .../ApplicationPreset/demo.apk.
			String local = Constant.myApplicationPath + "ApplicationPreset";
			File localFile = new File(local);
			if (!localFile.exists()) {
				if (!localFile.mkdirs()) {
					UIHelper.ToastMessage(this, "文件不存在");
					return;
				}
			}
			String name = "";
			if(app != null){
				name = app.getFtpUrl();
				// An FtpUrl without a slash is used whole as the file name.
				if(name != null && name.contains("/")){
					name = name.substring(name.lastIndexOf("/") + 1);
				}
			}
			File localNameFile = new File(localFile.getAbsolutePath() + "/" + name);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					try {
						// Opens the package installer on a file URI. Any exception from starting
						// it is only printed.
						intent.setDataAndType(Uri.parse("file://" + localNameFile.toString()), "application/vnd.android.package-archive");
						startActivity(intent);

					} catch (Exception e) {
						e.printStackTrace();
					}
		}
	}
	/** 显示进度框 */
	private void showProgress() {
		// Must run before DownLoadAsync starts, because the handler writes to the progress bar and
		// the two text views that are looked up here in the dialog's decor view.
		downLoadDialog = new DownLoadCustomDialog(this, R.style.dialogNeed);
		downLoadDialog.show();
		View view = downLoadDialog.getWindow().getDecorView();
		progressBar = (ProgressBar) view.findViewById(R.id.progresssBar_id);
		progressTextView = (TextView) view.findViewById(R.id.down_percent_value);
		remoteTextView = (TextView) view.findViewById(R.id.down_remote_value);
		downLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog sets the application's isBack flag, then disconnects FTP
				// and cancels the task through onCancelled.
				if(downLoadAsync!=null){
					VWeChatApplication.getInstance().isBack = true;
					downLoadAsync.onCancelled();
				}
			}
		});
	}

	
	/** 下载应用安装包 */
	private class DownLoadAsync extends AsyncTask<Object, Integer, DownloadStatus> {
		/**
		 * ContinueFTP gets the activity's handler, so progress messages update the dialog on the
		 * UI thread.
		 */
		ContinueFTP myFtp = new ContinueFTP(handler);

		@Override
		protected DownloadStatus doInBackground(Object... params) {
			DownloadStatus status = null;
			try {
				// All four FTP fields come from the last non-empty search response.
				Integer ftpPort = Integer.parseInt(FTP_INFO_PORT);
				myFtp.connect(FTP_INFO_IP, ftpPort, FTP_INFO_USER, FTP_INFO_PWD);
				// The same folder and name rule as install, so the installer opens the file
				// written here.
				String local = Constant.myApplicationPath + "ApplicationPreset";
				File localFile = new File(local);
				if (!localFile.exists()) {
					if (!localFile.mkdirs()) {
						return null;
					}
				}
				String name = "";
				String fileUrl = "";
				if (app != null) {
					name = app.getFtpUrl();
					if (name != null && name.contains("/")) {
						name = name.substring(name.lastIndexOf("/") + 1);
					}
					fileUrl = app.getFtpUrl();
				}
				File localNameFile = new File(localFile.getAbsolutePath() + "/"
						+ name);
				Log.d("wang", "download fileUrl = "+fileUrl);
				Log.d("wang", "localNameFile getAbsolutePath = "+localNameFile.getAbsolutePath());
				// Disconnect runs only when download returns normally. Any exception along the way
				// leaves status null.
				status = myFtp.download(fileUrl, localNameFile.getAbsolutePath());
				myFtp.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return status;
		}

		@Override
		protected void onPostExecute(DownloadStatus result) {
			// A null status closes the dialog with no message. Install follows four outcomes:
			// existing local file, resumed success, resumed failure and new success. It does not
			// follow a missing remote file or a failed new download.
			if (downLoadDialog != null) {
				downLoadDialog.dismiss();
			}
			if (result != null) {
				if (result == DownloadStatus.Remote_File_Noexist) {
					UIHelper.ToastMessage(AppSearchActivity.this, "远程文件不存在");
				} else if (result == DownloadStatus.Local_Bigger_Remote) {
					UIHelper.ToastMessage(AppSearchActivity.this, "本地已经存在此文件");
					install();
				} else if (result == DownloadStatus.Download_From_Break_Success) {
					UIHelper.ToastMessage(AppSearchActivity.this, "断点续传下载成功");
					install();
				} else if (result == DownloadStatus.Download_From_Break_Failed) {
					UIHelper.ToastMessage(AppSearchActivity.this, "断点续传下载失败");
					install();
				} else if (result == DownloadStatus.Download_New_Success) {
					UIHelper.ToastMessage(AppSearchActivity.this, "下载成功");
					install();
				} else if (result == DownloadStatus.Download_New_Failed) {
					UIHelper.ToastMessage(AppSearchActivity.this, "下载失败");
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// An IOException from disconnecting is ignored so that cancel(true) still runs.
			try {
				myFtp.disconnect();
			} catch (IOException e) {
			}
			cancel(true);
		}

	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ContinueFTP.MessageObj mo = (ContinueFTP.MessageObj) msg.obj;
			// Percent of the total downloaded, truncated by the int cast. Reaching exactly 100
			// closes the dialog from here as well as from onPostExecute.
			int process = (int) (mo.downloadedSize / mo.totalSize * 100.0);
			progressBar.setProgress(process);
			progressTextView.setText(mFormat.format(mo.downloadedSize) + "M/");
			remoteTextView.setText(mFormat.format(mo.totalSize) + "M");
			if (100 == process) {
				if (downLoadDialog != null) {
					downLoadDialog.dismiss();
				}
			}
		};
	};
	
	/**
	 * Toggles the follow state of one app on the server; info holds the state from before the
	 * request.
	 */
	class GetAppAttendTask extends AsyncTask<String, Integer, String> {

		CollectionAppDTO info;
		public GetAppAttendTask(CollectionAppDTO info){
			this.info = info;
		}
		
		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("userId", LoginUtil.getMemberID());
			// The request code chosen below depends on whether the app is preset.
			param.put("optType", info.getIsAttend()==1?"0":"1");// 0 取消关注，1 关注
			param.put("appId", info.getId()); // 此应用对应的id
			String content;
			if(info.getPreset()==1){
			  content = HttpUtil.getInstance().requestAES(param, "1903");  //内置关注取消关注
			}else{
			  content = HttpUtil.getInstance().requestAES(param, "1902");	//非内置关注取消关注
			}
			return content;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Any parse failure, including an empty or non-JSON result, is caught below and
				// skips the EventBus post.
				JSONObject response = JSON.parseObject(result);
				String response_code = response.getString("response_code");
				if (TextUtils.equals("0000", response_code)) {
					Toast.makeText(ctx, "操作成功", Toast.LENGTH_SHORT).show();
					// 刷新列表
					mPageIndex = 1;//回到第一页
					squareInfoList.clear();
					NetInfoSize = 0; // 清除数据从头再加载
					
					// On success the search is re-run with the current text, and that search's
					// task closes the loading dialog.
					mLoadingDialog.show();
					doSearchApp(edt_search.getText().toString().trim());
					// 当请求成功后，本地已订阅的应用数据应该重新存储一份
					if (info.getIsAttend() == 1) {
						// 取消关注,就把取消的应用从本地删除
						info.setIsAttend(0);
						if (info.getType() == 3) {
							mACache.remove(info.getId());
						}
						SNManage.getInstance().removeSNObject(info);
					} else {

						info.setIsAttend(1);
						if (info.getType() == 3) {
							// 把当前关注的N应用的SN写到本地
							String menuInfo = AllUtil.getNeedJson(ctx, response)
									.getString("squareMenuInfo");
							mACache.put(info.getId() + "_SN", menuInfo);
							info.setSquareMenuVos(menuInfo);
						}
						
						SNManage.getInstance().savaSNObject(info);
					}

				} else {
					Toast.makeText(ctx, "操作失败", Toast.LENGTH_SHORT).show();
				}
				// 通知工作圈界面刷新

				EventBus.getDefault().post(new WorksEventBus());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	class GetAppListTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
				// Search parameters: fixed page, size 100, Android app type, an empty label filter
				// and the request code "1901".
				HashMap<String, String> param = new HashMap<String, String>();
			
				param.put("userId",LoginUtil.getMemberID());
				param.put("pageIndex", ""+mPageIndex);
				param.put("pageSize", ""+mPageSize);
				param.put("appType", "Android");
				param.put("appName", params[0]);
				param.put("appLabelId", "");
				String	content = HttpUtil.getInstance().requestAES(param, "1901");  
				return content;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("wang", "GetAppListTask result = "+result);
			// The loading dialog is closed before parsing, so a parse failure does not leave it
			// showing.
			mLoadingDialog.dismiss();
			try {
				org.json.JSONObject bodyJson = new org.json.JSONObject(result);
				String response_body = bodyJson
						.getString("response_body");
				// The key comes from AESUtil for the logged-in user's LN value. The decoded text
				// is JSON holding squareInfoList and the FTP fields.
				String aeskey = AESUtil.getAesKey(AppSearchActivity.this,
						LoginUtil.getLN(AppSearchActivity.this));
				String decodeAppInfoList = AESUtil.decode(aeskey,
						response_body.toString());
				
				org.json.JSONObject squareInfos = new org.json.JSONObject(decodeAppInfoList);
				
				List<SquareInfoDTO> infoList = new ArrayList<>();
				infoList.addAll(JSON.parseArray(
						squareInfos.getString("squareInfoList"),
						SquareInfoDTO.class));

				// On an empty result the list stays empty, since doSearchApp cleared it, and the
				// FTP fields keep their earlier values.
				NetInfoSize = infoList.size();
				if (infoList.size() == 0) {
					// 说明没有数据了
					Toast.makeText(AppSearchActivity.this, "暂无结果", Toast.LENGTH_SHORT).show();
				} else {
					
						squareInfoList.clear();
						squareInfoList.addAll(infoList);
						appSearchListAdapter.notifyDataSetChanged();
						// The FTP details are updated only alongside a non-empty result, so they
						// always match the rows now shown.
						FTP_INFO_PWD = squareInfos.getString("ftpPassword");
						FTP_INFO_USER = squareInfos.getString("ftpUsername");
						FTP_INFO_PORT = squareInfos.getString("ftpPort");
						FTP_INFO_IP = squareInfos.getString("ftpIp");
					
				}

			} catch (Exception e) {
				// Any failure leaves the list as doSearchApp left it, which is empty.
				e.printStackTrace();
			}
		}
		
	}
	
}
