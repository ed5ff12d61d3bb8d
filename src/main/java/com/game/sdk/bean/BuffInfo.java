/*
 * Parses a Buff login reply and exposes its fields. Values set on SDKAppService override the
 * parsed channel and user id.
 */
package com.game.sdk.bean;

import android.text.TextUtils;

import com.game.sdk.SDKAppService;

import org.json.JSONException;
import org.json.JSONObject;

public class BuffInfo {

  public int status;

  public String token;
  private String fanChannel;
  private String appUserId;
  private String phone;

  /**
   * Missing keys give 0 for status and empty strings for the rest, and text that is not a JSON
   * object throws JSONException. The user id is read from the key spelled appUserid.
   */
  public static BuffInfo parse(String data) throws JSONException {
    BuffInfo buffInfo = new BuffInfo();
    JSONObject object = new JSONObject(data);
    buffInfo.status = object.optInt("status");
    buffInfo.token = object.optString("token");
    buffInfo.fanChannel = object.optString("fanChannel");
    buffInfo.appUserId = object.optString("appUserid");
    buffInfo.phone = object.optString("phone");
    return buffInfo;
  }

  /**
   * 优先使用SDKAppService中设置的fanChannel
   */
  public String getFanChannel() {
    // A null or empty global falls back to the parsed value; e.g. a global of "" and a parsed
    // "abc" return "abc".
    return !TextUtils.isEmpty(SDKAppService.fanChannel) ? SDKAppService.fanChannel : fanChannel;
  }

  public String getAppUserId() {
    return !TextUtils.isEmpty(SDKAppService.appUserId) ? SDKAppService.appUserId : appUserId;
  }

  public String getPhone() {
    return phone;
  }

  /**
   * Prints the raw parsed fields, not the overridden values the getters return, and includes token
   * and phone.
   */
  @Override public String toString() {
    return "BuffInfo{" +
        "status='" + status + '\'' +
        ", token='" + token + '\'' +
        ", fanChannel='" + fanChannel + '\'' +
        ", appUserId='" + appUserId + '\'' +
        ", phone='" + phone + '\'' +
        '}';
  }
}
