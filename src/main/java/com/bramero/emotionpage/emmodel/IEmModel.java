package com.bramero.emotionpage.emmodel;

import com.bramero.emotionpage.emhttp.Callback;
import com.bramero.emotionpage.emhttp.DownloadCallBack;

import java.util.List;

public interface IEmModel {

    String  URL="http://203.0.113.8:1111/ncag/";
    String EMTHN="2";//表情缩略图
    String EMPIC="3";//表情原图
    String PKGTHN="1";//表情包封面
    String COLPIC="4";//收藏表情
    String PKGLISTID="2401";//获取表情包列表
    String EMJIOS="2402";//获取表情包详情
    /**
     * 获取表情包列表
     * @param page          当前页
     * @param pkgName       表情包名称
     * @param row           每页多少数据
     * @param callback
     */
    public void getEmTab(String page,String pkgName,String row,Callback callback);

    public void getAllEmTab(Callback callback);

    /**
     * 获取表情包详情
     * @param emPkgIds      表情包id
     * @param emId          表情id
     * @param callback
     */
    public void getEmotionList(List<String> emPkgIds, String emId, Callback callback);

    /**
     * 获取表情包详情
     * @param emPkgId    表情包id
     * @param emId      收藏表情id
     * @param callback
     */
    public void getEmotion(String emPkgId,String emId, Callback callback);

    /**
     * 表情包下载
     * @param url       下载地址
     * @param pkgId     表情包id
     * @param callback
     */
    public void downloadEmotions(String url,String pkgId,DownloadCallBack callback);

    /**
     * 图片下载
     * @param pkgIds      表情包id
     * @param emPkgId    收藏表情包id
     * @param emIds         收藏表情id
     * @param type       表情图片类型
     * @param callback
     */
    public void downloadPic(final List<String> pkgIds, final String emPkgId,
                            final List<String> emIds, final String type, final DownloadCallBack callback);

}
