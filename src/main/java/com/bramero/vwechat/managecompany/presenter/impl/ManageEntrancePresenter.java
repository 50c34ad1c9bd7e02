/*
 * Lets the user browse the company's department tree one level at a time and launches screens that
 * edit it. contactStack holds the path from the company root to the department being shown.
 * loadContacts pushes a node, refreshes the breadcrumb, and lists that node's workers ahead of its
 * sub-departments. bindNavigation must run before any loadContacts because it sets navigationView,
 * and it loads the company root from WeixinService. Breadcrumb clicks, back navigation and a
 * successful result for request 19 pop the stack and reload a node; request codes 16 to 19
 * identify the launched screens.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.ContactDeptBean;
import com.bramero.vwechat.managecompany.presenter.IManageEntrancePresenter;
import com.bramero.vwechat.managecompany.view.IManageEntranceView;
import com.bramero.vwechat.managecompany.view.impl.AddSubDeptActivity;
import com.bramero.vwechat.managecompany.view.impl.AddWorkerActivity;
import com.bramero.vwechat.managecompany.view.impl.EditWorkerActivity;
import com.bramero.vwechat.managecompany.view.impl.EnterpriseCertificationActivity;
import com.bramero.vwechat.managecompany.view.impl.SetDeptActivity;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.weixin.adpter.AddressNavigationView;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;

import java.util.List;
import java.util.Stack;

public class ManageEntrancePresenter implements IManageEntrancePresenter {
    private final IManageEntranceView view;
    private final Activity activity;
    private final WeixinService weixinService;
    /**
     * The bottom entry is the company root and the top entry is the department on screen, so a
     * size of 1 means the company level is showing.
     */
    private final Stack contactStack = new Stack();
    private AddressNavigationView navigationView;

    public ManageEntrancePresenter(Activity activity, IManageEntranceView view) {
        this.activity = activity;
        this.view = view;
        weixinService = new WeixinService();
    }

    @Override
    public void loadEntrance() {
        EnterpriseCertificationActivity.launch(activity);
    }

    @Override
    public void addDept(BaseContactBean contactBean) {
        // Allowed only below the company root; it opens SetDeptActivity for the department on top
        // of the stack, not for the argument.
        if (contactStack.size() > 1) {
            BaseContactBean deptInfo = (BaseContactBean) contactStack.peek();
            SetDeptActivity.start(activity, deptInfo, 19);
        } else {
            view.showToast2("不能修改企业！");
        }
    }

    public void editWorker(BaseContactBean contactBean) {
        EditWorkerActivity.launch(activity, contactBean, 16);
    }

    /**
     * Example: with the stack [root, A, B, C], index 1 pops C, B and A, and loadContacts(A) pushes
     * A back, giving [root, A]. Index 3, the item already shown, returns because 3 + 1 >= 4.
     */
    public void navigateToLevel(int level) {
        if (contactStack.isEmpty()) {
            return ;
        }
        if (level + 1 >= contactStack.size()) {
            return ;
        }
        BaseContactBean contactBean = null;
        while (contactStack.size() > level) {
            contactBean = (BaseContactBean) contactStack.pop();
        }
        loadContacts(contactBean);
    }

    /**
     * Pushes before loading, so callers that reload an existing node pop it first to avoid a
     * duplicate entry.
     */
    public void loadContacts(BaseContactBean contactBean) {
        contactStack.add(contactBean);
        navigationView.setContactNotes(contactStack);

        List dept = weixinService.getContactDeptList(contactBean.getId());
        List worker = weixinService.getContactPersonList(contactBean.getId());

        if (dept != null) {
            if (worker != null) {
                // Workers are placed ahead of departments; if only one list is non-null it is
                // shown alone, and if both are null the view receives null.
                dept.addAll(0, worker);
            }
        } else {
            dept = worker;
        }
        view.showEntranceList(dept);

        if (contactStack != null && contactStack.size() == 1) {
            view.refreshEntrance();
        } else {
            view.showEmptyState();
        }
    }

    public void bindNavigation(AddressNavigationView view) {
        navigationView = view;
        navigationView.setOnItemClickListener(new AddressNavigationView.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int index) {
                ManageEntrancePresenter.this.navigateToLevel(index);
            }
        });
        // The root node is built from the company matching LoginUtil.getCorpID(), using its id and
        // partName.
        WeixinInfo info = weixinService.getCompanyInfo(LoginUtil.getCorpID());
        ContactDeptBean companyInfo = new ContactDeptBean();
        companyInfo.setId(info.getId());
        companyInfo.setName(info.getPartName());
        loadContacts(companyInfo);
    }

    @Override
    public void loadDepts() {
        // Example: [root, A] pops A, then pops root and reloads it, giving [root]; when only the
        // root was on the stack, the activity finishes instead.
        if (!contactStack.isEmpty()) {
            contactStack.pop();
        }
        if (contactStack.isEmpty()) {
            activity.finish();
        } else {
            BaseContactBean baseContactBean = (BaseContactBean) contactStack.pop();
            loadContacts(baseContactBean);
        }
    }

    @Override
    public void deleteDept(BaseContactBean bean) {
        // Peeking an empty stack throws EmptyStackException, so this relies on bindNavigation
        // having loaded the root.
        BaseContactBean deptInfo = (BaseContactBean) contactStack.peek();
        AddWorkerActivity.launch(activity, deptInfo, 17);
    }

    @Override
    public void removeDept(BaseContactBean bean) {
        // Type 0 entries are departments and are drilled into; any other type opens the worker
        // editor.
        if (bean.getType() == 0) {
            loadContacts(bean);
        } else {
            editWorker(bean);
        }
    }

    @Override
    public void editDept(BaseContactBean bean) {
        BaseContactBean deptInfo = (BaseContactBean) contactStack.peek();
        AddSubDeptActivity.launch(activity, deptInfo, 18);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 equals Activity.RESULT_OK. Only request 19 reloads the view, by dropping the edited
        // department and reloading its parent; other request codes only hide loading and write a
        // log line.
        if (resultCode == -1) {
            view.hideLoading();
            LogFileUtil.getInstance().writeAddressLog("address request-manual_ManageEntrancePresenter");
            if (requestCode == 19) {
                if (!contactStack.isEmpty()) {
                    contactStack.pop();
                }
                if (!contactStack.isEmpty()) {
                    BaseContactBean parentBean = (BaseContactBean) contactStack.pop();
                    loadContacts(parentBean);
                }
            }
        }
    }
}
