package com.game.sdk.domain;

/**
 * Receives the parsed login result, which is null when the request or parsing failed.
 */
public interface NewLoginCallBack {
    /**
     * Called on the main thread by NewLoginNet. Check for null before reading the code.
     */
    void call(NewLoginBean newLoginBean);
}
