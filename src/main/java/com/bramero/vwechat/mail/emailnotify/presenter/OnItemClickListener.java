/*
 * Callback carrying the tapped view, which may be null, and its row item.
 */
package com.bramero.vwechat.mail.emailnotify.presenter;

import android.view.View;

public interface OnItemClickListener {
	 void onItemClick(View view, Object item);
}
