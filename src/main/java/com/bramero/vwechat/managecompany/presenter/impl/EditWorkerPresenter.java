/*
 * Edits or deletes the single member passed in the "worker" intent extra as a ContactPersonBean.
 * The constructor fills the view from that person, builds currentDept from its department id and
 * name, and attaches the update and delete listeners to the shared WorkerModel. delete and
 * saveWorker each build a request bean and hand it to the model. A department picked under request
 * code 1 replaces currentDept before saving. Both listeners toast the outcome, and on success they
 * finish the activity with RESULT_OK.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.ContactDeptBean;
import com.bramero.vwechat.managecompany.bean.ContactPersonBean;
import com.bramero.vwechat.managecompany.bean.DeleteWorkerBean;
import com.bramero.vwechat.managecompany.bean.EditWorkerBean;
import com.bramero.vwechat.managecompany.model.impl.WorkerModel;
import com.bramero.vwechat.managecompany.presenter.IEditWokerPresenter;
import com.bramero.vwechat.managecompany.view.IEditWorkerView;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.utils.ToastUtils;
import com.rennodor.utils.StringUtils;

/**
 * 修改编辑成员presenter mvp
 */
public class EditWorkerPresenter extends ManageWorkerPresenter implements IEditWokerPresenter {

  /**
   * Declared as BaseContactBean but always assigned the ContactPersonBean from the intent, so the
   * casts below hold.
   */
  private final BaseContactBean worker;

  public EditWorkerPresenter(IEditWorkerView view, Activity activity) {
	super(view, activity);

	Intent intent = activity.getIntent();
	ContactPersonBean person = intent.getParcelableExtra("worker");//从intent中拿到 一个人员，相当于获取一个 成员的所有信息

	this.view.setWorkerName(person.getName());
	this.view.showWorkerError(person.getDeptName());//显示所在部门
	this.view.setWorkerPhone(person.getPhoneNum());//显示其成员的手机号码
	this.view.setWorkerDept(person.getJob());//显示其成员的职业
	worker = person;

	currentDept = new ContactDeptBean();
	// Building currentDept from the person means a save without picking a department keeps the
	// member in their current department.
	currentDept.setId(((ContactPersonBean) worker).getDept());//设置所选部门的id
	currentDept.setName(((ContactPersonBean) worker).getDeptName());//设置所选部门的名称
	((WorkerModel) workerModel).setUpdateListener(updateListener);//更新modle
	((WorkerModel) workerModel).setDeleteListener(deleteListener);//删除modle

  }

  /**
   * Both success listeners finish through this, so the caller sees RESULT_OK after either an
   * update or a delete.
   */
  private void finishWithResult() {//完成有结果
	activity.setResult(Activity.RESULT_OK);
	activity.finish();
  }

  @Override
  public void delete() {
	// Refuses, with a toast, to delete the member whose id matches the logged-in member id.
	if (LoginUtil.getMemberID().equals(worker.getId())) {//点选中的与登录的id相同，不能删除管理员账号
	  view.showToast2("\u4e0d\u80fd\u5220\u9664\u7ba1\u7406\u5458\u8d26\u53f7\uff01");
	  return;
	}
	DeleteWorkerBean hosWorker = new DeleteWorkerBean();//删除员工实体
	hosWorker.init();
	hosWorker.setDeleteMemberId(worker.getId());//添加删除员工实体id
	view.hideLoading();
	workerModel.deleteWorker(hosWorker);//删除操作的逻辑层
  }

  @Override
  public void saveWorker() {
	// The name is read from getWorkerPhone, and below the duty is read from getWorkerName.
	String name = view.getWorkerPhone();//通过getWorkerPhone获得名称
	if (StringUtils.isEmpty(name)) {
	  view.showToast2("\u8bf7\u8f93\u5165\u5458\u5de5\u59d3\u540d\uff01");
	  return;
	}
	EditWorkerBean hosWorker = new EditWorkerBean();//编辑成员bean类
	hosWorker.init();
	hosWorker.setEditMemberDuty(view.getWorkerName());//设置成员的职业->岗位
	hosWorker.setEditMemberId(worker.getId());//设置成员的id
	try {
	  // When the edited member is the logged-in one, the cached "USERNAME_VWT" entry is removed
	  // before the request is sent, even if the update later fails. Any exception here, including
	  // a null id, is swallowed so the save continues.
	  if (worker.getId().equals(LoginUtil.getMemberID())) {//判断编辑成员的id与登录id相同
		ACache cache = ACache.create();
		cache.remove("USERNAME_VWT");//删除缓存的用户名
	  }
	} catch (Exception e) {

	}
	hosWorker.setEditMemberName(name);//设置成员姓名
	hosWorker.setEditPartId(currentDept.getId());//设置成员所在部门
	view.hideLoading();
	workerModel.editWorker(hosWorker);//逻辑层更新成员信息
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Only request code 1 is handled; a non-OK result, missing data or a null selection keeps the
	// current department.
	switch (requestCode) {

	  case 1://部门选择结果
		if (resultCode == Activity.RESULT_OK && data != null) {//结果码为-1
		  BaseContactBean contactDeptBean = data.getParcelableExtra("dept");//选择的部门
		  if (contactDeptBean != null) {
			currentDept = contactDeptBean;//获取当前部门
			view.showWorkerError(contactDeptBean.getName());//显示当前部门名称
		  }
		}
		break;
	  default:
		break;
	}
  }

  private final IRequestListener updateListener = new IRequestListener() {
	@Override
	public void onSuccess(Object object) {
	  view.showLoading();
	  view.showToast2("\u66f4\u65b0\u6210\u529f");
	  // After a successful update the screen closes with RESULT_OK.
	  finishWithResult();
	}

	@Override
	public void onFailed(Object object) {
	  view.showLoading();
	  ToastUtils.showResponseToast(view, (HttpResponse) object, "\u66f4\u65b0\u5931\u8d25");
	}
  };

  private final IRequestListener deleteListener = new IRequestListener() {
	@Override
	public void onSuccess(Object object) {
	  view.showLoading();
	  view.showToast2("\u5220\u9664\u6210\u529f");
	  finishWithResult();
	}

	@Override
	public void onFailed(Object object) {
	  view.showLoading();
	  ToastUtils.showResponseToast(view, (HttpResponse) object, "\u5220\u9664\u5931\u8d25");
	}
  };
}
