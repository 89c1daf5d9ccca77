/*
 * Thin static wrappers: callers pass only the message, and printStackTrace logs the exception with
 * its stack trace at error level.
 */
package com.zenbevio.purchasing.googleplay.ad;

import android.util.Log;

/**
 * Writes the plug-in's log lines to android.util.Log under one tag.
 */
public class Logger {

    private static final String TAG = "adtrace";

    public static void i(String msg){
        Log.i(TAG, msg);
    }

    public static void d(String msg){
        Log.d(TAG, msg);
    }

    public static void printStackTrace(Exception e){
        Log.e(TAG, "exception", e);
    }
}
