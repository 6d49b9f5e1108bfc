// Stand-in for Bukkit's PlayerDeathEvent.
package org.bukkit.event.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

public class PlayerDeathEvent {
    private final Player player;
    private Component deathMessage;

    public PlayerDeathEvent(Player player, Component deathMessage) {
        this.player = player;
        this.deathMessage = deathMessage;
    }

    public Player getPlayer() {
        return player;
    }

    public Component deathMessage() {
        return deathMessage;
    }

    /**
     * Only stored here, while Paper broadcasts it and null shows no message.
     */
    public void deathMessage(Component deathMessage) {
        this.deathMessage = deathMessage;
    }
}
