/*
 * Drives the workbench screen. On construction it draws the cached pre-app list, app list and
 * banners, then requests fresh lists and banners through WorkAppModel and BannerModel. Each list
 * response is saved through WorkBeachModel, redrawn on the UI thread and counted down on a latch.
 * Once both list requests have answered, a background thread caches each app's menus or parameters
 * and the loading indicator is hidden. operateApplication routes a tapped item to a built-in
 * screen by decoded id, to the app store by showType, or by type to an HTML5 page, a native app or
 * a service-number chat.
 */
package com.bramero.vwechat.work.beach.presenter;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.newmail.view.impl.MailLoginActivity;
import com.bramero.vwechat.managecompany.utils.HelpHandler;
import com.bramero.vwechat.migushanpao.MGSPInitUtil;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.im.announcement.AnnouncementListActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.model.IMTopModel;
import com.bramero.vwechat.ui.im.serverno.ServiceNoIMActivity;
import com.bramero.vwechat.ui.im.serverno.util.ServiceNoUtil;
import com.bramero.vwechat.ui.im.work.TaskMainActivity;
import com.bramero.vwechat.ui.im.workCircle.WorkCircleActivity;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.BannerModel;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.util.AppSharedPre;
import com.bramero.vwechat.ui.im.workplatform.util.SortSharedPre;
import com.bramero.vwechat.work.appstore.view.WorkAppStoreActivity;
import com.bramero.vwechat.work.beach.model.WorkBeachModel;
import com.bramero.vwechat.work.beach.model.WorkBeachModelImpl;
import com.bramero.vwechat.work.beach.model.WorkRemindModel;
import com.bramero.vwechat.work.beach.view.WorkBeachView;
import com.bramero.vwechat.work.common.model.WorkAppModel;
import com.bramero.vwechat.work.common.model.WorkAppModelImpl;
import com.bramero.vwechat.work.common.presenter.WorkOperatPresenterImpl;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;
import com.bramero.vwechat.work.search.view.impl.AppSearchActivity;
import com.rennodor.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class WorkBeachPresenterImpl extends WorkOperatPresenterImpl implements WorkBeachPresenter {
    private WorkAppModel appModel;
    private WorkBeachModel beachModel;
    /**
     * Counts the two app-list requests made by loadApps; it is replaced on each loadApps call.
     */
    private CountDownLatch loadLatch;//做配置加载同步回调

    private WorkBeachView view2;

    /**
     * Per-app sort values that refreshApps reads and fills in; the view is given the same
     * instance.
     */
    private SortSharedPre sortPrefs;

    public WorkBeachPresenterImpl(WorkBeachView view2) {
        super(view2);
        this.view2 = view2;
        appModel = new WorkAppModelImpl();
        beachModel = new WorkBeachModelImpl();
        sortPrefs = new SortSharedPre(view2.getActivity());
        view2.setSortPreference((sortPrefs));
        // Cached data is drawn first by initData, then loadApps fetches fresh data whose callbacks
        // redraw over it.
        initData();
        loadApps();
    }

    public void initData() {
        refreshPreApps();
        refreshApps();
        refreshBanner();
    }

    //加载完成 则使其完全显示
    private void checkLoadFinished() {
        // With a latch, calls return early until the count reaches zero, and any call after that
        // goes on; with no latch, every call goes on.
        if (loadLatch != null) {
            loadLatch.countDown();
            if (loadLatch.getCount() > 0) {
                return;
            }
        }
        // Caching runs on its own thread, and the loading indicator is hidden through
        // runOnUiThread.
        new SaveSeveiceTask().start();
        view2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view2.hideLoading2();
            }
        });
    }


    @Override
    public void openAppStore(Boolean isOrder) {
        Intent intent = new Intent(view2.getActivity(), WorkAppStoreActivity.class);
        // Read by WorkAppStoreActivity; operateApplication passes false for showType 2 items.
        intent.putExtra("isOrder", isOrder);
        view2.getActivity().startActivity(intent);
    }

    @Override
    public void onDetach() {
        // Starts AppSearchActivity; no state of this presenter is changed.
        Intent intent = new Intent(view2.getActivity(), AppSearchActivity.class);
        view2.getActivity().startActivity(intent);
    }

    @Override
    public void loadApps() {
        // A count of 2 matches the two list listeners; the banner listener does not count down, so
        // banners never hold back the end of loading.
        loadLatch = new CountDownLatch(2);
        appModel.getDeskApplications(appListListener);
        appModel.getDeskPreApplications(preAppListListener);
        //加载banner图片
        BannerModel.getInstance().initBeeners(bannerListener);
    }

    @Override
    public void refreshBanners() {
        BannerModel.getInstance().initBeeners(bannerListener);
    }


    //刷新banner
    private void refreshBanner() {
        // Shows whatever banners BannerModel currently holds; it is called at start and, through
        // bannerListener, on the UI thread.
        view2.showBanners(BannerModel.getInstance().getBannerBeens());
    }

    //刷新预安装应用
    private void refreshPreApps() {
        final List<CollectionAppDTO> list = beachModel.getPreAppList();
        // A null list from the model becomes an empty one, so the view still gets padded data.
        final List<CollectionAppDTO> removeList = list == null ? new ArrayList<CollectionAppDTO>() : list;
        Iterator<CollectionAppDTO> iterator = removeList.iterator();
        while (iterator.hasNext()) {
            CollectionAppDTO t = iterator.next();
            // Drops any item whose name equals this literal and any item whose hideIcon is 1.
            if ((t.getName() != null && t.getName().equals("IP商务电话")) || t.isHideIcon() == 1) {
                iterator.remove();
            }
        }
        // Sorted by CollectionAppDTO's own ordering before padding, so placeholders stay at the
        // end.
        Collections.sort(removeList);

        //如果size不能被8整除，则补齐占位项
        final int column = 8;
        // Pads to a multiple of 8 with type-3 placeholder items: 13 items give mod 5, so 3 are
        // added for 16, while 16 items get none.
        int mod = removeList.size() % column;
        if (mod > 0) {
            int addCount = column - mod;
            for (int i = 0; i < addCount; i++) {
                removeList.add(new CollectionAppDTO(3));
            }
        }
        view2.showPreApplications(removeList);

        // Sent after every pre-app redraw, so receivers of this action can refresh too.
        view2.getActivity().sendBroadcast(new Intent("com.bramero.vwechat.top"));
    }


    //刷新应用的列表
    private void refreshApps() {
        final List<CollectionAppDTO> list = beachModel.getAppList();
        for (CollectionAppDTO t : list) {
            // -1 means no stored value, so the received sort is saved; otherwise the stored value
            // replaces the received one, so an order kept in sortPrefs survives reloads.
            float sort = sortPrefs.getSort(t.getId());
            if (sort != -1) {
                t.setSort(sort);
            } else {
                sortPrefs.saveSort(t.getId(), t.getSort());
            }

            // These three names are handed to IMTopModel before filtering, so a hidden item is
            // still handed over.
            if ("OA办公".equals(t.getName())) {
                IMTopModel.getInstance().setOA(t);
            } else if ("公司会议".equals(t.getName())) {
                IMTopModel.getInstance().setCompanyMeeting(t);

            } else if ("一线直通车".equals(t.getName())) {
                IMTopModel.getInstance().setOneLineTrain(t);
            }

        }
        Iterator<CollectionAppDTO> iterator = list.iterator();
        while (iterator.hasNext()) {
            CollectionAppDTO t = iterator.next();
            if ((t.getName() != null && t.getName().equals("IP商务电话")) || t.isHideIcon() == 1) {
                iterator.remove();
            }
        }
        // Sorted before the single type-2 item is appended, so that item always follows the real
        // apps and comes before any placeholders.
        Collections.sort(list);
        list.add(new CollectionAppDTO(2));
        //如果size不能被4整除，则补齐占位项
        int column = 4;
        // Padding counts the appended item: 6 visible apps plus it make 7, mod 3, so 1 placeholder
        // brings the list to 8.
        int mod = list.size() % column;
        if (mod > 0) {
            int addCount = column - mod;
            for (int i = 0; i < addCount; i++) {
                list.add(new CollectionAppDTO(3));
            }
        }
        view2.showDeskApplications(list);
    }


    //广播消息 以做相关刷新
    @Override
    public void handleIntent(Intent intent) {
        // The incoming intent is not read. One Intent is reused, so when both flags are unset the
        // first broadcast carries type 10 and the second type 12.
        Intent toolbarIntent = new Intent("com.bramero.vwechat.V2");
        if (!WorkRemindModel.isRemindRead("3")) {
            toolbarIntent.putExtra("type", 10);
            view2.getActivity().sendBroadcast(toolbarIntent);
        }
        if (!WorkRemindModel.isRemindRead("2")) {
            toolbarIntent.putExtra("type", 12);
            view2.getActivity().sendBroadcast(toolbarIntent);
        }

        Intent intent2 = new Intent("com.bramero.vwechat.V1");
        intent2.putExtra("type", 21);
        // isHasNew is true when any of remind keys 1 to 7 is set for the member.
        intent2.putExtra("isHasNew", WorkRemindModel.hasRedDot());
        view2.getActivity().sendBroadcast(intent2);
        view2.hideLoading();
    }


    @Override
    public void operateApplication(CollectionAppDTO dto) {
        int type = dto.getType();
        // Built-in entries are recognised by their decoded id; any other id falls through to
        // showType and then to type.
        String id = IMServiceNoUtil.decode(dto.getId());
        if ("1".equals(id)) {//企业圈
            Intent intent = new Intent(view2.getActivity(), WorkCircleActivity.class);
            view2.getActivity().startActivity(intent.putExtra("position", 0));
        } else if ("2".equals(id)) {//公司公告
            Intent intent = new Intent(view2.getActivity(), AnnouncementListActivity.class);
            view2.getActivity().startActivity(intent.putExtra("position", 0));
        } else if ("3".equals(id)) {//任务
            Intent intent = new Intent(view2.getActivity(), TaskMainActivity.class);
            view2.getActivity().startActivity(intent.putExtra("position", 0));
        } else if ("4".equals(id)) {//ip电话
            dto.setImgUrlLocal(R.drawable.ip_phone_icon);
            view2.hideLoading();
            // Sets a flag keyed by the current login number in HelpHandler's preferences file
            // before the call screen starts.
            view2.getActivity().getSharedPreferences(VWeChatApplication.getInstance().checkToOle(HelpHandler.class.getName()), Context.MODE_PRIVATE).edit()
                    .putBoolean("TYPE_VOIPCALL_NEW_STEP_BUTTON" + LoginUtil.getLN(), true).apply();
            CallMemPickAndStartActivity.startIpCall(view2.getActivity());
            CommonReq.getInstance(view2.getActivity()).reqLogIntf("10");
        } else if ("5".equals(id)) {//会议
            CallMemPickAndStartActivity.start(view2.getActivity());
        } else if ("6".equals(id)) {//邮箱
            CommonReq.getInstance(view2.getActivity()).reqLogIntf("4");
            view2.getActivity().startActivity(new Intent(view2.getActivity(), MailLoginActivity.class).putExtra("position", 0));
        } else if ("7".equals(id)) {
            MGSPInitUtil.initShanpaoAndStart(view2.getActivity());
            CommonReq.getInstance(view2.getActivity()).reqLogIntf("12");
        } else if (dto.getShowType() == 2) {//进到应用商店
            openAppStore(false);
        } else {
            switch (type) {
                case 2: {
                    SNManage.getInstance().openHTML5(view2.getActivity(), dto);
                    break;
                }
                case 1: {
                    // An installed native app is opened; otherwise its detail screen is opened
                    // with the decoded id.
                    boolean isInstall = AppUtils.isInstalled(view2.getActivity(), dto.getPackageName());
                    if (isInstall) {
                        SNManage.getInstance().watch(view2.getActivity(), dto);
                    } else {
                        view2.getActivity().startActivity(new Intent(view2.getActivity(), AppDetailActivity.class)
                                .putExtra("appId", IMServiceNoUtil.decode(dto.getId())));
                    }
                    break;
                }
                case 3: {
                    String serviceNoId = dto.getId();
                    // The app config is saved only when no conversation list entry exists for this
                    // id and member.
                    if (MessageManager.getInstance(view2.getActivity()).getListInfoByListId(serviceNoId, LoginUtil.getMemberID()) == null) {
                        saveAppConfig(dto);
                    }
                    Intent intent = new Intent(view2.getActivity(), ServiceNoIMActivity.class)
                            .putExtra("app_id", dto.getId()).putExtra("app_name", dto.getName())
                            .putExtra("app_url", dto.getLogo()).putExtra("req_type", dto.getIsSystemApp() == 1 ? "system" : "corp")
                            .putExtra("SN_TYPE", dto.getType()).putExtra("SN_MENU", dto.getSquareMenuVos());

                    // paramStr is attached only when paramFlag is not "0".
                    if (!dto.getParamFlag().equals("0")) {
                        intent.putExtra("paramStr", dto.getParamList());
                    }
                    view2.getActivity().startActivity(intent);
                    break;
                }
            }
        }
    }

    private void saveAppConfig(CollectionAppDTO appDto) {
        // Only the type-3 branch of operateApplication calls this, so this first branch is the one
        // taken and the menus are cached under the id plus "_SN".
        if (appDto.getType() == 3) {
            ACache.get().put(appDto.getId() + "_SN", appDto.getSquareMenuVos());
        } else if (!appDto.getParamFlag().equals("0")) {
            AppSharedPre sp = new AppSharedPre(view2.getActivity());
            sp.saveApp(appDto.getId(), appDto.getParamList());
        }
        ServiceNoUtil.removeDeletedSnId(appDto.getId(),view2.getActivity());
        ServiceNoUtil.updateCollectionAppListInfo(appDto);
    }

    // 在子线程中缓存各应用的配置
    private class SaveSeveiceTask extends Thread {
        @Override
        public void run() {
            // Joins the stored app list and pre-app list; each read has its own try, so one
            // failing read does not drop the other.
            List<CollectionAppDTO> list = new ArrayList<>();
            try {
                List<CollectionAppDTO> preAppList = beachModel.getAppList();
                list.addAll(preAppList);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                List<CollectionAppDTO> moreAppList = beachModel.getPreAppList();
                list.addAll(moreAppList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With nothing stored there is nothing to cache, and savaSNList is skipped.
            if (!list.isEmpty()) {

                ACache cache = ACache.create();

                AppSharedPre sp = new AppSharedPre(view2.getActivity());
                //将每个数据存入
                for (CollectionAppDTO appDto : list) {
                    // A try around each item keeps one bad entry from stopping the rest; the cache
                    // and config steps match saveAppConfig.
                    try {
                        if (appDto.getType() == 3) {
                            cache.put(appDto.getId() + "_SN", appDto.getSquareMenuVos());
                        } else if (!appDto.getParamFlag().equals("0")) {
                            sp.saveApp(appDto.getId(), appDto.getParamList());
                        }
                        ServiceNoUtil.removeDeletedSnId(appDto.getId(), view2.getActivity());
                        ServiceNoUtil.updateCollectionAppListInfo(appDto);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // The combined list, apps first and then pre-apps, goes to SNManage as one
                    // JSON string.
                    SNManage.getInstance().savaSNList(JSON.toJSONString(list));
                    String memberId = LoginUtil.getMemberID();
                    List<String> serviceIds = MessageManager.getInstance(view2.getActivity()).getListInfosServiceNo(memberId);
                    for (String id : serviceIds) {
                        if (!list.contains(new CollectionAppDTO(id))) {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private BannerModel.OnBannerLoadedListener bannerListener = new BannerModel.OnBannerLoadedListener() {
        @Override
        public void onBannerLoaded() {
            // BannerModel reports new banners here, and the redraw is posted to the UI thread.
            view2.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshBanner();
                }
            });
        }
    };

    private IRequestListener appListListener = new IRequestListener() {
        @Override
        public void onSuccess(Object t) {
            JSONObject result = (JSONObject) t;
            // The list is saved before the redraw is posted and before the count-down, so both
            // refreshApps and SaveSeveiceTask read the new data.
            beachModel.saveApps(result.getString("squareInfoList"));
            view2.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshApps();
                }
            });
            checkLoadFinished();
        }

        @Override
        public void onFailed(Object errorMessage) {
            // A failure still counts down, so loading ends even when a request fails.
            checkLoadFinished();
        }
    };


    private IRequestListener preAppListListener = new IRequestListener() {
        @Override
        public void onSuccess(Object t) {
            JSONObject result = (JSONObject) t;
            // functionList goes through savePreApps, which encodes ids and records the customer
            // entry before storing.
            beachModel.savePreApps(result.getString("functionList"));
            view2.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshPreApps();
                }
            });
            checkLoadFinished();
        }

        @Override
        public void onFailed(Object errorMessage) {
            // As with the app list, a failure counts down so the latch can still reach zero.
            checkLoadFinished();
        }
    };

}
