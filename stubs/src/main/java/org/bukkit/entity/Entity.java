// Stand-in for Bukkit's Entity.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

import java.util.UUID;

public interface Entity extends CommandSender {
    UUID getUniqueId();
}
