/*
 * Contract for registering plugin classes, initializing them, finding them by type or name, and
 * running an IPluginHandler callback on each plugin; FNPluginManager implements it.
 */
package com.fensatec.framework.core.plugin;

import java.util.List;

public interface IFNPluginManager {
    interface IPluginHandler {
        void handle(IFNPlugin plugin);
    }

    <T extends IFNPlugin> void registerPlugin(Class<T> type);

    void initializePlugins();

    List<IFNPlugin> findAllPlugin(Class<? extends IFNPlugin> type);

    <T extends IFNPlugin> T getPlugin(Class<T> type);

    <T extends IFNPlugin> T getPlugin(Class<T> type, String pluginName);

    void forEachPluginDo(IPluginHandler handler);
}
