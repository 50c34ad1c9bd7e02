/*
 * Answers questions about packages through PackageManager and ActivityManager: labels, icons,
 * version codes and names, install and foreground state, and launching. Methods taking only a
 * Context describe the calling app by delegating with context.getPackageName(); methods taking a
 * package name query installed packages; methods ending in Archive parse an APK file on disk with
 * getPackageArchiveInfo. For a null context, a null or empty argument or a missing package,
 * methods return null, -1 or false, or do nothing, instead of throwing NameNotFoundException. All
 * bodies lock AppUtils.class, so calls from different threads run one at a time; the delegating
 * methods re-enter the same lock, which Java monitors allow.
 */
package com.rennodor.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.List;

public class AppUtils {

    private AppUtils() {
    }

    /**
     * Prefers the label of an installed package with the archive's package name, so for an APK of
     * an app already installed it returns the installed app's label even if the file's own label
     * differs. Only when that package is not installed does it read the label from the archive
     * itself.
     */
    public static String getAppArchiveName(Context context, String pathArchive) {
        if (context == null) return null;
        if (pathArchive == null || pathArchive.isEmpty()) return null;
        synchronized (AppUtils.class) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) return null;
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(pathArchive, PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) return null;
            try {
                PackageItemInfo applicationInfo = packageManager.getApplicationInfo(packageInfo.packageName, 0);
                if (applicationInfo == null) return null;
                return applicationInfo.loadLabel(packageManager).toString();
            } catch (PackageManager.NameNotFoundException ignored) {
                // Pointing sourceDir and publicSourceDir at the file lets loadLabel resolve the
                // label from the archive's own resources instead of an installed location.
                packageInfo.applicationInfo.sourceDir = pathArchive;
                packageInfo.applicationInfo.publicSourceDir = pathArchive;
                return packageInfo.applicationInfo.loadLabel(packageManager).toString();
            }
        }
    }

    public static Drawable getAppIcon(Context context) {
        if (context == null) return null;
        synchronized (AppUtils.class) {
            return getAppIcon(context, context.getPackageName());
        }
    }

    /**
     * Parses the archive and asks PackageManager for the icon of its applicationInfo; null when
     * the path cannot be parsed as a package.
     */
    public static Drawable getAppIconArchive(Context context, String pathArchive) {
        if (context == null) return null;
        if (pathArchive == null || pathArchive.isEmpty()) return null;
        synchronized (AppUtils.class) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) return null;
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(pathArchive, PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) return null;
            return packageManager.getApplicationIcon(packageInfo.applicationInfo);
        }
    }

    public static String getAppName(Context context) {
        if (context == null) return null;
        synchronized (AppUtils.class) {
            return getAppName(context, context.getPackageName());
        }
    }

    /**
     * Returns null both for bad input and when the package is not installed or has no launchable
     * activity, so callers cannot tell these cases apart.
     */
    public static Intent getLaunchIntentForPackage(Context context, String packageName) {
        if (context == null) return null;
        if (packageName == null || packageName.isEmpty()) return null;
        synchronized (AppUtils.class) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) return null;
            return packageManager.getLaunchIntentForPackage(packageName);
        }
    }

    /**
     * Reads the package name declared inside the APK at the path; the package need not be
     * installed.
     */
    public static String getPackageNameArchive(Context context, String pathArchive) {
        if (context == null) return null;
        if (pathArchive == null || pathArchive.isEmpty()) return null;
        synchronized (AppUtils.class) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) return null;
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(pathArchive, PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) return null;
            return packageInfo.packageName;
        }
    }

    /**
     * -1 marks every failure: null context, missing PackageManager, or a failed lookup in the
     * two-argument overload.
     */
    public static int getVersionCode(Context context) {
        if (context == null) return -1;
        synchronized (AppUtils.class) {
            return getVersionCode(context, context.getPackageName());
        }
    }

    /**
     * Version code and name come from the archive's manifest, which may differ from an installed
     * copy of the same package.
     */
    public static int getVersionCodeArchive(Context context, String pathArchive) {
        if (context == null) return -1;
        if (pathArchive == null || pathArchive.isEmpty()) return -1;
        synchronized (AppUtils.class) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) return -1;
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(pathArchive, PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) return -1;
            return packageInfo.versionCode;
        }
    }

    public static String getVersionName(Context context) {
        if (context == null) return null;
        synchronized (AppUtils.class) {
            return getVersionName(context, context.getPackageName());
        }
    }

    public static String getVersionNameArchive(Context context, String pathArchive) {
        if (context == null) return null;
        if (pathArchive == null || pathArchive.isEmpty()) return null;
        synchronized (AppUtils.class) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) return null;
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(pathArchive, PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) return null;
            return packageInfo.versionName;
        }
    }

    /**
     * Walks the running process list and decides on the first entry with foreground importance:
     * true only if that process name equals this app's package name. If the list yields another
     * app's foreground process first, the result is false without looking at later entries; a
     * process whose name differs from the package name never matches.
     */
    public static boolean isForeground(Context context) {
        if (context == null) return false;
        synchronized (AppUtils.class) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) return false;
            List<ActivityManager.RunningAppProcessInfo> infoList = activityManager.getRunningAppProcesses();
            if (infoList == null || infoList.isEmpty()) return false;
            for (ActivityManager.RunningAppProcessInfo info : infoList) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return info.processName.equals(context.getPackageName());
                }
            }
        }
        return false;
    }

    /**
     * Existence is decided by whether getPackageInfo throws NameNotFoundException.
     */
    public static boolean isInstalled(Context context, String packageName) {
        if (context == null) return false;
        if (packageName == null || packageName.isEmpty()) return false;
        synchronized (AppUtils.class) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) return false;
            PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException ignored) {
                return false;
            }
            return packageInfo != null;
        }
    }

    /**
     * Starts the package's launch activity through the given context and returns silently when
     * there is none; exceptions from startActivity are not caught here.
     */
    public static void launch(Context context, String packageName) {
        if (context == null) return;
        if (packageName == null || packageName.isEmpty()) return;
        synchronized (AppUtils.class) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) return;
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent == null) return;
            context.startActivity(intent);
        }
    }

    /**
     * Looks the icon up by package name; NameNotFoundException becomes null.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        if (context == null) return null;
        if (packageName == null || packageName.isEmpty()) return null;
        synchronized (AppUtils.class) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) return null;
            try {
                return packageManager.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException ignored) {
                return null;
            }
        }
    }

    /**
     * Flags 0 request the basic ApplicationInfo, which is enough for loadLabel to resolve the
     * label through the app's resources before it is converted to a String.
     */
    public static String getAppName(Context context, String packageName) {
        if (context == null) return null;
        if (packageName == null || packageName.isEmpty()) return null;
        synchronized (AppUtils.class) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) return null;
            try {
                PackageItemInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                if (applicationInfo == null) return null;
                return applicationInfo.loadLabel(packageManager).toString();
            } catch (PackageManager.NameNotFoundException ignored) {
                return null;
            }
        }
    }

    /**
     * Same lookup as getVersionName but reads the int versionCode, with -1 when the package is not
     * installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        if (context == null) return -1;
        if (packageName == null || packageName.isEmpty()) return -1;
        synchronized (AppUtils.class) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) return -1;
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                if (packageInfo == null) return -1;
                return packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException ignored) {
                return -1;
            }
        }
    }

    /**
     * Returns null when the package is not installed or its manifest declares no versionName.
     */
    public static String getVersionName(Context context, String packageName) {
        if (context == null) return null;
        if (packageName == null || packageName.isEmpty()) return null;
        synchronized (AppUtils.class) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) return null;
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                if (packageInfo == null) return null;
                return packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException ignored) {
                return null;
            }
        }
    }

}
