/*
 * Loads the address book and the frequent-contact list off the main thread and pushes the results
 * to an IAddressBookView. The view is held only through a weak reference. refresh runs
 * loadAddressBook, which builds one expandable department tree per group of members that share a
 * first department. loadContacts reads comma-separated contact ids from shared preferences,
 * fetches them once from the server when the store is empty, and turns them into CommonContactItem
 * rows. Server calls go through HttpUtil.requestAES with a payload map and a request code, and a
 * reply counts only when its response_code is "0000". After release, the load methods return
 * without doing anything.
 */
package com.bramero.vwechat.ui.contact;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.util.SharePreferenceUtil;
import com.rennodor.utils.Tuple2;
import com.bramero.vwechat.util.Tuples;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import java8.util.function.Consumer;
import java8.util.function.Function;
import java8.util.function.Predicate;
import java8.util.stream.Collectors;
import java8.util.stream.RefStreams;
import java8.util.stream.Stream;
import java8.util.stream.StreamSupport;

public class AddressBookPresenter {

    /**
     * Gates the server fetch in loadContacts so only one run tries it at a time. It is set false
     * before the fetch and back to true only when a run reaches the end of its task.
     */
    private boolean canRequestRemote = true;

    /**
     * Weak so a closed view can be collected. Every use checks both the reference and its
     * referent, and release sets it to null.
     */
    private WeakReference<IAddressBookView> viewRef;

    /**
     * Two threads, so a refresh and a contact load can run side by side. Set to null by release.
     */
    private ExecutorService executor;

    /**
     * Created with the view's context at construction, while loadContacts passes the current view
     * context to each lookup instead.
     */
    private final WeixinService weixinService;

    public AddressBookPresenter(IAddressBookView view) {
        viewRef = new WeakReference<>(view);
        this.executor = Executors.newFixedThreadPool(2);
        this.weixinService = new WeixinService(view.getContext());
    }

    /**
     * Sends request "5007" with the target id. Only when the reply parses to an object whose
     * response_code is "0000" does it add that id to the general contacts kept in shared
     * preferences. syncContacts calls it for ids the server has but the local store lacks.
     */
    private void deleteContact(String toUserId) {
        Map<String, Object> map = new HashMap<>();
        map.put("toUserId", toUserId);
        String requestId = HttpUtil.getInstance().requestAES(map, "5007");
        JSONObject jsonObject = JSON.parseObject(requestId);
        if (jsonObject != null && "0000".equals(jsonObject.getString("response_code"))) {
            VWeChatApplication.getInstance().getSpUtil().addGeneralContact(toUserId);
        }
    }

    /**
     * Blanks the phone number of any member other than the user when LoginUtil.getRuleInfo returns
     * a nonzero value. The number is kept when the value is 0 or the member is the user. Every
     * branch returns true, so as a filter in loadContacts it only changes the model.
     */
    private boolean hideRestrictedTel(WeixinInfo model) {
        if (LoginUtil.getMemberID().equals(model.getId())) {
            return true;
        }
        long ruleInfo = LoginUtil.getRuleInfo(model.getCorpId(), model.getRoleAuth(), model.getVisitAuth(), model);
        if (ruleInfo == 0) {
            return true;
        }
        model.setTelNum("");
        return true;
    }

