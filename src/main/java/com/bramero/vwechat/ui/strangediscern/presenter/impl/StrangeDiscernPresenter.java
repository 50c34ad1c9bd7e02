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
		// The view's switches are filled from stored settings during construction, so the view
		// must already accept these calls.
		loadSettings();
	}
	@Override
	public void setAutoUpdateEnabled(boolean enabled) {
		StrangeDiscernModel.getInstance().setAutoUpdateEnabled(enabled);
	}

	@Override
	public void setNotificationEnabled(boolean enabled) {
		StrangeDiscernModel.getInstance().setNotificationEnabled(enabled);
	}

	/**
	 * 加载疑似设置
	 */
	private void loadSettings() {
		view.setDiscernStrangeChecked(StrangeDiscernModel.getInstance().isDiscernStrangeEnabled());
		view.setAutoUpdateChecked(StrangeDiscernModel.getInstance().isAutoUpdateEnabled());
	}

	@Override
	public void updateNumberLibrary(boolean isUsingTokenify) {
		// The flag is inverted before it reaches the model.
		StrangeDiscernModel.getInstance().updateNumberLibrary(handler,!isUsingTokenify);
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the presenter, so
	 * model messages are handled there.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Codes 16 show loading, and 64 and 32 hide it. 1024 and 128 only show a toast. Other
			// codes are ignored.
			switch (msg.what){
				case 1024:
					view.ShowToast("网络连接失败，请检查网络。");
					break;
				case 64:
					view.hideLoading();
					view.ShowToast("更新失败");
					break;
				case 128:
					view.ShowToast("号码库已是最新");
					break;
				case 32:
					view.hideLoading();
					view.ShowToast("更新成功");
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
