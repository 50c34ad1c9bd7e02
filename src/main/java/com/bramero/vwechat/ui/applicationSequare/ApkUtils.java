/*
 * Answers package questions through Android's PackageManager. It reads the package name and
 * version code from APK files on disk, compares an expected version against the installed copy,
 * and looks up installed apps by package name. The instance methods use a Context kept by the
 * lazily created singleton, while the static methods take a Context on each call.
 */
package com.bramero.vwechat.ui.applicationSequare;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApkUtils {

    /**
     * Result codes returned by installType.
     */
    private static int INSTALLED = 0;
    private static int UNINSTALLED = 1;
    private static int INSTALLED_UPDATE = 2;
    private static ApkUtils instance = null;
    private static Context context = null;

    /**
     * The context is stored only when the singleton is first created; contexts passed on later
     * calls are ignored.
     */
    public static ApkUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ApkUtils();
            ApkUtils.context = context;
        }
        return instance;
    }

    /**
     * Returns null unless the file exists, is a regular file, ends in ".apk" in any letter case,
     * and the archive can be parsed.
     */
    public String getAPKPackageName(File file) {
        String pakageName = null;
        if (file != null && file.isFile() && file.exists()) {
            String fileName = file.getName();
            if (fileName.toLowerCase().endsWith(".apk")) {
                String apk_path = file.getAbsolutePath();
                PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apk_path, PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    pakageName = packageInfo.packageName;
                }
            }
        }
        return pakageName;
    }

    /**
     * Returns 0 for a missing, non-APK or unparsable file; otherwise returns the archive's
     * versionCode.
     */
    public int getAPKVersionCode(File file) {
        int VersionCode = 0;
        if (file != null && file.isFile() && file.exists()) {
            String fileName = file.getName();
            if (fileName.toLowerCase().endsWith(".apk")) {
                String apk_path = file.getAbsolutePath();
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageArchiveInfo(apk_path, PackageManager.GET_ACTIVITIES);
                if (packageInfo == null) {
                    return VersionCode;
                }
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                // Pointing both source paths at the archive lets loadIcon read resources from the
                // APK file that is not installed.
                appInfo.sourceDir = apk_path;
                appInfo.publicSourceDir = apk_path;
                appInfo.loadIcon(pm);
                String pakageName = packageInfo.packageName;
                String version = packageInfo.versionName;
                VersionCode = packageInfo.versionCode;
            }
        }
        return VersionCode;
    }

    /**
     * Scans installed packages for packageName and compares versions. With itemVersionCode 5, an
     * installed 5 gives INSTALLED (0), an installed 3 gives INSTALLED_UPDATE (2), and an installed
     * 7 or no match gives UNINSTALLED (1). An empty list also yields UNINSTALLED.
     */
    public int installType(PackageManager pm, String packageName, int itemVersionCode) {
        int state = UNINSTALLED;
        // GET_UNINSTALLED_PACKAGES also lists packages that were removed but whose data was kept.
        List<PackageInfo> pakageinfos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo pi : pakageinfos) {
            String pi_packageName = pi.packageName;
            int pi_versionCode = pi.versionCode;
            // A match with an equal or lower installed version stops the loop. A higher installed
            // version continues, and any later non-matching entry also leaves UNINSTALLED.
            if (packageName.equals(pi_packageName)) {
                if (itemVersionCode == pi_versionCode) {
                    state = INSTALLED;
                    break;
                } else {
                    if (itemVersionCode > pi_versionCode) {
                        state = INSTALLED_UPDATE;
                        break;
                    } else {
                        state = UNINSTALLED;
                        continue;
                    }
                }
            } else {
                state = UNINSTALLED;
            }
        }
        return state;
    }

    /**
     * Returns an empty map when the package is not installed. Otherwise it holds the keys
     * app_name, version_info, package_info, app_icon and is_delete, which is always false. The
     * loop has no break, so a later match would overwrite earlier values.
     */
    public static Map<String, Object> getAPKPackageInfo(Context context, String packageName) {
        Map<String, Object> appInfoMap = new HashMap<String, Object>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packList = pm.getInstalledPackages(0);
        for (int i = 0; i < packList.size(); i++) {
            PackageInfo pagInfo = packList.get(i);
            if (pagInfo.packageName.equals(packageName)) {
                appInfoMap.put("app_name", pagInfo.applicationInfo.loadLabel(pm).toString());
                appInfoMap.put("version_info", pagInfo.versionCode);
                appInfoMap.put("package_info", pagInfo.packageName);
                appInfoMap.put("app_icon", pagInfo.applicationInfo.loadIcon(pm));
                appInfoMap.put("is_delete", false);
            }
        }
        return appInfoMap;
    }

    /**
     * Returns packageName itself when that package is installed, or an empty string, not the app
     * label.
     */
    public static String getAPKName(Context context, String packageName) {
        String pagName = "";
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packList = pm.getInstalledPackages(0);
        for (int i = 0; i < packList.size(); i++) {
            PackageInfo pagInfo = packList.get(i);
            if (pagInfo.packageName.equals(packageName)) {
                pagName = pagInfo.packageName;
                break;
            }
        }
        return pagName;
    }

    /**
     * Static twin of the instance getAPKPackageName that uses the supplied context, with the same
     * null cases.
     */
    public static String getAPKPackageName(Context context, File file) {
        String packageName = null;
        if (file != null && file.isFile() && file.exists()) {
            String fileName = file.getName();
            if (fileName.toLowerCase().endsWith(".apk")) {
                String apk_path = file.getAbsolutePath();
                PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apk_path, PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    packageName = packageInfo.packageName;
                }
            }
        }
        return packageName;
    }

    /**
     * 判断App是否安装
     *
     * @param context 上下文
     * @param pkgName 包名
     * @return true 安装
     */
    public static boolean isAppInstalled(Context context, String pkgName) {

        boolean installed = false;

        PackageManager pkgMan = context.getPackageManager();
        // Whether the app is present is decided only by whether getPackageInfo throws
        // NameNotFoundException.
        try {
            pkgMan.getPackageInfo(pkgName,
                    PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }
}
