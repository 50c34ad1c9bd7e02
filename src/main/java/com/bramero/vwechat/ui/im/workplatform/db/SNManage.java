/*
 * Singleton that keeps the logged-in member's collected apps as a JSON array in ACache and opens
 * those apps. The save and remove methods parse that array into CollectionAppDTO objects, edit it
 * and write the whole array back; the lookup methods only parse it. openHTML5 and watch decide how
 * to open an app from its isFreeLogin value. For value "1", getInitInfo shows a loading dialog,
 * asks the SSO endpoint for a token on a background thread, and then opens either the built-in
 * browser or the installed package. Failed or unusable responses open the browser in its
 * no-network state.
 */
package com.bramero.vwechat.ui.im.workplatform.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.im.announcement.util.AESUtil;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.serverno.util.ServiceNoUtil;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.util.AppSharedPre;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

@NotProguard
public class SNManage {

	/**
	 * Declared volatile so the double-checked locking in getInstance publishes a fully built
	 * instance.
	 */
	private volatile static SNManage instance=null;
	/**
	 * Appended to the member id to form the cache key of the app list.
	 */
	private final String TAG="APPLIST";
	LoadingDialog dlg;
	/**
	 * The cache, the key and string resources use the application context rather than the
	 * caller's.
	 */
	private Context getCtx(){
		return VWeChatApplication.getApplication();
	}
	@SuppressLint("StaticFieldLeak")
	private void getInitInfo(Context ctx,CollectionAppDTO collectionAppDTO){
        LogFileUtil.getInstance().writeDefaultLog("getInitInfo");
		dlg = new LoadingDialog(ctx, R.style.dialogNeed, getCtx().getString(R.string.please_wait));
		dlg.show();
		new AsyncTask<Void, Integer, String>(){
				protected String doInBackground(Void... params) {
                    LogFileUtil.getInstance().writeDefaultLog("getInitInfo doInBackground");
					String result=null;
					// The request carries the decoded square id, the phone number and the member
					// id.
					HashMap map= new HashMap<String,String>();


					// The SSO base address comes from the same ACache store.
					ACache acache=ACache.get(ctx);
					String tempUrl =acache.getAsString("SSOURL");
					// 未配置SSO地址时请求地址为空
					String url = tempUrl == null ? "" : tempUrl+"/SSO/SSO/getToken";
					map.put("squareId", IMServiceNoUtil.decode(collectionAppDTO.getId()));
					map.put("telNum", LoginUtil.getLN());
					map.put("userId",LoginUtil.getMemberID());
					result= URLClientUtil.sendRequest(map,url);
                    LogFileUtil.getInstance().writeDefaultLog("result received");
					return result;
				};
			protected void onPostExecute(String str) {
                LogFileUtil.getInstance().writeDefaultLog("getInitInfo onPostExecute");
				if(dlg!=null&&dlg.isShowing()){
					dlg.dismiss();
				}

				try {
					// A null or empty response shows a toast and opens the browser in no-network
					// mode instead of the app.
					if("".equals(str)||str==null){
						UIHelper.showToast(ctx,"连接异常，请检查网络！");
						Intent intent=new Intent(ctx, UnifiedBrowserActivity.class);
						intent.putExtra("app_id", IMServiceNoUtil.decode(collectionAppDTO.getId()));
						intent.putExtra("no_network",true);
						ctx.startActivity(intent);
						return;
					}
					JSONObject json=new JSONObject(str);
					// Only a result of "200" counts as success. A missing key throws and ends up
					// in the catch block below.
					if(json.getString("result").equals("200")){
						// Type 2 apps open in the browser with the returned url; other types
						// launch the installed package and pass it the returned token.
						if(collectionAppDTO.getType()==2){
							if("投票".equals(collectionAppDTO.getName())){
								CommonReq.getInstance(ctx).reqLogIntf("3");
							}
							Intent intent=new Intent(ctx, UnifiedBrowserActivity.class);
							intent.putExtra("app_id", IMServiceNoUtil.decode(collectionAppDTO.getId()));
							intent.putExtra("req_type","corp");
							if("cache".equals(collectionAppDTO.getVersion())){
								intent.putExtra("openCache",true);
							}
							intent.putExtra("app_name",collectionAppDTO.getName());
							intent.putExtra("url",json.getString("url"));
							intent.putExtra("personalize",collectionAppDTO.getPersonalize());
							ctx.startActivity(intent);
						}else{
							Intent intent=AppUtils.getLaunchIntentForPackage(ctx,collectionAppDTO.getPackageName());
							intent.putExtra("FromUserTelNum", LoginUtil.getLN());
							intent.putExtra("FromUserId", LoginUtil.getMemberID(ctx));
							intent.putExtra("token", json.getString("token"));
							intent.putExtra("src", "v");
							intent.putExtra("requestBody", ServiceNoUtil.buildEncryptedRequestBody(ctx,collectionAppDTO));
							checkUpAddressUtil.openApp(ctx,intent,"corp",collectionAppDTO.getPackageName());
						}
					}else{
						UIHelper.showToast(ctx,"数据异常，请重试！");
						Intent intent=new Intent(ctx, UnifiedBrowserActivity.class);
						intent.putExtra("app_id", IMServiceNoUtil.decode(collectionAppDTO.getId()));
						intent.putExtra("no_network",true);
						ctx.startActivity(intent);
					}
				} catch (Exception e) {
					UIHelper.showToast(ctx,"连接异常，请重试！");
					Intent intent=new Intent(ctx, UnifiedBrowserActivity.class);
					intent.putExtra("app_id", IMServiceNoUtil.decode(collectionAppDTO.getId()));
					intent.putExtra("no_network",true);
					ctx.startActivity(intent);
				}
                LogFileUtil.getInstance().writeDefaultLog("getInitInfo onPostExecute complete");
			};
		}.execute();
	}
	public static SNManage getInstance() {
		if(instance==null){
			synchronized (SNManage.class) {
				if(instance==null)
					instance=new SNManage();
			}
		}
		return instance;
	}
	/**
	 * One list per member: member id 42 reads and writes the key "42APPLIST".
	 */
	private String getKey(){
    	return LoginUtil.getMemberID(getCtx())+TAG;
    }
	/**
	 * Type 3 apps cache their menu under id + "_SN". Other types store their parameter list only
	 * when paramFlag is not "0". In every case the id is removed from the deleted set and the list
	 * info is updated.
	 */
	private void savaAppInfo(ACache acache,CollectionAppDTO collectionAppDTO){
		if(collectionAppDTO.getType()==3){
			acache.put(collectionAppDTO.getId()+"_SN",collectionAppDTO.getSquareMenuVos());
		}else{
			if(!collectionAppDTO.getParamFlag().equals("0")){
				AppSharedPre aps=new AppSharedPre(getCtx());
				aps.saveApp(collectionAppDTO.getId(),collectionAppDTO.getParamList());
			}
		}
		ServiceNoUtil.removeDeletedSnId(collectionAppDTO.getId(),getCtx());
		ServiceNoUtil.updateCollectionAppListInfo(collectionAppDTO);
	}


