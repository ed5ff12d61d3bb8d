/*
 * Request base that holds an optional IHttpResponse; NetTask calls it back only when one is set.
 */
package com.yaoyue.release.net;

/**
 * 返回内容交给 IHttpResponse 的请求
 */
public abstract class StringRequest implements Request {
    private IHttpResponse response;

    public void setResponse(IHttpResponse response) {
        this.response = response;
    }

    public IHttpResponse getResponse() {
        return response;
    }
}
