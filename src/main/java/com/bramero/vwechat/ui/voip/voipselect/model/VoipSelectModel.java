/*
 * Singleton state for choosing the participants of a VoIP call. Background threads fill four
 * source collections: device phone contacts (through an asynchronous ContactsContract query),
 * group members (resolved from stored ids through WeixinService), departments of the current
 * enterprise, and saved numbers from the shared-preference util. Each getter hands out the live
 * collection at once and, if it is empty, starts a reload whose result goes to a LoadDataListener.
 * Four selection lists plus the extra members are merged into deduplicated VoipMemBean lists for
 * display and limit checks, and each change fires the registered listeners. After release() nulls
 * the state, getInstance() builds a fresh model.
 */
package com.bramero.vwechat.ui.voip.voipselect.model;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.ContactLocationBean;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.voip.search.bean.VoipContactSearchBean;
import com.bramero.vwechat.ui.voip.voipselect.bean.VoipMemBean;
import com.bramero.vwechat.util.Nulls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import java8.util.function.Function;
import java8.util.function.Predicate;
import java8.util.stream.Collectors;
import java8.util.stream.RefStreams;
import java8.util.stream.Stream;

public class VoipSelectModel {
    /**
     * Built eagerly when the class loads, so the constructor's loads start on first access to the
     * class.
     */
    private static VoipSelectModel instance = new VoipSelectModel();
    private itemClicklistener itemClickListener;
    private iSelectCDatalistener selectCListener;
    private iSelectGDatalistener selectGListener;
    private iSelectLDatalistener selectLListener;
    /**
     * Keyed by EnterpriseInfo; after loadDeptsByCorp it holds at most the current enterprise,
     * mapped to its deduplicated departments.
     */
    private Map deptsByCorp = new HashMap();
    private ArrayList groupMembers = new ArrayList();
    private ArrayList phoneContacts = new ArrayList();
    private ArrayList savedNums = new ArrayList();
    /**
     * By the casts used below, selectedMembers holds WeixinInfo, selectedLocals
     * ContactLocationBean, selectedPhones String and selectedSearches VoipContactSearchBean.
     */
    public List selectedMembers = new ArrayList();
    public List selectedLocals = new ArrayList();
    public List selectedPhones = new ArrayList();
    public List selectedSearches = new ArrayList();
    /**
     * Filled only by setExtraMembers; counted by getTotalCount and isUnderLimit but never copied
     * into mergedMembers.
     */
    private ArrayList extraMembers = new ArrayList();
    /**
     * Reused output of getMergedMembers; a list returned earlier changes when that method runs
     * again, and isUnderLimit reads whatever it last built.
     */
    private final ArrayList mergedMembers = new ArrayList();
    /**
     * isUnderLimit is true only while merged plus extra members stay below this value, so with 8
     * the seventh entry still passes and the eighth does not.
     */
    public int maxCount = 8;
    final WeixinService weixinService = new WeixinService(VWeChatApplication.getApplication());

    public interface itemClicklistener {
        void onItemClick();
    }

    public interface iSelectCDatalistener {
        void onDataChanged();
    }

    public interface iSelectGDatalistener {
        void onDataChanged();
    }

    public interface iSelectLDatalistener {
        void onDataChanged();
    }

    public interface LoadDataListener {
        void refresh(Object obj);
    }

    /**
     * Handles the phone-number query: rows become ContactLocationBean entries with validated
     * numbers, are indexed by initial letter, and replace phoneContacts.
     */
    private class MyAsyncQueryHandlerByNum extends AsyncQueryHandler {
        private final LoadDataListener listener;

        public MyAsyncQueryHandlerByNum(ContentResolver cr, LoadDataListener listener) {
            super(cr);
            this.listener = listener;
        }

