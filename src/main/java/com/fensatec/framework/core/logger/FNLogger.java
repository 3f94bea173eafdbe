/*
 * Tagged logger that filters by level and sends each message to a list of outputs shared by every
 * logger, with logcat added first by the static block. getLogger builds a new instance on each
 * call. subTag, enabled and level change that instance and return it for chaining. The error,
 * warn, info and debug overloads all go through logInternal with level 4, 3, 2 or 1.
 */
package com.fensatec.framework.core.logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FNLogger implements IFNLogger {
    /**
     * Every logger writes to this one list, so an output added through registerOutput gets
     * messages from all loggers. Null outputs and outputs already present are ignored.
     */
    private static List<IFNLoggerOutput> smOutputList = Collections.synchronizedList(new ArrayList<>());
    private String mTag = "";
    private String mSubTag = "";
    private boolean mIsEnabled = true;
    /**
     * The default of 1 lets every level through.
     */
    private int mLevel = 1;

    static {
        smOutputList.add(new LogcatOutput());
    }

    public static void registerOutput(IFNLoggerOutput output) {
        if (output != null && !smOutputList.contains(output)) {
            smOutputList.add(output);
        }
    }

    private FNLogger(String tag) {
        mTag = tag;
    }

    /**
     * A Class gives its simple name, a String is used as is, and any other object gives its
     * class's simple name; e.g. getLogger(FNSingleton.class) tags messages "FNSingleton". A null
     * argument throws NullPointerException at getClass.
     */
    public static IFNLogger getLogger(Object obj) {
        String tag;
        if (obj instanceof Class) {
            tag = ((Class<?>) obj).getSimpleName();
        } else if (obj instanceof String) {
            tag = (String) obj;
        } else {
            tag = obj.getClass().getSimpleName();
        }

        return new FNLogger(tag);
    }

    @Override
    public IFNLogger subTag(String subTag) {
        // A null sub tag is stored as empty, which logInternal treats as no prefix.
        if (subTag != null) {
            this.mSubTag = subTag;
        } else {
            this.mSubTag = "";
        }
        return this;
    }

    @Override
    public IFNLogger enabled(boolean enabled) {
        this.mIsEnabled = enabled;
        return this;
    }

    @Override
    public IFNLogger level(int level) {
        this.mLevel = level;
        return this;
    }

    @Override
    public void error(String message, Throwable throwable) {
        logInternal(4, message, throwable);
    }

    @Override
    public void error(String message) {
        logInternal(4, message, null);
    }

    @Override
    public void error(Throwable throwable) {
        // The Throwable-only overloads log nothing for null. Otherwise the throwable's message
        // becomes the text: an exception whose message is "boom" is sent as "boom" with the
        // exception attached.
        if (throwable != null) {
            logInternal(4, throwable.getMessage(), throwable);
        }
    }

    @Override
    public void warn(String message, Throwable throwable) {
        logInternal(3, message, throwable);
    }

    @Override
    public void warn(String message) {
        logInternal(3, message, null);
    }

    @Override
    public void warn(Throwable throwable) {
        if (throwable != null) {
            logInternal(3, throwable.getMessage(), throwable);
        }
    }

    @Override
    public void info(String message, Throwable throwable) {
        logInternal(2, message, throwable);
    }

    @Override
    public void info(String message) {
        logInternal(2, message, null);
    }

    @Override
    public void info(Throwable throwable) {
        if (throwable != null) {
            logInternal(2, throwable.getMessage(), throwable);
        }
    }

    @Override
    public void debug(String message, Throwable throwable) {
        logInternal(1, message, throwable);
    }

    @Override
    public void debug(String message) {
        logInternal(1, message, null);
    }

    @Override
    public void debug(Throwable throwable) {
        if (throwable != null) {
            logInternal(1, throwable.getMessage(), throwable);
        }
    }

    private void logInternal(int level, String message, Throwable throwable) {
        // Messages below mLevel are dropped, e.g. with mLevel 3 debug and info go nowhere. A
        // disabled logger sends nothing, and a sub tag goes before the message.
        if (mIsEnabled && level >= mLevel) {
            String text = mSubTag.isEmpty() ? message : "[" + mSubTag + "] " + message;
            // A failing output has its stack trace printed to standard error, and the remaining
            // outputs still get the message.
            for (IFNLoggerOutput output : smOutputList) {
                try {
                    output.log(level, mTag, text, throwable);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }
}
