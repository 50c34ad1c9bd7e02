package com.bramero.vwechat.managecompany.model;

import com.bramero.vwechat.managecompany.bean.SubDept;

/**  
 * @Description: 企业信息部门Mode的接口
 */
public interface IDeptModel {
	/**   
	 * 添加子部门
	 * @param subDept 
	 */
	void addDept(SubDept subDept);
	/**   
	 * 编辑部门
	 * @param subDept 
	 */
	void updateDept(SubDept subDept);
	/**   
	 * 删除部门
	 * @param subDept 
	 */
	void deleteDept(SubDept subDept);
}
