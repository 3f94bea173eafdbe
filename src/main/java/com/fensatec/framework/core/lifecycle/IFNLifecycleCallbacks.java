/*
 * Joins Android's activity and component callbacks with one extra event for application creation.
 */
package com.fensatec.framework.core.lifecycle;

import android.app.Application;
import android.content.ComponentCallbacks;

public interface IFNLifecycleCallbacks extends Application.ActivityLifecycleCallbacks, ComponentCallbacks {
    void onApplicationCreate(Application application);
}
