/*
 * Keeps two in-memory lists for VOIP contact search, recent calls and phone contacts, and queries
 * the company directory through WeixinService on each search. The constructor starts an
 * asynchronous query for the phone contacts. Recent calls stay empty until refreshRecentCalls runs
 * its background thread, so searches made earlier return only what has already arrived.
 * Recent-call and phone-contact searches filter the cached rows by substring. The two company
 * searches build fresh rows from the directory, and the filtered one first blanks phone numbers
 * the visibility rule hides.
 */
package com.bramero.vwechat.ui.voip.search.model;

import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.model.CallVoipRecordModel;
import com.bramero.vwechat.model.bean.VoipContactBean;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.voip.search.bean.VoipContactSearchBean;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VoipContactModel implements IVoipContactModel {

    /**
     * Appended to by the loadRecentCalls thread while searches may iterate it; a copy-on-write
     * list lets both happen without a ConcurrentModificationException.
     */
    private final List recentCalls;
    /**
     * Filled in onQueryComplete, which runs on the thread whose Looper the AsyncQueryHandler was
     * created on.
     */
    private final List localContacts;

    private final WeixinService weixinService;

    public VoipContactModel() {
        // 初始化最近通话记录列表
        recentCalls = new CopyOnWriteArrayList<>();
        // 初始化本地通讯录列表
        localContacts = new ArrayList<>();

        weixinService = new WeixinService();

        // 加载本地通讯录列表
        loadLocalContacts();
    }

    /**
     * Changes and returns the same WeixinInfo. The logged-in member's own entry is never changed.
     * For any other entry, a rule value of 0 keeps the phone number, and any other value replaces
     * it with "".
     */
    private WeixinInfo applyVisibilityRule(WeixinInfo weixinInfo){
        boolean isSelf = LoginUtil.getMemberID().equals(weixinInfo.getId());
        if (isSelf){
            return weixinInfo;
        }

        String enterpriseID = weixinInfo.getCorpId();
        int memberRole = weixinInfo.getRoleAuth();
        int dataLevel = weixinInfo.getVisitAuth();
        Integer rule = LoginUtil.getRuleInfo(enterpriseID, memberRole, dataLevel, weixinInfo);
        if (rule == 0){
            return weixinInfo;
        } else {
            weixinInfo.setTelNum("");
            return weixinInfo;
        }
    }

    /**
     * Runs on a new thread on every call. Entries are never removed, so repeated refreshes only
     * add numbers not already present, or fill in missing member ids.
     */
    private void loadRecentCalls(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List calls = CallVoipRecordModel.getInstance().getRecords();
                List<String> queryList = new ArrayList<>();
                for (Object object : calls) {
                    VoipContactBean bean = (VoipContactBean) object;
                    VoipContactSearchBean searchBean = new VoipContactSearchBean(bean);

                    // indexOf matches on phone number alone. Two call records for the same number
                    // therefore become one row, and the first record seen decides the name and
                    // call time.
                    int position = recentCalls.indexOf(searchBean);
                    if (position == -1){
                        // 不存在，可以添加
                        searchBean.setType(VoipContactSearchBean.TYPE_RECENT_CALLS);
                        recentCalls.add(searchBean);
                        if(StringUtils.isNotEmpty(bean.getMemberId())){
                            queryList.add(bean.getMemberId());
                        }
                    } else {
                        // 已存在
                        VoipContactSearchBean existsBean = (VoipContactSearchBean) recentCalls.get(position);
                        // An existing row with no member id takes the id from a later record with
                        // the same number, and that id is queued for the avatar lookup.
                        if (StringUtils.isEmpty(existsBean.getMemberId()) && StringUtils.isNotEmpty(searchBean.getMemberId())){
                            ((VoipContactSearchBean) recentCalls.get(position)).setMemberId(searchBean.getMemberId());
                            queryList.add(searchBean.getMemberId());
                        }
                    }
                }

                // Looks up avatars for all the new member ids in one batched service call.
                if (!queryList.isEmpty()){
                    WeixinService weixinService = new WeixinService();
                    List<WeixinInfo> infoList = weixinService.getGroupMemberByIds(queryList);
                    if (null != infoList && !infoList.isEmpty()){
                        for (WeixinInfo info : infoList) {
                            // Only the first row with a matching member id gets the avatar,
                            // because the loop breaks after it.
                            for (VoipContactSearchBean bean : (List<VoipContactSearchBean>)recentCalls) {
                                if (info.getId().equals(bean.getMemberId())){
                                    bean.setIcon(info.getAvatar());
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }

    // 加载本地通讯录
    private void loadLocalContacts(){
        // Queries phone-number data rows, not contacts. A contact with two numbers therefore
        // becomes two rows.
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, "sort_key", ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
        AsyncQueryHandler queryHandler = new AsyncQueryHandler(VWeChatApplication.getApplication().getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                VoipContactSearchBean contact;
                while (cursor.moveToNext()){
                    contact = new VoipContactSearchBean();
                    // Column 0 is the phone row's _ID, and it is stored as the member id; the
                    // CONTACT_ID column is fetched but never read.
                    contact.setMemberId(cursor.getString(0));
                    contact.setName(cursor.getString(1));
                    // Spaces are removed from the number so that a key such as "1381234" matches a
                    // stored "138 1234 5678".
                    String phone = cursor.getString(2).replaceAll(" ", "");
                    contact.setPhoneNum(phone);
                    contact.setType(VoipContactSearchBean.TYPE_LOCAL_CONTACT);
                    localContacts.add(contact);
                }
                cursor.close();
            }
        };
        // Sorts by the contacts provider's sort_key with localized collation, so the list keeps
        // the phone's own name order.
        queryHandler.startQuery(0, null, uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");
    }

    /**
     * Returns null when the list is null or empty or the key is null. Otherwise it returns a new
     * list of the rows whose phone number or name contains the key, matched case-sensitively. For
     * example, the key "138" matches the number "13800001111". A row with a null phone number
     * throws an exception on the first check; the exception is caught and logged, and the row is
     * skipped even when its name matches.
     */
    private List filterByKeyword(List list, String key){
        if (null != list && !list.isEmpty() && key != null){
            List newList = new ArrayList<>();
            for (Object o :
                    list) {
                // Every row must be a VoipContactSearchBean, or the cast throws; the cast sits
                // outside the try block, so that exception is not caught.
                VoipContactBean bean = (VoipContactSearchBean) o;
                try {
                    if (bean.getPhoneNum().contains(key) || bean.getName().contains(key)) {
                        newList.add(bean);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            return newList;
        }

        return null;
    }

    @Override
    public List searchRecentCalls(String key) {
        return filterByKeyword(recentCalls, key);
    }

    @Override
    public List searchLocalContacts(String key) {
        return filterByKeyword(localContacts, key);
    }

    @Override
    public List searchCompany(String key) {
        // Calls the directory service again on every search; nothing is cached. An empty or null
        // result gives an empty list, not null.
        List<WeixinInfo> infoList = weixinService.getWeixinInfoBySearchByAll(key, 0, 0, null);

        VoipContactSearchBean contact;
        List list = new ArrayList<>();

        if (null != infoList && !infoList.isEmpty()){
            for (WeixinInfo info : infoList) {
                contact = new VoipContactSearchBean();
                contact.setType(VoipContactSearchBean.TYPE_COMPANY);
                contact.setMemberId(info.getId());
                contact.setName(info.getMemberName());
                contact.setPhoneNum(info.getTelNum());
                contact.setIcon(info.getAvatar());
                contact.setSrcType(2);
                contact.setDept(info.getPartName());

                list.add(contact);
            }
        }

        return list;
    }

    @Override
    public List searchCompanyFiltered(String key) {
        // Same as searchCompany, except that each entry goes through applyVisibilityRule before
        // its phone number is copied.
        List<WeixinInfo> infoList = weixinService.getWeixinInfoBySearchByAll(key, 0, 0, null);

        VoipContactSearchBean contact;
        List list = new ArrayList<>();

        if (null != infoList && !infoList.isEmpty()){
            for (WeixinInfo info : infoList) {
                info = applyVisibilityRule(info);

                contact = new VoipContactSearchBean();
                contact.setType(VoipContactSearchBean.TYPE_COMPANY);
                contact.setMemberId(info.getId());
                contact.setName(info.getMemberName());
                contact.setPhoneNum(info.getTelNum());
                contact.setIcon(info.getAvatar());
                contact.setSrcType(2);
                contact.setDept(info.getPartName());

                list.add(contact);
            }
        }

        return list;
    }

    @Override
    public void refreshRecentCalls() {
        // Returns at once while the list fills in the background, so a search run right afterwards
        // may not yet see the new calls.
        loadRecentCalls();
    }

}
