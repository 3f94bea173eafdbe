/*
 * Keeps plugin instances in a registry keyed by class, fills it from plugin classes named in the
 * application's manifest meta-data, and hands each plugin the other FN_PLUGIN_ parameters.
 * registerPlugin files one new instance under its class, under each superclass that is an
 * IFNPlugin, and under IFNPlugin itself; the lookups walk the same superclass chain starting from
 * the requested type. initializePlugins needs FNContext to already have an application context,
 * and a plugin registered after it runs never gets an initialize call.
 */
package com.fensatec.framework.core.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fensatec.framework.core.FNContext;
import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FNPluginManager implements IFNPluginManager {
    private static final IFNLogger logger = FNLogger.getLogger(FNPluginManager.class);

    private static final String PLUGIN_PARAM_NAME_PREFIX = "FN_PLUGIN_";
    /**
     * Meta-data keys are upper-cased before matching, so these prefixes match keys in any case;
     * the class prefix extends the parameter prefix, which is why it is tested first.
     */
    private static final String PLUGIN_CLASS_NAME_PREFIX = PLUGIN_PARAM_NAME_PREFIX + "CLASS_";

    /**
     * Maps a plugin class, its IFNPlugin superclasses and IFNPlugin itself to the instances filed
     * under each, in registration order.
     */
    private ConcurrentHashMap<Class<? extends IFNPlugin>, List<IFNPlugin>> pluginRegistry = new ConcurrentHashMap<>();
    /**
     * Maps each parameter short name to its trimmed value; initializePlugins builds it and hands
     * the same map object to every plugin's initialize.
     */
    private Map<String, String> metaDataParamMap;

    /**
     * Creates the instance with the no-argument constructor, so a class without one, or an
     * abstract class, throws; the throwable is logged and nothing is registered.
     */
    @Override
    public <T extends IFNPlugin> void registerPlugin(Class<T> type) {
        try {
            T plugin = type.newInstance();
            int levelsLeft = 10;
            // Walks at most 10 levels: first the class, then each superclass while it still
            // implements IFNPlugin; for a plugin extending Object the walk stops after the class
            // itself.
            while (levelsLeft-- > 0 && type != null && IFNPlugin.class.isAssignableFrom(type)) {
                List<IFNPlugin> pluginList = pluginRegistry.get(type);
                if (pluginList == null) {
                    pluginList = new ArrayList<>();
                    pluginRegistry.put(type, pluginList);
                }
                // Each call creates a fresh instance, so registering the same class twice files
                // two instances unless the class's equals treats them as equal.
                if (!pluginList.contains(plugin)) {
                    pluginList.add(plugin);
                }
                type = (Class<T>) type.getSuperclass();
            }
            // Every plugin is also listed under IFNPlugin itself, which forEachPluginDo walks.
            pluginRegistry.computeIfAbsent(IFNPlugin.class, k -> new ArrayList<>()).add(plugin);
        } catch (Throwable ex) {
            logger.error(ex);
        }
    }

    @Override
    public void initializePlugins() {
        // FNContext sets the application context before it creates the plugin manager.
        Context context = FNContext.getInstance().getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        try {
            String packageName = context.getPackageName();
            // GET_META_DATA makes applicationInfo.metaData carry the application's manifest
            // meta-data entries.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            // An application without meta-data names no plugin and no parameter.
            Bundle metaData = packageInfo.applicationInfo.metaData != null ? packageInfo.applicationInfo.metaData : Bundle.EMPTY;
            metaDataParamMap = new HashMap<>();
            for (String paramName : metaData.keySet()) {
                String upperName = paramName.toUpperCase();
                // Example: a key fn_plugin_class_ads registers the class named by its value, while
                // fn_plugin_app_id with value " 42 " becomes parameter APP_ID with value "42".
                if (upperName.startsWith(PLUGIN_CLASS_NAME_PREFIX)) {
                    String className = metaData.getString(paramName);
                    try {
                        // A class that cannot be found or created is logged and skipped, and the
                        // remaining keys are still processed.
                        Class<? extends IFNPlugin> pluginClass = (Class<? extends IFNPlugin>) Class.forName(className);
                        registerPlugin(pluginClass);
                    } catch (Throwable ex) {
                        logger.error(ex);
                    }
                } else if (upperName.startsWith(PLUGIN_PARAM_NAME_PREFIX)) {
                    // The short name is cut from the upper-cased key, so plugins always receive
                    // parameter names in upper case.
                    String paramShortName = upperName.substring(PLUGIN_PARAM_NAME_PREFIX.length());
                    // A missing or non-string value is read as the empty string.
                    String paramValue = metaData.getString(paramName, "").trim();
                    metaDataParamMap.put(paramShortName, paramValue);
                }
            }

            // Runs only after every key has been read, so each plugin sees all parameters and all
            // plugins registered from the meta-data.
            forEachPluginDo((plugin) -> plugin.initialize(metaDataParamMap));
        } catch (PackageManager.NameNotFoundException ex) {
            // The exception comes from getPackageInfo, before any key is read, so in that case no
            // plugin is registered or initialized here.
            logger.warn(ex);
        }
    }

    /**
     * Collects the instances filed under the type, then those under each superclass up the chain,
     * and drops duplicates by equals. It returns an empty list, not null, when nothing matches;
     * for IFNPlugin.class it returns every registered plugin, because an interface has no
     * superclass.
     */
    @Override
    public List<IFNPlugin> findAllPlugin(Class<? extends IFNPlugin> type) {
        List<IFNPlugin> ret = new ArrayList<>();
        int levelsLeft = 10;
        while (levelsLeft-- > 0 && type != null && IFNPlugin.class.isAssignableFrom(type)) {
            List<IFNPlugin> pluginList = pluginRegistry.get(type);
            if (pluginList != null && pluginList.size() > 0) {
                for (IFNPlugin plugin : pluginList) {
                    if (!ret.contains(plugin)) {
                        ret.add(plugin);
                    }
                }
            }
            type = (Class<? extends IFNPlugin>) type.getSuperclass();
        }
        return ret;
    }

    /**
     * Returns the first-registered instance from the most specific non-empty list on the chain, or
     * null. Example: if A was registered before its subclass B, getPlugin(A.class) returns the A
     * instance and getPlugin(B.class) returns the B instance.
     */
    @Override
    public <T extends IFNPlugin> T getPlugin(Class<T> type) {
        int levelsLeft = 10;
        while (levelsLeft-- > 0 && type != null && IFNPlugin.class.isAssignableFrom(type)) {
            List<IFNPlugin> pluginList = pluginRegistry.get(type);
            if (pluginList != null && pluginList.size() > 0) {
                return (T)pluginList.get(0);
            }
            type = (Class<T>) type.getSuperclass();
        }
        return null;
    }

    /**
     * Same walk, but returns the first instance whose getPluginName equals pluginName; plugins
     * with a null name never match, and a null pluginName matches nothing.
     */
    @Override
    public <T extends IFNPlugin> T getPlugin(Class<T> type, String pluginName) {
        int levelsLeft = 10;
        while (levelsLeft-- > 0 && type != null && IFNPlugin.class.isAssignableFrom(type)) {
            List<IFNPlugin> pluginList = pluginRegistry.get(type);
            if (pluginList != null && pluginList.size() > 0) {
                for (IFNPlugin plugin : pluginList) {
                    if (plugin.getPluginName() != null && plugin.getPluginName().equals(pluginName)) {
                        return (T) plugin;
                    }
                }
            }
            type = (Class<T>) type.getSuperclass();
        }
        return null;
    }

    /**
     * Visits every registered plugin once; a throwable from the handler is logged as a warning and
     * the loop moves on to the next plugin.
     */
    @Override
    public void forEachPluginDo(IPluginHandler handler) {
        List<IFNPlugin> allPlugin = findAllPlugin(IFNPlugin.class);
        if (allPlugin != null && allPlugin.size() > 0) {
            for (IFNPlugin plugin : allPlugin) {
                try {
                    handler.handle(plugin);
                } catch (Throwable ex) {
                    logger.warn(ex);
                }
            }
        }
    }
}
