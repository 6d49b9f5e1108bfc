// Stand-in for Bukkit's Player.
package org.bukkit.entity;

import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataContainer;

public interface Player extends Entity {
    PersistentDataContainer getPersistentDataContainer();

    PlayerInventory getInventory();

    void kill();
}
