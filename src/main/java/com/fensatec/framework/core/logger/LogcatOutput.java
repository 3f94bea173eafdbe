/*
 * Logger output that writes each message to Android logcat at the matching priority, passing the
 * tag, text and throwable through unchanged.
 */
package com.fensatec.framework.core.logger;

import android.util.Log;

public class LogcatOutput implements IFNLoggerOutput {
    public LogcatOutput() {
    }

    @Override
    public void log(int level, String tag, String message, Throwable throwable) {
        // 1 = debug, 2 = info, 3 = warn, 4 = error
        switch (level) {
            // A level outside 1 to 4 matches no case and is dropped without notice.
            case 1:
                Log.d(tag, message, throwable);
                break;
            case 2:
                Log.i(tag, message, throwable);
                break;
            case 3:
                Log.w(tag, message, throwable);
                break;
            case 4:
                Log.e(tag, message, throwable);
                break;
        }
    }
}
