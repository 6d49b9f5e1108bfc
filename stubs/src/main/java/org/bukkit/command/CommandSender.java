// Stand-in for Bukkit's CommandSender: an audience with a name and operator status.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

public interface CommandSender extends Audience {
    String getName();

    boolean isOp();

    default void sendPlainMessage(String message) {
        sendMessage(Component.text(message));
    }
}
