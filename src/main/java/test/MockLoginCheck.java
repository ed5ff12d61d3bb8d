/*
 * Builds a string request that sends a login session's sessionId, platformId and appId to the
 * check-token path on the SDK server, standing in for a game server's token check, and hands the
 * reply to the callback given at construction.
 */
package test;

import com.yaoyue.release.api.Url;
import com.yaoyue.release.net.IHttpResponse;
import com.yaoyue.release.net.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 模拟CP服务器校验
 */
public class MockLoginCheck extends StringRequest {
    Map<String, String> paramsMap = new HashMap<>();

    public MockLoginCheck(String sessionId, String platformId, String appId, IHttpResponse callback) {
        paramsMap.put("appId", appId);
        paramsMap.put("platformId", platformId);
        paramsMap.put("sessionId", sessionId);
        setResponse(callback);
    }

    @Override
    public String getUrl() {
        // Url.isTest() is read each time the URL is built, so the choice between the test and
        // release host follows that flag at send time, not at construction.
        return new StringBuilder()
                .append(Url.isTest() ? "http://release-test.sdk.example" : "http://release.sdk.example")
                .append("/cp/checktoken").toString();
    }


    @Override
    public Map<String, String> getParams() {
        return paramsMap;
    }
}
