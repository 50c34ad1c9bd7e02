/*
 * Shows one workplatform app's details and lets the user open, install, download or follow it.
 * onCreate builds the presenter from the static currentApp and finds the views. It then asks the
 * presenter to load the app whose id came in the intent. The presenter answers through the
 * WorkApplicationView methods, and showAppDetail draws the images and info on the UI thread. The
 * start button branches on app type and on install, download and follow state, handing opening and
 * following to the presenter and handling apk installs and downloads itself.
 */
package com.bramero.vwechat.work.detail.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.common.glide.CommonGlide;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.network.task.AppManageReceive;
import com.bramero.vwechat.network.task.IDataChanged;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.workplatform.PicDetailViewActivity;
import com.bramero.vwechat.ui.im.workplatform.adapter.CommentAdapter;
import com.bramero.vwechat.ui.im.workplatform.model.AppDetailInfoDTO;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.SquareInfoDTO;
import com.bramero.vwechat.util.BaseTools;
import com.bramero.vwechat.util.Toast;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.view.AutoListView;
import com.bramero.vwechat.view.ColumnHorizontalScrollView;
import com.bramero.vwechat.work.beach.model.WorkBeachModelImpl;
import com.bramero.vwechat.work.detail.presenter.WorkApplicationPresenter;
import com.bramero.vwechat.work.detail.presenter.WorkApplicationPresenterImpl;
import com.bramero.vwechat.work.until.WorkApputils;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * App detail screen. currentApp is static, so callers can set it with setCurrentApp before
 * launching, and onDestroy clears it while it still holds this page's app.
 */
public class AppDetailActivity extends BaseActivity implements View.OnClickListener, WorkApplicationView {
	/**
	 * Package-private so the nested LoadingCancelListener can cancel the request through it.
	 */
	WorkApplicationPresenter presenter;

	protected ACache cache;
	private AppManageReceive appManageReceiver;
	private ScrollView scrollView;
	private TextView titleText;
	/**
	 * The activity itself, passed to openApp and used to start the install intent.
	 */
	private final Context context = this;
	private String appId;
	private ImageView appIcon;
	private TextView appNameText;
	private TextView appTypeText;
	/**
	 * Filled in loadIntentData. Index 3 also serves as the placeholder for every intro image tile
	 * in showImages.
	 */
	private Drawable[] defaultDrawables;
	private Button startButton;
	private TextView detailText;
	private static CollectionAppDTO currentApp;
	/**
	 * This instance's own app. The static currentApp can be replaced by another detail page, so
	 * onResume restores from this field and onDestroy compares against it.
	 */
	private CollectionAppDTO pageApp;
	private LinearLayout columnContent;
	private LinearLayout followLayout;
	private RelativeLayout columnLayout;
	private ImageView shadeLeft;
	private ImageView shadeRight;
	private ColumnHorizontalScrollView columnScrollView;
	/**
	 * Measured in initViews and passed to the column scroll view in initColumn, which is why
	 * initColumn runs after initViews.
	 */
	private int statusBarHeight = 0;
	private AutoListView commentList;
	private CommentAdapter commentAdapter;
	private ArrayList comments;
	/**
	 * Gets the app's ftp url and package name just before downloadApp is called.
	 */
	private final SquareInfoDTO squareInfo = new SquareInfoDTO();
	private final DecimalFormat decimalFormat = new DecimalFormat();
	/**
	 * Static and reused: showImages clears it before each fill, and a copy is passed to
	 * PicDetailViewActivity.
	 */
	protected static ArrayList imageUrls = new ArrayList();

	private LinearLayout introLayout;
	private String flag;

	/**
	 * Must run after initViews, because it changes followLayout, and after the presenter exists,
	 * because a non-null appId starts the load at once. It also fills defaultDrawables, which
	 * bindAppInfo and showImages index into.
	 */
	private void loadIntentData() {
		defaultDrawables = new Drawable[4];
		Resources res = getResources();
		defaultDrawables[0] = res.getDrawable(R.drawable.work_default_1);
		defaultDrawables[1] = res.getDrawable(R.drawable.work_default_2);
		defaultDrawables[2] = res.getDrawable(R.drawable.work_default_3);
		defaultDrawables[3] = res.getDrawable(R.drawable.app_default_detail_intro);

		if (getIntent().getExtras() != null) {
			appId = getIntent().getExtras().getString("appId");
			flag = getIntent().getExtras().getString("flag");

			// Flag "1" keeps the follow control hidden at this point. bindAppInfo can still change
			// its visibility once the app loads.
			if("1".equals(flag)){
				followLayout.setVisibility(View.INVISIBLE);
			}

			if (appId != null) {
				presenter.loadAppDetail(appId);
			}
		}
	}

