/*
 * Single-method callback through which a BuffPhoneRes result is handed to its receiver.
 */
package com.game.sdk.domain;

public interface BuffPhoneCallBack{
  void call(BuffPhoneRes buffPhoneRes);
}
