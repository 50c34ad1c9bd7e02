/*
 * Drives a contact picker screen. It holds a department tree of ContactItem nodes, a flat list of
 * items, the current selection and a bitmask of display and pick modes, and pushes pages,
 * breadcrumb paths, search results and selection heads to a weakly held IContactsView. attachView
 * must run first, because it creates the thread pool, the service and the lists the other methods
 * use. loadContacts then fills allItems either from caller-supplied sourceInfos or from the cached
 * tree, and openDept moves through that tree. Picks go through ContactCallback for approval and
 * end in confirmSelection, finishAfterPick or finishWithResult, which call release to drop the
 * view, stop the pool and clear the selection state.
 */
package com.bramero.vwechat.ui.contact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.managecompany.view.impl.ManageEntranceActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.util.Tuples;
import com.scalified.tree.TraversalAction;
import com.scalified.tree.TreeNode;
import com.scalified.tree.multinode.ArrayMultiTreeNode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import java8.util.function.Consumer;
import java8.util.function.Function;
import java8.util.function.Predicate;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

class ContactsPresenter {

    String title;
    /**
     * Every item of the opened subtree in pre-order, rebuilt by refreshItems, or the items built
     * from sourceInfos. SearchTask searches it and refreshView lists it in dept mode.
     */
    List<ContactItem> allItems;
    /**
     * Items picked so far, in pick order; it feeds the selection heads and every finishing path.
     */
    List<ContactItem> selectedItems;
    /**
     * Ids preselected by the caller: buildPickMode marks them picked, and hasSelectionChanged uses
     * them as the baseline.
     */
    List<String> selectedIds;
    /**
     * Ids that confirmSelection drops before its second at-least-one check.
     */
    List<String> excludedIds;
    /**
     * Held weakly so the presenter does not keep the view alive; isViewAttached checks both the
     * reference and its target.
     */
    WeakReference<IContactsView> viewRef;
    ExecutorService executor;
    /**
     * The node currently opened, not necessarily the root; root() reaches the top of the same
     * tree.
     */
    TreeNode<ContactItem> deptTree;
    WeixinService weixinService;
    /**
     * Together with visibleItems, this is the last page publishItems sent, which refreshTitle
     * replays.
     */
    private int visiblePosition;
    private String searchText;
    boolean selectable;
    ContactsItemProvider itemProvider;
    String deptId;
    private List<GenericContactItem> visibleItems;
    ContactCallback callback;
    /**
     * Bitmask of modes; each isX method below tests one bit, and setMode replaces the whole value.
     */
    int modeFlags;
    /**
     * Scroll position per department id, written by savePosition and read by getVisiblePosition.
     */
    Map<String, Integer> positionMap;
    boolean dirty;
    ContactConfirmButtonStyle confirmButtonStyle;
    /**
     * When non-empty, loadContacts builds allItems straight from these and skips the tree.
     */
    List<WeixinInfo> sourceInfos;

    boolean isMultiSelect() {
        return (modeFlags & 0x80) != 0;
    }

