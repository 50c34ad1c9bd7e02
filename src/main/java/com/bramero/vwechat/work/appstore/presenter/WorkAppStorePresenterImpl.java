/*
 * Drives one app-store list fragment. It builds a WorkAppStoreModelImpl whose callbacks forward to
 * the view, and it turns user actions into model calls, activity launches or an APK install. load
 * resets the page for REFRESH and then always fetches the next page. open dispatches on the app
 * type: 3 opens ServiceNoIMActivity, 2 opens an HTML5 page, and 1 opens a native app or its detail
 * page. install launches an installed app, opens a browser for one named app, or attends the app
 * and installs a downloaded APK, falling back to a download when none is found.
 */
package com.bramero.vwechat.work.appstore.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.serverno.ServiceNoIMActivity;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.SquareInfoDTO;
import com.bramero.vwechat.work.appstore.model.WorkAppStoreModel;
import com.bramero.vwechat.work.appstore.model.WorkAppStoreModelImpl;
import com.bramero.vwechat.work.appstore.view.WorkAppStoreFragment;
import com.bramero.vwechat.work.appstore.view.WorkAppStoreView;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.List;

public class WorkAppStorePresenterImpl implements WorkAppStorePresenter {
    private final WorkAppStoreModel model;
    private final WorkAppStoreView view;
    /**
     * Set by open only for the two apps whose names match the string resources.
     */
    private LoadingDialog loadingDialog;

    public WorkAppStorePresenterImpl(int listType, WorkAppStoreFragment view) {
        this.view = view;
        // Callbacks arrive either on GetAppListTask's worker thread or, for attend results, on the
        // main thread, and they call the view directly in both cases.
        model = new WorkAppStoreModelImpl(listType, new WorkAppStoreModelImpl.IBusinessListener() {
            @Override
            public void onLoadStart() {

            }

            @Override
            public void onPageLoaded() {
                // Fired only for a non-empty first page, so the view is cleared before the new
                // list is passed to it.
                WorkAppStorePresenterImpl.this.view.clearApps();
            }

            @Override
            public void onAppListLoaded(List apps, String ftpPassword, String ftpUsername, String ftpPort, String ftpIp) {
                if (!StringUtils.isEmpty(ftpIp) && !StringUtils.isEmpty(ftpUsername) && !StringUtils.isEmpty(ftpPort) && !StringUtils.isEmpty(ftpPassword)) {
                    CommonReq.getInstance(VWeChatApplication.getApplication().getApplicationContext()).putFtpInfo(ftpIp, ftpPort, ftpUsername, ftpPassword);//任一字段为空时不保存
                }
                // The view receives the list and all four ftp values whether or not they were
                // stored above.
                WorkAppStorePresenterImpl.this.view.onAppsLoaded(apps, ftpPassword, ftpUsername, ftpPort, ftpIp);
            }

            @Override
            public void showToast(String message) {
                WorkAppStorePresenterImpl.this.view.showToast(message);
            }

            @Override
            public void onLoadingChanged(boolean noMore) {
                WorkAppStorePresenterImpl.this.view.setNoMore(noMore);
            }

            @Override
            public void onAttendChanged(String id, int attend) {
                WorkAppStorePresenterImpl.this.view.updateAttend(id, attend);
            }
        });
    }

    @Override
    public void init() {
        model.init();
    }

    @Override
    public void download(SquareInfoDTO app) {
        model.download(app);
    }

    @Override
    public void toggleAttend(CollectionAppDTO app) {
        model.toggleAttend(app);
    }

    @Override
    public void open(CollectionAppDTO app) {
        // A loading dialog is shown before launch only when the app name equals one of two string
        // resources.
        if (view.getHostActivity().getString(R.string.app_name_yunshixun).equals(app.getName())
                || view.getHostActivity().getString(R.string.app_name_video_conference).equals(app.getName())) {
            loadingDialog = new LoadingDialog(view.getHostActivity(), R.style.dialogNeed, view.getHostActivity().getString(R.string.loading_please_wait));
            loadingDialog.show();
        }

        switch (app.getType()) {
            case 3: {
                MessageManager.getInstance(view.getHostActivity()).getListInfoByListId(app.getId(), LoginUtil.getMemberID());
                // req_type is "system" when isSystemApp is 1, and "corp" otherwise.
                Intent i = new Intent(view.getHostActivity(), ServiceNoIMActivity.class)
                        .putExtra("app_id", app.getId())
                        .putExtra("app_name", app.getName())
                        .putExtra("app_url", app.getLogo())
                        .putExtra("req_type", app.getIsSystemApp() == 1 ? "system" : "corp")
                        .putExtra("SN_TYPE", app.getType())
                        .putExtra("SN_MENU", app.getSquareMenuVos());
                // paramFlag must not be null; any value other than "0" attaches paramList as
                // paramStr.
                if (!app.getParamFlag().equals("0")) {
                    i.putExtra("paramStr", app.getParamList());
                }
                view.getHostActivity().startActivity(i);
                break;
            }
            case 2: {
                SNManage.getInstance().openHTML5(view.getHostActivity(), app);
                break;
            }
            case 1: {
                // Installed apps are launched through SNManage.watch, uninstalled preset apps open
                // AppDetailActivity, and other uninstalled apps do nothing.
                if (AppUtils.isInstalled(view.getHostActivity(), app.getPackageName())) {
                    SNManage.getInstance().watch(view.getHostActivity(), app);
                } else if (app.getPreset() == 1) {
                    view.getHostActivity().startActivity(new Intent(view.getHostActivity(), AppDetailActivity.class)
                            .putExtra("appId", app.getId()));
                }
                break;
            }
        }
    }

