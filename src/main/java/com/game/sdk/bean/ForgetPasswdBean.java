/*
 * Holds the account-recovery response: the result code and message, the account's username and id,
 * its bound mobile and email, and popup fields, all filled through setters.
 */
package com.game.sdk.bean;

/**
 * 找回密码时的账号信息：账号绑定的手机与邮箱
 */
public class ForgetPasswdBean {

    /**
     * Kept as a raw int exactly as set; nothing in this class interprets it.
     */
    private int code;
    private String message;
    private String email;
    private String userid;
    private String mobile;
    private String username;
    /**
     * popupWindow has a getter, while popupWindowType and userid only have setters, so code
     * outside this class can write them but cannot read them.
     */
    private String popupWindow;
    private int popupWindowType;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPopupWindow() {
        return popupWindow;
    }

    public void setPopupWindow(String popupWindow) {
        this.popupWindow = popupWindow;
    }

    public void setPopupWindowType(int popupWindowType) {
        this.popupWindowType = popupWindowType;
    }
}
