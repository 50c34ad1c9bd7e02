/*
 * Connects the search view to WorkAppSearchModelImpl and decides how a chosen app is opened. The
 * model's callbacks arrive through the listener field, which turns onStart into showLoading and
 * onAppListLoaded into hideLoading followed by showResults. openApp picks its action from the
 * app's type.
 */
package com.bramero.vwechat.work.search.presenter.impl;

import android.content.Context;
import android.content.Intent;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.serverno.ServiceNoIMActivity;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;
import com.bramero.vwechat.work.search.model.WorkAppSearchModel;
import com.bramero.vwechat.work.search.model.impl.WorkAppSearchModelImpl;
import com.bramero.vwechat.work.search.presenter.WorkAppSearchPresenter;
import com.bramero.vwechat.work.search.view.WorkAppSearchView;
import com.rennodor.utils.AppUtils;

import java.util.List;

public class WorkAppSearchPresenterImpl implements WorkAppSearchPresenter {

    private final WorkAppSearchModel model;
    private final WorkAppSearchView view;
    /**
     * Built during field initialization, before the constructor body runs, so it exists when the
     * model is created with it; it reads view only when called, so the view assigned in the
     * constructor is in place by the first callback.
     */
    private final WorkAppSearchModelImpl.IBusinessListener listener = new WorkAppSearchModelImpl.IBusinessListener() {
        @Override
        public void onStart() {
            view.showLoading();
        }

        @Override
        public void onAppListLoaded(List appList, String ftpPassword, String ftpUsername, String ftpIp, String ftpPort) {
            view.hideLoading();
            view.showResults(appList, ftpPassword, ftpUsername, ftpIp, ftpPort);
        }
    };

    public WorkAppSearchPresenterImpl(WorkAppSearchView view) {
        this.view = view;
        model = new WorkAppSearchModelImpl(listener);
    }

    @Override
    public void searchApps(String query) {
        model.searchApps(query);
    }

    @Override
    public void openApp(CollectionAppDTO app, Context ctx) {
        // Types 1, 2 and 3 each have their own branch; any other type value does nothing.
        switch (app.getType()) {
            case 1:
                // For type 1, an installed package goes to SNManage.watch; if it is missing, only
                // a preset app (getPreset() == 1) opens AppDetailActivity, and otherwise nothing
                // happens.
                if (AppUtils.isInstalled(ctx, app.getPackageName())) {
                    SNManage.getInstance().watch(ctx, app);
                } else if (app.getPreset() == 1) {
                    ctx.startActivity(new Intent(ctx,
                            AppDetailActivity.class).putExtra("appId", app.getId()));
                }
                break;
            case 2:
                SNManage.getInstance().openHTML5(ctx, app);
                break;
            case 3:

                MessageManager.getInstance(ctx)
                        .getListInfoByListId(app.getId(), LoginUtil.getMemberID());

                Intent mIntent = new Intent(ctx, ServiceNoIMActivity.class);
                mIntent.putExtra("app_id", app.getId());
                mIntent.putExtra("app_name", app.getName());
                mIntent.putExtra("app_url", app.getLogo());
                // An isSystemApp of 1 sends "system"; every other value, such as 0, sends "corp".
                mIntent.putExtra("req_type",
                        app.getIsSystemApp() == 1 ? "system" : "corp");
                mIntent.putExtra("SN_TYPE", app.getType());
                mIntent.putExtra("SN_MENU", app.getSquareMenuVos());
                // paramStr is attached only when paramFlag is anything other than "0".
                if (!app.getParamFlag().equals("0"))
                    mIntent.putExtra("paramStr", app.getParamList());
                ctx.startActivity(mIntent);
                break;
        }
    }
}
