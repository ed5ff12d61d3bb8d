/*
 * Downloads one URL to a file path on a background task and reports progress percentages and the
 * outcome on the main thread through CallBack. doInBackground stores any failure text in error and
 * returns null, and onPostExecute chooses onError or onSuccess by that null. Progress is reported
 * only when the server sends a content length.
 */
package com.game.sdk.ui.asyTask;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到指定路径，进度以百分比回调
 */
public class HttpDownloadAsyncTask extends AsyncTask<Void, Integer, String> {

    public static boolean downloading = false;

    public interface CallBack {
        void updateProgress(int progress);

        void onSuccess(String result);

        void onError(String msg);
    }

    private final CallBack callBack;
    private final String url;
    private final String path;
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs only after
     * doInBackground has returned.
     */
    private String error;

    private HttpDownloadAsyncTask(CallBack callBack, String url, String path) {
        this.callBack = callBack;
        this.url = url;
        this.path = path;
    }

    /**
     * Creates and starts a task; each call downloads on its own.
     */
    public static void download(CallBack callBack, String url, Context context, String path) {
        new HttpDownloadAsyncTask(callBack, url, path).execute();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Any status other than 200 fails, with the status code in the message.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                error = "下载失败：" + conn.getResponseCode();
                return null;
            }
            // This is -1 when the length is unknown, which turns off the progress updates below.
            long total = conn.getContentLengthLong();
            File file = new File(path);
            // Creates any missing parent folders; an existing file at the path is overwritten.
            file.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    // Multiplying before dividing keeps precision in long arithmetic, e.g. 4096 of
                    // 16384 bytes gives 25; each 8 KB chunk publishes, so the same percentage may
                    // repeat.
                    publishProgress((int) (done * 100 / total));
                }
            }
            out.close();
            in.close();
            conn.disconnect();
            // The path that was passed in is returned as the success result.
            return path;
        } catch (Exception e) {
            // URL, connection and I/O errors are all caught here, so onError always gets a message
            // with the same prefix.
            error = "下载失败：" + e.getMessage();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callBack.updateProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            callBack.onError(error);
        } else {
            callBack.onSuccess(result);
        }
    }
}
