// Stand-in for SafeDK's logger, which the ad-safety SDK brings to a real build: it writes to Logcat.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
