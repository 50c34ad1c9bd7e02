/*
 * Uploads the file when run and reports each upload callback to the activity as a send status for
 * this entity: 1 with the returned key, 2 with the error text, 3 with a whole percentage.
 */
package com.bramero.vwechat.ui.im;

import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.rennodor.android.updownload.Upload;

import java.io.File;

/** 文件上传任务 */
class UploadTask implements Runnable {
    final File file;
    final ChatEntity entity;
    final BaseIMActivity activity;

    UploadTask(BaseIMActivity activity, File file, ChatEntity entity) {
        this.activity = activity;
        this.file = file;
        this.entity = entity;
    }

    @Override
    public void run() {
        final File file = this.file;
        final ChatEntity entity = this.entity;
        Upload.getInstance().upload(file, new Upload.UploadCallback() {
            @Override
            public void onSuccess(String key) {
                // The file length in bytes is stored as text in the entity before reporting.
                entity.setShowImage(String.valueOf(file.length()));
                activity.updateSendStatus(1, entity, key);
            }

            @Override
            public void onProgress(long current, long total) {
                if (total != 0) {
                    // Multiplying before dividing keeps integer division from truncating to zero,
                    // so 512 of 2048 gives 51200/2048 = 25; a zero total is skipped to avoid
                    // dividing by zero.
                    long target = (current * 100) / total;
                    activity.updateSendStatus(3, entity, String.valueOf(target));
                }
            }

            @Override
            public void onError(int statusCode, String error) {
                entity.setShowImage(String.valueOf(file.length()));
                activity.updateSendStatus(2, entity, error);
            }

        });
    }
}
