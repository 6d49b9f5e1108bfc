// Stand-in for Bukkit's ItemStack: a material and a display name.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private Component displayName;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /** A copy: changes to it apply through setItemMeta. */
    public ItemMeta getItemMeta() {
        return new ItemMeta() {
            private Component name = displayName;

            @Override
            public Component displayName() {
                return name;
            }

            @Override
            public void displayName(Component displayName) {
                name = displayName;
            }
        };
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // Keeps only the display name; Bukkit stores the whole meta.
        displayName = itemMeta.displayName();
        return true;
    }
}
