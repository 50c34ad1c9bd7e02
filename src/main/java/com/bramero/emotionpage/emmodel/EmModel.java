/*
 * Fetches emoji package lists and package details from the server and starts package and image
 * downloads, running each request on a new thread so the caller returns at once. Requests go
 * through dealRequest with service code "2401" for package lists and "2402" for package details. A
 * response counts as successful only when it is non-null and its response code is "0000".
 * Successful bodies are stored through EmDataUtils and parsed by JsonParseUtils, and the parsed
 * object is then passed to the caller's Callback. Each request allows up to three attempts, but
 * the methods differ in their delays and in how often onFailure fires.
 */
package com.bramero.emotionpage.emmodel;

import android.util.Log;

import com.bramero.emotionpage.bean.EmojiList;
import com.bramero.emotionpage.bean.PkgList;
import com.bramero.emotionpage.emcommon.JsonParseUtils;
import com.bramero.emotionpage.emdata.EmDataUtils;
import com.bramero.emotionpage.emhttp.Callback;
import com.bramero.emotionpage.emhttp.DownloadCallBack;
import com.bramero.emotionpage.emhttp.EmHttpResponse;
import com.bramero.emotionpage.emhttp.EmHttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmModel implements IEmModel{
    /**
     * The list and detail requests use this instance, while the two download methods call
     * EmHttpUtils.getInstance() instead.
     */
    private EmHttpUtils httpUtils = null;

    private int pkgTotal = 0; // 总包数
    private int pkgPageSize = 0; // 页面大小
    private int curPage = 0;

    public EmModel() {
        httpUtils = new EmHttpUtils();
    }

    @Override
    public void downloadEmotions(final String url, final String pkgId, final DownloadCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // downloadEmpkg takes pkgId before url, the reverse of this method's parameters,
                // and it runs on the new thread.
                EmHttpUtils.getInstance().downloadEmpkg(pkgId, url, callback);
            }
        }).start();
    }

    @Override
    public void downloadPic(List<String> url, String pkgId, List<String> emId, String type, DownloadCallBack back) {
        // The type picks the folder: "1" is package thumbnails, "2" and "3" are the per-package
        // emoji image folder, and "4" is the collected-emotion folder. Any other type leaves
        // savePath empty. Unlike the other methods, this one runs on the calling thread.
        String savePath = "";
        if("1".equals(type)) // 下载表情包缩略图
            savePath = EmDataUtils.getInstance().getPkgThnPath();
        else if ("2".equals(type))
            savePath = EmDataUtils.getInstance().getEmPicPath(pkgId);
        else if ("3".equals(type))
            savePath = EmDataUtils.getInstance().getEmPicPath(pkgId);
        else if("4".equals(type))
            savePath = EmDataUtils.getInstance().collectEmotionPath(pkgId);
        EmHttpUtils.getInstance().loadImageFromUrl(url, savePath, emId, back);
    }

    /**
     * 获取所有表情包
     * @param callback 回调
     */
    @Override
    public void getAllEmTab(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This is the attempt limit: with the check below, requests stop after the third
                // failed attempt.
                int iCount = 3;
                Map<String, String> param = new HashMap<String, String>();
                // This always requests page 1 with row "0", and the body is stored with saveTab.
                param.put("page", "1");
                param.put("row", "0");
                boolean isReq = true;
                int i = 0;
                while (isReq) {
                    try {
                        // Every attempt, including the first, waits two seconds before sending, so
                        // even a first-try success arrives about two seconds after the call.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    i++;
                    Log.i("time", "111:" + i);
                    EmHttpResponse response = null;
                    response = httpUtils.dealRequest(param, "2401");
                    if (response != null && !response.getResponseCode().isEmpty() && response.getResponseCode().equals("0000")) {
                        isReq = false;

                        String json = response.getResponseBody();
                        // The raw JSON is stored before parsing, so the local copy exists even if
                        // parsing or the callback later throws.
                        EmDataUtils.getInstance().saveTab(json);
                        PkgList pkgList = JsonParseUtils.parsePkgList(json);

                        callback.onSucceed(pkgList);
                    }
                    else
                    {
                        // onFailure fires on every failed attempt, so a caller may see up to three
                        // failures, or one or two failures followed by onSucceed. Trace: attempt 1
                        // fails, onFailure, 28 s wait; attempt 2 fails, onFailure, 28 s wait;
                        // attempt 3 fails, onFailure, and the loop ends.
                        callback.onFailure("获取Tab失败！");
                        if (i < iCount)
                        {
                            try {
                                Thread.sleep(1000 * 28);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        else
                            isReq = false;
                    }
                }
            }
        }).start();
    }

    /**
     * 根据条件获取所有表情
     * @param page 页码
     * @param pageName 表情包名
     * @param size 每页显示数量
     * @param callback 回调函数
     */
    @Override
    public void getEmTab(final String page, final String pageName, final String size, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int iCount = 3;
                Map<String, String> param = new HashMap<String, String>();
                // An empty page sends moduleId "1" instead of a page parameter. An empty pageName
                // adds no name filter, and an empty size falls back to 10 rows. All three strings
                // must be non-null because isEmpty is called on each.
                if(page.isEmpty())
                    param.put("moduleId", "1");
                else
                    param.put("page", page);
                if(!pageName.isEmpty())
                    param.put("emPkgName", pageName);
                if(size.isEmpty())
                    param.put("row", "10");
                else
                    param.put("row", size);
                boolean isReq = true;
                int i = 0;
                while (isReq) {
                    i++;
                    EmHttpResponse response = null;
                    response = httpUtils.dealRequest(param, "2401");
                    if(response != null && !response.getResponseCode().isEmpty() && response.getResponseCode().equals("0000")) {
                        isReq = false;

                        String json = response.getResponseBody();
                        // Parsing comes before storing because the storage key is the page number
                        // read from the parsed response; for example, page 2 is saved under "2".
                        PkgList pkgList = JsonParseUtils.parsePkgList(json);
                        EmDataUtils.getInstance().savePageTab(json, pkgList.getPageNum() + "");

                        callback.onSucceed(pkgList);
                    }
                    else
                    {
                        // Failures follow the same pattern as getAllEmTab: onFailure on each
                        // failed attempt and up to three attempts, but there is no delay before
                        // the first attempt and a 30 s wait between retries.
                        callback.onFailure("获取Tab失败!");
                        if (i < iCount)
                        {
                            try {
                                Thread.sleep(1000 * 30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        else
                            isReq = false;
                    }
                }
            }
        }).start();
    }

    @Override
    public void getEmotion(final String emPkgId, final String emId, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int iCount = 3;
                Map<String, String> param = new HashMap<String, String>();
                param.put("emPkgId", emPkgId);
                // The emId filter is added only when emId is non-empty; emId must not be null.
                if(!emId.isEmpty())
                    param.put("emId", emId);
                boolean isReq = true;
                int i = 0;
                while (isReq) {
                    i++;
                    EmHttpResponse response = null;
                    response = httpUtils.dealRequest(param, "2402");
                    if (response != null && !response.getResponseCode().isEmpty() && response.getResponseCode().equals("0000")) {
                        isReq = false;
                        String json = response.getResponseBody();
                        if(emId.isEmpty()) // 获取表情包所有图片
                            EmDataUtils.getInstance().savePkgInfoTab(json, emPkgId);
                        EmojiList emList = JsonParseUtils.parsePkgInfo(json);

                        callback.onSucceed(emList);
                    }
                    else
                    {
                        // A failed attempt retries at once with no wait. continue skips the lines
                        // that end the loop, so onFailure is called only once, after the third
                        // failure.
                        if(i<iCount)
                            continue;
                        else
                            callback.onFailure("获取表情包详情失败");
                        isReq = false;
                    }
                }
            }
        }).start();
    }

    /**
     * 批量获取表情的Url
     * @param emPkgIds 表情包ID
     * @param emId 表情ID
     * @param callback 回调函数
     */
    @Override
    public void getEmotionList(final List<String> emPkgIds, final String emId, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Packages are requested one after another on a single thread, each with its own
                // three-attempt loop. The callback gets one onSucceed per package that loads, in
                // list order.
                for(int ii = 0; ii < emPkgIds.size(); ii++)
                {
                    String emPkgId = emPkgIds.get(ii);
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("emPkgId", emPkgId);
                    if (!emId.isEmpty())
                        param.put("emId", emId);
                    boolean isReq = true;
                    int i = 0;
                    while (isReq) {
                        i++;
                        EmHttpResponse response = null;
                        response = httpUtils.dealRequest(param, "2402");
                        if (response != null && !response.getResponseCode().isEmpty() && response.getResponseCode().equals("0000")) {
                            isReq = false;
                            String json = response.getResponseBody();
                            // Package info is stored for every success, even when emId is set,
                            // unlike getEmotion.
                            EmDataUtils.getInstance().savePkgInfoTab(json, emPkgId);
                            EmojiList emList = JsonParseUtils.parsePkgInfo(json);

                            callback.onSucceed(emList);
                        } else {
                            // Here onFailure fires on every failed attempt, up to three times per
                            // package, and each retry follows immediately.
                            callback.onFailure("获取表情包详情失败");
                            if (i < 3)
                                continue;
                            isReq = false;
                        }
                    }
                }
            }
        }).start();
    }
}
