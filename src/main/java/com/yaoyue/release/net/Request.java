/*
 * One form POST: the target URL and the key-value parameters that NetTask encodes.
 */
package com.yaoyue.release.net;

import java.util.Map;

/**
 * 一次表单请求：地址与参数
 */
public interface Request {
    String getUrl();

    Map<String, String> getParams();
}
