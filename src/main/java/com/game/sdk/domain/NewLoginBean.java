/*
 * Parses the account-login response into a code, a message and a NewLoginData holding tokens, game
 * account and popup and close statuses. The data fields are copied only for a successful code;
 * otherwise they keep their defaults.
 */
package com.game.sdk.domain;

import org.json.JSONObject;

/**
 * Account login result. Parsed like BuffPhoneRes: null or broken input gives null, and data is
 * set on every parse, filled only when code is 0.
 */
public class NewLoginBean {

    /*
    "data": {
        "token": "", "cpToken": "", "gameUserid": "", "gameUsername": "",
        "popupStatus": 0, "closeStatus": 0
    },
    "code": 0,
    "message": ""
     */

    private int code;
    private String message;
    private NewLoginData data;

    /**
     * Login payload; its fields are written only by parseJson and are read-only to everyone else.
     */
    public static class NewLoginData {
        private String token;
        private String cpToken;
        private String gameUserid;
        private String gameUsername;
        private int popupStatus;
        private int closeStatus;

        public String getToken() {
            return token;
        }

        public String getCpToken() {
            return cpToken;
        }

        public String getGameUserid() {
            return gameUserid;
        }

        public String getGameUsername() {
            return gameUsername;
        }

        public int getPopupStatus() {
            return popupStatus;
        }

        public int getCloseStatus() {
            return closeStatus;
        }
    }

    public static NewLoginBean parseJson(String data) {
        NewLoginBean res = new NewLoginBean();
        NewLoginData dataBean = new NewLoginData();
        try {
            JSONObject js = new JSONObject(data);
            // A missing code falls back to BuffPhoneRes.CODE_ERROR instead of optInt's default of
            // 0.
            res.code = js.optInt("code", BuffPhoneRes.CODE_ERROR);
            res.message = js.optString("message");
            JSONObject dataObj = js.optJSONObject("data");
            // A response with code 1 and a full data object still leaves token and the other
            // strings null and both statuses 0.
            if (dataObj != null && res.code == BuffPhoneRes.CODE_OK) {
                // optString turns missing keys into empty strings, so on success none of these
                // strings is null.
                dataBean.token = dataObj.optString("token");
                dataBean.cpToken = dataObj.optString("cpToken");
                dataBean.gameUserid = dataObj.optString("gameUserid");
                dataBean.gameUsername = dataObj.optString("gameUsername");
                // Missing statuses read as 0.
                dataBean.popupStatus = dataObj.optInt("popupStatus");
                dataBean.closeStatus = dataObj.optInt("closeStatus");
            }
            // Set even when the fields were skipped, so getData is non-null for any parsed bean,
            // but callers must check getCode before trusting its contents.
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

    public NewLoginData getData() {
        return data;
    }
}