	private void initColumn() {
		// Drops any views from the layout before the image tiles from showImages are added.
		columnContent.removeAllViews();
		columnScrollView.setParams(this, statusBarHeight, columnContent, shadeLeft, shadeRight, columnLayout);
	}

	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.sv_app_detail);
		titleText = (TextView) findViewById(R.id.titlebar_title);
		titleText.setText(getString(R.string.app_details));
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		appIcon = (ImageView) findViewById(R.id.iv_app);
		appNameText = (TextView) findViewById(R.id.tv_app_name);
		appTypeText = (TextView) findViewById(R.id.tv_app_type);
		startButton = (Button) findViewById(R.id.btn_start_app);
		startButton.setOnClickListener(this);
		detailText = (TextView) findViewById(R.id.tv_app_detail);
		followLayout = (LinearLayout) findViewById(R.id.ll_titlebar_ricon);
		followLayout.setOnClickListener(this);
		followLayout.setVisibility(View.INVISIBLE);
		statusBarHeight = BaseTools.getStatusBarHeight(this);
		columnContent = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		columnScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		shadeLeft = (ImageView) findViewById(R.id.shade_left);
		shadeRight = (ImageView) findViewById(R.id.shade_right);
		columnLayout = (RelativeLayout) findViewById(R.id.rl_column);
		commentList = (AutoListView) findViewById(R.id.alv_comment);
		comments = new ArrayList();
		// Two empty entries seed the comment adapter, so the list starts with two rows.
		for (int i = 0; i < 2; i++) {
			comments.add("");
		}
		commentAdapter = new CommentAdapter(this, comments);
		commentList.setAdapter(commentAdapter);
		introLayout = (LinearLayout) findViewById(R.id.ll_app_detail1);
	}

	/**
	 * Reads the static currentApp, so an app must be set. It runs from showAppDetail and again
	 * whenever the download receiver reports a change.
	 */
	private void bindAppInfo() {
		String iconUrl = URLConnect.createNewFileUrl(currentApp.getLogo());
		// The logo placeholder is indexed by type minus one; types outside 1 to 4 get none.
		int type = currentApp.getType();
		Drawable defaultLogo = (type >= 1 && type <= defaultDrawables.length) ? defaultDrawables[type - 1] : null;
		try {
			CommonGlide.getDefault().loadCircle(iconUrl).placeholder(defaultLogo).error(defaultLogo).into(appIcon);
		} catch (Exception e) {
			e.printStackTrace();
		}

		appNameText.setText(currentApp.getName());
		// Function entries never show the follow control. Other apps show it only when isAttend is
		// 1.
		if (WorkBeachModelImpl.isFunction(currentApp.getId())) {
			followLayout.setVisibility(View.GONE);
		} else {
			if (currentApp.getIsAttend() == 1) {
				followLayout.setVisibility(View.VISIBLE);
			} else {
				followLayout.setVisibility(View.GONE);
			}
		}
		// Type 1 chooses open, install or download: it checks whether the package is installed
		// and, if not, whether a downloaded apk path exists. Types 2 and 3 choose open or follow
		// by isAttend. An unknown type sets only the type label and leaves the button as it was.
		switch (currentApp.getType()) {
			case 1:
				appTypeText.setText("apk");
				if(AppUtils.isInstalled(this, currentApp.getPackageName())){
					startButton.setText(getString(R.string.open));
					startButton.setTextColor(getResources().getColor(R.color.white));
					startButton.setBackgroundResource(R.drawable.h_blue_appdetail_sbtn);
				}else {
					if (WorkApputils.getInstance().getApkPath(currentApp) != null) {
						startButton.setText(getString(R.string.install));
						startButton.setTextColor(getResources().getColor(R.color.white));
						startButton.setBackgroundResource(R.drawable.h_blue_appdetail_sbtn);
					}else {
						startButton.setText(getString(R.string.download));
						startButton.setTextColor(getResources().getColor(R.color.white));
						startButton.setBackgroundResource(R.drawable.h_blue_appdetail_sbtn);
					}
				}
				// Only the apk branch forces the button visible.
				startButton.setVisibility(View.VISIBLE);
				break;
			case 2:
				appTypeText.setText("h5");
				if (currentApp.getIsAttend() == 1) {
					startButton.setText(getString(R.string.open));
					startButton.setTextColor(getResources().getColor(R.color.white));
					startButton.setBackgroundResource(R.drawable.h_blue_appdetail_sbtn);
				} else {
					startButton.setText(getString(R.string.follow));
					startButton.setTextColor(getResources().getColor(R.color.white));
					startButton.setBackgroundResource(R.drawable.h_blue_appdetail_sbtn);
				}
				break;
			case 3:
				appTypeText.setText("service");
				if (currentApp.getIsAttend() == 1) {
					startButton.setText(getString(R.string.open));
					startButton.setTextColor(getResources().getColor(R.color.white));
					startButton.setBackgroundResource(R.drawable.h_blue_appdetail_sbtn);
				} else {
					startButton.setText(getString(R.string.follow));
					startButton.setTextColor(getResources().getColor(R.color.white));
					startButton.setBackgroundResource(R.drawable.h_blue_appdetail_sbtn);
				}
				break;
			default:
				appTypeText.setText(getString(R.string.unknown));
				break;
		}
		detailText.setText(currentApp.getDescription());
	}

	private void showImages() {
		// Cleared first so a second call does not keep URLs from an earlier app.
		imageUrls.clear();
		// With all four images empty, the intro section is hidden and the loop below adds no
		// tiles.
		if (TextUtils.isEmpty(currentApp.getPublicImage1()) && TextUtils.isEmpty(currentApp.getPublicImage2()) && TextUtils.isEmpty(currentApp.getPublicImage3()) && TextUtils.isEmpty(currentApp.getPublicImage4())) {
			introLayout.setVisibility(View.GONE);
			introLayout.setVisibility(View.GONE);
			introLayout.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(currentApp.getPublicImage1())) {
			// Each URL is the base from getWorkNewFileUrl with the image name appended. Empty
			// slots are skipped, so with only images 1 and 3 set the list holds two URLs.
			String url = URLConnect.getWorkNewFileUrl(AppDetailActivity.this, currentApp.getPublicImage1());
			String imgUrl = url + currentApp.getPublicImage1();
			imageUrls.add(imgUrl);
		}
		if (!TextUtils.isEmpty(currentApp.getPublicImage2())) {
			String url = URLConnect.getWorkNewFileUrl(AppDetailActivity.this, currentApp.getPublicImage2());
			String imgUrl = url + currentApp.getPublicImage2();
			imageUrls.add(imgUrl);
		}
		if (!TextUtils.isEmpty(currentApp.getPublicImage3())) {
			String url = URLConnect.getWorkNewFileUrl(AppDetailActivity.this, currentApp.getPublicImage3());
			String imgUrl = url + currentApp.getPublicImage3();
			imageUrls.add(imgUrl);
		}
		if (!TextUtils.isEmpty(currentApp.getPublicImage4())) {
			String url = URLConnect.getWorkNewFileUrl(AppDetailActivity.this, currentApp.getPublicImage4());
			String imgUrl = url + currentApp.getPublicImage4();
			imageUrls.add(imgUrl);
		}
		// The tap listeners share this copy, so they keep these URLs even after imageUrls is
		// cleared for a later fill.
		final ArrayList urls = new ArrayList(imageUrls);
		for (int i = 0; i < imageUrls.size(); i++) {
			LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(640, 960);
			imageLayoutParams.setMargins(5, 10, 5, 10);
			final ImageView imageView = new ImageView(AppDetailActivity.this);
			String imagePath = (String) imageUrls.get(i);
			imageView.setImageDrawable(defaultDrawables[3]);
			if (StringUtils.isNotEmpty(imagePath)) {
				Glide.with(getApplicationContext()).load(imagePath).into(imageView);
			}
			// The view id is the tile's position in urls. With images 1 and 3 set, tapping the
			// second tile opens PicDetailViewActivity at index 1.
			imageView.setId(i);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(AppDetailActivity.this,
								PicDetailViewActivity.class)
								.putExtra("index", imageView.getId())
								.putStringArrayListExtra("urls", urls));
				}
			});

			columnContent.addView(imageView, i, imageLayoutParams);
		}
	}

	/**
	 * Set before launching the page to give it an app up front. onCreate passes whatever is set,
	 * possibly null, to the presenter and to pageApp.
	 */
	public static void setCurrentApp(CollectionAppDTO app) {
        currentApp = app;
    }

    @Override
	public void hideLoading() {
		dismissLoadingDialog();
	}

	@Override
	public void showAppDetail(AppDetailInfoDTO detail, final CollectionAppDTO application) {
		// Both copies are updated so a later onResume restores the fresh app rather than the one
		// from launch.
		currentApp = application;
		pageApp = application;

		// Drawing is posted to the UI thread. showImages runs before bindAppInfo, and the scroll
		// view appears only after both have run.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showImages();
				bindAppInfo();

				scrollView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void hideFollowButton() {
		followLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_titlebar_ricon :
				// Tapping the follow control asks for confirmation first; only the positive button
				// toggles follow.
				new MyAlertDialog.Builder(this).setMessage(getString(R.string.cancel_follow_prompt))
						.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(this.getString(R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								presenter.toggleFollow();
								dialog.dismiss();
							}
						}).create().show();
				break;
			case R.id.btn_start_app :
				// Taps before any app is known are ignored.
				if (currentApp == null) {
					return;
				}

				// For apk apps the order is: open if installed, otherwise install a downloaded apk
				// if its path exists, otherwise start a download.
				if (currentApp.getType() == 1) {
					if (AppUtils.isInstalled(this, currentApp.getPackageName())) {
						presenter.openApp(currentApp, context);
					} else {
						if (WorkApputils.getInstance().getApkPath(currentApp) != null) {
							Intent apkIntent = new Intent(Intent.ACTION_VIEW);
							try {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
									Uri apkUri = FileProvider.getUriForFile(VWeChatApplication.getApplication(),
											"com.bramero.vwechat.fileProvider",
											new File(WorkApputils.getInstance().getApkPath(currentApp)));
									//添加这一句表示对目标应用临时授权该Uri所代表的文件
									apkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									apkIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
									//兼容8.0
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
										// From Android O this app must be allowed to install
										// packages. Without that permission the settings screen
										// opens and this tap ends without installing, so the user
										// must tap again after granting it.
										boolean hasInstallPermission = VWeChatApplication.getApplication().getPackageManager().canRequestPackageInstalls();
										if (!hasInstallPermission) {
											openUnknownSourceSettings(VWeChatApplication.getApplication());
											return;
										}
									}
								} else {
									apkIntent.setDataAndType(Uri.parse("file://"+WorkApputils.getInstance().getApkPath(currentApp)),
											"application/vnd.android.package-archive");
								}
								context.startActivity(apkIntent);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
							// An app whose name contains the app_name_duijiang string is
							// downloaded through a browser. Every other apk app is downloaded
							// through appManageReceiver.
							if (currentApp.getName().contains(getString(R.string.app_name_duijiang))) {
								openBrowserDownload();
							} else {
                                squareInfo.setFtpUrl(currentApp.getFtpUrl());
                                squareInfo.setPackageName(currentApp.getPackageName());
                                downloadApp();
							}
						}
					}
				} else if (currentApp.getType() == 2) {
					// For h5 and service apps, a followed app opens and an unfollowed one is
					// followed by this tap.
					if (currentApp.getIsAttend() == 1) {
						presenter.openApp(currentApp, context);
					}else {
						presenter.toggleFollow();
					}
				} else if (currentApp.getType() == 3) {
					if (currentApp.getIsAttend() == 1) {
						presenter.openApp(currentApp, context);
					} else {
						presenter.toggleFollow();
					}
				}
				break;
			default :
				break;
		}
	}

	@Override
	public void setStartButtonText(String desc) {
		startButton.setText(desc);
	}

	@Override
	public void closePage() {
		finish();
	}

	@Override
	public void showToast(final String message) {
		// Posted to the UI thread so presenter callbacks can call it from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UIHelper.showToast(AppDetailActivity.this, message);
			}
		});
	}

	@Override
	public void showFollowButton() {
		followLayout.setVisibility(View.VISIBLE);
	}

	public void downloadApp() {
		// The app is registered with the receiver before the network checks, so bindAppInfo
		// rebinds the button on each download change. This happens even when the device is
		// offline.
		appManageReceiver.addApp(currentApp, new IDataChanged() {
			@Override
			public void onDataChanged() {
				bindAppInfo();
			}
		});

		// With no connection the method stops here and shows no message.
		if(!NetworkUtils.isConnected(this)) {
            return;
        }

		// On Wi-Fi the download starts at once. On mobile data a non-cancelable dialog names the
		// network and asks first, and its cancel button just closes it.
		if (NetworkUtils.isWifi(this)) {
			presenter.download();
		} else {
			String networkName = NetworkUtils.getMobileNetworkName(this);
			AlertDialog.Builder builder = new MyAlertDialog.Builder(this);

			builder.setTitle(this.getString(R.string.friendly_reminder));
			builder.setMessage(this.getString(R.string.current_network_download_prompt, networkName))
					.setCancelable(false)
					.setPositiveButton(this.getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							presenter.download();
						}
					}).setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    return ;
                }
            }).show();
		}
	}

	public void openBrowserDownload() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri data = Uri.parse("https://download.example/downloads.html?appType=apkPer");
		intent.setData(data);
		// The browser chooser opens only if some activity can handle the view intent. Otherwise a
		// toast says no browser is available.
		if (intent.resolveActivity(getPackageManager()) != null) {
			intent.resolveActivity(getPackageManager());
			startActivity(Intent.createChooser(intent, getString(R.string.choose_browser)));
		} else {
			Toast.makeText(AppDetailActivity.this, getString(R.string.no_browser_available), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		// Hands the launch intent back as the result with the current isAttend, so the caller
		// learns the follow state. The result is RESULT_OK even when no app was loaded.
		Intent intent = getIntent();
		if (currentApp != null) {
			intent.putExtra("isAttend", currentApp.getIsAttend());
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_detail);

		// pageApp and the presenter both take the static app as it is now. The presenter must
		// exist before loadIntentData, which calls it.
		pageApp = currentApp;
		presenter = new WorkApplicationPresenterImpl(this, currentApp);

		// initViews must come before initColumn and loadIntentData, which both use the views it
		// finds.
		initViews();
		initColumn();
		VWeChatApplication.getInstance().addActivity(this);
		loadIntentData();
		cache = ACache.get(this);
		// Created after loadIntentData. downloadApp relies on it, and onDestroy unregisters it.
		appManageReceiver = new AppManageReceive(this);
		appManageReceiver.register();
	}

	@Override
	protected void onDestroy() {
		appManageReceiver.unregister();

		super.onDestroy();
		// Identity check: if another detail page has since set its own app, that app is left in
		// place.
		if (currentApp == pageApp) {
			currentApp = null;
		}
		VWeChatApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Another detail page, such as one reopened by openApp for a preset app, may have replaced
		// the static app. This puts this page's app back.
		if (pageApp != null) {
			currentApp = pageApp;
		}
	}

	private void openUnknownSourceSettings(Context context) {
		// Opens the per-package setting for installing unknown apps. NEW_TASK is needed because
		// the caller passes the application context rather than an activity.
		Uri packageURI = Uri.parse("package:" + context.getPackageName());
		final Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageURI);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Cancelling the loading dialog marks the application as going back and releases the
	 * presenter's request. activity must be assigned before the dialog can be cancelled, since
	 * onCancel dereferences it.
	 */
	static class LoadingCancelListener implements DialogInterface.OnCancelListener {
		AppDetailActivity activity;

		@Override
		public void onCancel(DialogInterface dialog) {
			VWeChatApplication.getInstance().isBack = Boolean.TRUE;

			activity.presenter.cancelRequest();
		}

	}
}
