/*
 * Prepares a plugin APK from a library shipped with the host app. soToApk names the target after
 * the host's version with changeToVersionSuffixName, which reads that version through
 * getHostPackageInfo. When no file by that name exists in the private sdk_plugins directory, it
 * copies the matching .so from the app's lib directory there with copy. getPluginPackageInfo reads
 * package data from an archive path such as the one soToApk returns.
 */
package cn.zendarel.shanpao.pedometerlib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SDK工具类
 */

public class PluginUtil {
    /**
     * 将插件apk文件名转换为包含宿主的版本信息的文件名，如
     * libnative-lib.apk => libnative-lib_2.0.0.apk
     */
    public static String changeToVersionSuffixName(Context context, String fileName) {
        String name = null;
        // Returns null for a null name or one not ending in .apk; indexOf finds the first ".apk",
        // so "a.apk.apk" becomes "a_" plus the version plus ".apk", dropping the rest.
        if (fileName != null && fileName.endsWith(".apk")) {
            int index = fileName.indexOf(".apk");
            PackageInfo info = getHostPackageInfo(context);
            String version = info.versionName;
            name = fileName.substring(0, index) + "_" + version + ".apk";
        }
        return name;
    }

    public static PackageInfo getHostPackageInfo(Context context) {
        String apkPath = context.getPackageName();
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(apkPath, 0);
        } catch (PackageManager.NameNotFoundException e) {
            PLog.debug("PackageInfo NameNotFoundException");
        }
        return info;
    }

    public static PackageInfo getPluginPackageInfo(Context context, String apkPath) {
        PackageManager manager = context.getPackageManager();
        // getPackageArchiveInfo returns null when the file is missing or cannot be parsed as a
        // package.
        PackageInfo info = manager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        return info;
    }

    /**
     * 将放在lib下.so文件拷贝为sdk_plugins目录下带版本号的apk文件
     * @param context  context
     * @param fileName   插件文件名
     * @return  plugin apk
     */
    public static String soToApk(Context context, String fileName) {
        String newName = changeToVersionSuffixName(context, fileName);  //libnative-lib_2.0.0.apk
        // Because the name carries the host version, a host version change gives a new file name
        // and so triggers a fresh copy.
        String fullPath = context.getDir("sdk_plugins", Context.MODE_PRIVATE) + "/" + newName;
        PLog.debug("apkPath=" + fullPath);
        File file = new File(fullPath);
        if (!file.exists()) {
            // replace swaps every "apk" in the name, not only the extension.
            String apkName = fileName.replace("apk", "so");
            // The parent of the sdk_plugins directory is the app's data directory, where the lib
            // folder is looked up.
            String srcPath = context.getDir("sdk_plugins", Context.MODE_PRIVATE).getParentFile().getAbsolutePath() + "/lib/" + apkName; //lib/libnative-lib.so
            PLog.debug("soPath=" + srcPath);
            File srcFile = new File(srcPath);
            PLog.debug("so file is exist ? " + srcFile.exists());
            // A failed copy is logged and its partial file deleted, so the next call copies again.
            // fullPath is returned either way, so callers cannot tell whether the file exists.
            try {
                copy(new FileInputStream(srcFile), file);
            } catch (FileNotFoundException e) {
                PLog.debug("SOFileNotFoundException");
                file.delete();
            } catch (IOException e) {
                PLog.debug("SOFileIOException");
                file.delete();
            }
        } else {
            PLog.debug("apk plugin already exist");
        }

        return fullPath;  //绝对路径
    }


    public static void copy(InputStream input, File output) throws IOException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(output), 4 * 1024);
            byte[] buffer = new byte[4096];
            int count = -1;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // copy closes the input it was given as well as its output, so callers hand over the
            // stream and must not use it afterwards.
            if (input != null) {
                input.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

}
