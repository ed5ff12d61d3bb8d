/*
 * Sends a batch of form-encoded POSTs one after another on a background thread, then, on the main
 * thread, hands each body to its request's listener. doInBackground keeps the requests so that
 * onPostExecute can pair them with the results by index. post yields null for a non-200 status or
 * any exception, and JsonResponse reports that null as an error.
 */
package com.yaoyue.release.net;

import android.os.AsyncTask;

import com.game.sdk.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 以表单 POST 每个请求的参数，返回内容在主线程交给各自的 IHttpResponse
 */
public class NetTask extends AsyncTask<Request, Void, String[]> {
    private static final String TAG = "-----NetTask-----";
    /**
     * Written in doInBackground and read in onPostExecute, so index i here matches results[i].
     */
    private Request[] requests;

    @Override
    protected String[] doInBackground(Request... params) {
        requests = params;
        String[] results = new String[params.length];
        // Sequential: one slow request delays every later one.
        for (int i = 0; i < params.length; i++) {
            results[i] = post(params[i]);
        }
        return results;
    }

    @Override
    protected void onPostExecute(String[] results) {
        for (int i = 0; i < results.length; i++) {
            // A result is dropped when its request is not a StringRequest or has no listener.
            if (requests[i] instanceof StringRequest && ((StringRequest) requests[i]).getResponse() != null) {
                ((StringRequest) requests[i]).getResponse().onResponse(results[i]);
            }
        }
    }

    private static String post(Request request) {
        try {
            // Joins encoded pairs with &, so a=1 and b=x y give a=1&b=x+y; pair order follows the
            // map's iteration order.
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // A null value is sent as an empty string, while a null key throws and ends as a
                // null result.
                form.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "utf-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(form.toString().getBytes("utf-8"));
            os.close();
            // Only 200 counts as success; other 2xx codes also return null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.getInstance(TAG).e(request.getUrl() + " code = " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            in.close();
            return bos.toString("utf-8");
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e(request.getUrl() + " : " + e);
            return null;
        }
    }
}