	/**
	 * Returns the raw cached JSON, or null when nothing or an empty string is stored.
	 */
	public String getAllSNInfo(){
		String appList= ACache.get(getCtx()).getAsString(getKey());
    	if(!StringUtils.isEmpty(appList) ){
    		return appList;
		}
		return null;
	}

    /**
     * Maps each installed non-system package name to true. System and missing packages are simply
     * absent from the map.
     */
    public ConcurrentHashMap<String,Boolean> getAppAvilible(Context context){

        ConcurrentHashMap<String,Boolean> appInfo=new ConcurrentHashMap<String, Boolean>();
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager

        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        for(int i=0;i<pinfo.size();i++){
            PackageInfo pi=pinfo.get(i);
            //过滤掉系统程序
            if ((pi.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM) != 0)
                continue;
            appInfo.put(pi.packageName,true);
        }

        return appInfo;
    }

	/**
	 * The id is encoded first, and the match depends on CollectionAppDTO equality with a DTO built
	 * from that encoded id.
	 */
	public CollectionAppDTO getSNInfo(String id){
		id= IMServiceNoUtil.encode(id);
		String appList= ACache.get(getCtx()).getAsString(getKey());

    	if(!StringUtils.isEmpty(appList) ){
    			List<CollectionAppDTO> items = JSON.parseArray(appList,CollectionAppDTO.class);
    				if(items!=null){
						int index=items.indexOf(new CollectionAppDTO(id));
						if(index>-1){
							return items.get(index);

						}
    			}
    		}
		return null;
	}


