/*
 * Uploads a file to a server in chunks of at most 512 KiB over HTTP POST, resuming from byte
 * offsets kept in memory and in shared preferences. A single instance holds the HTTP client, a
 * single-thread executor, a map from file path to callback and a map from session id to the next
 * byte offset. The session id is the hex MD5 of the file's content. init must run before upload so
 * the base URL is set and saved offsets are loaded. Each upload task reads the whole file, sends
 * chunks with an X-Content-Range header, treats a 201 response as a stored chunk and a 200
 * response as completion, and reports through UploadCallback; ProgressBody wraps each chunk to
 * report progress.
 */
package com.rennodor.android.updownload;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.ByteString;
import okio.ForwardingSink;
import okio.Okio;

public class Upload {

    /**
     * Callbacks run on the executor thread. EMPTY is a no-op stored in place of a null listener,
     * because ConcurrentHashMap rejects null values.
     */
    public interface UploadCallback {
        public static UploadCallback EMPTY = new UploadCallback() {
            @Override
            public void onSuccess(String fileAddr) {

            }

            @Override
            public void onProgress(long currentLength, long totalLength) {

            }

            @Override
            public void onError(int code, String msg) {

            }
        };

        void onSuccess(String fileAddr);

        void onProgress(long currentLength, long totalLength);

        void onError(int code, String msg);
    }

    /**
     * Eager single instance; the constructor is private, so every caller shares the same maps,
     * executor and preferences.
     */
    private static Upload instance = new Upload();
    public static Upload getInstance() {
        return instance;
    }

    private OkHttpClient client;
    private SharedPreferences prefs;
    /**
     * Maps a session id to the number of bytes the server has acknowledged with 201; init fills it
     * from preferences and each 201 response advances it.
     */
    private ConcurrentHashMap<String, Long> offsets;
    /**
     * Keyed by file path; a key is present from the moment an upload is queued until it finishes
     * or fails, which is how duplicate requests for a path are detected.
     */
    private ConcurrentHashMap<String, UploadCallback> callbacks;
    private ExecutorService executor;
    private String baseUrl;

    private Upload() {
        this.client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS).build();
        this.offsets = new ConcurrentHashMap<>();
        this.callbacks = new ConcurrentHashMap<>();
        // One worker thread, so queued uploads run one after another in submission order.
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Persists the acknowledged offset, or deletes it once it reaches the total. It does nothing
     * when init had no Context or either length is 0. Example: total 1,200,000 and current 524,288
     * stores 524,288; current 1,200,000 removes the key.
     */
    private void saveProgress(String key, long currentLength, long totalLength) {
        if (this.prefs == null) return;
        if (totalLength == 0 || currentLength == 0) return;

        if (totalLength <= currentLength) {
            this.prefs.edit().remove(key).apply();
        } else {
            this.prefs.edit().putLong(key, currentLength).apply();
        }
    }

