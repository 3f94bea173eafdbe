/*
 * Checks plugin lookup in the shared plugin manager: by exact class, by base class, and by base
 * class plus reported name, all in registration order. It also checks that forEachPluginDo keeps
 * going when a plugin's action throws.
 */
package com.fensatec.framework.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.fensatec.framework.core.FNContext;
import com.mitenex.mergesecret.AppRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class FNPluginManagerTest {
    public static class RecordingPlugin implements IFNPlugin {
        /**
         * Holds whatever map initialize received, for tests to read.
         */
        public Map<String, String> params;

        @Override
        public void initialize(Map<String, String> params) {
            this.params = params;
        }

        @Override
        public String getPluginName() {
            // The simple class name, such as SecondPlugin, is what getPlugin matches its name
            // argument against.
            return getClass().getSimpleName();
        }
    }

    public static class FirstPlugin extends RecordingPlugin {
    }

    public static class SecondPlugin extends RecordingPlugin {
    }

    @Test
    public void lookupsByClassBaseClassAndNameKeepRegistrationOrder() {
        IFNPluginManager manager = FNContext.getInstance().getPluginManager();
        manager.registerPlugin(FirstPlugin.class);
        manager.registerPlugin(SecondPlugin.class);

        List<IFNPlugin> all = manager.findAllPlugin(RecordingPlugin.class);
        assertEquals(Arrays.asList(FirstPlugin.class, SecondPlugin.class),
                Arrays.asList(all.get(0).getClass(), all.get(1).getClass()));
        // A base-class lookup gives the first registered match.
        assertSame(all.get(0), manager.getPlugin(RecordingPlugin.class));
        assertSame(all.get(1), manager.getPlugin(SecondPlugin.class));
        assertSame(all.get(1), manager.getPlugin(RecordingPlugin.class, "SecondPlugin"));
        assertNull(manager.getPlugin(RecordingPlugin.class, "ThirdPlugin"));

        List<IFNPlugin> visited = new ArrayList<>();
        // The action throws every time, yet every plugin is visited, in the same order as
        // findAllPlugin.
        manager.forEachPluginDo(plugin -> {
            visited.add(plugin);
            throw new IllegalStateException("one plugin fails");
        });
        assertEquals(all, visited);
    }
}