	/**
	 * Compares the given id with each element's "id" field as given, without encoding. Returns the
	 * first match, or null when there is no array or no match.
	 */
	public com.alibaba.fastjson.JSONObject getSNJsonwithID(String id){
		String appList= ACache.get(getCtx()).getAsString(getKey());
		JSONArray array= JSON.parseArray(appList);
		if(array!=null&&array.size()>0){
			for(int i=0;i<array.size();i++){
				com.alibaba.fastjson.JSONObject obj = array.getJSONObject(i);
				if(id.equals(obj.get("id"))){
					return obj;
				}
			}
		}
		return null;
	}

	public void openHTML5(Context context,CollectionAppDTO dto){
        LogFileUtil.getInstance().writeDefaultLog("openHTML5");
        LogFileUtil.getInstance().writeDefaultLog(JSON.toJSONString(dto));
		// For "1" the token flow runs. Any other value opens the browser directly on the stored
		// ftpUrl.
		if("1".equals(dto.getIsFreeLogin())){
            LogFileUtil.getInstance().writeDefaultLog("isFreeLogin=1");
			SNManage.getInstance().getInitInfo(context, dto);
		}else {
			Intent intent = new Intent(context, UnifiedBrowserActivity.class);
			if ("cache".equals(dto.getVersion())) {
				intent.putExtra("openCache", true);
			}
			intent.putExtra("app_id", dto.getId());
			intent.putExtra("app_name", dto.getName());
			intent.putExtra("personalize", dto.getPersonalize());
			String url = dto.getFtpUrl();
			// For "2", parameters built by ServiceNoUtil are appended to the url.
			if("2".equals(dto.getIsFreeLogin())) {
                LogFileUtil.getInstance().writeDefaultLog("isFreeLogin=2");
				url += ServiceNoUtil.buildAppUrlParams(context, url,dto);
			}
			if("YOUR_APP_ID".equals(dto.getId())){
                LogFileUtil.getInstance().writeDefaultLog("equals is true");
				//手机加密
				url = url + "&encryptedPhone=" + AESUtil.encode("YOUR_AES_KEY", LoginUtil.getLN());
			}
			StringBuffer urlGroup = new StringBuffer();
			urlGroup.append(url);
			// Adds the encrypted phone number, using & when the url already has a query and ?
			// otherwise; "h/p?a=1" becomes "h/p?a=1&securitytelnum=…".
			if (1 == dto.getSecurityTelNum()) {//手机安全访问
				String key = AESUtil.getAesKey(context, dto.getId());
				String ln = LoginUtil.getLN(context);
				String encode = AESUtil.encode(key, ln);
				if (!TextUtils.isEmpty(url) && url.contains("?")) {
					urlGroup.append("&securitytelnum=").append(encode);
				} else {
					urlGroup.append("?securitytelnum=").append(encode);
				}
			}

			intent.putExtra("url", urlGroup.toString());
			intent.putExtra("req_type", "corp");
            // This logs url, which excludes the securitytelnum part added to urlGroup.
            LogFileUtil.getInstance().writeDefaultLog("url="+url);
            LogFileUtil.getInstance().writeDefaultLog("calling startActivity");
			context.startActivity(intent);
		}
	};

