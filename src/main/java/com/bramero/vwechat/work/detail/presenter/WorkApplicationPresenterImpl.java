/*
 * Connects the app detail screen to its models. User actions go straight to a
 * WorkApplicationModelImpl, which reports back through an IBusinessListener that this class turns
 * into view calls. When that model reports an error, a second model, WorkAppModelImpl, fetches the
 * app detail again by id. The reply either shows the app and hands it back to the first model, or
 * shows a message and closes the page. Opening an app is handled here directly, branching on the
 * app type.
 */
package com.bramero.vwechat.work.detail.presenter;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.serverno.ServiceNoIMActivity;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.work.common.model.WorkAppModel;
import com.bramero.vwechat.work.common.model.WorkAppModelImpl;
import com.bramero.vwechat.work.detail.model.WorkApplicationModel;
import com.bramero.vwechat.work.detail.model.WorkApplicationModelImpl;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;
import com.bramero.vwechat.work.detail.view.WorkApplicationView;
import com.rennodor.utils.AppUtils;

public class WorkApplicationPresenterImpl implements WorkApplicationPresenter {
    private final WorkAppModel workAppModel = new WorkAppModelImpl();

    private final WorkApplicationView view;

    private final WorkApplicationModel model;

    /**
     * The activity is both the view and, in onAttendChanged, the page that gets closed. The detail
     * model starts from whatever app the activity already holds, which may be null.
     */
    public WorkApplicationPresenterImpl(final AppDetailActivity activity, CollectionAppDTO application) {
        view = activity;
        model = new WorkApplicationModelImpl(application, new WorkApplicationModelImpl.IBusinessListener() {
            @Override
            public void onApplicationLoaded(CollectionAppDTO application) {
                view.hideLoading();
                // No detail object is passed; the activity's showAppDetail reads only the app
                // argument.
                view.showAppDetail(null, application);
            }

            @Override
            public void onApplicationRemoved() {
                view.hideFollowButton();
            }

            @Override
            public void setAttendButtonText(String text) {
                view.setStartButtonText(text);
            }

            @Override
            public void onError(String appId) {
                // A second fetch by id decides the outcome: the page either shows the app or
                // closes with a message.
                workAppModel.getApplicationDetail(appId, new IRequestListener() {
                    @Override
                    public void onFailed(Object o) {
                        HttpResponse response = (HttpResponse) o;
                        String responseCode = response.getResponseCode();
                        String message;

                        // Code -1056 gets its own message and every other failure code shares a
                        // general one. Either way loading ends and the page closes.
                        if(Integer.parseInt(responseCode) == -1056) {
						    message = "本应用已下架";
                        } else {
						    message = "加载出错";
                        }

						view.hideLoading();
						view.showToast(message);
						view.closePage();
                    }

                    @Override
                    public void onSuccess(Object o) {
                        JSONObject response = (JSONObject) o;
                        // The app arrives as a JSON string under appDetailInfo. A null parse
                        // result ends the page with the general error below.
                        CollectionAppDTO application = JSON.parseObject(response.getString("appDetailInfo"), CollectionAppDTO.class);
                        if(null == application) {
                            view.hideLoading();
                            view.showToast("加载出错");
                            view.closePage();
                            return;
                        }

                        // Only status 2 shows the app. It is saved in SNManage, displayed, and
                        // then passed to the detail model through setApplication.
                        if(application.getStatus() == 2) {
                            SNManage.getInstance().savaSNObject(application);
                            view.hideLoading();
                            view.showAppDetail(null, application);
                            model.setApplication(application);
                        } else {
                            String errorMsg;
                            // Type 3 gets its own message, while types 1, 2 and any other type
                            // share one. In every non-2 case the app is removed from SNManage
                            // before the page closes.
                            switch (application.getType()) {
                                case 1:
                                case 2:
                                    errorMsg = "本应用已下架";
                                    break;
                                case 3:
                                    errorMsg = "本服务号已下架";
                                    break;
                                default:
                                    errorMsg = "本应用已下架";
                                    break;
                            }
                            SNManage.getInstance().removeSNObject(application);
                            view.hideLoading();
                            view.showToast(errorMsg);
                            view.closePage();
                        }
                    }
                });
            }

            @Override
            public void onAttendChanged() {
                activity.closePage();
            }

            @Override
            public void showToast(String message) {
                view.showToast(message);
            }

            @Override
            public void onAttendOpened() {
                view.showFollowButton();
            }
        });
    }

    @Override
    public void loadAppDetail(String appId) {
        model.loadApplication(appId);
    }

    @Override
    public void toggleFollow() {
        model.toggleAttend();
    }

    @Override
    public void cancelRequest() {
        // The activity's LoadingCancelListener reaches the model's release through this method.
        model.release();
    }

    @Override
    public void download() {
        model.showDownloadUnsupported();
    }

    @Override
    public void openApp(CollectionAppDTO application, Context context) {
        // Each type launches a different target. Any type other than 1, 2 or 3 does nothing.
        switch (application.getType()) {
            case 1:
                // An installed apk app opens through SNManage. An uninstalled one reopens this
                // detail page by id only when preset is 1; otherwise the call does nothing.
                if(AppUtils.isInstalled(context, application.getPackageName())) {
                    SNManage.getInstance().watch(context, application);
                } else {
                    if(application.getPreset() == 1){
                        context.startActivity(new Intent(context, AppDetailActivity.class).putExtra("appId",application.getId()));
                    }
                }
                break;
            case 2:
                SNManage.getInstance().openHTML5(context, application);
                break;
            case 3:
                MessageManager.getInstance(context).getListInfoByListId(application.getId(),
                        LoginUtil.getMemberID());
                // The chat screen receives id, name, logo, type and menu. req_type is derived from
                // isSystemApp, and 1 maps to system.
                Intent intent = new Intent(context, ServiceNoIMActivity.class)
                        .putExtra("app_id", application.getId())
                        .putExtra("app_name", application.getName())
                        .putExtra("app_url", application.getLogo())
                        .putExtra("req_type", application.getIsSystemApp() == 1 ? "system"
                                : "corp")
                        .putExtra("SN_TYPE", application.getType())
                        .putExtra("SN_MENU", application.getSquareMenuVos());
                // Extra parameters are attached only when paramFlag is anything other than "0".
                if (!application.getParamFlag().equals("0")) {
                    intent.putExtra("paramStr", application.getParamList());
                }
                context.startActivity(intent);
                break;
        }
    }
}
