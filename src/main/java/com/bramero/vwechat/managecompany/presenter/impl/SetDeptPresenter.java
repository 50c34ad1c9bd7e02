/*
 * Drives a department-edit screen: it reads the department from the launching intent, looks up its
 * parent through WeixinService, and on request either deletes the department or renames it through
 * DeptModel. Both requests report back through the two listeners built here, and each success
 * closes the activity with RESULT_OK. A parent picked in DeptSelectorActivity comes back through
 * onActivityResult and replaces parentDept, which the rename duplicate check then uses.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;

import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.SubDept;
import com.bramero.vwechat.managecompany.model.IDeptModel;
import com.bramero.vwechat.managecompany.model.impl.DeptModel;
import com.bramero.vwechat.managecompany.presenter.ISetDeptPresenter;
import com.bramero.vwechat.managecompany.view.ISetDeptView;
import com.bramero.vwechat.managecompany.view.impl.DeptSelectorActivity;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.utils.ToastUtils;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.rennodor.utils.StringUtils;

import java.util.List;

public class SetDeptPresenter implements ISetDeptPresenter {

    /**
     * Not final: it starts as the looked-up parent and is replaced by a selector result, and the
     * sibling-name check queries under its id.
     */
    private BaseContactBean parentDept;
    private final IDeptModel model;
    private final ISetDeptView view;
    private final Activity activity;
    private final BaseContactBean dept;
    private final WeixinService weixinService;

    public SetDeptPresenter(ISetDeptView view, Activity activity) {
        this.activity = activity;
        this.view = view;
        DeptModel model = new DeptModel();
        // The listener fields are initialized before this constructor body runs, so they are
        // non-null when handed to the model here.
        model.setDeleteListener(deleteListener);
        model.setUpdateListener(updateListener);
        this.model = model;
        // The "dept" extra is required, because its name and id are read straight away below and a
        // missing extra throws here.
        dept = activity.getIntent().getParcelableExtra("dept");
        view.showDeptError(dept.getName());
        weixinService = new WeixinService();
        // 设置部门的上级部门
        parentDept = weixinService.getSuperDept(dept.getId());
        view.setDeptName(parentDept.getName());
    }

    private final IRequestListener deleteListener = new IRequestListener() {
        @Override
        public void onFailed(Object o) {
            view.showLoading();
            ToastUtils.showResponseToast(view, (HttpResponse) o, "删除失败");
        }

        @Override
        public void onSuccess(Object o) {
            view.showLoading();
            view.showToast2("删除成功");
            finishWithResult();
        }
    };
    private final IRequestListener updateListener = new IRequestListener() {
        @Override
        public void onFailed(Object o) {
            view.showLoading();
            ToastUtils.showResponseToast(view, (HttpResponse) o, "更新失败");
        }

        @Override
        public void onSuccess(Object o) {
            view.showLoading();
            view.showToast2("更新成功");
            finishWithResult();
        }
    };

    /**
     * Shared by both success callbacks: RESULT_OK tells the launching screen that the department
     * changed.
     */
    private void finishWithResult() {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void saveDept() {
        // 有员工或下级部门的部门不能删除
        if (dept.getType() == 0) {
            List<BaseContactBean> personList = weixinService.getContactPersonList(dept.getId());
            if (personList != null && !personList.isEmpty()) {
                view.showToast2("不能删除有员工的部门！");
                return;
            }
            // 查询部门的下级部门
            List<BaseContactBean> subDeptList = weixinService.getContactDeptList(dept.getId());
            if (subDeptList != null && !subDeptList.isEmpty()) {
                view.showToast2("不能删除有下级部门的部门！");
                return;
            }
        }
        // 删除部门
        view.hideLoading();
        // The delete request carries only the department id.
        SubDept subDept = new SubDept();
        subDept.init();
        subDept.setPartId(dept.getId());
        model.deleteDept(subDept);
    }

    @Override
    public void selectParentDept() {
        // 弹出部门选择器
        DeptSelectorActivity.launch(activity, dept.getId(), 16);
    }

    @Override
    public void loadDeptList() {
        String deptName = view.getDeptName();
        if (StringUtils.isEmpty(deptName)) {
            view.showToast2("请输入部门名称！");
            return;
        }
        // An unchanged name finishes without setResult, so the caller sees RESULT_CANCELED and no
        // request is sent.
        if (deptName.equals(dept.getName())) {
            // 部门名称未改变
            activity.finish();
            return;
        }
        // 防止同一级的部门重名
        List<BaseContactBean> deptList = weixinService.getContactDeptList(parentDept.getId());
        if (deptList != null && !deptList.isEmpty()) {
            for (BaseContactBean itemDept : deptList) {
                if (itemDept != null && deptName.equals(itemDept.getName())) {
                    view.showToast2("部门已存在");
                    return;
                }
            }
        }
        view.hideLoading();
        // 更新部门名称
        SubDept subDept = new SubDept();
        subDept.init();
        subDept.setPartId(dept.getId());
        subDept.setPartName(deptName);
        model.updateDept(subDept);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 16
                && Activity.RESULT_OK == resultCode
                && data != null) {
            // Only a non-null department replaces parentDept and the shown name, and any other
            // result keeps the previous parent.
            BaseContactBean superDept = data.getParcelableExtra("dept");
            if (superDept != null) {
                parentDept = superDept;
                view.setDeptName(superDept.getName());
            }
        }
    }
}
