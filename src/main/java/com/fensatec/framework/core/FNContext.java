/*
 * Holds the framework's shared runtime pieces: a main-thread handler, a background HandlerThread
 * handler, a three-thread scheduled pool and the lifecycle dispatcher, plus the plugin manager and
 * application context once they exist. The androidx.startup initializer calls startup, which
 * builds the threads and registers a lifecycle callback. The plugin manager and context stay null
 * until FNLifecycle sends onApplicationCreate to that callback. The Unity activity is found by
 * reflection when first asked for and held weakly, and the cache is dropped when that activity is
 * destroyed.
 */
package com.fensatec.framework.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.startup.Initializer;

import com.fensatec.framework.core.lifecycle.FNLifecycle;
import com.fensatec.framework.core.lifecycle.FNLifecycleCallbacks;
import com.fensatec.framework.core.lifecycle.IFNLifecycle;
import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;
import com.fensatec.framework.core.pattern.FNSingleton;
import com.fensatec.framework.core.plugin.FNPluginManager;
import com.fensatec.framework.core.plugin.IFNPluginManager;
import com.fensatec.framework.util.FNAdvertisingIdClient;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * FN 环境：包含了获取维系框架内部核心组件的实例的方法
 */
public class FNContext {
    private static final IFNLogger logger = FNLogger.getLogger(FNContext.class);
    /**
     * Held weakly, so this reference never keeps the context alive; getApplicationContext returns
     * null until onApplicationCreate has run.
     */
    private WeakReference<Context> applicationContextRef;
    private WeakReference<Activity> unityActivityRef;
    private Handler uiThreadHandler;
    private Handler bgThreadHandler;
    private IFNPluginManager pluginManager;
    private ScheduledExecutorService executorService;
    private FNLifecycle lifecycle;

    public static FNContext getInstance() {
        return FNSingleton.getInstance(FNContext.class);
    }

    public Handler getUiThreadHandler() {
        return uiThreadHandler;
    }

    public Handler getBgThreadHandler() {
        return bgThreadHandler;
    }

    /**
     * Null until onApplicationCreate has reached the callback registered in startup.
     */
    public IFNPluginManager getPluginManager() {
        return pluginManager;
    }

    public ScheduledExecutorService getExecutorService() {
        return executorService;
    }

    public IFNLifecycle getLifecycle() {
        return lifecycle;
    }

    /**
     * Reads UnityPlayer.currentActivity by reflection only while nothing is cached. If the class
     * is missing, the field is null or the read fails, nothing is cached and the next call tries
     * again.
     */
    public Activity getUnityActivity() {
        if (unityActivityRef == null) {
            try {
                Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
                Field field = unityPlayerClass.getField("currentActivity");
                if (!field.isAccessible())
                    field.setAccessible(true);

                Activity activity = (Activity) field.get(unityPlayerClass);
                if (activity != null) {
                    unityActivityRef = new WeakReference<>(activity);
                }
            } catch (Exception e) {
                logger.error(e);
            }
        }

        return unityActivityRef != null ? unityActivityRef.get() : null;
    }

    public Context getApplicationContext() {
        return applicationContextRef != null ? applicationContextRef.get() : null;
    }

    /**
     * Must run before the getters are used, because the handlers, executor and lifecycle are null
     * until it does. Each further call would start another background thread and pool and register
     * one more callback.
     */
    private FNContext startup() {
        uiThreadHandler = new Handler(Looper.getMainLooper());
        HandlerThread bgThread = new HandlerThread("FNBgThread", 4);
        bgThread.start();
        bgThreadHandler = new Handler(bgThread.getLooper());
        bgThreadHandler.post(() -> logger.debug("FNBgThread started"));

        executorService = Executors.newScheduledThreadPool(3);

        lifecycle = FNLifecycle.getInstance();
        lifecycle.addCallback(new FNLifecycleCallbacks() {
            @Override
            public void onApplicationCreate(Application application) {
                logger.debug("onApplicationCreate");
                applicationContextRef = new WeakReference<>(application);

                // Plugins are initialized after the context is stored, so it is already set when
                // they run.
                pluginManager = new FNPluginManager();
                pluginManager.initializePlugins();

                FNAdvertisingIdClient.preload();
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Drops the cache only when the destroyed activity is the cached Unity activity, so
                // the next getUnityActivity looks the new one up; other activities are ignored.
                if (unityActivityRef != null && unityActivityRef.get() == activity) {
                    unityActivityRef = null;
                }
            }
        });

        return this;
    }

    /**
     * Entry point for androidx.startup: create returns the singleton after running startup, and
     * the empty dependency list means no other initializer has to run first.
     */
    public static class _Initializer implements Initializer<FNContext> {
        @Override
        public FNContext create(Context context) {
            return getInstance().startup();
        }

        @Override
        public List<Class<? extends Initializer<?>>> dependencies() {
            return new ArrayList<>();
        }
    }
}
