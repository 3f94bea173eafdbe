/*
 * Lets listeners join and leave the stream of lifecycle events.
 */
package com.fensatec.framework.core.lifecycle;

public interface IFNLifecycle {
    void addCallback(IFNLifecycleCallbacks cb);

    void removeCallback(IFNLifecycleCallbacks cb);
}
