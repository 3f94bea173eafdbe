/*
 * Gives an empty implementation of every framework lifecycle event, Android's activity and
 * component callbacks plus onApplicationCreate. A listener given to the lifecycle can then
 * override only the events it cares about, as the lifecycle tests' anonymous recorders do.
 */
package com.fensatec.framework.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Does nothing on every event, so a subclass overrides only what it needs.
 */
public class FNLifecycleCallbacks implements IFNLifecycleCallbacks {
    /**
     * This is the one event that does not come from Android's callback interfaces. It takes no
     * Activity because it concerns the whole application.
     */
    @Override
    public void onApplicationCreate(Application application) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    public void onLowMemory() {
    }
}
