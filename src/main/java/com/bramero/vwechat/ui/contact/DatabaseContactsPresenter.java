package com.bramero.vwechat.ui.contact;

import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.util.Nulls;
import com.scalified.tree.TreeNode;
import com.scalified.tree.multinode.ArrayMultiTreeNode;

import java.util.ArrayList;

/**
 * Picker presenter that reads the department tree under deptId straight from the address book
 * database, for when the cached contact tree (ContactModule) is not used.
 */
class DatabaseContactsPresenter extends ContactsPresenter {

    /**
     * Takes over the settings and the view of the presenter being replaced, then loads.
     */
    void copyFrom(ContactsPresenter other) {
        title = other.title;
        deptId = other.deptId;
        callback = other.callback;
        itemProvider = other.itemProvider;
        modeFlags = other.modeFlags;
        confirmButtonStyle = other.confirmButtonStyle;
        selectable = other.selectable;
        dirty = other.dirty;
        positionMap = other.positionMap;
        excludedIds = other.excludedIds == null ? null : new ArrayList<>(other.excludedIds);
        selectedIds = other.selectedIds == null ? null : new ArrayList<>(other.selectedIds);
        if (other.isViewAttached()) {
            attachView(other.viewRef.get());
            loadContacts();
        }
    }

    /**
     * Runs on the executor from loadContacts, with deptTree holding the department of deptId.
     */
    @Override
    void openWeixinPage() {
        if (deptTree == null || deptTree.data() == null) {
            return;
        }
        loadChildren(deptTree);
        refreshItems(true);
        refreshView();
        if (isTreeMode()) {
            openDept(deptId);
        }
    }

    private void loadChildren(TreeNode<ContactItem> node) {
        for (WeixinInfo info : weixinService.getWeixinAdressByEnterId(node.data().data.getId(), null)) {
            if (info == null || Nulls.isNullOrEmpty(info.getId())) {
                continue;
            }
            TreeNode<ContactItem> child = new ArrayMultiTreeNode<>(itemProvider.createItem(info, null));
            node.add(child);
            if (info.getType() == 0) {
                loadChildren(child);
            }
        }
    }
}
