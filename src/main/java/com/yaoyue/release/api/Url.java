/*
 * Returns the shared Constants.isTest flag, read fresh on every call.
 */
package com.yaoyue.release.api;

import com.game.sdk.util.Constants;

public class Url {

    /** 是否连接测试服务器 */
    public static boolean isTest() {
        return Constants.isTest;
    }
}
