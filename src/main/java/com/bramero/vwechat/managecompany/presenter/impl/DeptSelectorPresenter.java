/*
 * Lets the user pick a department by walking down a tree, keeping the path in a stack that the
 * navigation view displays. bindNavigation must run first. It loads the ancestor chain of the
 * intent's "dept" id, puts a synthetic root entry in front, and shows the last entry. showDept
 * pushes a department and lists its children, or lists only rootDept when the stack holds a single
 * entry. navigateTo and loadDepts pop back to an earlier level and show it again, and selectDept
 * returns the chosen department as the "dept" result.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.ContactDeptBean;
import com.bramero.vwechat.managecompany.presenter.IDeptSelectorPresenter;
import com.bramero.vwechat.managecompany.view.IDeptSelectorView;
import com.bramero.vwechat.ui.address.weixin.adpter.AddressNavigationView;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 部门选择 presenter
 */
public class DeptSelectorPresenter implements IDeptSelectorPresenter {

  private final Activity activity;
  private final IDeptSelectorView view;
  private final WeixinService service;
  /**
   * A raw Stack of BaseContactBean: the synthetic root entry sits at the bottom and the department
   * being shown is on top.
   */
  private final Stack deptStack;
  private AddressNavigationView navigationView;//部门导航视图
  private BaseContactBean rootDept;//部门 bean

  public DeptSelectorPresenter(Activity activity, IDeptSelectorView view) {
	this.activity = activity;
	this.view = view;
	service = new WeixinService();
	deptStack = new Stack<>();
  }

  @Override
  public void selectDept(BaseContactBean dept) {//部门被选择
	Intent data = new Intent()//临时intent，用来做转发用
		.putExtra("dept", dept);
	activity.setResult(Activity.RESULT_OK, data);//设置结果码
	activity.finish();//结束当前界面
  }

  public void navigateTo(int position) {
	// Clicking the current (last) item or anything past it does nothing. With size 3: position 2
	// returns here; position 1 pops down to size 1 and re-pushes the second entry; position 0 pops
	// everything and re-pushes the root entry.
	if (deptStack.isEmpty() || position + 1 >= deptStack.size()) {//部门栈为空 || (点击条目位置+1>=部门栈容量)
	  return;
	}

	BaseContactBean dept = null;
	while (deptStack.size() > position) {//部门栈中拥有该页
	  dept = ((BaseContactBean) deptStack.pop());//从栈中取出该页
	}
	showDept(dept);
  }

  public void showDept(BaseContactBean dept) {
	deptStack.add(dept);//将部门添加到部门栈中
	navigationView.setContactNotes(deptStack);//navigation设置部门栈数据（显示路径）

	List<BaseContactBean> deptList;//部门列表
	// When only the root entry is on the stack, the list shows the top department itself rather
	// than its children, so it can be chosen or entered.
	if (deptStack.size() > 1) {//栈中存在超过一个部门
	  deptList = service.getContactDeptList(dept.getId());//逻辑层中获取 子部门
	} else {
	  deptList = new ArrayList<>();
	  deptList.add(rootDept);
	}
	view.showEntranceList(deptList);//视图层显示部门列表
  }

  @Override
  public void loadDepts() {
	// Drops the current level and closes the screen if nothing is left. Otherwise the new top is
	// popped and pushed back by showDept, so it is listed again.
	if (!deptStack.isEmpty()) {//部门栈非空
	  deptStack.pop();//将最上层部门删除
	}

	if (deptStack.isEmpty()) {//部门栈为空
	  activity.finish();//关闭界面
	  return;
	}

	BaseContactBean dept = (BaseContactBean) deptStack.pop();//获取部门栈最上层 部门
	showDept(dept);
  }

  @Override
  public void removeDept(BaseContactBean dept) {//移除等同于显示
	// Shows the given department exactly as showDept does.
	showDept(dept);
  }

  public void bindNavigation(AddressNavigationView navigationView) {
	this.navigationView = navigationView;
	navigationView.setOnItemClickListener(new AddressNavigationView.OnItemClickListener() {
	  @Override
	  public void onItemClick(View view, int position) {
		navigateTo(position);
	  }
	});

	Intent intent = activity.getIntent();// 获取 部门 intent
	String deptId = intent.getStringExtra("dept");//部门id
	List<BaseContactBean> superDeptList = service.getAllSuperDept(deptId);//逻辑层中获取所有父级部门
	// Index 0 is treated as the topmost ancestor; an empty list throws here.
	BaseContactBean dept = superDeptList.get(0);//最顶层部门

	ContactDeptBean contactDept = new ContactDeptBean();//创建部门bean 类
	contactDept.setId(dept.getId());//设置部门 bean id
	// The synthetic entry reuses the top department's id and ends up at the bottom of the stack,
	// so it is what navigateTo(0) returns to.
	contactDept.setName("\u901a\u8baf\u5f55");//设置名称
	superDeptList.add(0, contactDept);//将通讯录路径添加到导航路径中
	rootDept = dept;

	deptStack.addAll(superDeptList);//全部父级部门
	if (deptStack == null || deptStack.isEmpty()) {
	  return;
	}

	// The last ancestor is popped and then re-pushed by showDept. For example, [root entry, A, B]
	// ends unchanged, with B's children listed.
	BaseContactBean topDept = (BaseContactBean) deptStack.pop();
	showDept(topDept);
  }
}
