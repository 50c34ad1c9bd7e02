/*
 * startPublish gathers a post and packs its files, publish submits it, and cancelTasks stops the
 * background work.
 */
package com.bramero.vwechat.ui.im.workCircle.publish.model;

import java.util.List;

public interface IPublishModel {
	/**
	 * 提交文件
	 */
	public void publish();

	public void startPublish(String content, List filePaths, List attachments, List receivers, List reminders, String[] shareParams);

	/**
	 * 取消异步任务
	 */
	public void cancelTasks();

}