        /**
         * Parsing moves to a new thread, so listener.refresh runs on that worker thread; a
         * listener that touches views must post to the main thread itself.
         */
        protected void onQueryComplete(int token, Object cookie, final Cursor cursor) {
            new Thread(new Runnable() {
                public void run() {
                    ArrayList list = new ArrayList();
                    try {
                        while (cursor.moveToNext()) {
                            ContactLocationBean bean = new ContactLocationBean();
                            bean.setId(cursor.getString(cursor.getColumnIndex("_id")));
                            bean.setName(cursor.getString(cursor.getColumnIndex("display_name")));
                            bean.setSortKey(cursor.getString(cursor.getColumnIndex("sort_key")));
                            // Spaces and dashes are stripped before validation, so "138 0013-8000"
                            // becomes "13800138000"; a null data1 throws here, ends the loop and
                            // keeps the rows read so far.
                            String phoneNum = cursor.getString(cursor.getColumnIndex("data1")).replaceAll("[ -]", "");
                            if (!VoipSelectModel.isValidPhone(phoneNum)) {
                                // An invalid number is stored as an empty string, so the contact
                                // stays in the list without a dialable number.
                                phoneNum = "";
                            }
                            bean.setPhoneNum(phoneNum);
                            bean.setPhoto_url(cursor.getString(cursor.getColumnIndex("photo_uri")));
                            list.add(bean);
                        }
                    } catch (Exception e) {
                        LogFileUtil.getInstance().logException(e);
                    } finally {
                        // The cursor is closed before the list is indexed and published; no later
                        // step reads it.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Header beans are inserted into the list in place, so the published list
                    // mixes header rows with contact rows.
                    VoipSelectModel.this.buildAlphaIndex(list);
                    // When the current list is empty a new list is assigned, so an empty list
                    // handed out earlier by getPhoneContacts is not filled; such callers get the
                    // rows only through listener.refresh.
                    if (Nulls.isEmptyCollection(VoipSelectModel.this.phoneContacts)) {
                        VoipSelectModel.this.phoneContacts = new ArrayList();
                    }
                    VoipSelectModel.this.phoneContacts.clear();
                    VoipSelectModel.this.phoneContacts.addAll(list);
                    if (MyAsyncQueryHandlerByNum.this.listener != null) {
                        MyAsyncQueryHandlerByNum.this.listener.refresh(VoipSelectModel.this.phoneContacts);
                    }
                }
            }).start();
        }
    }

    /**
     * Same parsing without phone numbers, done inline on the callback thread; the constructor
     * passes no resolver and leaves model null, so model must be assigned before a query
     * completes.
     */
    private class MyAsyncQueryHandlerWithoutNum extends AsyncQueryHandler {
        VoipSelectModel model;

        protected MyAsyncQueryHandlerWithoutNum() {
            super(null);
        }

        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            ArrayList list = new ArrayList();
            try {
                while (cursor.moveToNext()) {
                    ContactLocationBean bean = new ContactLocationBean();
                    bean.setId(cursor.getString(cursor.getColumnIndex("_id")));
                    bean.setName(cursor.getString(cursor.getColumnIndex("display_name")));
                    bean.setSortKey(cursor.getString(cursor.getColumnIndex("sort_key")));
                    bean.setPhoto_url(cursor.getString(cursor.getColumnIndex("photo_uri")));
                    list.add(bean);
                }
            } catch (Exception e) {
                LogFileUtil.getInstance().logException(e);
            }
            this.model.buildAlphaIndex(list);
            if (Nulls.isEmptyCollection(this.model.phoneContacts)) {
                this.model.phoneContacts = new ArrayList();
            }
            this.model.phoneContacts.clear();
            this.model.phoneContacts.addAll(list);
        }
    }

    /**
     * The null branch matters only after release() cleared the field; a new model then restarts
     * all loads.
     */
    public static VoipSelectModel getInstance() {
        if (instance == null) {
            instance = new VoipSelectModel();
        }
        return instance;
    }

    /**
     * The contact query has no listener, so its rows only land in phoneContacts. The three loads
     * share one thread and run in order, so until it ends the getters may see empty collections
     * and start their own reloads.
     */
    public VoipSelectModel() {
        queryPhoneContacts(new MyAsyncQueryHandlerByNum(VWeChatApplication.getApplication().getContentResolver(), null));
        new Thread(new Runnable() {
            public void run() {
                VoipSelectModel.this.loadGroupMembers();
                VoipSelectModel.this.loadDeptsByCorp();
                VoipSelectModel.this.loadSavedNums();
            }
        }).start();
    }

