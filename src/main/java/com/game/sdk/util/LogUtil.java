package com.game.sdk.util;

import android.util.Log;

/**
 * Tagged logger: d only while the debug switch Constants.DEBUG is on, e and business always.
 */
public class LogUtil {

    private final String tag;

    private LogUtil(String tag) {
        this.tag = tag;
    }

    public static LogUtil getInstance(String tag) {
        return new LogUtil(tag);
    }

    public void d(String msg) {
        if (Constants.DEBUG) {
            // Prefixing "" logs a null message as "null".
            Log.d(tag, "" + msg);
        }
    }

    public void e(String msg) {
        Log.e(tag, "" + msg);
    }

    /** 业务日志 */
    public void business(String msg) {
        // Business logs are written at info level regardless of the debug switch.
        Log.i(tag, "" + msg);
    }
}
