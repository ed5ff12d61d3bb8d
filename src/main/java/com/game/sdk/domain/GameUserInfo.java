/*
 * Holds the game-side account id and name that the login save step copies into the game's
 * callback.
 */
package com.game.sdk.domain;

/**
 * 游戏账号信息
 */
public class GameUserInfo {
    public String gameUserid;
    public String gameUsername;
}
