/*
 * Turns service-number data into on-screen rows, launch URLs and cached chat-list records. Two row
 * builders fill a LinearLayout, one from JSON objects and one from NewsItem objects. A click on a
 * row appends user parameters through buildFunctionUrlParams or buildUrlParams and then opens
 * UnifiedBrowserActivity. loadAppInfoList and parseAppInfoList parse an app-catalogue JSON string
 * into AppInfo lists, memoised in the application's mapPreset under that same string, and on the
 * way they fill the shared html5Param map and call saveServiceNoListInfo for each service-number
 * entry. Deleted ids live in the ACache key DEL_SNIDS, which deleteServiceNo extends and the
 * removeDeleted methods shrink.
 */
package com.bramero.vwechat.ui.im.serverno.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.model.NewsItem;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.applicationSequare.ParseJSONTools;
import com.bramero.vwechat.ui.im.BaseIMActivity;
import com.bramero.vwechat.ui.im.announcement.util.AESUtil;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.serverno.model.AppInfo;
import com.bramero.vwechat.ui.im.serverno.model.EnterpriseApp;
import com.bramero.vwechat.ui.im.workCircle.model.WorkModel;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.util.DownImgUtil;
import com.bramero.vwechat.work.beach.model.WorkBeachModelImpl;
import com.rennodor.utils.DensityUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务号工具类
 */
public class ServiceNoUtil {

