/*
 * Single hub that Android calls for activity lifecycle, configuration and low-memory events once
 * onApplicationCreate has registered it with the application. Each event is passed to the
 * registered IFNLifecycleCallbacks through forEachCallbacks. A callback gets onApplicationCreate
 * only if it was added before that event fires, as FNContext's startup does.
 */
package com.fensatec.framework.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;
import com.fensatec.framework.core.pattern.FNSingleton;

import java.util.ArrayList;
import java.util.List;

public class FNLifecycle implements IFNLifecycle, IFNLifecycleCallbacks {
    private static IFNLogger logger = FNLogger.getLogger(FNLifecycle.class);
    /**
     * Add and remove lock on this list. Because addCallback checks contains (equals) first, a
     * listener added twice is stored once and gets each event once.
     */
    private List<IFNLifecycleCallbacks> callbackRegistry = new ArrayList<>();

    public static FNLifecycle getInstance() {
        return FNSingleton.getInstance(FNLifecycle.class);
    }

    @Override
    public void addCallback(IFNLifecycleCallbacks cb) {
        synchronized (callbackRegistry) {
            if (!callbackRegistry.contains(cb)) {
                callbackRegistry.add(cb);
            }
        }
    }

    @Override
    public void removeCallback(IFNLifecycleCallbacks cb) {
        synchronized (callbackRegistry) {
            if (callbackRegistry.contains(cb)) {
                callbackRegistry.remove(cb);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        forEachCallbacks(cb -> cb.onActivityCreated(activity, bundle));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        forEachCallbacks(cb -> cb.onActivityStarted(activity));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        forEachCallbacks(cb -> cb.onActivityResumed(activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        forEachCallbacks(cb -> cb.onActivityPaused(activity));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        forEachCallbacks(cb -> cb.onActivityStopped(activity));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        forEachCallbacks(cb -> cb.onActivitySaveInstanceState(activity, bundle));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        forEachCallbacks(cb -> cb.onActivityDestroyed(activity));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        forEachCallbacks(cb -> cb.onConfigurationChanged(configuration));
    }

    @Override
    public void onLowMemory() {
        forEachCallbacks(ComponentCallbacks::onLowMemory);
    }

    @Override
    public void onApplicationCreate(Application application) {
        // Registers this object with Android, then hands the call on to every callback.
        // FNApplication's flag keeps this to one registration.
        application.registerComponentCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
        forEachCallbacks(cb -> cb.onApplicationCreate(application));
    }

    private void forEachCallbacks(IterateHandler handler) {
        // Walks from the last registered callback to the first, so newer listeners hear each event
        // before older ones. A throwable from one callback is logged and the remaining callbacks
        // still run.
        for (int i = callbackRegistry.size() - 1; i >= 0; --i) {
            try {
                handler.handle(callbackRegistry.get(i));
            } catch (Throwable t) {
                logger.error(t);
            }
        }
    }

    /**
     * Each event method passes its forwarding call as a lambda, e.g. cb ->
     * cb.onActivityStarted(activity), so the loop and its error handling live in one place.
     */
    private interface IterateHandler {
        void handle(IFNLifecycleCallbacks cb);
    }
}
