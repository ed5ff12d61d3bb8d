package com.game.sdk.domain;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Phone login result: the game accounts on the phone and the phone token that logs into one of
 * them. Parsed like BuffPhoneRes: null or broken input gives null, and data is set on every parse,
 * filled only when code is 0.
 */
public class NewPhoneLoginBean {

    /*
    "data": {
        "usernames": ["a", "b"],
        "phoneToken": ""
    },
    "code": 0,
    "message": ""
     */

    private int code;
    private String message;
    private NewPhoneLoginData data;

    public static class NewPhoneLoginData {
        /**
         * Starts empty, so getUsernames never returns null, even when code is not 0.
         */
        private ArrayList<String> usernames = new ArrayList<>();
        private String phoneToken;

        public ArrayList<String> getUsernames() {
            return usernames;
        }

        public String getPhoneToken() {
            return phoneToken;
        }
    }

    public static NewPhoneLoginBean parseJson(String data) {
        NewPhoneLoginBean res = new NewPhoneLoginBean();
        NewPhoneLoginData dataBean = new NewPhoneLoginData();
        try {
            JSONObject js = new JSONObject(data);
            // A missing code defaults to CODE_ERROR, so the list stays empty and phoneToken stays
            // null.
            res.code = js.optInt("code", BuffPhoneRes.CODE_ERROR);
            res.message = js.optString("message");
            JSONObject dataObj = js.optJSONObject("data");
            if (dataObj != null && res.code == BuffPhoneRes.CODE_OK) {
                dataBean.phoneToken = dataObj.optString("phoneToken");
                JSONArray names = dataObj.optJSONArray("usernames");
                // If the usernames key is missing or is not an array, the list stays empty.
                for (int i = 0; names != null && i < names.length(); i++) {
                    dataBean.usernames.add(names.getString(i));
                }
            }
            // Set on every successful parse, whatever the code.
            res.data = dataBean;
        } catch (Exception e) {
            res = null;
        }
        return res;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public NewPhoneLoginData getData() {
        return data;
    }
}
