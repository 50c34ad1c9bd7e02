/*
 * Fetches a URL with one shared OkHttp client (20 s connect and read timeouts) and streams the
 * body into dir/fileName in 8 KB chunks. The callback gets onProgress after each chunk, then
 * onComplete with the path, or a single onError carrying either the HTTP status or 1. execute()
 * blocks, so every callback runs on the thread that called download.
 */
package com.rennodor.android.updownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file into a folder on the calling thread (callers run it off the main thread),
 * reporting progress as it goes.
 */
public class Download {

    public interface DownloadCallback {
        void onComplete(String file);

        void onProgress(long currentLength, long totalLength);

        void onError(int code, String msg);
    }

    private static Download instance = new Download();

    public static Download getInstance() {
        return instance;
    }

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS).build();

    public void download(String url, String dir, String fileName, DownloadCallback callback) {
        File folder = new File(dir);
        // Creates missing folders and fails with code 1 only when the folder is absent and can't
        // be made.
        if (!folder.exists() && !folder.mkdirs()) {
            callback.onError(1, "can't create " + dir);
            return;
        }
        File file = new File(folder, fileName);
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // isSuccessful covers 200 to 299; any other reply, such as 404, reports its HTTP
            // status as the error code.
            if (!response.isSuccessful() || response.body() == null) {
                callback.onError(response.code(), "download failed: " + response.code());
                return;
            }
            // contentLength is -1 when the server sends no length. Progress then reports the bytes
            // read so far as the total as well, so it reads as complete after every chunk.
            long total = response.body().contentLength();
            long current = 0;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    callback.onProgress(current, total > 0 ? total : current);
                }
            }
            callback.onComplete(file.getPath());
        } catch (IOException | IllegalArgumentException e) {
            // Deletes the partly written file. An invalid URL, which OkHttp's request builder
            // rejects with IllegalArgumentException, also ends up here.
            file.delete();
            callback.onError(1, String.valueOf(e.getMessage()));
        }
    }
}
