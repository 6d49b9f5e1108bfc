// Stand-in for Paper's CommandSourceStack: who sent a command, and the entity it runs as.
package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;

public interface CommandSourceStack {
    CommandSender getSender();

    Entity getExecutor();
}
