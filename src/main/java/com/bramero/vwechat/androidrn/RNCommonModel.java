/*
 * Exposes native Android services to React Native JavaScript through a bridge module; each
 * @ReactMethod settles the JS promise it is given with resolve or reject. Identity getters read
 * LoginUtil and ACache, the crypto helpers wrap HttpUtil, RSAUtil and AESUtil, and the three
 * member pickers configure a ContactsBuilder whose callbacks resolve the promise once picking
 * ends. The file, album and camera methods start an activity and then resolve with the next item
 * from the shared RNReceiveActivity.mQueue. The static mContext set by the constructor is shared
 * by all of these and by the static sendMsgToRN, which pushes events to JS without being called
 * from it.
 */
package com.bramero.vwechat.androidrn;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.PreselectedContactItem;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.im.announcement.util.AESUtil;
import com.bramero.vwechat.ui.im.announcement.util.RSAUtil;
import com.bramero.vwechat.ui.im.file.FileSelectActivity;
import com.bramero.vwechat.ui.im.webUtils.LogUpLoadingUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.component.album.Album;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 本地方法给FE提供的类库
 */

public class RNCommonModel extends ReactContextBaseJavaModule {
    /**
     * Written by encryptionData and encryptionDataMsg with the "AES_KEY_TEMP" entry of their
     * latest result; decodeAes derives its own key and does not read this field.
     */
    String aesKey = "";
    /**
     * Static so that sendMsgToRN can emit without an instance; each constructor call replaces it,
     * so it refers to the context of the most recently built module and is null before any module
     * is built.
     */
    private static ReactApplicationContext mContext;
    /**
     * Built once per module from the same context; selectUsersWithIds and selectAllDepart query
     * it.
     */
    private WeixinService service;
    public RNCommonModel(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        service = new WeixinService(mContext);
    }

    /**
     * The JavaScript side looks this module up by the returned string, so renaming it breaks every
     * JS call site.
     */
    @Override
    public String getName() {
        return "RYRctExportObject";
    }


