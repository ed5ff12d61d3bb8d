/*
 * Login result handed to the game; logintime is in seconds since the epoch, as the save step sets
 * it.
 */
package com.game.sdk.domain;

/**
 * 登录成功后回调给游戏的信息
 */
public class LogincallBack {
    public String username;
    public String cpToken;
    public String gameUserid;
    public String gameUsername;
    public long logintime;
}
