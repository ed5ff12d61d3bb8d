/*
 * Platform account record with public name, mobile and date fields, and with token and CP token
 * kept behind accessors.
 */
package com.game.sdk.domain;

/**
 * 平台账号信息：登录成功后保存，也用于账号选择列表
 */
public class YxfUserInfo {
    public String username;
    public String mobile;
    /**
     * A boxed Long, so it is null until set and unboxing it before then throws.
     */
    public Long date;
    private String token;
    private String CPToken;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCPToken() {
        return CPToken;
    }

    public void setCPToken(String CPToken) {
        this.CPToken = CPToken;
    }
}
