// Stand-in for Paper's LifecycleEvents: only COMMANDS.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import org.bukkit.plugin.Plugin;

public final class LifecycleEvents {
    /**
     * Paper types this event by LifecycleEventOwner, not Plugin.
     */
    public static final LifecycleEventType.Prioritizable<Plugin, ReloadableRegistrarEvent<Commands>> COMMANDS = new LifecycleEventType.Prioritizable<>() {};

    private LifecycleEvents() {}
}
