/*
 * Declares callbacks for choosing between SMS and voice verification and for confirming and
 * completing the voice flow.
 */
package com.game.sdk.domain;

/**
 * 验证码发送方式的选择与结果
 */
public interface SendVerifyListener {
    void clickSms();

    void clickVoice();

    /** 语音验证码已发送 */
    void taskVoice();

    /** 确认接收语音验证码 */
    void yesVoice();
}
