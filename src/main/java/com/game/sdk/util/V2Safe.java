package com.game.sdk.util;

import org.json.JSONObject;

/**
 * Checks each apiv2 reply: a refusal (non-zero code) or a reply that is not JSON is logged.
 */
public class V2Safe {
    private static final String TAG = "-----V2Safe-----";

    public static boolean handle(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A reply without code counts as a refusal.
            int code = json.optInt("code", 1);
            if (code != 0) {
                LogUtil.getInstance(TAG).business("服务器拒绝 code = " + code + ", message = " + json.optString("message"));
            }
            return code == 0;
        } catch (Exception e) {
            // Input that is null or not JSON also returns false.
            LogUtil.getInstance(TAG).business("返回数据异常 : " + response);
            return false;
        }
    }
}
