/*
 * Uploads the hit log for one mark and phone on a worker thread, passing "1" as the third
 * argument. It matches UploadHitLogFlaggedTask and differs from the unflagged variants only in
 * that value.
 */
package com.zentezo.strangecallssdk;

import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.controller.UserActionController;
import com.zentezo.strangecallssdk.utils.FileLogUtils;

class UploadHitLogFlaggedCopyTask implements Runnable {
    StrangeCallsManager manager;

    private MarkNumber markNumber;
    private String phone;

    @Override
    public void run() {
        // Each run builds a new controller from the manager's context.
        UserActionController controller = new UserActionController(manager.context);
        controller.uploadLog(markNumber, FileLogUtils.hitLogFileName, "1", phone);
    }
}
