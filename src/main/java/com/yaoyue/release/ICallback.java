/*
 * Results the game receives from YYReleaseSDK, which reports failures through onError with its
 * ERROR_ constants.
 */
package com.yaoyue.release;

import com.yaoyue.release.model.UserInfoModel;

/**
 * 游戏接收SDK结果的回调
 */
public interface ICallback {
    void initSuccess();

    void loginSuccess(UserInfoModel model);

    void logoutSuccess();

    /**
     * YYReleaseSDK passes SDKAppService.lastLoginTime here as a string.
     */
    void setGameInfoSuccess(String loginTime);

    void createRoleSuccess();

    void paySuccess(String orderId);

    void onError(int errorCode, String msg);

    void exitSuccess();
}
