/*
 * Parses the raw body into a JSONObject and routes the outcome to one of two abstract callbacks.
 */
package com.yaoyue.release.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把返回内容解析为 JSON；请求失败或不是 JSON 时回调 requestError
 */
public abstract class JsonResponse implements IHttpResponse {

    @Override
    public void onResponse(String response) {
        // NetTask passes null after a non-200 status or any exception.
        if (response == null) {
            requestError("网络请求失败");
            return;
        }
        // An empty or non-JSON body throws here and reaches requestError with the body appended.
        try {
            requestSuccess(new JSONObject(response));
        } catch (JSONException e) {
            requestError("返回数据异常：" + response);
        }
    }

    public abstract void requestSuccess(JSONObject jsonObject);

    public abstract void requestError(String error);
}
