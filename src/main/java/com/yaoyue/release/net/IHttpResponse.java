/*
 * NetTask passes each result here from onPostExecute, on the main thread.
 */
package com.yaoyue.release.net;

/**
 * 接收请求的返回内容，请求失败时为 null
 */
public interface IHttpResponse {
    void onResponse(String response);
}
