/*
 * A plugin that the plugin manager creates from its class, then finds again by class or by the
 * name it reports.
 */
package com.fensatec.framework.core.plugin;

import java.util.Map;

public interface IFNPlugin {
    /**
     * Called once after start-up with the FN_PLUGIN_ meta-data parameters, keyed by upper-cased
     * short name.
     */
    void initialize(Map<String, String> params);

    String getPluginName();
}
