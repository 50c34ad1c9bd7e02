package com.bramero.vwechat.managecompany.model;

import java.io.File;

/**  
 * @Description: 提交文档的接口
 */
public interface ISubmitDocumentsModel {
	/**   
	 *上传文件 
	 * @param file 
	 */
	void submitDocuments(File file);
}
