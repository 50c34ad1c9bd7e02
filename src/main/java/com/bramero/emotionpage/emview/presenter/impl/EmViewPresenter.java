/*
 * Builds the paged data for an emoji panel and passes it to the view. It takes a preset category,
 * then a collected category, then every package the presenter reports. Each one is padded with
 * blank Emoji to whole pages and split into one EmPackage per page. PkgList holds the pages in
 * that order and TabList holds the categories in the same order. pageSizeMap holds each category's
 * first page index, so the three builders must run in this fixed sequence.
 */
package com.bramero.emotionpage.emview.presenter.impl;

import com.bramero.emotionpage.bean.EmPackage;
import com.bramero.emotionpage.bean.Emoji;
import com.bramero.emotionpage.emdata.EmDataUtils;
import com.bramero.emotionpage.empresenter.Empresenter;
import com.bramero.emotionpage.emview.presenter.IEmViewPresenter;
import com.bramero.emotionpage.emview.util.SizeUtil;
import com.bramero.emotionpage.emview.util.presetEmoji;
import com.bramero.emotionpage.emview.view.IEmviewlayout;
import com.bramero.emotionpage.emview.view.impl.EmViewLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EmViewPresenter implements IEmViewPresenter {
    private IEmviewlayout view;
    private Empresenter empresenter;

    private List<EmPackage> TabList = new ArrayList<>();//显示所有的表情分类的集合
    private List<EmPackage> PkgList = new ArrayList<>();//显示所有的表情包信息的集合
    private Integer emsize = 0;//所有的分页总和
    /**
     * Each value is the PkgList index of that category's first page, which is emsize before its
     * pages were added, not its page count.
     */
    private LinkedHashMap<String, Integer> pageSizeMap = new LinkedHashMap<String, Integer>();//记录每一个分类所占分页的一个集合

    /**
     * Synthetic categories whose fields all hold the matching SHOWTYPE constant, which is also
     * their pageSizeMap key.
     */
    private EmPackage PrePkgbean;
    private EmPackage ColPkgbean;

    public EmViewPresenter(IEmviewlayout view, Empresenter presenter) {
        this.view = view;
        this.empresenter = presenter;
        PrePkgbean = new EmPackage(EmViewLayout.SHOWTYPE_PREEMOJI, EmViewLayout.SHOWTYPE_PREEMOJI, EmViewLayout.SHOWTYPE_PREEMOJI, EmViewLayout.SHOWTYPE_PREEMOJI,
                EmViewLayout.SHOWTYPE_PREEMOJI, EmViewLayout.SHOWTYPE_PREEMOJI);

        ColPkgbean = new EmPackage(EmViewLayout.SHOWTYPE_COLEMOJI, EmViewLayout.SHOWTYPE_COLEMOJI, EmViewLayout.SHOWTYPE_COLEMOJI, EmViewLayout.SHOWTYPE_COLEMOJI,
                EmViewLayout.SHOWTYPE_COLEMOJI, EmViewLayout.SHOWTYPE_COLEMOJI);
        // The full rebuild runs at construction, so the view is filled as soon as the presenter
        // exists.
        reFreshView();
    }

    @Override
    public void tabClick(int tabIndex) {
    }

    /*****************************************************************************************************************************************部分逻辑方法---------------------------------------------------------*******/
    private void ColEmojiList() {
        List<Emoji> emojilist = new ArrayList<>();
        // A null collected list becomes an empty one, which listSupplement turns into a single
        // blank page.
        emojilist = EmDataUtils.getInstance().getColEmjoi() != null ? EmDataUtils.getInstance().getColEmjoi() : emojilist;
        emojilist = listSupplement(emojilist);
        divisionEmotion(ColPkgbean, emojilist);
    }

    /***
     * 获得所有的表情信息在对每一页进行过处理
     */
    private void EmotionList() {
        List<Emoji> emojiList = new ArrayList<>();
        for (EmPackage cn : empresenter.getRealAllTab()) {
            // A null lookup keeps whatever emojiList held from the previous tab; for the first tab
            // that is an empty list.
            emojiList = empresenter.getAllEmjioInfos(cn.getEmPkgId()) != null ? empresenter.getAllEmjioInfos(cn.getEmPkgId()) : emojiList;
            emojiList = listSupplement(emojiList);
            divisionEmotion(cn, emojiList);
        }
    }

    private void PreEmojiList() {
        Map<String, Integer> facelist = presetEmoji.getInstance().getmFaceMap();
        List<Emoji> emojiList = new ArrayList<>();
        Emoji face = null;
        for (String key : facelist.keySet()) {
            face = new Emoji();
            face.setEmName(key);
            face.setEmThn(String.valueOf(facelist.get(key)));
            emojiList.add(face);
        }
        emojiList = listSupplement21(emojiList);
        divisionPre(PrePkgbean, emojiList);
    }

    /***
     * 将表情集合按照记录的行列数进行分页处理
     */
    private void divisionEmotion(EmPackage cn, List<Emoji> list) {
        EmPackage et;
        // Page size is two rows of getItemSize(). The list is already padded, so there is no
        // remainder: item size 4 gives 8 per page, and 24 items give 3 pages.
        int pages = list.size() / (SizeUtil.getInstance().getItemSize() * 2);
        for (int j = 0; j < pages; j++) {
            et = getNewPackBean(cn);
            et.setEmLists(list.subList(j * (SizeUtil.getInstance().getItemSize() * 2), (j + 1) * (SizeUtil.getInstance().getItemSize() * 2)));
            PkgList.add(et);
            emsize = emsize + 1;
        }
        // Stores the category's first page index: emsize minus the pages just added.
        pageSizeMap.put(cn.getEmPkgId(), emsize - pages);
    }

    /***
     * 将表情集合按照记录的行列数进行分页处理
     */
    private void divisionPre(EmPackage cn, List<Emoji> list) {
        EmPackage et;
        // Preset pages take 20 faces each, with a delete button appended as a 21st item.
        int pages = list.size() / 20;
        for (int j = 0; j < pages; j++) {
            et = getNewPackBean(cn);
            // The page is copied into a fresh list so that appending the delete button does not
            // insert into the padded source list through a subList view.
            List<Emoji> buf = new ArrayList<>();
            buf.addAll(list.subList(j * 20, (j + 1) * 20));
            buf.add(new Emoji(EmViewLayout.SHOW_BUTTON_DELETE, EmViewLayout.SHOW_BUTTON_DELETE, null));
            et.setEmLists(buf);
            PkgList.add(et);
            emsize = emsize + 1;
        }
        pageSizeMap.put(cn.getEmPkgId(), emsize - pages);
    }

    /***
     * 获得最终所有的集合集
     */
    private void getFinalList() {
        TabList.clear();
        PkgList.clear();
        // Tab order must match the order in which the builders below append pages, because
        // pageSizeMap offsets come from the running emsize.
        TabList.add(PrePkgbean);
        ColPkgbean.setEmLists(EmDataUtils.getInstance().getColEmjoi());
        TabList.add(ColPkgbean);
        TabList.addAll(empresenter.getRealAllTab());
        // Page counting restarts here, and put replaces any earlier offset stored for the same id.
        emsize = 0;
        PreEmojiList();
        ColEmojiList();
        EmotionList();
    }

    /***
     * 获得一个新的表实体（用于分页）
     */
    private EmPackage getNewPackBean(EmPackage cn) {
        // Copies the six metadata fields but not the emoji list, so each page receives its own
        // list from the caller.
        EmPackage et = new EmPackage();
        et.setEmPkgId(cn.getEmPkgId());
        et.setEmPkgThn(cn.getEmPkgThn());
        et.setChangeDate(cn.getChangeDate());
        et.setEmPkgName(cn.getEmPkgName());
        et.setEmPkgStatus(cn.getEmPkgStatus());
        et.setEmPkgZipfile(cn.getEmPkgZipfile());
        return et;
    }

    /**
     * 集合中不满一页的用空的表情填充
     *
     * @param list 要填充的集合
     */
    private List<Emoji> listSupplement(List<Emoji> list) {
        List<Emoji> result = new ArrayList<>();
        // An empty input gets one page of blank Emoji here; with size 0 the rounding below adds
        // nothing, so the result is exactly one blank page.
        if (list.size() == 0) {
            for (int i = 0; i < (SizeUtil.getInstance().getItemSize() * 2); i++) {
                result.add(new Emoji());
            }
        }
        result.addAll(list);
        float sub = (float) list.size() / (SizeUtil.getInstance().getItemSize() * 2);//浮点商
        int before = list.size() / (SizeUtil.getInstance().getItemSize() * 2);//获取商
        // Rounds the page count up: 17 items at 8 per page give 2.125 > 2, so 3 pages, 24 slots
        // and 7 blanks added.
        int x = (sub > before) ? before + 1 : before;
        int pageNum = x * (SizeUtil.getInstance().getItemSize() * 2);
        for (int i = 0; i < pageNum - list.size(); i++) {
            result.add(new Emoji());
        }
        return result;
    }

    /**
     * 集合中不满一页的用空的表情填充
     *
     * @param list 要填充的集合
     */
    private List<Emoji> listSupplement21(List<Emoji> list) {
        List<Emoji> result = new ArrayList<>();
        // Same padding with a fixed 20-item page, e.g. 45 faces round up to 60 with 15 blanks.
        if (list.size() == 0) {
            for (int i = 0; i < 20; i++) {
                result.add(new Emoji());
            }
        }
        result.addAll(list);
        float sub = list.size() / 20f;//浮点商
        int before = list.size() / 20;//获取商
        int x = (sub > before) ? before + 1 : before;
        int pageNum = x * 20;
        for (int i = 0; i < pageNum - list.size(); i++) {
            result.add(new Emoji());
        }
        return result;
    }

    @Override
    public void reFreshView() {
        getFinalList();
        // Pages go to the emotion view; tabs go with the first-page offsets.
        view.setEmtionView(PkgList);
        view.setTabView(TabList, pageSizeMap);
    }
}
