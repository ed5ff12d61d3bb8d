/*
 * Models the phone one-key login reply as a code, a message and a DataBean holding bufFlag, phone,
 * agentName and fastLogin. parseJson builds the object from response text and fills the DataBean
 * only on success. It returns null when the text cannot be parsed, so any non-null result it
 * returns carries a DataBean. CODE_OK and CODE_ERROR are the values the parser compares against
 * and falls back to.
 */
package com.game.sdk.domain;

import org.json.JSONObject;

public class BuffPhoneRes {

  public final static int CODE_OK = 0;
  public final static int CODE_ERROR = 1;

  /*
  "data": {
        "bufFlag": "AAAAA",
        "phone": "phone",
        "fastLogin": 1
    },
    "code": 0,
    "message": ""
   */

  private int code;

  private DataBean data;

  private String message;

  /**
   * Payload of a successful reply; its fields stay null or 0 when the reply did not succeed.
   */
  public static class DataBean{

    private String bufFlag;
    private String phone;
    private String agentName;
    private int fastLogin;

    /**
     * True only when fastLogin is exactly 1; a 0 from a missing key, or any other number, gives
     * false.
     */
    public boolean canFastBuffLogin(){
      return fastLogin == 1;
    }

    public String getAgentName() {
      return agentName;
    }

    public void setAgentName(String agentName) {
      this.agentName = agentName;
    }

    public String getBufFlag() {
      return bufFlag;
    }

    public void setBufFlag(String bufFlag) {
      this.bufFlag = bufFlag;
    }

    public int getFastLogin() {
      return fastLogin;
    }

    public void setFastLogin(int fastLogin) {
      this.fastLogin = fastLogin;
    }

    public String getPhone() {
      return phone;
    }

    public void setPhone(String phone) {
      this.phone = phone;
    }

    /**
     * Leaves out agentName.
     */
    @Override public String toString() {
      return "DataBean{" +
          "bufFlag='" + bufFlag + '\'' +
          ", fastLogin=" + fastLogin +
          ", phone='" + phone + '\'' +
          '}';
    }
  }

  public static BuffPhoneRes parseJson(String data){
    DataBean dataBean = new DataBean();
    // Starts at CODE_ERROR; setCode below replaces it once the text parses.
    BuffPhoneRes res = new BuffPhoneRes(CODE_ERROR);
    try{
      JSONObject js = new JSONObject(data);
      // A missing code becomes CODE_ERROR, so a reply without a code is treated as failed.
      int code = js.optInt("code", CODE_ERROR);
      res.setCode(code);
      String mess = js.optString("message");
      res.setMessage(mess);
      JSONObject dataStr = js.optJSONObject("data");
      // Both conditions are needed: e.g. code 0 with no data object, or code 1 with data, leaves
      // the DataBean empty.
      if (dataStr != null && code == CODE_OK){
        String bufFlag = dataStr.optString("bufFlag");
        String phone = dataStr.optString("phone");
        int fastLogin = dataStr.optInt("fastLogin");
        String agentName = dataStr.optString("agentName");
        dataBean.setAgentName(agentName);
        dataBean.setBufFlag(bufFlag);
        dataBean.setPhone(phone);
        dataBean.setFastLogin(fastLogin);
      }
      // Attached even when empty, so getData() is non-null on every parsed result.
      res.setData(dataBean);
    }catch (Exception e){
      // Unparseable text returns null instead of throwing; callers must check for null before
      // reading code.
      res = null;
    }
    return res;
  }

  /**
   * Leaves data and message null until they are set.
   */
  public BuffPhoneRes(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public BuffPhoneRes.DataBean getData() {
    return data;
  }

  public void setData(BuffPhoneRes.DataBean data) {
    this.data = data;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  @Override public String toString() {
    return "BuffPhoneRes{" +
        "code=" + code +
        ", data=" + data.toString() +
        ", message='" + message + '\'' +
        '}';
  }
}