    /**
     * Runs request "5006" and, on a "0000" reply with a non-empty contactList, replaces the stored
     * general contacts with each entry's memId, skipping blank ids. It returns the store's contact
     * string, which callers split on commas. It returns null on any failed step, and in those
     * cases the store is left untouched. It also returns null when the view has gone before the
     * body is read.
     */
    private String fetchRemoteContactIds() {
        String requestId = HttpUtil.getInstance().requestAES(new HashMap<String, Object>(), "5006");
        if (Nulls.isNullOrEmpty(requestId)) {
            return null;
        }
        JSONObject jsonObject = JSON.parseObject(requestId);
        if (jsonObject == null) {
            return null;
        }
        String responseCode = jsonObject.getString("response_code");
        if (!"0000".equals(responseCode)) {
            return null;
        }
        if (viewRef == null || viewRef.get() == null) {
            return null;
        }
        // The body is a JSON string nested inside the reply. A malformed body is logged and
        // treated as no body.
        JSONObject body = null;
        try {
            body = JSON.parseObject(jsonObject.getString("response_body"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (body == null) {
            return null;
        }

        JSONArray contactList = body.getJSONArray("contactList");
        if (contactList == null || contactList.size() <= 0) {
            return null;
        }

        SharePreferenceUtil sp = VWeChatApplication.getInstance().getSpUtil();

        // Cleared only once the reply holds contacts, so a failed or empty fetch keeps the old
        // list.
        sp.clearGeneralContacts();

        for (int i = 0; i < contactList.size(); i++) {
            JSONObject contact = (JSONObject) contactList.get(i);
            String id = contact.getString("memId");
            if (Nulls.isNullOrEmpty(id)) {
                continue;
            }

            sp.addGeneralContact(id);
        }
        return VWeChatApplication.getInstance().getSpUtil().getGeneralContacts();
    }

    /**
     * Each member id from LoginUtil.getAllMemberID, split on '#', becomes a pair of the first two
     * departments that getAllSuperDept returns for its org number. Pairs are grouped by the first
     * department's id, and each group becomes a root item whose sub items are the distinct second
     * departments. For example, "a#b#c", where a and b give (X, Y) and c gives (X, Z), yields root
     * X with sub items Y and Z. Roots are sorted by sortField, the current corp's root moves to
     * the front, and the result is shown.
     */
    private void loadAddressBook() {
        LogFileUtil.getInstance().writeAddressLog("addressBook loading");

        // A member without detail, org number or departments maps to null. A member with only one
        // department gets a null second slot.
        Map<String, List<Tuple2<BaseContactBean, BaseContactBean>>> groups
                = StreamSupport.stream(Arrays.asList(LoginUtil.getAllMemberID().split("#")))
                .map(new Function<String, Tuple2<BaseContactBean, BaseContactBean>>() {
                    @Override
                    public Tuple2<BaseContactBean, BaseContactBean> apply(String id) {
                        WeixinInfo item = weixinService.getMemberInfoDetail(id, null);
                        if (item == null || Nulls.isNullOrEmpty(item.getOrgNum())) {
                            return null;
                        }
                        List<BaseContactBean> contactList = weixinService.getAllSuperDept(item.getOrgNum());
                        if (Nulls.isEmptyCollection(contactList)) {
                            return null;
                        }
                        if (contactList.size() == 1) {
                            return Tuples.of(contactList.get(0), null);
                        } else {
                            return Tuples.of(contactList.get(0), contactList.get(1));
                        }
                    }
                })
                .collect(Collectors.groupingBy(new Function<Tuple2<BaseContactBean, BaseContactBean>, String>() {
                    @Override
                    public String apply( Tuple2<BaseContactBean, BaseContactBean> model) {
                        // Null pairs go under the empty key because the grouping collector rejects
                        // a null key. That key is skipped when roots are built.
                        if (model == null || Nulls.isNullOrEmpty(model.data1.getId())) {
                            return "";
                        }
                        return model.data1.getId();
                    }
                }));

        List<AddressDeptItem> contactList =
                StreamSupport.stream(groups.keySet())
                        .map(new Function<String, AddressDeptItem>() {
                            @Override
                            public AddressDeptItem apply(String key) {
                                if (Nulls.isNullOrEmpty(key)) {
                                    return null;
                                }
                                List<Tuple2<BaseContactBean, BaseContactBean>> models = groups.get(key);
                                if (Nulls.isEmptyCollection(models)) {
                                    return null;
                                }
                                // Every pair in a group shares this first department, so the first
                                // pair stands for the whole group.
                                BaseContactBean special = models.get(0).data1;
                                if (special == null || Nulls.isNullOrEmpty(special.getId())) {
                                    return null;
                                }
                                if (weixinService == null) {
                                    return null;
                                }
                                String id = special.getId();
                                WeixinInfo info = weixinService.getDeptById(id, true);
                                if (info == null) {
                                    return null;
                                }
                                // The root is built with shouldMargin true so that
                                // AddressDeptItem.view can give it a top margin.
                                info.setReserveField6("root");
                                AddressDeptItem item = new AddressDeptItem(info, viewRef, true);
                                List<AddressDeptItem> list = new ArrayList<>();
                                for (Tuple2<BaseContactBean, BaseContactBean> tuple : models) {
                                    BaseContactBean normal = tuple.data2;
                                    if (normal == null || Nulls.isNullOrEmpty(normal.getId())) {
                                        continue;
                                    }
                                    String id1 = normal.getId();
                                    WeixinInfo info1 = weixinService.getDeptById(id1, false);
                                    if (info1 == null) {
                                        continue;
                                    }
                                    AddressDeptItem model1 = new AddressDeptItem(info1, viewRef);
                                    // Deduplicates by AddressDeptItem equality, which DeptItem
                                    // defines, so members sharing a second department add it only
                                    // once.
                                    if (!list.contains(model1)) {
                                        list.add(model1);
                                    }
                                }
                                // A root with no second departments keeps a null sub item list.
                                if (list.size() > 0) {
                                    item.withSubItems(list);
                                }
                                return item;
                            }
                        })
                        .filter(new Predicate<AddressDeptItem>() {
                            @Override
                            public boolean test(AddressDeptItem temp) {
                                // Drops the nulls returned above for the empty key, empty groups
                                // or failed lookups.
                                return temp != null && temp.data != null;
                            }
                        })
                        .sorted(new Comparator<AddressDeptItem>() {
                                    @Override
                                    public int compare(AddressDeptItem m1, AddressDeptItem m2) {
                                        // Ascending by sortField. Comparing the values instead of
                                        // subtracting them keeps large long values from
                                        // overflowing the int result.
                                        long t1 = m1.sortField;
                                        long t2 = m2.sortField;
                                        return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
                                    }
                                }
                        )
                        .collect(Collectors.toList());

        LogFileUtil.getInstance().writeAddressLog("addressBook sort");

        String corpID = LoginUtil.getCorpID();

        AddressDeptItem temp = null;

        int index = 0;

        // move the department of the current enterprise to the top
        for (int i = 0; i < contactList.size(); i++) {
            AddressDeptItem model = contactList.get(i);
            if (model.data.getCorpId().equals(corpID)) {
                temp = model;
                index = i;
                break;
            }
        }

        // Only the first root whose corpId matches the user's corp is moved. When none matches, or
        // it is already first, index stays 0 and the order is kept.
        if (index != 0) {
            contactList.remove(index);
            contactList.add(0, temp);
        }

        LogFileUtil.getInstance().writeAddressLog("addressBook show begin");

        // An empty tree sends nothing, so the view keeps whatever it showed before.
        if (contactList.isEmpty()) {
            return;
        }

        if (viewRef == null || viewRef.get() == null) {
            return;
        }

        LogFileUtil.getInstance().writeAddressLog("addressBook size:" + contactList.size());

        viewRef.get().showContacts(contactList);

        // The same callback receives the adapter position and the new expanded state when an
        // AddressDeptItem arrow is clicked.
        viewRef.get().onResultState(0, true);
    }

    /**
     * Sends request "5008" for the id. On a "0000" reply it removes the id from the stored general
     * contacts and returns true. Any other parsed reply returns false and keeps the store.
     * syncContacts calls it for local ids that the server lacks.
     */
    boolean addContact(String toUserId) {
        Map<String, Object> map = new HashMap<>();
        map.put("toUserId", toUserId);
        String requestId = HttpUtil.getInstance().requestAES(map, "5008");
        JSONObject jsonObject = JSON.parseObject(requestId);
        if (jsonObject != null && "0000".equals(jsonObject.getString("response_code"))) {
            VWeChatApplication.getInstance().getSpUtil().removeGeneralContact(toUserId);
            return true;
        }
        return false;
    }

    /**
     * Drops the view and interrupts the executor's threads. With viewRef null, loadContacts and
     * refresh return before they reach the null executor, so later calls are ignored rather than
     * failing.
     */
    void release() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Reconciles the stored comma-separated ids with the server's list. With a null or empty
     * server list, every local id goes through addContact. Otherwise, ids found only locally go
     * through addContact, ids found only on the server go through deleteContact, and shared ids
     * are left alone. For example, local "a,b" and server [b, c] call addContact(a) and
     * deleteContact(c). The local list is collected first, so the store changes made by those
     * calls don't affect the comparison.
     */
    void syncContacts(final List<String> serverContactIds) {
        final List<String> localContactIds = RefStreams.of(VWeChatApplication.getInstance().getSpUtil().getGeneralContacts())
                .flatMap(new Function<String, Stream<String>>() {
                    @Override
                    public Stream apply(String contacts) {
                        // An empty stored string yields no ids rather than one empty id.
                        return TextUtils.isEmpty(contacts) ? RefStreams.empty() : RefStreams.of(contacts.split(","));
                    }
                })
                .collect(Collectors.toList());

        if (Nulls.isEmptyCollection(serverContactIds)) {
            for (String contact : localContactIds) {
                addContact(contact);
            }
        } else {
            StreamSupport.stream(localContactIds)
                    .filter(new Predicate<String>() {
                        @Override
                        public boolean test(String value) {
                            return !serverContactIds.contains(value);
                        }
                    })
                    .forEach(new Consumer<String>() {
                        @Override
                        public void accept(String toUserId) {
                            addContact(toUserId);
                        }
                    });

            StreamSupport.stream(serverContactIds)
                    .filter(new Predicate<String>() {
                        @Override
                        public boolean test(String value) {
                            return !localContactIds.contains(value);
                        }
                    })
                    .forEach(new Consumer<String>() {
                        @Override
                        public void accept(String toUserId) {
                            deleteContact(toUserId);
                        }
                    });
        }
    }

    /**
     * Queues a load of the frequent-contact rows. Stored ids are used when present. Only when they
     * are empty, fetchRemote is true and canRequestRemote is still set does the task ask the
     * server through fetchRemoteContactIds. With no ids at all the view gets
     * showSearchResults(null). Otherwise each id is looked up, wrapped and shown.
     */
    public void loadContacts(final boolean fetchRemote) {
        if (viewRef == null || viewRef.get() == null) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                String localContactIds = VWeChatApplication.getInstance().getSpUtil().getGeneralContacts();

                if (Nulls.isNullOrEmpty(localContactIds) && fetchRemote && canRequestRemote) {
                    // Cleared before the fetch so a run on the other thread skips it. The early
                    // return just below leaves it false.
                    canRequestRemote = false;
                    localContactIds = fetchRemoteContactIds();
                }

                if (Nulls.isNullOrEmpty(localContactIds)) {
                    if (viewRef != null && viewRef.get() != null) {
                        viewRef.get().showSearchResults(null);
                    }
                    return;
                }

                // The view may have been released while the fetch ran.
                if (viewRef == null || viewRef.get() == null) {
                    return;
                }

                final List<CommonContactItem> userModels = RefStreams.of(localContactIds)
                        .flatMap(new Function<String, Stream<String>>() {
                            @Override
                            public Stream<String> apply(String t) {
                                return TextUtils.isEmpty(t) ? RefStreams.<String>empty() :
                                        RefStreams.of(t.split(","));
                            }
                        })
                        .map(new Function<String, WeixinInfo>() {
                            @Override
                            public WeixinInfo apply(String contactId) {
                                // Splitting "a,,b" gives an empty middle id, which is skipped
                                // here.
                                if (TextUtils.isEmpty(contactId)) {
                                    return null;
                                }
                                if (viewRef == null || viewRef.get() == null) {
                                    return null;
                                }
                                if (weixinService == null) {
                                    return null;
                                }
                                // Looks each id up with the context of the live view checked just
                                // above.
                                return weixinService.getMemberInfoDetail(contactId, viewRef.get().getContext());
                            }
                        })
                        .map(new Function<WeixinInfo, CommonContactItem>() {
                            @Override
                            public CommonContactItem apply(WeixinInfo userModel) {
                                if (userModel == null ||  viewRef == null || viewRef.get() == null) {
                                    return null;
                                }
                                return new CommonContactItem(userModel);
                            }
                        })
                        .filter(new Predicate<CommonContactItem>() {
                            @Override
                            public boolean test(CommonContactItem userModel) {
                                // Non-null rows always pass. The call is there for its effect on
                                // the phone number.
                                return userModel != null && hideRestrictedTel(userModel.data);
                            }
                        })
                        .collect(Collectors.toList());

                // An empty result is not sent, so the view keeps its previous rows.
                if (!userModels.isEmpty() && viewRef != null && viewRef.get() != null) {
                    LogFileUtil.getInstance().writeAddressLog("addressBook contact size:" + userModels.size());

                    viewRef.get().showSearchResults(userModels);
                }

                // Reached only by runs that found ids, whether or not any row was shown.
                canRequestRemote = true;
            }
        });
    }

    /**
     * Queues loadAddressBook on the executor. Does nothing once the view is gone or release has
     * run.
     */
    public void refresh() {
        if (viewRef == null || viewRef.get() == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadAddressBook();
            }
        });
    }
}