    /**
     * Fills savedNums in place so holders of the list see the update. The null check covers a call
     * that arrives after release(), and synchronized serializes it with the other loaders on this
     * model.
     */
    private synchronized void loadSavedNums() {
        ArrayList nums = this.savedNums;
        if (nums == null) {
            return;
        }
        nums.clear();
        nums.addAll(VWeChatApplication.getInstance().getSpUtil().getVoipNums());
    }

    /**
     * Dedupes the parsed enterprises by corp id and keeps only the current corp. Every parsed
     * entry of that corp, duplicates included, then adds the second element of its member's
     * superior-department chain. For two entries of one corp whose chains are [x, D1] and [y, D1],
     * the map ends as {corp: [D1]}.
     */
    private synchronized void loadDeptsByCorp() {
        List<EnterpriseInfo> enterpriseInfos = LoginUtil.parseEnterpriseInfo(null);
        ArrayList enterpriseInfoList = new ArrayList();
        enterpriseInfoList.clear();
        Map depts = this.deptsByCorp;
        if (depts == null) {
            return;
        }
        depts.clear();
        ArrayList enterpriseInfoList2 = new ArrayList();
        enterpriseInfoList.addAll(enterpriseInfos);
        // drop duplicate enterprises with the same corp id
        int i = 0;
        // The inner loop walks back from the end and removes later matches of entry i, so the
        // first occurrence stays and unvisited indices don't shift. Corp ids [a, b, a, c, b]
        // become [a, b, c].
        while (i < enterpriseInfoList.size() - 1) {
            int j = enterpriseInfoList.size() - 1;
            while (j > i) {
                if (((EnterpriseInfo) enterpriseInfoList.get(j)).getCorpId().equals(((EnterpriseInfo) enterpriseInfoList.get(i)).getCorpId())) {
                    enterpriseInfoList.remove(j);
                }
                j--;
            }
            i++;
        }
        // keep only the current enterprise
        String currentCorpId = LoginUtil.getCorpID();
        for (i = 0; i < enterpriseInfoList.size(); i++) {
            EnterpriseInfo enterpriseInfo = (EnterpriseInfo) enterpriseInfoList.get(i);
            if (enterpriseInfo.getCorpId().equals(currentCorpId)) {
                enterpriseInfoList2.add(enterpriseInfo);
                enterpriseInfoList.remove(enterpriseInfo);
                break;
            }
        }
        enterpriseInfoList.clear();
        enterpriseInfoList.addAll(enterpriseInfoList2);
        enterpriseInfoList2.clear();
        for (i = 0; i < enterpriseInfoList.size(); i++) {
            List baseContactBeans2 = new ArrayList();
            // This loop scans the original parsed list, not the deduped one, so each membership in
            // the corp contributes its department.
            for (int j = 0; j < enterpriseInfos.size(); j++) {
                if (((EnterpriseInfo) enterpriseInfoList.get(i)).getCorpId().equals(enterpriseInfos.get(j).getCorpId())) {
                    List baseContactBeans = new WeixinService(VWeChatApplication.getApplication()).getAllSuperDeptbyMemberID(enterpriseInfos.get(j).getMemberID());
                    // Chains with fewer than two elements add nothing.
                    if (baseContactBeans.size() > 1) {
                        baseContactBeans2.add(baseContactBeans.get(1));
                    }
                }
            }
            List baseContactBeans3 = new ArrayList();
            for (int k = 0; k < baseContactBeans2.size(); k++) {
                // contains relies on BaseContactBean.equals; the first occurrence wins and order
                // is kept.
                if (!baseContactBeans3.contains(baseContactBeans2.get(k))) {
                    baseContactBeans3.add((BaseContactBean) baseContactBeans2.get(k));
                }
            }
            depts.put((EnterpriseInfo) enterpriseInfoList.get(i), baseContactBeans3);
        }
    }

