/*
 * Keeps string settings in the Constants.CONFIG preferences file: the OAID, and the buff pair
 * fanChannel and appUserId. The buff pair is also mirrored into static fields on SDKAppService.
 * saveBuffInfo stores the pair only while both static fields are still empty, then reloads them
 * through readBuffInfoFromSp, so memory and storage agree afterwards.
 */
package com.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.game.sdk.SDKAppService;

public class SpUtil {

    private static final String SP_KEY_OAID = "oaid";
    public static final String SP_KEY_FAN_CHANNEL = "fanChannel";
    public static final String SP_KEY_APP_USER_ID = "appUserId";
    private static final String TAG = "-----SpUtil-----";

    static void saveOaid(Context context, String value) {
        save(context, Constants.CONFIG, SP_KEY_OAID, value);
    }

    static String getOaid(Context context) {
        return getString(context, Constants.CONFIG, SP_KEY_OAID);
    }

    public static void saveBuffInfo(Context context, String fanChannel, String appUserId) {
        // First write wins: if either static field already holds a value, for example fanChannel
        // set but appUserId empty, nothing is stored.
        if (TextUtils.isEmpty(SDKAppService.fanChannel) && TextUtils.isEmpty(SDKAppService.appUserId)) {
            LogUtil.getInstance(TAG).business(String.format("写入本地fanChannel = %s, appUserId = %s", fanChannel, appUserId));
            save(context, Constants.CONFIG, SP_KEY_FAN_CHANNEL, fanChannel);
            save(context, Constants.CONFIG, SP_KEY_APP_USER_ID, appUserId);
            SharedPreferences sp = context.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE);
            // The read right after apply() already sees the new values, because SharedPreferences
            // updates its in-memory copy at once and writes to disk later.
            readBuffInfoFromSp(sp);
        } else {
            LogUtil.getInstance(TAG).business(String.format("本地已存在fanChannel = %s, appUserId = %s", fanChannel, appUserId));
        }
    }

    /**
     * 从SP中读取buff渠道信息
     */
    public static void readBuffInfoFromSp(SharedPreferences sp) {
        // Missing keys become null here, whereas getString returns an empty string for a missing
        // key.
        SDKAppService.fanChannel = sp.getString(SP_KEY_FAN_CHANNEL, null);
        SDKAppService.appUserId = sp.getString(SP_KEY_APP_USER_ID, null);
        LogUtil.getInstance(TAG).business(String.format("读取本地fanChannel = %s, appUserId = %s", SDKAppService.fanChannel, SDKAppService.appUserId));
    }


    private static void save(Context context, String sp_name, String sp_key, String value) {
        SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(sp_key, value).apply();
    }

    public static String getString(Context context, String sp_name, String sp_key) {
        SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        return sp.getString(sp_key, "");
    }
}
