/*
 * Checks logger filtering by level and by the enabled switch, sub-tag formatting, and how outputs
 * are registered and kept apart from each other's failures.
 */
package com.fensatec.framework.core.logger;

import static org.junit.Assert.assertEquals;

import com.mitenex.mergesecret.AppRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class FNLoggerTest {
    private final List<String> received = new ArrayList<>();
    /**
     * Outputs are shared by every logger, so only records whose tag starts with FNLoggerTest are
     * kept.
     */
    private final IFNLoggerOutput recorder = (level, tag, message, throwable) -> {
        if (tag.startsWith("FNLoggerTest")) {
            received.add(level + " " + tag + " " + message);
        }
    };

    @Test
    public void levelFiltersAndDisabledLoggerSendsNothing() {
        FNLogger.registerOutput(recorder);
        // Level 3 passes warn (3) and error (4) and drops info (2) and debug.
        IFNLogger logger = FNLogger.getLogger("FNLoggerTest").level(3);
        logger.debug("d");
        logger.info("i");
        logger.warn("w");
        logger.error("e");
        logger.enabled(false).error("not sent");
        assertEquals(Arrays.asList("3 FNLoggerTest w", "4 FNLoggerTest e"), received);
    }

    @Test
    public void subTagShowsBeforeTheMessage() {
        FNLogger.registerOutput(recorder);
        // A logger made from an object takes its class name as the tag, and the sub-tag appears in
        // brackets before the message.
        FNLogger.getLogger(this).subTag("net").info("connected");
        assertEquals(Arrays.asList("2 FNLoggerTest [net] connected"), received);
    }

    @Test
    public void eachOutputIsAddedOnceAndAFailingOneStopsNoOther() {
        // A null output, a failing output and a second registration of recorder together still
        // leave exactly one record.
        FNLogger.registerOutput(null);
        FNLogger.registerOutput((level, tag, message, throwable) -> {
            if ("once".equals(message)) {
                throw new IllegalStateException("output fails");
            }
        });
        FNLogger.registerOutput(recorder);
        FNLogger.registerOutput(recorder);
        FNLogger.getLogger(FNLoggerTest.class).warn("once");
        assertEquals(Arrays.asList("3 FNLoggerTest once"), received);
    }
}
