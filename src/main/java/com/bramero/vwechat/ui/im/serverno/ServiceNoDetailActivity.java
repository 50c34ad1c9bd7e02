/*
 * Shows the detail page of one enterprise app or service account, whose id and name arrive as
 * intent extras, and lets the user follow or unfollow it. onCreate binds the views and listeners,
 * reads the extras, then calls loadDetail. loadDetail fetches the details in an AsyncTask, and
 * messageHandler switches the overlay between loading, retry and hidden. A successful load stores
 * the shared enterpriseApp, which applyPresetState adjusts, refreshAttentionState renders and
 * toggleAttention flips after a follow request. The message row opens a browser, an SSO token flow
 * through openApp, or the chat screen, and local caches are updated after successful loads and
 * toggles.
 */
package com.bramero.vwechat.ui.im.serverno;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.applicationSequare.ParseJSONTools;
import com.bramero.vwechat.ui.im.serverno.model.EnterpriseApp;
import com.bramero.vwechat.ui.im.serverno.util.ServiceNoUtil;
import com.bramero.vwechat.ui.im.util.CircleImageView;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.setting.subscribe.util.SubscribeUtil;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公众号详情
 */
public class ServiceNoDetailActivity extends BaseActivity{

    /**
     * Read from the "app_id" extra; sent as appId in the detail and follow requests and used in
     * the cache key appId+"_SN".
     */
    private String appId = ""; // 应用ID
    private String appName = ""; // 应用名称
    /**
     * Replaced in onCreate by getCurrentUser, which receives this empty string as its argument.
     */
    private String telNum = ""; // 当前用户

    protected TextView descriptionText; // 公众号描述
    protected RelativeLayout messageLayout; // 发送消息
    protected Button actionButton; // 关注按钮
    protected TextView detailTitle; // 标题
    /**
     * Covers the content while loading and on every failure code; only handler code 1 hides it.
     */
    LinearLayout loadingLayout; // 三段状态容器
    LinearLayout animationLayout; // 动画显示容器
    private ImageView loadingImage;   //加载图片
    AnimationDrawable loadingAnimation; // 动画
    Button retryButton; // 重新加载按钮
    /**
     * Assigned only in loadDetail's onPostExecute, after a parse that succeeds and is not hidden;
     * the click listeners read it.
     */
    EnterpriseApp enterpriseApp; // App内容

    /**
     * Bound in onCreate; supplies the "ENTERPRISE_INFO" corpId sent with requests and stores menu
     * JSON under appId+"_SN".
     */
    ACache cache;

    protected CircleImageView iconView; // logo
    LinearLayout detailLayout; // 底部容器
    TextView subtitleText; // 子标题
    LoadingDialog loadingDialog; //加载转圈

    /**
     * Created with the no-argument constructor while the activity is built, so it uses that
     * thread's Looper and runs these cases on the UI thread. Codes 2, 3 and 5 show the retry
     * button plus a toast, code 4 shows it silently, and code 1 reveals the content.
     */
    private final Handler messageHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1: // 显示
                loadingLayout.setVisibility(View.GONE);
                break;
            case 2: // 获取数据失败
                loadingLayout.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                animationLayout.setVisibility(View.GONE);
                Toast.makeText(ServiceNoDetailActivity.this, getString(R.string.connection_error_data_failed), Toast.LENGTH_SHORT).show();
                break;
            case 3: // 离线模式不能使用该功能
                loadingLayout.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                animationLayout.setVisibility(View.GONE);
                Toast.makeText(ServiceNoDetailActivity.this, getString(R.string.offline_mode_cannot_use_function), Toast.LENGTH_SHORT).show();
                break;
            case 4: // 恢复到默认状态
                loadingLayout.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                animationLayout.setVisibility(View.GONE);
                break;
            case 5: // 被隐藏的公众号
                loadingLayout.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                animationLayout.setVisibility(View.GONE);
                Toast.makeText(ServiceNoDetailActivity.this, getString(R.string.enterprise_app_hidden_cannot_view), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };

