// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, MSC): a vendor SDK with a native engine that no
// registry serves.
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {
    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);
}