	/**
	 * Removes the entry equal to the given DTO and deletes this member's messages for that app id.
	 * Nothing is written when no list is cached.
	 */
	public void removeSNObject(CollectionAppDTO collectionAppDTO){
		ACache acache= ACache.get(getCtx());
		String appList=acache.getAsString(getKey());
		List<CollectionAppDTO> obj=new ArrayList<CollectionAppDTO>();
    	if(!StringUtils.isEmpty(appList) ){
    		List<CollectionAppDTO> items = JSON.parseArray(appList,CollectionAppDTO.class);
    		if(items!=null){
    			obj.addAll(items);
    			obj.remove(collectionAppDTO);
				MessageManager.getInstance(getCtx()).deleteInfoByList(collectionAppDTO.getId(), LoginUtil.getMemberID(getCtx()));
    			acache.put(getKey(), JSON.toJSONString(obj));
    		}
    	}
    	
	}
	/**
	 * Replaces the member's whole cached list with the given JSON.
	 */
	public void savaSNList(String appList){
		ACache.get(getCtx()).put(getKey(), appList);
	}
	/**
	 * Removes any equal entry and appends the new one, so a saved app moves to the end: saving B
	 * in [A,B,C] gives [A,C,B]. savaAppInfo runs before the list is written.
	 */
	public void savaSNObject(CollectionAppDTO collectionAppDTO){
		ACache acache= ACache.get(getCtx());
		String appList=acache.getAsString(getKey());
		List<CollectionAppDTO> obj=new ArrayList<CollectionAppDTO>();
    	if(!StringUtils.isEmpty(appList) ){
    		List<CollectionAppDTO> items = JSON.parseArray(appList,CollectionAppDTO.class);
    		if(items!=null){
    			obj.addAll(items);
    		}
    	}
    	int index=obj.indexOf(collectionAppDTO);
		if(index>-1){
			obj.remove(index);
		}
		obj.add(collectionAppDTO);
		savaAppInfo(acache, collectionAppDTO);
		acache.put(getKey(), JSON.toJSONString(obj));
	}
	
	public void watch(Context ctx, CollectionAppDTO obj) {
		// Opening needs an SD card path and the ApplicationSquare folder; if the folder cannot be
		// created, the app does not open.
		if(EyouthTools.getInstance().getSdCardPath()==null){ 
			UIHelper.showToastResource(ctx, R.string.sd_null);
		}else{
			String path=Constant.myApplicationPath+"ApplicationSquare";
			File fileDir=new File(path);
			boolean flag=true;
			if(!fileDir.exists()){
				flag=fileDir.mkdirs();
			}
			if(!flag){
				UIHelper.showToast(ctx,"文件不存在");
			}else{
				// For "2", the package is launched with the token already stored on the DTO. A
				// package that is not installed shows its detail page instead.
				if("2".equals(obj.getIsFreeLogin())){
					Intent intent=AppUtils.getLaunchIntentForPackage(ctx,obj.getPackageName());
					if(intent==null){
						ctx.startActivity(new Intent(ctx, AppDetailActivity.class).putExtra("appId", obj.getId()));
						return;
					}
					intent.putExtra("FromUserTelNum", LoginUtil.getLN());
					intent.putExtra("token",obj.getToken());
					intent.putExtra("FromUserId",LoginUtil.getMemberID(ctx));
					intent.putExtra("src", "v");
					intent.putExtra("requestBody", ServiceNoUtil.buildEncryptedRequestBody(ctx,obj));

					checkUpAddressUtil.openApp(ctx,intent, "corp", obj.getId());
				}else if("1".equals(obj.getIsFreeLogin())){
					// For "1", installation is checked first, and only then does getInitInfo fetch
					// a fresh token.
					if(AppUtils.getLaunchIntentForPackage(ctx, obj.getPackageName())==null){
						Intent intent=new Intent(ctx, AppDetailActivity.class).putExtra("appId", obj.getId());
						ctx.startActivity(intent);
					}else{
						getInitInfo(ctx,obj);
					}
				}else{

					// For any other value, the launch intent is handed to openApp without extras.
					checkUpAddressUtil.openApp(ctx,AppUtils.getLaunchIntentForPackage(ctx, obj.getPackageName()), "corp", obj.getId());
				}
			}
		}
	}

}
