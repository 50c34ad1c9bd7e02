/*
 * Creates a sub-department under a parent taken from the launching intent's "dept" extra. The
 * constructor wires a DeptModel to the add listener and shows the parent's name. submitDept opens
 * DeptSelectorActivity under request code 16, and onActivityResult replaces parentDept with the
 * department returned. cancelDept checks the entered name against the parent's existing children
 * from WeixinService, then builds a SubDept and passes it to the model. On success the listener
 * finishes the activity with RESULT_OK; on failure it toasts the response.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;

import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.SubDept;
import com.bramero.vwechat.managecompany.model.IDeptModel;
import com.bramero.vwechat.managecompany.model.impl.DeptModel;
import com.bramero.vwechat.managecompany.presenter.IAddSubDeptPresenter;
import com.bramero.vwechat.managecompany.view.IAddSubDeptView;
import com.bramero.vwechat.managecompany.view.impl.DeptSelectorActivity;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.utils.ToastUtils;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.rennodor.utils.StringUtils;

import java.util.List;

/**
 * 添加子部门presenter
 */
public class AddSubDeptPresenter implements IAddSubDeptPresenter {

  private final Activity activity;
  private final IAddSubDeptView view;
  private final IDeptModel model;
  private BaseContactBean parentDept;

  public AddSubDeptPresenter(Activity activity, IAddSubDeptView view) {
	this.activity = activity;
	this.view = view;
	DeptModel deptModel = new DeptModel();//逻辑层上
	// addListener is a field initializer, so it is already assigned when this constructor body
	// runs, even though it is declared further down.
	deptModel.setAddListener(addListener);
	model = deptModel;
	Intent intent = activity.getIntent();
	// parentDept is the department the new one goes under; if the "dept" extra is missing, the
	// next line throws.
	parentDept = intent.getParcelableExtra("dept");
	view.setSubDeptName(parentDept.getName());//设置添加子部门界面部门名称
  }

  @Override
  public void submitDept() {//选择上级部门
	// The current parent's id is passed so the selector opens at that department; 16 must match
	// the request code checked in onActivityResult.
	DeptSelectorActivity.launch(activity, parentDept.getId(), 16);
  }

  @Override
  public void cancelDept() {
	String deptName = view.getSubDeptName();//获取子部门名称
	if (StringUtils.isEmpty(deptName)) {
	  view.showToast2("\u8bf7\u8f93\u5165\u90e8\u95e8\u540d\u79f0\uff01");
	  return;
	}

	WeixinService service = new WeixinService();
	// The duplicate check covers only the direct children of the current parent. A null or empty
	// list skips it.
	List<BaseContactBean> deptList = service.getContactDeptList(parentDept.getId());//获取子部门列表
	if (deptList != null && !deptList.isEmpty()) {
	  for (BaseContactBean dept : deptList) {//遍历子部门列表
		// Names are compared exactly with String.equals, so "Sales" and "sales " count as
		// different; null entries are skipped.
		if (dept != null && deptName.equals(dept.getName())) {//如果获取列表中存在 这个部门，就提示部门已存在
		  view.showToast2("\u90e8\u95e8\u5df2\u5b58\u5728");
		  return;
		}
	  }
	}

	SubDept subDept = new SubDept();//封装子部门实体
	subDept.init();
	subDept.setParentPartId(parentDept.getId());
	subDept.setPartName(deptName);//设置部门名称 ，部门id
	view.hideLoading();
	model.addDept(subDept);//逻辑层上，添加部门操作。
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only an OK result carrying data changes the parent; a cancelled selection keeps the previous
    // one.
    if (requestCode == 16
            && resultCode == Activity.RESULT_OK && data != null) {
	  BaseContactBean dept = data.getParcelableExtra("dept");
	  if (dept != null) {
		parentDept = dept;
		view.setSubDeptName(dept.getName());
	  }
	}
  }

  private final IRequestListener addListener = new IRequestListener() {
	@Override
	public void onSuccess(Object object) {
	  view.showLoading();
	  view.showToast2("\u5b50\u90e8\u95e8\u6dfb\u52a0\u6210\u529f");
	  // RESULT_OK tells the launching screen that a sub-department was actually added.
	  activity.setResult(Activity.RESULT_OK);
	  activity.finish();
	}

	@Override
	public void onFailed(Object object) {
	  view.showLoading();
	  // The failure payload is cast to HttpResponse; any other type would throw ClassCastException
	  // here.
	  ToastUtils.showResponseToast(view, (HttpResponse) object, "\u5b50\u90e8\u95e8\u6dfb\u52a0\u5931\u8d25");
	}
  };
}
