/*
 * Delivers a drawable posted from a worker thread to the stored callback, on the handler's own
 * thread, paired with the stored url.
 */
package com.bramero.vwechat.ui.applicationSequare.more;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

class CallbackHandler extends Handler {
	AsyncImageLoader.ImageCallback callback;
	String url;

	@Override
	public void handleMessage(Message msg) {
		// 当从第二线程取到数据时，返回给之前做回调接口的方法。
		callback.onImageLoaded((Drawable) msg.obj, url);
	}

}