    public synchronized void init(Context ctx, String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        if (ctx != null) {
            this.prefs = ctx.getSharedPreferences("upload.download", Context.MODE_PRIVATE);
            // Restore the saved upload offsets of unfinished sessions
            Map<String, ?> process = this.prefs.getAll();
            Iterator<?> iterator = process.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ?> entry = (Map.Entry<String, ?>) iterator.next();
                Object item = entry.getValue();
                // Only Long values are treated as offsets; entries of any other type in the same
                // preferences file are skipped.
                if (item instanceof Long) {
                    this.offsets.put(entry.getKey(), (long) item);
                }
            }
        }
    }

    /**
     * Returns at once after validation. The network work happens on the executor, so success and
     * most errors arrive later on that thread.
     */
    public void upload(final File file, final UploadCallback listener) {
        if (this.baseUrl == null || this.baseUrl.isEmpty()) {
            if (listener != null) listener.onError(1, "upload url is null");
            return;
        }
        if (file == null || !file.exists() || file.isDirectory()) {
            if (listener != null) listener.onError(1, "invalid file");
            return;
        }
        // put returns the previous mapping; a non-null result means this path is already queued or
        // uploading, so no second task is submitted.
        UploadCallback callback = this.callbacks.put(file.getPath(), listener == null ?  UploadCallback.EMPTY : listener);
        if (callback != null) {
            System.out.println("dumplicate >> task already in uploading queue[" + file.getPath() + "]");
            return;
        }

        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                System.out.println("upload >> " + file.getPath());

                byte[] content = null;
                String sessionId = null;
                long totalLength = 0;
                try {
                    // The whole file is loaded into memory; each chunk body is a slice of this
                    // array, and the int casts below rely on its size fitting an int.
                    content = Okio.buffer(Okio.source(new FileInputStream(file))).readByteArray();
                    totalLength = content.length;

                    // The MD5 of the file content identifies the upload session
                    MessageDigest md5 = MessageDigest.getInstance("md5");
                    byte[] digest = md5.digest(content);
                    sessionId = ByteString.of(digest).hex();
                } catch (NoSuchAlgorithmException | IOException e) {
                    e.printStackTrace();
                }

                // A failed read or digest leaves sessionId null. The path is unregistered so the
                // file can be submitted again.
                if (sessionId == null || sessionId.isEmpty()) {
                    Upload.this.callbacks.remove(file.getPath());
                    if (listener != null) listener.onError(1, "file digest error");
                    return;
                }

                // times counts responses other than 200 and 201. The same chunk is resent, since
                // the offset has not moved. The check runs before the increment, so the task gives
                // up on the fifth such response.
                int times = 0;
                long currentLength = 0L;
                long uploadLength = 0L;
                String contentRange = null;
                // Sends the file in chunks of at most 512 KiB, resuming from the saved offset
                while(true) {
                    // Re-read on every pass so that a 201 handled in the previous pass moves the
                    // window forward.
                    currentLength = Upload.this.offsets.get(sessionId) == null ? 0 : Upload.this.offsets.get(sessionId);
                    // An offset already at the total means this content was fully acknowledged
                    // earlier; the stale offset is cleared and the case is reported as an error.
                    if (currentLength >= totalLength) {
                        Upload.this.callbacks.remove(file.getPath());
                        Upload.this.offsets.remove(sessionId);
                        Upload.this.saveProgress(sessionId, currentLength, totalLength);
                        System.out.println(String.format("uploaded>=total >> {%s:%s}", file.getPath(), sessionId));
                        if (listener != null) listener.onError(1, "dumplicate upload");
                        return;
                    }

                    // Ranges are inclusive. Example with total 1,200,000: offset 0 sends "bytes
                    // 0-524287/1200000", offset 524288 sends "bytes 524288-1048575/1200000", and
                    // offset 1048576 sends the last 151,424 bytes as "bytes
                    // 1048576-1199999/1200000".
                    if (currentLength == 0) {
                        if (totalLength <= 512 * 1024) {
                            uploadLength = totalLength;
                            contentRange = String.format("bytes %d-%d/%d", 0, totalLength - 1, totalLength);
                        } else {
                            uploadLength = 512 * 1024;
                            contentRange = String.format("bytes %d-%d/%d", currentLength, 512 * 1024 - 1, totalLength);
                        }
                    } else {
                        long len = totalLength - currentLength;
                        if (len <= 512 * 1024) {
                            uploadLength = len;
                            contentRange = String.format("bytes %d-%d/%d", currentLength, totalLength - 1, totalLength);
                        } else {
                            uploadLength = 512 * 1024;
                            contentRange = String.format("bytes %d-%d/%d", currentLength, currentLength + 512 * 1024 - 1, totalLength);
                        }
                    }
                    Response response = null;
                    try {
                        String name = file.getName();
                        String fileName = URLEncoder.encode(name, "UTF-8");
                        // The query string carries the raw name and the headers the URL-encoded
                        // one. ProgressBody starts counting at currentLength, so progress is
                        // measured against the whole file and not the chunk.
                        Request request = new Request.Builder()
                                .url(String.format("%s/?fileName=%s", Upload.this.baseUrl, name))
                                .header("FileName", fileName)
                                .header("Content-Disposition", String.format("attachment;filename='%s'", fileName))
                                .header("content-type", "application/octet-stream")
                                .header("X-Session-ID", sessionId)
                                .header("X-Content-Range", contentRange)
                                .post(new ProgressBody(
                                        RequestBody.create(MediaType.parse("application/octet-stream"), content, (int) currentLength, (int) uploadLength),
                                        Upload.this.callbacks.get(file.getPath()), currentLength, totalLength))
                                .build();
                        response = Upload.this.client.newCall(request).execute();

                        UploadCallback callback = Upload.this.callbacks.get(file.getPath());
                        // A 200 ends the task; saveProgress gets the final offset, which equals
                        // the total on the last chunk, so the saved key is deleted.
                        if (response.code() == 200) {
                            Upload.this.callbacks.remove(file.getPath());
                            Upload.this.offsets.remove(sessionId);
                            Upload.this.saveProgress(sessionId, currentLength + uploadLength, totalLength);
                            if (callback != null) {
                                String result = response.body().string().trim();
                                System.out.println(String.format("result >> {%s:%s}", file.getPath(), sessionId));

                                // The address follows the "fileAddr" key and ends before the last backslash
                                int start = result.indexOf("fileAddr");
                                int end = result.lastIndexOf("\\");

                                if (start != -1 && end >= start + 8 + 5) {
                                    callback.onSuccess(result.substring(start + 8 + 5, end));
                                } else {
                                    callback.onError(1, "result parse failed\n" + result);
                                }
                            }
                            return;
                        } else if (response.code() == 201) {
                            // A 201 records the new offset in memory and in preferences, then the
                            // loop sends the next chunk; the retry counter is not reset.
                            Upload.this.offsets.put(sessionId, currentLength + uploadLength);
                            Upload.this.saveProgress(sessionId, currentLength + uploadLength, totalLength);
                        } else {
                            if (times > 3) {
                                Upload.this.callbacks.remove(file.getPath());
                                if (callback != null) {
                                    callback.onError(response.code(), "upload failed");
                                }
                                return;
                            } else {
                                times++;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();

                        // Removing the callback lets the path be submitted again. The offset map
                        // is untouched, so a new attempt resumes at the last acknowledged chunk.
                        // Timeouts are reported with code -161 and other I/O failures with -1.
                        UploadCallback callback = Upload.this.callbacks.remove(file.getPath());
                        if (callback != null) {
                            if (e instanceof SocketTimeoutException) {
                                callback.onError(-161, e.getMessage());
                            } else {
                                callback.onError(-1, e.getMessage());
                            }
                        }
                        return;
                    } finally {
                        // Runs on every exit from the try, including the returns, so each
                        // response's connection is released.
                        if (response != null) response.close();
                    }
                }
            }
        });
    }

    /**
     * Request body wrapper that forwards the chunk's length and type unchanged and counts bytes as
     * they pass into the network sink.
     */
    private class ProgressBody extends RequestBody {
        private RequestBody body;
        private UploadCallback callback;
        private long totalBytes;
        private long bytesWritten;
        private BufferedSink sink;
        private BufferedSink target;
        private long startBytes;

        /**
         * bytesWritten and startBytes both start at the chunk offset, so onProgress values are
         * positions in the whole file.
         */
        ProgressBody(RequestBody body, UploadCallback callback, long bytesWritten, long totalBytes) {
            this.body = body;
            this.callback = callback;
            this.bytesWritten = bytesWritten;
            this.startBytes = bytesWritten;
            this.totalBytes = totalBytes;
        }

        @Override
        public long contentLength() throws IOException {
            return this.body.contentLength();
        }

        @Override
        public MediaType contentType() {
            return this.body.contentType();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // The wrapping sink is created for each new target sink, and the progress count
            // restarts from the chunk offset on every writeTo call.
            this.bytesWritten = this.startBytes;
            // If writeTo is called again, for example on a retried request, the count restarts and
            // a new wrapper is built only when the sink differs, so bytes are not counted twice.
            if (this.sink == null || this.target != sink) {
                this.target = sink;
                this.sink = Okio.buffer(new ForwardingSink(sink) {
                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        ProgressBody.this.bytesWritten += byteCount;
                        // Progress is reported only while below the total; the write that
                        // completes the last chunk produces no onProgress call, and completion
                        // comes through onSuccess.
                        if (ProgressBody.this.bytesWritten < ProgressBody.this.totalBytes) {
                            if (ProgressBody.this.callback != null) {
                                ProgressBody.this.callback.onProgress(ProgressBody.this.bytesWritten, ProgressBody.this.totalBytes);
                            }
                        }
                    }
                });
            }

            this.body.writeTo(this.sink);
            // The wrapper is buffered, so without this flush the tail of the chunk could stay in
            // its buffer and never reach the network sink or the progress count.
            this.sink.flush();
        }
    }
}
