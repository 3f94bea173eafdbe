/*
 * Receives one log record at a time from the loggers, with its numeric level and its tag.
 */
package com.fensatec.framework.core.logger;

public interface IFNLoggerOutput {
    void log(int level, String tag, String message, Throwable throwable);
}