    /**
     * Emits a payload shaped {routeName, params, rnParams}; rnParams repeats the login snapshot
     * (userId, telNum, userName, cusrCorpId, baseUrl from the cached "sysUrl", fileUrl) on every
     * call so the JS listener needs no extra lookups. Any exception, including a null mContext
     * before a module exists, is printed and swallowed, so the caller never learns that the send
     * failed.
     */
    public static void sendMsgToRN(String routeName, WritableNativeMap map){
        try {
            WritableNativeMap writableNativeMap = new WritableNativeMap();
            writableNativeMap.putString("routeName", routeName);
            writableNativeMap.putMap("params", map);

            WritableNativeMap rnParams = new WritableNativeMap();
            rnParams.putString("userId", LoginUtil.getMemberID());
            rnParams.putString("telNum", LoginUtil.getLN());
            rnParams.putString("userName", LoginUtil.getLNName(VWeChatApplication.getApplication()));
            rnParams.putString("cusrCorpId", LoginUtil.getCorpID());
            String sysUrl = ACache.create().getAsString("sysUrl");
            rnParams.putString("baseUrl", sysUrl);
            rnParams.putString("fileUrl", URLConnect.getFileUrl());
            writableNativeMap.putMap("rnParams", rnParams); // 初始参数

            // Goes through the JS event emitter of the stored context; the JS listener must
            // subscribe to exactly "NativeToRNMessage".
            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("NativeToRNMessage", writableNativeMap);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 获取当前手机号
     * @param msg
     * @param promise
     */
    @ReactMethod
    public void getCurrentTelNum(String msg,Promise promise) {
        // The msg argument is ignored here and in the other getters below; it only fills the JS
        // call signature.
        try {
            promise.resolve(LoginUtil.getLN(VWeChatApplication.getApplication()));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * 获取接口根URL
     * @param msg
     * @param promise
     */
    @ReactMethod
    public void getCurrentURL(String msg,Promise promise){
        try {
            promise.resolve(ACache.create().getAsString("sysUrl"));
        }catch (Exception e){
            // Rejects with the code string "failed" rather than the exception itself, unlike the
            // user getters.
            promise.reject("failed");
        }
    }


    /**
     * 获取文件URL
     * @param msg
     * @param promise
     */
    @ReactMethod
    public void getFileUrl(String msg,Promise promise){
        try {
            promise.resolve(URLConnect.getFileUrl());
        }catch (Exception e){
            promise.reject("failed");
        }
    }

    /**
     * Resolves with the member id read for the application context; msg is ignored.
     */
    @ReactMethod
    public void getCurrentUserID(String msg,Promise promise){
        try{
            promise.resolve(LoginUtil.getMemberID(VWeChatApplication.getApplication()));
        }catch (Exception e){
            promise.reject(e);
        }
    }

    /**
     * 获取当前用户名字
     * @param msg
     * @param promise
     */
    @ReactMethod
    public void getCurrentUserName(String msg,Promise promise){
        try{
            promise.resolve(LoginUtil.getLNName(VWeChatApplication.getApplication()));
        }catch (Exception e){
            promise.reject(e);
        }
    }

    /**
     * Resolves with the avatar value held by LoginUtil; any exception rejects with that exception.
     */
    @ReactMethod
    public void getCurrentUserAvatar(String msg,Promise promise) {
        try {
            promise.resolve(LoginUtil.getUserAvatar());
        } catch (Exception e) {
            promise.reject(e);
        }
    }
    /**
     * Resolves with the current corp id, the same value the member pickers pass to setQuery.
     */
    @ReactMethod
    public void getNowCorpId(String msg,Promise promise){
        try{
           promise.resolve(LoginUtil.getCorpID());
        }catch (Exception e){
            promise.reject(e);
        }
    }

    /**
     * 跳转到原生页面
     */
    @ReactMethod
    public void GobackToOld(){
        // Finishes whatever activity is current, returning to the screen below it; with no current
        // activity the resulting exception is only printed, and nothing reaches JS because the
        // method takes no promise.
        try{
            mContext.getCurrentActivity().finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getToken(String msg,Promise promise){
        try {
            // The plaintext is "telNum:memberId:currentMillis", for example "555:42:1000", so each
            // call produces a different input; RSAUtil.getKeyValue turns it into the resolved
            // token string.
            String tokenKey = LoginUtil.getLN( VWeChatApplication.getApplication()) + ":" + LoginUtil.getMemberID(VWeChatApplication.getApplication()) + ":" + System.currentTimeMillis();
            promise.resolve(RSAUtil.getKeyValue(VWeChatApplication.getApplication(), tokenKey));
        }catch (Exception e){
            promise.reject(e);
            e.printStackTrace();
        }

    }
    /**
     * 计算MD5
     * @param msg
     * @param promise
     */
    @ReactMethod
    public void md5(String msg,Promise promise) {
        try {
            // msg is hashed exactly as received; an exception from the helper rejects the promise.
            String md5 = EyouthTools.md5(msg);
            promise.resolve(md5);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void encryptionData(ReadableMap msg,Promise promise) {
        try {
            // msg must hold a "body" map and a "functionID" string; a missing body makes toHashMap
            // throw, which rejects. The result map is resolved unchanged after its "AES_KEY_TEMP"
            // entry is copied into aesKey.
            ReadableMap body = msg.getMap("body");
            String functionID = msg.getString("functionID");
            WritableMap resultMap = HttpUtil.getInstance().encryptionPatams(body.toHashMap(), functionID);
            this.aesKey = resultMap.getString("AES_KEY_TEMP");
            promise.resolve(resultMap);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void encryptionDataMsg(ReadableMap msg, Promise promise) {
        try {
            ReadableMap body = msg.getMap("body");
            String functionID = msg.getString("functionID");
            // Same flow as encryptionData but through encryptionPatamsMsg; both write the shared
            // aesKey, so it holds the key of whichever call finished last.
            WritableMap resultMap = HttpUtil.getInstance().encryptionPatamsMsg(body.toHashMap(), functionID);
            this.aesKey = resultMap.getString("AES_KEY_TEMP");
            promise.resolve(resultMap);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * 调用原生的解密方法
     * @param msg
     * @param promise
     */

    @ReactMethod
    public void decodeAes(String msg ,Promise promise){
        try {
            // The key is derived from the current activity and the phone number, so decoding needs
            // a current activity; a failure here rejects the promise.
            String aes_key = AESUtil.getAesKey(mContext.getCurrentActivity(), LoginUtil.getLN(mContext.getCurrentActivity()));
            String resultMap = AESUtil.decode(aes_key, msg);
            promise.resolve(resultMap);
        }catch (Exception e){
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * 选择单个员工
     * @param promise
     */
    @ReactMethod
    public void memberSingleSelect(Promise promise){
        // The promise resolves with the picked member's fields, or with an empty map when the
        // result is empty or null.
        new ContactsBuilder()
                .addFlags(1)
                .addFlags(16)
                .addFlags(4096)
                .setQuery(LoginUtil.getCorpID())
                .setCallback(new ContactCallback.ContactCallbackImpl(){

                    @Override
                    public boolean onGroupClick() {
                        return true;
                    }

                    @Override
                    public boolean onPickResult(List<WeixinInfo> result, CountDownLatch latch) {
                        // The map is filled in place for each member of the result, and each pass
                        // overwrites the same three keys, so with several picks only the last
                        // member's name, telNum and memberId remain.
                        WritableNativeMap writableArray = new WritableNativeMap();

                        if(result==null || result.isEmpty()){
                            promise.resolve(writableArray);
                            return super.onPickResult(result,latch);
                        }else{
                            for (int i=0;i<result.size();i++){
                                writableArray.putString("name",result.get(i).getMemberName());
                                writableArray.putString("telNum",result.get(i).getTelNum());
                                writableArray.putString("memberId",result.get(i).getId());
                            }
                            try {
                                promise.resolve(writableArray);
                            }catch (Exception e){
                                promise.reject(e);
                                e.printStackTrace();
                            }
                            // super.onPickResult receives the same list and latch and its return
                            // value is passed back, so the picker's default completion handling
                            // still runs after the promise is settled.
                            return super.onPickResult(result,latch);
                        }
                    }
                })
                .start(mContext.getCurrentActivity());
    }

    /**
     *  多选人
     */
    @ReactMethod
    public void memberMultiSelect(ReadableArray params,Promise promise){
        // Every element of params must be a string, because toArray into a String[] throws
        // ArrayStoreException otherwise; this conversion sits outside any try, so that exception
        // leaves the method instead of rejecting. Empty or null params start the picker with no
        // preselection.
        List<String> selectedIds = new ArrayList<>();
        if (params != null && params.size() > 0) {
            ArrayList<Object> objects = params.toArrayList();
            String[] keys = objects.toArray(new String[objects.size()]);
            selectedIds.addAll(Arrays.asList(keys));
        }
        new ContactsBuilder().addFlags(2)
                .addFlags(16)
                .addFlags(4096)
                .setSourceTag("search_history_work")
                .putExtra("needGroup", true)
                .setSelectedIds(selectedIds)
                .setQuery(LoginUtil.getCorpID())
                .setItemProvider(new ContactsItemProviderImpl() {
                    @Override
                    public ContactItem provideContactItem(WeixinInfo weixinInfo, PickMode pickMode) {
                        ContactItem contactItem = new ContactItem(weixinInfo, pickMode);
                        // The current user's item is flagged with setDisNeedSelf(true), and onPick
                        // below refuses that same id, so the user stays out of the result.
                        if (weixinInfo.getId().equals(LoginUtil.getMemberID())) {
                            contactItem.setDisNeedSelf(true);
                        }
                        return contactItem;
                    }
                })
                .setCallback(new ContactCallback.ContactCallbackImpl() {
                    @Override
                    public boolean shouldSkip(WeixinInfo memberInfo) {
                        return false;
                    }
//        过滤当前用户
                    @Override
                    public boolean onPick(WeixinInfo memberInfo, List<WeixinInfo> selectedList) {
                        // Refuses only a pick whose id equals the current member id; every other
                        // member is accepted, with no count limit.
                        return !memberInfo.getId().equals(LoginUtil.getMemberID(null));
                    }

                    @Override
                    public boolean onGroupClick() {
                        return true;
                    }

                    @Override
                    public boolean onPickResult(List<WeixinInfo> result, CountDownLatch latch) {
                        WritableNativeArray writableArray = new WritableNativeArray();
                        // Each picked member becomes one map with memberName, telNum, memberId and
                        // avatar, pushed in result order; the name key is "memberName" here but
                        // "name" in memberSingleSelect.
                        for (int i=0;i<result.size();i++) {
                            WritableNativeMap writableNativeMap = new WritableNativeMap();
                            writableNativeMap.putString("memberName", result.get(i).getMemberName());
                            writableNativeMap.putString("telNum", result.get(i).getTelNum());
                            writableNativeMap.putString("memberId", result.get(i).getId());
                            writableNativeMap.putString("avatar", result.get(i).getAvatar());
                            writableArray.pushMap(writableNativeMap);
                        }
                        try {
                            promise.resolve(writableArray);
                        }catch (Exception e){
                            promise.reject(e);
                            e.printStackTrace();
                        }
                        return super.onPickResult(result, latch);
                    }
                })
                .start(mContext.getCurrentActivity());
    }

    /**
     * @param params
     * @param mLimit
     * @param promise
     */
    @ReactMethod
    public void memberMultiSelectWithLimit(ReadableArray params,int mLimit,Promise promise){
        // Same string-only conversion as memberMultiSelect; mLimit is both passed to the picker as
        // the "mLimit" extra and enforced again in onPick.
        List<String> selectedIds = new ArrayList<>();
        if (params != null && params.size() > 0) {
            ArrayList<Object> objects = params.toArrayList();
            String[] keys = objects.toArray(new String[objects.size()]);
            selectedIds.addAll(Arrays.asList(keys));
        }

        new ContactsBuilder().addFlags(2)
                .addFlags(16)
                .addFlags(4096)
                .setSourceTag("search_history_work")
                .putExtra("mLimit", mLimit)
                .setSelectedIds(selectedIds)
                .setQuery(LoginUtil.getCorpID())
                .setItemProvider(new ContactsItemProviderImpl() {
                    @Override
                    public ContactItem provideContactItem(WeixinInfo weixinInfo, PickMode pickMode) {
                        ContactItem contactItem = new ContactItem(weixinInfo, pickMode);
                        // The current user is shown with PreselectedContactItem instead of ContactItem.
                        if (weixinInfo.getId().equals(LoginUtil.getMemberID())) {
                            contactItem = new PreselectedContactItem(weixinInfo, pickMode);
                        }
                        return contactItem;
                    }
                })
                .setCallback(new ContactCallback.ContactCallbackImpl() {
                    @Override
                    public boolean shouldSkip(WeixinInfo memberInfo) {
                        return false;
                    }

                    @Override
                    public boolean onPick(WeixinInfo memberInfo, List<WeixinInfo> selectedList) {
                        // Both checks run independently: a pick is refused if it is the current
                        // user or if selectedList already holds mLimit members. With mLimit 3 and
                        // three selected, the next tap returns false and shows "最多选择3人"; with
                        // mLimit 0 every pick is refused.
                        boolean flag = true;
                        if (memberInfo.getId().equals(LoginUtil.getMemberID(null))) {
                            flag = false;
                        }
                        if (selectedList.size() >= mLimit) {
                            flag = false;
                            Toast.makeText(getCurrentActivity(), "最多选择" + mLimit + "人", Toast.LENGTH_SHORT).show();
                        }

                        return flag;
                    }

                    @Override
                    public boolean onGroupClick() {
                        return true;
                    }

                    @Override
                    public boolean onPickResult(List<WeixinInfo> result, CountDownLatch latch) {
                        // Builds the same result shape as memberMultiSelect, one map per picked
                        // member in result order.
                        WritableNativeArray writableArray = new WritableNativeArray();
                        for (int i=0;i<result.size();i++) {
                            WritableNativeMap writableNativeMap = new WritableNativeMap();
                            writableNativeMap.putString("memberName", result.get(i).getMemberName());
                            writableNativeMap.putString("telNum", result.get(i).getTelNum());
                            writableNativeMap.putString("memberId", result.get(i).getId());
                            writableNativeMap.putString("avatar", result.get(i).getAvatar());
                            writableArray.pushMap(writableNativeMap);
                        }
                        try {
                            promise.resolve(writableArray);
                        }catch (Exception e){
                            promise.reject(e);
                            e.printStackTrace();
                        }
                        return super.onPickResult(result, latch);
                    }
                })
                .start(mContext.getCurrentActivity());
    }

    /***
     * 选择文件
     * @param promise
     */
    @ReactMethod
    public void selectFiles(int albumLimit,Promise promise){
        try {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                // MAX_COUNT caps the number of files at albumLimit; RESULT_CODE and the request
                // code both carry RNReceiveActivity.REQ_CODE_CHOICE_FILE, so the returned result
                // can be matched by that code.
                Intent fileIntent = new Intent(activity, FileSelectActivity.class);
                fileIntent.putExtra("MAX_COUNT", albumLimit);
                fileIntent.putExtra("RESULT_CODE", RNReceiveActivity.REQ_CODE_CHOICE_FILE);
                fileIntent.putExtra("BUTTON_STR", "确定");
                activity.startActivityForResult(fileIntent, RNReceiveActivity.REQ_CODE_CHOICE_FILE);
                // The promise resolves with whatever the next take() on the shared
                // RNReceiveActivity.mQueue returns, so this method depends on another component
                // putting the chosen files into that queue, and the first item the queue yields is
                // treated as this call's result.
                WritableNativeArray messages = RNReceiveActivity.mQueue.take();
                promise.resolve(messages);
            }
        }catch (Exception e){
            promise.reject(e);
            e.printStackTrace();
        }
    }


    /***
     * 上传日志
     */
    @ReactMethod
    public void LogUpLoading() {
        try {
            Activity activity = getCurrentActivity();
            // Building LogUpLoadingUtil is the whole action; its three flags are passed through
            // unchanged and nothing is reported back to JS.
            new LogUpLoadingUtil(activity, true, true, false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /***
     * 根据ID查询成员信息
     */
    @ReactMethod
    public void selectUsersWithIds(ReadableArray params, Promise promise) {
        List<String> members = new ArrayList<>();
        WritableNativeMap array = new WritableNativeMap();
        // Ids must be strings, as in the pickers; null or empty params pass an empty list to the
        // service.
        if (params != null && params.size() > 0) {
            ArrayList<Object> objects = params.toArrayList();
            String[] keys = objects.toArray(new String[objects.size()]);
            members.addAll(Arrays.asList(keys));
        }
        List<WritableNativeMap> members_details = service.getMemberInfosMapByIds(members);
        // Results are re-keyed by each map's "id", so two maps with the same id keep the later
        // one, and an id the service does not return has no entry.
        for(WritableNativeMap member : members_details){
            array.putMap(member.getString("id"),member);
        }

        try {
            promise.resolve(array);
        }catch (Exception e){
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /***
     * 选择图片
     * @param images
     * @param promise
     */
    @ReactMethod
    public void selectPictures(ReadableArray images, Promise promise) {
        try {
            Activity activity = getCurrentActivity();
            // The images argument is ignored; the album is started on the current activity, and
            // the result comes from the same shared queue as selectFiles.
            if (activity != null) {
                Album.startAlbum(activity, 0, 9, 4, mContext.getResources().getColor(R.color.color_5da8de),
                        mContext.getResources().getColor(R.color.color_5da8de), Album.IOSTYPE, "确定", false, false);
                WritableNativeArray messages = RNReceiveActivity.mQueue.take();
                promise.resolve(messages);
            }
        }catch (Exception e){
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void takeAPicture(Promise promise){
        try {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                String picPath, picName;
                String state = Environment.getExternalStorageState();
                // When external storage is not mounted, picPath stays empty, so the cached path is
                // just the file name.
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    picPath = Constant.filePath() + ".Camera/ORIG/";
                    File fileDir = new File(picPath);
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                } else {
                    picPath = "";
                }
                // 创建文件名
                picName = "wwc_" + LoginUtil.getMemberID() + "_" + System.currentTimeMillis() + ".jpg";
                // With member id 42 at millis 1000 the file is "wwc_42_1000.jpg" inside picPath.
                Uri uri = Uri.fromFile(new File(picPath, picName));
                String theLargeThumbPath = picPath + picName;
                // The full path is cached under "theLargeThumb" before the camera starts, so
                // anything reading that key later knows where the camera was asked to write the
                // image.
                ACache.get().put("theLargeThumb", theLargeThumbPath);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 启动摄像头
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); // 指定存储路径，这样就可以保存原图了
                // Request code 1 is used for the capture; the promise then resolves with the next
                // item from the shared RNReceiveActivity.mQueue, as in selectFiles.
                getCurrentActivity().startActivityForResult(intent, 1);//拍照返回路径
                WritableNativeArray messages = RNReceiveActivity.mQueue.take();
                promise.resolve(messages);
            }
        }catch (Exception e){
            promise.reject(e);
            e.printStackTrace();
        }
    }
/***
 * 查询App中所有的发布的部门
 */
    @ReactMethod
    public void selectAllDepart(Promise promise){
       try {
          // Resolves with whatever service.getAllDeparts() returns, passed to JS without
          // conversion.
          promise.resolve(service.getAllDeparts());
       }catch (Exception e){
           promise.reject(e);
           e.printStackTrace();
       }
    }

    /****
     * rn使用原生的请求发送请求
     */
    @ReactMethod
    public void rnToOriRequest(ReadableMap body, String method,String iv,Promise promise){
        Log.i("body",body.toString());
        HashMap<String,Object> requestMap = body.toHashMap();
        // requestFromRN runs outside the try, so its exceptions leave the method instead of
        // rejecting the promise; on success the response string is resolved as is, with method and
        // iv passed through unchanged.
        String result = HttpUtil.getInstance().requestFromRN(method, requestMap, iv);
        try {
            promise.resolve(result);
        }catch (Exception e){
            promise.reject(e);
        }
    }
}
