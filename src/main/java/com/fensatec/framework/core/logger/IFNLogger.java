/*
 * Logs at four levels, each with a message, a throwable or both. subTag, enabled and level each
 * return a logger, so settings chain before a call, as in enabled(false).error(...).
 */
package com.fensatec.framework.core.logger;

public interface IFNLogger {
    IFNLogger subTag(String subTag);

    IFNLogger enabled(boolean enabled);

    IFNLogger level(int level);

    void error(String message, Throwable throwable);

    void error(String message);

    void error(Throwable throwable);

    void warn(String message, Throwable throwable);

    void warn(String message);

    void warn(Throwable throwable);

    void info(String message, Throwable throwable);

    void info(String message);

    void info(Throwable throwable);

    void debug(String message, Throwable throwable);

    void debug(String message);

    void debug(Throwable throwable);
}
