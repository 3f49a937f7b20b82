package com.safedk.android.utils;

import android.util.Log;

/**
 * Stand-in for the SafeDK logger that the app's build wove into the SDK's startActivity calls.
 */
public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