    /**
     * 添加服务号消息
     * 
     * @param json
     * @param group_publish_service_no
     * @param appName
     */
    public static void addJsonServiceNoViews(final BaseIMActivity imActivity, List json, LinearLayout group_publish_service_no, final String appId,
            final String menuId, String appName){
        // 移除之前的消息
        group_publish_service_no.removeAllViews();
        // Any exception ends the whole build. Rows added before the failure stay in the layout,
        // but none of them get a click listener, because listeners are attached only in the second
        // loop below.
        try {
            // Keeps every row so the second loop can attach listeners after all rows exist. The
            // length equals json.size(), so an empty list draws nothing and attaches nothing.
            LinearLayout[] click_publish_service_item = new LinearLayout[json.size()];
            for (int i = 0; i < json.size(); i++) {
                // Each element must be an org.json JSONObject. Any other type throws
                // ClassCastException and jumps to the catch.
                JSONObject jsonItem = (JSONObject) json.get(i);

                // 消息分割线
                LinearLayout lineLayout = new LinearLayout(imActivity);
                lineLayout.setBackgroundResource(R.drawable.line_info);
                // A 0.5dp divider goes in before each row, so n items produce 2n children, with a
                // divider first and a row last.
                group_publish_service_no.addView(lineLayout, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(imActivity, 0.5f)));

                // 消息主体
                click_publish_service_item[i] = new LinearLayout(imActivity);
                click_publish_service_item[i].setOrientation(LinearLayout.HORIZONTAL);
                // 垂直居中
                click_publish_service_item[i].setGravity(Gravity.CENTER_VERTICAL);
                click_publish_service_item[i].setBackgroundResource(R.drawable.item_click_title);
                // 设置点击消息跳转的链接
                click_publish_service_item[i].setTag(R.id.tag_1, jsonItem.getString("clickUrl"));
                // id is optional. An item without it ends up with an empty-string newsID in the
                // browser intent.
                String id = "";
                try {
                    id = jsonItem.getString("id");
                } catch (Exception e) {
                    // 没有id时使用空串
                }
                click_publish_service_item[i].setTag(R.id.tag_2, id);

                click_publish_service_item[i].setPadding(DensityUtils.dp2px(imActivity, 10), 0, DensityUtils.dp2px(imActivity, 10), 0);

                // 标题
                TextView tv_title = new TextView(imActivity);
                // The title is added with width 0 and weight 1, so it fills whatever width the
                // 50dp image and its 8dp margin leave. It wraps to at most two lines and ends in
                // an ellipsis.
                tv_title.setGravity(Gravity.CENTER_VERTICAL);
                tv_title.setMaxLines(2);
                tv_title.setEllipsize(TextUtils.TruncateAt.END);
                tv_title.setText(LoginUtil.getTranscoding(jsonItem.getString("titleDesc")));
                // The one-argument setTextSize uses sp units, the same as the explicit
                // COMPLEX_UNIT_SP form in addNewsItemViews.
                tv_title.setTextSize(16);
                tv_title.setTextColor(Color.parseColor("#2A2A2A"));
                // 消息标题
                click_publish_service_item[i].addView(tv_title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

                // 图片
                ImageView imageView_logo = new ImageView(imActivity);
                // 1.获取mUrl
                String mUrl = jsonItem.getString("titlePicUrl");
                // 2:通过mUrl获取缓存bitmap
                Bitmap bitmap = ACache.get(imActivity, true).getAsBitmap(mUrl);
                // There are three cases. With a URL and no cached bitmap, the placeholder is shown
                // and a download is started. With a cached bitmap, it is used directly. With an
                // empty URL, whatever the cache returned is set, which may be null and leaves the
                // image blank.
                if (!StringUtils.isEmpty(mUrl) && (bitmap == null)) {
                    // 3：判断mUrl不为空并且bitmap为null则设置默认值图片
                    bitmap = ((BitmapDrawable) ContextCompat.getDrawable(imActivity, R.drawable.empty_photo)).getBitmap();
                    imageView_logo.setImageBitmap(bitmap);
                    synchronized (imActivity) {
                        // 4：从网络上下载图片设置给imageView_logo
                        DownImgUtil.downloadToImageView(imActivity, imageView_logo, mUrl);
                    }
                } else {
                    imageView_logo.setImageBitmap(bitmap);
                }

                // 设置图片类型
                imageView_logo.setScaleType(ScaleType.FIT_XY);
                // The image is a fixed 50x50dp square. FIT_XY stretches any source to it without
                // keeping the aspect ratio.
                LayoutParams paramview_logo = new LayoutParams(DensityUtils.dp2px(imActivity, 50), DensityUtils.dp2px(imActivity, 50));
                paramview_logo.setMargins(DensityUtils.dp2px(imActivity, 8), 0, 0, 0);
                // 消息 图像外边框
                click_publish_service_item[i].addView(imageView_logo, paramview_logo);

                // Each row is a fixed 60dp tall, enough for the 50dp image and a two-line title.
                LayoutParams paramsService_item = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(imActivity, 60));
                // 消息主体添加到LL上
                group_publish_service_no.addView(click_publish_service_item[i], paramsService_item);
            }

            // 服务号消息点击事件
            for (int i = 0; i < click_publish_service_item.length; i++) {
                // The listener reads the URL and id from the clicked view's tags instead of
                // capturing loop variables, so each row opens its own link.
                click_publish_service_item[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Concatenating with "" turns a null tag into the text "null" rather than
                        // throwing.
                        String url = v.getTag(R.id.tag_1) + "";
                        String newsId = v.getTag(R.id.tag_2) + "";
                        // Function apps always get the fixed user parameters. Other apps get
                        // parameters only when the activity's serviceNoId is not "0".
                        if(WorkBeachModelImpl.isFunction(appId)){
							//功能的固定的参数
							url += buildFunctionUrlParams(imActivity,url);
						}else{
							// serviceNoId is passed as the JSON list of parameter names that
							// buildUrlParams parses; "0" means no parameters are appended.
							if (!imActivity.serviceNoId.equals("0")) {
							    url += buildUrlParams(imActivity, imActivity.serviceNoId, url,appId);
							}
						}
                        // The extras are read by UnifiedBrowserActivity. Both hide flags are
                        // always true for service-number news.
                        Intent intent = new Intent(imActivity, UnifiedBrowserActivity.class);
                        intent.putExtra("url",url);//新闻路径
                        intent.putExtra("app_name",appName);//新闻app_name
                        intent.putExtra("app_id",appId);//跟后台打交道的app_id
                        intent.putExtra("req_type",menuId);//跟后台打交道的menuId
                        intent.putExtra("newsID",newsId);//新闻ID
                        intent.putExtra("hideRight",true);
                        intent.putExtra("hideFunction2",true);
                        // The browser is started before the usage report. Here the report sends
                        // appId unchanged, while addNewsItemViews sends the IMServiceNoUtil.decode
                        // form.
                        imActivity.startActivity(intent);

                        // 上报服务号使用
                        checkUpAddressUtil.reportAsync(LoginUtil.getMemberID(imActivity), "服务号", "4", menuId, appId);
                    }
                });
            }
        } catch (Exception e) {
            // Failures are only printed. The caller gets whatever rows were built up to the
            // failure point.
            e.printStackTrace();
        }
    }
    /**
     * 添加服务号消息
     * 
     * @param json
     * @param group_publish_service_no
     * @param appName
     */
    public static void addNewsItemViews(final BaseIMActivity imActivity, List json, LinearLayout group_publish_service_no, final String appId,
            final String menuId, String appName){
        // 移除之前的消息
        group_publish_service_no.removeAllViews();
        // Same layout and click handling as addJsonServiceNoViews, but each element is a NewsItem,
        // so no key lookups can throw during the build.
        try {
            LinearLayout[] click_publish_service_item = new LinearLayout[json.size()];
            for (int i = 0; i < json.size(); i++) {
                // Elements must be NewsItem instances. Anything else throws ClassCastException,
                // which is caught below.
                NewsItem item = (NewsItem) json.get(i);

                // 消息分割线
                LinearLayout lineLayout = new LinearLayout(imActivity);
                lineLayout.setBackgroundResource(R.drawable.line_info);
                group_publish_service_no.addView(lineLayout, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(imActivity, 0.5f)));

                // 消息主体
                click_publish_service_item[i] = new LinearLayout(imActivity);
                click_publish_service_item[i].setOrientation(LinearLayout.HORIZONTAL);
                // 垂直居中
                click_publish_service_item[i].setGravity(Gravity.CENTER_VERTICAL);
                click_publish_service_item[i].setBackgroundResource(R.drawable.item_click_title);
                // 设置点击消息跳转的链接
                click_publish_service_item[i].setTag(R.id.tag_1, item.getUrl());
                click_publish_service_item[i].setTag(R.id.tag_2, item.getId());

                click_publish_service_item[i].setPadding(DensityUtils.dp2px(imActivity, 10), 0, DensityUtils.dp2px(imActivity, 10), 0);

                // 标题
                TextView tv_title = new TextView(imActivity);
                tv_title.setGravity(Gravity.CENTER_VERTICAL);
                tv_title.setMaxLines(2);
                tv_title.setEllipsize(TextUtils.TruncateAt.END);
                tv_title.setText(item.getTitle());
                tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv_title.setTextColor(Color.parseColor("#2A2A2A"));
                // 消息标题
                click_publish_service_item[i].addView(tv_title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

                // 图片
                ImageView imageView_logo = new ImageView(imActivity);
                // 1.获取mUrl
                String mUrl = item.getPicUrl();
                // 2:通过mUrl获取缓存bitmap
                Bitmap bitmap = ACache.get(imActivity, true).getAsBitmap(mUrl);
                // Same three cases as in addJsonServiceNoViews: placeholder plus download, cached
                // bitmap, or a possibly null bitmap when the URL is empty.
                if (!StringUtils.isEmpty(mUrl) && (bitmap == null)) {
                    // 3：判断mUrl不为空并且bitmap为null则设置默认值图片
                    bitmap = ((BitmapDrawable) ContextCompat.getDrawable(imActivity, R.drawable.empty_photo)).getBitmap();
                    imageView_logo.setImageBitmap(bitmap);
                    synchronized (imActivity) {
                        // 4：从网络上下载图片设置给imageView_logo
                        DownImgUtil.downloadToImageView(imActivity, imageView_logo, mUrl);
                    }
                } else {
                    imageView_logo.setImageBitmap(bitmap);
                }

                // 设置图片类型
                imageView_logo.setScaleType(ScaleType.FIT_XY);
                LayoutParams paramview_logo = new LayoutParams(DensityUtils.dp2px(imActivity, 50), DensityUtils.dp2px(imActivity, 50));
                paramview_logo.setMargins(DensityUtils.dp2px(imActivity, 8), 0, 0, 0);
                // 消息 图像外边框
                click_publish_service_item[i].addView(imageView_logo, paramview_logo);

                LayoutParams paramsService_item = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(imActivity, 60));
                // 消息主体添加到LL上
                group_publish_service_no.addView(click_publish_service_item[i], paramsService_item);
            }

            // 服务号消息点击事件
            for (int i = 0; i < click_publish_service_item.length; i++) {
                click_publish_service_item[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = v.getTag(R.id.tag_1) + "";
                        String newsId = v.getTag(R.id.tag_2) + "";
                        // Function apps always get the fixed user parameters. Other apps get
                        // parameters only when the activity's serviceNoId is not "0".
                        if(WorkBeachModelImpl.isFunction(appId)){
							//功能的固定的参数
							url += buildFunctionUrlParams(imActivity,url);
						}else{
							if (!imActivity.serviceNoId.equals("0")) {
							    url += buildUrlParams(imActivity, imActivity.serviceNoId, url,appId);
							}
						}

                        // The intent extras match addJsonServiceNoViews. The browser receives
                        // appId unchanged, while the report below sends
                        // IMServiceNoUtil.decode(appId).
                        Intent intent = new Intent(imActivity, UnifiedBrowserActivity.class);
                        intent.putExtra("url",url);//新闻路径
                        intent.putExtra("app_name",appName);//新闻app_name
                        intent.putExtra("app_id",appId);//跟后台打交道的app_id
                        intent.putExtra("req_type",menuId);//跟后台打交道的menuId
                        intent.putExtra("newsID",newsId);//新闻ID
                        intent.putExtra("hideRight",true);
                        intent.putExtra("hideFunction2",true);
                        imActivity.startActivity(intent);

                        // 上报服务号使用
                        checkUpAddressUtil.reportAsync(LoginUtil.getMemberID(imActivity), "服务号", "4", menuId, IMServiceNoUtil.decode(appId));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加到登录态应用列表，并去重
     * 
     * @param workModel
     */
    public static void addLoginWorkModel(WorkModel workModel) {
		// The list object is shared through the application singleton, so appending here changes
		// it for every holder of the reference.
		List<WorkModel> byLoginList = VWeChatApplication.getInstance().byLoginList;
		byLoginList.add(workModel);
		//去重
		Set<WorkModel> listTemp = new HashSet<WorkModel>();
		// De-duplication depends on WorkModel equals and hashCode. Existing entries are added to
		// the set first, and HashSet.add never replaces an equal element, so a new model equal to
		// an existing one is dropped.
		listTemp.addAll(byLoginList);
		// Clear and addAll refill the same list instance rather than replacing it. The resulting
		// order follows HashSet iteration, not insertion order.
		VWeChatApplication.getInstance().byLoginList.clear();
		VWeChatApplication.getInstance().byLoginList.addAll(listTemp);
    }

    /**
     * 解析应用信息JSON，企业应用会先清除缓存的服务号信息
     * 
     * @param mUrl
     * @param type
     * @param isCorp
     * @return
     */

    public static List loadAppInfoList(String mUrl, final String type, boolean isCorp) {
        // The memo is keyed by the full JSON text. A non-empty cached list is returned as is and
        // skips every side effect below, including html5Param, saveServiceNoListInfo and the
        // SNINFO cache. An empty cached list is parsed again.
        List<AppInfo> mAppList = VWeChatApplication.getInstance().mapPreset.get(mUrl);
        if(mAppList != null && mAppList.size() != 0){
            return mAppList;
        }else{
            mAppList = new ArrayList<AppInfo>();
        }
        // 缓存中的服务号信息
        ACache singleACache = ACache.get(VWeChatApplication.getApplication());
        // Accumulates service-number ids as "id;" runs, to be stored back under type_SNINFO.
        StringBuilder sNids = new StringBuilder();
        //解析之前先删除企业缓存信息
        if(isCorp){
            // For enterprise data the old id list is dropped first, so SNINFO is rebuilt only from
            // this JSON. For system data, new ids are appended to the ids already stored.
            singleACache.remove(type+"_SNINFO");
        }
        // 注意不要写成了type+"SNINFO"
        String SnInfo = singleACache.getAsString(type+"_SNINFO");
        if (SnInfo == null) {
            SnInfo = "";
        }
        // The builder is still empty here, and an empty string contains only the empty string. So
        // any non-empty cached list is appended, and sNids starts out equal to the cached value in
        // every case.
        if (!sNids.toString().contains(SnInfo)) {
            sNids.append(SnInfo);
        }
        
        try {
            // mUrl holds the JSON text itself, not an address.
            JSONObject jo = new JSONObject(mUrl);
            // Sections are handled in the fixed order apk, html5, serviceNo, and typeIndex 1 to 3
            // becomes each AppInfo's type string. A missing section makes getJSONObject throw.
            // That skips this and all later sections, but the apps already collected are kept.
            String[] url_type = { "apk", "html5", "serviceNo" };
            for (int typeIndex = 1; typeIndex <= 3; typeIndex++) {
                JSONObject ja2 = jo.getJSONObject(url_type[typeIndex - 1]);
                JSONArray ja3 = ja2.getJSONArray("personal");
                // Personal entries are tagged with appType "0", and preset entries below with "1".
                for (int i = 0; i < ja3.length(); i++) {
                    AppInfo app = new AppInfo();
                    JSONObject jo3 = ja3.optJSONObject(i);
                    // The freshly constructed AppInfo is replaced by the parsed object.
                    app = ParseJSONTools.getInstance().parseObject(jo3, AppInfo.class);
                    app.setType(typeIndex + "");
                    app.setAppType("0");
                    mAppList.add(app);
                    if (typeIndex == 1) {
                        // apk apps store a two-element array, {isFreeLogin, token}. html5 apps
                        // store a three-element array, {url, pick, isFreeLogin}. Readers of
                        // html5Param have to know the app type to read the array.
                        String[] info = { app.getIsFreeLogin(), app.getToken() };
                        VWeChatApplication.getInstance().html5Param.put(app.getAppId(), info);
                    } else if (typeIndex == 2) {
                        String url = app.getAppSrc();
                        if("2".equals(app.getIsFreeLogin())){
                            // 添加body,直接打开打开第三方
                            if(!url.endsWith("?")){
                                url += url.contains("?") ? "&" : "?";
                            }
                            url +=  "token=" + app.getToken() + "&FromUserTelNum=" + LoginUtil.getLN() +"&FromUserId=" + LoginUtil.getMemberID() + "&src=v"  ;
                        }
                        // An empty htmlType falls back to pick "0".
                        String pick = StringUtils.isEmpty(app.getHtmlType()) ? "0": app.getHtmlType();
                        //URL,PICK,免登陆、普通登陆
                        String[] info = { url, pick, app.getIsFreeLogin() };
                        VWeChatApplication.getInstance().html5Param.put(app.getAppId(), info);
                    } else if (typeIndex == 3) {
                        // 保存服务号会话信息
                        saveServiceNoListInfo(app.getAppId(), app.getAppName(), app.getMenuInfoList(), app.getAppLogo(), isCorp ? "corp":"system",app.getParamFlag(),app.getParamList());
                        // Only an id not already in the builder is appended and taken off
                        // DEL_SNIDS. Ids that were already cached in SNINFO stay on the deleted
                        // list.
                        if (!sNids.toString().contains(app.getAppId()+";")) {
                            sNids.append(app.getAppId()+";");
                            //不在deleteID里了有可能要删除deleteID
                            removeDeletedSnIdFromCache(app.getAppId(), singleACache);
                        }
                    }
                }
                //处理预置应用
                JSONArray presetja = jo.getJSONObject(url_type[typeIndex - 1]).getJSONArray("preset");
                // Preset entries go through the same steps as personal ones. The only difference
                // is appType "1".
                for (int i = 0; i < presetja.length(); i++) {
                    AppInfo app = new AppInfo();
                    JSONObject jo3 = presetja.optJSONObject(i);
                    app = ParseJSONTools.getInstance().parseObject(jo3, AppInfo.class);
                    app.setType(typeIndex + "");
                    app.setAppType("1");
                    mAppList.add(app);
                    if (typeIndex == 1) {
                        String[] info = { app.getIsFreeLogin(), app.getToken() };
                        VWeChatApplication.getInstance().html5Param.put(app.getAppId(), info);
                    } else if (typeIndex == 2) {
                        String url = app.getAppSrc();
                        if("2".equals(app.getIsFreeLogin())){
                            // 添加body,直接打开打开第三方
                            if(!url.endsWith("?")){
                                url += url.contains("?") ? "&" : "?";
                            }
                            url +=  "token=" + app.getToken() + "&FromUserTelNum=" + LoginUtil.getLN() +"&FromUserId=" + LoginUtil.getMemberID() + "&src=v"  ;
                        }
                        String pick = StringUtils.isEmpty(app.getHtmlType()) ? "0": app.getHtmlType();
                        //URL,PICK,免登陆、普通登陆
                        String[] info = { url, pick, app.getIsFreeLogin() };
                        VWeChatApplication.getInstance().html5Param.put(app.getAppId(), info);
                    } else if (typeIndex == 3) {
                        // 保存服务号会话信息
                        saveServiceNoListInfo(app.getAppId(), app.getAppName(), app.getMenuInfoList(), app.getAppLogo(), isCorp ? "corp":"system",app.getParamFlag(),app.getParamList());
                        if (!sNids.toString().contains(app.getAppId()+";")) {
                            sNids.append(app.getAppId()+";");
                            //不在deleteID里了有可能要删除deleteID
                            removeDeletedSnIdFromCache(app.getAppId(), singleACache);
                        }
                    }
                    
                }

                // 已安装的apk
                if (isCorp && url_type[typeIndex - 1].equals("apk")) {
                    JSONArray allipa = jo.getJSONObject(url_type[typeIndex - 1]).getJSONArray("allApk");
                    for (int i = 0; i < allipa.length(); i++) {
                        AppInfo app = new AppInfo();
                        String[] info = new String[2];
                        JSONObject jo3 = allipa.optJSONObject(i);
                        app = ParseJSONTools.getInstance().parseObject(jo3, AppInfo.class);
                        info[0] = app.getIsFreeLogin();
                        info[1] = app.getToken();
                        VWeChatApplication.getInstance().html5Param.put(app.getAppId(), info);
                    }
                }
               
            }
        } catch (Exception e) {
            // 解析失败时保留已解析的内容
        }
        // SNINFO is written even after a parse failure, holding the ids collected up to that
        // point.
        singleACache.put(type+"_SNINFO", sNids.toString());
        //去重
        Set<AppInfo> listTemps = new HashSet<AppInfo>();
        // The HashSet pass relies on AppInfo equals and hashCode to drop duplicates. The sort uses
        // AppInfo's natural ordering, so the final order does not depend on section order.
        listTemps.addAll(mAppList);
        mAppList.clear();
        mAppList.addAll(listTemps);
        //排序
        Collections.sort(mAppList);
        // The result is memoised under the JSON text. An empty result is stored too, but the size
        // check at the top makes the next call parse it again.
        VWeChatApplication.getInstance().mapPreset.put(mUrl, mAppList);
        return mAppList;
    }

    /**
     * Same parsing, memo and html5Param filling as loadAppInfoList, but it never clears the
     * enterprise id list first and never removes ids from DEL_SNIDS. Both methods share mapPreset,
     * so whichever runs first for a given string decides the result, and the other just returns
     * it.
     */
    public static List parseAppInfoList(String mUrl, final String type, boolean isCorp) {
        List<AppInfo> mAppList = VWeChatApplication.getInstance().mapPreset.get(mUrl);
        if(mAppList != null && mAppList.size() != 0){
            return mAppList;
        }else{
            mAppList = new ArrayList<AppInfo>();
        }
        // 缓存中的服务号信息
        ACache singleACache = ACache.get(VWeChatApplication.getApplication());
        StringBuilder appIds = new StringBuilder();
        String sBookNum = singleACache.getAsString(type+"_SNINFO");
        if (sBookNum == null) {
            sBookNum = "";
        }
        // As in loadAppInfoList, the builder starts empty, so this simply copies the cached id
        // list into it.
        if (!appIds.toString().contains(sBookNum)) {
            appIds.append(sBookNum);
        }
        try {
            JSONObject jo = new JSONObject(mUrl);
            String[] url_type = { "apk", "html5", "serviceNo" };
            for (int typeIndex = 1; typeIndex <= 3; typeIndex++) {
                JSONObject ja2 = jo.getJSONObject(url_type[typeIndex - 1]);
                JSONArray ja3 = ja2.getJSONArray("personal");
                for (int i = 0; i < ja3.length(); i++) {
                    AppInfo app = new AppInfo();
                    JSONObject jo3 = ja3.optJSONObject(i);
                    app = ParseJSONTools.getInstance().parseObject(jo3, AppInfo.class);
                    app.setType(typeIndex + "");
                    app.setAppType("0");
                    mAppList.add(app);
                    if (typeIndex == 1) {
                        String[] info = { app.getIsFreeLogin(), app.getToken() };
                        VWeChatApplication.getInstance().html5Param.put(app.getAppId(), info);
                    } else if (typeIndex == 2) {
                        String url = app.getAppSrc();
                        if("2".equals(app.getIsFreeLogin())){
                            // 添加body,直接打开打开第三方
                            if(!url.endsWith("?")){
                                url += url.contains("?") ? "&" : "?";
                            }
                            url +=  "token=" + app.getToken() + "&FromUserTelNum=" + LoginUtil.getLN() +"&FromUserId=" + LoginUtil.getMemberID() + "&src=v"  ;
                        }
                        String pick = StringUtils.isEmpty(app.getHtmlType()) ? "0": app.getHtmlType();
                        //URL,PICK,免登陆、普通登陆
                        String[] info = { url,pick, app.getIsFreeLogin() };
                        VWeChatApplication.getInstance().html5Param.put(app.getAppId(), info);
                    } else if (typeIndex == 3) {
                        // 保存服务号会话信息
                        saveServiceNoListInfo(app.getAppId(), app.getAppName(),
                                app.getMenuInfoList(), app.getAppLogo(), isCorp ? "corp": "system",app.getParamFlag(),app.getParamList());
                        // New service-number ids are only recorded in SNINFO. Unlike
                        // loadAppInfoList, DEL_SNIDS is left untouched.
                        if (!appIds.toString().contains(app.getAppId()+";")) {
                            appIds.append(app.getAppId()+";");
                        }
                    }
                    
                }
              //处理预置应用
                JSONArray presetja = jo.getJSONObject(url_type[typeIndex - 1]).getJSONArray("preset");
                for (int i = 0; i < presetja.length(); i++) {
                    AppInfo app = new AppInfo();
                    JSONObject jo3 = presetja.optJSONObject(i);
                    app = ParseJSONTools.getInstance().parseObject(jo3, AppInfo.class);
                    app.setType(typeIndex + "");
                    app.setAppType("1");
                    mAppList.add(app);
                    if (typeIndex == 1) {
                        String[] info = { app.getIsFreeLogin(), app.getToken() };
                        VWeChatApplication.getInstance().html5Param.put(app.getAppId(), info);
                    } else if (typeIndex == 2) {
                        String url = app.getAppSrc();
                        if("2".equals(app.getIsFreeLogin())){
                            // 添加body,直接打开打开第三方
                            if(!url.endsWith("?")){
                                url += url.contains("?") ? "&" : "?";
                            }
                            url +=  "token=" + app.getToken() + "&FromUserTelNum=" + LoginUtil.getLN() +"&FromUserId=" + LoginUtil.getMemberID() + "&src=v"  ;
                        }
                        String pick = StringUtils.isEmpty(app.getHtmlType()) ? "0": app.getHtmlType();
                        //URL,PICK,免登陆、普通登陆
                        String[] info = { url,pick, app.getIsFreeLogin() };
                        VWeChatApplication.getInstance().html5Param.put(app.getAppId(), info);
                    } else if (typeIndex == 3) {
                        // 保存服务号会话信息
                        saveServiceNoListInfo(app.getAppId(), app.getAppName(),
                                app.getMenuInfoList(), app.getAppLogo(), isCorp ? "corp": "system",app.getParamFlag(),app.getParamList());
                        if (!appIds.toString().contains(app.getAppId()+";")) {
                            appIds.append(app.getAppId()+";");
                        }
                    } 
                    
                }
                
                 // 已安装的apk
                 if (isCorp && url_type[typeIndex - 1].equals("apk")) {
                 JSONArray allipa = jo.getJSONObject(url_type[typeIndex - 1]).getJSONArray("allApk");
                 for (int i = 0; i < allipa.length(); i++) {
                 AppInfo app = new AppInfo();
                 String[] info = new String[2];
                 JSONObject jo3 = allipa.optJSONObject(i);
                 app = ParseJSONTools.getInstance().parseObject(jo3, AppInfo.class);
                 info[0] = app.getIsFreeLogin();
                 info[1] = app.getToken();
                 VWeChatApplication.getInstance().html5Param.put(app.getAppId(), info);
                 }
                 }
                 
            }
        } catch (Exception e) {
            // 解析失败时保留已解析的内容
        }
        // The id list is written back even if parsing stopped early.
        singleACache.put(type+"_SNINFO", appIds.toString());
        //去重
        Set<AppInfo> listTemps = new HashSet<AppInfo>();
        listTemps.addAll(mAppList);
        mAppList.clear();
        mAppList.addAll(listTemps);
        //排序
        Collections.sort(mAppList);
        VWeChatApplication.getInstance().mapPreset.put(mUrl, mAppList);
        return mAppList;
    }
    
    /**
     * 构建应用URL参数（只返回需追加到url后的参数部分）
     * @param context
     * @param url
     * @param collectionApp
     * @return
     */
    public static String buildAppUrlParams(Context context, String url,CollectionAppDTO collectionApp) {
        StringBuilder sb = new StringBuilder();
        if(url.contains("?")){
            sb.append("&");
        }else{
            sb.append("?");
        }
        sb.append("FromUserId=").append(LoginUtil.getMemberID(context)).append("&");
        sb.append("FromUserTelNum=").append(LoginUtil.getLN(context)).append("&");
        sb.append("token=").append(collectionApp.getToken()).append("&");
        sb.append("src=v").append("&");
        // The body is built twice when it is non-empty, so the member lookup and the AES step run
        // twice per call.
        if(!StringUtils.isEmpty(buildEncryptedRequestBody(context, collectionApp))){
            sb.append("requestBody=").append(buildEncryptedRequestBody(context, collectionApp)).append("&");
        }
        url = sb.toString();
        // Every pair ends with "&", so the last one is always trimmed here.
        if (url.endsWith("&")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
    
    /**
     * 构建加密后的请求体
     * @param context
     * @param collectionApp
     * @return
     */
    public static String buildEncryptedRequestBody(Context context,CollectionAppDTO collectionApp){
        // paramList is expected to hold a JSON array of parameter names. Any parse exception
        // leaves the list empty, and an empty list returns "".
        List<String> paramList = new ArrayList<String>();
        try {
            paramList.addAll(JSON.parseArray(collectionApp.getParamList(), String.class));
        } catch (Exception e) {
            paramList = new ArrayList<String>();
        }
        Map<String, String> jsonMap = new HashMap<String,String>();
        WeixinInfo info = null;
        for(int index = 0;index < paramList.size();index++){
            String param = paramList.get(index);
            //OAaccount
            if(param.startsWith("OAaccount")){
                if(param.split("=").length > 1){
                    jsonMap.put(param.split("=")[0], param.split("=")[1]);
                }else{
                    jsonMap.put("OAaccount", "");
                }
            }else if("jobNum".equals(param)){
                // Member details are fetched at most once while the lookup succeeds, and later
                // fields reuse them. If the lookup returns null, it is tried again for each later
                // field, and those fields are left out of the map.
                if(info == null){
                    info = new WeixinService().getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if(info != null){
                    jsonMap.put(param, info.getJobNum());
                }
            }else if("email".equals(param)){
                if(info == null){
                    info = new WeixinService().getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if(info != null){
                    jsonMap.put(param, info.getEmail());
                }
            }else if("memberName".equals(param)){
                if(info == null){
                    info = new WeixinService().getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if(info != null){
                    jsonMap.put(param, info.getMemberName());
                }
            }else if("partName".equals(param)){
                if(info == null){
                    info = new WeixinService().getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if(info != null){
                    jsonMap.put(param, info.getPartName());
                }
            }else if("reserveField1".equals(param)){
                if(info == null){
                    info = new WeixinService().getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if(info != null){
                    jsonMap.put(param, info.getReserveField1());
                }
            }else if("reserveField2".equals(param)){
                if(info == null){
                    info = new WeixinService().getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if(info != null){
                    jsonMap.put(param, info.getReserveField2());
                }
            }else if("reserveField3".equals(param)){
                if(info == null){
                    info = new WeixinService().getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if(info != null){
                    jsonMap.put(param, info.getReserveField3());
                }
            }else if("reserveField4".equals(param)){
                if(info == null){
                    info = new WeixinService().getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if(info != null){
                    jsonMap.put(param, info.getReserveField4());
                }
            }else if("reserveField5".equals(param)){
                if(info == null){
                    info = new WeixinService().getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if(info != null){
                    jsonMap.put(param, info.getReserveField5());
                }
            }else if("reserveField6".equals(param)){
                if(info == null){
                    info = new WeixinService().getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if(info != null){
                    jsonMap.put(param, info.getReserveField6());
                }
            }else if("reserveField7".equals(param)){
                if(info == null){
                    info = new WeixinService().getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if(info != null){
                    jsonMap.put(param, info.getReserveField7());
                }
            }else if("reserveField8".equals(param)){
                if(info == null){
                    info = new WeixinService().getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if(info != null){
                    jsonMap.put(param, info.getReserveField8());
                }
            }else if("reserveField9".equals(param)){
                if(info == null){
                    info = new WeixinService().getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if(info != null){
                    jsonMap.put(param, info.getReserveField9());
                }
            }else if("reserveField10".equals(param)){
                if(info == null){
                    info = new WeixinService().getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if(info != null){
                    jsonMap.put(param, info.getReserveField10());
                }
            }
        }
        // A body exists only when at least one name produced a value. A missing security key also
        // yields "", so callers cannot tell the two empty cases apart.
        if(jsonMap.size() > 0){
            if(StringUtils.isEmpty(collectionApp.getSecurityKey())){
                //系统异常
                return "";
            }else{
                //表示可以加密--AES加密后不需URLEncode但是需要获取到十六进制
                String jsonString = new JSONObject(jsonMap).toString();
                // The map becomes a JSON object, which is AES-encoded with the app's security key.
                // The result is hex-expanded with toHexString, which needs no URL encoding.
                return toHexString(AESUtil.encode(collectionApp.getSecurityKey(),jsonString));
            }
        }else{
            //表示不加密
            return "";
        }
    }
    
    /**
	 * 构建功能URL参数（只返回需追加到url后的参数部分）
	 * @param context
	 * @param url
	 * @return
	 */
	public static String buildFunctionUrlParams(Context context, String url) {
		StringBuilder sb = new StringBuilder();
		if(url.contains("?")){
		    sb.append("&");
		}else{
		    sb.append("?");
		}
		sb.append("FromUserId=").append(LoginUtil.getMemberID(context)).append("&");
		sb.append("FromUserTelNum=").append(LoginUtil.getLN(context)).append("&");
		sb.append("src=v").append("&");
		url = sb.toString();
		if (url.endsWith("&")) {
		    url = url.substring(0, url.length() - 1);
		}
		return url;
	}
	
	/**
     * 构建应用URL参数（只返回需追加到url后的参数部分）
     * @param context 
     * @param jsonUrl 参数列表
     * @param foundListUrl URL
     * @param appId AppId
     * @return
     */
    public static String buildUrlParams(Context context, String jsonUrl, String foundListUrl,String appId) {
        // jsonUrl is a JSON array of parameter names. For a URL without "?", ["src","FromUserId"]
        // gives "?src=v&FromUserId=M". An unparseable or empty list leaves just "?" or "&", since
        // no trailing "&" exists to trim.
        StringBuilder sb = new StringBuilder();
        if(foundListUrl.contains("?")){
            sb.append("&");
        }else{
            sb.append("?");
        }
        List<String> paramList = new ArrayList<String>();
        try {
            paramList.addAll(JSON.parseArray(jsonUrl, String.class));
        } catch (Exception e) {
            paramList = new ArrayList<String>();
        }
        // Names are handled in list order. Each unrecognised name adds its own requestBody pair,
        // so ["jobNum","email"] produces "requestBody=H&requestBody=H" with the same body H twice.
        for(int index = 0;index < paramList.size();index++){
            String param = paramList.get(index);
            if("FromUserId".equals(param)){
                sb.append(param).append("=").append(LoginUtil.getMemberID(context)).append("&");
            }else if("FromUserTelNum".equals(param)){
                sb.append(param).append("=").append(LoginUtil.getLN(context)).append("&");
            }else if("src".equals(param)){
                sb.append(param).append("=").append("v").append("&");
            }else{
                // The app record is looked up in SNManage by appId for each unrecognised name. Its
                // paramList, not jsonUrl, decides which member fields go into the encrypted body.
                CollectionAppDTO collectionApp = SNManage.getInstance().getSNInfo(appId);
                sb.append("requestBody=").append(buildEncryptedRequestBody(context, collectionApp)).append("&");
            }
        }
        String url = sb.toString();
        if (url.endsWith("&")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
    
    /** The service number's picture as GetBitmapTask keeps it (null when not downloaded yet). */
    public static Bitmap getSNPIC(Context context, String url) {
        // An empty URL returns null without touching the file system.
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        File file = new File(Constant.filePath() + ".ServiceNo/" + url.substring(url.lastIndexOf("/") + 1));
        // A missing file gives null, and an existing file is decoded on every call.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * 从登陆态列表中删除app_id
     * @param app_id
     */
    public static void removeLoginAppById(String app_id){
    	// Removing through the iterator lets every matching entry go during the walk without a
    	// ConcurrentModificationException.
    	Iterator<WorkModel> iterator = VWeChatApplication.getInstance().byLoginList.iterator();
		while(iterator.hasNext()){
			WorkModel model = iterator.next();
			if(model.getApp_id().equals(app_id)){
				iterator.remove();
				// Only apk (1) and html5 (2) apps have html5Param entries to clear. Other types
				// are just removed from the login list.
				if(model.getType() == 2 || model.getType() == 1){
				    VWeChatApplication.getInstance().html5Param.remove(model.getApp_id());
				}
			}
		}
    }
    
    /**
     * 移除服务号信息(包括登陆信息等东西)
     * @param payLoad
     */
    public static void deleteServiceNo(String payLoad,Context context){
        //同步更新内存中的示例列表，否则，后台永远的清空了该服务号，而内存中的该服务号仍然存在
        ACache aCache = ACache.get(context);
        // DEL_SNIDS holds deleted ids as "id;" runs, for example "a1;b2;", and removeDeletedSnId
        // strips them in the same form. The contains test matches whole "id;" entries.
        String stored = aCache.getAsString("DEL_SNIDS");
        // A missing cache value starts an empty list.
        StringBuilder deletedIds = new StringBuilder(stored == null ? "":stored);
        // Prefixing ";" lets the first stored entry match too. For stored "a1;b2;", payload "a1"
        // tests ";a1;b2;" for ";a1;" and is not appended again.
        if(!(";" + deletedIds.toString()).contains(";" + payLoad + ";")){
            deletedIds.append(payLoad + ";");
        }
        // The id is marked deleted before the database rows and login entries are removed.
        aCache.put("DEL_SNIDS", deletedIds.toString());
        MessageManager manager = MessageManager.getInstance(context);
        //删除老表中的info
        manager.deleteInfoByList(payLoad, LoginUtil.getLN(context));
        removeLoginAppById(payLoad);
        // 通知刷新提示条数
        Intent intentV2 = new Intent("com.bramero.vwechat.V2");
        intentV2.putExtra("type", 3);
        context.sendBroadcast(intentV2);
        Intent intent = new Intent("com.bramero.vwechat.V1");
        intent.putExtra("type", 1);
        intent.putExtra("nums",0);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    
    /**
     * 设置企业信息相关列表,System可在AppInfo中获取
     */
    public static void updateCorpInfoCache(boolean isAdd,String corp_id,String corp_code,String corp_name){
        //<CorpId, CorpCode, CorpName>
        ACache aCache = ACache.get(VWeChatApplication.getApplication());
        // The cache key comes from the stored ENTERPRISE_INFO value. If that value is missing,
        // Java string concatenation gives the key "null_CORPINFO".
        String type = aCache.getAsString("ENTERPRISE_INFO") + "_CORPINFO";
        String corpInfo = aCache.getAsString(type);
        // Entries are "id;code;name#" runs. Adding ("c1","K","Acme") to an empty value gives
        // "c1;K;Acme#". A removal on an empty value leaves it unchanged.
        if(StringUtils.isEmpty(corpInfo)){
            if(isAdd){
                corpInfo = corp_id + ";" + corp_code + ";" + corp_name +"#";
            }
        }else{
            String entry = corp_id + ";" + corp_code + ";" + corp_name +"#";
            if(isAdd){
                //去重防止解析刷新导致问题
                if(!corpInfo.contains(entry)){
                    corpInfo = corpInfo + entry;
                }
            }else{
                // Removal strips every exact occurrence of the full entry. An entry whose name has
                // since changed no longer matches and stays.
                corpInfo = corpInfo.replace(entry, "");
            }
        }
        aCache.put(type, corpInfo);
    }
    
    /**
     * 添加新安装的应用
     * @param mEnterpriseApp
     */
    public static void addEnterpriseApp(EnterpriseApp mEnterpriseApp){
        WorkModel mWorkModel = new WorkModel();
        mWorkModel.setTitle(mEnterpriseApp.getName());
        // The type must be a numeric string, or Integer.valueOf throws NumberFormatException and
        // nothing is recorded.
        mWorkModel.setType(Integer.valueOf(mEnterpriseApp.getType()));
        // 使用ClassName比上是否需要传递参数
        mWorkModel.setClassName(mEnterpriseApp.getIfNeedsParams());
        mWorkModel.setIconUril(mEnterpriseApp.getLogo());
        mWorkModel.setApp_id(mEnterpriseApp.getId());
        mWorkModel.setApp_version(mEnterpriseApp.getVersionCode());
        mWorkModel.setAppSrc(mEnterpriseApp.getFtpUrl());
        mWorkModel.setSort(mEnterpriseApp.getSort());
        // html5Param gets the same array shapes as in loadAppInfoList: {isFreeLogin, token} for
        // type 1 and {url, pick, isFreeLogin} for type 2. Other types get no entry but still join
        // the login list.
        if (mWorkModel.getType() == 1) {
            String[] info = { mEnterpriseApp.getIsFreeLogin(), mEnterpriseApp.getToken() };
            VWeChatApplication.getInstance().html5Param.put(mWorkModel.getApp_id(), info);
        } else if (mWorkModel.getType() == 2) {
            String url = mWorkModel.getAppSrc();
            if("2".equals(mEnterpriseApp.getIsFreeLogin())){
                // 添加body,直接打开打开第三方
                if(!url.endsWith("?")){
                    url += url.contains("?") ? "&" : "?";
                }
                url +=  "token=" + mEnterpriseApp.getToken() + "&FromUserTelNum=" + LoginUtil.getLN() +"&FromUserId=" + LoginUtil.getMemberID() + "&src=v"  ;
            }
            // pick comes from the ifNeedsParams value stored in className, and defaults to "0"
            // when it is empty.
            String pick = StringUtils.isEmpty(mWorkModel.getClassName()) ? "0": mWorkModel.getClassName();
            //URL,PICK,免登陆、普通登陆
            String[] info = { url, pick, mEnterpriseApp.getIsFreeLogin() };
            VWeChatApplication.getInstance().html5Param.put(mWorkModel.getApp_id(), info);
        }
        //已登录
        ServiceNoUtil.addLoginWorkModel(mWorkModel);
    }
    
    /**
     * 更新收藏应用列表
     * @param collectionApp
     */
    public static void updateCollectionAppListInfo(CollectionAppDTO collectionApp){
        Application app = VWeChatApplication.getApplication();
        MessageManager manager = MessageManager.getInstance(app);
        // Rows are keyed by the encoded app id and the current member id, so each user has a
        // separate row per app.
        String listId = IMServiceNoUtil.encode(collectionApp.getId());
        ChatListInfo info = manager.getListInfoByListId(listId, LoginUtil.getMemberID(app));
		// The initial "0" is always overwritten by "system" when isSystemApp is 1, and by "corp"
		// for any other value.
		String type = "0";
		if(1 == collectionApp.getIsSystemApp()){
		    type = "system";
		}else{
		    type = "corp";
		}
        if (info != null) {
            try {
                info.setSenderId(type);
                // The customer-service app overrides the sender with "customer". If the lookup
                // throws, the sender type set just before it stays.
                if(collectionApp.getId().equals(LoginUtil.getCustomerID(app))){
                    info.setSenderId("customer");
                }
            } catch (Exception e) {
                // OnException不做处理
            }
            // bkField records the launch kind: "APK", "H5", "0" for built-in service numbers, or
            // the raw paramList for others. Any other type leaves an existing row's bkField
            // unchanged.
            if(collectionApp.getType() == 1){
                info.setBkField("APK");
            }else if(collectionApp.getType() == 2){
                info.setBkField("H5");
            }else if(collectionApp.getType() == 3){
                //服务号
                //系统内置
                if(collectionApp.getParamFlag().equals("0")){
                    info.setBkField("0");
                }else{
                    //系统外置
                    info.setBkField(collectionApp.getParamList());
                }
            }
            info.setSenderName(collectionApp.getName());
            info.setLoginNum(LoginUtil.getMemberID(app));
            //图片
            info.setReserve1(collectionApp.getLogo());
            //Json字符串
            info.setReserve2(collectionApp.getSquareMenuVos());
            info.setReserve3(collectionApp.getType() + "");
            // An existing row keeps its read state, last message and deletion flag, and only the
            // app fields are refreshed.
            manager.updateLastListInfos(info);
        } else {
            // 构建一个服务号信息
            ChatListInfo listInfo = new ChatListInfo();
            listInfo.setListID(listId);
            try {
                listInfo.setSenderId(type);
                if(collectionApp.getId().equals(LoginUtil.getCustomerID(app))){
                    listInfo.setSenderId("customer");
                }
            } catch (Exception e) {
                // OnException不做处理
            }
            listInfo.setSenderName(collectionApp.getName());
            listInfo.setLoginNum(LoginUtil.getMemberID(app));
            listInfo.setType("1");
            //图片
            listInfo.setReserve1(collectionApp.getLogo());
            listInfo.setIsDel("true");
            //Json字符串
            listInfo.setReserve2(collectionApp.getSquareMenuVos());
            listInfo.setReserve3(collectionApp.getType() + "");
            listInfo.setIsType("6");
            listInfo.setIsRead("0");
            if(collectionApp.getType() == 1){
                listInfo.setBkField("APK");
            }else if(collectionApp.getType() == 2){
                listInfo.setBkField("H5");
            }else if(collectionApp.getType() == 3){
                //服务号
                //系统内置
                if(collectionApp.getParamFlag().equals("0")){
                    listInfo.setBkField("0");
                }else{
                    //自建、系统外置
                    listInfo.setBkField(collectionApp.getParamList());
                }
            }
            listInfo.setLastSenderId(listId);
            listInfo.setLastSenderName(collectionApp.getName());
            listInfo.setLastTime(System.currentTimeMillis()+"");
            manager.saveListInfos(listInfo);
        }
    }
    
    /**
     * 保存服务号列表信息
     * @param appId
     * @param appName
     * @param menuInfoList
     * @param appLogo
     * @param TYPE
     * @param paramFlag
     * @param paramList
     */
    public static void saveServiceNoListInfo(String appId,String appName,String menuInfoList,String appLogo,String TYPE,String paramFlag,String paramList){
        // appName is used only when a new row is created. An existing row keeps its stored sender
        // name.
        Application app = VWeChatApplication.getApplication();
        ACache aCache = ACache.get(app);
        String listId = IMServiceNoUtil.encode(appId);
        MessageManager manager = MessageManager.getInstance(VWeChatApplication.getApplication());
        ChatListInfo info = manager.getListInfoByListId(listId,LoginUtil.getMemberID(app));
        SNSharedUtil smUtil = new SNSharedUtil(app);
        if (info != null) {
            try {
                // The customer-service app always shows as "customer". If the customer id lookup
                // throws, the catch falls back to TYPE.
                if(appId.equals(LoginUtil.getCustomerID(app))){
                    info.setSenderId("customer");
                }else{
                    info.setSenderId(TYPE);
                }
            } catch (Exception e) {
                info.setSenderId(TYPE);
            }
            info.setLoginNum(LoginUtil.getMemberID(app));
            // 更新这条显示的内容
            // 图片
            info.setReserve1(appLogo);
            // 所有链接
            info.setReserve2(menuInfoList);
            // The row's reserve fields hold the logo, the raw menu JSON and the label "服务号".
            info.setReserve3("服务号");
            //缓存信息
            aCache.put(appId + "_SN", menuInfoList);
            //缓存ID,PARAMFLAG,PARAMLIST-1标示位，自定义项目
            smUtil.saveValue(appId, paramFlag + "#" + paramList);

            // Each call also rewrites the appId_SN menu cache and the SNSharedUtil value
            // "paramFlag#paramList", for example "1#[\"FromUserId\"]", before updating the row.
            manager.updateLastListInfos(info);
        } else {
            // 构建一个服务号信息
            ChatListInfo listInfo = new ChatListInfo();
            listInfo.setListID(listId);
            try {
                if(appId.equals(LoginUtil.getCustomerID(app))){
                    listInfo.setSenderId("customer");
                }else{
                    listInfo.setSenderId(TYPE);
                }
            } catch (Exception e) {
                listInfo.setSenderId(TYPE);
            }
            listInfo.setSenderName(appName);
            listInfo.setLoginNum(LoginUtil.getMemberID(app));
            listInfo.setType("1");
            // 图片
            listInfo.setReserve1(appLogo);
            listInfo.setIsDel("true");
            // 所有链接
            listInfo.setReserve2(menuInfoList);
            //缓存信息
            aCache.put(appId + "_SN", menuInfoList);
            //缓存ID,PARAMFLAG,PARAMLIST+1标示位，自定义项目
            smUtil.saveValue(appId, paramFlag + "#" + paramList);
            // New rows match collection rows in their flags (isType "6", isRead "0", isDel
            // "true"), and additionally start with an empty last message.
            listInfo.setReserve3("服务号");
            listInfo.setIsType("6");
            listInfo.setIsRead("0");
            listInfo.setLastContent("");
            listInfo.setLastSenderId(listId);
            listInfo.setLastSenderName(appName);
            listInfo.setLastTime(System.currentTimeMillis()+"");
            manager.saveListInfos(listInfo);
        }
    }
    
    
  //java字符串转换成16进制 
    public static String toHexString(String s) { 
            // Each char's code is written in hex with no padding. "A" (65) becomes "41", but "\n"
            // (10) becomes the single digit "a", so output width varies per char.
            String str=""; 
            for(int i=0;i<s.length();i++){ 
             int ch = (int)s.charAt(i); 
             String hex = Integer.toHexString(ch); 
             str = str + hex; 
            } 
            return str; 
    }
    
    /**
     * 从删除列表中永久去除服务号id
     * @param ids
     * @param context
     */
    public static void removeDeletedSnId(String ids,Context context) {
        // Uses its own cache handle from the context, whereas removeDeletedSnIdFromCache reuses
        // one the caller already holds.
        ACache aCache = ACache.get(context);
        String deletedIds = aCache.getAsString("DEL_SNIDS");
        if (deletedIds == null) {
            deletedIds = "";
        }
        String result = deletedIds;
        // replaceAll reads ids + ";" as a regular expression. For a plain alphanumeric id, "a1" on
        // "a1;b2;" gives "b2;". An id found without a following ";" leaves the list unchanged.
        if (deletedIds.contains(ids)) {
            result = deletedIds.replaceAll(ids + ";", "");
        }
        // The value is written back even when nothing was removed, which also turns a missing key
        // into an empty one.
        aCache.put("DEL_SNIDS", result);
    }

    /**
     * Same removal as removeDeletedSnId, on a cache the caller already holds. loadAppInfoList
     * calls it for each newly seen service-number id.
     */
    public static void removeDeletedSnIdFromCache(String ids,ACache aCache) {
        String deletedIds = aCache.getAsString("DEL_SNIDS");
        if (deletedIds == null) {
            deletedIds = "";
        }
        String result = deletedIds;
        // The plain contains check only gates the regex replacement. The replacement itself
        // removes every "id;" match.
        if (deletedIds.contains(ids)) {
            result = deletedIds.replaceAll(ids + ";", "");
        }
        aCache.put("DEL_SNIDS", result);
    }
}
