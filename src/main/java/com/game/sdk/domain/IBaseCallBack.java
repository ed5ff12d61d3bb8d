/*
 * Generic callback: onSuccess receives the typed result, onFail a failure message.
 */
package com.game.sdk.domain;

public interface IBaseCallBack<T> {
    void onSuccess(T t);
    void onFail(String msg);
}