    /**
     * Orders by sortField ascending, e.g. 3 before 5; equal fields give 0, so Collections.sort,
     * being stable, keeps their existing order.
     */
    Comparator<ContactItem> sortComparator = new Comparator<ContactItem>() {
        @Override
        public int compare(ContactItem o1, ContactItem o2) {
            if (o1.sortField < o2.sortField) {
                return -1;
            } else if (o1.sortField == o2.sortField) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    boolean isShowSubDept() {
        return (modeFlags & 0x100) != 0;
    }

    boolean isHideSelf() {
        return (modeFlags & 0x20) != 0;
    }

    boolean isNoTreeNav() {
        return (modeFlags & 0x200) != 0;
    }

    boolean isSingleSelect() {
        return (modeFlags & 2) != 0;
    }

    /**
     * True if either bit 1 or bit 2 is set: 0x82 gives true, while 0x80 alone gives false.
     */
    boolean isSelectMode() {
        return ((modeFlags & 1) != 0) || ((modeFlags & 2) != 0);
    }

    boolean isShowDept() {
        return (modeFlags & 8) != 0;
    }

    boolean isDisableCheck() {
        return (modeFlags & 0x400) != 0;
    }

    boolean isFlatList() {
        return (modeFlags & 4) != 0;
    }

    boolean isTreeMode() {
        return (modeFlags & 0x10) != 0;
    }

    boolean isPickOne() {
        return (modeFlags & 1) != 0;
    }

    boolean needConfirm() {
        return (modeFlags & 0x40) != 0;
    }

    boolean isReadOnly() {
        return (modeFlags & 0x800) != 0;
    }

    boolean isReturnIds() {
        return (modeFlags & 0x1000) != 0;
    }

    boolean isLoadHidden() {
        return (modeFlags & 0x4000) != 0;
    }

    boolean isGroupEntranceVisible() {
        return (modeFlags & 0x2000) != 0;
    }

    /**
     * Queued on the pool and run under the presenter's lock, so concurrent calls change deptTree
     * one at a time. A null or empty id leaves the search key null.
     */
    void openDept(final String deptId) {
        if (executor == null) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (ContactsPresenter.this) {
                ContactItem node = null;
                if (!Nulls.isNullOrEmpty(deptId)) {
                    WeixinInfo info = new WeixinInfo(deptId);
                    node = itemProvider.createItem(info, null);
                }
                // The search starts at the root, so any department can be reached from the current
                // one; when nothing matches, nothing is published.
                TreeNode<ContactItem> node1 = deptTree.root().find(node);
                if (node1 == null) {
                    return;
                }

                // Moving to another node rebuilds allItems from the new subtree but leaves pick
                // modes as they are (false).
                if (deptTree != node1) {
                    deptTree = node1;
                    refreshItems(false);
                }

                // load sub items
                Map<Integer, List<ContactItem>> items = StreamSupport.stream(deptTree.subtrees())
                        .map(new Function<TreeNode<ContactItem>, ContactItem>() {
                            @Override
                            public ContactItem apply(TreeNode<ContactItem> t) {
                                return t.data();
                            }
                        }).collect(Collectors.groupingBy(new Function<ContactItem, Integer>() {
                            // Children are grouped by type, and items without data go to key -1,
                            // which is never read. checkVisible runs here for its side effect of
                            // blanking the phone numbers of members the user may not see.
                            @Override
                            public Integer apply(ContactItem t) {
                                if (t != null && t.data != null) {
                                    checkVisible(t.data);
                                    return t.data.getType();
                                }
                                return -1;
                            }
                        }));

                List<ContactItem> deptItems = null;
                List<ContactItem> memberItems = null;
                if (!Nulls.isEmptyMap(items)) {
                    // Type 1 children are members and type 0 children are departments.
                    memberItems = items.get(1);
                    deptItems = items.get(0);
                }

                // Members come first, then departments, each group sorted on its own; departments
                // are wrapped in DeptItem with their sortField copied. For example, children of
                // types 0, 1, 1 give two members followed by one department.
                List<GenericContactItem> result = new ArrayList<>();
                if (!Nulls.isEmptyCollection(memberItems)) {
                    Collections.sort(memberItems, sortComparator);
                    result.addAll(memberItems);
                }
                if (!Nulls.isEmptyCollection(deptItems)) {
                    Collections.sort(deptItems, sortComparator);
                    for (ContactItem item : deptItems) {
                        DeptItem deptItem = new DeptItem(item.data);
                        deptItem.sortField = item.sortField;
                        result.add(deptItem);
                    }
                }

                // Both calls only queue further pool tasks, so the page and the path may reach the
                // view after the lock is released, in either order.
                publishItems(result);
                publishPath();
                }
            }
        });
    }

    /**
     * Shows a wait message, sends the request with an empty parameter map on a new single-thread
     * executor, then posts the result handling back to the main looper. A response_code of "0000"
     * leads to a quiet logout and the success dialog; any other code shows a toast.
     */
    private void exitTeam() {
        final Executor singleExecutor = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        if (viewRef.get().getContext() == null)
            return;
        viewRef.get().showError(true, viewRef.get().getContext()
                .getString(R.string.exiting_please_wait));

        singleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                final String response = HttpUtil.getInstance().requestAES(params, "2608");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been released while the request ran, so it is checked
                        // again before use.
                        if (!isViewAttached())
                            return;
                        viewRef.get().showError(false, "");
                        if (viewRef.get().getContext() == null)
                            return;
                        JSONObject result = JSON.parseObject(response);
                        if ("0000".equals(result.getString("response_code"))) {
                            LoginUtil.logoutQuiet();
                            showExitSuccessDialog();
                        } else {
                            Toast.makeText(VWeChatApplication.getApplication(),
                                    R.string.exit_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Hands this presenter's state to a DatabaseContactsPresenter through copyFrom. The new
     * presenter is installed only while a view is still attached. copyFrom is called before
     * release, which clears the selection lists and resets modeFlags.
     */
    void openWeixinPage() {
        DatabaseContactsPresenter wxpt = new DatabaseContactsPresenter();
        wxpt.copyFrom(this);
        if (isViewAttached()) {
            ContactsActivity.setPresenter(wxpt);
        }
        release();
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * Picks the display by flag in priority order: tree (0x10), dept (8), then flat list (4). Tree
     * and flat modes clear search results, while dept mode lists the members that pass the self
     * and shouldSkip filters. Each branch except an early return ends by showing the selection
     * heads.
     */
    void refreshView() {
        if (!isViewAttached()) {
            return;
        }

        if (isTreeMode()) {
            // tree view
            viewRef.get().setRefreshing(true);
            viewRef.get().showSearchResults(null);
        } else if (isShowDept()) {
            // all items list
            if (allItems == null) {
                // Dept mode returns here without updating the spinner or the heads when allItems
                // has not been created.
                return;
            }

            viewRef.get().setRefreshing(false);
            List<ContactItem> all = StreamSupport.stream(allItems)
                    .filter(new Predicate<ContactItem>() {
                        @Override
                        public boolean test(ContactItem item) {
                            return item != null && item.data != null
                                    && !(isHideSelf() && item.data.getId().equals(currentMemberId))
                                    && item.data.getType() == 1 && !callback.shouldSkip(item.data);
                        }
                    })
                    .collect(Collectors.toList());
            List<ContactItem> items = new ArrayList<>();
            items.addAll(all);
            viewRef.get().showSearchResults(items);
        } else if (isFlatList()) {
            // search list
            viewRef.get().setRefreshing(false);
            viewRef.get().showSearchResults(null);
        } else {
            // Reached when none of 0x10, 8 or 4 is set in modeFlags, so one of them must be set.
            throw new RuntimeException("Invalid show mode");
        }
        viewRef.get().showItems(buildSelectedHeads());
    }

    /**
     * Uses viewRef without checking it, so the view must still be attached when this is called.
     */
    void refreshTitle() {
        // show data for this presenter
        viewRef.get().showPage(visibleItems, visiblePosition);
    }

    /**
     * Blank queries are ignored. executor must exist, which means attachView has run and release
     * has not.
     */
    void search(String query) {
        if (Nulls.isNullOrEmpty(query)) {
            return;
        }

        executor.execute(new SearchTask(this, query));
    }

    /**
     * Returns the position saved for the opened department's id. It returns 0 when no position was
     * saved or the node has no data, as for the default root.
     */
    int getVisiblePosition() {
        if (positionMap != null && deptTree != null && deptTree.data() != null && deptTree.data().data != null) {
            Integer pos = positionMap.get(deptTree.data().data.getId());
            if (pos == null) {
                return 0;
            }
            return pos;
        }
        return 0;
    }

    String getSearchText() {
        return searchText;
    }

    /**
     * One head per selected item, in the same order; each keeps its pick mode so removeSelected
     * can refuse disabled picks.
     */
    List<SelectedHeadItem> buildSelectedHeads() {
        return StreamSupport.stream(selectedItems).map(new Function<ContactItem, SelectedHeadItem>() {
            @Override
            public SelectedHeadItem apply(ContactItem t) {
                return new SelectedHeadItem(t.data, t.pickMode);
            }
        }).collect(Collectors.toList());
    }

    void setCallback(ContactCallback callback) {
        this.callback = callback;
    }

    String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setConfirmButtonStyle(ContactConfirmButtonStyle buttonStyle) {
        this.confirmButtonStyle = buttonStyle;
    }

    /**
     * Creates a new pool, a new service and empty allItems and selectedItems on every call. Other
     * fields are created only when missing, so values set through setters before attaching are
     * kept; the default deptTree is a root holding null.
     */
    void attachView(IContactsView viewRef) {
        this.viewRef = new WeakReference<>(viewRef);
        executor = Executors.newFixedThreadPool(5);
        weixinService = new WeixinService(viewRef.getContext());
        allItems = new ArrayList<>();
        selectedItems = new ArrayList<>();
        if (deptTree == null) {
            deptTree = new ArrayMultiTreeNode<>(null);
        }
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        if (excludedIds == null) {
            excludedIds = new ArrayList<>();
        }
        if (sourceInfos == null) {
            sourceInfos = new ArrayList<>();
        }
        if (itemProvider == null) {
            itemProvider = new ContactsItemProviderImpl();
        }
        if (callback == null) {
            callback = new ContactCallback.ContactCallbackImpl();
        }
        if (positionMap == null) {
            positionMap = new HashMap<>();
        }
    }

    /**
     * False after release or once the view has been collected.
     */
    boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    void setItemProvider(ContactsItemProvider itemProvider) {
        this.itemProvider = itemProvider;
    }

    void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    boolean isCallbackEnabled() {
        return callback != null && callback.isEnabled();
    }

    /**
     * Copies the ids into this presenter's own list, and a null argument counts as empty.
     */
    void setSelectedIds(List<String> selectedIds) {
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        if (this.selectedIds == null) {
            this.selectedIds = new ArrayList<>();
        }

        this.selectedIds.clear();
        this.selectedIds.addAll(selectedIds);
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * When isManagerSwitched is true, this opens ManageEntranceActivity. Otherwise it asks for
     * confirmation and runs exitTeam on the positive button.
     */
    void confirmExit(final boolean isManagerSwitched) {
        if (viewRef.get().getContext() == null)
            return;

        if (isManagerSwitched) {
            ManageEntranceActivity.start(viewRef.get().getContext());
        } else {
            AlertDialog.Builder builder = new MyAlertDialog.Builder(viewRef.get().getContext());
            builder.setTitle(viewRef.get().getContext()
                    .getString(R.string.friendly_reminder));
            builder.setMessage(viewRef.get().getContext()
                    .getString(R.string.exit_team_prompt));
            builder.setPositiveButton(R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitTeam();
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must press confirm, which calls
     * LoginUtil.logout("no").
     */
    private void showExitSuccessDialog() {
        if (viewRef.get().getContext() == null)
            return;

        AlertDialog.Builder builder = new MyAlertDialog.Builder(viewRef.get().getContext());
        builder.setTitle(viewRef.get().getContext()
                .getString(R.string.friendly_reminder));
        builder.setMessage(viewRef.get().getContext()
                .getString(R.string.exited_team));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginUtil.logout("no");
                    }
                });
        builder.create().show();
    }

    /**
     * Checks run in this order: an empty selection shows a toast; outside select mode, the
     * presenter is released; excluded ids are removed; an empty remainder shows a second toast;
     * needConfirm hands over to finishAfterPick; otherwise the callback runs on the pool. For
     * example, picks a and b with b excluded leave one info and continue, while a and b both
     * excluded stop at the second toast.
     */
    void confirmSelection() {
        final List<WeixinInfo> infos = StreamSupport.stream(selectedItems).map(new Function<ContactItem, WeixinInfo>() {
            @Override
            public WeixinInfo apply(ContactItem t) {
                return t.data;
            }
        }).collect(Collectors.toList());

        if (infos.size() < 1) {
            Toast.makeText(VWeChatApplication.getApplication(), "请至少选择一人", Toast.LENGTH_LONG).show();
            return;
        }

        if (!isSelectMode()) {
            release();
            return;
        }

        // filteredInfos only decides whether to continue; the callback below receives infos.
        List<WeixinInfo> filteredInfos = new ArrayList<>();
        filteredInfos.addAll(infos);
        // The loop goes over infos while removing from the copy, so the list being iterated never
        // changes.
        for (String id : excludedIds) {
            for (WeixinInfo info : infos) {
                if (id.equals(info.getId())) {
                    filteredInfos.remove(info);
                }
            }
        }
        if (filteredInfos.size() < 1) {
            Toast.makeText(VWeChatApplication.getApplication(), "请至少添加一人", Toast.LENGTH_LONG).show();
            return;
        }

        if (needConfirm()) {
            finishAfterPick();
            return;
        }

        if (!isViewAttached()) {
            return;
        }
        if (isViewAttached()) {
            viewRef.get().hideProgress();
        }

        if (executor != null && callback != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null latch means nothing waits for the callback here.
                        callback.processWithLatch(infos, null, viewRef.get().getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The close broadcast and release happen even when the callback throws.
                        Intent intent = new Intent("com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close");
                        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(VWeChatApplication.getApplication());
                        lbm.sendBroadcast(intent);
                        release();
                    }
                }
            });
        }
    }

    /**
     * In return-ids mode, this broadcasts the selected ids and returns without releasing; items
     * without data map to "" and are filtered out. Otherwise it runs the callback with null infos
     * on the pool and releases afterwards.
     */
    void finishWithResult() {
        if (isReturnIds()) {
            // result with contact IDs
            ArrayList<String> ids = (ArrayList<String>) StreamSupport.stream(selectedItems)
                    .map(new Function<ContactItem, String>() {
                        @Override
                        public String apply(ContactItem t) {
                            if (t == null || t.data == null) {
                                return "";
                            }
                            return t.data.getId();
                        }
                    }).filter(new Predicate<String>() {
                        @Override
                        public boolean test(String s) {
                            return !Nulls.isNullOrEmpty(s);
                        }
                    }).collect(Collectors.toList());

            Intent intent = new Intent("com.bramero.vwechat.ui.contact.ContactsActivity.back");
            intent.putStringArrayListExtra("selected", ids);
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(VWeChatApplication.getApplication());
            lbm.sendBroadcast(intent);
            return;
        }

        if (executor != null && callback != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.processWithLatch(null, null, viewRef.get().getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        release();
                    }
                }
            });
        }
    }

    /**
     * Shows the loading message unless load-hidden is set, then runs the callback on the pool.
     * success comes from the callback's return value.
     */
    void finishAfterPick() {
        final List<WeixinInfo> infos = StreamSupport.stream(selectedItems).map(new Function<ContactItem, WeixinInfo>() {
            @Override
            public WeixinInfo apply(ContactItem t) {
                return t.data;
            }
        }).collect(Collectors.toList());

        if (infos.size() < 1) {
            Toast.makeText(VWeChatApplication.getApplication(), "请至少选择一人", Toast.LENGTH_LONG).show();
            return;
        }

        if (!isViewAttached()) {
            return;
        }

        if (isViewAttached() && !isLoadHidden()) {
            viewRef.get().showError(true, "正在加载，请稍候...");
        }

        if (executor != null && callback != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Starts as true, so if processWithLatch throws, the screen still closes as if
                    // the pick had succeeded.
                    boolean success = true;
                    try {
                        final CountDownLatch latch = new CountDownLatch(1);
                        success = callback.processWithLatch(infos, latch, viewRef.get().getContext());
                        // Waits for the callback to count down, for at most 30 seconds, then
                        // continues either way.
                        latch.await(30, TimeUnit.SECONDS);
                    } catch (Exception e) {
                        Log.e("ContactsPresenter", "contact pick complete, but callback has exception");
                    } finally {
                        if (success) {
                            // close activity
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isViewAttached()) {
                                        Intent intent = new Intent("com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close");
                                        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(VWeChatApplication.getApplication());
                                        lbm.sendBroadcast(intent);

                                        if (!isLoadHidden()) {
                                            viewRef.get().showError(false, "正在加载，请稍候...");
                                        }
                                        viewRef.get().hideProgress();
                                    }
                                    release();
                                }
                            });
                        } else {
                            // back to flat list
                            if (!isReadOnly()) {
                                // After a refusal in editable mode, the picked infos are removed
                                // from sourceInfos and the list is reloaded, so only the remaining
                                // sources are shown.
                                StreamSupport.stream(selectedItems).forEach(new Consumer<ContactItem>() {
                                    @Override
                                    public void accept(ContactItem t) {
                                        sourceInfos.remove(t.data);
                                    }
                                });
                                selectedItems.clear();
                                loadContacts();
                                if (isViewAttached() && !isLoadHidden()) {
                                    viewRef.get().showError(false, "正在加载，请稍候...");
                                }
                            } else {
                                // In read-only mode, the selection is kept and only the loading
                                // message is hidden.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isViewAttached() && !isLoadHidden()) {
                                            viewRef.get().showError(false, "正在加载，请稍候...");
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * An empty list shows an empty page at position 0. Otherwise, departments (type 0) are always
     * kept, and members are kept unless they are the hidden self or skipped by the callback. The
     * result is stored for refreshTitle before it is shown.
     */
    void publishItems(final List<GenericContactItem> items) {
        if (executor == null) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (Nulls.isEmptyCollection(items) && isViewAttached()) {
                    viewRef.get().showPage(new ArrayList<>(), 0);
                    return;
                }

                List<GenericContactItem> contacts = StreamSupport.stream(items)
                        .filter(new Predicate<GenericContactItem>() {
                            @Override
                            public boolean test(GenericContactItem item) {
                                return item != null && item.data != null
                                        && (item.data.getType() == 0 || !(isHideSelf() && item.data.getId().equals(currentMemberId))
                                        && item.data.getType() == 1 && !callback.shouldSkip(item.data));
                            }
                        })
                        .collect(Collectors.toList());

                if (contacts == null) {
                    contacts = new ArrayList<>();
                }
                if (isViewAttached()) {
                    visibleItems = contacts;
                    visiblePosition = getVisiblePosition();
                    viewRef.get().showPage(contacts, getVisiblePosition());
                }
            }
        });

    }

    /**
     * Sends (id, memberName) pairs from the top of the tree down to the opened node, skipping
     * nodes without data such as the default root. For example, root, then A, then the opened node
     * B gives the pairs for A and B.
     */
    void publishPath() {
        if (executor == null) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                List pairs = new ArrayList<>();
                for (TreeNode<ContactItem> item : deptTree.root().path(deptTree)) {
                    if (item.data() != null) {
                        WeixinInfo data = item.data().data;
                        pairs.add(Tuples.of(data.getId(), data.getMemberName()));
                    }
                }
                if (isViewAttached()) {
                    viewRef.get().appendItems(pairs);
                }
            }
        });
    }

    public int getSelectedCount() {
        return selectedItems == null ? 0 : selectedItems.size();
    }

    ContactConfirmButtonStyle getConfirmButtonStyle() {
        return confirmButtonStyle;
    }

    /**
     * Compares selectedIds with the ids of selectedItems as sets, so order and duplicates are
     * ignored. For example, a,b against picks b,a gives false, while a against a,c gives true; two
     * empty lists give false, and exactly one empty list gives true.
     */
    boolean hasSelectionChanged() {
        if (Nulls.isEmptyCollection(selectedIds) && Nulls.isEmptyCollection(selectedItems)) {
            return false;
        }

        if (Nulls.isEmptyCollection(selectedIds) && !Nulls.isEmptyCollection(selectedItems)) {
            return true;
        } else if (!Nulls.isEmptyCollection(selectedIds) && Nulls.isEmptyCollection(selectedItems)) {
            return true;
        } else {
            List<String> items = StreamSupport.stream(selectedItems)
                    .map(new Function<ContactItem, String>() {
                        @Override
                        public String apply(ContactItem t) {
                            return t.data.getId();
                        }
                    }).collect(Collectors.toList());
            if (!selectedIds.containsAll(items) || !items.containsAll(selectedIds)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns false when not in tree mode, at the root, at the starting department deptId, or when
     * the current node's parent id is "1". Otherwise the call is consumed: it either hides a
     * loading view or opens the parent.
     */
    boolean goUp() {
        if (!isTreeMode()) {
            return false;
        }

        if (deptTree.isRoot()) {
            return false;
        }
        if (deptTree.data().data.getId().equals(deptId)) {
            return false;
        }
        if ("1".equals(deptTree.data().data.getParentId())) {
            return false;
        }

        if (isViewAttached() && viewRef.get().isLoading()) {
            viewRef.get().hideLoading();
            return true;
        }

        // step into parent item
        openDept(deptTree.parent().data() == null ? null : deptTree.parent().data().data.getId());
        return true;
    }

    /**
     * Maps a corp id to the id of the matching corp entry from WeixinService, or returns null when
     * detached or nothing matches.
     */
    String resolveDeptId(String corpId) {
        if (!isViewAttached()) {
            return null;
        }

        List<WeixinInfo> corps = weixinService.getCorps(viewRef.get().getContext());
        for (WeixinInfo info : corps) {
            if (corpId.equals(info.getCorpId())) {
                return info.getId();
            }
        }
        return null;
    }

    /**
     * The current member is always visible. Otherwise a rule result of 0 means visible, and any
     * other value blanks the phone number on the passed info in place and returns false.
     */
    boolean checkVisible(WeixinInfo info) {
        if (currentMemberId.equals(info.getId())) {
            return true;
        }

        int visible = LoginUtil.getRuleInfo(info.getCorpId(), info.getRoleAuth(), info.getVisitAuth(), info);
        if (visible == 0) {// 可见.
            return true;
        } else {
            info.setTelNum("");
            return false;
        }
    }
    /**
     * Static, so it is shared by all presenters and read by VisibleFilter. loadContacts sets it,
     * and checkVisible calls equals on it, so it must be set first.
     */
    static String currentMemberId;

    /**
     * Copies the items into this presenter's own list, and a null argument counts as empty.
     */
    void setSourceInfos(List<WeixinInfo> sourceItems) {
        if (sourceItems == null) {
            sourceItems = new ArrayList<>();
        }
        if (sourceInfos == null) {
            sourceInfos = new ArrayList<>();
        }
        sourceInfos.clear();
        sourceInfos.addAll(sourceItems);
    }

    /**
     * Sets currentMemberId and the view's editable state on the calling thread, then loads on the
     * pool. Caller-supplied sources win; otherwise the starting department is looked up and the
     * cached tree is used.
     */
    void loadContacts() {
        currentMemberId = LoginUtil.getMemberID();

        if (isViewAttached()) {
            viewRef.get().setEditable(!isMultiSelect());
        }

        if (executor == null) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!Nulls.isEmptyCollection(sourceInfos)) {
                    // load direct from user's source
                    allItems = StreamSupport.stream(sourceInfos).filter(new Predicate<WeixinInfo>() {
                        @Override
                        public boolean test(WeixinInfo t) {
                            return t != null && !Nulls.isNullOrEmpty(t.getId());
                        }
                    }).map(new Function<WeixinInfo, ContactItem>() {
                        @Override
                        public ContactItem apply(WeixinInfo t) {
                            if (itemProvider == null) {
                                return null;
                            }
                            return itemProvider.createItem(t, buildPickMode(t.getId()));
                        }
                    }).collect(Collectors.toList());

                    refreshView();
                    return;
                }

                if (!Nulls.isNullOrEmpty(deptId) && weixinService != null) {
                    // The department is looked up with false first and with true only when the
                    // first lookup returns null. When found, it becomes a new one-node tree.
                    WeixinInfo deptInfo = weixinService.getDeptById(deptId, false);
                    if (deptInfo == null) {
                        deptInfo = weixinService.getDeptById(deptId, true);
                    }
                    if (deptInfo != null && itemProvider != null) {
                        deptTree = new ArrayMultiTreeNode<ContactItem>(itemProvider.createItem(deptInfo, null));
                    }
                }

                if (itemProvider == null) {
                    return;
                }

                // The cache is used only when it is enabled and holds more than a bare root.
                // Otherwise, if a deptId is set, loading is handed over to DatabaseContactsPresenter; if
                // not, nothing is loaded.
                if (VWeChatApplication.getApp().isContactCacheEnabled()) {
                    // On a cache hit, refreshItems(true) syncs pick modes and pulls preselected
                    // items into selectedItems before the view is refreshed.
                    if (loadFromCache()) {
                        refreshItems(true);

                        refreshView();
                        if (isTreeMode()) {
                            openDept(deptTree.data() == null ? null : deptTree.data().data.getId());
                        }
                        return;
                    }
                }

                if (!Nulls.isNullOrEmpty(deptId)) {
                    openWeixinPage();
                }
            }
        });
    }

    /**
     * Takes the shared tree from ContactModule, where a size of 1 or less means a bare root.
     * Without a deptId, the whole tree is used; otherwise the node matching an item built for
     * deptId is opened.
     */
    boolean loadFromCache() {
        com.scalified.tree.TreeNode<ContactItem> dept = ContactModule.getInstance().getTree();
        if (dept == null || dept.size() <= 1) {
            return false;
        }

        if (Nulls.isNullOrEmpty(deptId)) {
            // load all
            deptTree = dept;
        } else {
            // reposition
            WeixinInfo info = new WeixinInfo(deptId);
            ContactItem cmp = itemProvider.createItem(info, null);
            TreeNode<ContactItem> node = dept.find(cmp);
            if (node == null) {
                // When no node matches, deptId is treated as a corp id, and the field is
                // overwritten with the resolved department id, or null.
                deptId = resolveDeptId(deptId);
                if (!Nulls.isNullOrEmpty(deptId)) {
                    info = new WeixinInfo(deptId);
                    cmp = itemProvider.createItem(info, null);
                    node = dept.find(cmp);
                }
            }
            if (node == null) {
                return false;
            }
            deptTree = node;
        }

        return true;
    }

    /**
     * Ignored for nodes without data; otherwise the position is keyed by the department id.
     */
    void savePosition(int position) {
        if (deptTree == null || deptTree.data() == null || deptTree.data().data == null) {
            return;
        }
        positionMap.put(deptTree.data().data.getId(), position);
    }

    /**
     * An id is picked when selectedIds contains it. With the 0x100 flag, picked items are also
     * disabled so they cannot be unpicked. For example, flags 0x101 with a preselected id give
     * select mode true, pick-one true, single false, disabled true and picked true.
     */
    PickMode buildPickMode(String id) {
        boolean picked = false;
        if (!Nulls.isEmptyCollection(selectedIds) && selectedIds.contains(id)) {
            picked = true;
        }
        boolean pickedDisabled = isShowSubDept() && picked;

        return new PickMode(isSelectMode(), isPickOne(), isSingleSelect(), pickedDisabled, picked);
    }

    /**
     * Pick-one mode replaces the selection and confirms at once. Multi mode ignores disabled items
     * and toggles the rest, asking acceptInGroup before a removal and acceptInList before an
     * addition, each with the current selected infos.
     */
    void onItemPicked(ContactItem item, int position) {
        if (isPickOne()) {
            // single pick
            item.setPicked(true);
            selectedItems.clear();
            selectedItems.add(item);
            confirmSelection();
        } else {
            // multi pick
            if (!item.pickMode.isPickedDisabled) {
                List<WeixinInfo> exists = StreamSupport.stream(selectedItems).map(new Function<ContactItem, WeixinInfo>() {
                    @Override
                    public WeixinInfo apply(ContactItem t) {
                        return t.data;
                    }
                }).collect(Collectors.toList());

                boolean shouldUpdate = false;
                if (selectedItems.contains(item)) {
                    // remove, should verify with caller
                    boolean remove = callback.acceptInGroup(item.data, exists);
                    if (remove) {
                        item.setPicked(false);
                        selectedItems.remove(item);
                        shouldUpdate = true;
                    }
                } else {
                    // add, should verify with caller
                    boolean add = callback.acceptInList(item.data, exists);
                    if (add) {
                        item.setPicked(true);
                        selectedItems.add(item);
                        shouldUpdate = true;
                    }
                }
                // The multi-pick state is refreshed on every tap; rows and heads are redrawn only
                // when the selection changed.
                if (isViewAttached()) {
                    viewRef.get().setMultiPick(hasSelectionChanged());
                    if (shouldUpdate) {
                        viewRef.get().updateItem(position, item);
                        viewRef.get().updateContactAt(position, item);
                        viewRef.get().showItems(buildSelectedHeads());
                    }
                }
            }
        }
    }

    /**
     * Disabled heads are ignored. Since the loop does not break, the last selected item with equal
     * data is chosen, and the callback must approve its removal.
     */
    void removeSelected(SelectedHeadItem data) {
        if (data.pickMode.isPickedDisabled) {
            return;
        }

        ContactItem remove = null;
        for (ContactItem item : selectedItems) {
            if (item.data.equals(data.data)) {
                remove = item;
            }
        }
        if (remove == null) {
            return;
        }

        boolean r = callback.acceptInGroup(remove.data, null);
        if (r) {
            // try remove from picks
            remove.setPicked(false);
            selectedItems.remove(remove);

            if (isViewAttached()) {
                viewRef.get().setMultiPick(hasSelectionChanged());
                viewRef.get().clearSelection();
                viewRef.get().showEmpty();
                viewRef.get().showItems(buildSelectedHeads());
            }
        }
    }

    /**
     * Can be called more than once. shutdownNow stops the pool, so every later method that checks
     * executor does nothing. allItems, deptTree, excludedIds and positionMap are kept.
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

        if (selectedItems != null) {
            selectedItems.clear();
            selectedItems = null;
        }
        if (selectedIds != null) {
            selectedIds.clear();
            selectedIds = null;
        }
        if (sourceInfos != null) {
            sourceInfos.clear();
            sourceInfos = null;
        }

        if (modeFlags != 0) {
            modeFlags = 0;
        }
    }

    boolean isDirty() {
        return dirty;
    }

    void setDirty(boolean needRefresh) {
        this.dirty = needRefresh;
    }

    void setMode(int mode) {
        this.modeFlags = mode;
    }

    void setExcludedIds(List<String> excludedIds) {
        if (excludedIds == null) {
            excludedIds = new ArrayList<>();
        }
        if (this.excludedIds == null) {
            this.excludedIds = new ArrayList<>();
        }

        this.excludedIds.clear();
        this.excludedIds.addAll(excludedIds);
    }

    /**
     * Needs allItems to exist, which attachView ensures. It replaces allItems with every node of
     * the opened subtree in pre-order, starting with the node itself and skipping nodes without
     * data.
     */
    void refreshItems(final boolean updateToggles) {
        if (allItems == null || deptTree == null) {
            return;
        }
        allItems = new ArrayList<>();

        deptTree.traversePreOrder(new TraversalAction<TreeNode<ContactItem>>() {
            @Override
            public void perform(TreeNode<ContactItem> node) {
                if (node == null || node.data() == null || node.data().data == null) {
                    return;
                }

                ContactItem item = node.data();
                // With updateToggles, each item's pick mode is recomputed, and preselected items
                // are added to selectedItems once each.
                if (updateToggles) {
                    PickMode pickMode = buildPickMode(item.data.getId());
                    item.pickMode = pickMode;
                    if (pickMode.isPickMode && pickMode.isPicked && selectedItems != null
                            && !selectedItems.contains(item)) {
                        selectedItems.add(item);
                    }
                }

                if (allItems != null) {
                    allItems.add(item);
                }
            }

            @Override
            public boolean isCompleted() {
                // Never reports completion, so the whole subtree is visited.
                return false;
            }
        });
    }

}
