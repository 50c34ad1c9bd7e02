/*
 * Shows the details of one workbench app, fetched by id, and lets the user download and install an
 * APK app or toggle the follow/collect state of an h5 or service app. onCreate binds the views,
 * then GetAppDetailTask posts request "1905" and fills the info/infoNeed DTOs and the FTP
 * connection fields. Those fields drive RefreshBanner, RefreshAppDetailUI and the button handler.
 * A download runs DownLoadAsync over FTP, reporting progress through the handler into the dialog
 * from showProgress, then hands the file to install(). GetAppAttendTask flips isAttend on both
 * DTOs and posts a WorksEventBus event.
 */
package com.bramero.vwechat.ui.im.workplatform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.vwechat.network.task.AppManageReceive;
import com.bramero.vwechat.network.task.IDataChanged;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.applicationSequare.ContinueFTP;
import com.bramero.vwechat.ui.applicationSequare.DownLoadCustomDialog;
import com.bramero.vwechat.ui.applicationSequare.DownloadStatus;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.util.CircleImageView;
import com.bramero.vwechat.ui.im.workplatform.adapter.CommentAdapter;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.AppDetailInfoDTO;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.SquareInfoDTO;
import com.bramero.vwechat.ui.im.workplatform.model.WorksEventBus;
import com.bramero.vwechat.ui.im.workplatform.util.ApkUtil;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.AllUtil;
import com.bramero.vwechat.util.BaseTools;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.migushanpao.network.utils.NetworkUtil;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.image.ImageLoaderUtil;
import com.bramero.vwechat.view.AutoListView;
import com.bramero.vwechat.view.ColumnHorizontalScrollView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class AppDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static, so it is shared by every instance; RefreshBanner clears and refills it, and the same
	 * list is passed to PicDetailViewActivity together with the tapped image's index.
	 */
	protected static ArrayList<String> appDetailPicUrls = new ArrayList<String>();

	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private LinearLayout mRadioGroup_content;
	private RelativeLayout rl_column;
	private LinearLayout ll_titlebar_ricon;
	private ScrollView sv_app_detail;

	private ImageView shade_left;
	private ImageView shade_right;
	private int mScreenWidth = 0;
	private int columnSelectIndex = 0;

	private CircleImageView img_app;
	private TextView tv_app_name;
	private TextView tv_app_type;
	private TextView tv_app_orgin_type;
	private Button btn_start_app;
	private TextView tv_app_detail;

	private ArrayList<String> commentList;
	private CommentAdapter cAdapter;
	private AutoListView alv_comment;
	/**
	 * Holds only the FTP path and package name, copied from info just before download();
	 * DownLoadAsync and install() both derive the local file name from its ftpUrl.
	 */
	private SquareInfoDTO app = new SquareInfoDTO();

	private TextView titlebar_title;

	private Dialog downLoadDialog;

	private String appId;
	private LinearLayout ll_app_detail1;
	private View ll_app_detail2;
	private LinearLayout ll_app_detail3;
	private AppDetailInfoDTO info;
	private Drawable[] drawables;
	private DownLoadAsync downLoadAsync;
	/**
	 * Initial connection values used by DownLoadAsync; GetAppDetailTask overwrites all four from
	 * the detail response (ftpIp, ftpPort, ftpUsername, ftpPassword).
	 */
	String FTP_INFO_IP = "203.0.113.10";
	String FTP_INFO_PORT = "21";
	String FTP_INFO_USER = "YOUR_FTP_USER";
	String FTP_INFO_PWD = "YOUR_FTP_PASSWORD";
	private String appLabelInfo;
	protected ACache mACache;
	private String mFlag;

	private ProgressBar progressBar;
	private TextView progressTextView;
	private TextView remoteTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_detail);

		// initView must run first because initTabColumn and initData use the views it looks up.
		initView();
		initTabColumn();
		VWeChatApplication.getInstance().addActivity(this);
		// The detail task's onPostExecute runs on the main thread after onCreate returns, so
		// mACache and appManageReceive are set before any result or click uses them.
		initData();
		mACache = ACache.get(this);
		appManageReceive = new AppManageReceive(this);
		// Paired with unregister() in onDestroy; download() adds the current app to this receiver.
		appManageReceive.register();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private AppManageReceive appManageReceive;// 本地安装应用状态监听内部广播

	private void initData() {
		// Index 0 to 2 are default icons picked by app type minus one in RefreshAppDetailUI; index
		// 3 is the placeholder for each banner image.
		drawables = new Drawable[4];
		Resources resources = getResources();
		drawables[0] = resources.getDrawable(R.drawable.work_default_1);
		drawables[1] = resources.getDrawable(R.drawable.work_default_2);
		drawables[2] = resources.getDrawable(R.drawable.work_default_3);
		drawables[3] = resources.getDrawable(R.drawable.app_default_detail_intro);

		if (getIntent().getExtras() != null) {
			appId = getIntent().getExtras().getString("appId");
			mFlag = getIntent().getExtras().getString("flag");
			// A flag of "1" hides the search entry in the title bar.
			if ("1".equals(mFlag)) {
				findViewById(R.id.ll_titlebar_ricon).setVisibility(View.GONE);
			}
			// Without an appId no request is made, and the scroll view is never made visible,
			// since only GetAppDetailTask shows it.
			if (appId != null)
				new GetAppDetailTask().execute(appId);
		}
	}

	private void initView() {
		sv_app_detail = (ScrollView) findViewById(R.id.sv_app_detail);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("应用详情");

		findViewById(R.id.a_topbar_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		img_app = (CircleImageView) findViewById(R.id.img_app);
		tv_app_name = (TextView) findViewById(R.id.tv_app_name);
		tv_app_type = (TextView) findViewById(R.id.tv_app_type);
		tv_app_orgin_type = (TextView) findViewById(R.id.tv_app_orgin_type);
		btn_start_app = (Button) findViewById(R.id.btn_start_app);
		btn_start_app.setOnClickListener(this);
		tv_app_detail = (TextView) findViewById(R.id.tv_app_detail);

		ll_titlebar_ricon = (LinearLayout) findViewById(R.id.ll_titlebar_ricon);
		ll_titlebar_ricon.setOnClickListener(this);
		mScreenWidth = BaseTools.getScreenWidth(this);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);

		shade_left = (ImageView) findViewById(R.id.shade_left);
		shade_right = (ImageView) findViewById(R.id.shade_right);
		rl_column = (RelativeLayout) findViewById(R.id.rl_column);

		alv_comment = (AutoListView) findViewById(R.id.alv_comment);
		commentList = new ArrayList<String>();
		// Two empty strings give the comment list two placeholder rows.
		for (int i = 0; i < 2; i++) {
			commentList.add("");
		}
		cAdapter = new CommentAdapter(this, commentList);
		alv_comment.setAdapter(cAdapter);

		ll_app_detail1 = (LinearLayout) findViewById(R.id.ll_app_detail1);
		ll_app_detail2 = findViewById(R.id.ll_app_detail2);
		ll_app_detail3 = (LinearLayout) findViewById(R.id.ll_app_detail3);
	}

	/**
	 * 初始化Column栏目项
	 */
	private void initTabColumn() {
		mRadioGroup_content.removeAllViews();
		// Hands the scroll view the screen width, its content row, both edge shades and the column
		// container so it can manage scrolling for the banner images added later.
		mColumnHorizontalScrollView.setParams(this, mScreenWidth, mRadioGroup_content, shade_left, shade_right, rl_column);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start_app:
			if (info != null) {
				// Type 1 opens the app when its package is installed, or else starts a download;
				// types 2 and 3 send the follow/collect toggle for infoNeed.
				if (info.getType() == 1 ) { // apk
					if (ApkUtil.isAvilible(this, info.getPackageName())) {
						SNManage.getInstance().watch(this, infoNeed); // 直接打开apk
					} else {
						app.setFtpUrl(info.getFtpUrl());
						app.setPackageName(info.getPackageName());
						download();
					}
				} else { // 其他直接远程搜集/取消收集
					// Runs on the shared executor of HomeTabHostAcitivity rather than the default
					// serial AsyncTask executor.
					new GetAppAttendTask(infoNeed).executeOnExecutor(HomeTabHostAcitivity.executorService);
				}
			}
			break;
		case R.id.ll_titlebar_ricon:
			startActivity(new Intent(this, AppSearchActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = getIntent();
		if (info != null) {
			// Lets the calling screen learn the possibly toggled attention state; the result is
			// RESULT_OK even when the details never loaded.
			intent.putExtra("isAttend", info.getIsAttend());
		}
		setResult(Activity.RESULT_OK, intent);// 告诉上一个activity的回调函数

		finish();
	}

	private CollectionAppDTO infoNeed;

	private void RefreshAppDetailUI() {
		try {
			// Type 1, 2 or 3 picks one of the default icons; an out-of-range type throws here, the
			// exception is only printed, and the icon is left as it was.
			img_app.setImageDrawable(drawables[info.getType() - 1]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = info.getLogo();
		if (StringUtil.isNotEmpty(url)) {
			// The server gives a relative path; the prefix from URLConnect is prepended, so
			// "logo/a.png" becomes that base plus "logo/a.png".
			url = URLConnect.getWorkNewFileUrl(this, url) + url;
			ImageLoaderUtil.displayCache(url, img_app);
		} else {
			// Clears any pending Glide load so no earlier logo lands in the view.
			Glide.with(this).clear(img_app);
		}

		tv_app_name.setText(info.getName());
		switch (info.getType()) {
		case 1: // apk
			tv_app_type.setText("apk");
			// The button reads "启动" when the package is installed and "下载" otherwise; download()
			// re-runs this method through the receiver callback so the label follows install
			// state.
			if (ApkUtil.isAvilible(this, info.getPackageName())) { // 本地已经安装
				btn_start_app.setText("启动");
				btn_start_app.setTextColor(getResources().getColor(R.color.white));
				btn_start_app.setBackgroundResource(R.drawable.h_green_sbtn);
			} else {
				btn_start_app.setText("下载");
				btn_start_app.setTextColor(getResources().getColor(R.color.green_k_text_color));
				btn_start_app.setBackgroundResource(R.drawable.h_green_kbtn);
			}
			btn_start_app.setVisibility(View.VISIBLE);
			break;
		case 2: // h5
			tv_app_type.setText("h5");
			// isAttend 1 means already collected, so the button offers "取消"; the filled green
			// style marks that state.
			if (info.getIsAttend() == 1) {
				btn_start_app.setText("取消");
				btn_start_app.setTextColor(getResources().getColor(R.color.white));
				btn_start_app.setBackgroundResource(R.drawable.h_green_sbtn);
			} else {
				btn_start_app.setText("收藏");
				btn_start_app.setTextColor(getResources().getColor(R.color.green_k_text_color));
				btn_start_app.setBackgroundResource(R.drawable.h_green_kbtn);
			}
			// preset最高优先级 >是系统应用>是否可以取消
			if ((info.getPreset() == 1 && info.getIsCancelAttention() == 0) || info.getIsSystemApp() == 2
					&& info.getPreset() == 1) {
				btn_start_app.setVisibility(View.GONE);
			} else {
				btn_start_app.setVisibility(View.VISIBLE);
			}
			break;
		case 3: // service
			tv_app_type.setText("service");
			if (info.getIsAttend() == 1) {
				btn_start_app.setText("取消");
				btn_start_app.setTextColor(getResources().getColor(R.color.white));
				btn_start_app.setBackgroundResource(R.drawable.h_green_sbtn);
			} else {
				btn_start_app.setText("关注");
				btn_start_app.setTextColor(getResources().getColor(R.color.green_k_text_color));
				btn_start_app.setBackgroundResource(R.drawable.h_green_kbtn);
			}

			// preset最高优先级 >是系统应用>是否可以取消
			if ((info.getPreset() == 1 && info.getIsCancelAttention() == 0) || info.getIsSystemApp() == 2
					&& info.getPreset() == 1) {
				btn_start_app.setVisibility(View.GONE);
			} else {
				btn_start_app.setVisibility(View.VISIBLE);
			}
			break;
		default:
			tv_app_type.setText("未知");
			break;
		}
		tv_app_detail.setText(info.getDescription());
	}

	private void RefreshBanner() { // 大图
		appDetailPicUrls.clear();
		// With all four images empty, the three detail sections are hidden and the loop below adds
		// nothing.
		if (TextUtils.isEmpty(info.getPublicImage1()) && TextUtils.isEmpty(info.getPublicImage2()) && TextUtils.isEmpty(info.getPublicImage3())
				&& TextUtils.isEmpty(info.getPublicImage4())) { // 详情隐藏
			ll_app_detail1.setVisibility(View.GONE);
			ll_app_detail2.setVisibility(View.GONE);
			ll_app_detail3.setVisibility(View.GONE);
		}

		// Empty images are skipped, so the list is compact: if only image 1 and image 3 are set,
		// the list has two entries with indexes 0 and 1.
		if (!TextUtils.isEmpty(info.getPublicImage1())) {
			appDetailPicUrls.add(URLConnect.getWorkNewFileUrl(this, info.getPublicImage1()) + info.getPublicImage1());
		}
		if (!TextUtils.isEmpty(info.getPublicImage2())) {
			appDetailPicUrls.add(URLConnect.getWorkNewFileUrl(this, info.getPublicImage2()) + info.getPublicImage2());
		}
		if (!TextUtils.isEmpty(info.getPublicImage3())) {
			appDetailPicUrls.add(URLConnect.getWorkNewFileUrl(this, info.getPublicImage3()) + info.getPublicImage3());
		}
		if (!TextUtils.isEmpty(info.getPublicImage4())) {
			appDetailPicUrls.add(URLConnect.getWorkNewFileUrl(this, info.getPublicImage4()) + info.getPublicImage4());
		}

		for (int i = 0; i < appDetailPicUrls.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 10, 5, 10);

			final ImageView columnImg = new ImageView(this);
			String url = appDetailPicUrls.get(i);
			// The placeholder shows until the cached loader replaces it with the fetched image.
			columnImg.setImageDrawable(drawables[3]);
			if (StringUtil.isNotEmpty(url)) {
				ImageLoaderUtil.displayCache(url, columnImg);

			}
			// The view id doubles as the image's index in appDetailPicUrls, which the click
			// handler passes as "index".
			columnImg.setId(i);
			columnImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(AppDetailActivity.this, PicDetailViewActivity.class).putExtra("index",
							columnImg.getId()).putStringArrayListExtra("urls", appDetailPicUrls));
				}
			});
			// Views are appended to the row that initTabColumn emptied in onCreate; this method
			// does not clear the row itself.
			mRadioGroup_content.addView(columnImg, i, params);
		}
	}

	public void download() { // 手机网络处理
		int NetworkType = VWeChatApplication.getInstance().getNetworkType();
		// Registered before any network check, so the receiver can refresh the button once the
		// package is installed, even if the user declines the download.
		appManageReceive.addApp(info, new IDataChanged() {
			@Override
			public void onDataChanged() {
				RefreshAppDetailUI();
			}
		});
		
		// On Wi-Fi the download starts at once; for values 2 or 3 from getNetworkType the user
		// must confirm first; any other value does nothing and shows no message.
		if (NetworkType == ConnectivityManager.TYPE_WIFI) {
			downFile();
		} else if (NetworkType == 2 || NetworkType == 3) {
			AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
			builder.setTitle("温馨提示");
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// This local info shadows the detail field; inside this branch it means the active
			// network.
			NetworkInfo info = connectivity.getActiveNetworkInfo();

			if (info != null && info.isAvailable()) {
				String name = "";
				int netType = NetworkUtil.getNetGeneration(this);

				// An unmatched generation leaves name empty, so the message reads "您当前网络为，…".
				switch (netType) {
				case NetworkUtil.NETTYPE_UNKOWN:
					name = "unknown";
					break;
				case NetworkUtil.NETTYPE_NO:
					name = "none";
					break;
				case NetworkUtil.NETTYPE_2G:
					name = "2G网络";
					break;
				case NetworkUtil.NETTYPE_3G:
					name = "3G网络";
					break;
				case NetworkUtil.NETTYPE_4G:
					name = "4G网络";
					break;
				default:
					break;
				}

				builder.setMessage("您当前网络为" + name + "，您确定要下载吗?").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downFile();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
			}
		}
	}

	private void downFile() {
		String SDPath = EyouthTools.getInstance().getSDPath();
		// No storage path means no download; the toast is the only feedback.
		if (SDPath == null) {
			UIHelper.ToastMessage(this, R.string.sd_null);
			return;
		}
		// The dialog must exist before the task starts, because the handler writes into the
		// progress views that showProgress looks up.
		showProgress();
		downLoadAsync = new DownLoadAsync();
		downLoadAsync.execute();
	}

	private void install() {
		String sd = EyouthTools.getInstance().getSDPath();
		if (sd == null) {
			UIHelper.ToastMessage(this, R.string.sd_null);
			return;
		}
		// Must match the directory DownLoadAsync writes to, or the installer gets a missing file.
		String local = Constant.myApplicationPath + "ApplicationPreset"; // 本地文件存储位置(SD卡)
		File localFile = new File(local);
		if (!localFile.exists()) {
			if (!localFile.mkdirs()) {
				UIHelper.ToastMessage(this, "文件不存在");
				return;
			}
		}

		String name = "";

		if (app != null) {
			name = app.getFtpUrl();

			// Only the last path segment is kept: "apps/x/demo.apk" becomes "demo.apk". A null
			// ftpUrl leaves name null, so the path ends in "/null".
			if (name != null && name.contains("/")) {
				name = name.substring(name.lastIndexOf("/") + 1);
			}
		}

		File localNameFile = new File(localFile.getAbsolutePath() + "/" + name);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		try {
			// From Android 7 a file:// address handed to the installer throws; the app's file provider gives it a content address.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// The authority string must match the file provider declared by the app; the grant
				// flag lets the installer read the content address.
				intent.setDataAndType(FileProvider.getUriForFile(this, "com.bramero.vwechat.fileProvider", localNameFile), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				intent.setDataAndType(Uri.parse("file://" + localNameFile.toString()), "application/vnd.android.package-archive");
			}
			startActivity(intent);
		} catch (Exception e) {
			// Any failure to start the installer is only printed; the user sees nothing.
			e.printStackTrace();
		}
	}

	private void showProgress() {
		downLoadDialog = new DownLoadCustomDialog(this, R.style.dialogNeed);
		downLoadDialog.show();
		View view = downLoadDialog.getWindow().getDecorView();
		progressBar = (ProgressBar) view.findViewById(R.id.progresssBar_id);
		progressTextView = (TextView) view.findViewById(R.id.down_percent_value);
		remoteTextView = (TextView) view.findViewById(R.id.down_remote_value);
		downLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (downLoadAsync != null) {
					// Sets the application-wide isBack flag before stopping the transfer, then
					// calls onCancelled directly to disconnect the FTP session.
					VWeChatApplication.getInstance().isBack = true;
					downLoadAsync.onCancelled();
				}
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ContinueFTP.MessageObj obj = (ContinueFTP.MessageObj) msg.obj;
			// ContinueFTP posts a MessageObj with both sizes; when they are floating-point, 2.5 of
			// 10.0 gives 25 on the bar.
			int process = (int) (((obj.downloadedSize) / (obj.totalSize)) * 100.0);
			progressBar.setProgress(process);
			progressTextView.setText(mFormat.format(obj.downloadedSize) +"M/");
			remoteTextView.setText(mFormat.format(obj.totalSize) +"M");
		};
	};
	/**
	 * Uses the default locale pattern, so the sizes show with grouping and at most three fraction
	 * digits.
	 */
	private DecimalFormat mFormat = new DecimalFormat();

	/** 请求网络，下载文件 */
	private class DownLoadAsync extends AsyncTask<Object, Integer, DownloadStatus> {

		/**
		 * Created with the activity's handler so download progress reaches the dialog on the main
		 * thread.
		 */
		ContinueFTP myFtp = new ContinueFTP(handler);

		@Override
		protected DownloadStatus doInBackground(Object... params) {
			DownloadStatus ds = null;
			try {
				// A null or non-numeric port throws here; the exception is caught and null is
				// returned, so onPostExecute only closes the dialog.
				Integer ftpPort = Integer.parseInt(FTP_INFO_PORT);
				myFtp.connect(FTP_INFO_IP, ftpPort, FTP_INFO_USER, FTP_INFO_PWD);
				String local = Constant.myApplicationPath + "ApplicationPreset"; // 本地文件存储位置(SD卡)
				String fileUrl = "";
				File localFile = new File(local);
				if (!localFile.exists()) {
					if (!localFile.mkdirs())
						return null;
				}

				String name = "";

				if (app != null) {
					name = app.getFtpUrl();

					if (name != null && name.contains("/")) {
						name = name.substring(name.lastIndexOf("/") + 1);
					}

					fileUrl = app.getFtpUrl();
				}

				// The file name logic mirrors install(), so both point at the same local file.
				File localNameFile = new File(localFile.getAbsolutePath() + "/" + name);

				// The full ftpUrl is the remote path and localNameFile is the target; the returned
				// status decides the toast and whether install() runs.
				ds = myFtp.download(fileUrl, localNameFile.getAbsolutePath());
				myFtp.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ds;
		}

		@Override
		protected void onPostExecute(DownloadStatus result) {
			if (downLoadDialog != null && downLoadDialog.isShowing()) {
				downLoadDialog.dismiss();
			}

			// install() follows the "already local", both resume results and the new-download
			// success; it does not run after the remote file is missing or a new download fails.
			if (result != null) {
				if (result == DownloadStatus.Remote_File_Noexist) {
					UIHelper.ToastMessage(AppDetailActivity.this, "远程文件不存在");
				} else if (result == DownloadStatus.Local_Bigger_Remote) {
					UIHelper.ToastMessage(AppDetailActivity.this, "本地已经存在此文件");
					install();
				} else if (result == DownloadStatus.Download_From_Break_Success) {
					UIHelper.ToastMessage(AppDetailActivity.this, "断点续传下载成功");
					install();
				} else if (result == DownloadStatus.Download_From_Break_Failed) {
					UIHelper.ToastMessage(AppDetailActivity.this, "断点续传下载失败");
					install();
				} else if (result == DownloadStatus.Download_New_Success) {
					UIHelper.ToastMessage(AppDetailActivity.this, "下载成功");
					install();
				} else if (result == DownloadStatus.Download_New_Failed) {
					UIHelper.ToastMessage(AppDetailActivity.this, "下载失败");
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			try {
				myFtp.disconnect();
			} catch (IOException e) {
			}
			// Passes true so a running transfer thread is interrupted after the session is closed.
			cancel(true);
		}
	}

	class GetAppAttendTask extends AsyncTask<String, Integer, String> { // 是否收集和取消

		CollectionAppDTO infoT;

		public GetAppAttendTask(CollectionAppDTO info) {
			this.infoT = info;
		}

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("userId", LoginUtil.getMemberID());
			// optType "0" removes an existing follow/collect and "1" adds one; preset apps use
			// request code "1903", the others "1902".
			param.put("optType", infoT.getIsAttend() == 1 ? "0" : "1");
			param.put("appId", infoT.getId());
			String content;
			if (infoT.getPreset() == 1)
				content = HttpUtil.getInstance().requestAES(param, "1903");
			else
				content = HttpUtil.getInstance().requestAES(param, "1902");
			return content;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject response = JSON.parseObject(result);
				String response_code = response.getString("response_code");
				// Only "0000" counts as success; a null or malformed response throws inside the
				// try and is only printed, so neither toast nor event appears.
				if (TextUtils.equals("0000", response_code)) {
					Toast.makeText(ctx, "操作成功", Toast.LENGTH_SHORT).show();
					if (infoT.getIsAttend() == 1) { // 操作前是关注/收藏
						// Both DTOs are updated so onBackPressed and the next toggle see the new
						// state; only the label changes, colors stay until RefreshAppDetailUI runs
						// again.
						info.setIsAttend(0);
						infoNeed.setIsAttend(0);

						if (infoT.getType() == 2)
							btn_start_app.setText("收藏");
						else if (infoT.getType() == 3) {
							btn_start_app.setText("关注");
							// A service app drops its cached entry and local record when
							// unfollowed.
							mACache.remove(infoNeed.getId());
						}

						SNManage.getInstance().removeSNObject(infoNeed);
					} else {
						info.setIsAttend(1);
						infoNeed.setIsAttend(1);

						if (infoT.getType() == 2)
							btn_start_app.setText("取消");
						else if (infoT.getType() == 3) {
							btn_start_app.setText("取消");
							// Following a service returns its menu data, which is cached under id
							// plus "_SN" and kept on infoNeed before the local record is saved.
							JSONObject jsonObjBody = AllUtil.getNeedJson(ctx, response);
							String menuInfo = jsonObjBody.getString("squareMenuInfo");
							mACache.put(infoNeed.getId()+"_SN",menuInfo);
							infoNeed.setSquareMenuVos(menuInfo);
						}

						SNManage.getInstance().savaSNObject(infoNeed);
					}
				} else {
					Toast.makeText(ctx, "操作失败", Toast.LENGTH_SHORT).show();
				}
				// Posted after every parsed response, success or failure, so subscribers refresh
				// their app lists.
				EventBus.getDefault().post(new WorksEventBus());
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}

	class GetAppDetailTask extends AsyncTask<String, Integer, String> { // 获取应用详情

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Paired with dismissLoadingDialog at the end of onPostExecute, which runs even if
			// parsing fails.
			showLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("userId", LoginUtil.getMemberID());
			param.put("appId", params[0]);
			String content = HttpUtil.getInstance().requestAES(param, "1905");
			return content;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("AppDetail", "GetAppDetailTask result = " + result);
			try {
				JSONObject response = JSON.parseObject(result);
				JSONObject jsonObjBody = AllUtil.getNeedJson(AppDetailActivity.this, response);
				// The same JSON object is read twice, into the detail DTO used for display and the
				// collection DTO used for local records and toggles.
				info = jsonObjBody.getObject("appDetailInfo", AppDetailInfoDTO.class);
				infoNeed = jsonObjBody.getObject("appDetailInfo", CollectionAppDTO.class);
				appLabelInfo = jsonObjBody.getString("appLabelInfo");
				if (info != null) {
					RefreshBanner();
					RefreshAppDetailUI();
				}
				// Shown even when appDetailInfo is missing, which leaves the layout's default
				// content visible.
				sv_app_detail.setVisibility(View.VISIBLE);

				// A key missing from the response leaves the field null; a null port later makes
				// DownLoadAsync fail before it connects.
				FTP_INFO_PWD = jsonObjBody.getString("ftpPassword");
				FTP_INFO_USER = jsonObjBody.getString("ftpUsername");
				FTP_INFO_PORT = jsonObjBody.getString("ftpPort");
				FTP_INFO_IP = jsonObjBody.getString("ftpIp");

			} catch (Exception e) {
				e.printStackTrace();
			} 
			dismissLoadingDialog();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so the receiver registered in onCreate does not
		// outlive the activity.
		appManageReceive.unregister();
		super.onDestroy();

		VWeChatApplication.getInstance().removeActivity(this);
	}
}