    private synchronized void loadGroupMembers() {
        // Each stored entry is a comma-separated id string, so ["a,b", ""] yields ids a and b.
        // Only a wholly empty entry is skipped; an empty piece inside "a,,b" is still looked up.
        // Null lookups are dropped before filterMember runs.
        List membersList = RefStreams.of(VWeChatApplication.getInstance().getSpUtil().getVoipMemberIds()).flatMap(new Function<String, Stream<String>>() {
            public Stream<String> apply(String input) {
                return TextUtils.isEmpty(input) ? RefStreams.empty() : RefStreams.of(input.split(","));
            }
        }).map(new Function<String, WeixinInfo>() {
            public WeixinInfo apply(String input) {
                return VoipSelectModel.this.weixinService.getMemberInfoDetail(input, VWeChatApplication.getApplication());
            }
        }).filter(new Predicate<WeixinInfo>() {
            public boolean test(WeixinInfo input) {
                return input != null && VoipSelectModel.this.filterMember(input);
            }
        }).collect(Collectors.toList());
        // The lookups finish before the null check, so after release() the work is done and then
        // discarded.
        ArrayList members = this.groupMembers;
        if (members == null) {
            return;
        }
        members.clear();
        members.addAll(membersList);
    }

    /**
     * Accepts exactly 11 digits that start with 1 and then a digit from 3 to 9: "13812345678"
     * matches, while "12812345678" and "+8613812345678" do not. A null argument makes
     * Pattern.matcher throw a NullPointerException.
     */
    public static boolean isValidPhone(String phone) {
        return Pattern.compile("^(1[3-9][0-9])\\d{8}$").matcher(phone).matches();
    }

    /**
     * Returns true on every path, so no member is dropped. Its effect is to blank the phone number
     * of members other than the current user when the rule result is nonzero, changing the
     * WeixinInfo object the service returned.
     */
    private boolean filterMember(WeixinInfo info) {
        if (LoginUtil.getMemberID().equals(info.getId())) {
            return true;
        }
        int isShowTelNum = LoginUtil.getRuleInfo(info.getCorpId(), info.getRoleAuth(), info.getVisitAuth(), info);
        if (isShowTelNum == 0) {
            return true;
        }
        // member stays in the list, but its number is hidden
        info.setTelNum("");
        return true;
    }

    /**
     * Returns the live list at once. When it is empty, a thread reloads it and passes the same
     * list to the listener on that thread. With no saved numbers at all, each call starts another
     * reload.
     */
    public List getSavedNums(final LoadDataListener listener) {
        if (Nulls.isEmptyCollection(this.savedNums)) {
            new Thread(new Runnable() {
                public void run() {
                    VoipSelectModel.this.loadSavedNums();
                    if (listener != null) {
                        listener.refresh(VoipSelectModel.this.savedNums);
                    }
                }
            }).start();
        }
        return this.savedNums;
    }

    /**
     * Same pattern as getSavedNums; the listener gets the same map, filled in place on the worker
     * thread.
     */
    public Map getDeptsByCorp(final LoadDataListener listener) {
        if (Nulls.isEmptyMap(this.deptsByCorp)) {
            new Thread(new Runnable() {
                public void run() {
                    VoipSelectModel.this.loadDeptsByCorp();
                    if (listener != null) {
                        listener.refresh(VoipSelectModel.this.deptsByCorp);
                    }
                }
            }).start();
        }
        return this.deptsByCorp;
    }

    public ArrayList<VoipMemBean> getExtraMembers() {
        return this.extraMembers;
    }

    /**
     * Same pattern; loadGroupMembers refills the list in place, so the caller's reference and the
     * listener's argument are one object.
     */
    public List getGroupMembers(final LoadDataListener listener) {
        if (Nulls.isEmptyCollection(this.groupMembers)) {
            new Thread(new Runnable() {
                public void run() {
                    VoipSelectModel.this.loadGroupMembers();
                    if (listener != null) {
                        listener.refresh(VoipSelectModel.this.groupMembers);
                    }
                }
            }).start();
        }
        return this.groupMembers;
    }

