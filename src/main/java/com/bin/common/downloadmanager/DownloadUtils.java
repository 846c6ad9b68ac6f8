/*
 * Downloads one URL on a background executor and reports back on the main thread. downloadFile
 * queues onStart on the main-thread handler, then fetches the body through a Retrofit API built
 * for the URL's host. writeFile streams the body into a file named after the URL's last path
 * segment and posts a progress callback each time the whole percent changes. It then posts
 * onFinish with the file path; any bad status or exception posts onFailure instead. Every callback
 * goes through the same handler, so they reach the listener in the order they were posted.
 */
package com.bin.common.downloadmanager;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.bin.common.downloadmanager.listener.DownloadListener;
import com.bin.common.downloadmanager.retrofit.RetrofitApi;
import com.bin.common.okhttp.OkHttpClientManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Downloads a file into the app's external Download folder; the listener is called on the main
 * thread, with progress in percent.
 */
public class DownloadUtils {

    /**
     * Falls back to the internal files folder when external storage is unavailable and
     * getExternalFilesDir returns null.
     */
    private final File dir;
    /**
     * Bound to the main looper so every listener callback runs on the UI thread, whichever thread
     * posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DownloadUtils(Context context) {
        File external = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        dir = external != null ? external : context.getFilesDir();
    }

    public void downloadFile(Context context, final String url, final DownloadListener listener) {
        // Posted before the download is queued; the handler runs posts in order, so onStart always
        // arrives before any progress, finish or failure.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        OkHttpClientManager.getInstance().getCacheExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A malformed URL throws here and is reported through the catch below as a
                    // failure.
                    HttpUrl httpUrl = HttpUrl.get(url);
                    // Resolving "/" keeps the scheme, host and port and drops the path, giving
                    // Retrofit a valid base URL; the full URL is then passed to the call itself.
                    RetrofitApi api = new Retrofit.Builder().baseUrl(httpUrl.resolve("/"))
                            .client(OkHttpClientManager.getInstance().getOkHttpClient()).build().create(RetrofitApi.class);
                    Response<ResponseBody> response = api.downloadFile(url).execute();
                    // A non-2xx status or a missing body is reported with its code, for example
                    // "HTTP 404".
                    if (!response.isSuccessful() || response.body() == null) {
                        postFailure(listener, "HTTP " + response.code());
                        return;
                    }
                    // A URL ending in "/" has an empty last segment, which gets the name
                    // "download.apk". A file with the same name is overwritten.
                    String name = httpUrl.pathSegments().get(httpUrl.pathSize() - 1);
                    File file = new File(dir, name.isEmpty() ? "download.apk" : name);
                    writeFile(response.body(), file, listener);
                    final String path = file.getAbsolutePath();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(path);
                        }
                    });
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null".
                    postFailure(listener, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /**
     * Runs on the executor thread and blocks until the whole body is written.
     */
    private void writeFile(ResponseBody body, File file, final DownloadListener listener) throws Exception {
        // The folder is created first so that opening the output stream does not fail on a missing
        // directory.
        dir.mkdirs();
        // contentLength is -1 when the server sends no length; then no progress is posted at all.
        long total = body.contentLength();
        long done = 0;
        int lastProgress = -1;
        byte[] buffer = new byte[8192];
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // The multiplication is done in long before dividing, so large files don't
                // overflow. For example, 4096 of 8192 bytes gives 50.
                final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                // Posting only when the whole percent changes caps progress callbacks at 101 per
                // download.
                if (total > 0 && progress != lastProgress) {
                    lastProgress = progress;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(progress);
                        }
                    });
                }
            }
        } finally {
            out.close();
            in.close();
        }
    }

    private void postFailure(final DownloadListener listener, final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(error);
            }
        });
    }
}
