package com.game.sdk.domain;

/**
 * Receives the parsed phone-login result, which is null when the request or parsing failed.
 */
public interface NewPhoneLoginCallBack {
    /**
     * Called on the main thread by NewLoginNet. Check for null before reading the code.
     */
    void call(NewPhoneLoginBean newPhoneLoginBean);
}
