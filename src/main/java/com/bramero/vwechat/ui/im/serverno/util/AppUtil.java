/*
 * Picks the action label for an enterprise app entry and launches installed apps. changeDownBtn
 * checks for an SD card and the CorpApp folder, takes the APK file name from the app's FTP URL,
 * and combines whether that file exists and parses with installType's comparison against installed
 * packages. From this it sets a download, install or watch label on the same EnterpriseApp and
 * returns it. RunApp starts the first activity found for a package that matches an ACTION_MAIN
 * intent.
 */
package com.bramero.vwechat.ui.im.serverno.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.vwechat.ui.applicationSequare.ApkUtils;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.im.serverno.model.EnterpriseApp;

import java.io.File;
import java.util.List;

/**
 * 企业应用Util类
 *
 */
public class AppUtil {
    private Context context;
    /**
     * Codes returned by installType. changeDownBtn compares the result against the literal 0,
     * which is INSTALLED.
     */
    private static int INSTALLED = 0, UNINSTALLED = 1, INSTALLED_UPDATE = 2;

    public AppUtil(Context context) {
        this.context = context;
    }

    /**
     * @param pm 系统的PackageManager
     * @param packageName 当前应用的包名
     * @param versionCode 当前应用的版本号
     */
    public int installType(PackageManager pm, String packageName, int versionCode) {
        // Each installed package is scanned. When the package name matches and versionCode is
        // equal, the result is INSTALLED. When versionCode is higher than the installed one, the
        // result is INSTALLED_UPDATE: for example, installed 5 and requested 7 gives 2. In every
        // other case the result stays UNINSTALLED.
        int result = UNINSTALLED;
        //获取所有已安装程序的包信息
        List<PackageInfo> pakageinfos = pm.getInstalledPackages(0x00002000);
        for (PackageInfo pi : pakageinfos) {
            String pi_packageName = pi.packageName;
            int pi_versionCode = pi.versionCode;
            if (packageName.equals(pi_packageName)) {
                if (versionCode == pi_versionCode) {
                    result = INSTALLED;
                    break;
                } else if (versionCode > pi_versionCode) {
                    result = INSTALLED_UPDATE;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 现有三种按钮，下载，安装，查看
     */
    public EnterpriseApp changeDownBtn(EnterpriseApp app) {

        // 手机没有sd卡
        String SDPath = EyouthTools.getInstance().getSDPath();
        // Without an SD card path, there is nowhere to store the APK, so the entry always offers
        // download.
        if (SDPath == null) {
            app.setDownOrWatch(context.getResources().getString(R.string.downLoad1));
            return app;
        } else {
            String local = Constant.myApplicationPath + "CorpApp";// 本地存放路径
            File localFile = new File(local);

            if (!localFile.exists()) { // 文件夹不存在
                if (!localFile.mkdirs()) // 创建文件夹失败
                {
                    app.setDownOrWatch(context.getResources().getString(R.string.downLoad1));
                    return app;
                }
            }
            String name = app.getFtpUrl();

            // 获取文件名称
            if (name != null && name.contains("/")) {
                name = name.substring(name.lastIndexOf("/") + 1);
            }

            File localNameFile = new File(localFile.getAbsolutePath() + "/" + name);
            // 判断是否安装
            if (StringUtil.isEmpty(app.getPackageName()) || StringUtil.isEmpty(app.getVersionCode())) {
                app.setDownOrWatch(context.getResources().getString(R.string.downLoad1));
                return app;
            }

            PackageManager pm = context.getPackageManager();
            String packageNameTest = ApkUtils.getInstance(context).getAPKPackageName(localNameFile);
            String packageName = app.getPackageName();
            // getVersionCode must be numeric text. parseInt throws NumberFormatException
            // otherwise, and nothing here catches it.
            int versionCode = Integer.parseInt(app.getVersionCode());
            int returnCode = installType(pm, packageName, versionCode);
            // returnCode != 0 means the matching version is not installed. With no local APK the
            // label is download; with a local APK it is install, but only if ApkUtils could read a
            // package name from the file. If the app is installed at the same version, the label
            // is watch.
            if (!localNameFile.exists() && returnCode != 0) {
                app.setDownOrWatch(context.getResources().getString(R.string.downLoad1));
            } else if (localNameFile.exists() && returnCode != 0) {
                // 安装包无法解析时，需要重新下载
                if (packageNameTest == null) {
                    app.setDownOrWatch(context.getResources().getString(R.string.downLoad1));

                } else {
                    app.setDownOrWatch(context.getResources().getString(R.string.install));
                }
            } else {
                app.setDownOrWatch(context.getResources().getString(R.string.watch));
            }

        }
        return app;
    }

    // 运行应用
    public void RunApp(String packageName) {
        // The launch intent is ACTION_MAIN with no category, limited to the package. The first
        // matching activity is then started through an explicit ComponentName. An unknown package
        // is only logged, and no activity starts if there are no matches.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.setPackage(pi.packageName);

            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);

            ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
            if (ri != null) {
                String packageName1 = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                Intent intent1 = new Intent(Intent.ACTION_MAIN);

                ComponentName cn = new ComponentName(packageName1, className);

                intent1.setComponent(cn);
                context.startActivity(intent1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
