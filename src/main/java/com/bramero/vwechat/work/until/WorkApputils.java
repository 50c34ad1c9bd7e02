package com.bramero.vwechat.work.until;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.task.RequestFactor;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.work.common.bean.AppOptBean;

import java.io.File;

/**
 * Work app helpers: where an app's downloaded apk lies, and unfollowing an app (1902).
 */
public class WorkApputils {
    private static final WorkApputils instance = new WorkApputils();

    public static WorkApputils getInstance() {
        return instance;
    }

    /** The downloaded apk of the app (named as the last part of its ftpUrl), null when it isn't there. */
    public String getApkPath(CollectionAppDTO app) {
        String name = app.getFtpUrl();
        if (name == null || name.isEmpty()) {
            return null;
        }
        File apk = new File(Constant.myApplicationPath + "ApplicationPreset", name.substring(name.lastIndexOf("/") + 1));
        return apk.exists() ? apk.getAbsolutePath() : null;
    }

    /** Unfollows the app; the listener hears back on the request's thread. */
    public void removeAttend(final CollectionAppDTO app, final AppAttendListener listener) {
        AppOptBean bean = new AppOptBean();
        bean.setUserId(LoginUtil.getMemberID());
        bean.setAppId(app.getId());
        bean.setOptType(AppOptBean.OPT_TYPE_UNATTEND);
        RequestFactor.sendRequest(new IRequestListener() {
            @Override
            public void onSuccess(Object obj) {
                listener.onAttendSuccess(app);
            }

            @Override
            public void onFailed(Object obj) {
                listener.onAttendFailed();
            }
        }, bean, "1902");
    }
}