    @Override
    public void load(LoadType type) {
        // REFRESH resets pageIndex to 1 first, and both types then request the current page; for
        // example, a refresh loads page 1 and a following LOAD_MORE loads page 2.
        switch (type) {
            case REFRESH: {
                model.resetPage();
                break;
            }
        }
        model.loadMore();
    }

    @Override
    public void install(SquareInfoDTO app2) {
        // Converts the DTO by a fastjson round trip, so only properties whose names match in
        // CollectionAppDTO carry over.
        CollectionAppDTO app = JSON.parseObject(JSON.toJSONString(app2), CollectionAppDTO.class);
        if (AppUtils.isInstalled(VWeChatApplication.getApplication(), app2.getPackageName())) {
            SNManage.getInstance().watch(VWeChatApplication.getApplication().getApplicationContext(), app);
        } else {
            if (app.getName().contains(view.getHostActivity().getString(R.string.app_name_duijiang))) {//特殊处理兑奖，直接点击跳转h5
                view.openInBrowser(app);
                return;
            }
            // The app is attended before any install attempt, whether or not an APK is found.
            view.attendApp(app2);

            // A non-null path means the preset folder holds an APK that AppUtils accepted.
            String savePath = getDownloadedApkPath(app2);
            if (savePath != null && !StringUtils.isEmpty(savePath)) {
                Intent openApkPath = new Intent(Intent.ACTION_VIEW);
                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        //Android7.0及以上使用content://URI格式
                        Uri contentUri = FileProvider.getUriForFile(
                                VWeChatApplication.getApplication(), "com.bramero.vwechat.fileProvider",
                                new File(savePath));
                        // The read grant lets the installer open the content URI served through
                        // the FileProvider authority.
                        openApkPath.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        openApkPath.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // On Android 8 and later, if the app may not request package installs,
                            // the settings screen opens and this call returns without starting the
                            // installer.
                            if (!VWeChatApplication.getApp().getPackageManager().canRequestPackageInstalls()) {
                                openInstallPermissionSettings(VWeChatApplication.getApp());
                                return;
                            }
                        }
                    } else {
                        //Android7.0以前直接安装
                        openApkPath.setDataAndType(Uri.parse("file://" + savePath), "application/vnd.android.package-archive");
                    }

                    // The cast requires the view to be a WorkAppStoreFragment, which the
                    // constructor's parameter type guarantees.
                    view.setPendingRefresh(true);
                    ((WorkAppStoreFragment) view).startActivity(openApkPath);
                } catch (Exception e) {
                    // Failures while building the URI or starting the installer are only logged.
                    e.printStackTrace();
                }
            } else {
                // No usable APK was found, so the view checks the network and downloads it.
                view.checkNetworkAndDownload();
            }
        }
    }

    private void openInstallPermissionSettings(Context activity) {
        // Opens the unknown-app-sources settings for this package; FLAG_ACTIVITY_NEW_TASK is
        // needed because the caller passes the application context rather than an activity.
        Uri packageUri = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }


    private String getDownloadedApkPath(SquareInfoDTO app) {
        // APKs live in Constant.myApplicationPath plus "ApplicationPreset"; if that folder is
        // missing and cannot be created, null is returned.
        String dirStr = Constant.myApplicationPath + "ApplicationPreset";
        File applicationPresetDir = new File(dirStr);
        if (!applicationPresetDir.exists()) {
            if (!applicationPresetDir.mkdirs()) {
                return null;
            }
        }

        // The file name is the last path segment of ftpUrl, so "apps/x/foo.apk" gives "foo.apk". A
        // null app gives an empty name, and a null ftpUrl becomes the text "null" in the path.
        String apkName = "";
        if (app != null) {
            apkName = app.getFtpUrl();
            if (apkName != null && apkName.contains("/")) {
                apkName = apkName.substring(apkName.lastIndexOf("/") + 1);
            }
        }
        String apkDir = applicationPresetDir.getAbsolutePath() + "/" + apkName;
        File apkFile = new File(apkDir);
        // Returns null unless AppUtils.getPackageNameArchive yields a package name for the file.
        if (AppUtils.getPackageNameArchive(view.getHostActivity(), apkFile.getPath()) == null) {
            return null;
        }
        return apkFile.toString();
    }
}
