/*
 * Shows a web page inside the shared web view screen and adds a "more" popup menu, two JavaScript
 * bridges, a read-count lookup, a mailbox binding lookup and a log zip-and-upload flow. onCreate
 * loads the intent URL and listens for a close broadcast. onStartedMethod then builds the popup,
 * registers the bridges and picks which page path to follow from html5Param and the intent extras.
 * Async tasks, popup handlers and bridge callbacks share the fields countInfo, bindingNum, isAdd,
 * methedName and dlg. For location, the page calls locationJS.getLocation with a callback name,
 * and MyLocationListener later calls that function through runJS. For logs, the flow runs
 * initDataUpdate, then showUpLoad, then updateMeeting.
 */
package com.bramero.vwechat.ui.im.serverno;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bramero.voipapp.ui.call.ImsUtils;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.BaseWebViewActivity;
import com.bramero.vwechat.ui.im.MessageByShareActivity;
import com.bramero.vwechat.ui.im.util.FileUtil;
import com.bramero.vwechat.ui.im.util.ZipUtils;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workCircle.PostTalkByShareActivity;
import com.bramero.vwechat.ui.im.workplatform.AppDetailActivity;
import com.bramero.vwechat.ui.setting.subscribe.VerifyPhoneNum139Activity;
import com.bramero.vwechat.util.AllUtil;
import com.rennodor.utils.FileUtils;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.UIHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceWebViewActivity extends BaseWebViewActivity implements View.OnClickListener {

	/*
	 * 百度地图模块
	 */
	public LocationClient mLocationClient = null;
	/**
	 * One listener instance is reused for every LocationClient created by getLocation, so the same
	 * reference can be unregistered both before a client is replaced and in onDestroy.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	LinearLayout ll_function_1,ll_function_2,ll_function_3,ll_function_3_all;
	LinearLayout popup_linear;
	PopupWindow popup;
	
	LoadingDialog dlg;
	/**
	 * Receives broadcasts whose action is this class's name. A missing "isQuite" extra counts as
	 * true, so only an explicit false keeps the page open.
	 */
	protected BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			boolean isQuite = intent.getBooleanExtra("isQuite", true);
			if (isQuite) {
				finish();
			}
		}
	};
	/**
	 * Text handed to the page by recordlistener.getRecord. It stays empty until setLastReadNum's
	 * request completes.
	 */
	String countInfo = "";
	String newsID = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleBar tb = new TitleBar();
		tb.getTitleBarColor(this);
		// Registered here and unregistered in onDestroy, so these two calls must stay paired.
		registerReceiver(serviceReceiver, new IntentFilter(ServiceWebViewActivity.class.getName()));
		String url = getIntent().getStringExtra("url");
		// The first page load. onStartedMethod may later replace it through localHtml or through
		// mHandler with the mailbox URL.
		webView.loadUrl(url);
	}
		
	@Override
	protected void reTry() {
		// Calls onStart directly rather than reloading the web view, so whatever the start
		// sequence does runs again.
		onStart();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(serviceReceiver);
		// The client only exists after the page has called locationJS.getLocation at least once.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * 按钮点击监听
	 */
	@Override
	public void onClick(View v) {
		// Only a default case exists, so clicks routed here do nothing. The popup items use their
		// own anonymous listeners.
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	public void initPopuWindow(){
		// oleFilter picks between two popup layouts. Both must contain every view id looked up
		// below, or findViewById returns null and the setOnClickListener calls fail.
		if (VWeChatApplication.getInstance().oleFilter(this)) {
			popup_linear = (LinearLayout) View.inflate(this, R.layout.popuwindow_layout_ole, null);
		}else{
			popup_linear = (LinearLayout) View.inflate(this, R.layout.popuwindow_layout, null);
		}
		//直接写大小至于能完全显示
		popup = new PopupWindow(popup_linear, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popup.setFocusable(false);// 不获取焦点
		popup.setOutsideTouchable(true);// 点击外部操作
		popup.update();
		popup_linear.setFocusableInTouchMode(true);
		
		ll_function_1 = (LinearLayout) popup_linear.findViewById(R.id.ll_function_1);
		ll_function_2 = (LinearLayout) popup_linear.findViewById(R.id.ll_function_2);
        // When the intent sets hideFunction2, the app detail item is removed from the menu.
        if (getIntent().getBooleanExtra("hideFunction2", false)) {
            ll_function_2.setVisibility(View.GONE);
        }
		ll_function_3 = (LinearLayout) popup_linear.findViewById(R.id.ll_function_3);
		ll_function_3_all = (LinearLayout) popup_linear.findViewById(R.id.ll_function_3_all);
		
		ll_function_1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// html5Param maps app_id to a string array whose index 1 is the parameter type.
				// For example, {url, "1"} opens ParameterSettingActivity, while {url, "0"} or a
				// missing entry only shows the "no settings needed" toast.
				String[] params = VWeChatApplication.getInstance().html5Param.get(app_id);
				if(params!=null&&params.length>=2&&!StringUtil.isEmpty(params[1])&&!"0".equals(params[1])){
					Intent intent = new Intent();
					intent.setClass(ServiceWebViewActivity.this, ParameterSettingActivity.class);
					intent.putExtra("app_id", app_id);
					intent.putExtra("app_name", app_name);
					startActivity(intent);
					popup.dismiss();
				}else{
					showToast("该HTML5无需进行参数设置");
				}
			}
		});
		
		ll_function_2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ServiceWebViewActivity.this, AppDetailActivity.class);
					intent.putExtra("flag", "1");
					intent.putExtra("appId", app_id);
					intent.putExtra("app_name", app_name);
					startActivity(intent);
					popup.dismiss();
			}
		});
		
		ll_function_3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ServiceWebViewActivity.this, VerifyPhoneNum139Activity.class);
					// isAdd and bindingNum are filled by get139Info. Until that request succeeds
					// they keep their defaults of true and "".
					intent.putExtra("operIsAdd", isAdd);
					intent.putExtra("bindingNum", bindingNum);
					startActivity(intent);
					popup.dismiss();
			}
		});

        popup_linear.findViewById(R.id.ll_function_refresh).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.reload();
                popup.dismiss();
            }
        });

        popup_linear.findViewById(R.id.ll_function_copy_url).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                copyToClipboard();
                popup.dismiss();
            }
        });

        popup_linear.findViewById(R.id.ll_function_share2friend).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed first, then the current URL, shareTitle and
                // getScreenshot's result are passed to the share screen.
                popup.dismiss();
                Intent intent2 = new Intent(ServiceWebViewActivity.this, MessageByShareActivity.class);
                intent2.setType("text");
                intent2.setAction(Intent.ACTION_SEND);
                intent2.putExtra("shareType", 1);
                intent2.putExtra("url", webView.getUrl());
                intent2.putExtra("title", shareTitle);
                intent2.putExtra("file", getScreenshot());
                startActivity(intent2);
            }
        });

        popup_linear.findViewById(R.id.ll_function_share2circle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                Intent intent2 = new Intent(ServiceWebViewActivity.this, PostTalkByShareActivity.class);
                intent2.setType("text");
                intent2.setAction(Intent.ACTION_SEND);
                intent2.putExtra("shareType", 1);
                intent2.putExtra("url", webView.getUrl());
                intent2.putExtra("title", shareTitle);
                intent2.putExtra("file", getScreenshot());
                // Only the circle share carries isShareByWebView. The friend share above sends the
                // same extras without it.
                intent2.putExtra("isShareByWebView", true);
                startActivity(intent2);
            }
        });

        popup_linear.findViewById(R.id.ll_function_open_url_by_wap).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrlByWAP();
                popup.dismiss();
            }
        });

    }
	
	@Override
	protected void onStartedMethod() {
		super.onStartedMethod();
		ll_more.setVisibility(View.VISIBLE);
        // hideRight uses INVISIBLE rather than GONE, so the button keeps its space in the title
        // bar.
        if (getIntent().getBooleanExtra("hideRight", false)) {
            ll_more.setVisibility(View.INVISIBLE);
        }

		// Must run before the branches below, because they set the visibility of
		// ll_function_3_all, which only exists after the popup is inflated.
		initPopuWindow();
		
		ll_more.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				moreGetMethod(v);
			}
			
		});
		// Read here for setLastReadNum, which only sends its request when this value is non-empty.
		newsID = getIntent().getStringExtra("newsID");
		// The page reaches these objects as window.recordlistener and window.locationJS.
		webView.addJavascriptInterface(new JSGetRecord(), "recordlistener");
		webView.addJavascriptInterface(new JSGetLocation(), "locationJS");
		// Pages opened with isFromOther skip the html5Param lookup entirely and only record the
		// read.
		if(getIntent().getBooleanExtra("isFromOther", false)){
			setLastReadNum();
		}else{
			String[] params = VWeChatApplication.getInstance().html5Param.get(app_id);
			// A usable entry needs at least two elements and a non-empty type. Index 0 is the URL
			// that is compared with the marker string below.
			if(params!=null&&params.length>=2&&!StringUtil.isEmpty(params[1])){
				String url = params[0];
				String type = params[1];
				// 参数已设置，直接打开
				if("0".equals(type)||"2".equals(type)){
					// The marker URL shows the third menu group and fetches the binding info
					// instead of recording a read.
					if("PCoxMzllbWFpbCo+".equals(url)){
						ll_function_3_all.setVisibility(View.VISIBLE);
						localHtml();
						get139Info();
					}else{
						ll_function_3_all.setVisibility(View.GONE);
						localHtml();
						setLastReadNum();
					}
				}else{
					Intent intent = new Intent(this, ParameterSettingActivity.class);
					intent.putExtra("app_name", app_name);
					intent.putExtra("app_id", app_id);
					startActivity(intent);
					finish();
				}
			}else{
				String url = getIntent().getStringExtra("url");
				// With no html5Param entry, the intent URL is required. If it is empty, the screen
				// shows a toast and closes.
				if(StringUtil.isEmpty(url)){
					showToast("参数错误！");
					finish();
				}else{
					if(url.equals("PCoxMzllbWFpbCo+")){
						ll_function_3_all.setVisibility(View.VISIBLE);
						localHtml();
						get139Info();
					}else{
						ll_function_3_all.setVisibility(View.GONE);
						localHtml();
					}
				}
			}
		}
	}

    @Override
    protected void moreGetMethod(View v) {
        // When the more button is visible and its tag equals the upload drawable id, a tap uploads
        // logs instead of opening the menu. The tag must be an integer string for parseInt to
        // succeed.
        if(ll_more.getVisibility()==View.VISIBLE&&ll_more.getTag() != null && Integer.parseInt(ll_more.getTag().toString()) == R.drawable.upload){
            ImsUtils.gethrslog();
            initDataUpdate();
        }else if (app_id != null&&!getIntent().getBooleanExtra("hideRight", false)) {
            try{
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                } else if (popup != null) {
                    popup.showAsDropDown(v);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        } else {
            showOrDismissWebPop(v);
        }
    }
    
	/**
	 * 压缩日志文件并提示上传
	 */
	
	private void initDataUpdate(){	
		//压缩文件名称
		String zipName = Calendar.getInstance().getTimeInMillis() + ".zip";
		//压缩文件路径 
		final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		//将要压缩的文件夹
		final String DIR = Environment.getExternalStorageDirectory().getAbsolutePath()+"/ylcontent/lastvwtHrslog";
		 // dlg is a shared field that each operation overwrites, so a later onPostExecute
		 // dismisses whichever dialog was assigned last.
		 dlg = new LoadingDialog(ServiceWebViewActivity.this, R.style.dialogNeed, "正在压缩日志文件...");
		 dlg.show();
		 new AsyncTask<Void, Integer, String>() {
			@Override
			protected String doInBackground(Void... params) {
				
				try {
					// Zips the v-crash-log entry at the storage root and the lastvwtHrslog folder
					// into a file named after the current time in milliseconds, so repeated runs
					// produce different names.
					ArrayList<File> zipFiles = new ArrayList<File>();
					zipFiles.add(new File(path+"v-crash-log"));
					zipFiles.add(new File(DIR));
					ZipUtils.zipFiles(zipFiles, new File(path+zipName));
				} catch (Exception e) {
					e.printStackTrace();
					// "false" works as a failure marker, because success returns a size string
					// built by FileUtils.getFileSize.
					return "false";
				}
				return FileUtils.getFileSize(new File(path+zipName).length());
			}
			
			 @Override
			protected void onPostExecute(String result) {
				dlg.dismiss();
				if("false".equals(result)){
					UIHelper.ToastMessage(ctx, "生成压缩文件失败");
					// The ylcontent folder is deleted in both outcomes. The zip sits at the
					// storage root, outside that folder, so it remains available for upload.
					DeleteFolder(Environment.getExternalStorageDirectory().getAbsolutePath()+"/ylcontent");
				}else{
					showUpLoad( result,path+zipName);
					DeleteFolder(Environment.getExternalStorageDirectory().getAbsolutePath()+"/ylcontent");
				}
			}
	      }.execute();
	}
	
	//进行网络请求，上传文件
	private void updateMeeting(final String filePath){
		dlg = new LoadingDialog(ServiceWebViewActivity.this, R.style.dialogNeed, "正在上传...");
		dlg.show();
		 new AsyncTask<Void, Integer, String>() {
			private String result;
			@Override
			protected String doInBackground(Void... params) {
			
		        HashMap<String, String> param = new HashMap<String, String>();
		        String md5Str="";
				try {
					// If computing the MD5 fails, md5Str stays empty and the upload still goes
					// ahead.
					md5Str = FileUtil.fileMD5(filePath);
				} catch (IOException e) {
				}
		        param.put("corpId", mcache.getAsString("ENTERPRISE_INFO"));
		        param.put("md5Str", md5Str);
		        param.put("telNum", LoginUtil.getLN());
		        // Sends corpId, md5Str and telNum together with the file under the "6014" and
		        // "clientLogs" arguments.
		        result =HttpUtil.getInstance().requestFile(param,"6014","clientLogs",filePath);
				return result;
			}
			
			 @Override
			protected void onPostExecute(String result) {
				dlg.dismiss();
				// The zip is deleted as soon as the upload returns, before the result is checked,
				// so a failed upload means zipping again.
				new File(filePath).delete();
				 try {
	                    // Stops quietly when detect reports false for this activity.
	                    if (!detect(ServiceWebViewActivity.this)) {
	                        return;
	                    }
	                    if (result!= null&&!"".equals(result)) {
	                           JSONObject jsonObject=new JSONObject(result);
	                            // Success requires result "200" and uploadStatus "true". Only then
	                            // are the crash logs cleared through LogFileUtil.
	                            if(jsonObject.getString("result").equals("200")){
	                            	if ("true".equals(jsonObject.getString("uploadStatus"))) {
		                               UIHelper.ToastMessage(ctx, "日志上传成功");
		                               LogFileUtil.getInstance().deleteCrash();
								    }else{
								    	UIHelper.ToastMessage(ctx, "上传失败，请重新上传");
								    }
	                            }else{
	                            	UIHelper.ToastMessage(ctx, "上传失败，请重新上传");
	                            }
	                    }else {
	                        UIHelper.ToastMessage(ctx, "连接异常，请检查网络！");
	                    }
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                    // Malformed JSON or a missing key such as uploadStatus is reported as a
	                    // failed upload.
	                    UIHelper.ToastMessage(ctx, "上传失败，请重新上传");
	                }
			}
	      }.execute();
	}
	
	@SuppressWarnings("deprecation")
	void showUpLoad(String size,final String filePath) {
		AlertDialog.Builder builder = new MyAlertDialog.Builder(ctx);
		builder.setTitle("温馨提示");
		// size is the text from FileUtils.getFileSize, shown so the user can judge the upload
		// before confirming.
		builder.setMessage("您的问题我们将反馈至后台人员（大小为："+size+"），请您确认是否反馈？")
				.setCancelable(false)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
						updateMeeting(filePath);
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
						// Declining deletes the zip, so nothing stays at the storage root.
						new File(filePath).delete();
					}
				});
		AlertDialog alert = builder.create();
		// Showing a dialog on an activity that is finishing would fail, so it is skipped then.
		if (this != null && !this.isFinishing()) {
			alert.show();
		}
	}
	
	
	public void runJS(final String script){
		// Posts to the UI thread so callers on any thread can use it. For example, the script
		// f('x') is loaded as "javascript:(function() { f('x')})()".
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					webView.loadUrl("javascript:(function() { " +
							script +
							"})()");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Relies on mLocationClient being assigned before the thread starts, because getLocation
	 * creates the client and only then starts this runnable.
	 */
	class BaiduLocationThread implements Runnable{
		@Override
		public void run() {
			initLocation();
			mLocationClient.start();
		}
	}
	/**
	 * Name of the page function that receives location results. Each getLocation call replaces it,
	 * and the listener always uses the latest value.
	 */
	String methedName="getLocationAndSignOut";
	class JSGetLocation{

		@JavascriptInterface
		public void getLocation(String functionName){
			// Runs on the bridge thread, so the name is stored first and the client work is posted
			// to the UI thread.
			methedName = functionName;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Stops any earlier client so that only one client delivers results to
					// myListener.
					if (mLocationClient != null) {
						mLocationClient.unRegisterLocationListener(myListener);
						mLocationClient.stop();
					}
					mLocationClient = new LocationClient(getApplicationContext());
					mLocationClient.registerLocationListener(myListener);
					new Thread(new BaiduLocationThread()).start();
				}
			});
		}
	}
	class JSGetRecord{

		@JavascriptInterface
		public String getRecord(){
			// Returns whatever text the read-count request has left, or "" before it completes.
			return countInfo;
		}
	}
	private void initLocation() {
		// Coordinates use the gcj02 type, addresses are requested with "all", and fixes repeat at
		// the 500000 interval given to setScanSpan.
		LocationClientOption option = new LocationClientOption();
		
		option.setOpenGps(true);/* 打开GPS */
		option.setCoorType("gcj02");/* 设置坐标类型 */
		option.setScanSpan(500000);/* 设置定位间隔 */
		option.setAddrType("all");
		mLocationClient.setLocOption(option);
	}

	private void addCountClickListener(){
		// The asset text is passed to loadUrl unchanged, so countload.js must hold a loadable URL
		// such as a javascript: one. An empty asset skips the load.
		String imageloadJS = getFromAssets("countload.js");
		Log.i("readNum",imageloadJS);
		if(!TextUtils.isEmpty(imageloadJS)){
			try {
				webView.loadUrl(imageloadJS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 记录查看
	 */
	@Override
	protected void setLastReadNum() {
		super.setLastReadNum();
		if(!StringUtil.isEmpty(newsID)){
			new AsyncTask<Void, Integer, String>() {

				@Override
				protected String doInBackground(Void... params) {

					
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("serviceID", app_id);
					param.put("newsID",newsID);
					String type = getIntent().getStringExtra("req_type");
					String corpID = "";
					// The req_type extra chooses the corpID: "customer" gives "-2", "system" gives
					// "-1", "corp" gives the login's corp id, and any other value leaves it empty.
					if(type.equals("customer")){
						corpID = "-2";
					}else if(type.equals("system")){
						corpID = "-1";
					}else if(type.equals("corp")){
						corpID = LoginUtil.getCorpID();
					}
					param.put("corpID", corpID);

					// Sends serviceID, newsID and corpID as an AES request with code "8001".
					return HttpUtil.getInstance().requestAES(param, "8001", false);
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						if (!detect(ServiceWebViewActivity.this)) {
							return;
						}
						// An empty response still injects the count script, so the page can read
						// the error text through getRecord.
						if ("".equals(result)||result==null) {
							countInfo = "连接异常，请重试！";
							addCountClickListener();
							return;
						}
						com.alibaba.fastjson.JSONObject jsonObject=JSON.parseObject(result);
						if(jsonObject.getString("response_code").equals("0000")){
							// For example, a graphicRecord of "12" produces "阅读人数 12".
							String readNum = AllUtil.getNeedJson(ctx, jsonObject).getString("graphicRecord");

							countInfo = "阅读人数 "+readNum;
							Log.i("readNum",countInfo);
						}else{
							countInfo = "连接异常，请重试！";
						}
					} catch (Exception e) {
						countInfo = "连接异常，请重试！";
						return;
					}finally {
						// finally runs on every exit from the try, including the early returns, so
						// the count script is loaded after each response.
						addCountClickListener();
					}
				}

			}.execute();
		}
	}
	String bindingNum="";
	boolean isAdd = true;
	/**
	 * Shows the full_ll overlay with the retry button hidden while the binding lookup runs. The
	 * failure branches later reveal the retry button.
	 */
	private void get139Info(){
		full_ll.setVisibility(View.VISIBLE);
		retry_btn.setVisibility(View.GONE);
		 dlg = new LoadingDialog(ServiceWebViewActivity.this, R.style.dialogNeed, "请稍候...");
		 dlg.show();
		new AsyncTask<Void, Integer, String>() {
			@Override
			protected String doInBackground(Void... params) {
				
				HashMap<String, String> param = new HashMap<String, String>();
				// VFCURL comes from ACache. When it is missing, an empty URL is passed to
				// AccessWeb.
				String url = ACache.get(ServiceWebViewActivity.this).getAsString("VFCURL");
				param.put("vwtTel", LoginUtil.getLN());
				String resultStr = URLClientUtil.AccessWeb(param, url==null ? "" : url+"/VFC/mail/useMail");
				return resultStr;
			}

			@Override
			protected void onPostExecute(String result) {
				dlg.dismiss();
				try {
					if (!detect(ServiceWebViewActivity.this)) {
						return;
					}
					if (!"".equals(result) && result != null) {
						com.alibaba.fastjson.JSONObject jsonObject=JSON.parseObject(result);
						// A result of "200" means the mailbox is bound: the number is stored for
						// the third menu item and the returned URL goes to mHandler. A result of
						// "0" asks the user to bind, and any other result shows a retry.
						if(jsonObject.getString("result").equals("200")){
							isAdd = false;
							bindingNum = getValue(jsonObject, "Mobile_No");
							String url = jsonObject.getString("url");								
							Message msg = new Message();
							msg.obj = url;
							msg.what = 0;
							// Loading goes through mHandler with what 0, which also hides the
							// overlay.
							mHandler.sendMessage(msg);
						}else if(jsonObject.getString("result").equals("0")){
							AlertDialog.Builder builder = new MyAlertDialog.Builder(ServiceWebViewActivity.this);
							builder.setMessage("您尚未绑定139邮箱，请先绑定您的邮箱账号").setCancelable(false)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
										
											// Confirming opens the binding screen in add mode.
											// Declining closes this screen.
											isAdd = true;
											Intent intent = new Intent();
											intent.setClass(ServiceWebViewActivity.this, VerifyPhoneNum139Activity.class);
											intent.putExtra("operIsAdd", isAdd);
											startActivity(intent);
										}
									}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											isAdd = false;
											full_ll.setVisibility(View.VISIBLE);
											retry_btn.setVisibility(View.VISIBLE);
											finish();
										}
									});
							AlertDialog alert = builder.create();
							alert.show();
							
						}else{
							showToast("连接异常，请重试！");
							full_ll.setVisibility(View.VISIBLE);
							retry_btn.setVisibility(View.VISIBLE);
						}
					} else {
						String sendType = "连接异常，请检查网络！";
						UIHelper.ToastMessage(ServiceWebViewActivity.this, sendType);
						full_ll.setVisibility(View.VISIBLE);
						retry_btn.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					showToast("连接异常，请重试！");
					full_ll.setVisibility(View.VISIBLE);
					retry_btn.setVisibility(View.VISIBLE);
				}

			}

		}.execute();
	}
	/**
	 * Returns "" instead of throwing when the key is missing or the lookup fails.
	 */
	String getValue(com.alibaba.fastjson.JSONObject response , String msg){
		String s = "";
		try {
			s = response.getString(msg);
		} catch (Exception e) {
		}
		return s;
	}
	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity, which is
	 * the main thread, so its work touches the views safely.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Concatenating with "" turns a null URL into the text "null".
				webView.loadUrl(msg.obj+"");
				full_ll.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void webViewLoaded() {
		super.webViewLoaded();
		// After every page load the read record is requested again. Nothing is sent when newsID is
		// empty.
		setLastReadNum();
	}
	
	/*
	 * Java文件操作
	 * 
	 *  删除文件夹
	 * param folderPath 文件夹完整绝对路径
	 */
		public  boolean DeleteFolder(String folderPath) {
		   // Returns false when the path does not exist. Otherwise it deletes a single file or a
		   // whole directory tree.
		   File file = new File(folderPath);
		   if (!file.exists()) {
		     return false;
		   } else {
		     if (file.isFile()) {
		       // 为文件时调用删除文件方法
		       return deleteFile(folderPath);
		     } else {
		       // 为目录时调用删除目录方法
		       return deleteDirectory(folderPath);
		     }
		   }
		 }
		 @Override
		 public boolean deleteFile(String filePath) {
		   File file = new File(filePath);
		   if (file.isFile() && file.exists()) {
		     return file.delete();
		   }
		   return false;
		 }
		 /**
		  * Works depth first and stops at the first failed deletion. For example, if one of three
		  * files cannot be deleted, the later entries and the directory itself remain and false is
		  * returned.
		  */
		 public  boolean deleteDirectory(String filePath) {
		   boolean flag = false;
		   //如果filePath不以文件分隔符结尾，自动添加文件分隔符
		   if (!filePath.endsWith(File.separator)) {
		     // The separator is appended so the path is always treated as a directory path.
		     filePath = filePath + File.separator;
		   }
		   File dirFile = new File(filePath);
		   if (!dirFile.exists() || !dirFile.isDirectory()) {
		     return false;
		   }
		   flag = true;
		   File[] files = dirFile.listFiles();
		   //遍历删除文件夹下的所有文件(包括子目录)
		   for (int i = 0; i < files.length; i++) {
		     if (files[i].isFile()) {
		       //删除子文件
		       flag = deleteFile(files[i].getAbsolutePath());
		       if (!flag) {
		        break;
		      }
		     } else {
		       //删除子目录
		       flag = deleteDirectory(files[i].getAbsolutePath());
		       if (!flag) {
		        break;
		      }
		     }
		   }

		   // The directory is removed only after all of its children were deleted.
		   if (!flag) {
		       return false;
		   }
		  //删除当前空目录
		   return dirFile.delete();
		 }
		 
		 

	/*
	 * 定位用的回调
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			StringBuffer sb = new StringBuffer(256);
			String desc = "";
			String result = "success";
			sb.append("<br/>纬度 : ");
			sb.append(location.getLatitude());
			sb.append("<br/>经度: ");
			sb.append(location.getLongitude());
			sb.append("<br/>地址: ");
			sb.append(location.getAddrStr());
			
			// Three location types are reported as "error" with a description. Every other type
			// keeps status "success".
			if (location.getLocType() == BDLocation.TypeServerError) {
				desc = "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因";
				result = "error";
			}else if (location.getLocType() == BDLocation.TypeNetWorkException){
				desc = "网络不同导致定位失败，请检查网络是否通畅";
				result = "error";
			}else if (location.getLocType() == BDLocation.TypeCriteriaException){
				desc = "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机";
				result = "error";
			}
			
			com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
			obj.put("latitude", location.getLatitude());
			obj.put("longitude", location.getLongitude());
			obj.put("address", location.getAddrStr());
			obj.put("status", result);
			obj.put("desc", desc);
			// The JSON is placed inside single quotes as a string argument, for example
			// onLoc('{"latitude":...}').
			runJS(methedName + "('" + obj.toJSONString() + "')");
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