    /**
     * No thread is started here: the query runs asynchronously and MyAsyncQueryHandlerByNum
     * publishes the rows and calls the listener.
     */
    public List getPhoneContacts(LoadDataListener listener) {
        if (Nulls.isEmptyCollection(this.phoneContacts)) {
            queryPhoneContacts(new MyAsyncQueryHandlerByNum(VWeChatApplication.getApplication().getContentResolver(), listener));
        }
        return this.phoneContacts;
    }

    /**
     * Rebuilds mergedMembers from members, locals, typed phones and searches, in that order, then
     * removes later entries that VoipMemBean.equals matches to an earlier one. For [A, B, A', C]
     * with A equal to A', A' is removed at i = 0 and the j-- makes C, now shifted into A''s slot,
     * get checked too.
     */
    public ArrayList<VoipMemBean> getMergedMembers() {
        this.mergedMembers.clear();
        if (!Nulls.isEmptyCollection(this.selectedMembers)) {
            for (WeixinInfo mem : (List<WeixinInfo>) this.selectedMembers) {
                VoipMemBean bean = new VoipMemBean();
                bean.setName(mem.getMemberName());
                bean.setPhoneNum(mem.getTelNum());
                bean.setAvatar(mem.getAvatar());
                this.mergedMembers.add(bean);
            }
        }
        if (!Nulls.isEmptyCollection(this.selectedLocals)) {
            for (ContactLocationBean mem2 : (List<ContactLocationBean>) this.selectedLocals) {
                VoipMemBean bean2 = new VoipMemBean();
                bean2.setName(mem2.getName());
                bean2.setPhoneNum(mem2.getPhoneNum());
                bean2.setAvatar(mem2.getPhoto_url());
                this.mergedMembers.add(bean2);
            }
        }
        if (!Nulls.isEmptyCollection(this.selectedPhones)) {
            for (String mem3 : (List<String>) this.selectedPhones) {
                VoipMemBean bean3 = new VoipMemBean();
                bean3.setPhoneNum(mem3);
                this.mergedMembers.add(bean3);
            }
        }
        if (!Nulls.isEmptyCollection(this.selectedSearches)) {
            for (VoipContactSearchBean mem4 : (List<VoipContactSearchBean>) this.selectedSearches) {
                VoipMemBean bean4 = new VoipMemBean();
                bean4.setPhoneNum(mem4.getPhoneNum());
                bean4.setName(mem4.getName());
                bean4.setAvatar(mem4.getIcon());
                this.mergedMembers.add(bean4);
            }
        }
        int i = 0;
        while (i < this.mergedMembers.size()) {
            int j = i + 1;
            while (j < this.mergedMembers.size()) {
                if (((VoipMemBean) this.mergedMembers.get(i)).equals(this.mergedMembers.get(j))) {
                    this.mergedMembers.remove(j);
                    j--;
                }
                j++;
            }
            i++;
        }
        return this.mergedMembers;
    }

    /**
     * Uses the same conversion and dedup as getMergedMembers, but only on locals, phones and
     * searches; selectedMembers are not counted, while extraMembers are added on top. It builds a
     * scratch list and leaves mergedMembers alone.
     */
    public int getTotalCount() {
        ArrayList tempMembers = new ArrayList();
        tempMembers.clear();
        if (!Nulls.isEmptyCollection(this.selectedLocals)) {
            for (ContactLocationBean mem2 : (List<ContactLocationBean>) this.selectedLocals) {
                VoipMemBean bean2 = new VoipMemBean();
                bean2.setName(mem2.getName());
                bean2.setPhoneNum(mem2.getPhoneNum());
                bean2.setAvatar(mem2.getPhoto_url());
                tempMembers.add(bean2);
            }
        }
        if (!Nulls.isEmptyCollection(this.selectedPhones)) {
            for (String mem3 : (List<String>) this.selectedPhones) {
                VoipMemBean bean3 = new VoipMemBean();
                bean3.setPhoneNum(mem3);
                tempMembers.add(bean3);
            }
        }
        if (!Nulls.isEmptyCollection(this.selectedSearches)) {
            for (VoipContactSearchBean mem4 : (List<VoipContactSearchBean>) this.selectedSearches) {
                VoipMemBean bean4 = new VoipMemBean();
                bean4.setPhoneNum(mem4.getPhoneNum());
                bean4.setName(mem4.getName());
                bean4.setAvatar(mem4.getIcon());
                tempMembers.add(bean4);
            }
        }
        int i = 0;
        while (i < tempMembers.size()) {
            int j = i + 1;
            while (j < tempMembers.size()) {
                if (((VoipMemBean) tempMembers.get(i)).equals(tempMembers.get(j))) {
                    tempMembers.remove(j);
                    j--;
                }
                j++;
            }
            i++;
        }
        return tempMembers.size() + this.extraMembers.size();
    }

