/*
 * Checks that lifecycle listeners hear Android's activity and memory events newest first, that one
 * failing listener does not stop the rest, and that a removed listener hears nothing more.
 */
package com.fensatec.framework.core.lifecycle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.mitenex.mergesecret.AppRunner;
import com.mitenex.mergesecret.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppRunner.class)
public class FNLifecycleTest {
    private final List<String> heard = new ArrayList<>();

    /**
     * Records resumes by name and throws on low memory, so the recorded order shows every listener
     * still ran.
     */
    private FNLifecycleCallbacks recorder(String name) {
        return new FNLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                heard.add(name);
            }

            @Override
            public void onLowMemory() {
                heard.add(name + " low memory");
                throw new IllegalStateException("one callback fails");
            }
        };
    }

    @Test
    public void callbacksHearEventsNewestFirstUntilRemoved() {
        FNLifecycle lifecycle = FNLifecycle.getInstance();
        FNLifecycleCallbacks older = recorder("older");
        FNLifecycleCallbacks newer = recorder("newer");
        lifecycle.addCallback(older);
        lifecycle.addCallback(newer);

        // setup resumes the activity once, which produces the first two entries.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RuntimeEnvironment.getApplication().onLowMemory();
        assertEquals(Arrays.asList("newer", "older", "newer low memory", "older low memory"), heard);

        heard.clear();
        lifecycle.removeCallback(newer);
        // Pausing and resuming again sends one resume, now heard only by the older listener.
        controller.pause().resume();
        assertEquals(Arrays.asList("older"), heard);
    }
}