    /**
     * http获取应用信息，并显示
     */
    private void loadDetail() {
        // Puts the overlay back into its animating state with retry hidden, so a retry press
        // starts from the same state as the first load.
        loadingLayout.setVisibility(View.VISIBLE);
        animationLayout.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        loadingAnimation.start();
        new AsyncTask<Void, String, String>() {
            
            @Override
            protected String doInBackground(Void... params) {
                // "error" is the sentinel result. An empty reply, a non-200 result or any
                // exception (including a missing "result" key) leaves it unchanged.
                String response = "error";
                try {
                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    String url = URLConnect.getUrl(getApplicationContext());

                    paramsMap.put("appId", appId); // 服务号ID
                    paramsMap.put("telNum", telNum); // 用户手机号
                    // The cached corpId may be null if nothing is stored; HashMap accepts a null
                    // value.
                    paramsMap.put("corpId",cache.getAsString("ENTERPRISE_INFO")); // 公司ID或-1
                    String str = URLClientUtil.sendRequest(paramsMap, url + "biSquare.do?act=getBiSquareDetail");
                    // ("").equals(null) is false, so a null reply reaches the str == null test
                    // without throwing.
                    if (("").equals(str) || str == null) {
                        return "error";
                    }
                    // "offline" is passed through as-is so onPostExecute can show code 3 instead
                    // of the generic failure.
                    if(str.equals("offline")) {
                        return str;
                    }
                    JSONObject jsonObject = new JSONObject(str);
                    String result = jsonObject.getString("result");
                    // Only the exact string "200" replaces the sentinel; for example
                    // {"result":"500"} yields "error".
                    if (result != null && !("").equals(result) && ("200").equals(result)) {
                        response = str;
                    }
                } catch (Exception e) {
                    
                }
                return response;
            }
            
            // Runs on the UI thread. Code 1 is queued before parsing, and any later code 2 or 5 is
            // queued after it, so the failure state is what ends up on screen.
            protected void onPostExecute(String result) {
                if (null != result && !"error".equals(result)) {
                    // 离线的判断
                    if(result.equals("offline")) {
                        messageHandler.sendEmptyMessage(3);
                    } else {
                        messageHandler.sendEmptyMessage(1);
                        try {
                            JSONObject jsonO = new JSONObject(result);
                            // org.json's getJSONObject throws when the key is missing instead of
                            // returning null, so that case lands in the catch and sends code 2.
                            JSONObject jsonO1 = jsonO.getJSONObject("biSquareDetail");
                            
                            EnterpriseApp ea = new EnterpriseApp();
                            if (null != jsonO1) {
                                ea = ParseJSONTools.getInstance().parseObject(jsonO1, EnterpriseApp.class);
                            }
                            if (ea == null) {
                                messageHandler.sendEmptyMessage(2);
                            } else {
                                // A hidden app is never assigned to enterpriseApp, so the page
                                // keeps the retry overlay and the follow button stays unrendered.
                                if ("1".equals(ea.getIsHide())) {
                                    messageHandler.sendEmptyMessage(5);
                                } else {
                                    // Assigned before applyPresetState because that method writes
                                    // into this field while reading ea; here both refer to the
                                    // same object.
                                    enterpriseApp = ea;
                                    applyPresetState(ea);
                                    refreshAttentionState(true);
                                    // Only followed type "3" accounts cache their menu list. A
                                    // missing "menuInfoList" throws after the page is already
                                    // rendered and sends code 2.
                                    if(("1".equals(enterpriseApp.getIsAttention())) && ("3".equals(enterpriseApp.getType()))) {
                                        String jsonArrayStr = jsonO.getJSONArray("menuInfoList").toString();
                                        cache.put(appId+"_SN", jsonArrayStr);
                                        // A corpId of "-1" is saved as "system" and any other
                                        // value as "corp".
                                        ServiceNoUtil.saveServiceNoListInfo(appId, enterpriseApp.getName(), jsonArrayStr,
                                                enterpriseApp.getLogo(), "-1".equals(enterpriseApp.getCorpId()) ? "system" : "corp",
                                                                enterpriseApp.getParamFlag(), enterpriseApp.getParamList());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            messageHandler.sendEmptyMessage(2);
                        }
                    }
                } else {
                    //检测网络
                    if (!detect(ServiceNoDetailActivity.this)) {
                        messageHandler.sendEmptyMessage(4);
                    } else {
                        messageHandler.sendEmptyMessage(2);
                    }
                }
            };
        }.execute();
    }

    /**
     * Only changes apps whose corpId is "-1" and whose type is "2" or "3". Preset "1" with
     * isCancelAttention "1" sets truePreset "1" and preset "0", which makes the button visible,
     * and takes isAttention from cancelAttention, defaulting to "1" when that is empty. Preset "1"
     * with isCancelAttention "0" sets both to "1". Any other case copies preset into both, and
     * other apps keep truePreset as parsed.
     */
    void applyPresetState(EnterpriseApp ea) {
        if("-1".equals(ea.getCorpId()) && ("3".equals(ea.getType()) || "2".equals(ea.getType()))) {
            if("1".equals(ea.getPreset()) && "1".equals(ea.getIsCancelAttention())) {
                enterpriseApp.setTruePreset("1");
                enterpriseApp.setPreset("0");
                if(StringUtils.isEmpty(ea.getCancelAttention())) {
                    enterpriseApp.setIsAttention("1");
                } else {
                    enterpriseApp.setIsAttention(ea.getCancelAttention());
                }
            } else if("1".equals(ea.getPreset()) && "0".equals(ea.getIsCancelAttention())) {
                enterpriseApp.setTruePreset("1");
                enterpriseApp.setPreset("1");
            } else {
                enterpriseApp.setTruePreset(ea.getPreset());
                enterpriseApp.setPreset(ea.getPreset());
            }
        }
    }

    /**
     * Either extra may be missing; the isEmpty guard keeps the layout's default title text when no
     * name is given.
     */
    private void readIntentExtras() {
        appId = this.getIntent().getStringExtra("app_id");
        appName = this.getIntent().getStringExtra("app_name");
        if (!StringUtils.isEmpty(appName)) {
            detailTitle.setText(appName);
            subtitleText.setText(appName);
        }
    }

    /**
     * 根据关注状态刷新页面
     */
    private void refreshAttentionState(boolean isLoad) {
        // Preset "1" hides the follow button. The detailLayout visibility set here is overwritten
        // below by the isAttention branches, so isAttention decides it in the end.
        if("1".equals(enterpriseApp.getPreset())) {
            actionButton.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
        }
        // Type "2" uses favorite wording and all other types use follow wording. Tag 0 means
        // cancel and 1 means attend, and toggleAttention sends this tag as "operation".
        if ("2".equals(enterpriseApp.getType())) {
            if ("1".equals(enterpriseApp.getIsAttention())) {
                actionButton.setText(getString(R.string.cancel_favorite));
                actionButton.setTag(0);
                detailLayout.setVisibility(View.VISIBLE);
            } else {
                actionButton.setText(getString(R.string.favorite));
                actionButton.setTag(1);
                detailLayout.setVisibility(View.GONE);
            }
        } else {
            if ("1".equals(enterpriseApp.getIsAttention())) {
                actionButton.setText(getString(R.string.cancel_follow));
                actionButton.setTag(0);
                detailLayout.setVisibility(View.VISIBLE);
            } else {
                actionButton.setText(getString(R.string.follow));
                actionButton.setTag(1);
                detailLayout.setVisibility(View.GONE);
            }
        }
        // Only loadDetail passes true; after a toggle the description and logo are left as already
        // shown.
        if (isLoad) {
            if (StringUtils.isEmpty(enterpriseApp.getDescription())) {
                descriptionText.setText(getString(R.string.none));
            } else {
                descriptionText.setText(enterpriseApp.getDescription());
            }
            String url = enterpriseApp.getLogo();
            
            //加载图标
            if ("2".equals(enterpriseApp.getType())) {
                // The type default is set first, so it stays when the logo is empty and shows
                // until Glide finishes.
                iconView.setImageResource(R.drawable.work_default_2);
            } else {
                iconView.setImageResource(R.drawable.work_default_3);
            }
            
            if (StringUtils.isNotEmpty(url)) {
                String mediaURL = URLConnect.createNewFileUrl(url);
                final String staticImageURL = mediaURL;
                // Glide is given the application context, so the request is not tied to this
                // activity's lifecycle.
                Glide.with(getApplicationContext()).load(staticImageURL).into(iconView);
            }
        }
    }

    /**
     * 关注/取消关注
     */
    private void toggleAttention() {
        // Kept in the shared loadingDialog field, which openApp also reuses; onPostExecute
        // dismisses it.
        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, getString(R.string.please_wait));
        loadingDialog.show();
        new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // 关注/取消关注
                HashMap<String, String> paramMap = new HashMap<String, String>();
                String url = URLConnect.getUrl(getApplicationContext());
                paramMap.put("appId", appId); // appID
                paramMap.put("telNum", telNum); // 用户手机号
                // The Integer tag set in refreshAttentionState is concatenated into "0" or "1".
                paramMap.put("operation", actionButton.getTag() + ""); // 操作类型
                paramMap.put("type", enterpriseApp.getType()); // 应用类别
                paramMap.put("corpId",cache.getAsString("ENTERPRISE_INFO")); // 公司ID或-1
                String jsonStr = null;
                // When truePreset is "1", both follow and unfollow go to doCancelAttention, with
                // "operation" telling them apart.
                if("1".equals(enterpriseApp.getTruePreset())) {
                    jsonStr = URLClientUtil.sendRequest(paramMap, url + "biSquare.do?act=doCancelAttention");
                } else {
                    jsonStr = URLClientUtil.sendRequest(paramMap, url + "biSquare.do?act=doAttention");
                }
                return jsonStr;

            }

            @Override
            protected void onPostExecute(String jsonStr) {
                // Dismissed first so that every return path below closes the dialog.
                loadingDialog.dismiss();
                String alertStr = "";
                try {
                    // 如果网络断开
                    if (!detect(ServiceNoDetailActivity.this)) {
                        return;
                    }
                    if (StringUtils.isEmpty(jsonStr)) { // 提交失败
                        alertStr = getString(R.string.connection_error_check_network);
                        UIHelper.showToast(ServiceNoDetailActivity.this, alertStr);
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    
                    // The server message is read before the result check so that results 201 and
                    // 202 show it. A missing key throws JSONException, which leads to the fixed
                    // failure text.
                    alertStr = jsonObject.getString("resultMsg");
                    if (jsonObject.getString("result").equals("200")) { // 提交成功
                        String attentionStatus = jsonObject.getString("attentionStatus");

                        String corpId = "0";
                        try {
                            // A missing corpId falls back to "0", which takes the "corp" branches
                            // below.
                            corpId = jsonObject.getString("corpId"); // 公司ID或-1
                        } catch (Exception e) {
                            corpId = "0";
                        }
                        
                        // The local flag flips whatever attentionStatus says; for example "1"
                        // becomes "0". attentionStatus then decides only which caches change.
                        enterpriseApp.setIsAttention("1".equals(enterpriseApp.getIsAttention()) ? "0" : "1");
                        // A status of "1" adds the app to SubscribeUtil when corpId is "-1", and
                        // to ServiceNoUtil otherwise.
                        if ("1".equals(attentionStatus)) {
                            if("-1".equals(corpId)) {
                                SubscribeUtil.addEnterpriseApp(enterpriseApp);
                            } else {
                                ServiceNoUtil.addEnterpriseApp(enterpriseApp);
                            }
                            if("3".equals(enterpriseApp.getType())) {
                                ServiceNoUtil.removeDeletedSnId(appId, ServiceNoDetailActivity.this);
                                // A missing "menuInfoList" throws JSONException after the flag
                                // flip and the add, so the toast reports failure even though local
                                // state already changed.
                                String jsonArrayStr = jsonObject.getJSONArray("menuInfoList").toString();
                                cache.put(appId+"_SN", jsonArrayStr);
                                ServiceNoUtil.saveServiceNoListInfo(appId, enterpriseApp.getName(), jsonArrayStr,
                                        enterpriseApp.getLogo(), "-1".equals(corpId) ? "system" : "corp",
                                                        enterpriseApp.getParamFlag(), enterpriseApp.getParamList());
                            }
                        } else if ("0".equals(attentionStatus)) {
                            // A status of "0" removes the app from the matching store. Any other
                            // status changes no store, though isAttention is still flipped.
                            if("-1".equals(corpId)) {
                                SubscribeUtil.removeItem(enterpriseApp.getId());
                            } else {
                                ServiceNoUtil.removeLoginAppById(enterpriseApp.getId());
                            }
                            if("3".equals(enterpriseApp.getType())) {
                                ServiceNoUtil.deleteServiceNo(appId, ServiceNoDetailActivity.this);
                            }
                        }
                        // 页面刷新
                        refreshAttentionState(false);
                    } else if (jsonObject.getString("result").equals("201") || jsonObject.getString("result").equals("202")) {
                        // 显示服务端返回的提示
                    } else {

                        // Any result other than 200, 201 or 202 replaces the server message with
                        // the generic failure text.
                        alertStr = getString(R.string.submit_failed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    alertStr = "提交失败";
                } finally {
                    showToast(alertStr);
                }

            };
        }.execute();
    }
    
    /**
     * Must run after findViews, because every listener below uses the bound view fields.
     */
    protected void bindListeners() {
        //返回
        findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //进消息界面
        messageLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // For type "2", the html5Param entry is looked up by app id. When element 2 is
                // "1", openApp fetches an SSO URL; otherwise element 0 is opened directly as the
                // URL.
                if("2".equals(enterpriseApp.getType())) { //HTML5应用
                    String[] paramArray = VWeChatApplication.getInstance().html5Param.get(enterpriseApp.getId());
                    if(paramArray != null && paramArray.length > 2 && "1".equals(paramArray[2])) {
                        openApp("HTML", enterpriseApp.getId(), enterpriseApp.getName());
                    } else if (paramArray != null) {
                        Intent intent = new Intent(ServiceNoDetailActivity.this, UnifiedBrowserActivity.class);
                        intent.putExtra("app_id", enterpriseApp.getId());
                        intent.putExtra("app_name", enterpriseApp.getName());
                        intent.putExtra("url", paramArray[0]);
                        startActivity(intent); // 打开网页
                    } else {
                        Toast.makeText(ServiceNoDetailActivity.this, getString(R.string.connection_error_data_failed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(ServiceNoDetailActivity.this, ServiceNoIMActivity.class);
                    intent.putExtra("app_name", enterpriseApp.getName());
                    intent.putExtra("app_id", enterpriseApp.getId());
                    intent.putExtra("app_url", enterpriseApp.getLogo());
                    startActivity(intent); // 进入聊天界面
                }
                // Finishes in every branch, including the one that only shows a toast.
                ServiceNoDetailActivity.this.finish();
            }
        });
        
        actionButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // 关注
                toggleAttention();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        });
    }
    
    protected void findViews() {
        descriptionText = (TextView) this.findViewById(R.id.serviceNo_detail_content);
        messageLayout = (RelativeLayout) this.findViewById(R.id.servie_show_message);
        actionButton = (Button) this.findViewById(R.id.serviceNo_but);
        detailTitle = (TextView) this.findViewById(R.id.detail_title);
        loadingLayout = (LinearLayout) this.findViewById(R.id.ll_first_load); // 三段状态容器
        loadingImage = (ImageView) this.findViewById(R.id.welcomeLoading);
        // Casting assumes the loading image's background drawable is an AnimationDrawable;
        // loadDetail starts it.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        animationLayout = (LinearLayout) this.findViewById(R.id.ll_show_anani); // 动画显示容器
        retryButton = (Button) this.findViewById(R.id.retry_btn);
        iconView = (CircleImageView) this.findViewById(R.id.serviceNo_icon);
        detailLayout = (LinearLayout) this.findViewById(R.id.ll_show_detail);
        subtitleText = (TextView) this.findViewById(R.id.serviceNo_title);
    }

    /**
     * Order matters: the layout is set before findViews, the views are bound before the listeners
     * and extras use them, and telNum and cache are set before loadDetail's background thread
     * reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.service_no_detail);

        telNum = this.getCurrentUser(telNum);
        cache = ACache.get(this);

        findViews();
        bindListeners();
        readIntentExtras();

        // 数据加载
        loadDetail();
    }
    
    /**
     * params[0] is "HTML" or a package name, params[1] is the app id, and the optional params[2]
     * is the display name.
     */
    public void openApp(final String... params) {
        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
        loadingDialog.show();
        new AsyncTask<Void, Integer, String>() {
            
            @Override
            protected String doInBackground(Void... args) {
                HashMap<String, String> paramMap = new HashMap<String, String>();
                String ssoUrl = ACache.get(ServiceNoDetailActivity.this).getAsString("SSOURL");
                paramMap.put("squareId", params[1]); // 应用ID
                paramMap.put("telNum", LoginUtil.getLN());
                // With no cached "SSOURL", an empty URL string is passed to sendRequest.
                String str = URLClientUtil.sendRequest(paramMap, (ssoUrl == null ? "" : (ssoUrl + "/SSO/SSO/getToken")));
                return str;
            }
            
            @Override
            protected void onPostExecute(String response2) {
                loadingDialog.dismiss();
                try {
                    // The empty-string check runs first and is false for null, so null reaches the
                    // second test without throwing.
                    if ("".equals(response2) || response2 == null) {
                        UIHelper.showToast(ServiceNoDetailActivity.this, "连接异常，请检查网络！");
                    } else {
                        JSONObject jsonObject = new JSONObject(response2);
                        if (jsonObject.getString("result").equals("200")) {
                            if ("HTML".equals(params[0])) {
                                // Overwrites element 0 of the shared html5Param entry with the
                                // token URL and stores it back under the same app id.
                                String[] param = VWeChatApplication.getInstance().html5Param.get(params[1]);
                                param[0] = jsonObject.getString("url");
                                VWeChatApplication.getInstance().html5Param.put(params[1], param);
                                
                                Intent intent = new Intent(ServiceNoDetailActivity.this, UnifiedBrowserActivity.class);
                                intent.putExtra("app_id",params[1]);
                                if(params.length > 2) {
                                    intent.putExtra("app_name", params[2]);
                                }
                                intent.putExtra("url", jsonObject.getString("url"));
                                startActivity(intent);
                            } else {
                                // For a package name, a launch intent is built with the user
                                // number, member id and token, then handed to
                                // checkUpAddressUtil.openApp.
                                Intent intent = AppUtils.getLaunchIntentForPackage(ServiceNoDetailActivity.this, params[0]);
                                intent.putExtra("FromUserTelNum", LoginUtil.getLN());
                                intent.putExtra("FromUserId", LoginUtil.getMemberID(ServiceNoDetailActivity.this));
                                intent.putExtra("token", jsonObject.getString("token"));
                                intent.putExtra("src", "v");
                                checkUpAddressUtil.openApp(ServiceNoDetailActivity.this, intent, "corp", params[1]);
                            }
                        } else {
                            UIHelper.showToast(ServiceNoDetailActivity.this, "数据异常，请重试！");
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including JSON parsing or a missing key, ends in this single
                    // toast.
                    UIHelper.showToast(ServiceNoDetailActivity.this, "连接异常，请重试！");
                }
            }
        }.execute();
    }
}
