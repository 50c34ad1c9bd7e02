/*
 * Keeps a newest-first list of recent VoIP contacts for the logged-in account and searches it. The
 * list is stored as JSON in SharedPreferences and capped at 20 entries. A single instance holds
 * the list in memory and reads it from preferences only while the in-memory list is empty.
 * addRecord loads, prepends, trims and writes back the list, and getRecords loads and returns the
 * same list object. searchContacts matches keys that start with "1" against phone-number prefixes;
 * any other key is matched against T9 digits of each name's full and initial pinyin. Each hit is
 * marked with the positions to highlight.
 */
package com.bramero.vwechat.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.model.bean.VoipContactBean;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.util.ToPinYin;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音通话记录model
 *
 */
public class CallVoipRecordModel {
    /**
     * 单例
     *
     * @return
     */
    public static CallVoipRecordModel getInstance() {
        return CallVoipRecordModelHolder.INSTANCE;
    }

    private CallVoipRecordModel() {

    }

    /**
     * 存储记录，key为当前登录账号lon
     */
    private List<VoipContactBean> records = new ArrayList<>();

    /**
     * 获取存储对象SharedPreferences
     *
     * @return
     */
    private SharedPreferences getPreferences() {
        // The file name joins this class name with LoginUtil.getLN() and passes the result through
        // checkToOle, so each account reads and writes its own file.
        return VWeChatApplication.getApplication().getSharedPreferences(VWeChatApplication.getInstance().checkToOle(this.getClass().getName() + LoginUtil.getLN()), Context.MODE_PRIVATE);
    }

    /**
     * 读取记录
     */
    private void loadRecords() {
        // Storage is read only while the cached list is empty, so after the first load the
        // in-memory list is what callers see. When nothing is stored, records ends up as a new
        // empty list.
        if (this.records == null || this.records.isEmpty()) {
            String recordsString = getPreferences().getString("key_voip_records", null);
            if (StringUtils.isNotEmpty(recordsString)) {
                this.records = JSON.parseArray(recordsString, VoipContactBean.class);
            }
            if (records == null) {
                this.records = new ArrayList<>();
            }
        }
    }

    /**
     * 存储记录
     */
    private void saveRecords() {
        // An empty list is never written, so the stored JSON is never replaced by an empty array.
        if (this.records != null && !this.records.isEmpty()) {
            String recordsString = JSON.toJSONString(this.records);
            getPreferences().edit().putString("key_voip_records", recordsString).apply();
        }
    }

    /**
     * 添加记录
     *
     * @param record
     */
    public void addRecord(VoipContactBean record) {
        if (record != null) {
            loadRecords();
            // Index 0 holds the newest call.
            this.records.add(0, record);
            // 最多保存20条记录
            if (this.records.size() > 20) {
                // Keeps only the newest 20 entries. For example, with 20 records stored, adding
                // one gives 21, and subList(0, 20) drops the oldest.
                this.records = this.records.subList(0, 20);
            }
            saveRecords();
        }
    }

    /**
     * 清空记录
     */
    public void clearRecords() {
        if (this.records != null) {
            // Only the in-memory list is emptied; the stored JSON stays. The next loadRecords call
            // finds the list empty and reads the stored records back.
            this.records.clear();
        }
    }

    /**
     * 获取记录
     *
     * @return
     */
    public List<VoipContactBean> getRecords() {
        loadRecords();
        return this.records;
    }

    /**
     * 单例持有类, 懒加载
     */
    private static class CallVoipRecordModelHolder {
        /**
         * The holder class is initialised on the first getInstance call, and JVM
         * class-initialisation rules make that creation happen once even across threads.
         */
        private static final CallVoipRecordModel INSTANCE = new CallVoipRecordModel();
    }

    /**
     * 根据输入框内容搜索相关的联系人
     *
     * @param context
     * @param key       搜索字符串
     * @return
     */
    public List<VoipContactBean> searchContacts(Context context, String key) {
        List<VoipContactBean> contactList = getRecords();
        List<VoipContactBean> result = new ArrayList<>();

        // A null or empty key returns an empty list, but getRecords has already loaded the
        // records.
        if (key == null || key.length() == 0) {
            return result;
        }

        // Keys starting with "1" are treated as phone numbers and matched only by phone prefix,
        // with no cap on the number of results.
        if (key.startsWith("1")) {
            // 手机号码查询
            for (VoipContactBean contact : contactList) {
                if (contact.getPhoneNum().startsWith(key)) {
                    result.add(contact);
                }
            }
            return result;
        }

        char[] chat = key.toCharArray();
        for (VoipContactBean contact : contactList) {
            // Each contact is tried separately, so an exception for one contact is printed and
            // skipped without ending the search.
            try {
                String phoneNum = contact.getPhoneNum();
                // 将每个中文字符转化为全拼字母
                String pyStr = ToPinYin.getFullPinYin(contact.getName()).toLowerCase();
                // 输入框拼音首字母与key匹配
                String pyHeadStr = ToPinYin.getHeadPinYin(contact.getName()).toLowerCase();
                // getT9String converts the pinyin initials and the full pinyin into strings that
                // can be compared directly with the typed key.
                String pyHeadStrT9 = CommonReq.getInstance(null).getT9String(pyHeadStr.toCharArray());
                String pyStrT9 = CommonReq.getInstance(null).getT9String(pyStr.toCharArray());
                // 单字母查询优先首字母
                if ((pyStrT9.contains(key.substring(0, 1))
                        && pyHeadStrT9.contains(key))
                        || pyStrT9.contains(key)) {
                    // 全拼
                    if (!pyHeadStrT9.contains(key) && pyStrT9.contains(key)) {
                        // Reached when the key occurs in the full pinyin but not in the initials.
                        // From the match index onward, each step takes the name character at that
                        // index (spaces removed) and its initial. The first position is found in
                        // pyHeadStr, and each later one moves forward by the length of the
                        // previous initial.
                        int index = pyStrT9.indexOf(key);
                        String position = "";
                        int headPy = 0;
                        String lastHeadPyStr = "";
                        for (int i = index; i < index + key.length(); i++) {
                            // 当前首字母
                            String headPyStr = ToPinYin.getHeadPinYin(String.valueOf(contact.getName().replace(" ", "").toCharArray()[i]));
                            if (i == index) {
                                headPy = pyHeadStr.indexOf(headPyStr);
                            } else {
                                headPy += lastHeadPyStr.length();
                            }
                            position = position + headPy + "-";
                            lastHeadPyStr = headPyStr;
                        }
                        // Drops the trailing separator; positions 0, 1 and 2 become "0-1-2".
                        if (position.endsWith("-")) {
                            position = position.substring(0, position.lastIndexOf('-'));
                        }
                        // contact is the cached record itself, so the highlight string stays on it
                        // after the search returns.
                        contact.setHighPositions(position);
                        result.add(contact);
                    } else if (pyHeadStrT9.contains(key)) {
                        // 首字母
                        String position = "";
                        // In the initials branch, positions are simply the matched indices in the
                        // initials. For example, a two-digit key found at index 1 gives "1-2".
                        int index = pyHeadStrT9.indexOf(key);
                        for (int i = index; i < index + key.length(); i++) {
                            position = position + i + "-";
                        }
                        if (position.endsWith("-")) {
                            position = position.substring(0, position.lastIndexOf('-'));
                        }
                        contact.setHighPositions(position);
                        result.add(contact);
                    }

                    // 限制查询结果
                    if (result.size() == 100) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
