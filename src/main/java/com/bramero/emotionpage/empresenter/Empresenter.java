/*
 * Connects the emoji view to EmModel and keeps pkgLists, an in-memory package list filled from the
 * locally stored list JSON and replaced by fresh server results. The constructor that takes a view
 * loads the stored list. When the stored update date differs from the current date, it records
 * today and asks the server for the list; TabDataCallback then swaps in the new list, fetches any
 * missing package thumbnails and refreshes the view. Downloading a whole package first fetches its
 * details, then pkgAllEmCallback finds its zip address in pkgLists and starts the zip download,
 * whose outcome and progress EmDownloadCallback forwards to the view. The tab and package-detail
 * callbacks run on the threads EmModel starts.
 */
package com.bramero.emotionpage.empresenter;

import android.net.Uri;
import android.util.Patterns;

import com.bramero.emotionpage.bean.EmPackage;
import com.bramero.emotionpage.bean.Emoji;
import com.bramero.emotionpage.bean.EmojiList;
import com.bramero.emotionpage.bean.PkgList;
import com.bramero.emotionpage.emcommon.JsonParseUtils;
import com.bramero.emotionpage.emdata.EmDataUtils;
import com.bramero.emotionpage.emhttp.Callback;
import com.bramero.emotionpage.emhttp.DownloadCallBack;
import com.bramero.emotionpage.emhttp.EmAESUtils;
import com.bramero.emotionpage.emmodel.EmModel;
import com.bramero.emotionpage.emmodel.IEmModel;
import com.bramero.emotionpage.emview.IEmview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Empresenter implements IEmPresenter {
    private IEmModel model;
    private IEmview iEmview;

    List<EmPackage> pkgLists = new ArrayList<>(); // 总包集（内存缓存）

    public Empresenter() {
        model = new EmModel();
        EmAESUtils.getAesKey();
    }
    public Empresenter(IEmview iEmview) {
        model = new EmModel();

        this.iEmview = iEmview;
        EmAESUtils.getAesKey();

        // The stored list is loaded first, so pkgLists holds data before any network result
        // arrives.
        getAllTab();
        if(!EmDataUtils.getInstance().getCurDate().equals(EmDataUtils.getInstance().getUpdateTime())) {
            // The date is saved before the request is sent, whatever its outcome, so a failed
            // fetch is not repeated by another presenter created on the same day.
            EmDataUtils.getInstance().saveUpdateTime(EmDataUtils.getInstance().getCurDate());
            getWebTab();
        }
    }

    /**
     * 和view层进行绑定
     * @param iEmview
     */
    public void SetIEmview(IEmview iEmview) {
        // This is needed after the no-argument constructor, because the download and tab callbacks
        // call iEmview directly and would throw NullPointerException while it is unset.
        this.iEmview = iEmview;
    }

    /**
     * 下载表情包
     * @param url 表情包url
     * @param pkgId 表情包Id
     */
    private void downloadZip(String pkgId, String url) {
        // model.downloadEmotions takes url first, so the arguments are passed in the reverse order
        // of this method's.
        model.downloadEmotions(url, pkgId, EmDownloadCallback);
    }

    /**
     * 下载单个图片(修改表情包，表情)
     * @param url 图片地址
     * @param type 图片类型(为2，3取单张，为1取表情包)
     * @param pkgId 表情包id
     * @param emId 表情id
     */
    public void downloadPic(String url, String type, String pkgId, String emId) {
        // A url that does not match Patterns.WEB_URL is dropped without any callback.
        if(!Patterns.WEB_URL.matcher(url).matches())
            return;
        List<String> img_url = new ArrayList<>();
        List<String> emIds = new ArrayList<>();
        // The id given to the model depends on the type: "1" uses pkgId, "2" prefixes emId with
        // "small_", and "3" prefixes it with "big_". For example, type "3" with emId "12" gives
        // "big_12". Any other type leaves the list empty, so nothing is downloaded.
        if("1".equals(type))
            emIds.add(pkgId);
        else if("2".equals(type))
            emIds.add("small_" + emId);
        else if("3".equals(type))
        emIds.add("big_" + emId);
        img_url.add(url);

        if(emIds.size() > 0)
            model.downloadPic(img_url, "", emIds, type, new DownloadCallBack() {
                @Override
                public void onSucceed(Object obj) {

                }

                @Override
                public void onFailure(Object obj) {

                }

                @Override
                public void onDownloading(Object obj) {

                }
            });
    }

    @Override
    public void getWebTab() {
        model.getAllEmTab(TabDataCallback);
    }
    /**
     * 获取所有表情包概要信息(本地缓存)
     */
    @Override
    public void getAllTab() {
        // 本地缓存取
        String json = EmDataUtils.getInstance().getTab();
        // With nothing stored, pkgLists keeps its current contents.
        if(json.isEmpty())
            return;
        PkgList pkgList = JsonParseUtils.parsePkgList(json);
        pkgLists = pkgList.getItems();
    }

    /**
     * 根据表情包Id获取表情包所有数据并下载
     * @param zipUrl 压缩包地址
     * @param pkgId 表情包Id
     */
    @Override
    public void downloadPkgAllEmjio(String zipUrl, String pkgId) {
        downloadZipUrl = zipUrl;
        downloadPkgId = pkgId;
        // An empty emId requests the whole package, which EmModel also stores locally.
        // pkgAllEmCallback then looks up the zip address and starts the download.
        model.getEmotion(pkgId, "", pkgAllEmCallback);
    }
    private String downloadZipUrl = null;
    private String downloadPkgId = null;

    /**
     * 根据表情包Id和表情Id，获取指定表情的url地址
     * @param pkgId 表情包Id
     * @param emId 表情Id
     * @param callback 查询地址回调
     */
    @Override
    public void getEmjioInfoById(final String pkgId, final String emId, final Callback callback) {
        if ("-1000".equals(pkgId)) { // 预设表情包路径
            callback.onSucceed("file:///android_asset/-1000/big_" + emId);
        }
        else if ("-999".equals(pkgId)) {
            callback.onSucceed("file:///android_asset/-999/big_" + emId);
        }
        else
        {
            Uri uri = EmDataUtils.getInstance().getEmPicUri(pkgId, emId);
            // When a local copy is found, the caller gets its file path at once.
            if (uri != null) {
                callback.onSucceed(EmDataUtils.getInstance().getEmPicPath(pkgId, emId));
            }
            else {
                model.getEmotion(pkgId, emId, new Callback() {
                    @Override
                    public void onSucceed(Object obj) {
                        List<Emoji> emojiList = new ArrayList<>();
                        try {
                            if(obj != null)
                            {
                                if(obj instanceof EmojiList)
                                {
                                    EmojiList list = (EmojiList) obj;
                                    emojiList = list.getEmList();
                                    for (Emoji e : emojiList) {
                                        // The callback receives one onSucceed for the match, or
                                        // one onFailure if no emoji in the response matches.
                                        if(emId != null && emId.equals(e.getEmId()))
                                        {
                                            // The caller receives the remote address first, and
                                            // then a type "3" copy is downloaded for later calls.
                                            callback.onSucceed(e.getEmPic());
                                            downloadPic(e.getEmPic(), "3", e.getEmPkgId(), e.getEmId());
                                            return;
                                        }
                                        else {
                                            continue;
                                        }
                                    }
                                    callback.onFailure("未知表情");
                                }
                            }
                        }
                        catch (Exception ex) {
                            // Exceptions are only printed, so on this path the caller receives
                            // neither onSucceed nor onFailure.
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object obj) {
                        callback.onFailure("加载表情失败");
                    }
                });
            }
        }
    }

    public List<Emoji> getAllEmjioInfos(String pkgId) {
        try {
            // A non-numeric id throws NumberFormatException and yields an empty list.
            int id = Integer.parseInt(pkgId);
            if(id < 0)
            {
                // Only -1000 has a preset list; other negative ids, such as -999, fall through to
                // the stored package info.
                if(id == -1000) // 预设表情
                {
                    return EmDataUtils.getInstance().getpreEmojis();
                }
            }
            String json = EmDataUtils.getInstance().getPkgInfo(pkgId);
            EmojiList emojiList = JsonParseUtils.parsePkgInfo(json);
            List<Emoji> emList = emojiList.getEmList();
            // The list is sorted with Emoji's own ordering, and a null list from the parser is
            // returned as null.
            if (emList != null)
                Collections.sort(emList);

            return emList;
        }
        catch (NumberFormatException ex) {
            ex.printStackTrace();
            return new ArrayList<>();
        }
    }

    @Override
    public void getEmjioInfo(String pkgId, String EmId) {
    }

    /**
     * 下载表情缩略图
     * @param pkgId 表情包Id
     * @param emojis 表情集合
     */
    public void getAllEmThn(String pkgId, List<Emoji> emojis) {
        List<String> urls = new ArrayList<>();
        List<String> emIds = new ArrayList<>();
        // urls and emIds are filled in step, so index i of each describes the same emoji.
        for (Emoji e: emojis) {
            urls.add(e.getEmThn());
            emIds.add(e.getEmId());
        }
        if(emIds.size() > 0)
            model.downloadPic(urls, pkgId, emIds, "2", EmThnDownloadCallback);
    }

    /**
     * 下载本地未缓存的表情包缩略图
     * @param emjios 表情包集合
     */
    private void getAllPkgThnAndUpdate(List<EmPackage> emjios) {
        List<String> urls = new ArrayList<>();
        List<String> emIds = new ArrayList<>();
        for (EmPackage e: emjios) {
            // Only packages without a locally found thumbnail are requested, so a repeat call with
            // the same packages downloads nothing.
            Uri uri = EmDataUtils.getInstance().getPkgUri(e.getEmPkgId());
            if(uri != null) // 缓存不为空
            {
                continue;
            }
            urls.add(e.getEmPkgThn());
            emIds.add(e.getEmPkgId());
        }
        if(emIds.size() > 0)
            model.downloadPic(urls, "", emIds, "1", PkgThnDownloadCallback);
    }

    public List<EmPackage> getRealAllTab(){
        // An empty or null list triggers a reload from local storage, which can still leave it
        // empty.
        if(pkgLists == null || pkgLists.size() <= 0)
            getAllTab();
        if(pkgLists != null)
        {
            // The list is sorted first. The preset package is then inserted at index 0 only if
            // contains finds no equal entry, so it is added once; on later calls it is already
            // present and is sorted with the rest.
            Collections.sort(pkgLists);
            if(!pkgLists.contains(EmDataUtils.preEmPackage))
                pkgLists.add(0, EmDataUtils.preEmPackage);
        }
        return pkgLists;
    }

    DownloadCallBack EmDownloadCallback = new DownloadCallBack() {
        @Override
        public void onSucceed(Object obj) {
            iEmview.downloadSuccess();
        }

        @Override
        public void onFailure(Object obj) {
            iEmview.downloadFailure("下载表情失败，请重试");
        }

        @Override
        public void onDownloading(Object obj) {
            // Progress must arrive as an Integer; any other type throws ClassCastException at the
            // cast.
            iEmview.downloading((Integer) obj);
        }
    };

    DownloadCallBack EmThnDownloadCallback = new DownloadCallBack() {
        @Override
        public void onSucceed(Object obj) {

        }

        @Override
        public void onFailure(Object obj) {

        }

        @Override
        public void onDownloading(Object obj) {

        }
    };

    DownloadCallBack PkgThnDownloadCallback = new DownloadCallBack() {
        @Override
        public void onSucceed(Object obj) {
            iEmview.updatePkg(pkgLists);
        }

        @Override
        public void onFailure(Object obj) {

        }

        @Override
        public void onDownloading(Object obj) {

        }
    };

    /**
     * 表情包列表请求回调：下载缩略图并刷新界面
     */
    Callback TabDataCallback =new Callback() {
        @Override
        public void onSucceed(Object obj) {
            PkgList curPkgLists;
            try {
                if(obj != null) {
                    if (obj instanceof PkgList) {
                        curPkgLists = (PkgList) obj;
                        List<EmPackage> emjios = curPkgLists.getItems();
                        // An empty server list leaves pkgLists and the view unchanged.
                        if(emjios.size() > 0)
                        {
                            // The thumbnail download starts before pkgLists is replaced. The view
                            // is refreshed now and again when the thumbnail download succeeds.
                            getAllPkgThnAndUpdate(emjios);
                            pkgLists = emjios;
                            iEmview.updatePkg(pkgLists);
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This is ignored, so the repeated failure calls from EmModel.getAllEmTab's retries change
        // nothing here.
        @Override
        public void onFailure(Object obj) {

        }
        };

    private Callback pkgAllEmCallback = new Callback() {
        @Override
        public void onSucceed(Object obj) {
            List<Emoji> emojiList = new ArrayList<>();
            String pkgId = "";
            try {
                if(obj != null)
                {
                    if(obj instanceof EmojiList)
                    {
                        EmojiList list = (EmojiList) obj;
                        emojiList = list.getEmList();
                        // pkgId comes from the response, not from downloadPkgId.
                        pkgId = list.getEmPkgId();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            String zipUrl = "";
            // 从表情包列表中查找zip地址，找到后开始下载
            if(pkgLists.size() == 0)
                pkgLists = getRealAllTab();
            // The loop does not stop at a match, so the last package with that id wins. An empty
            // pkgId or no match leaves zipUrl empty; then nothing is downloaded and the view is
            // not told.
            for (EmPackage pkg : pkgLists) {
                if(!pkgId.isEmpty())
                    if(pkgId.equals(pkg.getEmPkgId()))
                        zipUrl = pkg.getEmPkgZipfile();
            }
            if(!zipUrl.isEmpty())
                downloadZip(pkgId, zipUrl);
        }

        @Override
        public void onFailure(Object obj) {
            // EmModel.getEmotion calls this only once, after its third failed attempt.
            iEmview.downloadFailure("下载表情失败，请重试");
        }
    };
}
