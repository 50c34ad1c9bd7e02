/*
 * Adds a member to a department, building on ManageWorkerPresenter, which supplies view, activity,
 * workerModel, currentDept and loadWorkers. The department comes from the "worker" intent extra
 * and can be replaced by a request-code 1 result. saveWorker opens LocalContactActivity with
 * key_action 1 under code 17, and the contact it returns fills the phone and name fields.
 * setGender stores the duty flag, validates two view fields, builds an AddWorkerBean and sends it.
 * On success the listener reloads workers and resets fields, clearing every input when duty is 0.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;

import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.managecompany.bean.AddWorkerBean;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.ContactDeptBean;
import com.bramero.vwechat.managecompany.bean.InviterWorker;
import com.bramero.vwechat.managecompany.model.impl.WorkerModel;
import com.bramero.vwechat.managecompany.presenter.IAddWorkerPresenter;
import com.bramero.vwechat.managecompany.utils.ValidateEmptyException;
import com.bramero.vwechat.managecompany.utils.ValidateUtils;
import com.bramero.vwechat.managecompany.view.IAddWorkerView;
import com.bramero.vwechat.managecompany.view.impl.LocalContactActivity;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.utils.ToastUtils;
import com.bramero.vwechat.util.UIHelper;

/**
 * 添加编成员presenter
 */
public class AddWorkerPresenter extends ManageWorkerPresenter implements IAddWorkerPresenter {

  /**
   * Set on each setGender call and read later by the success listener: when it is 0, the whole
   * form is cleared after an add.
   */
  private byte duty;

  public AddWorkerPresenter(IAddWorkerView view, Activity activity) {
    super(view, activity);

    Intent intent = activity.getIntent();
	ContactDeptBean dept = intent.getParcelableExtra("worker");//获取部门数据
	// The department name is shown through showWorkerError; if the "worker" extra is missing,
	// getName throws.
	view.showWorkerError(dept.getName());//显示要添加成员的部门名称
	this.currentDept = dept;

    ((WorkerModel) workerModel).setAddListener(addListener);
  }

  @Override
  public void saveWorker() {
    Intent intent = new Intent(activity, LocalContactActivity.class)
        .putExtra("key_action", 1);
    activity.startActivityForResult(intent, 17);
  }

  @Override
  public void setGender(byte duty) {
    this.duty = duty;

    // getWorkerPhone supplies the name and getWorkerDept the phone number. The bean built below
    // uses the same mapping, so both places must change together.
    String workerName = view.getWorkerPhone();//获取成员姓名
    String workerDept = view.getWorkerDept();//手机号码
    try {
      // Checks run in order and stop at the first ValidateEmptyException, whose message is
      // toasted. For example, an empty name together with a bad number reports only the name.
      ValidateUtils.checkNotEmpty(workerName, "\u8bf7\u8f93\u5165\u5458\u5de5\u59d3\u540d!");//输入名称不能为空
      ValidateUtils.checkNotEmpty(workerDept, "\u8bf7\u8f93\u5165\u5458\u5de5\u624b\u673a\u53f7\u7801!");//输入手机号码不能为空

      ValidateUtils.checkTrue(UIHelper.isPhoneNumber(workerDept), "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801!");//验证手机号的合法性，提示不合法
    } catch (ValidateEmptyException e) {
      view.showToast2(e.getMessage());
      return;
    }
	//封装请求主体 AddWorkerBean
    AddWorkerBean addWorker = new AddWorkerBean();
    addWorker.init();
    // currentDept is either the intent's department or the latest one chosen through request code
    // 1.
    addWorker.setPartId(currentDept.getId());//部门id 也就是部门信息  进行成员添加
    // The duty is read from getWorkerName.
    addWorker.setMemberDuty(view.getWorkerName());//成员职务
    addWorker.setMemberName(view.getWorkerPhone());//成员姓名
    addWorker.setMemberTel(view.getWorkerDept());//成员手机号码
    view.hideLoading();
    workerModel.addWorker(addWorker);//逻辑层
  }

  /**
   * Reloads the worker list and blanks the phone and department fields; the name field is left as
   * it is.
   */
  public void resetInputs() {
    loadWorkers();//加载成员
    view.setWorkerPhone("");
    view.setWorkerDept("");
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Non-OK results are ignored for both request codes.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {

        case 1:
          //部门选择结果
          BaseContactBean dept = data.getParcelableExtra("dept");
          if (dept != null) {
            currentDept = dept;
            view.showWorkerError(dept.getName());
          }
          break;

        case 17:
          // A null selection leaves the fields untouched; otherwise the contact's phone and name
          // are copied in.
          InviterWorker worker = data.getParcelableExtra("key_selected");
          if (worker != null) {
            view.setWorkerPhone(worker.getInviterTelNum());
            view.setWorkerName(worker.getInviterName());
          }
          break;
      }
    }
  }

  private final IRequestListener addListener = new IRequestListener() {
    @Override
    public void onSuccess(Object object) {
      view.showLoading();
      view.showToast2("\u5458\u5de5\u6dfb\u52a0\u6210\u529f");
      resetInputs();
      ((IAddWorkerView) view).submitWorker();
      // With duty 0, clearInputs also runs after the partial reset done by resetInputs.
      if (duty == 0) {
        view.clearInputs();
      }
    }

    @Override
    public void onFailed(Object object) {
      view.showLoading();
      ToastUtils.showResponseToast(view, (HttpResponse) object, "\u5458\u5de5\u6dfb\u52a0\u5931\u8d25");
    }
  };
}
