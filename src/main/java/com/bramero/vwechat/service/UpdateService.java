/*
 * Each request runs on the IntentService worker thread, one after another. Each one streams the
 * address into the file and stops at the end of the stream.
 */
package com.bramero.vwechat.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a file in the background: extra "url" into the file named by extra "path".
 */
public class UpdateService extends IntentService {
    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        String path = intent.getStringExtra("path");
        // A request missing either extra is dropped without any download.
        if (url == null || path == null) {
            return;
        }
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(path)) {
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream. With this 8 KB buffer it does not return
            // 0, so the > 0 test stops the loop only at the end.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed download deletes the file, so a partial download is not left behind as if
            // it were complete.
            new File(path).delete();
        }
    }
}
