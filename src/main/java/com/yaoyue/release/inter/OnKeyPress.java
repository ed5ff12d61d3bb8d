/*
 * Single-method callback; the game supplies exitGame and the SDK calls it.
 */
package com.yaoyue.release.inter;

/**
 * 返回键退出确认后回调
 */
public interface OnKeyPress {
    void exitGame();
}
