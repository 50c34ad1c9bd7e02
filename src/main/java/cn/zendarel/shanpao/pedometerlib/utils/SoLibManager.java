/*
 * Unpacks the native libraries for the device's primary ABI from a plugin apk into a target
 * folder, through one shared instance.
 */
package cn.zendarel.shanpao.pedometerlib.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 将插件apk中本机ABI的.so文件解压到插件库目录
 */
public class SoLibManager {

    private static final SoLibManager sInstance = new SoLibManager();

    public static SoLibManager getSoLoader() {
        return sInstance;
    }

    public void copyPluginSoLib(Context context, String apkPath, String destDir) throws IOException {
        // Build.CPU_ABI gives the prefix, e.g. "arm64-v8a" yields "lib/arm64-v8a/"; libraries
        // under other ABI folders are skipped.
        String abiDir = "lib/" + Build.CPU_ABI + "/";
        ZipFile zip = new ZipFile(apkPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (name.startsWith(abiDir) && name.endsWith(".so")) {
                    // The ABI prefix is cut off, so "lib/arm64-v8a/libfoo.so" is written as
                    // destDir/libfoo.so.
                    File out = new File(destDir, name.substring(abiDir.length()));
                    PluginUtil.copy(zip.getInputStream(entry), out);
                    PLog.debug("copy so " + out.getAbsolutePath());
                }
            }
        } finally {
            // Closing in finally releases the apk even when a copy throws.
            zip.close();
        }
    }
}
