/*
 * Decides which label an enterprise app's download button shows (download, install or watch) and
 * stores it on the passed EnterpriseApp. It compares the APK file under the local "CorpApp" folder
 * with the install state of the app's package. Any missing data or folder failure falls back to
 * the download label.
 */
package com.bramero.vwechat.ui.im.serverno.util;

import android.content.Context;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.im.serverno.model.EnterpriseApp;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;

public class AppDownButtonUtils {
    private final Context context;

    public AppDownButtonUtils(Context context) {
        this.context = context;
    }

    /**
     * Mutates and returns the same EnterpriseApp instance, so callers can use either the argument
     * or the return value.
     */
    public EnterpriseApp updateDownButtonState(EnterpriseApp data) {
        // With no logged-in user the label is always "download", and no file or package check is
        // made.
        if (EyouthTools.getInstance().getUserInfo() == null) {
            data.setDownOrWatch(context.getResources().getString(R.string.downLoad1));
        } else {
            String path = Constant.myApplicationPath + "CorpApp";
            File dir = new File(path);
            if (!dir.exists()) {
                // If the folder cannot be created, no local APK can exist, so the label falls back
                // to download.
                boolean flag = dir.mkdirs();
                if (!flag) {
                    data.setDownOrWatch(context.getResources().getString(R.string.downLoad1));
                    return data;
                }
            }

            // The local file name is the last path segment of the FTP URL; for example,
            // "pub/apps/crm.apk" gives "crm.apk". A URL without "/" is used whole.
            String remotePath = data.getFtpUrl();
            String apkName = remotePath;
            if (remotePath != null) {
                if (remotePath.contains("/")) {
                    apkName = remotePath.substring(remotePath.lastIndexOf("/") + 1);
                }
            }
            // A null FTP URL gives a file literally named "null", which normally does not exist.
            File fileName = new File(dir.getAbsolutePath() + "/" + apkName);

            // 0、包名或版本号为空
            if (StringUtils.isEmpty(data.getPackageName()) || StringUtils.isEmpty(data.getVersionCode())) {
                // Without a package name or version code the install state cannot be checked, so
                // the label is download.
                data.setDownOrWatch(context.getResources().getString(R.string.downLoad1));
                return data;
            }

            // 1、获取本地安装包的包名与安装状态
            String packageName = AppUtils.getPackageNameArchive(context, fileName.getPath());
            String packagePackId = data.getPackageName();
            boolean isInstalled = AppUtils.isInstalled(context, packagePackId);
            // An installed package always yields "watch", whether or not the APK file exists.
            if (!fileName.exists() && !isInstalled) {
                // 本地没有下载 本地也没有安装
                data.setDownOrWatch(context.getResources().getString(R.string.downLoad1));
            } else if (fileName.exists() && !isInstalled) {
                // 本地存在但是未安装
                if (packageName == null) {
                    // The file exists but its package name could not be read from the archive, so
                    // it is offered for download again rather than install.
                    data.setDownOrWatch(context.getResources().getString(R.string.downLoad1));
                } else {
                    data.setDownOrWatch(context.getResources().getString(R.string.install));
                }
            } else {
                data.setDownOrWatch(context.getResources().getString(R.string.watch));
            }
        }

        return data;
    }

}