    public boolean isUnderLimit() {
        // Reads mergedMembers as last built, so call getMergedMembers first for a current answer.
        // 5 merged plus 2 extra gives 7 < 8, which is true; 6 plus 2 is false.
        return this.mergedMembers.size() + this.extraMembers.size() < this.maxCount;
    }

    public void queryPhoneContacts(AsyncQueryHandler asyncQueryHandler) {
        // The projection names are the columns both handlers read by name; token 0 and a null
        // cookie come back unchanged in onQueryComplete. Rows are ordered by sort_key with
        // locale-aware collation.
        asyncQueryHandler.startQuery(0, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"_id", "display_name", "data1", "sort_key", "contact_id", "photo_uri"}, null, null, "sort_key COLLATE LOCALIZED asc");
    }

    /**
     * Works on copies, so the remove calls don't change the lists being iterated. Every entry
     * whose number equals the bean's number is removed, each removal firing itemClickListener and
     * that source's listener. Search entries go through removeSelectedSearch, which fires all
     * listeners. A member whose number filterMember blanked matches a bean with an empty number.
     */
    public void removeSelected(VoipMemBean beanToRemove) {
        ArrayList temp1 = new ArrayList();
        temp1.addAll(this.selectedMembers);
        ArrayList temp2 = new ArrayList();
        temp2.addAll(this.selectedLocals);
        ArrayList temp3 = new ArrayList();
        temp3.addAll(this.selectedPhones);
        ArrayList temp4 = new ArrayList();
        temp4.addAll(this.selectedSearches);
        if (temp1.size() > 0) {
            for (WeixinInfo member : (List<WeixinInfo>) temp1) {
                if (beanToRemove.getPhoneNum().equals(member.getTelNum())) {
                    removeSelectedMember(member);
                    if (this.selectGListener != null) {
                        this.selectGListener.onDataChanged();
                    }
                }
            }
        }
        if (temp2.size() > 0) {
            for (ContactLocationBean member2 : (List<ContactLocationBean>) temp2) {
                if (beanToRemove.getPhoneNum().equals(member2.getPhoneNum())) {
                    removeSelectedLocal(member2);
                    if (this.selectLListener != null) {
                        this.selectLListener.onDataChanged();
                    }
                }
            }
        }
        if (temp3.size() > 0) {
            for (String member3 : (List<String>) temp3) {
                if (beanToRemove.getPhoneNum().equals(member3)) {
                    removeSelectedPhone(member3);
                    if (this.selectCListener != null) {
                        this.selectCListener.onDataChanged();
                    }
                }
            }
        }
        if (temp4.size() > 0) {
            for (VoipContactSearchBean member4 : (List<VoipContactSearchBean>) temp4) {
                if (beanToRemove.getPhoneNum().equals(member4.getPhoneNum())) {
                    removeSelectedSearch(member4);
                }
            }
        }
    }

    public void setItemClickListener(itemClicklistener listener) {
        this.itemClickListener = listener;
    }

    public void setSelectCListener(iSelectCDatalistener selectCListener) {
        this.selectCListener = selectCListener;
    }

    public void setSelectGListener(iSelectGDatalistener selectGListener) {
        this.selectGListener = selectGListener;
    }

    public void setSelectLListener(iSelectLDatalistener selectLListener) {
        this.selectLListener = selectLListener;
    }

    /** Keeps a typed number for later meetings. */
    public void addCustomPhone(String num) {
        // The store is written first, then savedNums reloads on the calling thread, so the list
        // from getSavedNums holds the number when this returns.
        VWeChatApplication.getInstance().getSpUtil().addVoipCustomContact(num);
        loadSavedNums();
    }

    /** The device contacts as the local tab read them. */
    public void setLocalContacts(List contacts) {
        // The contents are replaced in place as given; no alpha index is built here.
        this.phoneContacts.clear();
        this.phoneContacts.addAll(contacts);
    }

    public void removeSavedNum(String num) {
        // Same store-then-reload order as addCustomPhone.
        VWeChatApplication.getInstance().getSpUtil().removeVoipNum(num);
        loadSavedNums();
    }

    /**
     * After this call the object must not be used: the add and remove methods dereference the
     * nulled lists, and the loaders return early on a null field. Callers should fetch
     * getInstance() again, which builds a fresh model.
     */
    public void release() {
        if (this.selectedMembers != null) {
            this.selectedMembers.clear();
            this.selectedMembers = null;
        }
        if (this.selectedLocals != null) {
            this.selectedLocals.clear();
            this.selectedLocals = null;
        }
        if (this.selectedPhones != null) {
            this.selectedPhones.clear();
            this.selectedPhones = null;
        }
        if (this.selectedSearches != null) {
            this.selectedSearches.clear();
            this.selectedSearches = null;
        }
        if (this.extraMembers != null) {
            this.extraMembers.clear();
            this.extraMembers = null;
        }
        if (this.deptsByCorp != null) {
            this.deptsByCorp.clear();
            this.deptsByCorp = null;
        }
        if (this.groupMembers != null) {
            this.groupMembers.clear();
            this.groupMembers = null;
        }
        if (this.phoneContacts != null) {
            this.phoneContacts.clear();
            this.phoneContacts = null;
        }
        if (this.savedNums != null) {
            this.savedNums.clear();
            this.savedNums = null;
        }
        if (instance != null) {
            instance = null;
        }
    }

    public void removeSelectedPhone(String phoneNum) {
        // List.remove(Object) drops only the first equal string; callers are told through
        // itemClickListener alone.
        this.selectedPhones.remove(phoneNum);
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick();
        }
    }

    public void removeSelectedMember(WeixinInfo mem) {
        this.selectedMembers.remove(mem);
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick();
        }
    }

    public void removeSelectedLocal(ContactLocationBean contactLocationBean) {
        this.selectedLocals.remove(contactLocationBean);
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick();
        }
    }

    public void removeSelectedSearch(VoipContactSearchBean bean) {
        // Unlike the other remove methods, this fires every listener through notifyListeners.
        this.selectedSearches.remove(bean);
        notifyListeners();
    }

    /**
     * Returns the ids of the selected enterprise members in selection order; the other sources add
     * nothing.
     */
    public ArrayList getSelectedIds() {
        ArrayList arrayList = new ArrayList();
        for (WeixinInfo mem : (List<WeixinInfo>) this.selectedMembers) {
            arrayList.add(mem.getId());
        }
        return arrayList;
    }

    /**
     * Asks the preference store directly, so the answer doesn't depend on whether savedNums has
     * loaded.
     */
    public boolean hasSavedNum(String num) {
        return VWeChatApplication.getInstance().getSpUtil().containsVoipNum(num);
    }

    public void notifyListeners() {
        // Fires in a fixed order: item click first, then the G, L and C data listeners.
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick();
        }
        if (this.selectGListener != null) {
            this.selectGListener.onDataChanged();
        }
        if (this.selectLListener != null) {
            this.selectLListener.onDataChanged();
        }
        if (this.selectCListener != null) {
            this.selectCListener.onDataChanged();
        }
    }

    /**
     * Removes the number from the store, reloads savedNums, deselects the number (firing
     * itemClickListener) and then tells the C listener.
     */
    public void deleteSavedNum(String num) {
        VWeChatApplication.getInstance().getSpUtil().deleteVoipNum(num);
        loadSavedNums();
        removeSelectedPhone(num);
        if (this.selectCListener != null) {
            this.selectCListener.onDataChanged();
        }
    }

    /**
     * Clears all four selections and the extra members before parsing, so the new extras replace
     * the whole previous selection.
     */
    public void setExtraMembers(List extra) {
        if (this.selectedMembers != null) {
            this.selectedMembers.clear();
        }
        if (this.selectedLocals != null) {
            this.selectedLocals.clear();
        }
        if (this.selectedPhones != null) {
            this.selectedPhones.clear();
        }
        if (this.selectedSearches != null) {
            this.selectedSearches.clear();
        }
        if (this.extraMembers != null) {
            this.extraMembers.clear();
        }
        if (extra != null) {
            // each entry holds up to three '#'-separated fields
            for (String num : (List<String>) extra) {
                // String.split drops trailing empty pieces, so "a##" has one field and "#b" has
                // two ("" and "b"). Entries with four or more fields are skipped, and each split
                // call repeats the same work.
                if (num.split("#").length == 1) {
                    this.extraMembers.add(new VoipMemBean(num.split("#")[0]));
                } else if (num.split("#").length == 2) {
                    this.extraMembers.add(new VoipMemBean(num.split("#")[0], num.split("#")[1]));
                } else if (num.split("#").length == 3) {
                    this.extraMembers.add(new VoipMemBean(num.split("#")[0], num.split("#")[1], num.split("#")[2]));
                }
            }
        }
    }

    public void addSelectedPhone(String phoneNum) {
        // Remove-then-add moves an existing number to the end without duplicating it: [a, b] plus
        // a gives [b, a].
        this.selectedPhones.remove(phoneNum);
        this.selectedPhones.add(phoneNum);
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick();
        }
    }

    public void addSelectedMember(WeixinInfo mem) {
        // Same move-to-end rule, using WeixinInfo.equals.
        this.selectedMembers.remove(mem);
        this.selectedMembers.add(mem);
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick();
        }
    }

    public void addSelectedLocal(ContactLocationBean contactLocationBean) {
        // Same move-to-end rule, using ContactLocationBean.equals.
        this.selectedLocals.remove(contactLocationBean);
        this.selectedLocals.add(contactLocationBean);
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick();
        }
    }

    public void addSelectedSearch(VoipContactSearchBean bean) {
        // Same move-to-end rule; then every listener is told, matching removeSelectedSearch.
        this.selectedSearches.remove(bean);
        this.selectedSearches.add(bean);
        notifyListeners();
    }

    /**
     * Changes the caller's list in place: adds one type-0 header bean per distinct getAlpha value,
     * sorts the whole list by ContactLocationBean's natural order, and records each header's
     * position after sorting. Returns the distinct letters sorted, so alphas [B, A, B] add two
     * headers and return ["A", "B"].
     */
    public String[] buildAlphaIndex(List beanList) {
        Map<String, Integer> alphaIndexMap = new HashMap();
        alphaIndexMap.clear();
        if (beanList != null) {
            // insert one header bean per initial letter, then sort them into place
            List<ContactLocationBean> alphaList = new ArrayList();
            for (int i = 0; i < beanList.size(); i++) {
                String word = ((ContactLocationBean) beanList.get(i)).getAlpha();
                if (!alphaIndexMap.containsKey(word)) {
                    ContactLocationBean bean = new ContactLocationBean();
                    bean.setAlpha(word);
                    bean.setType(0);
                    alphaList.add(bean);
                    // This first-seen index is replaced by the header's sorted position in the
                    // loop below.
                    alphaIndexMap.put(word, Integer.valueOf(i));
                }
            }
            beanList.addAll(0, alphaList);
            Collections.sort(beanList);
            for (ContactLocationBean bean2 : alphaList) {
                // An exception while locating a header only prints a stack trace and leaves that
                // letter's earlier index.
                try {
                    if (beanList.contains(bean2)) {
                        alphaIndexMap.put(bean2.getAlpha(), Integer.valueOf(beanList.indexOf(bean2)));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        List<String> list = new ArrayList();
        for (String key : alphaIndexMap.keySet()) {
            list.add(key);
        }
        Collections.sort(list);
        return list.toArray(new String[list.size()]);
    }
}
