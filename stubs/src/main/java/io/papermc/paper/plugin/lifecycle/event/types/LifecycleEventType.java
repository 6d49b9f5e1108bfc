// Stand-in for Paper's LifecycleEventType.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;

public interface LifecycleEventType<O, E extends LifecycleEvent, T extends LifecycleEventType<O, E, T>> {
    interface Prioritizable<O, E extends LifecycleEvent> extends LifecycleEventType<O, E, Prioritizable<O, E>> {
    }
}
