/*
 * Application subclass whose onCreate passes the application to FNLifecycle, which hands it to the
 * registered callbacks. The public static entry lets other code start the same dispatch, and a
 * static flag limits it to a single run.
 */
package com.fensatec.framework.core;

import android.app.Application;

import com.fensatec.framework.core.lifecycle.FNLifecycle;
import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;

/**
 * FN 的 Application
 */
public class FNApplication extends Application {
    private static final IFNLogger logger = FNLogger.getLogger(FNApplication.class);
    private static boolean isApplicationOnCreateCalled = false;

    @Override
    public void onCreate() {
        logger.debug("onCreate");
        super.onCreate();
        onApplicationCreate(this);
    }

    public static void onApplicationCreate(Application application) {
        // Only the first call goes through; later calls from either path do nothing.
        if (!isApplicationOnCreateCalled) {
            isApplicationOnCreateCalled = true;
            logger.debug("FN application created");
            FNLifecycle.getInstance().onApplicationCreate(application);
        }
    }
}
