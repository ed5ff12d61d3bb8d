/*
 * Parses the SDK init reply. On code 0 it reads onlineTime and tipLink from the nested data object
 * and also publishes tipLink to SDKAppService.
 */
package com.game.sdk.bean;

import com.game.sdk.SDKAppService;

import org.json.JSONObject;

public class InitBean extends BaseBean {

  private int onlineTime;

  private String tipLink;

  public InitBean(int code, String message) {
    super(code, message);
  }

  public static InitBean parse(String data) throws Exception {
      JSONObject object = new JSONObject(data);
      // An absent code defaults to 1; then onlineTime stays 0, tipLink stays null and the global
      // tipLink is left unchanged.
      int code = object.optInt("code", 1);
      String mes = object.optString("message");
      InitBean bean = new InitBean(code, mes);
      if (code == 0) {
        JSONObject dataObject = object.optJSONObject("data");
        // If code is 0 but "data" is absent, dataObject is null and this throws a
        // NullPointerException.
        bean.onlineTime = dataObject.optInt("onlineTime");
        bean.tipLink = dataObject.optString("tipLink");
        // Changes shared state: every successful parse replaces SDKAppService.tipLink, with an
        // empty string when the key is missing.
        SDKAppService.tipLink = bean.tipLink;
      }
      return bean;
  }

  public int getOnlineTime() {
    return onlineTime;
  }

  public void setOnlineTime(int onlineTime) {
    this.onlineTime = onlineTime;
  }
}
