/*
 * Custom Robolectric runner whose beforeTest wipes app-wide static state in the sandbox, turns on
 * installing the manifest's content providers, and only then lets Robolectric build the
 * Application. newProcess does the wiping by reflection through the sandbox's class loader, and
 * setStatic writes one static field; both are public static, so a test can call them itself with
 * that loader.
 */
package com.mitenex.mergesecret;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Starts each test as Android starts the app in a new process: the static state that an earlier
 * test left in this JVM is dropped, and the manifest's content providers (androidx.startup's
 * InitializationProvider) are installed before Application.onCreate, as on a device.
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // This must be the sandbox loader, because the test runner's own loader would hold
        // separate copies of these classes whose statics the app never reads.
        newProcess(sandbox.getRobolectricClassLoader());
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        // Runs last because Robolectric creates the Application here, so its onCreate meets the
        // reset state.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /** Drops what a new process would not have: singletons, once-only flags and caches. */
    public static void newProcess(ClassLoader loader) throws Exception {
        loader.loadClass("com.fensatec.framework.core.pattern.FNSingleton").getMethod("destroyAllInstance").invoke(null);
        setStatic(loader, "com.fensatec.framework.core.FNApplication", "isApplicationOnCreateCalled", false);
        setStatic(loader, "androidx.startup.AppInitializer", "sInstance", null);
        setStatic(loader, "com.unity3d.player.UnityPlayer", "currentActivity", null);
        setStatic(loader, "com.fensatec.framework.util.FNSafePersistUtils", "cache", null);
        setStatic(loader, "com.fensatec.framework.util.FNClipboardUtils", "clipboardManagerRef", null);
        setStatic(loader, "com.fensatec.framework.util.FNAdvertisingIdClient", "adInfo", null);
    }

    /**
     * Works only on static, non-final fields; a missing class or field throws and fails the test
     * before it runs.
     */
    public static void setStatic(ClassLoader loader, String className, String fieldName, Object value) throws Exception {
        Field field = loader.loadClass(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, value);
    }
}
