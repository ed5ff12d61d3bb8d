/*
 * Parses an online-status reply; with code 0 it reads status and warnText from the nested data
 * object.
 */
package com.game.sdk.bean;

import org.json.JSONObject;

public class OnlineBean extends BaseBean {

  private int status;

  private String warnText;

  public OnlineBean(int code, String message) {
    super(code, message);
  }

  public static OnlineBean parse(String data) throws Exception {
      JSONObject object = new JSONObject(data);
      // An absent code defaults to 1. For any non-zero code, status stays 0 and warnText stays
      // null, so a status of 0 alone does not show that the call succeeded.
      int code = object.optInt("code", 1);
      String mes = object.optString("message");
      OnlineBean bean = new OnlineBean(code, mes);
      if (code == 0) {
        JSONObject dataObject = object.optJSONObject("data");
        bean.status = dataObject.optInt("status");
        bean.warnText = dataObject.optString("warnText");
      }
      return bean;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getWarnText() {
    return warnText;
  }

  public void setWarnText(String warnText) {
    this.warnText = warnText;
  }
}
