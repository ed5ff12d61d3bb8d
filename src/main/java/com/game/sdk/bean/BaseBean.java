/*
 * Immutable result code and message shared by parsed server replies.
 */
package com.game.sdk.bean;

public class BaseBean {
  public final int code;
  public final String message;
  public BaseBean(int code,String message){
    this.code = code;
    this.message = message;
  }
}
