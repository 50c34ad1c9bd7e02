package com.bramero.wechat.library_cardholder.model;

import android.content.Context;

import com.bramero.wechat.library_cardholder.model.to.req.AddBusiCardReqBody;
import com.bramero.wechat.library_cardholder.model.to.req.DelBusiCardReqBody;
import com.bramero.wechat.library_cardholder.model.to.req.QryBusiCardListReqBody;
import com.bramero.wechat.library_cardholder.model.to.req.UpdBusiCardReqBody;
import com.bramero.wechat.library_cardholder.ui.activity.CardHolderMainActivity;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.CardModel;

import java.util.List;

/**
 * 数据处理模块接口
 * 
 */
public interface ModelInterface {
	/**
	 * 添加名片
	 * 
	 * @param functionName
	 *            功能地址
	 * @param addBusiCardReq
	 *            请求实体
	 * @return 响应信息
	 */
	String addBusiCard(String functionName, AddBusiCardReqBody addBusiCardReq);

	/**
	 * 修改名片
	 * 
	 * @param functionName
	 *            功能地址
	 * @param updBusiCardReq
	 *            请求实体
	 * @return 响应信息
	 */
	String updateBusiCard(String functionName, UpdBusiCardReqBody updBusiCardReq);

	/**
	 * 删除名片
	 * 
	 * @param functionName
	 *            功能地址
	 * @param delBusiCardReq
	 *            请求实体
	 * @return 响应信息
	 */
	public String deleteBusiCard(String functionName, DelBusiCardReqBody delBusiCardReq);

	/**
	 * 查询名片列表信息
	 * 
	 * @param functionName
	 *            功能地址
	 * @param qryBusiCardReq
	 *            请求实体
	 * @return 响应信息
	 */
	String queryBusiCardList(String functionName, QryBusiCardListReqBody qryBusiCardReq);

	/**
	 * 获取缓存数据
	 * 
	 * @param key
	 *            key
	 * @return 缓存数据
	 */
	String getAcacheData(String key);

	/**
	 * 显示提示框
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            标题
	 * @param message
	 *            信息
	 * @param onClickListener
	 *            确认按钮事件
	 */
	void showAlertDlg(Context context, String title,
                      String message, AlertDlgOkBtnOnClickListener onClickListener);

	/**
	 * 按钮单击事件
	 * 
	 * 
	 */
	public interface AlertDlgOkBtnOnClickListener {
		/**
		 * 确认按钮事件
		 */
		public void onClick();
	}

	/**
	 * 发送邮件
	 * 
	 * @param context
	 *            上下文
	 * @param emails
	 *            邮箱信息
	 */
	void sendEmail(Context context, String emails);

	/**
	 * 名片删除操作
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            单击事件的回调函数
	 */
	void deleteCard(Context context, AlertDlgOkBtnOnClickListener listener);

	/**
	 * 名片扫描
	 * 
	 * @param context
	 *            上下文
	 * @param requestCode
	 *            请求码
	 * @param option
	 *            附加参数
	 */
	void scanPic(CardHolderMainActivity context, int requestCode, int option);

	/**
	 * 号码搜索
	 * 
	 * @param cardModels
	 *            名片列表信息
	 */
	void searchContact(List<CardModel> cardModels);

}
