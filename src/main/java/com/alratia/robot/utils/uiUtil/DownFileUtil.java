/*
 * Downloads a URL with OkHttp. downloadDate only enqueues the request, and the callback then runs
 * on an OkHttp worker thread, so every listener method is called there rather than on the UI
 * thread. On a successful response it reports the content length, streams the body into filePath
 * in 8 KB chunks while reporting percent done, then calls onSuccess. An HTTP error, a missing body
 * or an IOException calls onFailed instead.
 */
package com.alratia.robot.utils.uiUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Downloads a URL into localPath/name on OkHttp's thread, telling the listener the size, progress and result. */
public class DownFileUtil {

    public interface OnFileDownListener {
        void onDownloading(int progress);

        void onSuccess(String fileSavePath);

        void onFailed();

        /**
         * Receives the body's contentLength, which is -1 when the server gives no length.
         */
        void setFileMax(long max);
    }

    private final String filePath;
    private final OnFileDownListener listener;
    /**
     * Each instance creates its own OkHttpClient.
     */
    private final OkHttpClient client = new OkHttpClient();

    public DownFileUtil(String localPath, String name, OnFileDownListener listener) {
        this.filePath = new File(localPath, name).getAbsolutePath();
        this.listener = listener;
    }

    public String getFilePath() {
        return filePath;
    }

    public void downloadDate(String url) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        listener.onFailed();
                        return;
                    }
                    long max = body.contentLength();
                    listener.setFileMax(max);
                    File file = new File(filePath);
                    File parent = file.getParentFile();
                    if (parent != null) parent.mkdirs();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            done += n;
                            // Progress is reported only when the length is known, computed in long
                            // before the cast; for example, 4096 of 8192 bytes gives 50.
                            if (max > 0) listener.onDownloading((int) (done * 100 / max));
                        }
                    }
                    // Runs after the inner try has closed the file stream.
                    listener.onSuccess(filePath);
                } catch (IOException e) {
                    // A failure partway through leaves the partly written file on disk.
                    listener.onFailed();
                }
            }
        });
    }
}
