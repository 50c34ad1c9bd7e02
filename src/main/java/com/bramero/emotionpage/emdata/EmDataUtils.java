/*
 * Keeps sticker data in a private SharedPreferences file named "emotion" and pictures under the
 * app's files folder, in emotion/<name>/. Gateway JSON answers are stored as strings, one key
 * each. Pack pictures are stored as big_ and small_ files in a folder per pack. Collected stickers
 * are kept as one JSON list that is rewritten whole on each change. Every path helper creates its
 * folder on the way, so a folder exists as soon as its path is asked for.
 */
package com.bramero.emotionpage.emdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.bramero.emotionpage.bean.EmPackage;
import com.bramero.emotionpage.bean.Emoji;
import com.bramero.vwechat.VWeChatApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Where the sticker packs live on the phone: the package lists the gateway gave (2401/2402), the
 * packs' pictures (folder per pack: small_/big_ + emoji id), pack icons, and the collected stickers.
 */
public class EmDataUtils {
    /** The preset faces, shown as the first pack. */
    public static final EmPackage preEmPackage = new EmPackage("-1000", "默认", "", "1", "", "");
    private static final EmDataUtils instance = new EmDataUtils();

    public static EmDataUtils getInstance() {
        return instance;
    }

    private Context context() {
        return VWeChatApplication.getApplication();
    }

    private SharedPreferences prefs() {
        return context().getSharedPreferences("emotion", Context.MODE_PRIVATE);
    }

    /**
     * mkdirs creates any missing folders and does nothing when they exist; the trailing separator
     * lets callers append a file name directly.
     */
    private String dir(String name) {
        File dir = new File(new File(context().getFilesDir(), "emotion"), name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    private static Uri uriOf(String path) {
        File file = new File(path);
        // Null unless a regular file is already there, so callers can tell a missing picture from
        // a present one.
        return file.isFile() ? Uri.fromFile(file) : null;
    }

    public String getCurDate() {
        // Locale.ROOT keeps the digits and the year-month-day layout fixed whatever the phone's
        // language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    }

    public String getUpdateTime() {
        // "" until saveUpdateTime has run once.
        return prefs().getString("updateTime", "");
    }

    public void saveUpdateTime(String date) {
        prefs().edit().putString("updateTime", date).apply();
    }

    /** The list of all packs (2401), "" before the first answer. */
    public String getTab() {
        return prefs().getString("tab", "");
    }

    public void saveTab(String json) {
        prefs().edit().putString("tab", json).apply();
    }

    public void savePageTab(String json, String pageNum) {
        // Each page gets its own key, e.g. page "2" is stored under tab_page_2.
        prefs().edit().putString("tab_page_" + pageNum, json).apply();
    }

    /** One pack's stickers (2402). */
    public String getPkgInfo(String pkgId) {
        return prefs().getString("pkg_" + pkgId, "");
    }

    public void savePkgInfoTab(String json, String pkgId) {
        prefs().edit().putString("pkg_" + pkgId, json).apply();
    }

    public String getPkgThnPath() {
        return dir("pkg_thn");
    }

    public Uri getPkgUri(String pkgId) {
        // Pack icons are files named by the bare pack id inside pkg_thn.
        return uriOf(getPkgThnPath() + pkgId);
    }

    public String getEmPicPath(String pkgId) {
        return dir(pkgId);
    }

    public String getEmPicPath(String pkgId, String emId) {
        // E.g. pack "7" with emoji "12" gives .../emotion/7/big_12; the thumbnail is small_12 in
        // the same folder.
        return getEmPicPath(pkgId) + "big_" + emId;
    }

    public Uri getEmPicUri(String pkgId, String emId) {
        return uriOf(getEmPicPath(pkgId, emId));
    }

    public String getEmThnPath(String pkgId, String emId) {
        return getEmPicPath(pkgId) + "small_" + emId;
    }

    public Uri getEmThnUri(String pkgId, String emId) {
        return uriOf(getEmThnPath(pkgId, emId));
    }

    /** Whether the pack's pictures are on the phone. */
    public boolean getEmPicDownloadState(String pkgId) {
        String[] files = new File(getEmPicPath(pkgId)).list();
        // list is null when the path isn't a readable folder; a single file of any kind counts as
        // downloaded.
        return files != null && files.length > 0;
    }

    public String collectEmotionPath(String pkgId) {
        return dir("col");
    }

    public List<Emoji> getColEmjoi() {
        // Copied into an ArrayList so callers can add and remove; with nothing stored, the default
        // "[]" gives an empty list.
        return new ArrayList<Emoji>(JSON.parseArray(prefs().getString("col", "[]"), Emoji.class));
    }

    private void saveColEmjoi(List<Emoji> list) {
        prefs().edit().putString("col", JSON.toJSONString(list)).apply();
    }

    public boolean isSaveColEmjoi(Emoji emoji) {
        // Membership uses Emoji's equals, as do the add and remove below.
        return getColEmjoi().contains(emoji);
    }

    public void saveOneColEmjoi(Emoji emoji) {
        List<Emoji> list = getColEmjoi();
        // Duplicates are ignored, and nothing is written unless the list grew.
        if (!list.contains(emoji)) {
            list.add(emoji);
            saveColEmjoi(list);
        }
    }

    public void removeColEmjoi(Emoji emoji) {
        List<Emoji> list = getColEmjoi();
        // Writes only when an element was actually removed.
        if (list.remove(emoji)) {
            saveColEmjoi(list);
        }
    }

    /** The preset faces as stickers of the preset pack (the thumbnail is the drawable id). */
    public List<Emoji> getpreEmojis() {
        List<Emoji> list = new ArrayList<Emoji>();
        // One Emoji per face in the app's face map, in that map's iteration order.
        for (Map.Entry<String, Integer> face : VWeChatApplication.getInstance().getmFaceMap().entrySet()) {
            Emoji emoji = new Emoji();
            emoji.setEmName(face.getKey());
            // The thumbnail field holds the drawable resource id as decimal text rather than a
            // file name.
            emoji.setEmThn(String.valueOf(face.getValue()));
            emoji.setEmPkgId(preEmPackage.getEmPkgId());
            list.add(emoji);
        }
        return list;
    }
}
