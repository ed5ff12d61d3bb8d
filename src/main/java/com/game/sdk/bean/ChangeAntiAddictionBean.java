/*
 * Parses an anti-addiction change reply into code, message and, on success, a cpToken.
 */
package com.game.sdk.bean;

import org.json.JSONObject;

public class ChangeAntiAddictionBean extends BaseBean {

  private String cpToken;

  public ChangeAntiAddictionBean(int code, String message) {
    super(code, message);
  }

  public static ChangeAntiAddictionBean parse(String data) throws Exception {
    JSONObject object = new JSONObject(data);
    // An absent code defaults to 1, so only an explicit 0 counts as success and fills cpToken; for
    // any other code cpToken stays null.
    int code = object.optInt("code", 1);
    String mes = object.optString("message");
    ChangeAntiAddictionBean bean = new ChangeAntiAddictionBean(code, mes);
    if (code == 0) {
      bean.cpToken = object.optString("cpToken");
    }
    return bean;
  }

  public String getCpToken() {
    return cpToken;
  }

  public void setCpToken(String cpToken) {
    this.cpToken = cpToken;
  }
}
