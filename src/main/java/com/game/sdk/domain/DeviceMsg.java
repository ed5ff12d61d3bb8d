/*
 * Captures the device identifier and a readable manufacturer and model string once, at
 * construction.
 */
package com.game.sdk.domain;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 设备信息：设备标识与手机型号
 */
public class DeviceMsg {
    private final String imeil;
    public final String deviceinfo;

    public DeviceMsg(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, so it is replaced by an empty string and getImeil never returns
        // null.
        imeil = id == null ? "" : id;
        deviceinfo = Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getImeil() {
        return imeil;
    }
}
