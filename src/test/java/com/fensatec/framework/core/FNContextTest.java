/*
 * Checks how the framework starts. FNContext is filled during application start, plugins named in
 * the manifest meta-data are created with their parameters, and the current Unity activity is
 * found again after a relaunch.
 */
package com.fensatec.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.fensatec.framework.core.lifecycle.FNLifecycle;
import com.fensatec.framework.core.plugin.FNPluginManagerTest.FirstPlugin;
import com.mitenex.mergesecret.AppRunner;
import com.mitenex.mergesecret.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppRunner.class)
public class FNContextTest {
    @Test
    public void startupGivesTheContextItsParts() {
        FNContext context = FNContext.getInstance();
        // The running application must be an FNApplication.
        assertSame(FNApplication.class, RuntimeEnvironment.getApplication().getClass());
        assertNotNull(context.getUiThreadHandler());
        assertNotNull(context.getBgThreadHandler());
        assertNotNull(context.getExecutorService());
        assertSame(FNLifecycle.getInstance(), context.getLifecycle());
        assertSame(RuntimeEnvironment.getApplication(), context.getApplicationContext());
        assertNotNull(context.getPluginManager());
        // Start-up writes nothing under the FNLifecycle tag.
        assertTrue(ShadowLog.getLogsForTag("FNLifecycle").isEmpty());
    }

    @Test
    public void pluginNamedInMetaDataIsRegisteredWithItsParameters() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        // A key starting with FN_PLUGIN_CLASS_ names a plugin class to create.
        metaData.putString("FN_PLUGIN_CLASS_FIRST", FirstPlugin.class.getName());
        // A lower-case prefix still counts, the name after it is upper-cased, and the value is
        // trimmed. So fn_plugin_appId with " app-1 " arrives as APPID = app-1.
        metaData.putString("fn_plugin_appId", " app-1 ");
        // The meta-data goes into the package's stored application info, where the package manager
        // reports it at start-up.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .applicationInfo.metaData = metaData;
        // Starts again as a new process of this app would, now with the meta-data.
        AppRunner.newProcess(getClass().getClassLoader());
        new FNContext._Initializer().create(application);
        FNApplication.onApplicationCreate(application);

        FirstPlugin plugin = FNContext.getInstance().getPluginManager().getPlugin(FirstPlugin.class);
        assertEquals("app-1", plugin.params.get("APPID"));
        // Class entries are not passed to plugins as parameters.
        assertFalse(plugin.params.containsKey("CLASS_FIRST"));
    }

    @Test
    public void relaunchedUnityActivityIsFound() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(first.get(), FNContext.getInstance().getUnityActivity());
        // Destroying the first activity and launching a second checks that the context does not
        // keep a stale activity.
        first.pause().stop().destroy();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(second, FNContext.getInstance().getUnityActivity());
    }
}
