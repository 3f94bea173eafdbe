/*
 * Smoke test with no assertions that passes if MainActivity reaches resume without throwing; the
 * main looper is drained, and drained again after half a second so tasks posted late by background
 * work also run.
 */
package com.mitenex.mergesecret;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Starts the app as Android does (FNApplication from the manifest, then MainActivity through create,
 * start and resume) and prints its log: mvn -q test -Dtest=AppStart -Drobolectric.logging=stdout
 */
@RunWith(AppRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
