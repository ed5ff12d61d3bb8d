/*
 * Fixes the SDK base callback's type to String and adds no methods.
 */
package com.yaoyue.release.inter;

import com.game.sdk.domain.IBaseCallBack;

public interface StringCallBack extends IBaseCallBack<String> {
}
