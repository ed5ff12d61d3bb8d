/*
 * Public-field holder; each field starts null and is written directly.
 */
package com.yaoyue.release.model;

/**
 * 登录成功交给游戏的信息：sessionId 供游戏服务器校验
 */
public class UserInfoModel {
    public String sessionId;
    public String pid;
    public String appId;
}
