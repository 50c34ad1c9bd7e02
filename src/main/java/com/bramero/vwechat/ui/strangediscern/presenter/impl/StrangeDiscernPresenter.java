/*
 * Connects the suspected-harassment settings screen to the singleton StrangeDiscernModel. The
 * constructor copies the stored switch states into the view, and the setters write changes
 * straight back. startDownload hands the model a Handler. The model reports progress as message
 * codes, which the Handler turns into loading and toast calls on the view.
 */
package com.bramero.vwechat.ui.strangediscern.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.bramero.vwechat.ui.strangediscern.model.StrangeDiscernModel;
import com.bramero.vwechat.ui.strangediscern.presenter.IStrangeDiscernPresenter;
import com.bramero.vwechat.ui.strangediscern.view.IStrangeDiscernView;

/**
 * 疑似骚扰处理器
 */
public class StrangeDiscernPresenter implements IStrangeDiscernPresenter {
	private IStrangeDiscernView view;

	public StrangeDiscernPresenter(IStrangeDiscernView view) {
		this.view=view;
		loadSettings();
	}
	@Override
	public void setAutoUpdate(boolean enabled) {
		StrangeDiscernModel.getInstance().setAutoUpdate(enabled);
	}

	@Override
	public void setDiscernEnabled(boolean enabled) {
		StrangeDiscernModel.getInstance().setDiscernEnabled(enabled);
	}

	/**
	 * 加载疑似设置
	 */
	private void loadSettings() {
		view.setDiscernChecked(StrangeDiscernModel.getInstance().isDiscernEnabled());
		view.setAutoUpdateChecked(StrangeDiscernModel.getInstance().isAutoUpdate());
	}

	@Override
	public void startDownload(boolean isUsingTokenify) {
		// The model receives the negation of isUsingTokenify.
		StrangeDiscernModel.getInstance().sendDiscernRequest(handler,!isUsingTokenify);
	}

	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Code 16 shows loading, and only 32 and 64 hide it; 128 and 1024 show a toast but
			// leave any loading indicator visible.
			switch (msg.what){
				case 1024:
					view.showToast("网络连接失败，请检查网络。");
					break;
				case 64:
					view.hideLoading();
					view.showToast("更新失败");
					break;
				case 128:
					view.showToast("号码库已是最新");
					break;
				case 32:
					view.hideLoading();
					view.showToast("更新成功");
					break;
				case 512:
					view.showDataWarning();
					break;
				case 16:
					view.showLoading();
					break;
			}
		}
	};
}
