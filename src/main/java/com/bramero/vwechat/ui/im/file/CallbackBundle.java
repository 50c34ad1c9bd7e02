/*
 * Callback interface whose single method receives a result packed in an Android Bundle.
 */
package com.bramero.vwechat.ui.im.file;

import android.os.Bundle;

public interface CallbackBundle {
	void onBundleResult(Bundle bundle);
}
