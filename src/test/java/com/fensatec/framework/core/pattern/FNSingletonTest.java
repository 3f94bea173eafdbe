/*
 * Checks the per-class singleton store: one cached instance per class, removal by class or all at
 * once, and a retry after a failed construction.
 */
package com.fensatec.framework.core.pattern;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.mitenex.mergesecret.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class FNSingletonTest {
    static class Service {
        /**
         * The private constructor still gets called, so the store must create instances through
         * reflection.
         */
        private Service() {
        }
    }

    static class FailsOnce {
        static int attempts = 0;

        FailsOnce() {
            // attempts is static, so only the very first construction in this class loader throws.
            if (attempts++ == 0) {
                throw new IllegalStateException("first construction fails");
            }
        }
    }

    @Test
    public void oneInstancePerClassUntilDestroyed() {
        Service first = FNSingleton.getInstance(Service.class);
        assertSame(first, FNSingleton.getInstance(Service.class));
        FNSingleton.destroyInstance(Service.class);
        Service second = FNSingleton.getInstance(Service.class);
        assertNotSame(first, second);
        FNSingleton.destroyAllInstance();
        assertNotSame(second, FNSingleton.getInstance(Service.class));
    }

    @Test
    public void failedConstructionGivesNullAndIsTriedAgain() {
        // A failed construction gives null and caches nothing, so the next call builds the
        // instance.
        assertNull(FNSingleton.getInstance(FailsOnce.class));
        assertNotNull(FNSingleton.getInstance(FailsOnce.class));
    }
}
