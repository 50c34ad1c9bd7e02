/*
 * Converts between emoji data and JSON text with org.json. Emoji objects are written by hand into
 * JSON object and array strings, and JSON text is read back into an Emoji list, an EmojiList with
 * package details, or a paged PkgList. The string-taking parsers catch JSONException and return
 * whatever they built before the error, while parseEmPkg and parseEmoji throw it up to
 * parsePkgList and parsePkgInfo. parseColEmoji reads the same six keys objectToJson writes, so the
 * output of getEmojiListJson parses back into a list of Emoji.
 */
package com.bramero.emotionpage.emcommon;

import com.bramero.emotionpage.bean.EmPackage;
import com.bramero.emotionpage.bean.Emoji;
import com.bramero.emotionpage.bean.EmojiList;
import com.bramero.emotionpage.bean.PkgList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseUtils {

    /**
     * Returns null for a null or empty list or when any element or its emPkgId is null; otherwise the trailing
     * comma is replaced by the closing bracket, so two items give "[{…},{…}]".
     */
    public static String getEmojiListJson(List<Emoji> emoji){
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        if(emoji != null && emoji.size() > 0) {
            for (Emoji em : emoji) {
                if (em == null || em.getEmPkgId() == null) {
                    return null;
                }
                builder.append(objectToJson(em));
                builder.append(",");
            }
            builder.setCharAt(builder.length() - 1,']');
            return builder.toString();
        }
        return null;
    }

    public static String objectToJson(Emoji emoji){
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        // Rejects the emoji before any field is written; an emoji without emPkgId yields null
        // rather than a partial object.
        if(emoji == null || emoji.getEmPkgId() == null)return null;
        // String.valueOf turns a null field into the text null, which quote then wraps, so a null
        // emName is written as the JSON string "null", not a JSON null.
        builder.append("\"emPic\":").append(JSONObject.quote(String.valueOf(emoji.getEmPic()))+",");
        builder.append("\"emId\":").append(JSONObject.quote(String.valueOf(emoji.getEmId()))+",");
        builder.append("\"emName\":").append(JSONObject.quote(String.valueOf(emoji.getEmName()))+",");
        builder.append("\"emPos\":").append(JSONObject.quote(String.valueOf(emoji.getEmPos()))+",");
        builder.append("\"emThn\":").append(JSONObject.quote(String.valueOf(emoji.getEmThn()))+",");
        builder.append("\"emPkgId\":").append(JSONObject.quote(String.valueOf(emoji.getEmPkgId())));
        builder.append("}");
        return builder.toString();
    }

    public static List<Emoji> parseColEmoji(String json){
        List<Emoji> emojis = new ArrayList<>();
        try{
            // An empty string gives an empty list; json must be non-null, since only JSONException
            // is caught.
            if(json.isEmpty()) return emojis;
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i ++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Emoji emoji = new Emoji();
                emoji.setEmId(jsonObject.getString("emId"));
                emoji.setEmName(jsonObject.getString("emName"));
                emoji.setEmThn(jsonObject.getString("emThn"));
                emoji.setEmPic(jsonObject.getString("emPic"));
                emoji.setEmPos(jsonObject.getString("emPos"));
                emoji.setEmPkgId(jsonObject.getString("emPkgId"));
                // If element i fails, say a missing emPos at index 2, the catch stops the loop and
                // the list keeps the emojis from indexes 0 and 1.
                emojis.add(emoji);
            }
        }catch(JSONException e){
        }
        return emojis;
    }

    public static List<EmPackage> parseEmPkg(JSONArray array) throws JSONException {
        List<EmPackage> emPkgs = new ArrayList<>();
        // An empty array gives an empty list; a missing required key throws JSONException to the
        // caller.
        if (array == null || array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                EmPackage emPackage = new EmPackage();
                emPackage.setEmPkgId(jsonObject.getString("emPkgId"));
                emPackage.setEmPkgName(jsonObject.getString("emPkgName"));
                emPackage.setEmPkgStatus(jsonObject.getString("emPkgStatus"));
                emPackage.setEmPkgThn(jsonObject.getString("emPkgThn"));
                emPackage.setEmPkgZipfile(jsonObject.getString("emPkgZipfile"));
                emPackage.setChangeDate(jsonObject.getString("changeDate"));
                /*可选属性*/
                if(jsonObject.has("emPkgPos")) {
                    emPackage.setEmPkgPos(jsonObject.getString("emPkgPos"));
                }
                emPkgs.add(emPackage);
            }
        }
        return emPkgs;
    }

    public static List<Emoji> parseEmoji(JSONArray array) throws JSONException {
        List<Emoji> emojis = new ArrayList<>();
        if (array == null || array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Emoji emoji = new Emoji();
                emoji.setEmId(jsonObject.getString("emId"));
                emoji.setEmName(jsonObject.getString("emName"));
                emoji.setEmThn(jsonObject.getString("emThn"));
                emoji.setEmPic(jsonObject.getString("emPic"));
                // emPkgId is never set here, so these emojis stay null there and objectToJson
                // returns null for them until setEmPkgId is called.
                emoji.setEmPos(jsonObject.getString("emPos"));
                emojis.add(emoji);
            }
        }
        return emojis;
    }

    public static EmojiList parsePkgInfo(String json){
        EmojiList emojiList = new EmojiList();
        try{
            // On a JSONException the partly filled object is returned: if emList is missing, id,
            // name and thumbnail are set and the list stays null.
            if(json.isEmpty()) return emojiList;
            JSONObject jsonObject = new JSONObject(json);
            emojiList.setEmPkgId(jsonObject.getString("emPkgId"));
            emojiList.setEmPkgName(jsonObject.getString("emPkgName"));
            emojiList.setEmPkgTh(jsonObject.getString("emPkgThn"));
            emojiList.setEmList(parseEmoji(jsonObject.getJSONArray("emList")));
        }catch(JSONException e){
        }
        return emojiList;
    }

    public static PkgList parsePkgList(String json){
        PkgList pkgList = new PkgList();
        try{
            if(json.isEmpty()) return pkgList;
            JSONObject jsonObject = new JSONObject(json);
            // Fields are set in order, so an error keeps the ones before it; an error in any
            // package stops parseEmPkg and leaves items null.
            pkgList.setTotal(jsonObject.getString("total"));
            pkgList.setPage(jsonObject.getString("page"));
            pkgList.setPageNum(jsonObject.getString("pageNum"));
            pkgList.setItems(parseEmPkg(jsonObject.getJSONArray("items")));
        }catch(JSONException e){
        }
        return pkgList;
    }
}
